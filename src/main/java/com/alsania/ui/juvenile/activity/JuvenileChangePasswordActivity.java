/*
 * Takes a four-digit password through a masked EditText that is mirrored by four dot views, and
 * sends it to the server either to verify it or to change it. Each edit goes through
 * PasswordTextWatcher, which at four characters (or on Enter) calls onPasswordComplete, then
 * submitPassword, then the request callback. In change mode the current password is verified
 * first; after that the new one is typed twice and posted together with the verified old one. In
 * clearTimeLimit mode a successful verification resets today's usage period and posts START_TIMER.
 * Leaving that mode by back or the nav button also posts START_TIMER. The flow state lives in
 * settingNewPassword, oldPassword, newPassword and submitting.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.JuvenilePasswordDotView;
import com.alsania.ui.juvenile.mode.JuvenileEvent;
import com.alsania.ui.juvenile.mode.SupervisionRecords;
import com.alsania.utils.Utils;
import com.alsania.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Description : 修改密码界面
 * PackageName : com.alsania.ui.juvenile.activity
 */
public class JuvenileChangePasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 左边导航按钮 + 标题文字
     */
    private TextView navLeftButton, titleView;
    /**
     * 提示文字 + 忘记密码文字
     */
    private TextView stateView, forgetPasswordView;
    /**
     * 四个代表输入密码状态的图标
     */
    private com.alsania.ui.juvenile.JuvenilePasswordDotView firstDot, secondDot, thirdDot, fourthDot;
    /**
     * 输入密码的edittext
     */
    private EditText passwordInput;
    /**
     * 旧密码
     */
    private String oldPassword;
    /**
     * 新密码
     */
    private String newPassword;
    /**
     * 是否需要设置新密码
     */
    private boolean settingNewPassword;
    /**
     * 是否为清除青少年时间限制的输入密码操作
     * true : 是
     * false :否
     */
    private boolean clearTimeLimit;
    /**
     * 是否有密码请求正在进行
     */
    private boolean submitting;

    /**
     * newPassword starts as an empty string so that the equals("") test in onPasswordComplete can
     * tell that no first entry has been taken yet.
     */
    public JuvenileChangePasswordActivity() {
        newPassword = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juvenile_change_state_activity_layout);
        // This extra is set to true by the time-limit dialog in JuvenileDialogs. Any other caller
        // gets the change-password flow.
        clearTimeLimit = getIntent().getBooleanExtra("clearTimeLimit", false);
        init();

    }

    @Override
    public void init() {
        navLeftButton = (TextView) findViewById(R.id.btn_nav_left);
        navLeftButton.setBackgroundResource(R.drawable.naviback_imageitem_image_black);
        navLeftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        stateView = (TextView) findViewById(R.id.tv_juvenile_state);
        if (clearTimeLimit) {
            titleView.setText(R.string.input_password);
            stateView.setText(R.string.input_password);
        } else {
            titleView.setText(R.string.juvenile_change_password_title);
            stateView.setText(R.string.juvenile_input_current_password);

        }
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        SpannableString spannableString = new SpannableString(getString(R.string.juvenile_forget_password_title));
        spannableString.setSpan(new URLSpan(""), 0, getString(R.string.juvenile_forget_password_title).length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.patriarchal_mode_text)), 0, getString(R.string
                .juvenile_forget_password_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        forgetPasswordView.setText(spannableString);
        forgetPasswordView.setOnClickListener(this);
        passwordInput = (EditText) findViewById(R.id.et_content);
        firstDot = (com.alsania.ui.juvenile.JuvenilePasswordDotView) findViewById(R.id.d1);
        secondDot = (com.alsania.ui.juvenile.JuvenilePasswordDotView) findViewById(R.id.d2);
        thirdDot = (com.alsania.ui.juvenile.JuvenilePasswordDotView) findViewById(R.id.d3);
        fourthDot = (com.alsania.ui.juvenile.JuvenilePasswordDotView) findViewById(R.id.d4);
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.addTextChangedListener(new PasswordTextWatcher());
        // Enter submits the current text on ACTION_DOWN. It returns true for both down and up so
        // the key is consumed. Text shorter than four characters is then ignored by
        // onPasswordComplete.
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        onPasswordComplete(passwordInput.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_nav_left) {
            // In clear-time-limit mode, leaving without a correct password still restarts the
            // usage timer.
            if(clearTimeLimit){
                EventBus.getDefault().post(new JuvenileEvent(JuvenileEvent.EventType.START_TIMER));
            }
            finish();
        } else if (viewId == R.id.tv_forget_password) {
            Intent intent = new Intent(this, JuvenileForgetPasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    private void onPasswordComplete(String password) {
        // Only complete four-character entries go on. This guards the Enter key path, which can
        // fire on shorter text.
        if (password.length() < 4) {
            return;
        }
        if (settingNewPassword) {
            // First pass of a new password: it is stored and the user is asked to confirm.
            // Clearing the input fires the watcher with length 0, which turns all four dots off.
            if (newPassword.equals("")) {
                newPassword = password;
                stateView.setText(getString(R.string.juvenile_confirm_new_password));
                passwordInput.setText("");
                return;
            }

            // A mismatched confirmation discards the first entry and starts again. For example,
            // 1234 then 5678 goes back to the first prompt, while 1234 then 1234 is submitted.
            if (!newPassword.equals(password)) {
                Utils.showToast(R.string.juvenile_password_not_match);
                newPassword = "";
                stateView.setText(getString(R.string.juvenile_input_new_password));
                passwordInput.setText("");
                return;
            }

        }
        // Reached for every four-character entry in verify mode, and only for a matching
        // confirmation in new-password mode.
        submitPassword(password);
    }

    private void submitPassword(final String password) {
        // Drops new submissions while a request is in flight, for example when Enter is pressed
        // right after the fourth digit has already started one.
        if (submitting) {
            return;
        }
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showToast(R.string.network_cannot_use);
            return;
        }
        submitting = true;

        // The endpoint depends on the stage. Both stages send the same two parameters, and
        // oldPassword stays unset until a verification has succeeded.
        final String url = BaseHttpRequest.transform(settingNewPassword ? "v2/users/usersupervisions/changePassword" :
                "v2/users/usersupervisions/authentation", 1);
        RequestParams params = new RequestParams();
        params.putParam("password", password);
        params.putParam("oldPassword", oldPassword);
        ResponseParser parser;
        parser = new ResponseParser(1);

        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object response) {
                // Cleared before any other check so that every return path below allows the user
                // to retry.
                submitting = false;
                try {
                    if (response == null) {
                        Utils.showToast(R.string.network_cannot_use);
                        return;
                    }
                    JSONObject baseJsonObj = (JSONObject) response;
                    int statuscode = baseJsonObj.optInt("statuscode");
                    String message = baseJsonObj.optString("message");
                    JSONObject dataObj = baseJsonObj.optJSONObject("data");
                    // A non-zero status or a missing data object counts as failure. In
                    // new-password mode the entry restarts from the first prompt, and the server's
                    // message is shown.
                    if (statuscode != 0 || dataObj == null) {
                        if (settingNewPassword) {
                            stateView.setText(R.string.juvenile_input_new_password);
                            passwordInput.setText("");
                            newPassword = "";
                        } else {
                            passwordInput.setText("");
                        }
                        Utils.showToastText(message);
                        return;
                    }

                    boolean success = dataObj.optBoolean("success");
                    // A changePassword reply with success false is handled like a server error. A
                    // true reply falls through to finish.
                    if (settingNewPassword) {
                        if (!success) {
                            stateView.setText(R.string.juvenile_input_new_password);
                            passwordInput.setText("");
                            newPassword = "";
                            Utils.showToastText(message);
                            return;
                        }
                        Utils.showToast(R.string.juvenile_change_password_success);
                    } else {
                        // A wrong current password only clears the input. The stage stays on
                        // verification.
                        if (!success) {
                            passwordInput.setText("");
                            Utils.showToast(R.string.juvenile_password_error);
                            return;
                        }

                        if (clearTimeLimit) {
                            // Zeroes the stored usage period for the logged-in user's id, then
                            // restarts the timer before finish closes the screen.
                            SupervisionRecords.resetPeriod(PreferenceUtils.loadUser(JuvenileChangePasswordActivity.this).getUserId());
                            EventBus.getDefault().post(new JuvenileEvent(JuvenileEvent.EventType.START_TIMER));
                        } else {
                            // Verification passed in change mode. The verified password is kept
                            // for the changePassword request, and the screen moves to the
                            // new-password stage without closing.
                            passwordInput.setText("");
                            oldPassword = password;
                            settingNewPassword = true;
                            stateView.setText(R.string.juvenile_input_new_password);
                            return;
                        }


                    }
                    // Reached only after a successful password change or a successful time-limit
                    // clear.
                    finish();
                } catch (Exception e) {
                    Utils.showToast(R.string.network_cannot_use);
                }

            }
        });
    }

    private class PasswordTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int before) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The dot count follows the text length. Lengths above four match no case and leave
            // the dots as they are.
            switch (editable.toString().length()) {
                case 0: {
                    firstDot.deactivate();
                    secondDot.deactivate();
                    thirdDot.deactivate();
                    fourthDot.deactivate();
                    break;
                }
                case 1: {
                    firstDot.activate();
                    secondDot.deactivate();
                    thirdDot.deactivate();
                    fourthDot.deactivate();
                    break;

                }
                case 2: {
                    firstDot.activate();
                    secondDot.activate();
                    thirdDot.deactivate();
                    fourthDot.deactivate();
                    break;

                }
                case 3: {
                    firstDot.activate();
                    secondDot.activate();
                    thirdDot.activate();
                    fourthDot.deactivate();
                    break;

                }
                case 4: {
                    firstDot.activate();
                    secondDot.activate();
                    thirdDot.activate();
                    fourthDot.activate();
                    // Typing the fourth character submits on its own, so no Enter press is needed.
                    onPasswordComplete(editable.toString());
                    break;

                }

            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so the timer event is posted after the screen has
        // started finishing.
        if(clearTimeLimit){
            EventBus.getDefault().post(new JuvenileEvent(JuvenileEvent.EventType.START_TIMER));
        }
    }
}
