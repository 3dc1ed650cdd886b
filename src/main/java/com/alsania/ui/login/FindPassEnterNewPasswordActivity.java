/*
 * Lets the user set a new password as the last step of password recovery, using the account and
 * token passed in the launching Intent. onCreate reads those extras and wires the buttons, and the
 * finish button runs submit. submit validates both fields and sends the account, new password and
 * token as request 10131. The response comes back through refresh, which on success saves the new
 * password into the stored login account and opens HomeActivity. The submitting flag is set in
 * submit and cleared in refresh, so a second tap cannot send a duplicate request.
 */
package com.alsania.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class FindPassEnterNewPasswordActivity extends BaseActivity {
   
    /**
     * Both come from the Intent extras read in onCreate and are sent unchanged with the request;
     * either is null if the launching Intent did not include it.
     */
    private  String account;
    private  String token; 
    /**
     * manager and info are captured in submit and read again in refresh, so refresh depends on
     * submit having run first.
     */
    private UserLoginPrefs manager;
    private HashMap<Object, Object> info;
    
    private Button navLeftButton;
    private TextView titleText;
    private Button finishButton;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    
    /**
     * True from the moment a request is queued until refresh runs; while it is true, further taps
     * still run validation but send nothing.
     */
    private boolean submitting = false;
    private String newPassword;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            
            int id = v.getId();
            
            switch (id) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_findpass_finish:
                    submit();
                    break;
                default:
                    break;
            }
            
        }
    };
    
    /**
     * Checks run in order and stop at the first failure with a toast: empty new password, empty
     * confirmation, mismatch, then Utils.isValidPassword. Both inputs are trimmed first, so "abc1
     * " and "abc1" count as equal.
     */
    private void submit() {
        manager = UserLoginPrefs.getInstance();
         info = manager.getAccountInfo(manager.getLoginType());
        
        //检查输入合法性
        newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPassword)) {
            Utils.showToast(FindPassEnterNewPasswordActivity.this, R.string.input_pwd);
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Utils.showToast(FindPassEnterNewPasswordActivity.this, R.string.input_pwd);
            return;
        } else if (!confirmPassword.equals(newPassword)) {
            Utils.showToast(FindPassEnterNewPasswordActivity.this, R.string.pw_not_equal);
            return;
        } else {
            // confirmPassword equals newPassword at this point, so checking either one gives the
            // same answer.
            boolean flag = Utils.isValidPassword(confirmPassword);
            if (!flag) {
                Utils.showToast(FindPassEnterNewPasswordActivity.this, R.string.error_pwd);
                return;
            }
        }
        
        if (!submitting) {
            submitting = true;
            Utils.showLoading(this);
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("account", account);
            params.put("password", newPassword);
            params.put("token", token);
            addTask(new ServiceRequest(10131, params), this);
        }
    }

    /**
     * params[1] carries the response map and params[0] is not read here. A null result skips
     * straight to unregistering and leaves the screen as it was.
     */
    @Override
    public void refresh(Object... params) {
        Utils.dismissLoading(this);
        submitting = false;
        
        HashMap<String,Object> result = (HashMap<String,Object>)params[1];
        
        if(result != null) {
            int code = (Integer)result.get(NetConfig.StatusCodeKey);
            String message = (String)result.get(NetConfig.MessageKey);
            
            if(NetConfig.DefaultCode == code) {
                Utils.showToast(FindPassEnterNewPasswordActivity.this,message);
                // Stores the new password under login type 0, with the account name taken from the
                // saved prefs read in submit rather than the account extra sent with the request.
                manager.setAccount(0, (String)info.get("account"), newPassword);
                
              //成功后转入主界面        
              Intent intent = new Intent();
              intent.setClass(FindPassEnterNewPasswordActivity.this, HomeActivity.class);
              startActivity(intent);
              // Finishing removes this screen, so Back from HomeActivity does not return to it.
              finish();
                
            } else{
                Utils.showToast(FindPassEnterNewPasswordActivity.this,message);
            }

        }

        // Runs after every response, including failures and a null result.
        RequestDispatcher.unregisterActivity(this);
    }
    
    @Override
    public void init() {
        navLeftButton = (Button)findViewById(R.id.btn_nav_left);
        titleText = (TextView)findViewById(R.id.tv_nav_title);
        finishButton = (Button)findViewById(R.id.btn_findpass_finish);
        newPasswordInput = (EditText)findViewById(R.id.et_new_pw);
        confirmPasswordInput = (EditText)findViewById(R.id.et_confirm_pw);
        
        navLeftButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        
        titleText.setText("设置新密码");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_reg_fragment_layout_setting_password);
        Intent l_Intent = getIntent();
        account = l_Intent.getStringExtra("account");
        token = l_Intent.getStringExtra("token");
        init();
    }

    
}
