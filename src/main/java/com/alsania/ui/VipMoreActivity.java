/*
 * Shows the VIP props owned by the user whose id arrives as the "id" intent extra, and lets the
 * viewer buy one from a popup dialog. onCreate must set targetUid, userInfo and
 * buttonClickListener before init runs, because init compares targetUid with the logged-in user
 * and passes the listener to the nav button and the adapter. init then starts loadVipProps, whose
 * HTTP result goes to handleVipPropsResult to fill the adapter or show an empty footer. A
 * confirmed purchase runs buyProp, which queues a service task whose result comes back through the
 * handler into refresh, where status 0 reloads the list and -300 offers the product page.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.CardVipListAdapter;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.RoomPropsResult;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class VipMoreActivity extends BaseActivity {
    private Button leftNavButton;
    private TextView titleView;
    private ListView gloryUserList;
    private CardVipListAdapter vipPropsAdapter;
    private UserInfo userInfo;

    /**
     * Starts empty so init can give the adapter a non-null list before the first load; each
     * successful load replaces it with the server's list.
     */
    private ArrayList<AnchorDetail> vipProps = new ArrayList<>();

    private ImageLoader imageLoader;
    private String emptyHint;
    /**
     * 1 when the shown user is the logged-in user, otherwise 0; init passes it to
     * CardVipListAdapter.
     */
    private int isSelf = 0;
    private int targetUid;

    // 将后台任务的结果转交给 refresh
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Skips the dispatch when the handler field is null.
            if (VipMoreActivity.this.handler == null) {
                return;
            }
            // Passes what, obj and arg1 as params[0], params[1] and params[2]; refresh reads the
            // first two as the action and the result map.
            VipMoreActivity.this.refresh(message.what, message.obj, message.arg1);
        }
    };


    /**
     * Shared click listener for the back button and for both buy buttons in each adapter row.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {

                case R.id.btn_nav_left:
                    VipMoreActivity.this.finish();
                    break;
                case R.id.user_card_motoring_cancleuser1:
                case R.id.user_card_motoring_cancleuser2:
                    // When ArmyDialogs.checkPatriarchalMode returns true, the click stops here and
                    // no purchase dialog opens.
                    if (ArmyDialogs.checkPatriarchalMode(VipMoreActivity.this)) {
                        return;
                    }
                    // The row's prop is read from the clicked view's tag.
                    AnchorDetail propBean = (AnchorDetail) v.getTag();
                    showPropDialog(propBean);
                    break;
            }

        }

    }

    private void loadVipProps() {

        // 查询道具
        RequestParams params = new RequestParams();
        // Asks for the props of the shown user (fuid), not of the logged-in user, in category 5.
        params.putParam("fuid", targetUid);
        params.putParam("category", 5);
        String url = BaseHttpRequest.transform(NetConfig.ProfilePropPath, 0);

        RoomPropsResult rpr = new RoomPropsResult();
        BaseHttpRequest httpRequest = new BaseHttpRequest(url, params, rpr, this);
        httpRequest.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object statusCode) {
                // The listener's second argument is the parsed result map despite its name, so it
                // is cast before being handed on.
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> map = (HashMap<Object, Object>) statusCode;
                handleVipPropsResult(map);

            }
        });

    }

    /**
     * vip道具查询回调
     *
     * @param map
     */
    @SuppressWarnings("unchecked")
    private void handleVipPropsResult(HashMap<Object, Object> map) {

        if (map != null) {

            // Both keys are unboxed and cast directly, so the map must hold an Integer status and
            // a String message.
            int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
            String message = (String) map.get(NetConfig.MessageKey);

            if (statusCode == NetConfig.DefaultCode) {
                vipPropsAdapter.notifyDataSetChanged();
                // The server list replaces vipProps and may be null; the check below treats null
                // the same as an empty list.
                vipProps = (ArrayList<AnchorDetail>) map.get("vipPropsBean");
                vipPropsAdapter.setItems(vipProps);

                // With no props, a LoadingMoreView footer shows the picture and the hint chosen in
                // init, using 175 as the size argument.
                if ((null == vipProps)|| (vipProps.size() == 0))
                {
                    LoadingMoreView loadingView = new LoadingMoreView(this);
                    gloryUserList.addFooterView(loadingView.inflateView());
                    loadingView.showEmpty(R.drawable.fish_nothing, emptyHint, 175);
                }
            } else {
                // On a failed request the empty footer appears only if no props were loaded
                // before, so a failed reload keeps the list already shown.
                if ((null == vipProps)|| (vipProps.size() == 0))
                {
                    LoadingMoreView loadingView = new LoadingMoreView(this);
                    gloryUserList.addFooterView(loadingView.inflateView());
                    loadingView.showEmpty(R.drawable.fish_nothing, emptyHint, 175);
                }

                Utils.showToast(this, message);
            }
        }

    }

    /**
     * 请求购买道具
     *
     * @param propId
     */
    public void buyProp(int propId) {

        // The prop id travels as "product_id" in a service task with code 200043; passing the
        // handler routes the result to refresh.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("product_id", propId);
        ServiceRequest serviceR = new ServiceRequest(200043, map);
        addTask(serviceR, this, handler);

        // The progress dialog shown here is dismissed at the start of refresh.
        Utils.showProgressDialog(this);
    }

    /**
     * 打开购买dialog
     *
     * @param propBean
     */
    public void showPropDialog(final AnchorDetail propBean) {

        final PopupDialog dialog = new PopupDialog();
        View view = View.inflate(this, R.layout.show_prop_dialog, null);
        ImageView propImage = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        // The dialog pulls its picture, text and prices from AnchorDetail getters: big avatar,
        // signature, replay id as buy price and member number as renewal price.
        imageLoader.displayImage(propBean.getBigAvatar(), propImage);
        TextView propExplanation = (TextView) view.findViewById(R.id.tv_content);
        TextView propGold = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView propRenewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);

        propExplanation.setText(propBean.getSignature());
        // The price is built by concatenating the string resources around the number, e.g. a
        // replay id of 30 gives the buy-price label, then "30", then the unit label.
        propGold.setText(getString(R.string.text_buy_price) + propBean.getReplayId() + getString(R.string.text_buy_unit));
        propRenewals.setText(getString(R.string.text_renew_price) + propBean.getMemberNum() + getString(R.string.text_buy_unit));

        Button buyPropBtn = (Button) view.findViewById(R.id.bt_buy);
        buyPropBtn.setText("");
        buyPropBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rapid repeated taps are ignored so only one confirmation dialog opens.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Utils.showCustomDialog(VipMoreActivity.this, null, getString(R.string.buy_prop_prompt),
                        getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                        getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {

                            @Override
                            public void userAction(boolean resutl) {

                                if (resutl) {

                                    // 购买道具
                                    dialog.cancel();

                                    // The follow count of the prop bean is what gets sent as the
                                    // product id.
                                    buyProp(propBean.getFollowCount());
                                } else {

                                    // Cancelling also ignores rapid repeated taps before closing
                                    // the purchase dialog.
                                    if (Utils.isFastDoubleClick()) {
                                        return;
                                    }
                                    dialog.cancel();
                                }
                            }
                        }, true);
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        // Shows the dialog centered at full width (1.0f) with the scale in/out animation style.
        dialog.showDialogWithOffset(this, view, 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    private ButtonClickListener buttonClickListener;

    @Override
    public void init() {
        leftNavButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setSelected(true);

        leftNavButton.setOnClickListener(buttonClickListener);

        gloryUserList = (ListView) findViewById(R.id.lv_glory_user);

        // Viewing your own profile sets isSelf to 1 and changes the empty hint; this needs
        // userInfo loaded first in onCreate.
        if (targetUid == userInfo.getUserId()) {
            titleView.setText("");
            isSelf = 1;
            emptyHint = "您还木有会员呢~";
        } else {
            emptyHint = "TA还木有会员呢~";
            titleView.setText("");
        }

        vipPropsAdapter = new CardVipListAdapter(this, isSelf, buttonClickListener);
        gloryUserList.setAdapter(vipPropsAdapter);
        vipPropsAdapter.setItems(vipProps);

        // The list starts loading only after the adapter is attached, so handleVipPropsResult
        // always has an adapter to fill.
        loadVipProps();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.motoring_more_layout);
        targetUid = getIntent().getIntExtra("id", 0);
        imageLoader = ImageLoader.getInstance(VipMoreActivity.this);
        userInfo = PreferenceUtils.loadUser(VipMoreActivity.this);
        buttonClickListener = new ButtonClickListener();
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

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {

        // The progress dialog is dismissed first, even when the result map is null.
        Utils.dismissProgressDialog((Context) null);


        int action = (Integer) params[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map != null) {
            int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
            String message = (String) map.get(NetConfig.MessageKey);

            // Branches on the server status, not on the action code, so every queued task result
            // is handled the same way.
            switch (statusCode) {


                // Status -300 opens a prompt whose confirm button leads to the product page.
                case -300:
                    showPromptDialog(message);

                    break;

                // Status 0 reloads the props list and then falls through to default, so the server
                // message is also shown as a toast.
                case 0:

                    loadVipProps();

                default:

                    Utils.showToast(this, message);
                    break;
            }
        }
    }

    /**
     * Two-button prompt; only a positive answer opens ProductNavigator's product screen.
     */
    private void showPromptDialog(String message) {
        Utils.showCustomDialog(this, getString(R.string.prompt), message, getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative), getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

                    @Override
                    public void userAction(boolean result) {
                        if (result) {
                            ProductNavigator.openProducts(VipMoreActivity.this);
                        }
                    }
                }, true);
    }

}
