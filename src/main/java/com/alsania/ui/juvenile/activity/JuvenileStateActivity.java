/*
 * Displays whether supervision mode is on, as read from the stored user, and links to changing its
 * password or switching it on or off. init only wires the views and fills the app-name prompt;
 * onResume re-reads the stored state every time the screen comes back, so after
 * JuvenileChangeStateActivity saves a new state the labels, prompts and visible buttons match it.
 * The prompt texts are formatted with the allowed hour range and maximum minutes from
 * SupervisionConfig and with the app name.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.mode.SupervisionConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;

public class JuvenileStateActivity extends BaseActivity implements View.OnClickListener {

	// 返回按钮
	private TextView backButton;
	// 模式状态
	private View modeView;
	// 模式状态文本
	private TextView modeStateText;
	private TextView promptOne;
	private TextView promptTwo;
	private LinearLayout prompt4Layout;
	private TextView prompt4Text;
	private TextView actionButton;
	private TextView changePasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, Color.BLACK);
		StatusBarUtils.applyStatusBarStyle(this);
		setContentView(R.layout.juvenile_state_activity_layout);
		init();
	}

	@Override
	public void init() {
		backButton = (TextView) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
		modeView = findViewById(R.id.view_juvenile_mode_state);
		modeStateText = (TextView) findViewById(R.id.tv_juvenile_mode_state);
		promptOne = (TextView) findViewById(R.id.tv_juvenile_mode_prompt_1);
		promptTwo = (TextView) findViewById(R.id.tv_juvenile_mode_prompt_2);
		prompt4Layout = (LinearLayout) findViewById(R.id.ll_juvenile_prompt_4);
		prompt4Text = (TextView) findViewById(R.id.tv_juvenile_mode_prompt_4);
		actionButton = (TextView) findViewById(R.id.tv_juvenile_mode_action);
		actionButton.setOnClickListener(this);
		changePasswordView = (TextView) findViewById(R.id.tv_juvenile_mode_change_password);
		changePasswordView.setOnClickListener(this);

		// The app name comes from com.taltatec resources, not from this module's R.
		prompt4Text.setText(String.format(getString(R.string.juvenile_mode_prompt_4), getString(com.taltatec.R.string.app_name)));
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		// 更改密码
		case R.id.tv_juvenile_mode_change_password:
			// Only reachable while the mode is on, because onResume hides this view otherwise.
			intent = new Intent(this, JuvenileChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_juvenile_mode_action:
			// One entry point serves both directions; JuvenileChangeStateActivity decides from the
			// stored state whether to open or close.
			intent = new Intent(this, JuvenileChangeStateActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 是否开启
		boolean isOpen = PreferenceUtils.loadUser(this).getSupervisionState() == 1;
		if (isOpen) {
			modeView.setBackgroundResource(R.drawable.juvenile_mode_state_open);
			modeStateText.setText(R.string.juvenile_mode_state_open);
			// Arguments in order: last hour, first hour, app name; the closed-state prompt below
			// takes the same three.
			promptOne.setText(String.format(getString(R.string.juvenile_mode_prompt_close), SupervisionConfig.getLastHour(), SupervisionConfig.getFirstHour(), getString(com.taltatec.R.string.app_name)));
			promptTwo.setText(String.format(getString(R.string.juvenile_mode_prompt_2), SupervisionConfig.getMaxMinutes()));
			// The fourth prompt and the change-password link appear only while the mode is on.
			prompt4Layout.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.juvenile_mode_to_close);
			changePasswordView.setVisibility(View.VISIBLE);
		} else {
			modeView.setBackgroundResource(R.drawable.juvenile_mode_state_closed);
			modeStateText.setText(R.string.juvenile_mode_state_closed);
			promptOne.setText(String.format(getString(R.string.juvenile_mode_prompt_open), SupervisionConfig.getLastHour(), SupervisionConfig.getFirstHour(), getString(com.taltatec.R.string.app_name)));
			promptTwo.setText(String.format(getString(R.string.juvenile_mode_prompt_2), SupervisionConfig.getMaxMinutes()));
			prompt4Layout.setVisibility(View.GONE);
			actionButton.setText(R.string.juvenile_mode_to_open);
			changePasswordView.setVisibility(View.GONE);
		}
	}
}
