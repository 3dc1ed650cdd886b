/*
 * Collects a reason text and sends a report about a photo. onCreate reads pid and an optional
 * report type from the extras, and submitReport checks that the trimmed text is not empty and
 * queues one request. The overridden addTask shows a progress dialog with each request, and
 * refresh dismisses it, clears the sending flag and, on status 0, shows a toast and closes the
 * screen. The report type sent is "reportimage" unless the type extra replaces it.
 */
package com.alsania.ui.photo;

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

public class ReportPhotoActivity extends BaseActivity {

	private Button leftNavButton;
	private TextView titleView;
	private Button rightNavButton;
	private EditText reasonEdit;
	private int pid;
	private int currentType;
	/**
	 * Stays null when the intent carries no "type" extra.
	 */
	private String type = null;
	private boolean sending = false;
	/**
	 * Default report type; once submitReport replaces it with type, the new value stays for later
	 * submits.
	 */
	private String reportType = "reportimage";

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_nav_right:
					submitReport();
					break;
				case R.id.btn_nav_left:
					finish();
					break;
				default:
					break;

			}
		}
	};

	private void submitReport() {
		String msg = reasonEdit.getText().toString().trim();
		// Trimming makes whitespace-only input count as empty, so it is refused with a toast.
		if (msg == null || msg.equals("")) {
			Utils.showToast(ReportPhotoActivity.this, R.string.content_cannot_benull);
			return;
		}
		// sending blocks further taps until refresh clears it.
		if (!sending) {
			sending = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("pid", pid);
			params.put("note", msg);
			if (type != null) {
				reportType = type;
			}
			params.put("type", reportType);

			addTask(new ServiceRequest(10021, params), this);
		}

	}

	/**
	 * Shows a progress dialog with each queued request; refresh dismisses it.
	 */
	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
		Utils.showProgressDialog(ReportPhotoActivity.this);
	}

	@Override
	public void init() {
		leftNavButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		rightNavButton = (Button) findViewById(R.id.btn_nav_right);
		titleView.setText(R.string.report_reason);
		rightNavButton.setText(R.string.chat_send_button);
		rightNavButton.setVisibility(View.VISIBLE);
		leftNavButton.setOnClickListener(clickListener);
		rightNavButton.setOnClickListener(clickListener);

		reasonEdit = (EditText) findViewById(R.id.et_report_photo_content);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_photo_act);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("pid")) {
				pid = bundle.getInt("pid");
			}
			if (bundle.containsKey("type")) {
				type = bundle.getString("type");
			}
			if (bundle.containsKey("currentType")) {
				currentType = bundle.getInt("currentType");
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

	@Override
	public void refresh(Object... params) {
		sending = false;
		// Dismissed before the result is read, so the dialog closes on failure or a null result
		// too.
		Utils.dismissProgressDialog(ReportPhotoActivity.this);
		int key = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			switch (key) {
				case 10021:
					int status = (Integer) result.get(NetConfig.StatusCodeKey);
					// Status 0 is success; any other status shows the server's message and the
					// screen stays open for another try.
					if (status == 0) {
						Utils.showToast(ReportPhotoActivity.this, R.string.report_send_success);
						finish();
					} else {
						String feedback = (String) result.get(NetConfig.MessageKey);
						Utils.showToast(ReportPhotoActivity.this, feedback);
					}
					break;
				default:
					break;
			}
		}
		// Unregisters after every reply, including a null result.
		RequestDispatcher.unregisterActivity(this);
	}
}
