/*
 * Starts in-app payments for a BaseActivity and reports how they end. payWithType sends a numeric
 * pay type to one of three flows. The first fetches an Alipay order over HTTP and hands it to the
 * Alipay PayTask on a worker thread. The second fetches a WeChat order over HTTP and sends it as a
 * PayReq through the WeChat API. The third submits a service task whose reply opens a recharge web
 * page. The shared paying flag turns away a new request while one is in flight, and Alipay results
 * come back to the main thread through alipayHandler to be broadcast as PayEvent.
 */
package com.alsania.utils.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.leisi.ui.R;
import com.alsania.domain.PayResult;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.YBWebviewRecharge;

import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

public class PayManager {
    private BaseActivity activity;
    /**
     * Set when an order request starts and cleared when its server reply is handled; while true,
     * payWithType only shows a wait toast. The Alipay reply leaves it set if the activity is
     * already finishing.
     */
    private boolean paying;
    /**
     * Read once from the stored user at construction and sent as fuid in the Alipay and WeChat
     * orders; buyProduct loads the user again instead.
     */
    private int userId;
    /**
     * Both are created fresh by each payWithWechat call; sendWxPay fills payReq from the order
     * fields below and sends it through wxApi.
     */
    private IWXAPI wxApi;
    private PayReq payReq;

    /**
     * Bound to the Looper of the thread that constructs the PayManager, and receives the Alipay
     * result map that the worker thread posts with what 0. Status 9000 posts a success PayEvent.
     * Any other status posts PAY_FAILED, then shows a cancel toast for 6001 and a generic failure
     * toast for every other status except 8000, which shows nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == alipayHandler) {
                return;
            }
            try {
                if (msg.what == 0) {
                    // msg.obj is the Map returned by PayTask.payV2 in payWithAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000"))
                        EventBus.getDefault().post(new PayEvent());
                    else {
                        EventBus.getDefault().post(new PayEvent(PayEvent.PayStatus.PAY_FAILED));
                        if (!TextUtils.equals(resultStatus, "8000")) {
                            if (TextUtils.equals(resultStatus, "6001")) {
                                Utils.showTextToast("取消支付");
                            } else {
                                Utils.showToast(R.string.pay_failed);
                            }

                        }
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Loads the current user at once, so a stored user must exist before construction.
     */
    public PayManager(BaseActivity activity) {
        this.activity = activity;
        this.userId = PreferenceUtils.loadUser(activity).getUserId();
    }

    /**
     * Same as payWithType with roomId 0, which leaves roomId out of the order parameters.
     */
    public void pay(int payType, int productId, double fee) {
        payWithType(payType, productId, fee, 0);
    }

    /**
     * Checks paying first, then dispatches: 116 goes to Alipay, 131 to WeChat and 121 to the
     * service purchase. Any other type does nothing and shows no message.
     */
    public void payWithType(int payType, int productId, double fee, int roomId) {
        if (paying) {
            Utils.showToast(R.string.paying_wait);
        } else if (payType == 116) {
            payWithAlipay(productId, fee, roomId);
        } else if (payType == 131) {
            payWithWechat(productId, fee, roomId);
        } else if (payType == 121) {
            buyProduct(productId);
        }
    }

    /**
     * Order fields copied from the latest WeChat order reply in payWithWechat and read by
     * sendWxPay.
     */
    String appId = "";
    String partnerId = "";
    String nonceStr = "";
    String timeStamp = "";
    String prepayId = "";
    String sign = "";

