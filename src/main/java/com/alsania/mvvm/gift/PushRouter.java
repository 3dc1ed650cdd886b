/*
 * Turns an opened push notification into the intent to launch. parseNotificationUrl pulls the url
 * out of the JPush extras and reports the open. buildLaunchIntent then routes to that url directly
 * when a HomeActivity is among the running activities, and through LoadingActivity otherwise.
 */
package com.alsania.mvvm.gift;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.UserLoginPrefs;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushRouter {

    /**
     * A loginType of -1, or no HomeActivity among the activities, leads to LoadingActivity, with
     * the url added as custom_url when it is non-empty. With a HomeActivity present, the url is
     * parsed into a deep link intent. If that parse yields null or anything in the block throws,
     * the Intent built so far is returned, which may have no target.
     */
    public Intent buildLaunchIntent(Context context, String customUrl, ArrayList<BaseActivity> activities) {
        Intent intent = new Intent();
        if (UserLoginPrefs.getInstance().getLoginType() == -1) {
            intent.setClass(context, LoadingActivity.class);
            if (customUrl != null && !TextUtils.isEmpty(customUrl)) {
                intent.putExtra("custom_url", customUrl);
            }
        } else {
            try {
                boolean hasHome = false;
                for (BaseActivity activity : activities) {
                    if (activity.getClass().getName().equals(HomeActivity.class.getName())) {
                        hasHome = true;
                    }
                }
                if (hasHome) {
                    Intent action = DeepLinkIntents.parseSchemeIntent(customUrl, context);
                    if (action != null) intent = action;
                } else {
                    intent.setClass(context, LoadingActivity.class);
                    if (customUrl != null && !TextUtils.isEmpty(customUrl)) {
                        intent.putExtra("custom_url", customUrl);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    /**
     * The extras must be JSON whose n_extras field is itself a JSON string holding url. If either
     * parse fails, the exception is logged, the open is not reported to JPush and null is
     * returned.
     */
    public String parseNotificationUrl(String extras, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String msgId = jsonObject.optString("msg_id");
            byte romType = (byte) jsonObject.optInt("rom_type");

            String title = jsonObject.optString("n_title");
            String content = jsonObject.optString("n_content");
            String extraField = jsonObject.optString("n_extras");
            String customUrl = new JSONObject(extraField).optString("url");

            JPushInterface.reportNotificationOpened(context, msgId, romType);

            return customUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
