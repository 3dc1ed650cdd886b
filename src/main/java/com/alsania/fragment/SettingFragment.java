/*
 * Builds and drives the user settings screen: initViews labels each row of the setting_content
 * layout, wires switches for earpiece mode, message sound and a follow-only private message limit,
 * and routes row taps through one shared click listener. Two network calls start during setup:
 * loadChatLimitState reads the server's chat limit flag, and requestVersionCheck queues request
 * 10032, whose reply comes back through messageHandler to onVersionInfoResult. That reply fills
 * the version fields that the software update row reads when tapped. Switch changes are mirrored
 * into UserLoginPrefs, and onResume reloads the saved user on each return to redraw the phone,
 * juvenile mode, parental mode and login name labels. activity and context are set in onCreate and
 * must be in place before createView and initViews run.
 */
package com.alsania.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.service.UpdateService;
import com.alsania.show.utils.download.PreLoadManager;
import com.alsania.ui.AboutActivity;
import com.alsania.ui.AdviceActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.BlacklistActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NetWorkDiagnosisActivity;
import com.alsania.ui.PrivacySetActivity;
import com.alsania.ui.RemoveAccountActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.juvenile.activity.JuvenileStateActivity;
import com.alsania.ui.juvenile.mode.SupervisionConfig;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.ui.setting.PatriarchalActivity;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.SlipButton;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingFragment extends BaseFragment {

    /**
     * Host activity cast to BaseActivity in onCreate; used to queue service requests, show
     * dialogs, start the update service and finish the screen.
     */
    private BaseActivity activity;
    private TextView notificationNumText;
    /**
     * Row for setting a new password; hidden at the end of initViews unless the login type is 0.
     */
    private View modificationPasswordRow;

    private SlipButton messageReminderSwitch, earpieceSwitch;
    private LinearLayout contentLayout;
    private UserInfo userInfo;
    private Button logoutButton;
    private Context context;
    /**
     * Shared UserLoginPrefs instance holding the login type, the sound and earpiece flags and the
     * per-user chat limit flag.
     */
    private UserLoginPrefs appSettings;
    ImageLoader imageLoader;
    private TextView loginNameText;
    private TextView bindPhoneText;   //绑定手机号
    private SlipButton chatLimitSwitch;
    private View softUpdateRow;
    private TextView versionText;
    /**
     * needUpdate and the three strings below are written only by a successful 10032 reply in
     * onVersionInfoResult and read when the update row is tapped; until then they stay false and
     * null.
     */
    private boolean needUpdate;
    private String currentVersion;
    private String latestVersion;
    private String downloadUrl;
    /**
     * Created on first use in startNetworkDiagnosis and also consulted in
     * onRequestPermissionsResult.
     */
    private PermissionHelper permissionHelper;
    private TextView juvenileModeText;  //青少年模式
    private TextView patriarchalModeText; //家长管控
    /**
     * One listener instance shared by all tappable rows; it tells them apart by view id.
     */
    private SettingItemClickListener clickListener;
    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the fragment; it forwards what, obj and arg1 to onVersionInfoResult in that
     * order.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) return;
            onVersionInfoResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Sends the new follow-only private message setting to the server, with status, uid and
     * accessToken as URL parameters under a path formatted with the uid. A tap rejected by
     * Utils.isFastClick sends nothing. The reply handler does not read state: on statuscode 0 it
     * flips the value stored in appSettings for this uid and sets the switch to the flipped value,
     * and on any other code it sets the switch back to the stored value. Either way the server's
     * message is shown as a toast.
     */
    private void sendChatLimitRequest(final boolean state){
        if (Utils.isFastClick()) {
            return;
        }
        // Progress is shown before the request and dismissed first thing in the reply handler, so
        // it closes whatever status comes back.
        Utils.showProgress(getActivity(), null, false, false);
        RequestParams para = new RequestParams();
        ResponseParser response = new ResponseParser(1);
        String url;
        HashMap<Object, Object> param = new HashMap<>();
        param.put("status", state);
        param.put("uid", PreferenceUtils.loadUser(getActivity()).getUid());
        param.put("accessToken", PreferenceUtils.loadUser(getActivity()).getAccessToken());
        url = ServerApi.getInstance().buildUrlWithParams(String.format(NetConfig.PrivateMessageBlockPath, PreferenceUtils.loadUser(getActivity()).getUid()),param);
        BaseHttpRequest request = new BaseHttpRequest(url, para, response, getActivity());
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object data) {
                Utils.dismissProgress(getActivity());
                if(data instanceof JSONObject){
                    JSONObject res = (JSONObject) data;
                    int statusCode = res.optInt("statuscode");
                    String message = res.optString(NetConfig.MessageKey);
                    // Example: stored value false with statuscode 0 sets both the switch and the
                    // store to true; stored value false with statuscode 3 puts the switch back to
                    // false and leaves the store alone.
                    boolean ischeck = appSettings.isChatLimited(userInfo.getUid());
                    if(statusCode == 0){
                        chatLimitSwitch.setState(!ischeck);
                        appSettings.setChatLimitState(userInfo.getUid(),!ischeck);
                    }else{
                        //设置失败
                        chatLimitSwitch.setState(ischeck);
                    }
                    Utils.showToast(message);
                }
            }
        });
    }

    /**
     * Receives the handler's what, obj and arg1 as msg[0], msg[1] and msg[2]; msg[2] is not read.
     * obj must be a HashMap whose status code entry is an Integer and whose message entry is a
     * String, and a null map ends the method after the progress dismissal. Only request id 10032
     * with status 0 and a non-null data object changes state: it stores the four version fields,
     * writes the version label and marks the update row clickable.
     */
    private void onVersionInfoResult(Object... msg) {
        // Runs before the null check, so progress is closed even when the reply carries no
        // content.
        Utils.dismissProgress((Context) null);
        final int messageID = (Integer) msg[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> content = (HashMap<String, Object>) msg[1];
        if (null != content) {
            int statusCode = (Integer) content.get(NetConfig.StatusCodeKey);
            String message = (String) content.get(NetConfig.MessageKey);
            switch (messageID) {
                case 10032: {
                    if (statusCode == 0) {
                        JSONObject data = (JSONObject) content.get("data");
                        if (data != null) {
                            // optString and optBoolean fall back to an empty string and false when
                            // a key is absent, so a reply without needUpdate is treated as having
                            // no update.
                            currentVersion = data.optString("currentVersion");
                            latestVersion = data.optString("latestVersion");
                            downloadUrl = data.optString("downloadUrl");
                            needUpdate = data.optBoolean("needUpdate");
                            if (needUpdate) {
                                // This local Spannable shadows the needUpdate field inside this
                                // branch. Example with currentVersion 2.3.0: the text becomes
                                // 当前版本:2.3.0(可升级), fifteen characters; the first colour spans 0 to
                                // 5 over the five-character prefix and the second colour spans 5
                                // to 15 over the version and its suffix.
                                Spannable needUpdate = new SpannableStringBuilder("当前版本:");
                                ((SpannableStringBuilder) needUpdate).setSpan(new ForegroundColorSpan(Color.parseColor("#5ccc11")), 0,
                                        "当前版本:".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ((SpannableStringBuilder) needUpdate).append(currentVersion + "(可升级)");
                                ((SpannableStringBuilder) needUpdate).setSpan(new ForegroundColorSpan(Color.parseColor("#fd4c46")),
                                        "当前版本:".length(), needUpdate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                versionText.setText(needUpdate);
                            } else {
                                // Without an update the whole label uses one colour set on the
                                // TextView instead of spans.
                                versionText.setTextColor(Color.parseColor("#5ccc11"));
                                String noUpdate = "当前版本:" + currentVersion;
                                versionText.setText(noUpdate);
                            }
                            versionText.setVisibility(View.VISIBLE);
                            // Set only after a successful reply, together with the version label
                            // becoming visible.
                            softUpdateRow.setClickable(true);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Queues service request 10032 with nt 2, the user's uid and the installed versionName,
     * handing messageHandler as the reply target; only a message whose what is 10032 updates the
     * version row. userInfo and activity must already be set, which onCreate and initViews do
     * before initViews calls this.
     */
    public void requestVersionCheck(){
        HashMap<Object, Object> param = new HashMap<>();
        param.put("nt",2);
        param.put("uid",userInfo.getUid());
        param.put("version_str", Utils.getPackageInfo(activity).versionName);
        ServiceRequest serviceRequest = new ServiceRequest(10032, param);
        activity.addTask(serviceRequest, activity, messageHandler);
    }

    /**
     * Reads the server's current chat limit flag with a GET on a path formatted with the uid and
     * passed through BaseHttpRequest.transform with argument 1. Only statuscode 0 with a data
     * object updates anything: data.success, defaulting to false, is set on the switch and stored
     * for this uid, so a missing success key shows the limit as off. Any other reply leaves the
     * switch and the stored value untouched, and no progress is shown for this call.
     */
    private void loadChatLimitState(){
        RequestParams para=new RequestParams();
        ResponseParser response = new ResponseParser(1);
        String url = BaseHttpRequest.transform(String.format(NetConfig.PrivateMessageStatusPath, PreferenceUtils.loadUser(getActivity()).getUid()), 1);
        BaseHttpRequest request = new BaseHttpRequest(url,para,response,getActivity());
        request.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object data) {
                if(data instanceof JSONObject){
                    JSONObject res = (JSONObject) data;
                    int statusCode = res.optInt("statuscode");
                    if(statusCode == 0 && res.optJSONObject("data") != null){
                        boolean ischeck = res.optJSONObject("data").optBoolean("success",false);
                        chatLimitSwitch.setState(ischeck);
                        appSettings.setChatLimitState(userInfo.getUid(), ischeck);
                    }
                }
            }
        });
    }

    /**
     * Inflates with the application context held in context and no parent, so the layout root's
     * own layout parameters are not applied.
     */
    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.setting_content, null);
    }

    /**
     * Sets up every row by hand: the rows share the child ids tv_text, slipbutton_telephone,
     * ll_setting_arrows and tv_setting_item_username, and each row shows either a switch or an
     * arrow depending on whether it toggles in place or opens another screen. The login type read
     * first decides at the end whether the password row is kept.
     */
    @Override
    protected void initViews() {
        int type = UserLoginPrefs.getInstance().getLoginType();
        userInfo = PreferenceUtils.loadUser(context);
        imageLoader = ImageLoader.getInstance(activity);
        appSettings = UserLoginPrefs.getInstance();
        // contentLayout is made visible in onResume, which relies on this assignment having
        // happened.
        contentLayout = (LinearLayout) findView(R.id.ll_setting_content);

        View contentItem0 = findView(R.id.telephone);
        View contentItem1 = findView(R.id.setting_message_reminder);
        View contentItem2 = findView(R.id.setting_delete_image);
        View contentItem3 = findView(R.id.setting_delete_media);
        View contentItem4 = findView(R.id.setting_privacy_set);
        View contentItem5 = findView(R.id.setting_juvenile_mode);
        View contentItem6 = findView(R.id.setting_login_name);
        View contentItem7 = findView(R.id.setting_black_name);
        View contentItem8 = findView(R.id.patriarchal_mode);
        View contentItem9 = findView(R.id.setting_bind_phone);
        View contentItem10 = findView(R.id.setting_bind_email);
        View contentItem11 = findView(R.id.setting_idea_back);
        softUpdateRow = findView(R.id.setting_soft_update);
        View contentItem13 = findView(R.id.setting_remove_account);
        View contentItem14 = findView(R.id.setting_clause);
        View contentItem15 = findView(R.id.setting_about);
        View contentItem16 = findView(R.id.setting_network_diagnosis);

        // The chat limit row has its arrow hidden; its switch sends a server request on each
        // change, and its initial state comes from loadChatLimitState rather than from local
        // preferences.
        View chatLimitRow = findView(R.id.set_chat_limit);

        ((TextView)chatLimitRow.findViewById(R.id.tv_text)).setText("只接受我关注的人私信");
        chatLimitSwitch = (SlipButton) chatLimitRow.findViewById(R.id.slipbutton_telephone);
        chatLimitRow.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        chatLimitSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                sendChatLimitRequest(checkState);
            }
        });
        loadChatLimitState();

        contentItem0.setVisibility(View.VISIBLE);
        // The login name row is hidden here, although onResume still writes its label on every
        // resume.
        contentItem6.setVisibility(View.GONE);

        contentItem0.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        contentItem0.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        ((TextView) contentItem0.findViewById(R.id.tv_text)).setText("开启听筒模式");

        contentItem1.findViewById(R.id.slipbutton_telephone).setVisibility(View.VISIBLE);
        contentItem1.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        ((TextView) contentItem1.findViewById(R.id.tv_text)).setText("消息提示音");

        contentItem2.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem2.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem2.findViewById(R.id.tv_text)).setText("清除图片缓存");

        contentItem3.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem3.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem3.findViewById(R.id.tv_text)).setText("清除多媒体缓存");

        contentItem4.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem4.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem4.findViewById(R.id.tv_text)).setText("隐私设置");

        contentItem5.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem5.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem5.findViewById(R.id.tv_text)).setText(R.string.juvenile_mode);

        // The row's secondary label holds the juvenile mode state, which onResume fills from
        // userInfo.
        juvenileModeText = (TextView) contentItem5.findViewById(R.id.tv_setting_item_username);
        juvenileModeText.setVisibility(View.VISIBLE);
        juvenileModeText.setTextColor(getResources().getColor(R.color.patriarchal_mode_text));
        // When supervision is disabled both the row and its divider are removed; the row still
        // receives the shared click listener below.
        if(!SupervisionConfig.isSupervisionEnabled()){
            findView(R.id.setting_juvenile_divider_line).setVisibility(View.GONE);
            contentItem5.setVisibility(View.GONE);
        }


        contentItem6.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem6.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
        ((TextView) contentItem6.findViewById(R.id.tv_text)).setText("登录名");

        modificationPasswordRow = findView(R.id.setting_modification_password);
        ((TextView) modificationPasswordRow.findViewById(R.id.tv_text)).setText("设置新密码");

        contentItem7.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem7.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem7.findViewById(R.id.tv_text)).setText("黑名单");

        contentItem8.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem8.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);

        patriarchalModeText = (TextView) contentItem8.findViewById(R.id.tv_setting_item_username);
        patriarchalModeText.setVisibility(View.VISIBLE);
        patriarchalModeText.setTextColor(getResources().getColor(R.color.patriarchal_mode_text));
        // Initial parental mode label; onResume replaces it from string resources each time the
        // screen returns.
        if (!PreferenceUtils.isPatriarchalModeOn()){
            patriarchalModeText.setText("未开启");
        } else {
            patriarchalModeText.setText("已开启");
        }

        ((TextView) contentItem8.findViewById(R.id.tv_text)).setText("家长模式");

        contentItem9.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem9.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem9.findViewById(R.id.tv_text)).setText("绑定手机号");

        // Filled in onResume with the phone number or the not-bound string.
        bindPhoneText = (TextView) contentItem9.findViewById(R.id.tv_setting_item_username);
        bindPhoneText.setVisibility(View.VISIBLE);

        contentItem11.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem11.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem11.findViewById(R.id.tv_text)).setText("意见反馈");

        softUpdateRow.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        softUpdateRow.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        TextView tv_softUpdate = (TextView) softUpdateRow.findViewById(R.id.tv_text);
        // versionText stays empty until the 10032 reply sets and shows it in onVersionInfoResult.
        versionText = (TextView) softUpdateRow.findViewById(R.id.tv_setting_item_username);
        softUpdateRow.setClickable(false);
        tv_softUpdate.setText("软件更新");
        // Queued once per initViews call; later resumes do not repeat the check.
        requestVersionCheck();

        modificationPasswordRow.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        modificationPasswordRow.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);

        contentItem13.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem13.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem13.findViewById(R.id.tv_text)).setText(activity.getString(R.string.remove_account));

        contentItem14.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem14.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem14.findViewById(R.id.tv_text)).setText("条款");

        contentItem15.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem15.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem15.findViewById(R.id.tv_text)).setText("关于");

        contentItem16.findViewById(R.id.slipbutton_telephone).setVisibility(View.GONE);
        contentItem16.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
        ((TextView) contentItem16.findViewById(R.id.tv_text)).setText("网络诊断");

        // The back button shares the row listener, whose btn_nav_left case finishes the host
        // activity.
        Button btnBack = (Button) findView(R.id.btn_nav_left);
        ((TextView) findView(R.id.tv_nav_title)).setText("设置");
        //推送站内消息数量( 当有数字是,显示,否则,隐藏)
        notificationNumText = (TextView) findView(R.id.tv_notification_num);

        clickListener = new SettingItemClickListener();

        // contentItem1 carries the message sound switch and contentItem0 the earpiece switch; each
        // change is applied to ShowSelfApp at once and saved in appSettings, and each switch
        // starts from the saved value.
        messageReminderSwitch = (SlipButton) contentItem1.findViewById(R.id.slipbutton_telephone);
        earpieceSwitch = (SlipButton) contentItem0.findViewById(R.id.slipbutton_telephone);
        messageReminderSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                ShowSelfApp.setMessageSoundEnabled(checkState);
                appSettings.setSound(checkState);
            }
        });
        messageReminderSwitch.setState(appSettings.isSound());
        earpieceSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                ShowSelfApp.setEarpieceModeEnabled(checkState);
                appSettings.setTele(checkState);
            }
        });
        earpieceSwitch.setState(appSettings.isTele());

        // contentItem0, contentItem1, contentItem6 and the chat limit row get no click listener;
        // they act only through their switches or as labels.
        btnBack.setOnClickListener(clickListener);
        contentItem15.setOnClickListener(clickListener);
        contentItem16.setOnClickListener(clickListener);
        softUpdateRow.setOnClickListener(clickListener);
        contentItem13.setOnClickListener(clickListener);
        contentItem14.setOnClickListener(clickListener);
        contentItem11.setOnClickListener(clickListener);
        contentItem2.setOnClickListener(clickListener);
        contentItem3.setOnClickListener(clickListener);
        contentItem4.setOnClickListener(clickListener);
        contentItem5.setOnClickListener(clickListener);
        contentItem7.setOnClickListener(clickListener);
        contentItem8.setOnClickListener(clickListener);
        contentItem9.setOnClickListener(clickListener);
        contentItem10.setOnClickListener(clickListener);
        modificationPasswordRow.setOnClickListener(clickListener);

        loginNameText = (TextView) contentItem6.findViewById(R.id.tv_setting_item_username);
        loginNameText.setVisibility(View.VISIBLE);

        // Logout goes through a confirmation dialog before anything is cleared.
        logoutButton = (Button) findView(R.id.btn_setting_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

        // Example: type 0 keeps the new password row; type 1, 2 or 5, which onResume labels with
        // fixed text, hides the row and its divider.
        if (type != 0){
            modificationPasswordRow.setVisibility(View.GONE);
            ((TextView) findView(R.id.modification_password_line)).setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches every row tap by view id to a screen, a background task or a dialog. Most cases
     * start an activity with extras the target reads; setting_bind_email and unknown ids do
     * nothing.
     */
    private class SettingItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_nav_left: // 返回按钮
                    activity.finish();
                    break;
                case R.id.setting_bind_phone:
                    intent = new Intent(context, BindPhoneActivity.class);
                    // Only status 1 passes 1; every other status value passes 0.
                    if (userInfo.getBindPhoneStatus() == 1){
                        intent.putExtra("bindPhoneStatus", 1);
                    }else{
                        intent.putExtra("bindPhoneStatus", 0);
                    }
                    startActivity(intent);
                    break;
                case R.id.setting_bind_email:
                    break;
                case R.id.patriarchal_mode:
                    intent = new Intent(context, PatriarchalActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_juvenile_mode:
                    intent = new Intent(activity, JuvenileStateActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_black_name:
                    intent = new Intent();
                    intent.setClass(context, BlacklistActivity.class);
                    startActivity(intent);
                    break;
                // Image cache clearing runs off the UI thread: the disc cache, then temporary and
                // own photos through PhotoUtils are cleared in order, the non-cancelable dialog is
                // dismissed, and the success toast is posted back to the UI thread.
                case R.id.setting_delete_image:
                    final ProgressDialog imagePD = new ProgressDialog(activity);
                    imagePD.setMessage("正在清除缓存...");
                    imagePD.setCancelable(false);
                    imagePD.setCanceledOnTouchOutside(false);
                    imagePD.show();
                    (new Thread() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance(activity).clearDiscCache(activity);
                            PhotoUtils.clearTempPhotos();
                            PhotoUtils.clearMyPhotos();
                            imagePD.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.toast(context, "清除图片缓存成功");
                                }
                            });
                        }
                    }).start();
                    break;
                // Same pattern as the image case, clearing the media cache and then the preloaded
                // downloads.
                case R.id.setting_delete_media:
                    final ProgressDialog mediaPD = new ProgressDialog(activity);
                    mediaPD.setMessage("正在清除缓存...");
                    mediaPD.setCancelable(false);
                    mediaPD.setCanceledOnTouchOutside(false);
                    mediaPD.show();
                    (new Thread() {
                        @Override
                        public void run() {
                            Utils.clearMediaCache();
                            PreLoadManager.clearDownloads();
                            mediaPD.dismiss();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.toast(context, "清除多媒体缓存成功");
                                }
                            });
                        }
                    }).start();
                    break;
                case R.id.setting_privacy_set:
                    intent = new Intent(activity, PrivacySetActivity.class);
                    startActivity(intent);
                    break;
                // Opens the identity step with fastLogin true; this row is only visible for login
                // type 0.
                case R.id.setting_modification_password: {
                    intent = new Intent();
                    intent.setClass(context, FindPassGetIdentifyActivity.class);
                    intent.putExtra("fastLogin",true);
                    startActivity(intent);
                    break;
                }
                // The feedback target is chosen by config: flag h5.user.feedback.enabled equal to
                // 1 opens HtmlDisplayActivity with type 2 and the configured URL, and an empty URL
                // ends the tap with nothing opened. Any other flag value builds an AdviceActivity
                // intent with type 1, which the startActivity after this block launches.
                case R.id.setting_idea_back: {
                    int isOpen = ResourceConfig.lookupInt("constants", "key", "h5.user.feedback.enabled", "value");
                    if(isOpen == 1){
                        String url = ResourceConfig.lookupString("constants", "key", "h5.user.feedback", "value");
                        if(TextUtils.isEmpty(url)){
                            return;
                        }
                        intent = new Intent();
                        intent.setClass(context, HtmlDisplayActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("url", url);
                        intent.putExtra("displayTitle",false);
                        startActivity(intent);
                        return;
                    }
                    intent = new Intent();
                    intent.putExtra("type", 1);
                    intent.setClass(context, AdviceActivity.class);
                }
                    // Reached only from the feedback fallback path; the web path returns before
                    // it.
                    startActivity(intent);
                    break;
                case R.id.setting_soft_update:
                    // Reads fields filled by onVersionInfoResult; before a successful reply
                    // needUpdate is false and the tap shows the already-newest toast.
                    if (needUpdate) {
                        // Example: currentVersion 2.3.0 and latestVersion 2.4.0 give the message
                        // 您的版本号为2.3.0, 当前最新版本2.4.0.
                        String mContent = "您的版本号为" + currentVersion + ", 当前最新版本" + latestVersion;
                        Utils.showCustomDialog(activity,
                                null,
                                mContent,
                                Utils.getResString(R.string.negative),
                                Color.parseColor("#a3a3a3"),
                                "更新",
                                Color.parseColor("#007aff"),
                                new UserActionListener() {
                                    @Override
                                    public void userAction(boolean confirmated) {
                                        // On confirm the upgrade click is tracked, UpdateService
                                        // is started with the app name and the download URL from
                                        // the version reply, and the download prompt toast is
                                        // shown; cancelling does nothing.
                                        if (confirmated) {
                                            Tracker.getInstance().track(
                                                    TrackEventBuilder.create()
                                                            .withCategory("Me")
                                                            .withPage("Setting")
                                                            .withAction("Upgrade")
                                                            .withType(EventType.Click)
                                                            .getEvent());
                                            Intent UpdateIntent = new Intent(activity, UpdateService.class);
                                            UpdateIntent.putExtra("Key_App_Name", activity.getResources().getString(com.taltatec.R.string.app_name));
                                            UpdateIntent.putExtra("Key_Down_Url", downloadUrl);
                                            activity.startService(UpdateIntent);
                                            Utils.showToastRes(R.string.download_update_package_prompt);
                                        }
                                    }
                                }, true);
                    } else {
                        Utils.showToastRes(R.string.already_newest_versions);
                    }
                    // Runs after both branches right away, so a confirmed update records the
                    // Upgrade click twice: once here and once more in the confirm callback.
                    Tracker.getInstance().track(
                            TrackEventBuilder.create()
                                    .withCategory("Me")
                                    .withPage("Setting")
                                    .withAction("Upgrade")
                                    .withType(EventType.Click)
                                    .getEvent());
                    break;
                case R.id.setting_remove_account:
                    startActivity(new Intent(context, RemoveAccountActivity.class));
                    break;
                case R.id.setting_clause:
                    intent = new Intent();
                    intent.setClass(context, HtmlDisplayActivity.class);
                    intent.putExtra("title","条款");
                    intent.putExtra("currentType",2);
                    intent.putExtra("url","https://pics.example/mobile/app/clause.html");
                    startActivity(intent);
                    break;
                case R.id.setting_about:
                    intent = new Intent();
                    intent.setClass(context, AboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_network_diagnosis:
                    startNetworkDiagnosis();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 跳转到网络诊断
     */
    private void startNetworkDiagnosis() {
        // The helper is made on first use and kept, so onRequestPermissionsResult forwards later
        // results to the same instance.
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(getActivity());
        }
        // READ_PHONE_STATE gates the diagnosis screen: when granted NetWorkDiagnosisActivity opens
        // with its title, and when denied PermissionDeniedDialog shows the explanation string with
        // the denied permission's name.
        permissionHelper.requestPermissions(this,
                new String[]{"android.permission.READ_PHONE_STATE"},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent();
                        intent.setClass(context, NetWorkDiagnosisActivity.class);
                        intent.putExtra("title", "网络诊断");
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied(String permission) {
                        String content = getString(R.string.permission_failed_network_diagnosis_note);
                        PermissionDeniedDialog dialog = new PermissionDeniedDialog(getActivity());
                        dialog.showPermissionDialog(content, permission);
                    }
                });
    }

    /**
     * Asks for logout confirmation and only on confirm runs, in order: queue request 10128 with an
     * empty map, delete every stored message through FoxMessageDao, broadcast the session-expired
     * action with skip_to_page 1, then finish the home activity. Cancelling leaves everything
     * untouched.
     */
    public void showLogoutDialog() {
        Utils.showCustomDialog(activity, "退出登录",
                "退出后你将无法收到别人的信息，别人也无法找到你，正在上传的视频也将取消，是否继续？",
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative), getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {

                    @Override
                    public void userAction(boolean confirmated) {
                        if (confirmated) {
                            // No handler is passed, so nothing in this fragment waits on or reads
                            // the result of this request.
                            activity.addTask(new ServiceRequest(10128, new HashMap<Object, Object>()),context, null);

                            FoxMessageDao.getInstance().deleteAllFoxMessages();

                            Intent closeHomeIntent = new Intent();
                            // setPackage limits delivery of the broadcast to receivers inside the
                            // app's own package.
                            closeHomeIntent.setPackage("com.leisi.ui");
                            closeHomeIntent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                            closeHomeIntent.putExtra("skip_to_page", 1);
                            activity.sendBroadcast(closeHomeIntent);

                            BaseActivity.finishHomeActivity();
                        }
                    }
                }, true);
    }

    @Override
    public void refreshData() {
        // A null total hides the unread badge; any other value is shown as given.
        String notificationTotal = UnreadCounter.getInstance().getTotalText();
        if (notificationTotal == null) {
            notificationNumText.setVisibility(View.GONE);
        } else {
            notificationNumText.setVisibility(View.VISIBLE);
            notificationNumText.setText(notificationTotal);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity and context are assigned before the super call, so they are already set during
        // it; context is the application context, used for inflating and building intents.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initViews having set contentLayout before the first resume.
        contentLayout.setVisibility(View.VISIBLE);
        // userInfo and the labels below are reloaded on every resume, so changes made in the
        // screens this fragment opens appear on return.
        userInfo = PreferenceUtils.loadUser(context);
        int type = appSettings.getLoginType();

        // Bind status 1 shows the phone number in black; any other value shows the not-bound
        // string in red.
        if (userInfo.getBindPhoneStatus() == 1){
            bindPhoneText.setText(userInfo.getPhone());
            bindPhoneText.setTextColor(Color.BLACK);
        }else {
            bindPhoneText.setText(R.string.not_bind);
            bindPhoneText.setTextColor(Color.RED);
        }

        // Only juvenile mode 1 counts as open; every other value shows the closed string.
        if (userInfo.getJuvenileMode() == 1) {
            juvenileModeText.setText(R.string.juvenile_mode_open);
        }else {
            juvenileModeText.setText(R.string.juvenile_mode_closed);
        }

        // The parental label reuses the juvenile mode open and closed strings, replacing the fixed
        // text set in initViews.
        if (!PreferenceUtils.isPatriarchalModeOn()){
            patriarchalModeText.setText(R.string.juvenile_mode_closed);
        } else {
            patriarchalModeText.setText(R.string.juvenile_mode_open);
        }

        // Login type 0 shows the saved login name, 1, 2 and 5 show fixed labels, and any other
        // type leaves the previous text in place.
        switch (type) {
            case 0:
                loginNameText.setText(userInfo.getLoginName());
                break;
            case 1:
                loginNameText.setText("@新浪微博");
                break;
            case 2:
                loginNameText.setText("QQ空间");
                break;
            case 5:
                loginNameText.setText("微信登录");
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to the helper created in startNetworkDiagnosis, which
        // requested it.
        if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)){
        }
    }
}
