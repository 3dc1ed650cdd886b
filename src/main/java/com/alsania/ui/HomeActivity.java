/*
 * Hosts the app's home screen: a bottom bar with four fragment tabs and a separate go-live button,
 * plus the background work started at launch. onCreate loads the user and the fragment manager
 * before calling init. init wires the tabs, shows the live-show fragment, registers the chat
 * broadcast receiver, sets the push alias and starts the resource copy and the license download.
 * Tab clicks go through switchFragment, which keeps currentFragment in step with the visible
 * fragment. The live button goes through a login check, a permission request, a camera probe and a
 * server query. The resourceReady, mShoudRefresh and multiDeviceLive flags carry results from the
 * async callbacks to the later steps.
 */
package com.alsania.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.BeautyManager;
import com.leisi.ui.R;
import com.media.resource.ResourceManager;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.analytics.ErrorLogger;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ResourceConfig;
import com.alsania.config.SplashAdView;
import com.alsania.domain.UserConfig;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.event.CommandArgs;
import com.alsania.domain.event.KeyValue;
import com.alsania.domain.event.TextValue;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.CardOwnFragment;
import com.alsania.fragment.LiveShowsFragment;
import com.alsania.h5notice.H5NoticeManager;
import com.alsania.h5notice.H5NotificationDialog;
import com.alsania.h5notice.NewsHandleEvent;
import com.alsania.h5notice.NewsNoticeInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.mvvm.gift.MagicPropDialog;
import com.alsania.net.NetConfig;
import com.alsania.provider.ChatMessageDao;
import com.alsania.provider.FoxMessageDao;
import com.alsania.show.event.ChatEvent;
import com.alsania.show.event.InstallEvent;
import com.alsania.show.event.TaggedArgsEvent;
import com.alsania.show.fragment.SearchFindFragment;
import com.alsania.ui.fragments.RankingListFragment;
import com.alsania.ui.juvenile.mode.JuvenileDialogs;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.ChatMenuActivity;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ServiceChecker;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.ToastHelper;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.AppLog;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.emoji.EmojiCache;
import com.alsania.view.UpdateNotifier;
import com.util.ScreenUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements init and refresh from BaseActivity, and subscribes to EventBus events between
 * onCreate and onDestroy.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Set by switchFragment and by the army-tab event handler. It gets forwarded activity results
     * and refreshData calls, and showH5Notices checks it to decide whether hall notices may
     * appear.
     */
    public BaseFragment currentFragment;
    private View tabShow, tabRank, tabFind, liveButton, tabMe;
    private FragmentManager fragmentManager;
    private RelativeLayout rootLayout;
    private UserInfo userInfo;
    private ChatMessageDao provider;
    private TextView messageTextView;
    private PermissionHelper permissionHelper;
    /**
     * Filled from the pre-show server response and passed on to AudioShowActivity.enterRoom.
     */
    private boolean multiDeviceLive;
    private MagicPropDialog viewModel;
    private ResourceManager resourceLoader;
    final int requestCode=100;
    /**
     * Set to true by the license download callback. Together with resourceLoader.isUpToDate(), it
     * gates the live flow in requestLivePermissions.
     */
    private boolean resourceReady = false;

    /**
     * Called from switchFragment (live-show tab), onNewIntent, handleNews and onResume. It returns
     * while the update notifier is showing, so the two dialogs do not stack. A notice is removed
     * from the queue only when it is actually shown, so a notice skipped now stays queued for the
     * next call.
     */
    private synchronized void showH5Notices() {
        if (UpdateNotifier.getInstance().isShowing()) {
            return;
        }
        NewsNoticeInfo newsNoticeInfo = null;
        List<NewsNoticeInfo> newsNoticeInfoList = H5NoticeManager.getNotification();
        if (newsNoticeInfoList != null) {
            AppLog.logError("H5NoticeManager---Home", "" + newsNoticeInfoList.size());
            for (NewsNoticeInfo info : newsNoticeInfoList) {
                if (info == null) {
                    continue;
                }
                String location = info.getLocation();
                // Picks the first notice whose location is "hall", "all" or "allpage". A null
                // location matches none of them.
                if ("hall".equals(location) || "all".equals(location) || "allpage".equals(location)) {
                    AppLog.logError("H5NoticeManager", info.toString());
                    newsNoticeInfo = info;
                    break;
                }
            }
        } else {
            return;
        }
        // Read once before branching, so an already open notice dialog blocks a second one in both
        // branches.
        boolean isShow = H5NotificationDialog.getInstance().dialogIsShowing();
        if (newsNoticeInfo != null) {
            String location = newsNoticeInfo.getLocation();
            if (TextUtils.isEmpty(location)) {
                H5NoticeManager.removeNotice(newsNoticeInfoList, newsNoticeInfo);
                return;
            }
            // "hall" and "all" notices need three things: the live-show tab is current, no notice
            // dialog is open, and HomeActivity is the top activity. They are then shown on this
            // activity.
            if (location.equals("hall") || location.equals("all")) {
                if (!(currentFragment instanceof LiveShowsFragment)) {
                    return;
                }
                if (isShow) {
                    return;
                }
                if (!Utils.isActivityOnTop(HomeActivity.class.getCanonicalName())) {
                    return;
                }
                H5NoticeManager.removeNotice(newsNoticeInfoList, newsNoticeInfo);
                H5NoticeManager.showH5Notice(this, newsNoticeInfo);
            } else if (location.equals("allpage")) {
                if (isShow) {
                    return;
                }
                if (!isHomeActivityRunning()) {
                    return;
                }
                H5NoticeManager.removeNotice(newsNoticeInfoList, newsNoticeInfo);
                H5NoticeManager.showH5Notice(getTopActivity(), newsNoticeInfo);
            } else {
                return;
            }
            // Reached only after one of the two show branches, because every other path returns
            // first.
            H5NoticeManager.showTracker();
        }

    }

    /**
     * Fills the static banner size in ScreenUtils once, from the first non-zero measurement. For
     * example, a call before layout sees width 0 and stores nothing. A later call that measures
     * 1080 stores 1080, and later calls keep that value.
     */
    private void cacheScreenSize() {
        if (ScreenUtils.bannerWidth == 0 && rootLayout.getMeasuredWidth() != 0) {
            ScreenUtils.bannerWidth = rootLayout.getMeasuredWidth();
        }
        if (ScreenUtils.bannerHeight == 0 && rootLayout.getMeasuredHeight() != 0) {
            ScreenUtils.bannerHeight = rootLayout.getMeasuredHeight();
        }
    }

    @Override
    public void init() {
        // Runs from onCreate after fragmentManager and userInfo are set, because switchFragment
        // and SplashAdView below use them.
        rootLayout = findViewById(R.id.rlv_home_bg);
        new SplashAdView(this, rootLayout, userInfo);
        // Posted so the size is read after the first layout pass, when the measured size is
        // available.
        rootLayout.post(()-> cacheScreenSize());
        tabShow = findViewById(R.id.home_bottom_tab1);
        tabRank = findViewById(R.id.home_bottom_tab2);
        liveButton = findViewById(R.id.home_live_show);
        tabFind = findViewById(R.id.home_bottom_tab4);
        tabMe = findViewById(R.id.home_bottom_tab5);
        tabShow.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_show_iv_selector);
        tabRank.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_rank_iv_selector);
        tabFind.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_find_iv_selector);
        tabMe.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_me_iv_selector);
        messageTextView = tabMe.findViewById(R.id.tv_msg);

        tabShow.setOnClickListener(tabClickListener);
        tabRank.setOnClickListener(tabClickListener);
        liveButton.setOnClickListener(tabClickListener);
        tabFind.setOnClickListener(tabClickListener);
        tabMe.setOnClickListener(tabClickListener);
        // switchFragment selects the same tab again through selectTab. The call also creates and
        // attaches the first fragment.
        tabShow.setSelected(true);
        switchFragment("liveshow");

        // The receiver is registered here and unregistered in onDestroy.
        registerOpenFireReceiver();
        // Refreshes the unread badge one second after startup.
        tabShow.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshMessageBadge();
            }
        }, 1000);

        initJPushAlias();

        ErrorLogger.getInstance().init(getApplicationContext());
        EmojiCache.loadEmojiList(this);
        ShowSelfApp.getInstance().initMicLink();
        // The copy runs only when the manager reports that its resources are stale. onGranted
        // checks isUpToDate() again before going live.
        resourceLoader=new ResourceManager();
        if(!resourceLoader.isUpToDate()){
            //资源文件初始化
            resourceLoader.copyResources();
        }
        // The config value read under this key is passed to FileDownloader as its source, with the
        // name "licbag". Completion only updates the static license path and resourceReady.
        String spType = com.alsania.config.ResourceConfig.getConstant4("dy.sdk.cert");
        new FileDownloader(spType, "licbag", new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(long current, long total) {
               //进度回调
            }

            // Both branches set resourceReady. If the reported file is missing, the path is
            // rebuilt under the local assets copy as <external
            // files>/assets/resource/LicenseBag.bundle/<previous licensePath>, and that path is
            // stored back into BeautyManager.licensePath.
            @Override
            public void onComplete(String downloadedFilePath) {
                //成功回调
                if(new File(downloadedFilePath).exists()){
                    resourceReady = true;
                }
                else{
                    //下载的文件不存在时使用本地证书文件
                    resourceReady = true;
                    File resDir = new File(getExternalFilesDir("assets").getAbsolutePath() + File.separator + "resource");
                    File localFile = new File(resDir, "LicenseBag.bundle");
                    downloadedFilePath = new File(localFile, BeautyManager.licensePath).getAbsolutePath();
                }
                //证书文件地址设置
                BeautyManager.licensePath = downloadedFilePath;
            }
        }).start();


    }

    /**
     * Called with the launch intent from onCreate and with each new intent from onNewIntent. A
     * "custom_url" extra takes priority. Otherwise a non-zero "roomId" opens that room, and 0 or a
     * missing extra does nothing.
     */
    private void handleLaunchIntent(Intent intent) {
        String url = intent.getStringExtra("custom_url");
        if(url != null) {
            DeepLinkIntents.openScheme(this, url);
        }else{
            int roomId = intent.getIntExtra("roomId", 0);
            if (roomId != 0) {
                AudioShowActivity.launchRoomSimple(this, roomId,null);
            }
        }
    }

    /**
     * Clears all five views before selecting one, so only the given view shows as selected.
     */
    private void selectTab(View view){
        tabShow.setSelected(false);
        tabRank.setSelected(false);
        liveButton.setSelected(false);
        tabFind.setSelected(false);
        tabMe.setSelected(false);
        view.setSelected(true);
    }
    /**
     * Ignores rapid repeat taps and taps on the tab that is already selected, so switchFragment is
     * not rerun for the current tab. The live button changes no selection: it opens login if
     * needed, otherwise it starts the permission flow.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.home_bottom_tab1:
                    if (tabShow.isSelected()) {
                        return;
                    }
                    switchFragment("liveshow");
                    break;
                case R.id.home_bottom_tab2:
                    if (tabRank.isSelected()) {
                        return;
                    }
                    switchFragment("board");
                    break;
                case R.id.home_live_show:
                    // True means the login screen was launched instead, so the live flow stops
                    // here.
                    if (LoginListDialogActivity.tryLaunchWithEventBus(HomeActivity.this, true)) {
                        return;
                    }
                    requestLivePermissions();
                    break;
                case R.id.home_bottom_tab4:
                    if (tabFind.isSelected()) {
                        return;
                    }
                    switchFragment("find");
                    break;
                case R.id.home_bottom_tab5:
                    if (tabMe.isSelected()) {
                        return;
                    }
                    switchFragment("me");
                    break;
            }
        }
    };

    /**
     * Drops empty values and values that fail isValidNickname. Otherwise it hands the alias to the
     * handler, which is null after onDestroy.
     */
    private void setJPushAlias(String alias) {
        if(TextUtils.isEmpty(alias)) {
            return;
        }

        if (!isValidNickname(alias)) {
            return;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    public boolean isValidNickname(String nickName) {
        // Matches one or more characters from the CJK range U+4E00–U+9FA5, digits, ASCII letters,
        // underscore and the symbols !@#$&*+=.| . For example, "abc_12" matches and "abc-12" does
        // not.
        String regEx = "^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(nickName);
        return m.matches();
    }

    /**
     * Performs the push alias call on the handler's thread. The same message is reposted by
     * aliasCallback on timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // handler is set to null in onDestroy, so a message delivered late does nothing.
            if (handler == null)
                return;
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("JPush", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null,
                            aliasCallback);
                    // The flag is saved as soon as the call is issued, not from aliasCallback.
                    // initJPushAlias reads it to skip setting the alias on later launches.
                    UserLoginPrefs.getInstance().setAlias(true);
                    break;
                default:
                    Log.i("JPush", "Unhandled msg - " + msg.what);
            }
        }
    };
    private final int MSG_SET_ALIAS = 1001;

    /**
     * A null active network or one that is not connected counts as unavailable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Result code 0 only logs. Code 6002, the timeout case, reposts the same alias after 60,000 ms
     * (1000 * 60) when a network is available, so retries repeat until another code comes back or
     * the handler is cleared. All other codes are only logged.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPush", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPush", logs);
                    if (isNetworkAvailable(getApplicationContext())) {
                        if (handler != null)
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias),
                                    1000 * 60);
                    } else {
                        Log.i("JPush", "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("JPush", logs);
            }

        }
    };

    /**
     * The alias is the registration ID itself, and it is set only while the saved flag is false.
     * The ID is stored in both preference holders on every call, whether or not the alias is set.
     */
    private void initJPushAlias() {
        String regId = JPushInterface.getRegistrationID(getApplicationContext());
        if (!UserLoginPrefs.getInstance().isAlias()) {
            setJPushAlias(regId);
        }
        UserLoginPrefs.getInstance().setBpi(regId);
        UserConfig.getInstance().saveRegistrationId(regId);
    }

    /**
     * Each known tag reuses the fragment already registered under that tag or creates a new one. A
     * null or unknown tag, such as onNewIntent without a "to" extra, leaves fragment null and
     * changes nothing. "me" and "find" return early when login has to be shown first, and then no
     * tab changes.
     */
    private void switchFragment(String tag) {
        BaseFragment fragment = null;
        if ("liveshow".equals(tag)) {
            selectTab(tabShow);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = LiveShowsFragment.newInstance();
            }
            EventBus.getDefault().post(new CommandArgs("LIVE_SHOW_FRAGMENT_CHANGE_STATUS_BAR_MODE"));
        } else if ("me".equals(tag)) {
            if (LoginListDialogActivity.tryLaunchWithEventBus(this, true)) {
                return;
            }
            selectTab(tabMe);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = new CardOwnFragment();
            } else {
                ((CardOwnFragment) fragment).refreshOnShow();
            }
            EventBus.getDefault().post(new KeyValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        } else if ("find".equals(tag)) {
            if (LoginListDialogActivity.tryLaunchWithEventBus(this, true)) {
                return;
            }
            selectTab(tabFind);
            fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = SearchFindFragment.newInstance();
            }
            ((SearchFindFragment) fragment).applyTitleBarStyle();
            EventBus.getDefault().post(new KeyValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        } else if ("board".equals(tag)) {
            // getRankingFragment also selects the rank tab and posts the poster event.
            fragment = getRankingFragment();
        }
        if (fragmentManager != null && fragment != null) {
            // currentFragment is updated before the notice check, because showH5Notices requires
            // it to be a LiveShowsFragment.
            currentFragment = fragment;
            if("liveshow".equals(tag)) {
                showH5Notices();
            }
            // An already attached fragment needs no transaction. Only currentFragment and, for
            // live show, the notices are refreshed.
            if (fragment.isAdded()) {
                return;
            }
            // commitAllowingStateLoss lets the switch run even after state was saved, for example
            // from onNewIntent. Each switch is also added to the back stack under its tag.
            fragmentManager.beginTransaction().replace(R.id.home_container, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        }

    }

    /**
     * Both actions refresh the badge. Only the "receive_openfiremsg" action with a non-empty count
     * text shows a clickable toast. Messages with type 4 are skipped, and no toast appears while
     * any of the three chat screens is on top.
     */
    private BroadcastReceiver openFireReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PathConfig.notificationAction.equals(intent.getAction()) || "com.alsania.receive_openfiremsg".equals(intent.getAction())) {
                String chatMenuCountText = refreshMessageBadge();
                if ("com.alsania.receive_openfiremsg".equals(intent.getAction()) && !TextUtils.isEmpty(chatMenuCountText)) {
                    int type = intent.getIntExtra("type", 0);
                    if (type == 4) {
                        return;
                    }
                    if (Utils.isActivityOnTop(ChatMenuActivity.class.getCanonicalName()) || Utils.isActivityOnTop(ChatActivity.class.getCanonicalName())
                            || Utils.isActivityOnTop(ChatServiceCenterActivity.class.getCanonicalName())) {
                        return;
                    }
                    ToastHelper.showToast(chatMenuCountText, v -> openChatMenu(v));
                }
            }
        }

        // Inside a room, it posts a ChatEvent so the room opens its own chat. Otherwise it starts
        // ChatMenuActivity and records a navigation click with the user id.
        private void openChatMenu(View v) {
            //如果当前已进入房间，进入私聊，不打开聊天菜单列表
            if (Utils.isFastClick()) {
                return;
            }
            ToastHelper.hideToast();
            if (Utils.isActivityOnTop(AudioShowActivity.class.getCanonicalName())) {
                EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.SHOW_CHAT, 0));
            } else {
                Intent intent = new Intent(HomeActivity.this, ChatMenuActivity.class);
                startActivity(intent);
                Tracker.getInstance().track(TrackEventBuilder
                        .create()
                        .withCategory("Navigation")
                        .withPage("PrivateChat")
                        .withAction("UserProfile")
                        .withType(EventType.Click)
                        .withParam("uid", PreferenceUtils.loadUser(HomeActivity.this).getUserId())
                        .getEvent());
            }
        }
    };

    private void registerOpenFireReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PathConfig.notificationAction);
        intentFilter.addAction("com.alsania.receive_openfiremsg");
        registerReceiver(openFireReceiver, intentFilter);
    }

    /**
     * Set after a successful pre-show query. onResume uses it once to refresh CardOwnFragment and
     * then clears it.
     */
    private boolean mShoudRefresh = false;
    /**
     * The camera is opened and released at once as an availability probe. Any exception, including
     * one from release() on a null return, shows a toast and stops the flow. The room is then
     * requested by a GET with action 20 and the user id.
     */
    private void checkCameraAndStartLive() {
        try {
            Camera.open().release();
        } catch (Exception e) {
            Toast.makeText(HomeActivity.this, "您的相机不可用，请检查相机是否被禁用", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.putParam("action", 20);
        params.putParam("fuid", PreferenceUtils.loadUser(HomeActivity.this).getUserId());
        String url = String.format("v2/yrooms/getRoomidBeforeShow/%d", PreferenceUtils.loadUser(HomeActivity.this).getUserId());
        url = BaseHttpRequest.transform(url, 1);
        url += "&terminalType=app";
        ResponseParser parser = new ResponseParser(1);
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
        request.executeGet(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object response) {
                JSONObject result = (JSONObject) response;
                if (result != null) {
                    // "shall_other_switch" is a comma list of ints. For example, "12,4308" gives
                    // [12, 4308], and because it contains 4308, multiDeviceLive becomes true. An
                    // empty string leaves the list empty and the flag false.
                    if (result.optInt("statuscode") == 0) {
                        ArrayList<Integer> codeList = new ArrayList<Integer>();
                        String shall_other_switch = result.optJSONObject("data").optString("shall_other_switch");
                        if (!TextUtils.isEmpty(shall_other_switch)) {
                            String spType[] = shall_other_switch.split(",");
                            if (spType != null && spType.length > 0) {
                                for (int i = 0; i < spType.length; i++) {
                                    codeList.add(Integer.parseInt(spType[i]));
                                }
                            }
                        }
                        if (codeList.contains(4308)) {
                            multiDeviceLive = true;
                        } else {
                            multiDeviceLive = false;
                        }
                        mShoudRefresh = true;
                        // A missing "live_type_check" counts as true. A positive "roomid" enters
                        // that room with "param_quality"; otherwise the identification page opens.
                        if (result.optJSONObject("data").optBoolean("live_type_check", true)) {
                            if (result.optJSONObject("data").optInt("roomid") > 0) {
                                AudioShowActivity.enterRoom(HomeActivity.this, result.optJSONObject("data").optInt("roomid"), result.optJSONObject("data").optString("param_quality"), multiDeviceLive, true);
                            } else {
                                openUserCardPage();
                            }
                        } else {
                            Utils.showMessage(HomeActivity.this, "主播不可在多个设备同时开播");
                        }
                    } else if (result.optInt("statuscode") == -4108) {
                        openUserCardPage();
                    } else {
                        Utils.showMessage(HomeActivity.this, result.optString("message"));
                    }
                }
            }
        });
    }

    /**
     * With real-name enabled, it loads the configured real-name H5 URL and hides the page title.
     * Otherwise it loads the identification URL with the title shown.
     */
    private void openUserCardPage() {
        Intent intent = new Intent(HomeActivity.this, HtmlDisplayActivity.class);
        intent.putExtra("title", getResources().getString(R.string.identification_usercard));
        if(ResourceConfig.isRealNameEnabled()) {
            intent.putExtra("displayTitle",false);
            intent.putExtra("url", ResourceConfig.getRealNameH5Url());
        }else {
            intent.putExtra("displayTitle",true);
            intent.putExtra("url", Utils.getIdentificationUrl(HomeActivity.this));
        }
        startActivity(intent);
    }
    /**
     * Shared by switchFragment("board") and the army-tab event. It selects the rank tab, reuses or
     * creates the fragment, and calls onTabSelected on both new and reused instances.
     */
    private BaseFragment getRankingFragment() {
        selectTab(tabRank);
        BaseFragment fragmentSatellite = (BaseFragment) fragmentManager.findFragmentByTag("board");
        if (fragmentSatellite == null) {
            fragmentSatellite = new RankingListFragment();
        }
        ((RankingListFragment) fragmentSatellite).onTabSelected();
        EventBus.getDefault().post(new KeyValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", true));
        return fragmentSatellite;
    }

    /**
     * A null count text hides the badge, and any other value is shown as given. It also asks the
     * current fragment to refresh, and it returns the text so the receiver can decide on a toast.
     */
    private String refreshMessageBadge() {
        String chatMenuCountText = UnreadCounter.getInstance().getChatCountText();
        if (chatMenuCountText != null) {
            messageTextView.setText(chatMenuCountText);
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }
        if (currentFragment != null) {
            currentFragment.refreshData();
        }
        return chatMenuCountText;
    }

    /**
     * The helper is created once and reused, and onRequestPermissionsResult forwards results to
     * it. Once camera, audio and storage are granted, live starts only if the copied resources are
     * current or the license download has completed. A denial shows a dialog naming the denied
     * permission.
     */
    private void requestLivePermissions() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(HomeActivity.this);
        }
        permissionHelper.requestPermissionsFromActivity(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        if(resourceLoader.isUpToDate() || resourceReady) {
                            checkCameraAndStartLive();
                        } else{
                            Utils.showShortToast("资源下载上请稍后再试");
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        String showMessage = getString(R.string.permission_failed_live_note);
                        new PermissionDeniedDialog(HomeActivity.this).showPermissionDialog(showMessage, permission);
                    }
                });
    }

    @Override
    public void refresh(Object... params) {
        Integer key = (Integer) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        int code = -1;
        if (map != null) {
            code = (Integer) map.get(NetConfig.StatusCodeKey);
        }

    }

    /**
     * Consumes the back key, so the activity is not finished by default. It asks for confirmation
     * with server prompt text, or with a user-type-based string when that text is null or empty.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            UserInfo userInfo = PreferenceUtils.loadUser(getApplicationContext());
            String contentString = FoxMessageDao.getInstance().getPrivilegePrompt(122, 0, userInfo.getUserType(), "0");
            Utils.showConfirmDialog(HomeActivity.this, null, (contentString == null || "".equals(contentString))
                            ? getString(userInfo.getUserType() == 1 ? R.string.shutdown_alert1 : R.string.shutdown_alert2)
                            : contentString,
                    getString(R.string.shutdown_alert3), this.getResources().getColor(R.color.custom_dialog_negative), getString(R.string.shutdown_alert4),
                    this.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void userAction(boolean hasEventNext) {
                            // On confirm (hasEventNext false), it sends the launcher home intent,
                            // asks the tracker to upload, and calls BaseActivity.exit() 500 ms
                            // later.
                            if (!hasEventNext) {
                                try {
                                    Intent launcherIntent = new Intent();
                                    launcherIntent.addCategory(Intent.CATEGORY_HOME);
                                    launcherIntent.setAction(Intent.ACTION_MAIN);
                                    launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(launcherIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Tracker.getInstance().requestUpload();
                                tabShow.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BaseActivity.exit();
                                    }
                                }, 500);
                            }
                        }
                    }, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards results to the visible fragment, because fragments here may start activities
     * through this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(currentFragment!=null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Order matters: userInfo and fragmentManager are set before init, which uses both. EventBus
     * registration follows init, so the subscribers below receive events only after the tabs
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        userInfo = PreferenceUtils.loadUser(this);
        //bugly上报每次开启应用上报登录用户的id
        CrashReport.setUserId(userInfo.getUid() + "");
        provider = new ChatMessageDao();
        fragmentManager = getSupportFragmentManager();
        init();
        StatusBarUtils.applyStyle(this, null);
        handleLaunchIntent(getIntent());
        ShareUtils.init(this);
        EventBus.getDefault().register(this);

        viewModel = new MagicPropDialog();
        viewModel.syncPcResources();
    }

    /**
     * Clearing and nulling the handler drops any pending alias retry, and the null checks in
     * handleMessage and aliasCallback stop new ones. The open notice dialog is dismissed so it
     * does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (openFireReceiver != null) {
            unregisterReceiver(openFireReceiver);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
        if (H5NotificationDialog.getInstance().dialogIsShowing()) {
            H5NotificationDialog.getInstance().dismiss();
        }
        super.onDestroy();
    }

    /**
     * The "to" extra picks the tab. A visitor left on the "me" tab is moved back to live show.
     * Notices and the launch extras are handled after the tab switch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        switchFragment(intent.getStringExtra("to"));
        if (UserLoginPrefs.isVisitorLogin() && tabMe.isSelected()) {
            switchFragment("liveshow");
        }
        JuvenileDialogs.showEnterDialog(this);
        showH5Notices();
        handleLaunchIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Handles "HOME_ACTIVITY_ITEM_SELECT_ARMY" by showing the ranking fragment. selectArmyTab runs
     * only when the fragment is newly attached; if it is already attached, the method returns
     * before that call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(TextValue event) {
        switch (event.getText()) {
            case "HOME_ACTIVITY_ITEM_SELECT_ARMY":
                RankingListFragment fragment = (RankingListFragment) getRankingFragment();
                if (fragmentManager != null && fragment != null) {
                    currentFragment = fragment;
                    if (fragment.isAdded()) {
                        return;
                    }
                    fragmentManager.beginTransaction().replace(R.id.home_container, fragment, "board").addToBackStack("board").commitAllowingStateLoss();
                    fragment.selectArmyTab();
                }
                break;
        }
    }

    /**
     * Rechecks the notice queue whenever a news event arrives. Null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNews(NewsHandleEvent event) {
        if (event == null) {
            return;
        }
        showH5Notices();
    }

    /**
     * Reads the args by position: index 2 is success and index 4 is cancel, so the array needs at
     * least five elements. A toast appears only for a failure that was not a cancel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(TaggedArgsEvent event) {
        TaggedArgsEvent e = event;
        Object[] args = e.args;
        String msg = (String) args[1];
        Boolean success = (Boolean) args[2];
        Boolean cancel = (Boolean) args[4];
        if (!success && !cancel) {
            Utils.showShortToast("资源下载失败");
        }
    }

    /**
     * For UPDATE_APP, args[0] must be the JSON update info. It is shown on the top activity, and
     * while it shows, showH5Notices returns early.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(InstallEvent event) {
        if (event == null) {
            return;
        }
        if (event.type == InstallEvent.InstallEventType.UPDATE_APP) {
            // 检查更新
            Activity top = getTopActivity();
            if (top != null) {
                UpdateNotifier.getInstance().show(top, (JSONObject) event.args[0]);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Starts the background service again if it is not running, for example after the system
        // stopped it.
        boolean isService = ServiceChecker.isServiceRunning(ShowselfService.class);
        if (!isService) {
            Intent serviceIntent = new Intent(HomeActivity.this,
                    ShowselfService.class);
            Utils.startServiceCompat(HomeActivity.this, serviceIntent);
        }
        cacheScreenSize();
        // An auto-play flag of 0 or 1 sets the app-wide setting. Other values leave it unchanged.
        userInfo = PreferenceUtils.loadUser(HomeActivity.this);
        if (userInfo != null) {
            if (userInfo.getAutoPlayFlag() == 0) {
                ShowSelfApp.setAutoPlay(false);
            } else if (userInfo.getAutoPlayFlag() == 1) {
                ShowSelfApp.setAutoPlay(true);
            }
        }
        refreshMessageBadge();
        ShowSelfApp.setAppLaunched(false);
        // One-shot refresh after the live flow, so the "me" page reflects changes made while the
        // user was away.
        if (mShoudRefresh && currentFragment instanceof CardOwnFragment) {
            ((CardOwnFragment) currentFragment).refreshOnShow();
            mShoudRefresh = false;
        }

        // Runs on every resume, so notices queued while another screen was on top get a chance to
        // show.
        showH5Notices();
        super.onResume();
    }

}
