/*
 * Runs the account-deletion screen. The user ticks a read-confirmation toggle, enters a phone
 * number (filled in and locked when the stored login type is 1), requests an SMS code, and then
 * submits. Submission takes two network steps: validateRemoval checks the inputs and calls
 * fetchAssets, whose success opens a dialog showing the account's wealth, and only that dialog's
 * continue button calls confirmRemoval to send the deletion request. The isRequesting flag is
 * shared by these requests and is cleared first in each callback. A VerifyCodeTimer keeps the
 * get-code button disabled for 60 seconds after a code is sent and restores it when it finishes.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.PopupDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * RemoveAccountActivity [注销帐号]
 */
public class RemoveAccountActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private Button backButton;
    private TextView titleView;
    private LinearLayout readStateLayout;
    private View readStateIcon;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeView;
    private TextView submitView;
    /**
     * Recreated on every showAssetsDialog call; the abandon button dismisses whichever dialog was
     * created last.
     */
    private PopupDialog assetsDialog;

    /**
     * Null whenever no countdown is running; onFinish clears it so the next successful code
     * request builds a fresh timer.
     */
    private VerifyCodeTimer verifyTimer;
    /**
     * Loaded from preferences in init; its uid is sent as a parameter or formatted into the path
     * of each request here.
     */
    private UserInfo userInfo;
    /**
     * Set while a wealth or deletion request is in flight so repeated taps on submit or continue
     * do not send a second one.
     */
    private boolean isRequesting;
    /**
     * Toggled by tapping the read-state row; both the code request and the removal check test it
     * first, and the submit styling requires it.
     */
    private boolean isRead;

    /**
     * Checks run in a fixed order and the first failure picks the toast: not read, then an empty
     * phone, then a malformed phone. Only when all pass is the SMS request sent, with the phone,
     * the uid and fixed source and type values. The method then returns before the shared toast at
     * the end.
     */
    private void requestVerifyCode() {
        int msgResId;
        if (!isRead) {
            msgResId = R.string.remove_account_read_prompt;
        } else {
            String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                msgResId = R.string.remove_account_phone_type_in;
            } else if (!Utils.isValidPhone(phone)) {
                msgResId = R.string.remove_account_phone_format_error;
            } else {
                if (!isRequesting) {
                    String url = BaseHttpRequest.transform(NetConfig.DeleteSmsVerifyPath, 1);
                    RequestParams params = new RequestParams();
                    params.putParam("phone", phone);
                    params.putParam("source", 2);
                    params.putParam("type", 3);
                    params.putParam("uid", userInfo.getUid());
                    ResponseParser parser = new ResponseParser(2);
                    BaseHttpRequest httpRequest = new BaseHttpRequest(
                            url, params, parser, this);
                    // The callback treats the parsed result as a HashMap. On status 0 the button
                    // gets its disabled look and shows "60s" until the timer's first tick replaces
                    // the text; any other status shows the server's message.
                    httpRequest.executeTextDefault(new RequestListener() {
                        @Override
                        public void onRequestFinish(BaseHttpRequest httpReq, Object result) {
                            isRequesting = false;
                            HashMap hashMap = (HashMap) result;
                            if (hashMap != null) {
                                int statusCode = (int) hashMap.get(NetConfig.StatusCodeKey);
                                String message = (String) hashMap.get(NetConfig.MessageKey);
                                if (statusCode == 0) {
                                    getCodeView.setBackgroundResource(R.drawable.remove_account_verify_code_negative_bg);
                                    getCodeView.setText("60s");
                                    getCodeView.setEnabled(false);
                                    getCodeView.setTextColor(Color.parseColor("#888888"));
                                    // A timer left from an earlier send is reused; start()
                                    // restarts its full 60 second run.
                                    if (verifyTimer == null) {
                                        verifyTimer = new VerifyCodeTimer(60000, 1000);
                                    }
                                    verifyTimer.start();
                                    Utils.showToast("验证码已发送");
                                } else {
                                    Utils.showToast(message);
                                }
                            }
                        }
                    });
                }
                return;
            }
        }
        // Reached only from a failed check above, each of which has assigned msgResId.
        Utils.showToast(msgResId);
    }

    /**
     * Both input fields share this watcher, so any edit to either one re-evaluates the submit
     * button's look.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitButton();
        }
    };

    /**
     * Builds the dialog text as a label followed by the wealth number, with only the number
     * colored. For a wealth of 350, start is the label's length and the span covers exactly the
     * three digits "350". SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking
     * up the color. The abandon and continue buttons route back to this activity's onClick.
     */
    private void showAssetsDialog(int wealth) {
        assetsDialog = new PopupDialog();
        final View view = View.inflate(this, R.layout.remove_account_dialog_layout, null);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.remove_account_current_assets));
        int start = ssb.length();
        ssb.append(Integer.toString(wealth));
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#df60ff"));
        ssb.setSpan(span, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView assetsView = view.findViewById(R.id.tv_assets);
        assetsView.setText(ssb);
        view.findViewById(R.id.tv_abandon).setOnClickListener(this);
        view.findViewById(R.id.tv_continue).setOnClickListener(this);
        assetsDialog.showDialogWithStyle(this, view,
                1.0f, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                R.style.anim_sclae_inout_style, R.style.dialog);
    }

    /**
     * Applies the same ordered checks as requestVerifyCode, plus checks for an empty and a
     * malformed verification code. Passing them deletes nothing yet; it only starts the wealth
     * lookup that leads to the confirmation dialog.
     */
    private void validateRemoval() {
        int msgResId;
        if (!isRead) {
            msgResId = R.string.remove_account_read_prompt;
        } else {
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                msgResId = R.string.remove_account_phone_type_in;
            } else if (!Utils.isValidPhone(phone)) {
                msgResId = R.string.remove_account_phone_format_error;
            } else if (TextUtils.isEmpty(code)) {
                msgResId = R.string.remove_account_verify_code_type_in;
            } else if (!Utils.isValidCode(code)) {
                msgResId = R.string.remove_account_verify_code_format_error;
            } else {
                fetchAssets();
                return;
            }
        }
        Utils.showToast(msgResId);
    }

    /**
     * Changes only the colors and background; the submit view stays clickable and validateRemoval
     * still does the real checks. The null check is needed because init attaches the watcher to
     * phoneInput and may call setText on it before submitView is assigned.
     */
    private void updateSubmitButton() {
        if (submitView != null) {
            if (isRead && Utils.isValidPhone(phoneInput.getText().toString().trim()) &&
                    Utils.isValidCode(codeInput.getText().toString().trim())) {
                submitView.setBackgroundResource(R.drawable.remove_account_positive_bg);
                submitView.setTextColor(Color.WHITE);
            } else {
                submitView.setBackgroundResource(R.drawable.remove_account_negative_bg);
                submitView.setTextColor(Color.parseColor("#b0b0b0"));
            }
        }
    }

    /**
     * Formats the uid into the wealth path and sends a GET; the callback treats the result as a
     * JSONObject. On status 0 the dialog opens only if a "data" object exists, and optInt yields 0
     * when "wealth" is absent. A non-zero status shows the server's message.
     */
    private void fetchAssets() {
        if (!isRequesting) {
            isRequesting = true;
            String url = String.format(NetConfig.DeleteUserWealthPath, userInfo.getUid());
            url = BaseHttpRequest.transform(url, 1);
            RequestParams params = new RequestParams();
            ResponseParser parser = new ResponseParser(1);
            BaseHttpRequest httpRequest = new BaseHttpRequest(
                    url, params, parser, this);
            httpRequest.executeGet(new RequestListener() {
                @Override
                public void onRequestFinish(BaseHttpRequest httpReq, Object result) {
                    isRequesting = false;
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject != null) {
                        int statusCode = jsonObject.optInt(NetConfig.StatusCodeKey);
                        String message = jsonObject.optString(NetConfig.MessageKey);
                        if (statusCode == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                int wealth = data.optInt("wealth");
                                showAssetsDialog(wealth);
                            }
                        } else {
                            Utils.showToast(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Re-reads the phone and code at the moment continue is tapped, so edits made after submit are
     * what gets sent. On status 0 it clears stored messages through FoxMessageDao, sends a
     * broadcast with skip_to_page set to 1, closes the screen and shows a toast; otherwise the
     * server's message is shown.
     */
    private void confirmRemoval() {
        if (!isRequesting) {
            isRequesting = true;
            final String phone = phoneInput.getText().toString().trim();
            final String code = codeInput.getText().toString().trim();
            String url = String.format(NetConfig.DeleteAccountPath, userInfo.getUid());
            url = BaseHttpRequest.transform(url, 1);
            RequestParams params = new RequestParams();
            params.putParam("phone", phone);
            params.putParam("code", code);
            ResponseParser parser = new ResponseParser(1);
            BaseHttpRequest httpRequest = new BaseHttpRequest(
                    url, params, parser, this);
            httpRequest.executeTextDefault(new RequestListener() {
                @Override
                public void onRequestFinish(BaseHttpRequest httpReq, Object result) {
                    isRequesting = false;
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject != null) {
                        int statusCode = jsonObject.optInt(NetConfig.StatusCodeKey);
                        String message = jsonObject.optString(NetConfig.MessageKey);
                        if (statusCode == 0) {
                            FoxMessageDao.getInstance().deleteAllFoxMessages();
                            Intent intent = new Intent();
                            intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                            // Setting the package limits delivery of the broadcast to this app.
                            intent.setPackage(getPackageName());
                            intent.putExtra("skip_to_page", 1);
                            sendBroadcast(intent);
                            finish();
                            Utils.showToast("账号已注销，您已退出!");
                        } else {
                            Utils.showToast(message);
                        }
                    }
                }
            });
        }
    }

    /**
     * When the login type is 1, the phone comes from the stored profile and the field is disabled,
     * so both the code request and the deletion use that number.
     */
    @Override
    public void init() {
        titleLayout = findViewById(R.id.btn_title_relative);
        titleLayout.setBackgroundColor(Color.WHITE);
        backButton = findViewById(R.id.btn_nav_left);
        backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_black);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.remove_account);
        readStateLayout = findViewById(R.id.ll_read_state);
        readStateLayout.setOnClickListener(this);
        readStateIcon = findViewById(R.id.view_read_state);
        phoneInput = findViewById(R.id.et_phone_number);
        phoneInput.addTextChangedListener(inputWatcher);
        phoneInput.setOnClickListener(this);
        codeInput = findViewById(R.id.et_verify_code);
        codeInput.addTextChangedListener(inputWatcher);
        codeInput.setOnClickListener(this);
        getCodeView = findViewById(R.id.tv_get_verify_code);
        getCodeView.setOnClickListener(this);
        userInfo = PreferenceUtils.loadUser(this);
        if (userInfo.getLoginType() == 1) {
            phoneInput.setText(userInfo.getPhone());
            phoneInput.setEnabled(false);
        }
        submitView = findViewById(R.id.tv_remove_account);
        submitView.setOnClickListener(this);
    }

    /**
     * The dialog's buttons also arrive here, since showAssetsDialog registers this activity as
     * their listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_get_verify_code:
                requestVerifyCode();
                break;
            case R.id.ll_read_state:
                // The flag, the icon and the submit styling are updated together so the visible
                // state matches what the checks read.
                isRead = !isRead;
                if (isRead) {
                    readStateIcon.setBackgroundResource(R.drawable.remove_account_has_read);
                } else {
                    readStateIcon.setBackgroundResource(R.drawable.remove_account_not_read);
                }
                updateSubmitButton();
                break;
            case R.id.tv_remove_account:
                validateRemoval();
                break;
            case R.id.tv_abandon:
                assetsDialog.dismiss();
                break;
            case R.id.tv_continue:
                confirmRemoval();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remove_account_activity);
        init();
    }

    @Override
    public void refresh(Object... params) {

    }

    /**
     * Drives the get-code cooldown and owns the button's look while it runs.
     */
    private class VerifyCodeTimer extends CountDownTimer {
        private long interval;

        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Kept so onTick can turn the remaining milliseconds into whole ticks.
            this.interval = countDownInterval;
        }

        @Override
        public void onFinish() {
            // Clearing the field lets requestVerifyCode create a new timer on the next success.
            verifyTimer = null;
            getCodeView.setBackgroundResource(R.drawable.remove_account_verify_code_positive_bg);
            getCodeView.setTextColor(Color.WHITE);
            getCodeView.setText(R.string.remove_account_get_verify_code);
            getCodeView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 42700 ms left with a 1000 ms interval gives 42, shown as
            // "42s".
            long time = millisUntilFinished / interval;
            if (time >= 0) {
                getCodeView.setText(time + "s");
            }
        }
    }
}
