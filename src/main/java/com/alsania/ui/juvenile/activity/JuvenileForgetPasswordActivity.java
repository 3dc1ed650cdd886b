/*
 * Shows a help screen for a forgotten supervision password: a fixed title, a back button that
 * finishes the activity, and a prompt whose text comes from SupervisionConfig.getSupervisionEmail.
 */
package com.alsania.ui.juvenile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.mode.SupervisionConfig;

public class JuvenileForgetPasswordActivity extends BaseActivity {
	private TextView titleView;
	private TextView backButton;
	private TextView promptView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juvenile_forget_password_activity_layout);
		init();
	}

	@Override
	public void init() {
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(R.string.juvenile_forget_password_title);
		backButton = (TextView) findViewById(R.id.btn_nav_left);
		backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_black);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		promptView = (TextView) findViewById(R.id.tv_prompt);
		// The only content not taken from resources; it is set once in init, and the empty refresh
		// never updates it.
		promptView.setText(SupervisionConfig.getSupervisionEmail(this));
	}

	@Override
	public void refresh(Object... params) {
	}
}
