/*
 * Shows the top-ten list of users who grabbed a red packet, with a button to follow the room's
 * anchor. createView sets the follow button from the stored relation and starts a countdown that
 * dismisses the host. It then sends a 200027 request with reqType "Top10", whose reply fills the
 * thanks title, the lucky-user count and the adapter. A follow tap sends a single 10052 request.
 * Its success marks the relation as followed, posts a relation-change event through EventBus and
 * disables the button.
 */
package com.alsania.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.RedPacketRankAdapter;
import com.alsania.domain.event.EventArgs;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.ProfileStatus;
import com.alsania.show.bean.RoomDetail;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class RedPacketRankDialog implements View.OnClickListener {

    private View dialogView;

    private PopupDialog host;
    private RankCountDownTimer countDownTimer;
    private Context context;

    private int roomId;

    private int gameId;

    private ArrayList<ProfileStatus> rankList;

    private TextView titleView;

    private TextView numberView;

    private RedPacketRankAdapter rankAdapter;

    private ImageView closeButton;

    private TextView sendButton;

    private ListView listView;

    private AudioShowActivity activity;

    /**
     * Must be non-null when createView runs; a relation of 2 or 3 there means the anchor is
     * already followed.
     */
    private RoomDetail relationInfo;

    /**
     * Sent as fuid in the follow request and carried in the relation-change event.
     */
    private int relatedUid;

    /**
     * Latches on the first follow request and is never reset, so later taps send nothing, whatever
     * that request returned.
     */
    private boolean followRequested = false;

    /**
     * Milliseconds until the countdown closes the dialog.
     */
    private int countDownMillis;

    /**
     * context must be a BaseActivity, since both requests cast it to queue work.
     */
    public RedPacketRankDialog(Context context, AudioShowActivity activity, PopupDialog host, int room_id, int game_id, int count_down_millions, RoomDetail relation, int uid) {
        this.context = context;
        this.host = host;
        roomId = room_id;
        gameId = game_id;
        countDownMillis = count_down_millions;
        this.activity = activity;
        relationInfo = relation;
        relatedUid = uid;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                handleResponse(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    /**
     * Any non-null map must carry an Integer status code. A failed 200027 leaves the title, count
     * and list as laid out, with no toast.
     */
    @SuppressWarnings("unchecked")
    private void handleResponse(Object... arg) {
        int what = (Integer) arg[0];
        HashMap<String, Object> map = (HashMap<String, Object>) arg[1];
        if (null != map) {
            int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
            String message = (String) map.get(NetConfig.MessageKey);
            switch (what) {
                case 200027:
                    if (statusCode == 0) {
                        String nickname = (String) map.get("nickname");
                        int count = (Integer) map.get("count");
                        rankList = (ArrayList<ProfileStatus>) map.get("redPacket");
                        // Html.fromHtml renders the nickname, and below it the count, in the
                        // accent color.
                        String html = "感谢<font color=\"#dc4160\">" + nickname + "</font>发出的红包";
                        titleView.setText(Html.fromHtml(html));
                        String numberHtml = "本次有<font color=\"#dc4160\">" + count + "</font>位幸运用户抢到红包";
                        numberView.setText(Html.fromHtml(numberHtml));
                        rankAdapter.setRankList(rankList);
                    }
                    break;
                case 10052:
                    // -770 is handled like success. Only a reply type of 1 sets the relation to 2,
                    // posts AUDIO_SHOW_ITEM_CHANGE_RELATION with 2 and the user id, and locks the
                    // button. The server message is toasted for every 10052 reply.
                    if (statusCode == NetConfig.ResultStatusCodeForSuccess || statusCode == -770) {
                        int relation = (Integer) map.get("type");
                        if (relation == 1) {
                            if (relationInfo != null)
                                relationInfo.setRelation(2);
                            EventBus.getDefault().post(new EventArgs("AUDIO_SHOW_ITEM_CHANGE_RELATION", 2, relatedUid));
                            sendButton.setBackgroundResource(R.drawable.liveshow_wallet_no_follow_bg);
                            sendButton.setText("关注成功！");
                            sendButton.setClickable(false);
                        }
                    }
                    Utils.showToast(activity, message);

                    break;
            }
        }
    }

    private void requestRank() {
        HashMap<Object, Object> mHashMap = new HashMap<Object, Object>();
        mHashMap.put("roomId", roomId);// 房间id
        mHashMap.put("gameId", gameId);
        mHashMap.put("uid", PreferenceUtils.loadUser(context).getUid());// 用户id
        mHashMap.put("reqType", "Top10");// 请求类型
        ServiceRequest mServiceRequest = new ServiceRequest(200027, mHashMap);
        ((BaseActivity) context).addTask(mServiceRequest, context, handler);
    }

    /**
     * The timer starts before the rank request, so the dialog closes after countDownMillis whether
     * or not the list has arrived.
     */
    public View createView() {
        dialogView = View.inflate(context, R.layout.show_red_packet_rank_dialog, null);
        closeButton = (ImageView) dialogView.findViewById(R.id.show_send_red_packet_close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) dialogView.findViewById(R.id.show_red_packet_rank_name);
        numberView = (TextView) dialogView.findViewById(R.id.show_red_packet_rank_luck_num);
        listView = (ListView) dialogView.findViewById(R.id.ll_show_red_packet);
        sendButton = (TextView) dialogView.findViewById(R.id.show_send_red_packet_send);
        rankAdapter = new RedPacketRankAdapter(context);
        listView.setAdapter(rankAdapter);
        sendButton.setOnClickListener(this);

        // Relation 2 or 3 shows the followed state with an unclickable button; any other value
        // offers the follow action.
        if (relationInfo.getRelation() == 2 || relationInfo.getRelation() == 3) {
            sendButton.setBackgroundResource(R.drawable.liveshow_wallet_no_follow_bg);
            sendButton.setText("已关注本房间主播");
            sendButton.setClickable(false);
        } else {
            sendButton.setBackgroundResource(R.drawable.liveshow_wallet_home_send);
            sendButton.setText("关注本房间直播");
            sendButton.setClickable(true);
        }

        countDownTimer = new RankCountDownTimer(countDownMillis, 1000);
        countDownTimer.start();

        requestRank();

        return dialogView;
    }

    /**
     * type is sent as given; onClick always passes 1, and the reply handler updates the UI only
     * when the reply's type is 1.
     */
    public void requestFollow(int type) {
        if (followRequested == false) {
            followRequested = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", relatedUid);
            params.put("type", type);
            ServiceRequest mServiceRequest = new ServiceRequest(10052, params);
            ((BaseActivity) context).addTask(mServiceRequest, context, handler);
        }
    }

    class RankCountDownTimer extends CountDownTimer {

        public RankCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Dismisses the host when time runs out; onTick does nothing.
            if (host != null && host.isShowing()) {
                host.dismiss();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    @Override
    public void onClick(View v) {
        // 双击处理
        if (Utils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.show_send_red_packet_close: {
                // Dismisses first, then cancels the timer so its onFinish does not fire later.
                host.dismiss();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                break;
            }
            case R.id.show_send_red_packet_send: {
                requestFollow(1);
                break;
            }
        }
    }
}
