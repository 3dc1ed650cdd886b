/*
 * Lets the user turn a supervision mode on or off by entering a four-character password, depending
 * on the supervision state stored with the user. A masked EditText feeds a PasswordWatcher that
 * lights one dot per character and hands a complete entry to onPasswordEntered; the Enter key
 * reaches the same method. When the mode is off, the first entry is held in password and a second,
 * matching entry is required; when it is on, one entry is enough. submitPassword then calls one of
 * two endpoints and, on success, flips the stored state, saves the user and moves to the next
 * screen.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.domain.UserInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.juvenile.JuvenilePasswordDotView;
import com.alsania.ui.juvenile.mode.JuvenileEvent;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JuvenileChangeStateActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private Button backButton;

	private TextView stateText;

	private EditText passwordInput;
	private JuvenilePasswordDotView dot1;
	private JuvenilePasswordDotView dot2;
	private JuvenilePasswordDotView dot3;
	private JuvenilePasswordDotView dot4;
	private TextView forgetPasswordView;
	/**
	 * Read once from the stored user in init and true when the supervision state is 1. It picks
	 * the single-entry or double-entry flow and the endpoint, and is flipped after a successful
	 * submit.
	 */
	private boolean juvenileOpen;

	// 首次输入的密码
	private String password = "";

	// 是否提交中
	private boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juvenile_change_state_activity_layout);
		init();
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_black);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_nav_title);
		stateText = (TextView) findViewById(R.id.tv_juvenile_state);
		passwordInput = (EditText) findViewById(R.id.et_content);
		dot1 = (JuvenilePasswordDotView) findViewById(R.id.d1);
		dot2 = (JuvenilePasswordDotView) findViewById(R.id.d2);
		dot3 = (JuvenilePasswordDotView) findViewById(R.id.d3);
		dot4 = (JuvenilePasswordDotView) findViewById(R.id.d4);

		// Masks the typed characters; the four dot views show how many have been entered.
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.addTextChangedListener(new PasswordWatcher());
		passwordInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter submits whatever is typed, but onPasswordEntered ignores anything shorter
				// than four characters; the watcher, by contrast, only acts at exactly four.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					onPasswordEntered(passwordInput.getText().toString());
					return true;
				}
				return false;
			}
		});

		forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
		UserInfo user = PreferenceUtils.loadUser(JuvenileChangeStateActivity.this);
		juvenileOpen = user.getSupervisionState() == 1;
		if (juvenileOpen) {
			titleView.setText(getString(R.string.input_password));

			// 忘记密码提示
			forgetPasswordView.setVisibility(View.VISIBLE);
			final String forgetTitle = getString(R.string.juvenile_forget_password_title);
			SpannableString spanBuilder = new SpannableString(forgetTitle);
			URLSpan urlSpanLoginRegister = new URLSpan("");
			spanBuilder.setSpan(urlSpanLoginRegister, 0, forgetTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan colorSpanLoginRegister = new ForegroundColorSpan(
					getResources().getColor(R.color.patriarchal_mode_text));
			spanBuilder.setSpan(colorSpanLoginRegister, 0, forgetTitle.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			forgetPasswordView.setText(spanBuilder);
			// The whole forget-password title is coloured, and this click listener, handled in
			// onClick, opens JuvenileForgetPasswordActivity.
			forgetPasswordView.setOnClickListener(this);
		} else {
			// With the mode off there is no password to forget yet, so the forget link is hidden.
			titleView.setText(getString(R.string.juvenile_mode_to_open));
			forgetPasswordView.setVisibility(View.GONE);
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.tv_forget_password:
			Intent intent = new Intent(this, JuvenileForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 密码输入变更监听
	 */
	private class PasswordWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Each dot mirrors one typed character; for example, a length of 2 activates dot1 and
			// dot2 and clears the other two. Lengths above 4 change nothing.
			switch (s.toString().length()) {
			case 0:
				dot1.deactivate();
				dot2.deactivate();
				dot3.deactivate();
				dot4.deactivate();
				break;

			case 1:
				dot1.activate();
				dot2.deactivate();
				dot3.deactivate();
				dot4.deactivate();
				break;

			case 2:
				dot1.activate();
				dot2.activate();
				dot3.deactivate();
				dot4.deactivate();
				break;

			case 3:
				dot1.activate();
				dot2.activate();
				dot3.activate();
				dot4.deactivate();
				break;

			case 4:
				dot1.activate();
				dot2.activate();
				dot3.activate();
				dot4.activate();
				// Reaching four characters submits automatically. Clearing the field later with
				// setText("") runs this watcher again with length 0, which resets every dot.
				onPasswordEntered(s.toString());
				break;

			default:
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}


	/**
	 * 密码输入完成
	 */
	private void onPasswordEntered(String inputPassword) {
		// 少于4个密码, 不处理
		if (inputPassword.length() < 4) {
			return;
		}

		// Opening needs a confirmed pair. Example: a first entry of 1234 is stored and the field
		// cleared; entering 1234 again falls through to submitPassword, while 1243 shows a
		// mismatch toast and restarts from the first entry.
		if (!juvenileOpen) {
			// 确认密码
			if (password.equals("")) {
				password = inputPassword;
				stateText.setText(getString(R.string.juvenile_confirm_password));
				passwordInput.setText("");
				return;

				// 确认密码不一致，需要重新输入
			} else if (!password.equals(inputPassword)) {
				// 请输入相同的密码
				Utils.showToast(R.string.juvenile_password_not_match);
				password = "";
				stateText.setText(getString(R.string.input_password));
				passwordInput.setText("");
				return;
			}
		}

		// Reached with a matching confirmation when opening, or directly with the single entry
		// when closing.
		submitPassword(inputPassword);
	}

	/**
	 * 提交密码
	 *
	 * @param inputPassword
	 */
	private void submitPassword(String inputPassword) {
		// 没有可用网络
		if (!Utils.isNetworkAvailable(JuvenileChangeStateActivity.this)) {
			// 网络无法访问
			Utils.showToast(R.string.network_cannot_use);
			return;
		}

		// 正在提交中，不处理
		if (submitting) {
			return;
		}

		// Set before the request and cleared first thing in the callback, so repeated entries or
		// Enter presses while a request is pending are dropped.
		submitting = true;

		String url = null;
		if (juvenileOpen) {
			// 关闭
			url = "v2/users/usersupervisions/cancelSupervision";
		} else {
			// 打开
			url = "v2/users/usersupervisions/supervise";
		}

		// The relative path is passed through BaseHttpRequest.transform before use; the password
		// is the only parameter sent.
		url = BaseHttpRequest.transform(url, 1);
		RequestParams params = new RequestParams();
		params.putParam("password", inputPassword);
		ResponseParser parser = new ResponseParser(1);
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
		request.executeTextDefault(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
				try {
					// Cleared before any branch, so a null result, a failure response or an
					// exception all allow a new attempt.
					submitting = false;
					if (result == null) {
						// 没有可用网络
						Utils.showToast(R.string.network_cannot_use);
						return;
					}
					JSONObject json = (JSONObject) result;
					int code = json.optInt("statuscode");
					String message = json.optString("message");
					JSONObject data = json.optJSONObject("data");
					// Success needs statuscode 0, a data object and data.success true; a missing
					// data object is handled the same way as a non-zero code.
					if (code == 0 && data != null) {
						boolean success = data.optBoolean("success");
						// 操作成功
						if (success) {
							UserInfo user = PreferenceUtils.loadUser(JuvenileChangeStateActivity.this);
							Intent intent = new Intent();
							// 打开成功或者关闭成功
							if (juvenileOpen) {
								// 修改用户信息
								user.setSupervisionState(0);
								// 关闭未成年人模式成功
								Utils.showToast(R.string.juvenile_mode_close_success);
								// JuvenileHallActivity subscribes to this event and finishes
								// itself when it arrives.
								EventBus.getDefault().post(new JuvenileEvent(JuvenileEvent.EventType.FINISH_ACTIVITY));
								// A userType of 2 picks HomeVestActivity as the normal home
								// screen; any other value picks HomeActivity.
								if (PreferenceUtils.loadUser(JuvenileChangeStateActivity.this).getUserType() == 2) {
									intent.setClass(JuvenileChangeStateActivity.this, HomeVestActivity.class);
								}else {
									intent.setClass(JuvenileChangeStateActivity.this, HomeActivity.class);
								}
							} else {
								// 修改用户信息
								user.setSupervisionState(1);
								// 打开未成年人模式成功
								Utils.showToast(R.string.juvenile_mode_open_success);
								// After opening, the user lands in JuvenileHallActivity.
								intent.setClass(JuvenileChangeStateActivity.this, JuvenileHallActivity.class);
							}

							// The flag is flipped and the changed user saved before the next
							// screen starts, so screens that read the stored user, such as
							// JuvenileStateActivity in onResume, see the new state.
							juvenileOpen = !juvenileOpen;
							PreferenceUtils.saveUser(JuvenileChangeStateActivity.this, user);

							startActivity(intent);
							finish();
						} else {
							// 失败
							if (juvenileOpen) {
								// 密码错误，请重新输入
								Utils.showToast(R.string.juvenile_password_error);
							} else {
								Utils.showToastText(message);
							}
							// Both failure paths reset the prompt and clear the stored first
							// entry, so an opening attempt restarts from the first of its two
							// entries.
							stateText.setText(getString(R.string.input_password));
							passwordInput.setText("");
							password = "";
						}
					} else {
						// 失败
						stateText.setText(getString(R.string.input_password));
						passwordInput.setText("");
						password = "";
						Utils.showToastText(message);
					}
				} catch (Exception e) {
					// 网络请求错误
					Utils.showToast(R.string.network_cannot_use);
				}
			}
		});
	}
}
