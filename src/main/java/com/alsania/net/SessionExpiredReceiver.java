/*
 * Handles the session-expired broadcast by logging the user out locally and sending a foreground
 * app to a login or loading screen. Cleanup and navigation sit in separate try blocks, so a
 * failure during cleanup still lets navigation and the service stops run. ShowSelfApp's launched
 * flag acts as a latch: the receiver returns at once while it is true and sets it after cleanup,
 * so repeated broadcasts do nothing until something clears it.
 */
package com.alsania.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alsania.domain.UnreadCounter;
import com.alsania.show.utils.download.service.DownloadService;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.FoxFloatManager;

/**
 * 会话过期的通知广播接收器
 *
 */
public class SessionExpiredReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The action string is matched ignoring case.
        if ("SHOWSELF_SESSION_EXPIRED_ACTION".equalsIgnoreCase(action)) {
            if(ShowSelfApp.isAppLaunched())
                return;
            final Bundle bundle = intent.getExtras();

            try {
                ServerApi.getInstance().currentUser = null;
                // 如果能获取，则提示
                if (bundle != null && bundle.containsKey(NetConfig.MessageKey)
                        && !ShowSelfApp.isAppLaunched()) {
                    // 提示
                    Utils.showToast(context, bundle.getString(NetConfig.MessageKey));
                }
                
                if (FoxFloatManager.getInstance() != null) {
					FoxFloatManager.getInstance().hideFox();
				}

                PreferenceUtils.clearLoginInfo(context);
                // Only the presence of the rapid_sign key is checked, not its value; when the key
                // is present, the stored user data is kept.
                if(bundle == null || !bundle.containsKey("rapid_sign")){
                    UserLoginPrefs.getInstance().clearUserData(true);
                }
                UnreadCounter.getInstance().reset();

                // createInstance is called before CookieManager is used, because older WebView
                // versions need a CookieSyncManager to exist first.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ShowSelfApp.setAppLaunched(true);
            try {
                if (Utils.isAppForeground(context)) {
                    Intent i = new Intent();
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A roomid from the extras wins. Only when it is 0 is the current
                    // AudioShowActivity consulted: it supplies its room id when its active field
                    // is false, and its isShowingSeat is set either way.
                    int roomId = bundle != null ? bundle.getInt("roomid",0) : 0;
                    if(roomId == 0 && ShowSelfApp.getInstance().getCurrentActivity() instanceof AudioShowActivity){
                        AudioShowActivity showActivity = (AudioShowActivity) ShowSelfApp.getInstance().getCurrentActivity();
                        roomId = !showActivity.active? showActivity.getRoomId():0;
                        showActivity.isShowingSeat = true;
                    }
                    i.putExtra("roomid",roomId);
                    // skip_to_page 2 opens LoadingActivity and 1 opens LoginListActivity. Without
                    // the key, LoginListActivity is used.
                    if(bundle != null && bundle.containsKey("skip_to_page")){
                        int skipTo = bundle.getInt("skip_to_page");
                        if(skipTo == 2){
                            i.setClass(context, LoadingActivity.class);
                        }else if(skipTo == 1){
                            i.setClass(context, LoginListActivity.class);
                        }
                    }
                    else{
                        i.setClass(context, LoginListActivity.class);
                    }
                    context.startActivity(i);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both services are stopped whether or not the app was in the foreground.
            Intent service = new Intent(context, ShowselfService.class);
            context.stopService(service);
            Intent dservice = new Intent(context, DownloadService.class);
            context.stopService(dservice);
        }
    }
}
