/*
 * Application class that holds process-wide settings and user state in static fields. It counts
 * started activities to broadcast launch, foreground and background changes, and sets up services
 * such as crash handling, Weibo registration and a mic-link SDK. attachBaseContext installs
 * MultiDex and applies a finalizer-timeout change on some device models. onCreate then stores
 * appContext, installs CrashHandler and calls Utils.init(). onAppStarted and onAppStopped must be
 * called in pairs for activeCount to track the foreground state.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.alsania.config.ResourceConfig;
import com.alsania.crypto.DesCrypto;
import com.alsania.show.bean.AffinityRule;
import com.alsania.utils.CrashHandler;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.FoxFloatManager;
import com.alsania.view.RewardDialog;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class ShowSelfApp extends MultiDexApplication {

    public static ArrayList<CardActivity> cardActivities = new ArrayList<CardActivity>();
    public static String sessionToken = null;
    public static String userId = null;
    /**
     * Cache of affinity rules by name; getBeanLevel refills it from UserLoginPrefs whenever it is
     * found empty.
     */
    public static HashMap<String, AffinityRule> beanMap = new HashMap<String, AffinityRule>();
    public static Context appContext;
    public static int activityCount = 0;
    public static Boolean debugMode = false;
    public static boolean notifyEnabled = true;
    public static boolean vibrateEnabled = true;
    public static boolean shakeEnabled = true;
    /**
     * Set by the constructor, so it refers to the object the system creates for the process.
     */
    private static ShowSelfApp instance = null;
    private static Boolean soundOn = true;
    private static Boolean vibrateOn = true;
    private static boolean exiting = false;
    private static boolean appLaunched = false;
    private static boolean autoPlay = true;
    public boolean featureFlag = false;
    public boolean ready;
    public IWBAPI weiboApi;
    public ShowselfService service;
    /**
     * Held weakly so the application does not keep a finished activity alive; getCurrentActivity
     * returns null once it is collected.
     */
    private WeakReference<Activity> currentActivityRef;
    /**
     * Number of started activities: a change from 0 to 1 counts as entering the foreground, and a
     * drop to 0 or below as leaving it.
     */
    private int activeCount;
    private boolean dataLoaded = false;
    private boolean stateFlag = false;
    private boolean launchPending = true; // 首次进入前台时发送启动完成广播
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean deviceFlag = false;
    private boolean checkedOnce = false;
    private Cocos2dxRenderer renderer;

    public ShowSelfApp() {
        instance = this;
    }

    public static int getBeanLevel(String beanName) {
        // Refills only when the map exists and is empty; if the saved rules are empty too, every
        // call reads them again. A name with no rule gives level 0.
        if (beanMap != null && beanMap.isEmpty()) {
            beanMap = UserLoginPrefs.getInstance().getAffinityRules();
        }
        if (beanMap != null && beanMap.containsKey(beanName))
            return beanMap.get(beanName).getLevel();
        else
            return 0;
    }

    public static String getAppString(int resid) {
        // Relies on appContext, which is only set in onCreate.
        return appContext.getResources().getString(resid);
    }

    public static void setVibrateOn(Boolean vibrateOn) {
        ShowSelfApp.vibrateOn = vibrateOn;
    }

    public static void setAppLaunched(boolean appLaunched) {
        ShowSelfApp.appLaunched = appLaunched;
    }

    public static void setExiting(boolean exiting) {
        ShowSelfApp.exiting = exiting;
    }

    public static boolean isExiting() {
        return exiting;
    }

    public static boolean isAppLaunched() {
        return appLaunched;
    }

    public static ShowSelfApp getInstance() {
        if (instance == null)
            instance = new ShowSelfApp();
        return instance;
    }

    public static void setAutoPlay(boolean autoPlay) {
        ShowSelfApp.autoPlay = autoPlay;
    }

    public static boolean isAutoPlay() {
        return autoPlay;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public static void setMessageSoundEnabled(boolean on) {
        setSoundOn(on);
    }

    /** Chat voice messages read the earpiece setting from the saved settings (UserLoginPrefs.isTele). */
    public static void setEarpieceModeEnabled(boolean on) {
    }

    /** A visitor is told by the saved login type (UserLoginPrefs.isVisitorLogin), which the login sets. */
    public static void setVisitor(boolean visitor) {
    }

    private void applyDeviceFixes() {
        String deviceName = Build.MODEL;
        // Applies only when the model name contains one of the two listed strings.
        if (!TextUtils.isEmpty(deviceName) && (deviceName.contains("OPPO R9") || deviceName.contains("OPPO A5"))) {
            // 延长这些机型上 finalize 的超时时间
            try {
                // Sets the static MAX_FINALIZE_NANOS field of the platform's Daemons class to
                // Long.MAX_VALUE through reflection; if the class or field is missing, the
                // exception is only logged.
                Field field = Class.forName("java.lang.Daemons").getDeclaredField("MAX_FINALIZE_NANOS");
                field.setAccessible(true);
                field.set(null, Long.MAX_VALUE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void registerWeibo() {
        // The AuthInfo carries the app key, redirect URL and requested scopes. Both SDK init
        // callbacks are empty, so the result of registration is not acted on.
        AuthInfo authInfo = new AuthInfo(
                this,
                "YOUR_WEIBO_APP_KEY",
                "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
        weiboApi = WBAPIFactory.createWBAPI(this);
        weiboApi.registerApp(this, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {

            }

            @Override
            public void onInitFailure(Exception e) {

            }
        });
    }

    public void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes from secondary dex files can
        // load; the device fix runs right after.
        MultiDex.install(this);
        applyDeviceFixes();
    }

    public void onAppStarted() {
        int previousCount = activeCount;
        activeCount++;
        // The first start sends action_finish_launch while launchPending is still true. Once the
        // app has gone to the background, the same 0 to 1 change sends action_enter_foreground
        // instead.
        if (previousCount == 0 && activeCount == 1) {
            Intent intent;
            if (launchPending) {
                intent = new Intent();
                intent.setAction("com.alsania.action_finish_launch");
            } else {
                intent = new Intent();
                intent.setAction("com.alsania.action_enter_foreground");
            }
            sendBroadcast(intent);
        }
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void onAppStopped() {
        activeCount--;
        // The floating view is hidden when the last started activity stops.
        if (activeCount <= 0 && FoxFloatManager.isFoxShown()) {
            if (FoxFloatManager.getInstance() != null) {
                FoxFloatManager.getInstance().hideFox();
            }
        }
        if (activeCount <= 0) {
            // Clearing launchPending here makes every later return count as entering the
            // foreground rather than as a launch.
            launchPending = false;
            Intent intent = new Intent();
            intent.setAction("com.alsania.action_enter_background");
            sendBroadcast(intent);
            // Leaving the foreground also closes the reward dialog, broadcasts a pause for
            // playback and dismisses the service's dialog if one exists.
            RewardDialog rewardDialog = RewardDialog.getInstance(this);
            if (rewardDialog.isShowing()) {
                rewardDialog.dismiss();
            }
            sendBroadcast(new Intent("com.alsania.pause_play"));

            if (service != null && service.dialog != null)
                service.dialog.dismiss();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    public void initMicLink() {
        // 解密连麦的 appId 和 appKey
        long APP_ID = 0;
        // APP_ID stays 0 and APP_KEY stays null when a lookup is empty or decryption fails, and
        // BeautyManager.init receives those values.
        byte[] APP_KEY = null;
        String id_value = ResourceConfig.lookupString("constants", "key", "mic.link.app.id", "value");
        if (!TextUtils.isEmpty(id_value))
            try {
                APP_ID = Long.parseLong(DesCrypto.decrypt(id_value, Utils.getCryptKey()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        String key_value = ResourceConfig.lookupString("constants", "key", "mic.link.app.key", "value");
        if (!TextUtils.isEmpty(key_value)) {
            try {
                String appKey = DesCrypto.decrypt(key_value, Utils.getCryptKey());
                String[] values = null;
                if (!TextUtils.isEmpty(appKey)) {
                    // The decrypted key text is read as comma-separated hex bytes with 0x prefixes
                    // removed; for example "0x1f,0x0a" gives the bytes 31 and 10.
                    appKey = appKey.replaceAll("0x", "");
                    values = appKey.split(",");
                }
                if (values != null)
                    APP_KEY = new byte[values.length];
                for (int i = 0; i < values.length; i++) {
                    APP_KEY[i] = (byte) Integer.valueOf(values[i], 16).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        com.BeautyManager.getInstance().init(APP_ID, APP_KEY);
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public boolean checkFirstRun() {
        // Returns false on the first call for this object and true on every later call.
        if (checkedOnce) {
            return true;
        }
        checkedOnce = true;
        return false;
    }

    public Cocos2dxRenderer getRenderer() {
        // Created on first request and reused afterwards.
        if (renderer == null) {
            renderer = new Cocos2dxRenderer();
        }
        return renderer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext and getAppString depend on this assignment, so they only work after
        // onCreate.
        appContext = this.getApplicationContext();
        CrashHandler crashHandler = CrashHandler.getInstance(this.getApplicationContext());
        crashHandler.install();
        Utils.init();
    }
}
