/*
 * Edits a room's notice and greeting. The right button toggles edit mode; while editing, tapping
 * either row opens EditActivity with request code 100 or 200. Its result replaces the matching
 * field and refreshes the text views. Leaving edit mode sends both values as request 20004 with
 * action 21. finish always returns the current values with RESULT_OK, whether or not they were
 * saved.
 */
package com.alsania.ui.show;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.EditActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ShowSettingActivity extends BaseActivity implements View.OnClickListener {
	private String notice;
	private String greetings;
	private TextView noticeView, greetingsView;
	private Button rightButton;
	private boolean editing = false;
	private int roomId;

	/**
	 * Hands back the in-memory values, which may include edits the server has not accepted.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("notice", notice);
		intent.putExtra("greetings", greetings);
		this.setResult(RESULT_OK, intent);
		super.finish();
	}

	private void refreshTexts() {
		noticeView.setText(notice);
		greetingsView.setText(greetings);
	}

	private void setArrowsVisibility(int visibility) {
		findViewById(R.id.iv_arrow1).setVisibility(visibility);
		findViewById(R.id.iv_arrow2).setVisibility(visibility);
	}

	/**
	 * The user id comes from the locally stored user; the room id comes from the launch intent,
	 * defaulting to 0.
	 */
	private void saveSettings() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		params.put("fuid", PreferenceUtils.loadUser(getApplicationContext()).getUserId());
		params.put("action", 21);
		params.put("note", notice);
		params.put("note1", greetings);
		this.addTask(new ServiceRequest(20004, params), this);
	}

	@Override
	public void init() {
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);

		TextView title = ((TextView) findViewById(R.id.tv_nav_title));
		title.setText("设置");

		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightButton.setText(this.getString(R.string.edit_profile));
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);

		noticeView = (TextView) findViewById(R.id.tv_value1);
		greetingsView = (TextView) findViewById(R.id.tv_value2);
		refreshTexts();
	}

	/**
	 * Non-OK results change nothing. Code 100 carries the notice and 200 the greeting, both under
	 * the "edit" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 200) {
				greetings = data.getStringExtra("edit");
			}
			if (requestCode == 100) {
				notice = data.getStringExtra("edit");
			}
			refreshTexts();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;

		// The first tap shows the arrows and the finish label; the next hides them and saves.
		// editing is flipped after the branch, so the branch sees the old state.
		case R.id.btn_nav_right:
			if (!editing) {
				setArrowsVisibility(View.VISIBLE);
				rightButton.setText(R.string.finish);
			} else {
				setArrowsVisibility(View.GONE);
				rightButton.setText(this.getString(R.string.edit_profile));
				saveSettings();
			}
			editing = !editing;
			break;

		// Rows respond only in edit mode. The request code here must match the one
		// onActivityResult checks for the notice.
		case R.id.layout1:
			if (editing) {
				Intent intent = new Intent(ShowSettingActivity.this, EditActivity.class);
				intent.putExtra("title", "公告");
				intent.putExtra("context", notice);
				// The greeting row sends 50 under the same key.
				intent.putExtra("editnum", 30);
				intent.putExtra("hint",
						"\u5feb\u7ed9\u4f60\u7684\u7c89\u4e1d\u5199\u4e00\u6761\u623f\u95f4\u516c\u544a\u5427\uff085-30\u4e2a\u5b57\uff09");
				startActivityForResult(intent, 100);
			}
			break;

		case R.id.layout2:
			if (editing) {
				Intent intent = new Intent(ShowSettingActivity.this, EditActivity.class);
				intent.putExtra("title", "欢迎语");
				intent.putExtra("context", greetings);
				intent.putExtra("editnum", 50);
				intent.putExtra("hint",
						"\u7ed9\u6bcf\u4e2a\u65b0\u8fdb\u623f\u95f4\u7684\u7c89\u4e1d\u5199\u4e0a\u81ea\u5df1\u7684\u4e2a\u6027\u6b22\u8fce\u8bed\u5427\uff01\uff01\uff085-50\u4e2a\u5b57\uff09");
				startActivityForResult(intent, 200);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_set_layout);
		notice = getIntent().getStringExtra("notice");
		greetings = getIntent().getStringExtra("greetings");
		roomId = getIntent().getIntExtra("roomid", 0);
		this.init();
	}

	/**
	 * Unregisters before reading the result. On DefaultCode it sets the returned values as the
	 * result; the server message is shown either way.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			int statusCode = ((Integer) result.get(NetConfig.StatusCodeKey));
			String message = (String) result.get(NetConfig.MessageKey);
			if (action == 20004) {
				if (statusCode == NetConfig.DefaultCode) {
					Intent intent = new Intent();
					intent.putExtra("notice", notice);
					intent.putExtra("greetings", greetings);
					this.setResult(RESULT_OK, intent);
				}
				Utils.showToast(this, message);
			}
		}
	}

}
