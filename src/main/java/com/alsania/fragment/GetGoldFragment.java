/*
 * Shows the recharge screen. It requests the user's balances and payment channels from the
 * service, fills the balance views and channel list from the reply, and routes taps on channel
 * rows or nav buttons to the matching payment or convert activity. Each resume schedules a header
 * refresh on the pull view, whose header listener is this fragment; onHeaderRefresh resets paging
 * and calls loadProducts, which queues service request 1008 on the host activity with handler as
 * the callback. handleResponse clears the loading flag and stores the balances and convert tables
 * in fields that the click listener reads later, so the convert button only opens an activity
 * after a successful reply has stored those tables.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.PayChannelAdapter;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.Product;
import com.alsania.domain.UnreadCounter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.AliRechargeActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ConvertActivity;
import com.alsania.ui.NewConvertActivity;
import com.alsania.ui.RechargePayActivity;
import com.alsania.ui.WXPayActivity;
import com.alsania.ui.YBDepositPayActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.view.PullToRefreshView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 充值乐币界面
 */
public class GetGoldFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Static, so the client built by the latest WeChat-channel tap stays reachable from other
     * classes; it is recreated and re-registered on every such tap.
     */
    public static IWXAPI wxApi;
    private BaseActivity activity;
    private Context context;
    /**
     * Sent as startindex; onHeaderRefresh resets it to 0 and nothing here advances it, so each
     * load asks for the first page.
     */
    private int startIndex = 0;
    /**
     * Sent as recordnum, so one request asks for up to 20 records.
     */
    private int pageSize = 20;
    /**
     * These balances are copied from a successful 1008 reply and forwarded as extras by the
     * convert button, so they stay 0 until the first reply arrives.
     */
    private int money = 0;  //钱
    private int jewel = 0;    //钻石
    private int goldingot = 0; //元宝
    private int reserved = 0;
    private int wealthGrade = 0;  //财富等级
    /**
     * Replaced by the reply's products list and handed to the adapter; cleared and nulled in
     * onDestroy.
     */
    private List<Product> products;
    /**
     * Assigned only when a reply carries a non-null convert value, so an earlier table survives a
     * reply without one; while null, the convert button does nothing.
     */
    private JSONArray convertArray;      //兑换钻石列表
    private JSONArray goldingotConvertArray; //兑换元宝列表
    /**
     * Guards loadProducts against a second request while one is in flight; handleResponse clears
     * it on every reply, including one with null data.
     */
    private boolean loading = false;
    private TextView titleView;
    private TextView notificationNum;  //新消息数

    private TextView myMoneyView;
    private TextView myJewelView;
    private ListView productList;
    private PayChannelAdapter adapter;
    private PullToRefreshView refreshView;
    private TextView jewelTipView;

    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent view, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.procuct_content, null);
        return view;
    }

    @Override
    public void initViews() {
        Button left = (Button) findView(R.id.btn_nav_left);
        titleView = (TextView) findView(R.id.tv_nav_title);
        notificationNum = (TextView) findView(R.id.tv_notification_num);
        Button right = (Button) findView(R.id.btn_nav_right);
        // The right nav button becomes the convert entry. Its background is removed and it is
        // hidden, but it still shares clickListener and is handled under R.id.btn_nav_right.
        right.setBackgroundDrawable(null);
        right.setVisibility(View.GONE);
        right.setText(R.string.convert_money);
        right.setOnClickListener(clickListener);
        myMoneyView = (TextView) findView(R.id.tv_product_my_money);
        myJewelView = (TextView) findView(R.id.tv_product_my_jewel);
        productList = (ListView) findView(R.id.lv_system_product);
        jewelTipView = (TextView) findView(R.id.tv_product_my_jewel_tip);
        left.setOnClickListener(clickListener);
        titleView.setText("充值");
        // Shows only the label until a reply appends the money amount.
        myMoneyView.setText(getResources().getString(R.string.my_money) + " ");

        refreshView = (PullToRefreshView) findView(R.id.refresh_product);
        refreshView.setOnHeaderRefreshListener(this);
        //初始化充值渠道ListView的适配器
        adapter = new PayChannelAdapter(context, products, clickListener);
        productList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host is cast to BaseActivity because loadProducts queues its request through
        // addTask; the application context is kept for inflation, intents and toasts.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Nulling handler makes handleMessage drop any reply that arrives after destruction, since
        // it checks this field before dispatching.
        handler = null;
        if (products != null)
            products.clear();
        products = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh starts 200 ms after resume rather than at once, posted on the same handler
        // that later receives the service reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.startHeaderRefresh();
            }
        }, 200);
    }

    @Override
    public void refreshData() {
        // A null total hides the unread badge; any other text is shown in it.
        String newMsgInfo = UnreadCounter.getInstance().getTotalText();
        if (newMsgInfo == null) {
            notificationNum.setVisibility(View.GONE);
        } else {
            notificationNum.setVisibility(View.VISIBLE);
            notificationNum.setText(newMsgInfo);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull always restarts from the first page before loading.
        startIndex = 0;
        loadProducts();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A view with a tag is identified by that Integer tag, and any other view by its id,
            // so rid mixes tag numbers and resource ids in one switch.
            int rid = 0;
            if (v.getTag() == null) {
                rid = v.getId();
            } else {
                rid = (Integer) v.getTag();
            }
            if (rid == R.id.btn_nav_left || rid == R.id.btn_nav_right)   //监控模式时返回键和兑换按钮不管控
            {

            } else {
                // For every other rid, a true result from checkPatriarchalMode drops the click
                // before any activity starts.
                if (ArmyDialogs.checkPatriarchalMode(GetGoldFragment.this.getContext())) {
                    return;
                }
            }
            switch (rid) {
                //乐币充值渠道
                case 116:
                case 131:
                case 103:
                case 106:
                case 112:
                case 123:
                case 124:
                case 125:
                case 126: {
                    Intent intent = null;
                    // Card channels 103, 106, 112 and 123 to 126 all open RechargePayActivity and
                    // differ only in their title, type and hint strings; for example, rid 124
                    // sends the unicom_card title with the cmcc_card_hint1 and cmcc_card_hint2
                    // hints.
                    switch (rid) {
                        case 103: {
                            intent = new Intent(context, RechargePayActivity.class);
                            intent.putExtra("title", getString(R.string.cmcc_card));
                            intent.putExtra("type", 103);
                            intent.putExtra("nohint", getString(R.string.text_input_card_number));
                            intent.putExtra("pwhint", getString(R.string.text_input_password));
                            break;
                        }
                        case 106: {
                            intent = new Intent(context, RechargePayActivity.class);
                            intent.putExtra("title", getString(R.string.unicom_card));
                            intent.putExtra("type", 106);
                            intent.putExtra("nohint", getString(R.string.cmcc_card_hint1));
                            intent.putExtra("pwhint", getString(R.string.cmcc_card_hint2));
                            break;
                        }
                        case 112: {
                            intent = new Intent(context, RechargePayActivity.class);
                            intent.putExtra("title", getString(R.string.telecom_card));
                            intent.putExtra("type", 112);
                            intent.putExtra("nohint", getString(R.string.unicom_card_hint1));
                            intent.putExtra("pwhint", getString(R.string.unicom_card_hint2));
                            break;
                        }
                        case 123: {
                            intent = new Intent(context, RechargePayActivity.class);
                            intent.putExtra("title", getString(R.string.cmcc_card));
                            intent.putExtra("type", 123);
                            intent.putExtra("nohint", getString(R.string.text_input_card_number));
                            intent.putExtra("pwhint", getString(R.string.text_input_password));
                            break;
                        }
                        case 124: {
                            intent = new Intent(context, RechargePayActivity.class);
                            intent.putExtra("title", getString(R.string.unicom_card));
                            intent.putExtra("type", 124);
                            intent.putExtra("nohint", getString(R.string.cmcc_card_hint1));
                            intent.putExtra("pwhint", getString(R.string.cmcc_card_hint2));
                            break;
                        }
                        case 125: {
                            intent = new Intent(context, RechargePayActivity.class);
                            intent.putExtra("title", getString(R.string.telecom_card));
                            intent.putExtra("type", 125);
                            intent.putExtra("nohint", getString(R.string.unicom_card_hint1));
                            intent.putExtra("pwhint", getString(R.string.unicom_card_hint2));
                            break;
                        }
                        case 126: {
                            intent = new Intent(context, RechargePayActivity.class);
                            intent.putExtra("title", getString(R.string.cmcc_card));
                            intent.putExtra("type", 126);
                            intent.putExtra("nohint", getString(R.string.text_input_card_number));
                            intent.putExtra("pwhint", getString(R.string.text_input_password));
                            break;
                        }
                        case 116: {
                            intent = new Intent(context, AliRechargeActivity.class);
                            intent.putExtra("title", getString(R.string.alipay));
                            intent.putExtra("type", 116);
                            break;
                        }
                        case 131: {
                            // The WeChat client is built and registered on every tap, then checked
                            // before WXPayActivity opens.
                            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
                            wxApi.registerApp("YOUR_WX_APP_ID");
                            // A missing app, or a support level at or below 0x21020001, shows a
                            // toast and returns, which skips the category extra and startActivity.
                            boolean isAppInstalled = wxApi.isWXAppInstalled();
                            if (!isAppInstalled) {
                                Utils.showToast(context, context.getResources().getString(R.string.no_install_wx_tip));
                                return;
                            }
                            if (wxApi.getWXAppSupportAPI() <= 0x21020001) {
                                Utils.showToast(context, context.getResources().getString(R.string.wx_verson_low_tip));
                                return;
                            }
                            intent = new Intent(context, WXPayActivity.class);
                            intent.putExtra("title", getString(R.string.weixin_pay));
                            intent.putExtra("type", 131);
                            break;
                        }
                    }
                    // intent stays null only if no inner case matched; every matched channel gets
                    // category 1.
                    if (intent != null) {
                        intent.putExtra("category", 1);
                        startActivity(intent);
                    }
                    break;
                }
                // Deposit channels 121 and 122 both open YBDepositPayActivity and differ only in
                // title string and type.
                case 121: {
                    Intent intent = null;
                    intent = new Intent(context, YBDepositPayActivity.class);
                    intent.putExtra("title", getString(R.string.ybdepositpay));
                    intent.putExtra("type", 121);
                    intent.putExtra("category", 1);
                    startActivity(intent);
                    break;
                }
                case 122: {
                    Intent intent = null;
                    intent = new Intent(context, YBDepositPayActivity.class);
                    intent.putExtra("title", getString(R.string.ybcreditpay));
                    intent.putExtra("type", 122);
                    intent.putExtra("category", 1);
                    startActivity(intent);
                    break;
                }
                case R.id.btn_nav_left: //返回
                    activity.finish();
                    break;
                case R.id.btn_nav_right: //乐币兑换
                {
                    Intent intent = null;
                    // With goldingot_switch on, NewConvertActivity needs both tables; with it off,
                    // ConvertActivity needs only convertArray. For example, with the switch on,
                    // convertArray set and goldingotConvertArray still null, the empty if-branch
                    // leaves intent null and the tap does nothing.
                    if (PreferenceUtils.getLehaiOtherSwitch(context, "goldingot_switch")) {
                        if ((convertArray == null || TextUtils.isEmpty(convertArray.toString())) || (goldingotConvertArray == null || TextUtils.isEmpty(goldingotConvertArray.toString())))
                            ;
                        else {
                            intent = new Intent(context, NewConvertActivity.class);
                            intent.putExtra("money", money);
                            intent.putExtra("jewel", jewel);
                            intent.putExtra("wealthgrade", wealthGrade);
                            intent.putExtra("goldingot", goldingot);
                            // The tables reach the activity as JSON text, not as objects.
                            intent.putExtra("jsonArray", convertArray.toString());
                            intent.putExtra("jsonArray_goldingot", goldingotConvertArray.toString());
                        }
                    } else {
                        if (convertArray == null || TextUtils.isEmpty(convertArray.toString()))
                            ;
                        else {
                            intent = new Intent(context, ConvertActivity.class);
                            intent.putExtra("money", money);
                            intent.putExtra("jewel", jewel);
                            intent.putExtra("jsonArray", convertArray.toString());
                        }
                    }
                    if (intent != null) {
                        // Started through the host activity here, while channel taps call the
                        // fragment's own startActivity.
                        getActivity().startActivity(intent);
                    }
                    break;
                }
            }
        }
    };

    private void loadProducts() {
        // The early return means a pull during an in-flight load adds no second request; the
        // running one still ends the refresh in handleResponse.
        if (loading)
            return;
        loading = true;
        HashMap<Object, Object> param = new HashMap<Object, Object>();
        // The request carries type IAP, paging from startIndex and pageSize, and android as
        // subcategory.
        param.put("type", "IAP");
        param.put("startindex", startIndex);
        param.put("recordnum", pageSize);
        param.put("subcategory", "android");
        ServiceRequest serviceRequest = new ServiceRequest(1008, param);
        // handler receives the reply, and handleMessage passes what, obj and arg1 on to
        // handleResponse.
        activity.addTask(serviceRequest, context, handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Checked first so that a message arriving after onDestroy touches no views.
            if (GetGoldFragment.this.handler == null)
                return;
            // Both branches make the same call, so every message, whatever its what value, reaches
            // handleResponse.
            switch (msg.what) {
                case 1008: {
                    handleResponse(msg.what, msg.obj, msg.arg1);
                    break;
                }
                default: {
                    handleResponse(msg.what, msg.obj, msg.arg1);
                }
            }
        }
    };

    @SuppressWarnings({"unchecked", "null"})
    public void handleResponse(Object... response) {
        // The progress dialog, loading flag and pull header are reset before the data check, so
        // even a null reply unlocks the next refresh.
        Utils.dismissProgress((Context) null);
        loading = false;
        refreshView.onHeaderRefreshComplete();
        // response[0] is msg.what, used as the service id, and response[1] is msg.obj, cast to the
        // data map; response[2], from arg1, is not read.
        int serviceid = (Integer) response[0];
        HashMap<String, Object> data = (HashMap<String, Object>) response[1];

        if (data == null)
            return;
        switch (serviceid) {
            case 1008: {
                // Status and message are read under NetConfig keys; only DefaultCode counts as
                // success, and any other status toasts the message.
                int status = (Integer) data.get(NetConfig.StatusCodeKey);
                String message = (String) data.get(NetConfig.MessageKey);
                if (NetConfig.DefaultCode == status) {
                    // The four balance values are unboxed directly from the map as Integer.
                    money = (Integer) data.get("money");
                    jewel = (Integer) data.get("diamond");
                    goldingot = (Integer) data.get("goldingot");
                    wealthGrade = (Integer) data.get("wealthgrade");
                    Object convert = data.get("convert");
                    Object goldingotConvert = data.get("goldingot_convert");
                    String qq = (String) data.get("official_qq");
                    // The note text changes only when official_qq is non-empty; otherwise the
                    // layout's text stays.
                    if (!TextUtils.isEmpty(qq)) {
                        jewelTipView.setText(getString(R.string.pay_note) + qq);
                    }
                    // A null convert value leaves the previous table in place.
                    if (convert != null)
                        convertArray = (JSONArray) convert;
                    if (goldingotConvert != null)
                        goldingotConvertArray = (JSONArray) goldingotConvert;
                    myMoneyView.setText(getString(R.string.my_money) + " " + money);
                    myJewelView.setText(getString(R.string.my_jewel) + " " + jewel);
                    // The reply's list replaces products and goes straight to the adapter that
                    // backs productList.
                    products = (List<Product>) data.get("products");
                    adapter.setChannels(products);
                } else {
                    Utils.showToast(context, message);
                }

                break;
            }


        }
    }

}
