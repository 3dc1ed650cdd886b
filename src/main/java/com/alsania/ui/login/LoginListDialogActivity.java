/*
 * Hosts the login sheet: phone plus verification code, third-party authorization buttons and
 * one-key login, all gated on a terms checkbox. onCreate binds the layout and calls init, which
 * builds the LoginPresenter, reads the room id and event flag from the intent, and attaches one
 * shared click listener plus a text watcher on both input fields. Phone actions go to the
 * presenter, which drives the code-button countdown back through updatePinButton. Third-party
 * buttons create a ShareManager whose result arrives in handleAuthResult. A successful login saves
 * the credentials, opens LoadingActivity with the room id and finishes this screen.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.peltera.ui.databinding.AbstractLoginListBinding;
import com.leisi.ui.R;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.event.KeyValue;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.share.LoginListener;
import com.alsania.ui.share.ShareManager;
import com.alsania.ui.photo2.MediaItem;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.text.SimpleTextWatcher;

import org.greenrobot.eventbus.EventBus;

public class LoginListDialogActivity extends BaseActivity {

    /**
     * Set from the intent; when true, onResume posts one event and then clears the flag so later
     * resumes do not post again.
     */
    private boolean sendEventBusMsg;
    private int roomId;
    private UserLoginPrefs userManager;
    private AbstractLoginListBinding binding;
    private Activity context;
    /**
     * Created lazily on the first area-code tap and reused afterwards.
     */
    private AreaCodeDialog areaCodeDialog;
    /**
     * Kept so that onActivityResult can forward the platform's result to the login in progress; it
     * is replaced on each new authorization.
     */
    private ShareManager authManager;
    private LoginListener authListener;
    private LoginPresenter loginPresenter;
    /**
     * Shared by the phone and code fields, so an edit to either re-evaluates the login button: it
     * is selected only with an 11-character phone and a 6-character code, so lengths 11 and 5
     * leave it unselected.
     */
    private TextWatcher phoneTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(final Editable s) {
            final String phoneNumber = binding.etPhone.getText().toString();
            final int length = phoneNumber.length();
            binding.vLoginPin.setSelected(length == 11 &&
                    binding.etPin.getText().toString().length() == 6);

            //验证码按钮的状态
            binding.tvGetPin.setTextColor(getResources().getColor(
                    binding.tvGetPin.isEnabled() && length != 11 ? R.color.login_list_text_color_et : R.color.login_list_text_color_red));
        }
    };

    /**
     * Starts the screen with a room id that is passed on to LoadingActivity after login.
     */
    public static void launch(Activity activity, int roomNum) {
        Intent intent = new Intent(activity, LoginListDialogActivity.class);
        intent.putExtra("roomId", roomNum);
        activity.startActivity(intent);
    }

    private void onBackClick(final View v) {
        finish();
    }

    /**
     * 授权返回的结果
     *
     * @param mediaItem
     */
    private void handleAuthResult(MediaItem mediaItem) {
        String token = "";
        String uid = mediaItem.getPath();
        // The item's index carries the login type: types 1, 2 and 8 are stored locally, type 5 is
        // handed to the presenter, and any other value becomes -1 so that nothing is saved.
        int loginType = mediaItem.getIndex();
        // The platform's open id (a number) is kept as text.
        String account ="" +  mediaItem.getDate();
        switch (loginType) {
            case 1:
                loginType = 1;
                // Type 1 takes its token from the url field; types 2 and 8 take theirs from the
                // name field.
                token = mediaItem.getUrl();
                break;
            case 2:
                loginType = 2;
                token = mediaItem.getName();
                break;
            case 8:
                loginType = 8;
                token = mediaItem.getName();
                break;
            case 5:
                // The caption is sent to the server as the code; this path returns here, and the
                // success callback finishes the screen.
                loginPresenter.loginWithThirdParty(context, mediaItem.getCaption(), new LoginPresenter.LoginSuccessListener() {
                    @Override
                    public void onLoginSuccess() {
                        finishWithLoading();
                    }
                });
                return;

            default:
                loginType = -1;
                break;
        }
        // Saving needs both a known type and a non-empty uid; otherwise the screen stays open and
        // shows no message.
        if (loginType != -1 && !TextUtils.isEmpty(uid)) {

            userManager.setLoginType(loginType);
            userManager.setThirdPartyLogin(loginType, token, uid, account);// 保存第3方平台信息
            // Fast login is flagged only for type 8.
            userManager.setFastLogin(loginType == 8);
            openLoadingAndFinish();
        }
    }

    /**
     * 进入此界面，由调起此界面的地方判断游客是否已登录，若已登录则不进行界面跳转
     *
     * @param activity
     * @return
     */
    public static boolean tryLaunch(Activity activity) {
        return tryLaunchWithEventBus(activity, false);
    }

    /**
     * Launches only when the current user is a visitor and reports whether it did; a logged-in
     * user gets false and no new screen.
     */
    public static boolean tryLaunchWithEventBus(Activity activity, boolean sendEventBusMsg) {

        if (!UserLoginPrefs.isVisitorLogin()) {
            return false;
        } else {
            Intent intent = new Intent(activity, LoginListDialogActivity.class);
            intent.putExtra("sendEventBusMsg", sendEventBusMsg);
            activity.startActivity(intent);
            return true;
        }
    }

    private void bindListeners() {
        // Tapping outside the content closes the screen; rl_content has its own listener, which
        // only hides the keyboard.
        binding.getRoot().setOnClickListener(v -> onBackClick(v));
        binding.rlContent.setOnClickListener(clickListener);
        binding.vIconClose.setOnClickListener(clickListener);
        binding.tvAreaCode.setOnClickListener(clickListener);
        binding.vAreaCodeList.setOnClickListener(clickListener);
        binding.tvGetPin.setOnClickListener(clickListener);
        binding.vIconQq.setOnClickListener(clickListener);
        binding.vLoginPin.setOnClickListener(clickListener);
        binding.vIconSina.setOnClickListener(clickListener);
        binding.vIconWechat.setOnClickListener(clickListener);
        binding.tvLoginOneKey.setOnClickListener(clickListener);
        binding.vIconArticles.setOnClickListener(clickListener);
        binding.tvUserAgreement.setOnClickListener(clickListener);
        binding.tvPrivacyArticles.setOnClickListener(clickListener);
        binding.etPhone.addTextChangedListener(phoneTextWatcher);
        binding.etPin.addTextChangedListener(phoneTextWatcher);
    }

    /**
     * One instance handles every button; authType records the last third-party type requested: 1
     * for QQ, 2 for Wechat, 3 for Weibo and 6 for one-key.
     */
    private class LoginClickListener implements View.OnClickListener {

        private int authType = 1;

        private void onCountryCodeSelected(int count, String title) {
            // Writes the activity's countryCode, which the next code request sends as the country
            // parameter.
            countryCode = count;
            binding.tvAreaCode.setText("+ " + countryCode);
        }

        @Override
        public void onClick(final View v) {
            // Rapid repeat taps are dropped before any tracking or action.
            if (Utils.isFastClick())
                return;
            switch (v.getId()) {
                case R.id.v_icon_qq: {
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("LoginPage")
                            .withAction("LoginButton")
                            .withType(com.alsania.analytics.EventType.Click)
                            .withParam("type","QQ").getEvent());
                    if (ensureAgreement()) {
                        authType = 1;
                        startAuth(authType);
                    }
                    break;
                }
                case R.id.v_icon_wechat: {
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("LoginPage")
                            .withAction("LoginButton")
                            .withType(com.alsania.analytics.EventType.Click)
                            .withParam("type","Wechat").getEvent());
                    if (ensureAgreement()) {
                        authType = 2;
                        startAuth(authType);
                    }
                    break;
                }
                case R.id.v_icon_sina: {
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("LoginPage")
                            .withAction("LoginButton")
                            .withType(com.alsania.analytics.EventType.Click)
                            .withParam("type","Weibo").getEvent());
                    if (ensureAgreement()) {
                        authType = 3;
                        startAuth(authType);
                    }
                    break;
                }
                case R.id.tv_login_one_key: {
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Login")
                            .withPage("FastLoginPage")
                            .withAction("LoginButton")
                            .withType(com.alsania.analytics.EventType.Click)
                            .getEvent());
                    if (ensureAgreement()) {
                        // One-key login starts only when it is reported available; otherwise a
                        // failure toast is shown.
                        if (Utils.isOneKeyLoginAvailable()) {
                            authType = 6;
                            startAuth(authType);
                        } else {
                            Utils.showToast(context.getString(R.string.get_phone_num_fail));
                        }
                    }

                    break;
                }
                case R.id.tv_area_code:
                case R.id.v_area_code_list:
                    if (areaCodeDialog == null) {
                        areaCodeDialog = new AreaCodeDialog(context,
                                (count, title) -> onCountryCodeSelected(count, title));
                    }
                    // An already showing dialog is dismissed first, so show is always called on a
                    // hidden dialog.
                    if (areaCodeDialog.isShowing()) {
                        areaCodeDialog.dismiss();
                    }
                    areaCodeDialog.show();
                    break;
                case R.id.v_icon_close:
                    finish();
                    break;
                case R.id.tv_get_pin:
                    // Focus moves to the code field only when the presenter actually sent the
                    // request, meaning the phone was non-empty and no request was in flight.
                    if (loginPresenter.requestPinCode(binding.etPhone.getText().toString().trim(), countryCode)) {
                        binding.etPhone.clearFocus();
                        binding.etPin.requestFocus();
                    }
                    break;
                case R.id.v_login_pin:
                    if (ensureAgreement()) {
                        verifyPhoneLogin();
                    }
                    break;
                case R.id.tv_privacy_articles:
                    LoginRuleHelper.openWebPage(context, "https://static.liveapp.example/mobile/app/privacyPolicy.html");
                    break;
                case R.id.tv_user_agreement:
                    LoginRuleHelper.openWebPage(context, "https://static.liveapp.example/mobile/app/userAgreement.html");
                    break;
                case R.id.v_icon_articles:
                    // Toggles the terms checkbox that ensureAgreement reads.
                    binding.vIconArticles.setSelected(!binding.vIconArticles.isSelected());
                    break;
                case R.id.rl_content:
                    Utils.hideSoftInput(context);
                    break;
            }
        }
    }

    private void startAuth(int authType) {
        // A new ShareManager is made for each attempt; the listener routes success to
        // handleAuthResult and shows a toast on error or cancel.
        authManager = new ShareManager(authType, this);
        authListener = new LoginListener() {
            @Override
            public void onLoginSuccess(MediaItem mediaItem) {
                handleAuthResult(mediaItem);
            }

            @Override
            public void onLoginError(String errorCode, String errorMsg) {
                Utils.showToast(R.string.author_fail);
            }

            @Override
            public void onLoginCancel() {
                Utils.showToast(R.string.author_cancel);
            }
        };
        authManager.setLoginListener(authListener);
        authManager.login();
    }

    /**
     * As a field initializer, this runs before init, so bindListeners sees a non-null listener.
     */
    private final LoginClickListener clickListener = new LoginClickListener();

    private void verifyPhoneLogin() {
        final String phoneNumber = binding.etPhone.getText().toString().trim();
        final String verifyCode = binding.etPin.getText().toString().trim();
        // An empty phone or an empty code each stops here with a toast, before the keyboard is
        // hidden and the request is sent.
        if (TextUtils.isEmpty(phoneNumber)) {
            Utils.showToast(getString(R.string.register_get_pin_num_note));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Utils.showToast(getString(R.string.input_code));
            return;
        }
        Utils.hideSoftInput(this);
        // The trimmed code is sent as the pass parameter; on success the presenter itself finishes
        // this activity.
        loginPresenter.loginByPassword(phoneNumber, verifyCode, roomId);
    }


    private void initData() {

    }

    /**
     * Called by the presenter once per tick: 42 shows "42s" on a disabled button, and 0 re-enables
     * the button and colors it by phone length, as the watcher does.
     */
    protected void updatePinButton(final int countdown) {
        if (countdown > 0) {
            binding.tvGetPin.setTextColor(getResources()
                    .getColor(R.color.login_list_text_color_red));
            binding.tvGetPin.setText(countdown + "s");
            binding.tvGetPin.setEnabled(false);
        } else {
            binding.tvGetPin.setText("再次获取");
            binding.tvGetPin.setEnabled(true);
            final String phoneNumber = binding.etPhone.getText().toString();
            final int length = phoneNumber.length();

            binding.tvGetPin.setTextColor(getResources().getColor(
                    length == 11 ? R.color.login_list_text_color_red : R.color.login_list_text_color_et));
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void finish() {
        // Every close, including the one the presenter triggers, hides the keyboard and fades out.
        super.finish();
        Utils.hideSoftInput(this);
        overridePendingTransition(R.anim.window_alpha_enter, R.anim.window_alpha_exit);
    }

    @Override
    public void init() {
        context = this;
        loginPresenter = new LoginPresenter(this, new LoginPresenter.PinButtonStateListener() {
            @Override
            public void onUpdateGetPinButtonState(int countdown) {
                updatePinButton(countdown);
            }
        });
        // Defaults to 0 when launched through tryLaunch, which puts no room id in the intent.
        roomId = getIntent().getIntExtra("roomId", 0);
        sendEventBusMsg = getIntent().getBooleanExtra("sendEventBusMsg", false);
        userManager = UserLoginPrefs.getInstance();
        initData();
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (authManager != null) {
            // Authorization results come back through this callback, so they must reach the
            // ShareManager that started the login.
            authManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.loginlist_dialog_layout);
        StatusBarUtils.setStatusBar(this, null);
        overridePendingTransition(R.anim.window_alpha_enter, R.anim.window_alpha_enter);
        init();
    }

    @Override
    protected void onDestroy() {
        if (authManager != null) {
            authManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBar(this, null);
        if (sendEventBusMsg) {
            this.sendEventBusMsg = false;
            EventBus.getDefault().post(new KeyValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));
        }
        // Rechecked on every resume, so the one-key option appears or hides as its availability
        // changes.
        binding.tvLoginOneKey.setVisibility(Utils.isOneKeyLoginAvailable()?View.VISIBLE:View.GONE);
    }

    /**
     * Dialing code sent with code requests; it stays 86 until the user picks another in
     * AreaCodeDialog.
     */
    private int countryCode = 86;

    /**
     * Returns the checkbox state at call time; if the box is unchecked, the rule dialog is shown
     * and its agree button selects the box, so the user must tap the action again.
     */
    private boolean ensureAgreement() {
        if (!binding.vIconArticles.isSelected()) {
            LoginRuleHelper.showRuleDialog(context, binding.vIconArticles);
        }
        return binding.vIconArticles.isSelected();
    }

    /**
     * Passes roomId under the key roomid, the same key the presenter's phone login uses.
     */
    private void openLoadingAndFinish() {
        Intent intent = new Intent(LoginListDialogActivity.this, LoadingActivity.class);
        intent.putExtra("roomid", roomId);
        LoginListDialogActivity.this.startActivity(intent);
        LoginListDialogActivity.this.finish();
    }

    private void finishWithLoading() {
        openLoadingAndFinish();
    }
}
