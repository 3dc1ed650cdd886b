/*
 * Registration form with account and password fields, a gender choice and an agreement toggle.
 * initViews wires the views and sets the defaults (male selected, agreement on). The register
 * button runs submitRegister, which validates the input locally and then calls checkAccount; that
 * sends request 10054 through the base activity with responseHandler as the reply target.
 * handleResponse clears the request flag and, on status 0, opens NickNamAfterRegisterActivity with
 * the room id, credentials, register type and gender; otherwise it shows the server message.
 * Tapping a gender also writes a default avatar JPEG into the cache directory.
 */
package com.alsania.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NickNamAfterRegisterActivity;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * 用户注册
 */
public class LehaiRegFragment extends BaseFragment implements View.OnClickListener {

    private EditText accountInput;
    private Button agreeButton, maleButton, femaleButton;
    private TextView agreementText;
    private RelativeLayout containerLayout;
    private ScrollView scrollRoot;
    private EditText passwordInput;
    private Button registerButton;
    private String account, password;
    private InputMethodManager inputMethodManager;

    private int gender;
    private int roomId;
    private String registerType;
    private Bitmap avatarBitmap;
    private Context context;
    /**
     * Prevents a second account check while one is pending; set in checkAccount and cleared only
     * in handleResponse.
     */
    private boolean requesting;
    /**
     * Messages are unpacked as what, obj, arg1, so handleResponse finds the result map at index 1.
     * Any exception thrown while handling is caught and printed here, so a malformed reply does
     * not escape the handler.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (responseHandler == null) return;
            try {
                handleResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The room id is stored under "roomid", read back in onCreate and forwarded to the next
     * screen.
     */
    public static LehaiRegFragment newInstance(int roomId) {
        LehaiRegFragment fragment = new LehaiRegFragment();
        Bundle args = new Bundle();
        args.putInt("roomid", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    private void submitRegister() {
        // Both values are trimmed, so input made only of spaces counts as empty.
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // Checks run in a fixed order: empty account, empty password, account format, password
        // format, gender, agreement. The first failure shows a toast and stops; a field failing
        // its format check is also cleared.
        if (TextUtils.isEmpty(account)) {
            Utils.showToast(context, getString(R.string.input_login_name));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Utils.showToast(context, getString(R.string.input_pwd));
            return;
        }

        if (!Utils.isValidAccount(account)) {
            Utils.showToast(context, getString(R.string.error_login_name));
            accountInput.setText("");
            return;
        }

        if (!Utils.isValidPassword(password)) {
            Utils.showToast(context, getString(R.string.error_pwd));
            passwordInput.setText("");
            return;
        }


        // Only 1 (male) or 2 (female) are accepted; initViews sets 1, so this fails only if gender
        // was never set.
        if (gender != 1 && gender != 2) {
            Utils.showToast(context, getString(R.string.select_gender));
            return;
        }

        if (!agreeButton.isSelected()) {
            Utils.showToast(context, getString(R.string.register_disagree_note));
            return;
        }
        // The keyboard is hidden before the progress dialog appears.
        inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
        // Fixed register type, passed on to the next activity along with the credentials.
        registerType = "username";
        checkAccount();
    }

    private void checkAccount() {
        if (requesting) {
            return;
        }
        // Set before the request is queued, so repeated taps return early until handleResponse
        // clears it.
        requesting = true;
        Utils.showProgressDialog(context, getString(R.string.check_account), false, false);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("value", account);
        map.put("type", "account");
        // Request code 10054 checks whether the value under "value" is taken, with "type" set to
        // "account".
        ServiceRequest request = new ServiceRequest(10054, map);
        getBaseActivity().addTask(request, getBaseActivity(), responseHandler);
    }

    private void openAgreement() {
        Intent intent = new Intent();
        intent.setClass(context, HtmlDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", "https://www.app-portal.example/mobile/m_agreement.html");
        startActivity(intent);
    }

    @Override
    public void refreshData() {
        // Refreshing the page only hides the keyboard.
        inputMethodManager.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
    }

    protected void updateNextButton(boolean hasText) {
        if (hasText) {
            registerButton.setBackgroundResource(R.drawable.custom_next_button);
        } else {
            registerButton.setBackgroundResource(R.drawable.custom_next_gray_button);
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike submitRegister this does not trim, so a field holding only spaces still turns
            // the button to its active style.
            boolean hasText = false;
            if (!TextUtils.isEmpty(accountInput.getText()) &&
                    !TextUtils.isEmpty(passwordInput.getText()))
                hasText = true;

            updateNextButton(hasText);
        }
    };

    protected void handleResponse(Object... param) {
        // Cleared first, before the null check, so another attempt is possible even when no result
        // map came back.
        requesting = false;
        Utils.dismissProgressDialog(context);

        final HashMap<String, Object> relust = (HashMap<String, Object>) param[1];
        if (relust == null) {
            return;
        }
        // The status must be present: a missing value throws on unboxing, and the handler's catch
        // absorbs it.
        int statusCode = (Integer) relust.get(NetConfig.StatusCodeKey);
        final String message = (String) relust.get(NetConfig.MessageKey);

        switch (statusCode) {
            case 0:
                // Status 0 means the account passed the check; every collected value goes to the
                // next screen.
                final Intent data = new Intent(context, NickNamAfterRegisterActivity.class);
                data.putExtra("roomid", roomId);
                data.putExtra("account", account);
                data.putExtra("password", password);
                data.putExtra("registerType", registerType);
                data.putExtra("gender", gender);
                startActivity(data);
                break;

            default:
                Utils.showToast(context, message);
                break;
        }

    }

    @Override
    protected View createView() {
        // Inflated with no parent; BaseFragment calls initViews to look up the views from it.
        return View.inflate(getActivity(), R.layout.lehai_reg_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        context = getActivity();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        accountInput = (EditText) findView(R.id.et_lehai_reg_account);
        passwordInput = (EditText) findView(R.id.et_reg_password);
        maleButton = (Button) findView(R.id.btn_register_gender_man);
        femaleButton = (Button) findView(R.id.btn_register_gender_woman);
        registerButton = (Button) findView(R.id.btn_lehai_reg);
        agreeButton = (Button) findView(R.id.btn_reg_agree);
        agreementText = (TextView) findView(R.id.tv_reg_lehai_agreement);
        scrollRoot = (ScrollView) findView(R.id.sv_reg_list_root);
        containerLayout = (RelativeLayout) findView(R.id.rl_reg_container);
        containerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountInput.hasFocus()) {
                    accountInput.clearFocus();
                }
                if (passwordInput.hasFocus()) {
                    passwordInput.clearFocus();
                }
                scrollRoot.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        accountInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);

        // Defaults: agreement accepted and male selected, matching gender 1. No avatar file is
        // written until a gender button is tapped.
        agreeButton.setSelected(true);
        maleButton.setSelected(true);
        gender = 1;
        femaleButton.setSelected(false);

        accountInput.setFocusable(true);
        accountInput.setFocusableInTouchMode(true);
        accountInput.requestFocus();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_lehai_reg:
                submitRegister();
                break;
            case R.id.btn_reg_agree:
                // Flips the selected state, which submitRegister reads as acceptance of the
                // agreement.
                if (agreeButton.isSelected()) {
                    agreeButton.setSelected(false);
                } else {
                    agreeButton.setSelected(true);
                }
                break;
            case R.id.btn_register_gender_man:
                gender = 1;
                maleButton.setSelected(true);
                femaleButton.setSelected(false);
                try {
                    // The raw drawable is decoded and written as file_avatar.jpg; both gender
                    // buttons use that name, so the latest choice overwrites the earlier file.
                    // Errors are printed and the selection still stands.
                    avatarBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.boy_avatar));
                    saveAvatar(avatarBitmap, "file_avatar.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_register_gender_woman:
                gender = 2;
                maleButton.setSelected(false);
                femaleButton.setSelected(true);
                try {
                    avatarBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.girl_avatar));
                    saveAvatar(avatarBitmap, "file_avatar.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_reg_lehai_agreement:
                openAgreement();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments, as set by newInstance; a fragment created without them fails here.
        roomId = getArguments().getInt("roomid");
    }

    private boolean saveAvatar(Bitmap avatarBitmap, String filaName) {
        FileOutputStream file = null;
        // Despite its name, dir is the target file inside the app's cache directory.
        File dir = new File(context.getCacheDir(), filaName);
        try {
            file = new FileOutputStream(dir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // Writes JPEG at quality 100 and returns whether compress reported success.
        boolean isSave = avatarBitmap.compress(
                Bitmap.CompressFormat.JPEG, 100, file);

        return isSave;
    }
}
