/*
 * Takes a prepaid card number and password for a recharge item chosen earlier, checks their format
 * against the recharge type and submits them as request 10076. onCreate copies the intent extras
 * into fields, then init shows the input pair for that type; the recharge button validates, stores
 * the trimmed input and calls submitRecharge. Replies arrive in refresh by request key: a 10076
 * reply with ret 0 starts a background countdown that then queues request 10077 for the order id,
 * and a failed 10077 reply closes the screen. The paying flag holds back a second 10076 request
 * until the first one's reply arrives.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.utils.PreferenceUtils;

import java.util.HashMap;

public class RechargeActivity extends BaseActivity {
	
	private String title;
	/**
	 * Recharge type code from the intent, 103 when absent; it picks both the input pair that init
	 * shows and the digit lengths that validateInput checks.
	 */
	private int rechargeType;
	private String noHint, pwHint;
	private TextView titleView;
	private Button leftButton,rightButton;
	private TextView tipView;
	private LinearLayout chargeTypeLayout;
	private int vipProductId;
	private int realValue;
	/**
	 * Selected amount from the intent; zero means no item was chosen, and the recharge button
	 * rejects that before any other check.
	 */
	private int value;
	private EditText cardNumEdit,passwordEdit;
	private int productId;
	private int category=1;
	private String prompt;
	private TextView promptView;
	/**
	 * Trimmed card number and password, written by validateInput and read by submitRecharge, so
	 * validation must run before each submit.
	 */
	private String cardNum,password;
	/**
	 * True from sending request 10076 until its reply reaches refresh; while it is set, taps on
	 * the recharge button only show a wait message.
	 */
	private boolean paying=false;

	/**
	 * The back button closes the screen; the recharge button runs three guards in order (amount
	 * chosen, input format, no request in flight) and submits only when all pass.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	switch(v.getId()){
        	case R.id.btn_nav_left:
        		finish();
        		break;
        	case R.id.btn_nav_right:
        		if(value==0){
        			Utils.showToast(RechargeActivity.this, getString(R.string.select_recharge_item));
        			return;
        		}
        		boolean isCorrect=validateInput();
        		if(!isCorrect){
        			Utils.showToast(RechargeActivity.this, getString(R.string.account_pwd_error));
        			return;
        		}
        		if(paying){
        			Utils.showToast(RechargeActivity.this, getString(R.string.paying_wait));
        			return;
        		}
        		submitRecharge();
        		break;
        	}
        }
    };
	
	/**
	 * Builds request 10076 from the intent-derived ids and the validated card data, queues it with
	 * this activity as receiver, then sets paying and shows a progress dialog that refresh
	 * dismisses when a reply arrives.
	 */
	private void submitRecharge(){
		HashMap<Object, Object> request = new HashMap<Object, Object>();
		request.put("fuid", PreferenceUtils.loadUser(this).getRoomTime());
		request.put("type", rechargeType);
		request.put("category", category);
		request.put("product_id", productId);
		request.put("vip_productid", vipProductId);
		request.put("cardnum", cardNum);
		request.put("password", password);
		ServiceRequest s = new ServiceRequest(10076, request);
        addTask(s, this);
        paying=true;
        Utils.showProgressDialog(this);
	}
	
	/**
	 * Seconds to wait before querying the order; replaced by the server's actiontime when one is
	 * given.
	 */
	private int countdown=10;
	/**
	 * The loop sleeps one second per pass while countdown is at least zero, so the default 10
	 * gives 11 passes (about 11 seconds) and actiontime "5" gives 6, after which request 10077 is
	 * queued with the order id. A non-numeric actiontime makes parseInt throw before the thread
	 * starts.
	 */
	private void startCountdown(String time,final String orderId){
		if(time!=null){
			countdown=Integer.parseInt(time);
		}
		new Thread(){
			public void run(){
				while(countdown>=0){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					countdown--;
				}
				HashMap<Object, Object> request = new HashMap<Object, Object>();
				request.put("orderid", orderId);
		    	ServiceRequest s = new ServiceRequest(10077, request);
		        addTask(s, RechargeActivity.this);
			}
		}.start();
	}
	
	/**
	 * 格式验证
	 */
	private boolean validateInput(){
		// Digits only, with exact lengths per type: 103 and 123 need a 17-digit card and an
		// 18-digit password, 106 and 124 need 15 and 19, 112 and 125 need 19 and 18, and any other
		// type fails. For example, type 106 with a 15-digit card and a 16-digit password passes
		// the card check and returns false at the password check.
		cardNum=cardNumEdit.getText().toString().trim();
		password=passwordEdit.getText().toString().trim();
		if(cardNum==null||password==null){
			return false;
		}
		switch(rechargeType){
		case 103:
			if(!cardNum.matches("\\d{17}")){
				return false;
			}
			if(!password.matches("\\d{18}")){
				return false;
			}
			break;
		case 106:
			if(!cardNum.matches("\\d{15}")){
				return false;
			}
			if(!password.matches("\\d{19}")){
				return false;
			}
			break;
		case 112:
			if(!cardNum.matches("\\d{19}")){
				return false;
			}
			if(!password.matches("\\d{18}")){
				return false;
			}
			break;
		case 123:
			if(!cardNum.matches("\\d{17}")){
				return false;
			}
			if(!password.matches("\\d{18}")){
				return false;
			}
			break;
		case 124:
			if(!cardNum.matches("\\d{15}")){
				return false;
			}
			if(!password.matches("\\d{19}")){
				return false;
			}
			break;
		case 125:
			if(!cardNum.matches("\\d{19}")){
				return false;
			}
			if(!password.matches("\\d{18}")){
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	@Override
	public void init() {
		// Uses title, value, rechargeType, the hints, category and prompt, so onCreate must fill
		// those fields first; the tip shows the selected amount.
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView)findViewById(R.id.tv_nav_title);
		tipView = (TextView)findViewById(R.id.tv_recharge_tip);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.recharge));
		rightButton.setBackgroundDrawable(null);
		titleView.setText(title);
		tipView.setText("您选择的金额为 "+value+" 元");
		leftButton.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
		chargeTypeLayout = (LinearLayout)findViewById(R.id.ll_charge_type1);
		chargeTypeLayout.setVisibility(View.VISIBLE);
		// Types share field sets in the same pairs that validateInput gives identical length
		// rules, and every pair gets the same two hints.
		switch(rechargeType){
		case 103:
		case 123:
			cardNumEdit = (EditText) findViewById(R.id.et_recharge_cardnum_yidong);
			passwordEdit = (EditText) findViewById(R.id.et_recharge_pw_yidong);
			cardNumEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			cardNumEdit.setHint(noHint);
			passwordEdit.setHint(pwHint);
			break;
		case 106:
		case 124:
			cardNumEdit = (EditText) findViewById(R.id.et_recharge_cardnum_liantong);
			passwordEdit = (EditText) findViewById(R.id.et_recharge_pw_liantong);
			cardNumEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			cardNumEdit.setHint(noHint);
			passwordEdit.setHint(pwHint);
			break;
		case 112:
		case 125:
			cardNumEdit = (EditText) findViewById(R.id.et_recharge_cardnum_dianxin);
			passwordEdit = (EditText) findViewById(R.id.et_recharge_pw_dianxin);
			cardNumEdit.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			cardNumEdit.setHint(noHint);
			passwordEdit.setHint(pwHint);
			break;
		}
		// Only category 2 shows the extra prompt text; the default category is 1.
		if(category==2){
			promptView = (TextView) findViewById(R.id.tv_recharge_prompt);
			promptView.setText(prompt);
			promptView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		// Missing int extras fall back to type 103, category 1 and zero for amounts and ids.
		title=getIntent().getStringExtra("title");
		rechargeType=getIntent().getIntExtra("type", 103);
		noHint = getIntent().getStringExtra("nohint");
		pwHint = getIntent().getStringExtra("pwhint");
		category = getIntent().getIntExtra("category", 1);
		vipProductId = getIntent().getIntExtra("vip_productid", 0);
		prompt = getIntent().getStringExtra("prompt");
		realValue = getIntent().getIntExtra("realvalue", 0);
		value = getIntent().getIntExtra("value", 0);
		productId = getIntent().getIntExtra("product_id", 0);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
    }

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Each reply first dismisses the progress dialog; params[0] is the request key and
		// params[1] the result map, and a null map skips straight to unregistering.
		Utils.dismissProgressDialog(this);
		int key = (Integer) params[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		if (result != null) {
            int statusCode = (Integer) result.get(NetConfig.StatusCodeKey); // retrieve status code
            String msg = (String) result.get(NetConfig.MessageKey); // retrieve message
            switch (key) {
            // Key 10075 only shows the server message when the status is a failure.
            case 10075:
            	if(statusCode!=NetConfig.DefaultCode){
            		Utils.showToast(this, msg);
            	}
            	break;
            case 10076:
            	// Cleared on every 10076 reply, success or not, so the user can submit again.
            	paying=false;
            	if(statusCode==NetConfig.DefaultCode){
            		Integer ret = (Integer) result.get("ret");
            		String retmsg = (String) result.get("retmsg");
            		String actiontime = (String) result.get("actiontime");
            		String orderId = (String) result.get("orderid");
            		// Only ret equal to 0 opens the waiting dialog and starts the countdown to the
            		// order query; a missing or other ret shows the general message instead.
            		if(ret!=null&&ret==0){
            			Utils.showWaitingDialog(this, false);
            			startCountdown(actiontime,orderId);
            		}else{
            			Utils.showToast(this, msg);
            		}
            	}else{
            		Utils.showToast(this, msg);
            	}
            	break;
            case 10077:
            	// Order query result: success shows the message and keeps the screen open, failure
            	// shows it and closes the screen.
            	if(statusCode==NetConfig.DefaultCode){
            		String retmsg = (String) result.get("retmsg");
            		Utils.showToast(this, msg);
            	}else{
            		Utils.showToast(this, msg);
            		finish();
            	}
            	break;
            }
		}
		// Reached after every reply, including one with a null result.
		RequestDispatcher.unregisterActivity(this);
	}

}
