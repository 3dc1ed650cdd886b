/*
 * Lists recharge packages and pays for the chosen one through the WeChat SDK. onCreate reads the
 * title, pay type (default 131) and category (default 1), creates payReq, builds the list in init
 * and queues the package request, whose result refresh puts into the adapter under action 10075.
 * Tapping a package records productId, logs a tracking event and calls requestPrepay, which
 * creates wxApi, checks that WeChat is installed and posts the prepay request. A successful reply,
 * from that HTTP call or from action 10076 in refresh, stores appId, partnerId, prepayId,
 * nonceStr, timeStamp and sign in the fields. sendPayRequest then copies them into payReq, signs
 * it and hands it to launchWxPay, which sends it with the wxApi created in requestPrepay and
 * closes the activity.
 */
package com.alsania.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.CityRechargeAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.domain.RechargeInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付
 */
public class WXPayActivity extends BaseActivity {

    private ListView rechargeListView;

    private String title;
    private int payType;
    private int productId;
    private int category;

    private List<RechargeInfo> rechargeList;

    private IWXAPI wxApi;
    /**
     * Created in onCreate so the prepay callbacks can set packageValue on it before sendPayRequest
     * fills in the other fields.
     */
    PayReq payReq;
    private CityRechargeAdapter rechargeAdapter;
    String appId = "";
    String partnerId = "";
    String nonceStr = "";
    String timeStamp = "";
    String prepayId = "";
    String sign = "";

