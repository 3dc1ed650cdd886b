/*
 * Drives the first step of password recovery: the user enters an account, optionally picks a
 * country dialling code, requests a verification PIN and then submits it. init builds the country
 * picker dialog up front, and the dialog is shown only when the phone tag row is tapped; a picked
 * entry becomes selectedCountry and is sent with the PIN request. Request 10034 asks for the PIN
 * and request 20019 checks it, and both answers arrive in refresh, told apart by params[0]. A
 * successful PIN request starts a 60-second countdown on countdownHandler that locks the get-PIN
 * button. A successful check opens FindPassEnterNewPasswordActivity with the account and the
 * returned token.
 */
package com.alsania.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.ContactAdapter;
import com.alsania.domain.LabelInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.ContactComparator;
import com.alsania.view.DialogManager;
import com.alsania.view.SideBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FindPassGetIdentifyActivity extends BaseActivity {
    
    private Button navLeftButton;
    private TextView titleText;
    private EditText accountInput;
    private EditText pinInput;
    private Button submitButton;
    private Button getPinButton;
    private RelativeLayout phoneTagLayout;
    private TextView phoneTagText;
    
    private Dialog countryDialog;
    private SideBar sideBar;
    private List<LabelInfo> countries;
    private ListView countryListView;
    private ContactAdapter countryAdapter;
    private DialogManager dialogManager;
    private ContactComparator countryComparator;
    private LabelInfo selectedCountry;
    private Button dialogNavLeftButton;
    private TextView dialogTitleText;
    
    /**
     * pinCountingDown is true while countdownSeconds is above zero; refreshPinButton keeps the two
     * in step, and onClick ignores get-PIN taps while it is true.
     */
    private boolean pinCountingDown;
    private int countdownSeconds;
    private String account;
    /**
     * Shared by both requests, so while either one is in flight the other cannot be sent.
     */
    private boolean requesting = false;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {     

            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_get_pin:
                    if (!pinCountingDown) {
                        requestPin();
                    }
                    break;
                case R.id.btn_findpass_getidentify_submit:
                    submitIdentify();
                    break;
                case R.id.rl_reg_phone_tag:
                    // The width is reapplied each time before showing, so the dialog spans the
                    // current display width.
                    setDialogFullWidth(countryDialog);
                    countryDialog.show();
                break; 
                default:
                    break;
            }
        
        }
    };
    
    
    /**
     * Each tick subtracts one second, redraws the button and schedules the next tick one second
     * later while the count is still above zero. Counting down from 60, the tick that reaches 0
     * schedules nothing, and refreshPinButton restores the normal text and background.
     */
    private Handler countdownHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            if (countdownHandler == null) {
                return;
            }
            try {
                if (msg.what == 0) {
                    countdownSeconds = countdownSeconds - 1;
                    refreshPinButton();

                    if (countdownSeconds > 0) {
                        sendEmptyMessageDelayed(0, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    
    
    
    /**
     * Gives each entry a section letter in its desc field, taken from the first letter of the
     * title's pinyin and uppercased. A title whose pinyin starts with "b" gets "B", and anything
     * outside A–Z, such as a digit, gets "#". The list is changed in place and returned.
     */
    private List<LabelInfo> assignSortLetters(List<LabelInfo>list){
        for (int i = 0; i < list.size(); i++) {
            new LabelInfo();
            String pinyin = dialogManager.getPinyin(list
                    .get(i).getTitle());
            String firstChar = pinyin.substring(0, 1)
                    .toUpperCase();
            if (firstChar.matches("[A-Z]")) {
                list.get(i).setDesc(
                        firstChar.toUpperCase());
            } else {
                list.get(i).setDesc("#");
            }

        }
        return list;
    }
    
    /**
     * 设置dialog 宽全屏 
     * @param dialog
     */
    private void setDialogFullWidth(Dialog dialog) {
        // Uses the default display's full width as the dialog window width.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
        params.width = display.getWidth();
        dialog.getWindow().setAttributes(params);
    }
    
    private void requestPin() {
        
        account = accountInput.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
           
            Utils.showToast(FindPassGetIdentifyActivity.this,R.string.register_get_pin_num_note);
            return;
            }
        
        if (!requesting) {
            requesting = true;
            Utils.showLoadingDialog(this, getString(R.string.getpining), false, false);
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("type", 2);
            params.put("account", account);
            // Falls back to 86 when no entry has been picked in the country dialog.
            params.put("country", selectedCountry != null ? selectedCountry.getCount() : 86);
            addTask(new ServiceRequest(10034, params), this);
        }
    }
    private void submitIdentify() {
        account = accountInput.getText().toString().trim();
        String pin = pinInput.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            Utils.showToast(FindPassGetIdentifyActivity.this,R.string.register_get_pin_num_note);
            return;
        }else if(TextUtils.isEmpty(pin)){
            Utils.showToast(FindPassGetIdentifyActivity.this,R.string.input_code);
            return;
        }
        // The PIN check sends only the account and the code, not the country.
        if(!requesting){
            requesting = true;
            Utils.showLoading(this);
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("yz", pin);
            params.put("account", account);
        addTask(new ServiceRequest(20019, params), this);
        }
        
        
    }
    
    protected void refreshPinButton() {
        // Puts the remaining seconds in front of the wait label, so with 42 seconds left the
        // button reads 42 followed by the wait text.
        if (countdownSeconds > 0) {
            pinCountingDown = true;
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
            getPinButton.setText(countdownSeconds + getString(R.string.register_pin_button_wait));
        } else {
            pinCountingDown = false;
            getPinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
            getPinButton.setText(getString(R.string.register_pin_button));
        }
    }
    
    /**
     * Builds the dialog but does not show it; init calls this once, and tapping the phone tag row
     * later shows this same instance.
     */
    public void showCountryDialog() {
        countryDialog = new Dialog(this, R.style.armydialog);
        countryDialog.setCanceledOnTouchOutside(true);
        countryDialog.setContentView(R.layout.dialog_country_area);
        dialogNavLeftButton = (Button)countryDialog.findViewById(R.id.btn_nav_left);
        dialogTitleText = (TextView)countryDialog.findViewById(R.id.tv_nav_title);
        dialogTitleText.setText("选择分区号");
        sideBar = (SideBar) countryDialog.findViewById(R.id.fast_scroller);
        countryListView = (ListView) countryDialog
                .findViewById(R.id.lv_country_content);

        dialogManager = DialogManager.getInstance();

        countryComparator = new ContactComparator();
        countries = Utils.getCountryList();
        // Section letters are assigned before sorting, so the sorted list and the adapter built
        // from it already carry them.
        countries = assignSortLetters(countries);

        Collections.sort(countries, countryComparator);
        countryAdapter = new ContactAdapter(this, countries);
        countryListView.setAdapter(countryAdapter);
        
        dialogNavLeftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               countryDialog.dismiss();
                
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterTouchListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first row of the touched letter's section. A result of -1 means no
                // entry has that letter, and the list stays where it is.
                int position = countryAdapter
                        .getPositionForSection(s.charAt(0));
                if (position != -1) {
                    countryListView.setSelection(position);
                }
            }
        });

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Storing the entry here is what changes the country sent by requestPin; the row
                // displays it as "+code   name".
                selectedCountry = (LabelInfo) countryAdapter.getItem(position);
                
                phoneTagText.setText("+"+ selectedCountry.getCount()+"   "+selectedCountry.getTitle());
                countryDialog.dismiss();
            }
        });
    }
    
    @Override
    public void init() {
        // Runs before the main views are looked up, so the dialog already exists by the time the
        // phone tag row can be tapped.
        showCountryDialog();
        
        navLeftButton = (Button)findViewById(R.id.btn_nav_left);
        titleText = (TextView)findViewById(R.id.tv_nav_title);
        accountInput = (EditText)findViewById(R.id.et_findpass_account);
        pinInput = (EditText)findViewById(R.id.et_findpass_pin);
        submitButton = (Button)findViewById(R.id.btn_findpass_getidentify_submit);
        getPinButton = (Button) findViewById(R.id.btn_get_pin);
        phoneTagText = (TextView)findViewById(R.id.tv_reg_phone_tag);
        phoneTagLayout = (RelativeLayout)findViewById(R.id.rl_reg_phone_tag);
        phoneTagLayout.setOnClickListener(clickListener);
        
        navLeftButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        getPinButton.setOnClickListener(clickListener);
        
        titleText.setText("设置新密码");
        
        // Prefills the account saved under login type 0. When one exists, the field is filled and
        // made unfocusable so it cannot be edited. This local account shadows the field of the
        // same name, which is set only when a request is made.
        UserLoginPrefs manager = UserLoginPrefs.getInstance();
            HashMap<Object, Object> info = manager.getAccountInfo(0);
            String account = (String)info.get("account");
            if(account != null && !"".equals(account)) {
               accountInput.setText(account);
               accountInput.clearFocus();
               accountInput.setFocusable(false);    
            }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_reg_fragment_layout_copy_setting_password);
        init();
    }

    @Override
    public void refresh(Object... params) {
        // params[0] is the request number and params[1] is the response map. The flag is cleared
        // first so the user can retry whatever the outcome.
        Utils.dismissLoading(this);
        requesting = false;
        
        int eventID = (Integer)params[0];
        HashMap<String,Object> result = (HashMap<String,Object>)params[1];
        
        if(result != null) {
            int code = (Integer)result.get(NetConfig.StatusCodeKey);
            String message = (String)result.get(NetConfig.MessageKey);
            if(NetConfig.DefaultCode == code) {
                switch (eventID) {
                case 10034: {
                    // The count is set to 60 as the first tick is queued, and the handler drives
                    // the button from there.
                    countdownHandler.sendEmptyMessage(0);
                    countdownSeconds = 60;
                    Utils.showToast(FindPassGetIdentifyActivity.this,message);
                }
                    break;
                case 20019:{
                    String token = (String)result.get("token");
                    Intent intent = new Intent();
                    intent.setClass(FindPassGetIdentifyActivity.this, FindPassEnterNewPasswordActivity.class);
                    // account is the value read when the check was submitted. This screen is not
                    // finished, so Back from the next screen returns here.
                    intent.putExtra("account", account);
                    intent.putExtra("token", token);
                    startActivity(intent);
                    
                    break;}
                default:
                    break;
                }
            } else{
                // Any non-success code shows the server's message for either request, and the
                // countdown is not started.
                Utils.showToast(FindPassGetIdentifyActivity.this,message);
            }

        }

        // Runs after every response, including failures and a null result.
        RequestDispatcher.unregisterActivity(this);
    
    }
    
    
}
