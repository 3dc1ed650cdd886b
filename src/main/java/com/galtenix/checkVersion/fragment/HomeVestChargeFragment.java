/*
 * Shows the user's balance and four payment tiles, lets one tile be selected, and opens the
 * matching payment screen when the charge button is pressed. initViews fills each tile from the
 * parallel viewIds, payNames and iconIds arrays and selects the first tile by simulating a click.
 * onClick stores the chosen tile's view id in selectedViewId, and startPayment later switches on
 * that id. Each onResume schedules a balance request through the host activity; the reply arrives
 * on the handler, and handleResponse draws the balance as two-colour text. Clearing the handler in
 * onDestroy makes later replies be ignored.
 */
package com.galtenix.checkVersion.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.AliRechargeActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.WXPayActivity;
import com.alsania.ui.YBDepositPayActivity;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 马甲包我的充值页
 */
public class HomeVestChargeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 充值页面的背景
     */
    private View[] chargeBgViews = new View[4];
    /**
     * 选中状态的图标
     */
    private View[] selectedIconViews = new View[4];
    /**
     * 4种充值方式的view的id
     */
    private int[] viewIds = {R.id.view_alipay, R.id.view_weixin, R.id.view_deposit, R.id.view_credit};
    /**
     * 充值方式名称
     */
    private String[] payNames = {"支付宝", "微信支付", "银行卡支付", "信用卡支付"};
    /**
     * 充值方式图标
     */
    private int[] iconIds = {R.drawable.home_vest_charge_alipay, R.drawable.home_vest_charge_weixin, R.drawable.home_vest_charge_deposit, R.drawable.home_vest_charge_credit};
    /**
     * Application context taken in onCreate before super.onCreate runs; inflation, intents, toasts
     * and the balance request all use it.
     */
    private Context appContext;
    /**
     * Host activity cast to BaseActivity in onCreate; it runs the balance request, and when it is
     * a ProductsActivity the back button finishes it.
     */
    private BaseActivity hostActivity;
    /**
     * Shows only the label text until a successful 1008 reply replaces it with label and amount.
     */
    private TextView myMoneyText;
    /**
     * 我的余额
     */
    private int money;
    /**
     * 当前选中的充值方式
     */
    private int selectedViewId;
    /**
     * 充值按钮
     */
    private TextView chargeButton;

    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Set while a balance request is outstanding, so repeated resumes send no second request;
     * handleResponse clears it on every reply, including one without data.
     */
    private boolean loading = false;
    /**
     * Receives request replies; msg.what carries the request code and msg.obj the reply map, which
     * become obj[0] and obj[1] in handleResponse.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Once onDestroy has cleared the field, queued replies stop here and never reach the
            // views.
            if (handler == null)
                return;
            int action = msg.what;
            handleResponse(msg.what, msg.obj, msg.arg1);
        }

        ;
    };
    /**
     * 微信支付api
     */
    public static IWXAPI wxApi;

    @Override
    public void refreshData() {
    }


    public View createView() {
        // Inflated without a parent container, and it relies on appContext already having been set
        // in onCreate.
        return LayoutInflater.from(appContext).inflate(R.layout.home_vest_charge_layout, null);
    }

    private View statusBarView;

    public void initViews() {
        statusBarView = findView(R.id.v_status_bar);
        // The spacer is sized to the status bar height so the content starts below the bar.
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
        // A back arrow is shown only when the host is a ProductsActivity, and it closes that
        // activity.
        if (hostActivity instanceof ProductsActivity) {
            View titleBack = findView(R.id.tv_nav_left);
            titleBack.setVisibility(View.VISIBLE);
            titleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hostActivity.finish();
                }
            });
        }

        myMoneyText = (TextView) findView(R.id.tv_product_my_money);
        // Placeholder text until the balance reply arrives.
        myMoneyText.setText(getResources().getString(R.string.my_money) + " ");
        // 初始化4种充值方式的数据
        for (int i = 0; i < viewIds.length; i++) {
            // Index i ties together the tile view, its name, its icon and its tag; onClick reads
            // the tag back to find the tile.
            View view = findView(viewIds[i]);
            chargeBgViews[i] = view.findViewById(R.id.rl_charge_bg);
            selectedIconViews[i] = view.findViewById(R.id.view_selected);
            view.findViewById(R.id.iv_image).setBackgroundResource(iconIds[i]);
            ((TextView) view.findViewById(R.id.tv_name)).setText(payNames[i]);
            chargeBgViews[i].setTag(i);
            chargeBgViews[i].setOnClickListener(this);
        }
        // 默认选中支付宝支付
        chargeBgViews[0].performClick();
        // The first tile is already selected at this point, so a press with no other choice opens
        // the first payment screen.
        chargeButton = (TextView) findView(R.id.tv_charge_button);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored view id, not an index, because startPayment switches on view
                // ids.
                startPayment(selectedViewId);
            }
        });
    }

    public void updateStatusBar() {
        // statusBarView is null until initViews runs, so a call made before then does nothing.
        if (statusBarView != null) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
        }
    }

    /**
     * 开始充值
     */
    private void startPayment(int viewId) {
        // Stays null for an id that matches no case; the WeChat checks return early instead of
        // leaving it null.
        Intent intent = null;
        switch (viewId) {
            case R.id.view_alipay:
                intent = new Intent(appContext, AliRechargeActivity.class);
                intent.putExtra("title", getString(R.string.alipay));
                intent.putExtra("type", 116);
                break;
            case R.id.view_weixin:
                // The API object is created and registered on every press, and it is kept in the
                // static field so it outlives this call.
                wxApi = WXAPIFactory.createWXAPI(appContext, APP_ID, true);
                wxApi.registerApp(APP_ID);
                // If the WeChat app is not installed, a toast is shown and no screen opens.
                if (!wxApi.isWXAppInstalled()) {
                    Utils.showToast(appContext, getString(R.string.no_install_wx_tip));
                    return;
                }
                // 微信支付是否支持
                // 判断手机微信的版本是否大于553779201
                int wxSdkVersion = wxApi.getWXAppSupportAPI();
                // Only a reported supported API level above this threshold opens the payment
                // screen; an equal or lower level shows the low-version tip.
                if (wxSdkVersion > 0x21020001 /*553779201*/) {
                    intent = new Intent(appContext, WXPayActivity.class);
                    intent.putExtra("title", getString(R.string.weixin_pay));
                    intent.putExtra("type", 131);
                } else {
                    Utils.showToast(appContext, getString(R.string.wx_verson_low_tip));
                    return;
                }
                break;
            case R.id.view_deposit:
                intent = new Intent(appContext, YBDepositPayActivity.class);
                intent.putExtra("title", getString(R.string.ybdepositpay));
                intent.putExtra("type", 121);
                break;
            case R.id.view_credit:
                // Credit cards use the same activity as bank cards; only the title and type code
                // 122 (against 121) tell them apart.
                intent = new Intent(appContext, YBDepositPayActivity.class);
                intent.putExtra("title", getString(R.string.ybcreditpay));
                intent.putExtra("type", 122);
                break;
        }

        if (intent != null) {
            // Every payment screen that is started also receives category 1.
            intent.putExtra("category", 1);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the tile index set in initViews; indices outside the array are ignored.
        int index = (int) v.getTag();
        if (index <= -1 || index >= viewIds.length) {
            return;
        }
        // Tapping the tile that is already selected does nothing. The first performClick passes
        // this check because selectedViewId starts at 0, and no resource id is 0.
        if (viewIds[index] == selectedViewId) {
            return;
        }
        // All tiles are reset before one is highlighted, so exactly one tile shows the selected
        // look.
        for (int i = 0; i < chargeBgViews.length; i++) {
            chargeBgViews[i].setBackgroundResource(R.drawable.home_vest_charge_unselected_bg);
            selectedIconViews[i].setBackgroundDrawable(null);
        }
        chargeBgViews[index].setBackgroundResource(R.drawable.home_vest_charge_selected_bg);
        selectedIconViews[index].setBackgroundResource(R.drawable.home_vest_charge_selected_icon);
        // Stores the view id, not the index; for example, index 1 gives R.id.view_weixin, which
        // startPayment matches.
        selectedViewId = viewIds[index];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Logs a page-view event on every resume.
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Bank").withPage("ChargeHome").withAction("ProductList")
                .withType(EventType.View)
                .getEvent());
        super.onResume();
        // The balance load runs 200 ms after each resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadProducts();
            }
        }, 200);

    }

    private void loadProducts() {
        if (!loading) {
            loading = true;
            // Asks for the first 20 IAP records for android; handleResponse handles the reply
            // under code 1008.
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("type", "IAP");
            params.put("startindex", 0);
            params.put("recordnum", 20);
            params.put("subcategory", "android");
            ServiceRequest request = new ServiceRequest(1008, params);
            hostActivity.addTask(request, appContext, handler);
        }
    }

    public void handleResponse(Object... obj) {
        // The dialog is dismissed and loading is cleared before the null check, so a reply without
        // data still allows the next load.
        Utils.dismissProgressDialog((Context) null);
        loading = false;
        int action = (int) obj[0];
        HashMap<String, Object> data = (HashMap<String, Object>) obj[1];
        if (data == null) {
            return;
        }
        int statusCode = 0;
        String message = "";
        switch (action) {
            case 1008:
                // Status and message are read only for code 1008; any other code leaves the switch
                // untouched.
                statusCode = ((Integer) data.get(NetConfig.StatusCodeKey)).intValue();
                message = (String) data.get(NetConfig.MessageKey);

                // On the default code the label is drawn in #616161 and the amount, prefixed by
                // two spaces, in #e22f5a. Any other code toasts the server message and leaves the
                // old text in place.
                if (NetConfig.DefaultCode == statusCode) {
                    money = (int) data.get("money");
                    SpannableString spannableString = buildColoredText(getString(R.string.my_money), Color.parseColor("#616161"), "  " + money, Color.parseColor("#e22f5a"));
                    myMoneyText.setText(spannableString);
                } else {
                    Utils.showToast(appContext, message);
                }
                break;

        }
    }

    /**
     * Joins the two strings and colours each part separately. For example, a 4-character label
     * followed by "  120" (5 characters) gives spans 0–4 and 4–9. Exclusive spans do not extend
     * over text inserted at their edges.
     */
    private SpannableString buildColoredText(String firstText, int firstTextColor, String secondText, int secondTextColor) {
        int firstLen = firstText.length();
        int secondLen = secondText.length();
        int allLen = firstLen + secondLen;
        String s = firstText + secondText;
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new ForegroundColorSpan(firstTextColor), 0, firstLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(secondTextColor), firstLen, allLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
