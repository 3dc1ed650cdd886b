/*
 * Runs a phone-number login screen that uses a one-time pin. The user can pick a country code from
 * a letter-indexed dialog, asks for a pin, and then logs in. The server's isnewreg flag decides
 * the next screen: new accounts go to nickname setup and existing ones go to the loading screen. A
 * single requesting flag keeps only one pin or login request in flight at a time. The handler
 * drives a 60-second resend lock through countdownSeconds and also delivers task results to
 * onTaskResult. initViews must run before any click, because it creates the views, randomSuffix
 * and the country dialog.
 */
package com.alsania.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.ContactAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.LabelInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.NickNamAfterRegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.ContactComparator;
import com.alsania.view.DialogManager;
import com.alsania.view.SideBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhoneRegFragment extends BaseFragment implements View.OnClickListener {
    private DialogManager pinyinHelper;

    private EditText phoneInput;
    private EditText pinInput;
    private Button getPinButton;
    private Button registerButton;
    private ScrollView rootScroll;
    private Context context;
    private LabelInfo selectedCountry;
    private ListView countryListView;
    private ContactAdapter countryAdapter;
    private Dialog countryDialog;
    private Button backButton;
    private TextView titleText;
    private SideBar sideBar;
    private ContactComparator pinyinComparator;

    private List<LabelInfo> countryList;
    private InputMethodManager inputMethodManager;// 软盘锁盘控制器
    private String password;
    /**
     * Set once in initViews to a four-digit value. It is sent as the login token and is also built
     * into the password stored after login.
     */
    private int randomSuffix = 0;
    private String pin;
    private String registerType;
    private String phoneNumber;

    /**
     * Shared by requestPinCode, loginByMobile and onTaskResult. While it is true, taps on either
     * button start no new request.
     */
    private boolean requesting;
    private int roomId;
    private RelativeLayout phoneTagLayout;
    private TextView phoneTagText;
    /**
     * The message "what" code (1) that the handler treats as a countdown tick. Any other code is
     * passed to onTaskResult.
     */
    private int countdownMessage = 1;
    private int countdownSeconds;
    /**
     * Mirrors countdownSeconds > 0 and is set in updatePinButton. onClick ignores pin taps while
     * it is true.
     */
    private boolean pinButtonDisabled;
    /**
     * onClick reads this right after requestPinCode to decide whether to move focus to the pin
     * field.
     */
    private boolean pinRequested;

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This only changes the button's alpha and never disables it, so onLoginClicked checks
            // both fields again.
            boolean enabled = true;
            if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(pinInput.getText())) {
                enabled = false;
            }
            updateRegisterButton(enabled);
        }

    };
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * fragment. It carries both countdown ticks and task results.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            try {
                // Each tick decrements first and then redraws. Starting from 60, the first tick
                // shows 59, and ticks repeat every 1000 ms until 0 restores the normal button and
                // stops sending.
                if (msg.what == countdownMessage) {
                    countdownSeconds--;
                    updatePinButton();
                    if (countdownSeconds > 0) {
                        sendEmptyMessageDelayed(countdownMessage, 1000);
                    }
                } else {
                    onTaskResult(msg.what, msg.obj, msg.arg1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets each item's desc to its section letter and changes the list in place. The returned list
     * is the same one that was passed in.
     */
    private List<LabelInfo> assignSections(List<LabelInfo> countryList) {
        LabelInfo itemInfo;
        String pinYinName;
        String section;
        for (int i = 0; i < countryList.size(); i++) {
            itemInfo = new LabelInfo();
            pinYinName = pinyinHelper.toPinyin(countryList.get(i).getTitle());
            // The first character of the pinyin is upper-cased. If pinyin starts with "r", the
            // desc becomes "R"; if it starts with a digit, the desc becomes "#". An empty pinyin
            // string makes substring throw.
            section = pinYinName.substring(0, 1).toUpperCase();
            if (section.matches("[A-Z]")) {
                countryList.get(i).setDesc(section.toUpperCase());
            } else {
                countryList.get(i).setDesc("#");
            }
        }
        return countryList;
    }

    /**
     * Sets the dialog window's width to the full display width in pixels. onClick calls this
     * before every show.
     */
    private void setDialogWidth(Dialog dialog) {
        Display displayMetrics = getBaseActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = displayMetrics.getWidth();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * initViews reads the room id back with getArguments().getInt("roomid"), so the fragment must
     * be created through this method.
     */
    public static PhoneRegFragment newInstance(int roomid) {
        PhoneRegFragment f = new PhoneRegFragment();
        Bundle args = new Bundle();
        args.putInt("roomid", roomid);
        f.setArguments(args);
        return f;
    }

    /**
     * Checks the phone field first and then the pin field, showing one toast and stopping at the
     * first empty one. The keyboard is hidden only when both are filled.
     */
    private void onLoginClicked() {
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Login").withPage("MobileLoginPage").withAction("LoginButton").withType(EventType.Click).getEvent());
        phoneNumber = phoneInput.getText().toString().trim();
        pin = pinInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Utils.showToast(context, getString(R.string.register_get_pin_num_note));
            return;
        }
        if (TextUtils.isEmpty(pin)) {
            Utils.showToast(context, getString(R.string.input_code));
            return;
        }

        // 登陆也关闭输入法
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        // Passed on to the nickname screen if the server reports a new registration.
        registerType = "mobile";
        loginByMobile();
    }

    private void loginByMobile() {
        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Utils.showToast(context, R.string.register_get_pin_num_note);
            return;
        }
        // If a pin or login request is already in flight, the tap does nothing and no toast is
        // shown.
        if (!requesting) {
            requesting = true;
            Utils.showProgressDialog(context, getString(R.string.logining), false, false);

            RequestParams params = new RequestParams();
            params.putParam("account", phoneNumber);
            // The login sends the per-screen random token together with the pin as "pass".
            params.putParam("token", randomSuffix);
            params.putParam("pass", pin);
            String url = BaseHttpRequest.transform(NetConfig.LoginMobilePath, 0);
            ResponseParser parser = new ResponseParser(1);
            BaseHttpRequest request = new BaseHttpRequest(url, params, parser, context);
            request.executeTextDefault(new RequestListener() {
                @Override
                public void onRequestFinish(BaseHttpRequest request,
                                            Object response) {
                    // Cleared before the null check, so a network failure still lets the user tap
                    // again.
                    requesting = false;
                    Utils.dismissProgressDialog(context);
                    if (response == null) {
                        Utils.showToast(context, R.string.network_error);
                        return;
                    }
                    JSONObject responseObject = (JSONObject) response;
                    int statusCode = responseObject.optInt("statuscode");
                    String message = responseObject.optString("message");
                    if (statusCode == 0) {
                        // The code expects a data object whenever statuscode is 0.
                        JSONObject data = responseObject.optJSONObject("data");
                        int registered = data.optInt("isnewreg");
                        if (registered == 0)// 已经注册 登录成功、
                        {
                            UserLoginPrefs userSession = UserLoginPrefs.getInstance();
                            userSession.setLoginType(0);
                            userSession.setFastLogin(true);
                            // The stored password is "mb" + token + pin. For example, token 4821
                            // and pin "123456" give "mb4821123456".
                            userSession.setAccount(0, phoneNumber, "mb" + randomSuffix + pin);
                            Intent intent = new Intent(context, LoadingActivity.class);
                            AppLog.logDebug("roomid", getClass().getSimpleName() + "  roomid is " + roomId);
                            intent.putExtra("roomid", roomId);
                            startActivity(intent);
                            ShowSelfApp.setAppLaunched(false);
                            // The host activity is finished once LoadingActivity has been started.
                            getBaseActivity().finish();
                            PhotoUtils.afterLogin();
                            // 新注册
                        } else if (registered == 1) {
                            Intent intent = new Intent(context, NickNamAfterRegisterActivity.class);
                            intent.putExtra("roomid", roomId);
                            intent.putExtra("account", phoneNumber);
                            intent.putExtra("password", "mb" + randomSuffix + pin);
                            intent.putExtra("registerType", registerType);
                            startActivity(intent);
                        }
                    } else if (statusCode == NetConfig.ErrorCodeMinus1122 && !TextUtils.isEmpty(message)) {
                        ArmyDialogs.showOffNumberDialog(context, message);
                    } else {
                        Utils.showMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Checks the phone number before anything else: an empty number clears pinRequested, and any
     * length other than 11 stops with a toast.
     */
    private void requestPinCode() {
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Login").withPage("MobileLoginPage").withAction("VerifyCodeButton").withType(EventType.Click).getEvent());
        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {// 手机号为空
            Utils.showToast(context, R.string.register_get_pin_num_note);
            pinRequested = false;
            return;
        }
        // This branch leaves pinRequested unchanged, so onClick moves focus based on its earlier
        // value.
        if (!TextUtils.isEmpty(phoneNumber) && (phoneNumber.length() != 11)) {
            Utils.showToast(context, getString(R.string.register_phone_num_nonstandard));
            return;
        }
        if (!requesting) {
            requesting = true;
            // Set when the request starts, not when it succeeds, so focus moves to the pin field
            // as soon as it is sent.
            pinRequested = true;
            Utils.showProgressDialog(context, getString(R.string.getpining), false, false);

            RequestParams params = new RequestParams();
            params.putParam("type", 3);
            params.putParam("mobile", phoneNumber);
            // Country code 86 is used until the user picks an entry in the country dialog.
            params.putParam("country", selectedCountry != null ? selectedCountry.getCount() : 86);

            String url = BaseHttpRequest.transform(NetConfig.GetCodeLegacyPath, 0);// 获取验证码
            ResponseParser parser = new ResponseParser(1);
            BaseHttpRequest request = new BaseHttpRequest(url, params, parser, context);
            request.executeTextDefault(new RequestListener() {
                @Override
                public void onRequestFinish(BaseHttpRequest request,
                                            Object response) {
                    requesting = false;
                    Utils.dismissProgressDialog(context);
                    if (response == null) {
                        Utils.showToast(context, R.string.network_error);
                        return;
                    }
                    JSONObject responseObject = (JSONObject) response;
                    int statusCode = responseObject.optInt("statuscode");
                    String message = responseObject.optString("message");
                    if (statusCode == 0) {
                        // The tick is queued first and the seconds are set second; the handler
                        // reads countdownSeconds only when the tick runs.
                        handler.sendEmptyMessage(countdownMessage);
                        countdownSeconds = 60;
                    }
                    // The server's message is shown as a toast for both success and failure.
                    Utils.showToast(context, message);
                }
            });
        }
    }

    @Override
    public void refreshData() {
        // 收起键盘
        inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
    }

    /**
     * Both branches use the same drawable; only the alpha changes, 255 when ready and 145 when
     * not.
     */
    protected void updateRegisterButton(boolean isOK) {
        if (isOK) {
            registerButton.setBackgroundResource(R.drawable.register_finish_bg);
            registerButton.getBackground().setAlpha(255);
        } else {
            registerButton.setBackgroundResource(R.drawable.register_finish_bg);
            registerButton.getBackground().setAlpha(145);
        }
    }

    /**
     * result[0] is the request code and result[1] is a map. A null map only dismisses the progress
     * dialog and clears requesting.
     */
    public void onTaskResult(Object... result) {
        Utils.dismissProgressDialog(context);
        requesting = false;
        HashMap<String, Object> map = (HashMap<String, Object>) result[1];
        int requestCode = (Integer) result[0];

        if (map != null) {
            int code = (Integer) map.get(NetConfig.StatusCodeKey);
            String message = (String) map.get(NetConfig.MessageKey);
            if (code == 0) {
                // On code 0, request 20019 opens nickname setup with no toast, 10054 starts the
                // 60-second countdown and then shows the toast, and any other code is silent. A
                // non-zero code always shows the message.
                if (requestCode == 20019)// 注册
                {
                    Intent intent = new Intent(context, NickNamAfterRegisterActivity.class);
                    intent.putExtra("roomid", roomId);
                    intent.putExtra("account", phoneNumber);
                    intent.putExtra("password", password);
                    intent.putExtra("registerType", registerType);
                    startActivity(intent);
                    return;
                } else if (requestCode == 10054) {
                    handler.sendEmptyMessage(countdownMessage);
                    countdownSeconds = 60;
                } else {
                    return;
                }
            }
            Utils.showToast(context, message);
        }
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.phone_reg_fragment_layout_copy, null);
    }

    @Override
    public void initViews() {
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Login").withPage("MobileLoginPage").withAction("Page").withType(EventType.View).getEvent());
        context = getActivity();
        roomId = getArguments().getInt("roomid");
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Math.random() is in [0,1), so the value lies between 1000 and 9999. For example, 0.5
        // gives 5500.
        randomSuffix = (int) (Math.random() * 9000.0 + 1000.0);
        phoneInput = (EditText) findView(R.id.et_phone_reg_num);
        pinInput = (EditText) findView(R.id.et_reg_pin);
        getPinButton = (Button) findView(R.id.btn_reg_get_pin);
        registerButton = (Button) findView(R.id.btn_phone_reg);
        // Starts faded to match the empty fields. inputWatcher updates it after each edit.
        registerButton.getBackground().setAlpha(145);
        phoneTagText = (TextView) findView(R.id.tv_reg_phone_tag);
        phoneTagLayout = (RelativeLayout) findView(R.id.rl_reg_phone_tag);

        getPinButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneTagLayout.setOnClickListener(this);
        rootScroll = (ScrollView) findView(R.id.sv_reg_list_root);
        pinButtonDisabled = false;
        phoneInput.addTextChangedListener(inputWatcher);
        pinInput.addTextChangedListener(inputWatcher);
        // The country dialog is built once here and reused for every later tap on the country row.
        initCountryDialog();
    }

    protected void updatePinButton() {
        // Applies both the flag and the button look from the current countdownSeconds. At 0 it
        // restores the normal text, size 15 and background.
        pinButtonDisabled = countdownSeconds > 0;
        if (countdownSeconds > 0) {
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
            getPinButton.setTextSize(13);
            getPinButton.setText(countdownSeconds + "s后点此重发");
        } else {
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
            getPinButton.setTextSize(15);
            getPinButton.setText(getString(R.string.register_pin_button));
        }
    }

    /**
     * Builds the country picker. The list is loaded, given section letters, sorted with
     * ContactComparator and handed to the adapter.
     */
    public void initCountryDialog() {
        countryDialog = new Dialog(context, R.style.armydialog);
        countryDialog.setCanceledOnTouchOutside(true);
        countryDialog.setContentView(R.layout.dialog_country_area);
        backButton = (Button) countryDialog.findViewById(R.id.btn_nav_left);
        titleText = (TextView) countryDialog.findViewById(R.id.tv_nav_title);
        titleText.setText("选择分区号");
        sideBar = (SideBar) countryDialog.findViewById(R.id.fast_scroller);
        countryListView = (ListView) countryDialog.findViewById(R.id.lv_country_content);
        pinyinHelper = DialogManager.getInstance();
        pinyinComparator = new ContactComparator();
        countryList = Utils.getCountryList();
        countryList = assignSections(countryList);
        // The list is sorted after assignSections, so every item already has its section letter
        // when sorting and adapter lookups run.
        Collections.sort(countryList, pinyinComparator);
        countryAdapter = new ContactAdapter(context, countryList);
        countryListView.setAdapter(countryAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryDialog.dismiss();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterTouchListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no item has that letter, and then the list
                // does not scroll.
                int position = countryAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryListView.setSelection(position);
                }
            }
        });
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCountry = (LabelInfo) countryAdapter.getItem(position);
                // The label shows "+", the code, three spaces and the title. For example, code 86
                // gives "+86   " followed by the title.
                phoneTagText.setText("+" + selectedCountry.getCount() + "   " + selectedCountry.getTitle());
                countryDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Pin taps are ignored during the countdown. After a pin request starts, focus moves from
        // the phone field to the pin field.
        switch (v.getId()) {
            case R.id.btn_reg_get_pin:// 获取验证码
                if (pinButtonDisabled) {
                    return;
                }
                requestPinCode();
                if (pinRequested)//点击获取验证码 光标跳到第二个输入框
                {
                    phoneInput.clearFocus();
                    pinInput.requestFocus();
                }
                break;
            case R.id.btn_phone_reg:// 登录
                onLoginClicked();
                break;
            case R.id.rl_reg_phone_tag:// 国家代码点击
                setDialogWidth(countryDialog);
                countryDialog.show();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Removes any pending tick so the countdown stops touching the button once the fragment is
        // destroyed.
        handler.removeMessages(countdownMessage);
        super.onDestroy();
    }
}
