/*
 * Lets a user who has earned the right send a red packet in a room by picking a coin amount.
 * createView wires the views, builds the amount popup and sends a 200026 request. Its reply
 * supplies the amount choices and the seconds the offer lasts, which drive a countdown shown in
 * the dialog that closes it at the end. Choosing from the popup sets selectedAmount. The send
 * button posts uid and coinAmount to the room's packetgames path through BaseHttpRequest and
 * closes the dialog on status 0.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.ResultStatusParser;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SendRedPacketDialog implements View.OnClickListener {

    private View dialogView;

    private PopupDialog host;

    private Context context;

    private PopupWindow popupWindow;

    private ListView popupListView;

    private String[] amountParts;

    /**
     * 0 until the 200026 reply sets it to the first choice; after that setMoney changes it, and
     * sendPacket sends it.
     */
    private int selectedAmount;

    /**
     * Backing list for AmountAdapter; the 200026 reply appends to it and nothing removes entries.
     */
    private ArrayList<String> amountList = new ArrayList<String>();

    private TextView jewelView;

    private TextView sendButton;

    private TextView timeView;

    private int roomId;

    private ImageView closeButton;

    private BaseAdapter amountAdapter;

    private RelativeLayout jewelLayout;

    private UserInfo userSession;

    /**
     * Created only by a successful 200026 reply, so it is null before then.
     */
    private CountDownTimer countDownTimer;

    /**
     * Reads the stored user once; its uid goes with each packet. context must be a BaseActivity
     * for requestPackets.
     */
    public SendRedPacketDialog(Context context, PopupDialog host, int roomId) {
        this.context = context;
        this.host = host;
        this.roomId = roomId;
        userSession = PreferenceUtils.loadUser(this.context);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler != null)
                handleResponse(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Places the popup 14.7 dp left of and 33.5 dp below the anchor's top-left corner in window
     * coordinates. An anchor at (300, 800) on a density-2 screen puts it near (271, 867).
     */
    private void showPopup(View parent) {
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        int offsetX = DensityUtils.dip2px(context, 14.7f);
        int offsetY = DensityUtils.dip2px(context, 33.5f);
        int x = location[0] - offsetX;
        int y = location[1] + offsetY;
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Always hides the progress dialog from sendPacket first, even for a null result. Status 0
     * toasts, stops the countdown and closes the dialog. Any other status only toasts, so the user
     * can pick again.
     */
    private void handleSendResult(HashMap<Object, Object> map) {
        Utils.dismissProgressDialog(context);
        if (map == null)
            return;
        int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
        String message = (String) map.get(NetConfig.MessageKey);
        switch (statusCode) {
            case 0:
                Utils.showToast(context, message);
                countDownTimer.cancel();
                host.dismiss();
                break;
            default:
                Utils.showToast(context, message);
                break;
        }
    }

    /**
     * Only 200026 is handled; any non-null map must carry an Integer status code.
     */
    private void handleResponse(Object... arg) {
        int what = (Integer) arg[0];
        HashMap<String, Object> map = (HashMap<String, Object>) arg[1];
        if (map == null)
            return;
        int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
        String message = (String) map.get(NetConfig.MessageKey);

        switch (what) {
            case 200026:
                switch (statusCode) {
                    case 0: {
                        String amount = (String) map.get("redPacket");
                        int sendTime = (Integer) map.get("redPacketSendTime");
                        // Amounts arrive as one space-separated string, so "10 50 100" gives
                        // choices 10, 50 and 100 with 10 preselected. The first part must parse as
                        // an integer.
                        amountParts = amount.split(" ");
                        for (int i = 0; i < amountParts.length; i++) {
                            amountList.add(amountParts[i]);
                        }
                        // Setting the adapter again makes the list redraw with the new entries.
                        popupListView.setAdapter(amountAdapter);
                        selectedAmount = Integer.valueOf(amountParts[0]);
                        jewelView.setText("" + selectedAmount);
                        // redPacketSendTime is in seconds, so 30 gives a 30000 ms countdown
                        // ticking once a second.
                        countDownTimer = new SendCountDownTimer(sendTime * 1000, 1000);
                        countDownTimer.start();
                        break;
                    }
                    default: {
                        Utils.showToast(context, message);
                        // On any other status the message is toasted and the dialog closed, so no
                        // amount can be sent.
                        host.dismiss();
                    }
                        break;
                }
                break;
        }
    }

    class SendCountDownTimer extends CountDownTimer {

        public SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Closes the amount popup before the host, and only while Utils.isActivityAlive
            // reports the context alive. Any exception is printed instead of escaping the timer
            // callback.
            try {
                if (Utils.isActivityAlive(context)) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (host != null && host.isShowing()) {
                        host.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            String d = String.valueOf(millisUntilFinished);
            // Whole seconds by integer division, e.g. 29400 ms shows 29.
            int seconds = Integer.parseInt(d) / 1000;
            timeView.setText("恭喜您获得一次发红包的资格，" + seconds + "秒后本窗口自动关闭");
        }
    }

    /**
     * Builds the popup at a fixed 141 × 120 dp. Making it focusable and outside-touchable with a
     * background drawable lets a tap outside close it.
     */
    private void initPopup() {
        LayoutInflater menuInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu = menuInflater.inflate(R.layout.ranklist_popwindow_money, null);

        popupListView = (ListView) menu.findViewById(R.id.popuwindow_listview);
        popupWindow = new PopupWindow(menu, DensityUtils.dip2px(context, 141.0f), DensityUtils.dip2px(context, 120.0f));

        amountAdapter = new AmountAdapter();
        popupListView.setAdapter(amountAdapter);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Sends 200026 with no parameters; handler routes the reply to handleResponse.
     */
    private void requestPackets() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        ServiceRequest mServiceRequest = new ServiceRequest(200026, params);
        ((BaseActivity) context).addTask(mServiceRequest, context, handler);
    }

    /**
     * The path's %s is the room id as a string, so room 42 gives
     * v2/games/redpacket/rooms/42/packetgames before BaseHttpRequest.transform is applied with 1.
     */
    private void sendPacket() {
        Utils.showProgressDialog(context);

        RequestParams params = new RequestParams();
        params.putParam("uid", userSession.getUid());
        params.putParam("coinAmount", selectedAmount);
        String url = BaseHttpRequest.transform(String.format("v2/games/redpacket/rooms/%s/packetgames", roomId + ""), 1);
        ResultStatusParser parser = new ResultStatusParser();

        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, context);
        request.executeTextDefault(new RequestListener() {

            @Override
            @SuppressWarnings("unchecked")
            public void onRequestFinish(BaseHttpRequest request, Object obj) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) obj;
                handleSendResult(map);
            }
        });
    }

    /**
     * The selector button and the amount layout both open the popup. The popup is built before
     * requestPackets so the reply has a list and adapter to fill.
     */
    public View createView() {
        dialogView = View.inflate(context, R.layout.show_send_red_packet_dialog, null);

        closeButton = (ImageView) dialogView.findViewById(R.id.show_send_red_packet_close);
        jewelView = (TextView) dialogView.findViewById(R.id.tv_show_jewel1);
        sendButton = (TextView) dialogView.findViewById(R.id.show_send_red_packet_send);
        timeView = (TextView) dialogView.findViewById(R.id.red_packet_send_time);
        dialogView.findViewById(R.id.bt_selecter).setOnClickListener(this);
        sendButton.setOnClickListener(this);

        jewelLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_jewel);
        closeButton.setOnClickListener(this);
        jewelLayout.setOnClickListener(this);

        initPopup();
        requestPackets();
        return dialogView;
    }

    private class AmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return amountList.size();
        }

        @Override
        public Object getItem(int position) {
            return amountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the PopupItemHolder kept in its tag. The amount string also
         * goes into the text view's tag for setMoney to parse back. A new click listener is
         * attached on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PopupItemHolder itemHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_show_red_packet_dialog, null);
                itemHolder = new PopupItemHolder();
                itemHolder.amountText = (TextView) convertView.findViewById(R.id.tv_show_pop);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (PopupItemHolder) convertView.getTag();
            }
            itemHolder.amountText.setText(amountList.get(position));
            itemHolder.amountText.setTag(amountList.get(position));
            itemHolder.amountText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick())
                        return;
                    setMoney(v);
                }
            });
            return convertView;
        }
    }

    private class PopupItemHolder {
        private TextView amountText;
    }

    /**
     * The tag must be a numeric string from amountList; the chosen amount is shown and the popup
     * closed.
     */
    private void setMoney(View v) {
        selectedAmount = Integer.valueOf((String) v.getTag());
        jewelView.setText("" + selectedAmount);
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        // 双击处理
        if (Utils.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.bt_selecter:
            case R.id.layout_jewel: {
                showPopup(jewelLayout);
                break;
            }
            // Closes the popup before the host and stops the countdown so onFinish cannot run
            // afterwards.
            case R.id.show_send_red_packet_close: {
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (host != null && host.isShowing())
                    host.dismiss();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                break;
            }
            case R.id.show_send_red_packet_send: {
                sendPacket();
                break;
            }
        }
    }
}
