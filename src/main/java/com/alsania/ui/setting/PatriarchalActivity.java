/*
 * A settings screen with a back button and one SlipButton for the patriarchal mode. The switch
 * starts from the saved value and every change is written back at once, so leaving the screen
 * needs no save step. refresh has nothing to update.
 */
package com.alsania.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.view.SlipButton;

/**
 * 家长模式: one switch, saved with PreferenceUtils.savePatriarchalMode and read back with
 * PreferenceUtils.isPatriarchalModeOn.
 */
public class PatriarchalActivity extends BaseActivity {
	private SlipButton modeSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patriarchal_activity_layout);
		init();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.patriarchal_mode_title);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		modeSwitch = (SlipButton) findViewById(R.id.slipbutton_patriarchal);
		// The listener is attached after setState, so only changes made after loading are saved.
		modeSwitch.setState(PreferenceUtils.isPatriarchalModeOn());
		modeSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean checkState) {
				PreferenceUtils.savePatriarchalMode(checkState);
			}
		});
	}

	@Override
	public void refresh(Object... params) {
	}
}
