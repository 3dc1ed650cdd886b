/*
 * Builds and runs the popup that lets a viewer open a red packet in an audio show room. createView
 * inflates the layout and fills in the sender's avatar and nickname. It picks the follow-prompt
 * texts and starts a countdown that dismisses the host PopupDialog, and it posts message 15 to the
 * caller's handler after the same delay. Tapping open sends one 200027 request with reqType
 * "Mine". It also asks the activity to subscribe when the room relation is 0 or 1 and the anchor
 * is not the current user. The reply replaces the host's content with RedPacketResultDialog or
 * NullRedPacketDialog.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.game.GameInfo;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.ProfileStatus;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.service.ServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenRedPacketDialog implements View.OnClickListener {

    private AudioShowActivity activity;

    private View dialogView;

    private PopupDialog host;
    private OpenCountDownTimer countDownTimer;

    /**
     * Whole seconds left on the countdown, set on each tick and handed to RedPacketResultDialog
     * when the result arrives.
     */
    private int remainingSeconds;
    private Context context;

    private String avatarUrl;

    private String nickname;

    /**
     * Lifetime of the dialog, used both for the countdown and for the delay of message 15.
     */
    private int timeoutMillis;

    private int roomId;

    private int gameId;

    private int packetIdUnused;

    private Handler delayHandler;

    private ImageView nickIcon;

    private TextView openButton;

    private ImageView closeButton;

    private TextView nicknameView;

    private TextView tipsView;

    /**
     * Set by the first open tap and cleared only by createView, so each inflated view sends at
     * most one open request.
     */
    private boolean opening = false;

    /**
     * activity must be an AudioShowActivity because it is cast here, and context must be a
     * BaseActivity because requestOpen casts it to queue work. avatarUrl, nickname and
     * timeoutMillis come from GameInfo's name, URL and state getters.
     */
    public OpenRedPacketDialog(Context context, Activity activity, PopupDialog mHost, int room_id, Handler handler, GameInfo info) {
        this.context = context;
        this.host = mHost;
        roomId = room_id;
        delayHandler = handler;
        this.avatarUrl = info.getGameName();
        this.nickname = info.getGameUrl();
        this.timeoutMillis = info.getGameState();
        gameId = info.getGameId();
        this.activity = (AudioShowActivity) activity;
    }

    /**
     * Bound to the creating thread's looper; it unpacks each reply into handleResponse's varargs
     * as what, the response map and arg1.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (messageHandler != null) {
                handleResponse(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    /**
     * A null map is ignored, and any other map must carry an Integer status code because it is
     * unboxed before the switch. Replies are dropped once the activity is finishing, so no new
     * dialog opens over a closing screen.
     */
    private void handleResponse(Object... arg) {
        int what = (Integer) arg[0];
        HashMap<String, Object> map = (HashMap<String, Object>) arg[1];
        if (null != map) {
            int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
            String message = (String) map.get(NetConfig.MessageKey);
            switch (what) {
                case 200027:
                    // These locals shadow the fields of the same names; the server's values go to
                    // the result dialog, while the -2000 branch reaches the stored sender values
                    // through this.
                    String nickname = (String) map.get("nickname");
                    String avatar = (String) map.get("avatar");
                    if (activity == null)
                        break;
                    if (activity.isFinishing())
                        break;
                    // Status 0 shows the result list and -2000 shows NullRedPacketDialog. Any
                    // other status only toasts, and because opening stays true the open button
                    // does nothing more.
                    if (statusCode == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<ProfileStatus> list = (ArrayList<ProfileStatus>) map.get("redPacket");
                        showPacketResult(nickname, avatar, list);
                    } else if (statusCode == -2000) {
                        showOpenResult(this.nickname, this.avatarUrl);
                    } else {
                        Utils.showToast(context, message);
                    }

                    break;
            }
        }
    }

    /**
     * Loads the avatar asynchronously and chooses the tip and button texts. If activity or its
     * room info is null, the layout's own texts stay. The follow-and-open wording matches the
     * subscription request that onClick sends under the same condition.
     */
    private void refreshContent() {
        ImageLoader.getInstance(context).displayImage(avatarUrl, nickIcon, new AvatarImageListener(nickIcon));
        nicknameView.setText(nickname);
        if (activity != null && activity.roomInfo3 != null) {
            int state = activity.roomInfo3.getRelation();
            if ((state == 0 || state == 1) && activity.anchorInfo.getAnchorId() != activity.currentUser.getUid()) {
                tipsView.setText("抢了这里的红包,还不留个关注?");
                openButton.setText("关注主播并拆开");
            } else {
                tipsView.setText("讲真,自家兄弟,红包得有来有回!");
                openButton.setText("拆红包");
            }
        }
    }

    /**
     * Queues the request through the hosting BaseActivity, with messageHandler as the reply
     * target.
     */
    private void requestOpen() {
        HashMap<Object, Object> mHashMap = new HashMap<Object, Object>();
        mHashMap.put("roomId", roomId);// 房间id
        mHashMap.put("gameId", gameId);
        mHashMap.put("uid", PreferenceUtils.loadUser(context).getUid());// 用户id
        mHashMap.put("reqType", "Mine");// 请求类型
        ServiceRequest mServiceRequest = new ServiceRequest(200027, mHashMap);
        ((BaseActivity) context).addTask(mServiceRequest, context, messageHandler);
    }

    /**
     * Rounds the loaded bitmap through Utils.getRoundedBitmap before showing it; a load error
     * leaves the image view unchanged.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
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
     * The countdown and message 15 share timeoutMillis. With 8000, the host closes and
     * delayHandler gets message 15 about 8 seconds after this call. A close tap cancels only the
     * countdown and leaves message 15 pending.
     */
    public View createView() {
        dialogView = View.inflate(context, R.layout.show_open_red_packet_dialog, null);
        opening = false;
        nickIcon = (ImageView) dialogView.findViewById(R.id.show_open_red_packet_nick_icon);
        closeButton = (ImageView) dialogView.findViewById(R.id.show_send_red_packet_close);
        closeButton.setOnClickListener(this);
        nicknameView = (TextView) dialogView.findViewById(R.id.show_open_red_packet_nickname);
        tipsView = (TextView) dialogView.findViewById(R.id.follow_unfollow_tips);
        openButton = (TextView) dialogView.findViewById(R.id.show_open_red_packet);
        openButton.setOnClickListener(this);

        // timeoutMillis is given to CountDownTimer as milliseconds, so a value of 10 ends the
        // dialog after 10 ms.
        countDownTimer = new OpenCountDownTimer(timeoutMillis, 1000);
        countDownTimer.start();

        refreshContent();
        delayHandler.sendEmptyMessageDelayed(15, timeoutMillis);
        return dialogView;
    }

    class OpenCountDownTimer extends CountDownTimer {

        public OpenCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Touches the host only while Utils.isActivityAlive reports the activity alive.
            if (Utils.isActivityAlive(activity)) {
                if (host != null && host.isShowing()) {
                    host.dismiss();
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String d = String.valueOf(millisUntilFinished);
            // Integer division drops the fraction, e.g. 7600 ms left gives 7.
            remainingSeconds = Integer.parseInt(d) / 1000;
        }
    }

    /**
     * Dismisses this content, then reuses the same host to show NullRedPacketDialog full width at
     * the bottom with the given sender name and avatar.
     */
    public void showOpenResult(String nickname, String avatarUrl) {
        if (host != null && host.isShowing()) {
            host.dismiss();
        }
        NullRedPacketDialog openRedPacket = new NullRedPacketDialog(context, host, roomId, packetIdUnused, delayHandler, nickname, avatarUrl);
        host.showDialogAt(context, openRedPacket.createView(), 1.0f, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0);
    }

    /**
     * Performs the same host swap as showOpenResult but with wrap-content width. It passes the
     * server's list and the seconds left on this dialog's countdown.
     */
    public void showPacketResult(String nickname, String avatarUrl, ArrayList<ProfileStatus> packetList) {
        // 此处用于结果弹出页
        if (host != null && host.isShowing()) {
            host.dismiss();
        }
        RedPacketResultDialog resultRedPacket = new RedPacketResultDialog(context, host, roomId, packetIdUnused, delayHandler, nickname, avatarUrl, packetList, remainingSeconds);
        host.showDialogAt(context, resultRedPacket.createView(), 1.0f, Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, 0);
    }

    @Override
    public void onClick(View v) {
        // 双击处理
        if (Utils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.show_open_red_packet: {
                // 拆红包
                if (opening)
                    return;
                opening = true;
                requestOpen();
                // Uses the same relation check as refreshContent, so the subscription only goes
                // out when the button text said it would.
                if (activity != null && activity.roomInfo3 != null) {
                    int state = activity.roomInfo3.getRelation();
                    if ((state == 0 || state == 1) && activity.anchorInfo.getAnchorId() != activity.currentUser.getUid()) {
                        activity.requestSubscription(1, false, false);
                    }
                }
                break;
            }
            case R.id.show_send_red_packet_close: {
                // Cancelling first keeps onFinish from firing later against a dismissed host.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (host != null && host.isShowing())
                    host.dismiss();
                break;
            }
        }
    }
}