    /**
     * Fills payReq from the order fields and the fixed package value. The signature is used as the
     * server supplied it and is not computed here.
     */
    private void sendWxPay() {
        payReq.appId = appId;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;

        List<NameValuePair> signParams = new LinkedList<>();
        signParams.add(new BasicNameValuePair("appid", payReq.appId));
        signParams.add(new BasicNameValuePair("noncestr", nonceStr));
        signParams.add(new BasicNameValuePair("package", payReq.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", timeStamp));
        payReq.sign = sign;
        Log.e("orion", signParams.toString());
        registerAndSend();
    }

    /**
     * Registers the app id with the WeChat API before sending payReq; this class receives no
     * result for the payment afterwards.
     */
    private void registerAndSend() {
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.sendReq(payReq);
    }

    /**
     * Submits service task 10076 through the activity with taskHandler as the reply target, so the
     * reply arrives in onTaskFinished. paying and the progress dialog stay set until then.
     */
    private void buyProduct(int productId) {
        HashMap<Object, Object> requestParams = new HashMap<Object, Object>();
        requestParams.put("fuid", PreferenceUtils.loadUser(activity).getUserId());
        requestParams.put("type", 121);
        requestParams.put("category", 1);
        requestParams.put("product_id", productId);
        requestParams.put("roomid", 0);
        ServiceRequest request = new ServiceRequest(10076, requestParams);
        activity.addTask(request, activity, taskHandler);
        paying = true;
        Utils.showProgress(activity);
    }

    /**
     * Requests an Alipay order from the pay-order endpoint. On a default-status reply with ret 0,
     * retMsg is the order string passed to PayTask.payV2 on a new thread, because payV2 waits for
     * the user and must not run on the main thread. Its result map is then posted to
     * alipayHandler. A non-zero ret shows retMsg as a toast, and any other status code shows the
     * generic failure toast.
     */
    private void payWithAlipay(int productId, double fee, int roomId) {
        paying = true;
        Utils.showProgress(activity);
        RequestParams requestParams = new RequestParams();
        // A roomId of 0 means no room, so the parameter is omitted.
        if (roomId != 0)
            requestParams.putParam("roomId", roomId);
        requestParams.putParam("fuid", this.userId);
        requestParams.putParam("type", 116);
        requestParams.putParam("payType", "AlipayApp");
        requestParams.putParam("productId", productId);
        requestParams.putParam("fee", fee);
        requestParams.putParam("channelId", PathConfig.defaultCode);
        String requestUrl = BaseHttpRequest.transform(NetConfig.PayOrderPath, 1);
        ResponseParser responseParser = new ResponseParser(3);
        BaseHttpRequest request = new BaseHttpRequest(requestUrl, requestParams, responseParser, activity);
        request.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                // If the activity is finishing, the reply is dropped without clearing paying or
                // dismissing the progress dialog.
                if (activity.isFinishing())
                    return;
                paying = false;
                Utils.dismissProgress(activity);
                String strResult = (String) result;
                HashMap<Object, Object> map = com.alsania.net.ResponseParser.parseWxPayResult(strResult);
                // parseWxPayResult must put an Integer under StatusCodeKey, because the value is
                // unboxed directly.
                int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
                if (statusCode == NetConfig.DefaultCode) {
                    final Integer ret = (Integer) map.get("ret");
                    final String retMsg = (String) map.get("retMsg");
                    // ret is boxed, so a missing ret takes the same toast branch as a non-zero
                    // one.
                    if (ret != null && ret == 0) {
                        Runnable alipayRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the worker thread, because the activity may
                                // have finished while the thread was starting.
                                if (activity.isFinishing())
                                    return;
                                final PayTask alipay = new PayTask(activity);
                                final Map<String, String> alipayInfo = alipay.payV2(retMsg, true);
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = alipayInfo;
                                alipayHandler.sendMessage(msg);
                            }
                        };
                        Thread alipayTread = new Thread(alipayRunnable);
                        alipayTread.start();
                    } else {

                        Utils.showTextToast(retMsg);
                    }

                } else {
                    Utils.showToast(R.string.pay_failed);
                }
            }

        });
    }


    /**
     * Creates a new WeChat API and PayReq on each call. If the WeChat app is not installed, it
     * shows a toast and returns before setting paying. Otherwise it requests a WeChat order, and a
     * default-status reply supplies the values that are stored in the fields and sent by
     * sendWxPay. Unlike the Alipay reply, this reply does not check whether the activity is
     * finishing.
     */
    private void payWithWechat(int productId, double fee, int roomId) {
        payReq = new PayReq();
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!wxApi.isWXAppInstalled()) {
            Utils.showTextToast(activity.getResources().getString(R.string.no_install_wx_tip));
            return;
        }
        paying = true;
        Utils.showProgress(activity);
        RequestParams requestParams = new RequestParams();
        if (roomId != 0)
            requestParams.putParam("roomId", roomId);
        requestParams.putParam("fuid", this.userId);
        requestParams.putParam("type", "YOUR_WECHAT_API_KEY");
        requestParams.putParam("payType", "WexinApp");
        requestParams.putParam("productId", productId);
        requestParams.putParam("fee", fee);
        requestParams.putParam("channelId", PathConfig.defaultCode);

        String requestUrl = BaseHttpRequest.transform(NetConfig.PayOrderPath, 1);
        ResponseParser responseParser = new ResponseParser(3);
        BaseHttpRequest request = new BaseHttpRequest(requestUrl, requestParams, responseParser, activity);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                paying = false;
                Utils.dismissProgress(activity);
                String strResult = (String) result;
                HashMap<Object, Object> map = com.alsania.net.ResponseParser.parseWxPayResult(strResult);
                int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
                if (statusCode == NetConfig.DefaultCode) {
                    appId = (String) map.get("appId");
                    // The server's mchId is sent as the WeChat partner id.
                    partnerId = (String) map.get("mchId");
                    prepayId = (String) map.get("prepayId");
                    payReq.packageValue = "Sign=WXPay";
                    nonceStr = (String) map.get("nonceStr");
                    timeStamp = (String) map.get("timeStamp");
                    sign = (String) map.get("sign");
                    sendWxPay();

                } else {
                    Utils.showToast(R.string.pay_failed);
                }
            }

        });
    }

    /**
     * Receives service task replies through taskHandler as task id, result map and arg1. The
     * progress dialog is dismissed first, and a null map returns without clearing paying. For task
     * 10076 with the default status code, the value under the lowercase key retmsg is opened as a
     * URL in YBWebviewRecharge; otherwise the server message is toasted.
     */
    public void onTaskFinished(Object... params) {
        Utils.dismissProgress(activity);
        final int taskId = (int) params[0];
        final HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map == null)
            return;
        final int statusCode = (int) map.get(NetConfig.StatusCodeKey);
        final String msg = (String) map.get(NetConfig.MessageKey);
        switch (taskId) {
            case 10076:
                paying = false;
                if (statusCode == NetConfig.DefaultCode) {
                    final Integer ret = (Integer) map.get("ret");
                    final String retmsg = (String) map.get("retmsg");
                    Intent intent = new Intent(activity, YBWebviewRecharge.class);
                    intent.putExtra("url", retmsg);
                    intent.putExtra("title", "充值");
                    activity.startActivity(intent);
                } else {
                    Utils.showTextToast(msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the constructing thread's Looper; passes msg.what as the task id and msg.obj as the
     * result map.
     */
    private Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (taskHandler != null) {
                onTaskFinished(msg.what, msg.obj, msg.arg1);
            }
        }
    };

}
