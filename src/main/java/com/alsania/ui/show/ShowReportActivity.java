/*
 * Lets the user type a report about a room or a user and send it as service request 20004 with
 * action 3. Sending shows a progress dialog through the addTask override. refresh later dismisses
 * it, shows the server message, closes the screen on status 0, and unregisters the activity from
 * the dispatcher.
 */
package com.alsania.ui.show;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ShowReportActivity extends BaseActivity {
	private int roomId;
	private int fuid;
	private String nickname;
	private EditText contentEdit;
	private boolean submitting;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;

			case R.id.btn_nav_right:
				submitReport();
				break;
			}
		}
	};

	/**
	 * Trimmed empty text only shows a toast. Otherwise fuid 0 means a room report. For example,
	 * roomId 12 with text "x" gives "举报秀场 ID12：x", while fuid 5 and nickname "a" give
	 * "举报用户a，uid5：x".
	 */
	private void submitReport() {
		String content = contentEdit.getText().toString().trim();
		if (content == null || content.equals("")) {
			Utils.showToast(ShowReportActivity.this, R.string.content_cannot_benull);
			return;
		}
		String reportContent = "";
		if (fuid == 0) {
			reportContent = "举报秀场 ID" + roomId + "：" + content;
		} else {
			reportContent = "举报用户" + nickname + "，uid" + fuid + "：" + content;
		}

		// Sends only while submitting is false; refresh sets it back to false.
		if (!submitting) {
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("roomid", roomId);
			map.put("fuid", fuid);
			map.put("action", 3);
			map.put("note", reportContent);
			this.addTask(new ServiceRequest(20004, map),
					this);
		}
	}

	/**
	 * Every task queued through this activity also shows the progress dialog, which refresh
	 * dismisses.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
		Utils.showProgress(this);
	}

	@Override
	public void init() {
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		Button rightBtn = (Button) findViewById(R.id.btn_nav_right);
		title.setText("举报");
		rightBtn.setText(R.string.chat_send_button);
		rightBtn.setVisibility(View.VISIBLE);

		findViewById(R.id.btn_nav_left).setOnClickListener(clickListener);
		findViewById(R.id.btn_nav_right).setOnClickListener(clickListener);

		contentEdit = (EditText) findViewById(R.id.et_report_photo_content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_photo_act);

		// Extras are optional; a missing key leaves roomId or fuid at 0 and nickname null.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("roomid")) {
				roomId = b.getInt("roomid");
			}
			if (b.containsKey("fuid")) {
				fuid = b.getInt("fuid");
			}
			if (b.containsKey("nickname")) {
				nickname = b.getString("nickname");
			}
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * params[0] is the action code and params[1] the result map. The flag and dialog are reset for
	 * any response, and the status cast fails if the map has no status entry.
	 */
	@Override
	public void refresh(Object... params) {
		submitting = false;
		Utils.dismissProgress(this);
		int action = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null && (action == 20004)) {
			if (((Integer) result.get(NetConfig.StatusCodeKey)) == 0) {
				Utils.showToast(this, (String) result.get(NetConfig.MessageKey));
				finish();
			} else {
				Utils.showToast(this, (String) result.get(NetConfig.MessageKey));
			}
		}
		RequestDispatcher.unregisterActivity(this);
	}

}
