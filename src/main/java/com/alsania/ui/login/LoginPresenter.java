/*
 * Performs the network calls behind the login screen: requesting an SMS code, logging in with
 * phone plus code, and logging in with a third-party code. All three share one requesting flag, so
 * only one request runs at a time; it is set before sending and cleared first thing in each
 * callback. After a successful code request, a Handler ticks a 60-second countdown and reports
 * each value to the PinButtonStateListener. A successful login stores credentials in
 * UserLoginPrefs and then either finishes the activity directly (phone) or calls the caller's
 * LoginSuccessListener (third party).
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.leisi.ui.R;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.AppInfo;
import com.alsania.domain.LoginHandler;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.LoginNotifier;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;

import java.security.SecureRandom;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Presenter for login related actions.
 */

public class LoginPresenter {

    private Activity activity;
    private PinButtonStateListener listener;
    /**
     * Guards against overlapping requests; a call made while one is pending is ignored or returns
     * false.
     */
    private boolean requesting;
    private int countdown;
    /**
     * Four-digit value from 1000 to 9999, fixed for each presenter; it is sent as the token
     * parameter and folded into the stored password.
     */
    private int randomSalt;
    /**
     * Bound to the looper of the thread that creates the presenter; message 1 is one countdown
     * tick.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null == countdownHandler) {
                return;
            }
            switch (msg.what) {
                case 1:
                    countdown--;
                    if (listener != null) {
                        listener.onUpdateGetPinButtonState(countdown);
                    }
                    // Re-posts itself one second later while the count is positive, so starting
                    // from 60 the listener sees 59, 58 and so on down to 0, and the tick that
                    // reaches 0 posts no more.
                    if (countdown > 0) {
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    public LoginPresenter(Activity activity, PinButtonStateListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.randomSalt = new SecureRandom().nextInt(9000) + 1000;
    }

    /**
     * 获取验证码请求。
     * @return 成功(点击事件是否处理)
     */
    public boolean requestPinCode(final String mobile, final int countryCode) {
        // Returns false for an empty number or a request already in flight, and true once a
        // request has been sent; the caller uses this to move focus.
        if (TextUtils.isEmpty(mobile)) {
            Utils.showToast(activity, R.string.register_get_pin_num_note);
            return false;
        } else if (!requesting) {
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Login")
                    .withPage("MobileLoginPage")
                    .withAction("VerifyCodeButton")
                    .withType(com.alsania.analytics.EventType.Click)
                    .getEvent());
            requesting = true;
            Utils.showProgress(activity, Utils.getString(R.string.getpining), false, false);
            RequestParams params = new RequestParams();
            // Type 3, sent with the mobile number and the dialing code, such as country 86.
            params.putParam("type", 3);
            params.putParam("mobile", mobile);
            params.putParam("country", countryCode);
            String url = BaseHttpRequest.transform(NetConfig.GetCodeLegacyPath, 0);
            ResponseParser parser = new ResponseParser(1);
            BaseHttpRequest request = new BaseHttpRequest(url, params, parser, activity);
            request.executeTextDefault(new RequestListener() {
                @Override
                public void onRequestFinish(BaseHttpRequest request, Object response) {
                    requesting = false;
                    Utils.dismissProgress(activity);
                    // The flag and progress are reset before this check, so a closed activity
                    // still leaves the presenter able to send again.
                    if (!Utils.isActivityAlive(activity)) {
                        return;
                    }

                    JSONObject json = (JSONObject) response;
                    if (null != json) {
                        final int code = json.optInt("statuscode");
                        final String msg = json.optString("message");
                        if (0 == code) {
                            // The tick is queued and runs after countdown has been set to 60, so
                            // the first tick shows 59.
                            countdownHandler.sendEmptyMessage(1);
                            countdown = 60;
                        }
                        // The server message is shown whether or not the code was sent.
                        Utils.showToast(msg);
                    }
                }
            });
            return true;
        }
        return false;
    }

    public void loginWithThirdParty(final Activity activity, final String code, final LoginSuccessListener listener) {
        if (requesting) {
            return;
        }
        requesting = true;
        // Progress uses the presenter's own activity, while the request and response handling use
        // the activity passed in.
        Utils.showProgress(this.activity, null, false, false);
        RequestParams mapParams = new RequestParams();
        mapParams.putParam("code", code);
        mapParams.putParam("type", 5);
        mapParams.putParam("account", "1111");
        String url = BaseHttpRequest.transform(
                NetConfig.LoginWeixinPath,
                0
        );
        // This parser yields a HashMap, which onThirdPartyResponse casts before handling.
        LoginHandler parser = new LoginHandler(activity);
        BaseHttpRequest request = new BaseHttpRequest(url, mapParams, parser, activity);
        request.executeTextDefault((request1, response) -> onThirdPartyResponse(activity, listener, request1, response));
    }

    private void onThirdPartyResponse(Activity activity, LoginSuccessListener listener,
                                      BaseHttpRequest request, Object response) {
        requesting = false;
        Utils.dismissProgress();
        handleLoginResponse(activity, (HashMap<Object, Object>) response, listener);
    }

    private void handleLoginResponse(Activity activity, HashMap<Object, Object> map, LoginSuccessListener listener) {
        // 保存用户信息
        int status = (Integer) map.get(NetConfig.StatusCodeKey);
        String msg = (String) map.get(NetConfig.MessageKey);
        // On success, credentials are saved, the user is added to the history for the current
        // login mode, and then the listener runs.
        if (status == NetConfig.DefaultCode) {
            saveLoginInfo(map);

            UserInfo userInfo = PreferenceUtils.getCurrentUser();
            UserLoginPrefs userManager = UserLoginPrefs.getInstance();
            // 是否添加过改id的手机号用户
            if (!userManager.hasHistoryUser(userInfo.getUserId() + "",
                    AppInfo.getInstance().getLoginMode())) {
                userManager.addHistoryUser(userInfo.getUserId() + "",
                        AppInfo.getInstance().getLoginMode());
            }
            if (listener != null) {
                listener.onLoginSuccess();
            }
        } else if (status == NetConfig.ErrorCodeMinus1122
                && !TextUtils.isEmpty(msg)) {
            // ErrorCodeMinus1122 with a non-empty message gets a dialog; any other failure, or
            // that code without a message, falls back to a toast.
            ArmyDialogs.showOffNumberDialog(activity, msg);
        } else {
            Utils.showToast(msg);
        }
    }

    private void saveLoginInfo(HashMap<Object, Object> map) {
        UserLoginPrefs manager = UserLoginPrefs.getInstance();
        // Marks login type 5 without fast login, and stores union_id and refresh_token along with
        // the full token set from the response map.
        manager.setLoginType(5);
        manager.setFastLogin(false);
        manager.setThirdPartyLogin(5, (String) map.get("union_id"),
                (String) map.get("refresh_token"), "");
        manager.setWxLoginInfo((String) map.get("open_id"),
                (String) map.get("access_token"),
                (String) map.get("refresh_token"),
                (String) map.get("union_id"));
    }

    public interface PinButtonStateListener {
        void onUpdateGetPinButtonState(int countdown);
    }

    public interface LoginSuccessListener {
        void onLoginSuccess();
    }

    /**
     * 使用手机号+验证码登录。
     */
    public void loginByPassword(final String mobile, final String code, final int roomId) {
        if (TextUtils.isEmpty(mobile)) {
            Utils.showToast(activity, R.string.register_get_pin_num_note);
            return;
        }
        if (!requesting) {
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Login")
                    .withPage("MobileLoginPage")
                    .withAction("LoginButton")
                    .withType(com.alsania.analytics.EventType.Click)
                    .getEvent());
            requesting = true;
            Utils.showProgress(activity, null, false, false);
            RequestParams mapParams = new RequestParams();
            mapParams.putParam("account", mobile);
            // The salt is sent to the server as token and stored together with the code: salt 4821
            // and code 123456 give the stored password mb4821123456.
            mapParams.putParam("token", randomSalt);
            mapParams.putParam("pass", code);
            String url = BaseHttpRequest.transform(NetConfig.LoginMobilePath, 0);
            ResponseParser parser = new ResponseParser(1);
            BaseHttpRequest request = new BaseHttpRequest(url, mapParams, parser, activity);
            request.executeTextDefault(new RequestListener() {
                @Override
                public void onRequestFinish(BaseHttpRequest request, Object response) {
                    requesting = false;
                    Utils.dismissProgress(activity);
                    if (!Utils.isActivityAlive(activity)) {
                        return;
                    }
                    JSONObject json = (JSONObject) response;
                    // Like requestPinCode, a null response shows nothing.
                    if (null == json) {
                        return;
                    }
                    final int status = json.optInt("statuscode");
                    final String msg = json.optString("message");
                    if (0 == status) {
                        UserLoginPrefs userManager = UserLoginPrefs.getInstance();
                        // Type 0 with fast login marks phone login; the activity then opens
                        // LoadingActivity with the room id, leaves visitor state and finishes
                        // before login listeners are notified.
                        userManager.setLoginType(0);
                        userManager.setFastLogin(true);
                        userManager.setAccount(0, mobile, "mb" + randomSalt + code);
                        AppLog.logInfo("roomid", getClass().getSimpleName() + "  roomid is " + roomId);
                        Intent intent = new Intent(activity, LoadingActivity.class);
                        intent.putExtra("roomid", roomId);
                        activity.startActivity(intent);
                        ShowSelfApp.setVisitor(false);
                        activity.finish();
                        LoginNotifier.notifyLogin();
                    } else if (status == NetConfig.ErrorCodeMinus1122 && !StringUtils.isEmpty(msg)) {
                        // Same rule as third-party login, but here the message is shown through a
                        // Utils dialog.
                        Utils.showMessageDialog(msg, (Context) activity);
                    } else {
                        Utils.showToast(msg);
                    }
                }
            });
        }
    }
}
