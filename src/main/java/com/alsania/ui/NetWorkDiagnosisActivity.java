/*
 * Shows one line about connectivity. onCreate sets the layout and calls init, which titles the
 * screen from the "title" extra and checks the active network once. The result is not updated
 * while the screen stays open.
 */
package com.alsania.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.leisi.ui.R;

/**
 * 网络诊断: shows whether a network is connected and which type it is.
 */
public class NetWorkDiagnosisActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_diagnosis_layout);
		init();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(getIntent().getStringExtra("title"));
		((Button) findViewById(R.id.btn_nav_left)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both end in the cannot-use message.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		TextView resultText = (TextView) findViewById(R.id.tv_diagnosis_result);
		if (info != null && info.isConnected()) {
			resultText.setText(getString(R.string.network_diagnosis_connected, info.getTypeName()));
		} else {
			resultText.setText(R.string.network_cannot_use);
		}
	}

	/**
	 * Left empty, since this screen sends no requests.
	 */
	@Override
	public void refresh(Object... params) {
	}
}
