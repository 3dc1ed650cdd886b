/*
 * Runs the login choice screen, where the user picks a third-party, one-key, phone or visitor
 * login once the agreement checkbox is ticked. A row click goes through ClickHandler, which logs a
 * tracking event and checks the agreement. It then calls startLogin, which drives a ShareManager
 * whose LoginListener posts results to the handler. The handler passes a success to
 * handleAuthResult. That either stores credentials in UserLoginPrefs straight away or first swaps
 * a code with the server in requestAuthCode and handleLoginResponse. Every successful path ends in
 * openLoadingPage. onCreate must read the intent extras before init runs, because init uses
 * errorCode and errorMessage.
 */
package com.alsania.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.AppInfo;
import com.alsania.domain.LoginHandler;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlOriginWebviewDisplayActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.share.LoginListener;
import com.alsania.ui.share.ShareManager;
import com.alsania.ui.photo2.MediaItem;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class LoginListActivity extends BaseActivity {


    private TextView ruleTextView;
    private CheckBox agreementCheckBox;

    /**
     * Kept as a field because onResume sets its visibility on every resume, after init has looked
     * it up.
     */
    private RelativeLayout oneKeyLoginLayout;

    /**
     * Shared login preferences singleton, set in onCreate before init so click handlers and
     * handleAuthResult can write the login type.
     */
    private UserLoginPrefs userConfig;

    /**
     * Room id taken from the "roomid" extra and handed on unchanged as "roomid" to LoadingActivity
     * and PhoneRegActivity.
     */
    public int roomId;

    /**
     * Kept across clicks so onActivityResult can forward results to it, onDestroy can release it,
     * and startLogin can reuse it for position 6.
     */
    private ShareManager loginManager;

    /**
     * Read from the "errorCode" and "errorMsg" extras; when the code equals
     * NetConfig.ErrorCodeMinus1122 and the message is non-empty, a dialog shows that message.
     */
    private int errorCode;
    private String errorMessage;


    private ClickHandler clickListener = new ClickHandler();
    /**
     * Built on the thread that creates the activity, so the listener's results turn into toasts
     * and navigation there, whatever thread the listener calls from. what 2 is a cancel, 3 an
     * error carrying its message in obj, and 4 a success carrying a MediaItem in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case 2:
                    String string = getResources().getString(R.string.author_cancel);
                    Utils.showToast(string);
                    break;
                case 3:
                    message = (String) msg.obj;
                    Utils.showToast(message);
                    break;
                // The toast comes before handleAuthResult, which may finish the activity at once.
                case 4:
                    string = getResources().getString(R.string.auth_complete);
                    Utils.showToast(string);
                    MediaItem mediaItem = (MediaItem) msg.obj;
                    handleAuthResult(mediaItem);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void refresh(Object... params) {

    }

    /**
     * Resets the launched flag on every close, including the finish() inside openLoadingPage and
     * in the visitor branch.
     */
    @Override
    public void finish() {
        ShowSelfApp.setAppLaunched(false);
        super.finish();
    }

    /**
     * 快速登陆
     */
    private void startOneKeyLogin() {
        // Uses platform position 6, the only position for which startLogin may keep the existing
        // manager.
        startLogin(6);
    }

    /**
     * 启动登陆
     *
     * @param position 选择的平台
     */
    private void startLogin(int position) {
        // A manager is reused only when the position is 6 and the current manager already has
        // platform 6. For example, a second tap on one-key login keeps the old manager, while
        // startLogin(2) after it builds a new one.
        if (6 != position || loginManager == null || position != loginManager.getPlatform()) {
            loginManager = new ShareManager(position, this);
        }

        // The listener is replaced on every call, so only the latest login attempt reports to the
        // handler.
        loginManager.setLoginListener(new LoginListener() {
            @Override
            public void onLoginCancel() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onLoginSuccess(MediaItem mediaItem) {
                Message m = new Message();
                m.what = 4;
                m.obj = mediaItem;
                handler.sendMessage(m);
            }

            @Override
            public void onLoginError(String code, String message) {
                Message m = new Message();
                // Every code ends in the same branch, so any error shows the raw message as a
                // toast through what 3.
                switch (code) {
                    case "PLATFORM_DEFAULT_ERROR":
                        break;
                    default:
                        break;
                }
                m.what = 3;
                m.obj = message;
                handler.sendMessage(m);
            }
        });
        loginManager.login();
    }

    /**
     * 得到成功的登录数据
     */
    private void handleAuthResult(MediaItem mediaItem) {
        // Index 5 results only carry a code in the caption, so they take the server round trip and
        // never reach the local save below.
        if (mediaItem.getIndex() == 5) {
            requestAuthCode(mediaItem.getCaption());
            return;
        }
        String name = null;
        int type = -1;
        // Only indexes 1, 2 and 8 set a type; any other index leaves type at -1, so nothing is
        // saved and the screen stays open. Index 1 takes the name from getUrl, while 2 and 8 use
        // getName.
        if (mediaItem.getIndex() == 1) {
            name = mediaItem.getUrl();
            type = 1;
        } else if (mediaItem.getIndex() == 2) {
            name = mediaItem.getName();
            type = 2;
        } else if (mediaItem.getIndex() == 8) {
            name = mediaItem.getName();
            type = 8;
        }
        // The account comes from getPath and the id from getDate, which is a long turned into a
        // string. For example, date 123 is stored as "123".
        String account = mediaItem.getPath();
        long openId = mediaItem.getDate();

        // An empty account also blocks the save, even when the type is known.
        if (type != -1 && !TextUtils.isEmpty(account)) {
            userConfig.setLoginType(type);
            userConfig.setThirdPartyLogin(type, name, account, openId + "");
            openLoadingPage();
        }
    }


    private static void dismissRuleDialog(DialogWrapper dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Ticks the checkbox from the rule dialog so the next isAgreementChecked call passes without
     * the user touching the box.
     */
    private void agreeAndDismissRule(DialogWrapper dialog, View view) {
        dialog.dismiss();
        agreementCheckBox.setChecked(true);
    }

    /**
     * 用授权码请求登录
     *
     * @param code wx接口返回
     */
    private void requestAuthCode(String code) {
        // Sends the code with type 5 to the path from NetConfig.LoginWeixinPath. LoginHandler
        // parses the reply into the map that handleLoginResponse reads.
        RequestParams params = new RequestParams();
        params.putParam("code", code);
        params.putParam("type", 5);
        params.putParam("account", "1111");
        String downStr = BaseHttpRequest.transform(NetConfig.LoginWeixinPath, 0);
        LoginHandler handler = new LoginHandler(this);
        BaseHttpRequest request = new BaseHttpRequest(downStr, params, handler, this);
        // The reply is cast to a HashMap keyed by the NetConfig status and message keys, as
        // handleLoginResponse expects.
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object responseData) {
                HashMap<Object, Object> data = (HashMap<Object, Object>) responseData;
                handleLoginResponse(data);
            }
        });
    }

    private void handleLoginResponse(HashMap<Object, Object> map) {
        // The status is unboxed straight from the map, so the reply must always include
        // NetConfig.StatusCodeKey.
        int ret = (Integer) map.get(NetConfig.StatusCodeKey);
        String msg = (String) map.get(NetConfig.MessageKey);
        // On success, credentials are saved before loadUser reads the stored user, and that user's
        // id then joins the history list.
        if (ret == NetConfig.DefaultCode) {
            saveLoginInfo(map);
            UserInfo user = PreferenceUtils.loadUser(this);
            UserLoginPrefs userConfig = UserLoginPrefs.getInstance();
            // The user id and login account pair is added only when it is not already in the
            // history, so repeated logins leave no duplicates.
            if (!userConfig.hasHistoryUser(user.getUserId() + "", AppInfo.getInstance().getLoginAccount())) {
                userConfig.addHistoryUser(user.getUserId() + "", AppInfo.getInstance().getLoginAccount());
            }
            openLoadingPage();
        } else if (ret == NetConfig.ErrorCodeMinus1122 && !TextUtils.isEmpty(msg)) {
            ArmyDialogs.showOffNumberDialog(this, msg);
        } else {
            Utils.showToast(msg);
        }
    }

    //打开应用加载页
    private void openLoadingPage() {
        // Used by every successful third-party path; it carries roomId forward and closes this
        // screen so back does not return to login.
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.putExtra("roomid", roomId);
        startActivity(intent);
        finish();
    }

    /**
     * 初始化界面
     */
    @Override
    public void init() {
        RelativeLayout sinaLoginLayout = (RelativeLayout) findViewById(
                R.id.rl_login_list_sina_login);
        oneKeyLoginLayout = (RelativeLayout) findViewById(
                R.id.rl_one_key_login);
        //qq注册
        RelativeLayout qqLoginLayout = (RelativeLayout) findViewById(
                R.id.rl_login_list_qq_login);
        RelativeLayout wxLoginLayout = (RelativeLayout) findViewById(
                R.id.rl_login_list_wx_login);
        // Shown only when there is no login history; see onResume.
        loginTypeTextView = (TextView) findViewById(R.id.tv_choose_login_type);
        findViewById(R.id.tv_yujia_agreement).setOnClickListener(clickListener);
        findViewById(R.id.tv_yujia_rule).setOnClickListener(clickListener);
        ruleTextView = (TextView) findViewById(R.id.tv_yujia_rule);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_check_box);
        agreementCheckBox.setOnClickListener(clickListener);
        findViewById(R.id.rl_login_list_phone_login)
                .setOnClickListener(clickListener);
        //微博注册
        sinaLoginLayout.setOnClickListener(clickListener);
        //一键登录
        oneKeyLoginLayout.setOnClickListener(clickListener);
        qqLoginLayout.setOnClickListener(clickListener);
        wxLoginLayout.setOnClickListener(clickListener);
        ruleTextView.setOnClickListener(clickListener);
        sinaLoginLayout.setOnClickListener(clickListener);
        View visitorView = findViewById(R.id.tv_login_visitor);
        // 游客登录
        visitorView
                .setOnClickListener(clickListener);
        // The visitor entry appears only when UserLoginPrefs allows visitors; otherwise it is GONE
        // and takes no space.
        visitorView
                .setVisibility(UserLoginPrefs.getInstance().isVisitorEnabled() ? View.VISIBLE
                        : View.GONE);
        // Shows the error handed in by the screen that opened this one, such as after a forced
        // logout.
        if (errorCode == NetConfig.ErrorCodeMinus1122 && !StringUtils.isEmpty(errorMessage)) {
            // Blanks the extras on the activity's own intent, so a later read of them no longer
            // finds the error.
            getIntent().putExtra("errorCode", 0);
            getIntent().putExtra("errorMsg", "");
            ArmyDialogs.showOffNumberDialog(this, errorMessage);
        }
    }

    /**
     * Routes every click on the screen. Login rows call isAgreementChecked first, and it shows the
     * rule dialog when the box is unticked. Tracking events are sent before that check, so a click
     * is counted even when login is blocked.
     */
    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login_visitor://游客登陆
                    // Visitor login sets login type 4 and opens the loading page directly, with no
                    // server call.
                    if (isAgreementChecked()) {
                        userConfig.setLoginType(4);

                        Intent intent = new Intent(LoginListActivity.this, LoadingActivity.class);
                        intent.putExtra("roomid", roomId);
                        startActivity(intent);

                        finish();
                    }
                    break;
                case R.id.rl_login_list_sina_login://新浪登陆
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("LoginPage")
                            .withAction("LoginButton")
                            .withType(EventType.Click)
                            .withParam("type",  "Weibo")
                            .getEvent());
                    if (isAgreementChecked()) {

                        startLogin(3);
                    }
                    break;
                case R.id.rl_one_key_login://一键登录
                    // The fast-click guard returns before tracking, so rapid repeat taps neither
                    // start a second login nor log extra events.
                    if (Utils.isFastClick()) {
                        return;
                    }
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("FastLoginPage")
                            .withAction("LoginButton")
                            .withType(EventType.Click)
                            .getEvent());
                    if (isAgreementChecked()) {
                        startOneKeyLogin();
                    }
                    break;
                case R.id.rl_login_list_qq_login://qq登录
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("LoginPage")
                            .withAction("LoginButton")
                            .withType(EventType.Click)
                            .withParam("type",  "QQ")
                            .getEvent());
                    if (isAgreementChecked()) {
                        startLogin(1);
                    }

                    break;
                case R.id.rl_login_list_wx_login://微信登陆
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("LoginPage")
                            .withAction("LoginButton")
                            .withType(EventType.Click)
                            .withParam("type",  "Wechat")
                            .getEvent());
                    if (isAgreementChecked()) {
                        startLogin(2);
                    }
                    break;
                case R.id.rl_login_list_phone_login://手机注册
                    // Phone login opens the registration screen but leaves this activity running,
                    // so back returns here.
                    if (isAgreementChecked()) {
                        Intent intent = new Intent(getApplicationContext(),
                                PhoneRegActivity.class);
                        intent.putExtra("roomid", roomId);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_yujia_agreement:
                    openWebPage("https://static.example/mobile/app/userAgreement.html");
                    break;
                case R.id.tv_yujia_rule:
                    openWebPage("https://static.example/mobile/app/privacyPolicy.html");
                    break;
                // Persists the box state on each tap. Ticking it in code through the rule dialog
                // does not pass through this branch.
                case R.id.agreement_check_box:
                    PreferenceUtils.saveLoginRuleChecked(agreementCheckBox.isChecked());
                    break;
            }
        }
    }

    /**
     * Opens a terms page in the in-app web view; "currentType" 2 and the title are read by
     * HtmlOriginWebviewDisplayActivity.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent();
        intent.setClass(this,
                HtmlOriginWebviewDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private TextView loginTypeTextView;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Third-party SDK logins return through activity results, so the manager must see them to
        // finish the auth and call the listener.
        if (loginManager != null) {
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loginlistact);
        StatusBarUtils.setStatusBar(this, null);
        // Extras are read before init, because init decides whether to show the error dialog from
        // errorCode and errorMessage.
        roomId = getIntent().getIntExtra("roomid", 0);
        errorCode = getIntent().getIntExtra("errorCode", 0);
        errorMessage = getIntent().getStringExtra("errorMsg");
        userConfig = UserLoginPrefs.getInstance();
        init();

    }

    @Override
    protected void onDestroy() {

        // Releases the manager, then drops pending messages and nulls the handler, so no queued
        // result runs after the screen is destroyed.
        if (loginManager != null) {
            loginManager.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to exit() instead of the default close.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        roomId = intent.getIntExtra("roomid", 0);
        errorCode = intent.getIntExtra("errorCode", 0);
        errorMessage = intent.getStringExtra("errorMsg");
        // Same check as in init, but using the new intent's values, since this activity may be
        // brought back by a fresh intent.
        if (errorCode == NetConfig.ErrorCodeMinus1122 && !TextUtils.isEmpty(errorMessage)) {
            // getIntent() still returns the intent the activity was started with, because
            // setIntent is not called here.
            getIntent().putExtra("errorCode", 0);
            getIntent().putExtra("errorMsg", "");
            ArmyDialogs.showOffNumberDialog(this, errorMessage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, since a login elsewhere can create history while this screen
        // is paused.
        boolean hasHistoryUser = Utils.hasLoginHistory();
        if (hasHistoryUser) {
            oneKeyLoginLayout.setVisibility(View.GONE);

            loginTypeTextView.setVisibility(View.GONE);


        } else {
            oneKeyLoginLayout.setVisibility(View.GONE);
            loginTypeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存登录信息
     *
     * @param map 返回数据
     */
    private void saveLoginInfo(HashMap<Object, Object> map) {
        // Records a login of type 5 from the server map. union_id serves as the name and
        // refresh_token as the account, with an empty id, and all four token fields are also
        // stored apart.
        UserLoginPrefs userLoginPrefs = UserLoginPrefs.getInstance();
        userLoginPrefs.setLoginType(5);
        userLoginPrefs.setFastLogin(false);
        userLoginPrefs.setThirdPartyLogin(5, (String) map.get("union_id"), (String) map.get("refresh_token"), "");
        userLoginPrefs.setWxLoginInfo((String) map.get("open_id"), (String) map.get("access_token"), (String) map.get("refresh_token"), (String) map.get("union_id"));
    }

    /**
     * Has a side effect: when it returns false it also opens the rule dialog. A null checkbox
     * counts as unticked.
     */
    private boolean isAgreementChecked() {
        if (agreementCheckBox != null && agreementCheckBox.isChecked()) {
            return true;
        } else {
            showLoginRuleDialog();
            return false;
        }
    }

    //用户服务条款
    private void showLoginRuleDialog() {
        DialogWrapper dialog = new DialogWrapper();
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_login_show_rule, null);
        final TextView ruleContent = (TextView) rootView.findViewById(R.id.tv_rule_content);
        final View ruleExit = rootView.findViewById(R.id.tv_rule_exit);
        final View ruleAgree = rootView.findViewById(R.id.tv_rule_agree);

        final String content = getString(R.string.login_rule_content);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(content);
        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                openWebPage("https://static.example/mobile/app/userAgreement.html");

            }
        };
        // The rule string must hold two 《》 pairs, the agreement first and the policy second. For
        // "读《A》和《B》", the first span covers 1 to 4, which is 《A》 with its brackets.
        int indexAgreement = content.indexOf("《");
        // The +1 makes the exclusive end include the closing bracket.
        int indexEndAgreement = content.indexOf("》") + 1;
        spannableStringBuilder.setSpan(agreementClick, indexAgreement, indexEndAgreement, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ruleContent.setText(spannableStringBuilder);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ed7e56")), indexAgreement, indexEndAgreement, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan policyClick = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                openWebPage("https://static.example/mobile/app/privacyPolicy.html");

            }
        };
        // Searching from the end of the first pair finds the second pair. In the example that
        // gives 5 to 8, which is 《B》.
        int indexPolicy = content.indexOf("《", indexEndAgreement);
        int indexEndPolicy = content.indexOf("》", indexEndAgreement) + 1;
        spannableStringBuilder.setSpan(policyClick, indexPolicy, indexEndPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ed7e56")), indexPolicy, indexEndPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps; without it the text
        // shows but does nothing.
        ruleContent.setMovementMethod(LinkMovementMethod.getInstance());
        ruleContent.setText(spannableStringBuilder);
        // A highlight colour of 0 is fully transparent, so tapping a link leaves no coloured box
        // behind it.
        ruleContent.setHighlightColor(0);
        // Exit only closes the dialog and leaves the box unticked; agree closes it and ticks the
        // box.
        ruleExit.setOnClickListener(view -> dismissRuleDialog(dialog, view));
        ruleAgree.setOnClickListener(view -> agreeAndDismissRule(dialog, view));
        // Not cancelable, so the dialog closes only through its two buttons, not by back or an
        // outside tap.
        dialog.setCancelable(false);
        // The size is given in dp (275 by 152) and turned into pixels for the current screen
        // density.
        dialog.show(this, rootView, 1.0f, Gravity.CENTER, DensityUtils.dip2px(275.0F), DensityUtils.dip2px(152.0F), 0, R.style.dialog);
    }
}
