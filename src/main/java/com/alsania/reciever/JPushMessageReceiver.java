/*
 * Receives push-service broadcasts, logs their extras and acts on two of them. A registration
 * broadcast stores the registration id through UserLoginPrefs and on the AppInfo instance. An
 * opened notification launches the url carried in its JSON extra. Other known actions are only
 * logged, and unknown ones are logged as unhandled; formatExtras turns the bundle into a readable
 * string for those logs by reading each known key with its matching type.
 */
package com.alsania.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alsania.domain.AppInfo;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 自己定义的广播接收器
 */
public class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Builds one "key:..., value:..." line per entry and expands the JSON extra into one line per
     * inner key; any exception ends the loop and returns what was built so far.
     */
    private static String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : bundle.keySet()) {
                if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                } else if (key.equals("cn.jpush.android.EXTRA")) {

                    // An empty or absent extra string is skipped, so no JSON parse is attempted
                    // for it.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.i("JPush", "This message has no Extra data");
                        continue;
                    }

                    try {

                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();

                        while (it.hasNext()) {
                            String myKey = it.next().toString();
                            // For an extra of {"url":"x","id":"5"} this appends two lines, each
                            // labelled with the outer extra key followed by the inner key and
                            // value.
                            sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                        }

                    } catch (Exception e) {
                        Log.e("JPush", "Get message extra JSON error!");
                    }

                } else {
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));
        // Actions are compared constant-first, so a null action falls through to the unhandled
        // branch instead of throwing here.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);
            UserLoginPrefs.getInstance().setBpi(regId);
            AppInfo appInfo = AppInfo.getInstance();
            appInfo.setRegistrationId(regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            openNotificationUrl(context, bundle);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Reads the "url" field of the JSON extra, an empty string if absent, and turns it into an
     * intent through Utils.getUrlIntent; if parsing or launching throws, a warning is logged and
     * nothing opens.
     */
    private void openNotificationUrl(Context context, Bundle bundle) {
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        try {
            JSONObject extraJson = new JSONObject(extra);
            String url = extraJson.optString("url");
            Intent uriIntent = Utils.getUrlIntent(context, url);
            // A receiver context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DeepLinkIntents.startIntent(context, uriIntent);
        } catch (Exception ex) {
            Log.w("JPush", "Unexpected: extras is not a valid json", ex);
            return;
        }

    }

}
