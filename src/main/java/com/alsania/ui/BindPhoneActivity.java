/*
 * Shows a screen that either binds a phone number to the stored user or, when the launching intent
 * carries bindPhoneStatus 1, removes the existing binding. onCreate reads that flag before init
 * builds the matching widgets, and every later branch depends on it. The pin button calls
 * requestPinCode, which sends request 10150, and the submit button calls submitPinCode, which
 * sends request 10035. Both go through addTask, and both come back to refresh, which restarts the
 * pin countdown or saves the new bind status.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays 0 (bind mode) when the intent lacks the extra; 1 selects unbind mode, pin type 4 and
	 * the phone already stored in userInfo.
	 */
	private int bindPhoneStatus; // 0,1表示手机绑定状态
	/**
	 * isCounting makes onClick ignore the pin button while the countdown runs; isRequesting is set
	 * when a request is queued and cleared at the top of refresh, so a second request is not
	 * started in between.
	 */
	private boolean isCounting, isRequesting;
	private EditText accountEdit, pinEdit, pinInput;
	private Button pinButton, submitButton,leftNavButton;
	/**
	 * Not assigned in this class, so it keeps its default 0 and the countdown messages use what 0.
	 */
	protected int countdownMessageId;	// 时间更新消息的 ID 号
	protected int remainingSeconds;		// 剩余总秒数
	private UserInfo userInfo;
	private TextView titleView,bindedPhoneNumView;
	private int pinType;
	private String phone, pinCode = null;// PIN 参数

	// 倒计时处理
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (countdownHandler == null) return ;
			try {
				// Each tick decrements the counter, redraws the button and reposts itself one
				// second later while seconds remain; from 60 the label runs 59, 58 … and at 0 no
				// further message is posted.
				if (msg.what == countdownMessageId) {
					remainingSeconds--;
					updatePinButton();
					if (remainingSeconds > 0) {
						sendEmptyMessageDelayed(countdownMessageId, 1000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shows the remaining seconds on the wait background while above zero; at zero it restores the
	 * normal label and clears isCounting so the pin button works again.
	 */
	private void updatePinButton() {
		if (remainingSeconds > 0) {
			pinButton.setBackgroundResource(R.drawable.register_pin_button_wait_bg);
			pinButton.setText(remainingSeconds + getString(R.string.register_pin_button_wait));
			isCounting = true;
		} else {
			pinButton.setBackgroundResource(R.drawable.register_pin_button_bg);
			pinButton.setText(getString(R.string.register_pin_button));
			isCounting = false;
		}

	}

	/**
	 * Phone and code come from the unbind widgets or the bind widgets according to
	 * bindPhoneStatus; phone is kept in a field because refresh saves it after a successful check.
	 */
	private void submitPinCode() {
		if (bindPhoneStatus == 1) {
			phone = userInfo.getPhone();
			pinCode = pinInput.getText().toString().trim();
			pinType = 4;
		} else {
			phone = accountEdit.getText().toString().trim();
			pinCode = pinEdit.getText().toString().trim();
			pinType = 1;
		}
		// Check phone
		if (TextUtils.isEmpty(phone)) {
			Utils.showToast(this, R.string.register_get_pin_num_note);
			return;
		}
		// Check PIN
		if (TextUtils.isEmpty(pinCode)) {
			// In unbind mode (type 4) an empty code returns without any toast.
			if (pinType == 1) {
				Utils.showToast(this, R.string.input_code);
			}
			return;
		}

		if (!isRequesting) {
			isRequesting = true;
			Utils.showProgressDialog(this);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("yz", pinCode);
			params.put("type", pinType);
			params.put("mobile", phone);
			addTask(new ServiceRequest(10035, params),this);
		}
	}

	/**
	 * Uses the same mode split as submitPinCode, then requires exactly 11 characters, e.g. a
	 * 10-character entry gets the nonstandard-number toast and no request is sent.
	 */
	private void requestPinCode() {
		if (bindPhoneStatus == 1) {
			phone = userInfo.getPhone();
			pinType = 4;
		} else {
			phone = accountEdit.getText().toString().trim();
			pinType = 1;
		}
		// 电话号码检查
		if (TextUtils.isEmpty(phone)) {
			Utils.showToast(this, R.string.register_get_pin_num_note);
			return;
		} else if (!(TextUtils.isEmpty(phone)) && phone.length() != 11) {
			Utils.showToast(this, R.string.register_phone_num_nonstandard);
			return;
		}

		// 获取pin码
		if (!isRequesting) {
			isRequesting = true;
			Utils.showLoadingDialog(this, getString(R.string.getpining)
					, false, false);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type",pinType);
			params.put("mobile", phone);
			addTask(new ServiceRequest(10150, params),this);
		}
	}

	 @Override
		public void init() {
			userInfo = PreferenceUtils.loadUser(BindPhoneActivity.this);
			titleView = (TextView) findViewById(R.id.tv_nav_title);
			leftNavButton = (Button) findViewById(R.id.btn_nav_left);
			accountEdit = (EditText) findViewById(R.id.et_findpass_account);
			pinEdit = (EditText) findViewById(R.id.et_findpass_pin);
			pinEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			pinButton = (Button) findViewById(R.id.btn_get_pin);
			submitButton = (Button) findViewById(R.id.btn_findpass_getidentify_submit);
			if (bindPhoneStatus == 1) {
				String phoneNum = userInfo.getPhone();
				
				// Masks characters 3 to 6, e.g. "13812345678" shows as "138****5678"; the stored
				// phone needs at least 7 characters for subSequence to succeed.
				String bindphoneNum = phoneNum.replace(phoneNum.subSequence(3,7), "****");
				titleView.setText(R.string.remove_bind_phone);
				accountEdit.setVisibility(View.GONE);
				pinEdit.setVisibility(View.GONE);
				findViewById(R.id.tv_binded_phone).setVisibility(View.VISIBLE);
				bindedPhoneNumView = (TextView) findViewById(R.id.tv_binded_phone_num);
				bindedPhoneNumView.setText(bindphoneNum);
				bindedPhoneNumView.setVisibility(View.VISIBLE);
				pinInput = (EditText) findViewById(R.id.et_input_pin);
				pinInput.setVisibility(View.VISIBLE);
				pinInput.setInputType(InputType.TYPE_CLASS_PHONE);
				submitButton.setText(R.string.remove_bind);
				submitButton.setBackgroundResource(R.drawable.remove_bind_phone_bg);
				pinInput.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// The submit button is green and clickable only while the code field has
						// text; clearing it reverts to the unbind background and disables the
						// click.
						if (s != null && s.length() > 0) {
							submitButton.setBackgroundResource(R.drawable.custom_green_button);
							submitButton.setClickable(true);
						} else {
							submitButton.setClickable(false);
							submitButton.setBackgroundResource(R.drawable.remove_bind_phone_bg);
						}
					}
				});
			} else {
				titleView.setText(R.string.bind_phone);
				accountEdit.setHint(R.string.register_get_pin_num_note);
				accountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				submitButton.setText(R.string.ensure);
				submitButton.setBackgroundResource(R.drawable.custom_green_button);
			}
			findViewById(R.id.rl_warm_prompt).setVisibility(View.VISIBLE);
			leftNavButton.setOnClickListener(this);
			pinButton.setOnClickListener(this);
			submitButton.setOnClickListener(this);

			// 计时参数初始
			isCounting = false;
			isRequesting = false;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			
				//获取验证码
			case R.id.btn_get_pin:
				// Taps during the countdown are dropped, so a new code cannot be requested before
				// it reaches zero.
				if (!isCounting) {
					requestPinCode();
				}
				break;
				//提交验证码
			case R.id.btn_findpass_getidentify_submit:
				submitPinCode();
				break;
			default:
				break;
			}

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.findpass_get_act);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null && bundle.containsKey("bindPhoneStatus")) {
				// The extra is cast to Integer; without it the field keeps 0 and the screen opens
				// in bind mode.
				bindPhoneStatus = (Integer) bundle.get("bindPhoneStatus");
			} 
			init();
		}

		@Override
		public void refresh(Object... params) {
			isRequesting = false;
			Utils.dismissProgressDialog(this);
			// params[0] is the request code given to ServiceRequest and params[1] the reply map.
			int apiName = (Integer) params[0];
			@SuppressWarnings("unchecked")
			HashMap<String, Object> result = (HashMap<String, Object>) params[1];
			if (null != result) {
				int StatusCode = (Integer) result.get(NetConfig.StatusCodeKey);
				String message = (String) result.get(NetConfig.MessageKey);
				// Only the default status code counts as success; any other code shows the
				// server's message instead.
				if (NetConfig.DefaultCode == StatusCode) {
					switch (apiName){
					case 10035:
						// This wrong-code text is shown unless the reply has success set to true.
						String msg = "输入的验证码错误，请重试！";
						if (result.containsKey("success") && (Boolean) result.get("success")) {
							// 保存数据
							if (bindPhoneStatus == 1) {
								// Unbinding stores status 0 and binding stores 1; the phone from
								// submitPinCode is then written and the user saved to preferences
								// before the screen closes.
								userInfo.setBindPhoneStatus(0);
								msg = "解绑手机成功";
							} else {
								userInfo.setBindPhoneStatus(1);
								msg = "手机绑定成功";
							}
							userInfo.setPhone(phone);
							PreferenceUtils.saveUser(BindPhoneActivity.this, userInfo);
							finish();
						}
						Utils.showGlobalToast(msg);
						break;
					case 10150:
						// Starts the countdown for a newly sent code and sets the counter to 60.
						countdownHandler.sendEmptyMessage(countdownMessageId);
						remainingSeconds = 60;
						Utils.showGlobalToast("验证码已下发");
						break;
					}
					
				} else {
					Utils.showToastMessage(this, message);
				}
			}
			// Runs after every reply, whether it succeeded, failed or came back null.
			RequestDispatcher.unregisterActivity(this);
		}
}
