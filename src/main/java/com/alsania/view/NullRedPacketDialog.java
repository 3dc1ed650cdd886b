/*
 * Builds the content view for a popup that shows one user's avatar and nickname with a close
 * button. createView inflates the layout, looks up its views and binds the stored nickname and
 * avatar URL. The avatar arrives asynchronously and AvatarImageListener rounds it before display.
 * Closing dismisses the PopupDialog handed in by the caller.
 */
package com.alsania.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.utils.Utils;

public class NullRedPacketDialog implements OnClickListener {
    private View rootView;

    private Context context;

    private PopupDialog popupDialog;

    private ImageView avatarView;
    private ImageView closeButton;
    private TextView nicknameView;

    private String nickname;
    private String avatarUrl;

    public NullRedPacketDialog(Context context, PopupDialog popupDialog,
            int popId, int slotNo, Handler mHander, String nickname, String avatarUrl) {
        this.context = context;
        this.popupDialog = popupDialog;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    private void bindData() {
        // The image request is asynchronous, so the avatar view stays as the layout defines it
        // until onResponse runs.
        ImageLoader.getInstance(context).displayImage(avatarUrl, avatarView, new AvatarImageListener(avatarView));
        nicknameView.setText(nickname);
    }

    /**
     * Must be called before anything touches the view fields, because they are only assigned here.
     * It registers this class as the close button's listener.
     */
    public View createView() {
        rootView = View.inflate(context, R.layout.show_null_red_packet_dialog, null);
        avatarView = rootView.findViewById(R.id.show_open_red_packet_nick_icon);
        closeButton = rootView.findViewById(R.id.show_send_red_packet_close);
        closeButton.setOnClickListener(this);
        nicknameView = rootView.findViewById(R.id.show_open_red_packet_nickname);
        bindData();
        return rootView;
    }

    public class AvatarImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
            // Runs the loaded bitmap through Utils.getRoundedBitmap with a 0f argument before
            // setting it on the view given at construction.
            imageView.setImageBitmap(Utils.getRoundedBitmap(container.getBitmap(), 0f));
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that Utils.isFastClick flags, so a quick double tap cannot dismiss twice.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.show_open_red_packet:

                break;
            case R.id.show_send_red_packet_close:
                popupDialog.dismiss();
                break;

            default:
                break;
        }
    }
}
