/*
 * Shows the ward cards for the user whose uid arrives in the "id" intent extra, and lets that user
 * flip the ward switch and renew cards. onCreate reads the uid and calls init, which wires the nav
 * buttons and a WardCardAdapter, then fires requestWardList; its response goes through
 * handleWardResult, which stores the switch value, relabels the switch button and hands the card
 * list to the adapter. A card's cancel button opens showPropDialog, whose confirm path calls
 * cancelWard; that task's result comes back through the Handler to refresh. switchStatus is shared
 * by handleWardResult and toggleWardSwitch.
 */
package com.alsania.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.WardCardAdapter;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.RoomPropsResult;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class WardMoreActivity extends BaseActivity {
    /**
     * Taken from the "id" extra (0 if absent); sent as "fuid" when loading the list and as "uid"
     * when renewing, and compared with the logged-in uid to decide owner mode.
     */
    private int targetUid;
    private ListView userListView;
    private Button navLeftButton;
    private TextView titleView;
    private Button switchButton;
    /**
     * A value of 1 means the button shows ward_car_switch_off; any other value shows
     * ward_car_switch_on. It is refreshed from preferences after every successful list load.
     */
    private int switchStatus;
    private WardCardAdapter adapter;
    private UserInfo userInfo;
    private ClickListener clickListener;
    private ImageLoader imageLoader;

    /**
     * Replaced wholesale by the response list; the failure branch also checks it, so the empty
     * footer only appears when no cards were loaded before.
     */
    private ArrayList<AnchorDetail> wardProps = new ArrayList<AnchorDetail>();
    /**
     * Set to 1 in init when the viewed uid is the logged-in user's; it must be set before the
     * adapter is built, because the adapter receives it only at construction.
     */
    private int isOwner = 0;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Every message goes to refresh as (what, obj, arg1), which refresh reads as
     * params 0, 1 and 2.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                default:
                    refresh(msg.what, msg.obj, msg.arg1);
                    break;
            }
        }
    };

    /**
     * One instance serves the nav buttons and the adapter's card buttons; card buttons carry their
     * AnchorDetail in the view tag.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    WardMoreActivity.this.finish();
                    break;
                case R.id.btn_nav_right:
                    toggleWardSwitch();
                    break;
                case R.id.user_card_motoring_cancleuser1:
                case R.id.user_card_motoring_cancleuser2:
                    // When ArmyDialogs.checkPatriarchalMode reports true for this context, the tap
                    // is dropped and no renew dialog opens.
                    if (ArmyDialogs.checkPatriarchalMode((Context) WardMoreActivity.this)) {
                        return;
                    }
                    AnchorDetail c = (AnchorDetail) v.getTag();
                    showPropDialog(c);
                    break;
                case R.id.user_card_motoring_use1:
                case R.id.user_card_motoring_use2:
                     // The use buttons go straight into the card's audio room, without the mode
                     // check applied to the cancel buttons.
                     c = (AnchorDetail) v.getTag();
                    enterAudioShow(c);
                default:
                    break;
            }
        }

    }

    /**
     * Two-button alert with the server message; only the positive button acts, opening the product
     * list via ProductNavigator, with a fast double tap ignored.
     */
    private void showErrorDialog(String message) {
        Utils.showCustomDialog(this, this.getString(R.string.send_gift_alert), message,
                getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative),
                this.getString(R.string.get_money_free),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean btnChoice) {
                        if (btnChoice) {
                            if(Utils.isFastDoubleClick()) return;
                            ProductNavigator.openProducts(WardMoreActivity.this);
                        }
                    }
                }, true);

    }

    /**
     * Result handler for requestWardList; a null result is ignored. On NetConfig.DefaultCode it
     * saves "ward_switch" to preferences and reads it back into switchStatus, so memory and
     * storage agree. Any other code shows the message as a toast.
     */
    private void handleWardResult(HashMap<Object, Object> data) {
        if (data == null) {
            return;
        }
        int statusCode = (Integer) data.get(NetConfig.StatusCodeKey);
        String message = (String) data.get(NetConfig.MessageKey);
        if(statusCode == NetConfig.DefaultCode) {
            // The response must carry an integer "ward_switch" here, because the cast value is
            // unboxed.
            PreferenceUtils.saveCardSwitch((Integer)data.get("ward_switch"));
            switchStatus = PreferenceUtils.getCardSwitch();
            if(switchStatus == 1){
                this.switchButton.setText(R.string.ward_car_switch_off);
            }else{
                this.switchButton.setText(R.string.ward_car_switch_on);
            }
            this.adapter.notifyDataSetChanged();
            wardProps = (ArrayList<AnchorDetail>) data.get("wardPropsBean");
            // An empty or missing list adds an empty-state footer to the ListView; the adapter
            // still receives the list below.
            if (wardProps == null || wardProps.size() == 0) {
                LoadingMoreView lodingMoreView = new LoadingMoreView(WardMoreActivity.this);
                userListView.addFooterView(lodingMoreView.inflateView());
                lodingMoreView.showEmpty(R.drawable.fish_nothing, "木有发现您守护的其他人呢~", 175);

            }
            this.adapter.setCards(this.wardProps);
        }else{
            // On failure the footer is added only if no earlier load filled wardProps.
            if (wardProps == null || wardProps.size() == 0) {
                LoadingMoreView lodingMoreView = new LoadingMoreView(WardMoreActivity.this);
                userListView.addFooterView(lodingMoreView.inflateView());
                lodingMoreView.showEmpty(R.drawable.fish_nothing, "木有发现您守护的其他人呢~", 175);

            }
            Utils.showToast(this, message);
        }

    }

    // 请求shou护列表lu
    private void requestWardList() {
        // The list is requested for targetUid with category 3.
        RequestParams params = new RequestParams();
        params.putParam("fuid", targetUid);
        params.putParam("category", 3);
        String path = BaseHttpRequest
                .transform(NetConfig.ProfilePropPath, 0);
        RoomPropsResult parser = new RoomPropsResult();
        BaseHttpRequest request = new BaseHttpRequest(path, params, parser,this);
        // The result is cast to a map and passed on; handleWardResult absorbs a null result.
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                HashMap<Object, Object> info = (HashMap<Object, Object>) result;
                handleWardResult(info);

            }
        });
    }


 // 调用语音聊天界面
    private void enterAudioShow(AnchorDetail prop) {
        // Passes three fields of the tapped card to AudioShowActivity.enterRoom.
        AnchorDetail anchor = prop;
        AudioShowActivity.enterRoom(WardMoreActivity.this, anchor.getSex(),
                anchor.getVerifiedReason(), anchor.getExtras());
    }

    // 取消shou护 （续费）
    private void cancelWard(AnchorDetail prop) {
        // Request fields come from the card: "fuid" from getRoomId, "admin_pid" from getLiveStatus
        // and "roomid" from getSex, with fixed type 2 and used 2.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("uid", targetUid);
        params.put("fuid", prop.getRoomId());
        params.put("type", 2);
        params.put("admin_pid", prop.getLiveStatus());
        params.put("used", 2);
        params.put("roomid", prop.getSex());
        ServiceRequest task = new ServiceRequest(
                10085, params);
        // Submitted with the Handler, so the outcome reaches refresh rather than a callback here.
        addTask(task, WardMoreActivity.this, handler);
    }

    // to：shou护车开关
    public void toggleWardSwitch() {
        // The callback calls Utils.dismissProgressDialog before it inspects the result, so the
        // dialog closes whether or not the call succeeds.
        com.alsania.utils.Utils.showLoadingDialog(this, null, false, false);
        RequestParams params = new RequestParams();
        // The current value is sent, and the local value flips only after success. Example:
        // switchStatus 1 sends 1; on DefaultCode it becomes 0, the label turns to
        // ward_car_switch_on and 0 is saved.
        params.putParam("ward_switch", switchStatus);
        String path = BaseHttpRequest.transform(NetConfig.UpdateWardSwitchPath, 0);
        ResponseParser parser = new ResponseParser(2);
        BaseHttpRequest request = new BaseHttpRequest(path,params, parser,this);
        request.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                Utils.dismissProgressDialog(WardMoreActivity.this);
                if (data != null) {
                    // The status key is checked for null before unboxing, so a response without it
                    // leaves switchStatus and the label unchanged.
                    if (data.get("statuscode") != null && (Integer) data.get("statuscode") == NetConfig.DefaultCode) {
                        if(switchStatus == 1){
                            switchStatus = 0;
                            WardMoreActivity.this.switchButton.setText(R.string.ward_car_switch_on);

                        }else{
                            switchStatus = 1;
                            WardMoreActivity.this.switchButton.setText(R.string.ward_car_switch_off);
                        }
                        PreferenceUtils.saveCardSwitch(switchStatus);
                    }
                    // The server message is toasted on success and failure alike, whenever
                    // present.
                    if (data.get("message") != null) {
                        Utils.showToast(WardMoreActivity.this, (String) data.get("message"));
                    }
                }
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.motoring_more_layout);
        targetUid = getIntent().getIntExtra("id", 0);
        imageLoader = ImageLoader.getInstance(this);
        // userInfo must be loaded before init, which reads its uid to set owner mode.
        userInfo = PreferenceUtils.loadUser(this);
        // The listener is created before init because init hands it to both buttons and the
        // adapter.
        clickListener = new ClickListener();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Popup for one card showing its image, text and two prices. Example: a getReplayId of 100
     * shows text_buy_price, then 100, then text_buy_unit. Renew asks for confirmation; yes closes
     * the popup and calls cancelWard, no just closes it.
     */
    public void showPropDialog(final AnchorDetail prop) {
        final PopupDialog dialog = new PopupDialog();
        View view = View.inflate(this, R.layout.show_prop_dialog, null);

        ImageView iv = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(prop.getIntro(), iv);
        String content = prop.getSignature();
        TextView des = (TextView) view.findViewById(R.id.tv_content);
        des.setText(content);
        TextView buyPrice = (TextView) view
                .findViewById(R.id.tv_show_prop_gold);
        TextView renewPrice = (TextView) view
                .findViewById(R.id.tv_show_prop_renewals);
        buyPrice.setText(getString(R.string.text_buy_price) + prop.getReplayId()
                + getString(R.string.text_buy_unit));
        renewPrice.setText(getString(R.string.text_renew_price) + prop.getMemberNum()
                + getString(R.string.text_buy_unit));
        TextView tvdes = (TextView) view.findViewById(R.id.show_prop_descr);
        tvdes.setText(prop.getBanner());
        Button btnBuy = (Button) view.findViewById(R.id.bt_buy);
        btnBuy.setText(R.string.text_renew);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast double taps are filtered both on the renew button and inside the
                // confirmation dialog.
                if(Utils.isFastDoubleClick()) return;
                Utils.showCustomDialog(
                        WardMoreActivity.this,
                        null,
                        getString(R.string.dialog_text_ask_renew),
                        getString(R.string.negative),
                        getResources().getColor(R.color.custom_dialog_negative),
                        getString(R.string.positive),
                        getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {
                            @Override
                            public void userAction(boolean btnChoice) {

                                if (btnChoice) {
                                    if(Utils.isFastDoubleClick()) return;
                                    dialog.cancel();
                                    cancelWard(prop);
                                } else {
                                    if(Utils.isFastDoubleClick()) return;
                                    dialog.cancel();
                                }
                            }
                        }, true);
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The close icon dismisses the popup without any request.
                        dialog.cancel();
                    }
                });
        dialog.showDialogWithOffset(this, view, 1,
                android.view.Gravity.CENTER,
                R.style.anim_sclae_inout_style);
    }

    @Override
    public void init() {
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        switchButton = (Button)findViewById(R.id.btn_nav_right);
        titleView.setText("守护");
        titleView.setSelected(true);
        switchButton.setTextColor(Color.parseColor("#FF3380"));
        // Only the owner sees the switch button; for others it is GONE, so toggleWardSwitch cannot
        // be reached.
        if(targetUid == userInfo.getUid()) {
            isOwner = 1;
            switchButton.setVisibility(View.VISIBLE);
        }else{
            switchButton.setVisibility(View.GONE);
        }
        navLeftButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        userListView = (ListView) findViewById(R.id.lv_glory_user);

        // Built after the owner check so the adapter gets the final isOwner value.
        adapter = new WardCardAdapter(this, isOwner,clickListener);
        userListView.setAdapter(adapter);
        // Initial load; it is not repeated in onResume.
        requestWardList();


    }

    /**
     * Only the status code and message of the map are used; the action in params[0] is read but
     * does not pick a branch.
     */
    @Override
    public void refresh(Object... params) {
        int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        if (data != null) {
            int statusCode = (Integer) data.get(NetConfig.StatusCodeKey);
            String message = (String) data.get(NetConfig.MessageKey);
            // Status 0 reloads the list and still toasts the message; -300 or -310 opens the error
            // dialog with no toast; any other code only toasts.
            if (statusCode == 0) {
                requestWardList();
            } else if (statusCode == -300
                    || statusCode == -310) {

                this.showErrorDialog(message);
                return;
            }
            Utils.showToast(this, message);
        }

    }

}
