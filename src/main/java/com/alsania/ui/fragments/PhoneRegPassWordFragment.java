/*
 * Runs a password login screen. doLogin checks connectivity, the two fields and the password rule,
 * shows a loading indicator, and hands a ServiceRequest with code 10000 to the host activity's
 * addTask together with this fragment's handler. The handler passes the result on to onTaskResult.
 * On success, onTaskResult saves the account, records it in the history list once, opens the
 * loading screen with the room id argument and finishes the activity. userSession and the views
 * are set in initViews, which must run before any click or result arrives.
 */
package com.alsania.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.AppInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 密码登录界面
 */
public class PhoneRegPassWordFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private Context context;
    private InputMethodManager inputMethodManager;// 软盘锁盘控制器
    private String password;
    private String phoneNumber;
    private UserLoginPrefs userSession;

    /**
     * The login button only fades (alpha 145 when a field is empty, 255 when both are filled) and
     * stays clickable, so doLogin checks the fields again.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean enabled = true;
            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                enabled = false;
            }
            updateLoginButton(enabled);
        }

    };
    /**
     * Every message, whatever its code, is passed to onTaskResult. Exceptions thrown there, such
     * as a failed cast, are printed and go no further.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            int msgId = msg.what;
            try {
                onTaskResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * onTaskResult reads the room id back from the arguments, so the fragment must be created
     * through this method.
     */
    public static PhoneRegPassWordFragment newInstance(int roomid) {
        PhoneRegPassWordFragment f = new PhoneRegPassWordFragment();
        Bundle args = new Bundle();
        args.putInt("roomid", roomid);
        f.setArguments(args);
        return f;
    }

    /**
     * The checks run in order: network, phone, password, then the password rule. The first failure
     * shows a toast and no request is sent.
     */
    private void doLogin() {
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Login").withPage("PasswordLoginPage").withAction("LoginButton").withType(EventType.Click).getEvent());
        if (!Utils.isNetworkAvailable(getBaseActivity())) {
            Utils.showToast(context, getResources().getString(R.string.no_connectivity_internet));
            return;
        }
        phoneNumber = phoneInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        if (phoneNumber == null || phoneNumber.equals("")) {
            Utils.showToast(context, R.string.input_login_username);
            return;
        }
        if (password == null || password.equals("")) {
            Utils.showToast(context, R.string.input_pwd);
            return;
        }
        if (!Utils.isValidPassword(password)) {
            Utils.showToast(R.string.error_pwd);
            return;
        }
        Utils.showLoading(context);
        HashMap<Object, Object> requestSource = new HashMap<Object, Object>();
        requestSource.put("account", phoneNumber);
        requestSource.put("password", password);
        // Request code 10000 is the only code that onTaskResult acts on.
        ServiceRequest s = new ServiceRequest(10000, requestSource);
        getBaseActivity().addTask(s, context, handler);
    }

    @Override
    public void refreshData() {
        // 收起键盘
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    protected void updateLoginButton(boolean isOK) {
        if (isOK) {
            loginButton.setBackgroundResource(R.drawable.register_finish_bg);
            loginButton.getBackground().setAlpha(255);
        } else {
            loginButton.setBackgroundResource(R.drawable.register_finish_bg);
            loginButton.getBackground().setAlpha(145);
        }
    }

    /**
     * The activity is unregistered from RequestDispatcher and the dialog is dismissed before the
     * null-map check, so this runs even when no map arrives.
     */
    public void onTaskResult(Object... result) {
        RequestDispatcher.unregisterActivity(getBaseActivity());
        Utils.dismissProgressDialog(context);
        int requestCode = (Integer) result[0];
        HashMap<String, Object> map = (HashMap<String, Object>) result[1];
        if (map == null) {
            return;
        }
        if (requestCode == 10000) {
            int code = (Integer) map.get(NetConfig.StatusCodeKey);
            String message = (String) map.get(NetConfig.MessageKey);
            if (code == 0) {
                userSession.setLoginType(0);
                userSession.setAccount(0, phoneNumber, password);
                // The account is added to the history list only if that phone and user id pair is
                // not already in it, so repeated logins create no duplicates.
                if(!userSession.hasHistoryUser(phoneNumber, AppInfo.getInstance().getUserId())){
                    userSession.addHistoryUser(phoneNumber, AppInfo.getInstance().getUserId());
                }
                Intent intent = new Intent(context, LoadingActivity.class);
                intent.putExtra("roomid", getArguments().getInt("roomid"));
                startActivity(intent);
                ShowSelfApp.setAppLaunched(false);
                getBaseActivity().finish();
            } else if (code == NetConfig.ErrorCodeMinus1122 && !TextUtils.isEmpty(message)) {
                ArmyDialogs.showOffNumberDialog(context, message);
            } else {
                Utils.showMessage(message);
            }
        }
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.phone_reg_fragment_layout_password, null);
    }

    @Override
    public void initViews() {
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Login").withPage("PasswordLoginPage").withAction("Page").withType(EventType.View).getEvent());
        context = getActivity();
        userSession = UserLoginPrefs.getInstance();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        phoneInput = (EditText) findView(R.id.et_phone_reg_num);
        passwordInput = (EditText) findView(R.id.et_reg_password);
        loginButton = (Button) findView(R.id.btn_phone_reg);
        // Starts faded, because both fields are empty when the screen opens.
        loginButton.getBackground().setAlpha(145);
        loginButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_phone_reg:// 登录
                doLogin();
                break;
            case R.id.btn_nav_left:
                getBaseActivity().finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
