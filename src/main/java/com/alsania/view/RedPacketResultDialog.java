/*
 * Shows the outcome of opening a red packet: the sender's rounded avatar, a title made of the
 * nickname followed by 的红包, and an amount taken from the first list entry. It runs no timer and
 * sends no requests. Its only action is the close button, which dismisses the host.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.ProfileStatus;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class RedPacketResultDialog implements View.OnClickListener {

    private View dialogView;

    private PopupDialog host;

    private Context context;

    private String nickname;

    private String iconUrl;

    private ArrayList<ProfileStatus> packetList;

    private ImageView iconView;

    private TextView titleView;

    private TextView moneyView;

    private ImageView closeButton;

    public RedPacketResultDialog(Context context, PopupDialog mHost, int room_id, int packet_id, Handler handler, String nickname, String iconUrl, ArrayList<ProfileStatus> packetList, int secondsLeft) {
        this.context = context;
        this.host = mHost;
        this.nickname = nickname;
        this.iconUrl = iconUrl;
        this.packetList = packetList;
    }

    /**
     * Rounds the loaded bitmap with Utils.getRoundedBitmap before showing it; a load error leaves
     * the view as it is.
     */
    public class ResultImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public ResultImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageLoadContainer, boolean arg1) {
            Bitmap bmp = imageLoadContainer.getBitmap();
            Bitmap NullMid = Utils.getRoundedBitmap(bmp, 0.0f);
            imageView.setImageBitmap(NullMid);
        }
    }

    /**
     * packetList must be non-null and non-empty. The shown amount is getRank() of element 0,
     * turned into text by joining it with an empty string, so rank 88 shows "88".
     */
    private void bindData() {
        ImageLoader.getInstance(context).displayImage(iconUrl, iconView, new ResultImageListener(iconView));
        titleView.setText(nickname + "的红包");
        moneyView.setText("" + packetList.get(0).getRank());
    }

    /**
     * Views are looked up before bindData because it writes into them.
     */
    public View createView() {
        dialogView = View.inflate(context, R.layout.show_result_red_packet_dialog, null);
        closeButton = (ImageView) dialogView.findViewById(R.id.show_send_red_packet_close);
        iconView = (ImageView) dialogView.findViewById(R.id.show_send_red_packet_icon);
        moneyView = (TextView) dialogView.findViewById(R.id.show_send_red_packet_money);
        titleView = (TextView) dialogView.findViewById(R.id.show_send_red_packet_tv1);
        closeButton.setOnClickListener(this);
        bindData();
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        // 双击处理
        if (Utils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.show_send_red_packet_close: {
                if (host != null && host.isShowing())
                    host.dismiss();
                break;
            }
        }
    }
}