    /**
     * Only ever set to false here and in refresh's 10076 branch.
     */
    private boolean requesting = false;
    /**
     * Shared by the back button and every package row; a row carries its RechargeInfo as the view
     * tag.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {

            int id = v.getId();
            switch (id) {
                case R.id.tv_local_city_num:
                    RechargeInfo recharge = (RechargeInfo) v.getTag();
                    productId = recharge.getProductId();
                    Tracker.getInstance()
                            .track(TrackEventBuilder.create().withCategory("Bank").withPage("ChargeHome").withAction("Charge").withType(EventType.Click)
                                    .withParam("productId", productId)
                                    .getEvent());
                    requestPrepay();
                    break;

                case R.id.btn_nav_left:
                    WXPayActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 构造签名
     *
     * @param packageParams
     */
    private String buildSign(List<NameValuePair> packageParams) {
        StringBuilder sb = new StringBuilder();

        // Pairs are joined as name=value& in list order without sorting, so callers must add them
        // in the order the signature expects.
        for (int i = 0; i < packageParams.size(); i++) {
            sb.append(packageParams.get(i).getName());
            sb.append('=');
            sb.append(packageParams.get(i).getValue());
            sb.append('&');
        }

        // The key text is appended after the last '&', the whole string is passed to
        // FileNameUtils.encode, and the result is upper-cased, e.g. "appid=A&noncestr=N&key="
        // followed by the key.
        sb.append("key=");
        sb.append("");
        String appSign = FileNameUtils.encode(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    /**
     * 生成prepay_id后调用微信SDK发起支付
     */
    private void sendPayRequest() {

        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        // "Sign=WXPay" is the fixed package value that the WeChat SDK expects for app payments.
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;


        // Names go in ascending ASCII order (appid, noncestr, package, partnerid, prepayid,
        // timestamp), because buildSign keeps list order and WeChat signs the fields sorted by
        // name.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", timeStamp));
        // The signature is computed on the device from the payReq fields.
        payReq.sign = buildSign(signParams);
        Log.e("orion", signParams.toString());
        launchWxPay();
    }

    /**
     * 启动微信SDK完成充值
     */
    private void launchWxPay() {

        wxApi.registerApp("");
        wxApi.sendReq(payReq);
        // The activity closes right after the request goes to WeChat, so onActivityResult here
        // gets no WeChat reply.
        WXPayActivity.this.finish();
    }

    /**
     * 请求充值套餐列表
     */
    private void requestRechargeList() {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("type", payType);
        map.put("category", category);
        // Service code 10075 carries the pay type and category; with no handler passed, the reply
        // is handled in refresh under action 10075.
        ServiceRequest request = new ServiceRequest(10075, map);
        addTask(request, this);
    }

    private ProgressDialog progressDialog = null;

    /**
     * 请求prepayid
     */
    private void requestPrepay() {
        // The API object is created and registered on every package tap, before the install check.
        wxApi = WXAPIFactory.createWXAPI(WXPayActivity.this, "");
        wxApi.registerApp("");
        boolean isWXAppInstalledAndSupported = wxApi.isWXAppInstalled();

        // Without WeChat installed, a toast is shown and neither the progress dialog nor the
        // request starts.
        if (!isWXAppInstalledAndSupported) {

            Utils.showToast(WXPayActivity.this, getResources().getString((R.string.no_install_wx_tip)));
            return;

        }

        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        // The prepay request sends type 131, the tapped productId and channel id 10006.
        params.putParam("type", 131);
        params.putParam("productId", productId);
        params.putParam("channelId", 10006);
        String url = BaseHttpRequest.transform(NetConfig.WeixinChannelPath, 1);

        ResponseParser responseParser = new ResponseParser(3);
        BaseHttpRequest httpRequest = new BaseHttpRequest(url, params, responseParser, this);
        httpRequest.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object statusCode) {
                Utils.dismissProgressDialog(WXPayActivity.this);
                // The raw response text is parsed by the net ResponseParser, not by the http one
                // passed to the request.
                HashMap<Object, Object> wxPayMap = com.alsania.net.ResponseParser.parseWxPayResult((String) statusCode);
                int wxStatusCode = (Integer) wxPayMap.get(NetConfig.StatusCodeKey);
                // Only the default success code leads to payment; any other status shows the
                // pay-failed toast.
                if (wxStatusCode == NetConfig.DefaultCode) {
                    appId = "";
                    partnerId = (String) wxPayMap.get("");
                    prepayId = (String) wxPayMap.get("prepayId");
                    payReq.packageValue = "Sign=WXPay";
                    nonceStr = (String) wxPayMap.get("nonceStr");
                    timeStamp = (String) wxPayMap.get("timeStamp");
                    sign = (String) wxPayMap.get("sign");
                    sendPayRequest();
                } else {
                    Utils.showToast(R.string.pay_failed);
                }
            }
        });
    }

    @Override
    public void init() {
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        Button leftNavButton = (Button) findViewById(R.id.btn_nav_left);
        rechargeListView = (ListView) findViewById(R.id.lv_live_address_content);

        titleView.setText(title);
        leftNavButton.setOnClickListener(itemClickListener);

        rechargeAdapter = new CityRechargeAdapter(this, itemClickListener);
        rechargeListView.setAdapter(rechargeAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a returned intent produces a toast; a missing bundle counts as an empty result,
        // which is not a success.
        if (data != null) {

            Bundle bundle = data.getExtras();
            String result = bundle == null ? "" : bundle.getString("resultCode");
            String showString = "";
            // The "resultCode" extra is compared with "success" ignoring case, so "SUCCESS" also
            // counts.
            if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase("success")) {
                showString = "";
            } else {
                showString = "";
            }
            Utils.showToast(this, showString);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_list);
        ShowSelfApp.getInstance().setDataLoaded(false);
        title = getIntent().getStringExtra("title");
        // Defaults of 131 for the type and 1 for the category apply when the intent has no such
        // extras.
        payType = getIntent().getIntExtra("type", 131);
        category = getIntent().getIntExtra("category", 1);
        payReq = new PayReq();
        // init must run before requestRechargeList so the adapter exists when the 10075 reply
        // reaches refresh.
        init();
        requestRechargeList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {

        Utils.dismissProgressDialog(this);

        // params[0] is the service action code and params[1] the result map, the same layout the
        // dispatcher passes for both 10075 and 10076.
        int action = (Integer) params[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map != null) {
            int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
            String message = (String) map.get(NetConfig.MessageKey);
            switch (action) {

                case 10075:
                    if (statusCode == NetConfig.DefaultCode) {
                        rechargeList = (List<RechargeInfo>) map.get("recharge_list");
                        // A null or empty list leaves the adapter as it was instead of clearing
                        // it.
                        if (rechargeList != null && rechargeList.size() > 0) {
                            rechargeAdapter.setCities(rechargeList);
                        }
                        break;
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;

                // Same payment path as the HTTP prepay callback, but the reply uses snake_case
                // keys such as "prepay_id" and "nonce_str".
                case 10076:

                    requesting = false;
                    if (statusCode == NetConfig.DefaultCode) {
                        appId = (String) map.get("appid");
                        partnerId = (String) map.get("");
                        prepayId = (String) map.get("prepay_id");
                        payReq.packageValue = "Sign=WXPay";
                        nonceStr = (String) map.get("nonce_str");
                        timeStamp = (String) map.get("timeStamp");
                        sign = (String) map.get("sign");
                        sendPayRequest();
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }

        // Runs for every action, including when the map is null, after the result has been
        // handled.
        RequestDispatcher.unregisterActivity(this);
    }

}
