/*
 * Fetches the customer-service account uid assigned to the logged-in user from the server. Through
 * openServiceChat, it then opens a chat screen with that uid, or shows a fallback tip when none
 * comes back. A single shared instance holds a requesting flag, so only one lookup runs at a time.
 * It also keeps the activity from the latest call, which the chat callback later uses to start the
 * screen.
 */
package com.alsania.provider.customerservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsania.config.ResourceConfig;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import org.json.JSONObject;

public class CustomerServiceManager {

    private static CustomerServiceManager instance;
    private Activity activity;
    private boolean requesting;

    public static synchronized CustomerServiceManager getInstance() {
        if (instance == null) {
            instance = new CustomerServiceManager();
        }
        return instance;
    }

    private CustomerServiceManager() {
    }

    /**
     * Both bounds are inclusive, so a uid equal to either configured limit counts as a service
     * account.
     */
    public static boolean isServiceUid(int uid) {
        return uid >= ResourceConfig.getCustomerServiceMinUid() && uid <= ResourceConfig.getCustomerServiceMaxUid();
    }

    /**
     * While a lookup is in flight, further calls return at once and their callbacks are never
     * invoked.
     */
    public void requestUid(Activity activity, final UidCallback callback) {
        if (requesting)
            return;
        requesting = true;
        this.activity = activity;
        UserInfo user = PreferenceUtils.loadUser(this.activity);
        String url = BaseHttpRequest.transform(String.format("v2/users/customerServiceInfo?uid=%d", user.getUid()), 1);
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        new BaseHttpRequest(url, params, parser, this.activity).executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                // Cleared before parsing, so any finished request, successful or not, lets lookups
                // run again.
                requesting = false;
                // Stays 0 when the result is not a JSON object, the status code is non-zero or
                // data is missing; openServiceChat treats 0 as no service account.
                int uid = 0;
                if (result instanceof JSONObject) {
                    JSONObject response = (JSONObject) result;
                    int statuscode = response.optInt("statuscode");
                    String message = response.optString("message");
                    if (statuscode == 0) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            uid = data.optInt("uid");
                        }
                    } else {
                        Utils.showToast(message);
                    }
                }
                // Checks the activity passed to this call; if it is no longer alive the callback
                // is skipped entirely.
                if (callback != null && Utils.isActivityAlive(activity)) {
                    callback.onGetUid(uid);
                }
            }
        });
    }

    public void openServiceChat(Activity activity, final String defaultShowText) {
        requestUid(activity, new UidCallback() {
            @Override
            public void onGetUid(int uid) {
                // Any positive uid opens the chat, passed under the "fuid" extra; 0 shows
                // defaultShowText instead.
                if (uid > 0) {
                    Intent intent = new Intent(CustomerServiceManager.this.activity, ChatServiceCenterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fuid", uid);
                    intent.putExtras(bundle);
                    CustomerServiceManager.this.activity.startActivity(intent);
                } else {
                    Utils.showTip(defaultShowText, CustomerServiceManager.this.activity);
                }
            }
        });
    }

    public interface UidCallback {
        void onGetUid(int uid);
    }
}
