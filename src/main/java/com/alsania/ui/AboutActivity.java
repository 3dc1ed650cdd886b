/*
 * Shows the about screen, with a back button that closes it, a version line and two fixed contact
 * lines. When AppLog.enabled is set, the version also shows EnvConfig.BuildDate, and tapping the
 * icon opens a list of five API servers. Picking one sends a session-expired broadcast, writes the
 * chosen URL into the static EnvConfig fields that later requests read, and closes the screen.
 * refresh does nothing because this screen sends no requests.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.AppInfo;
import com.alsania.net.EnvConfig;
import com.alsania.utils.AppLog;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Labels for the server dialog, matched by index to the which cases 0 to 4 below. A label with
	 * no matching case only triggers the broadcast and finish.
	 */
	private String[] serverNames = new String[]{"外网", "34", "51","52","91"};

	@Override
	public void init() {
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(R.string.menu_about);

		Button navLeft = (Button) findViewById(R.id.btn_nav_left);
		navLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView version = (TextView) findViewById(R.id.tv_about_version);
		// Only when logging is on does the icon get a listener; otherwise showselfIcon stays null
		// and the icon does not react.
		if (AppLog.enabled) {
			version.setText("V" + AppInfo.getInstance().getVersionName() + "_" + EnvConfig.BuildDate);
			showselfIcon = (ImageView) findViewById(R.id.iv_about_showself);
			showselfIcon.setOnClickListener(new ServerSwitchListener());
		} else {
			version.setText("V" + AppInfo.getInstance().getVersionName());
		}

		officialQqText = (TextView) findViewById(R.id.tv_about_official_qq);
		officialWeixinText = (TextView) findViewById(R.id.tv_about_official_weixin);
		officialQqText.setText(getString(R.string.about_qq) + "100000000");
		officialWeixinText.setText("主播招募QQ :2000000000");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_setting);
		init();
	}

	@Override
	public void refresh(Object... params) {
		// nothing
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
	 * 测试网地址切换监听
	 */
	class ServerSwitchListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Checks the view id, so only the icon with id iv_about_showself opens the dialog.
			switch (v.getId()){
				case R.id.iv_about_showself:
					new AlertDialog.Builder(AboutActivity.this)
							.setTitle("内部测试使用")
							.setItems(serverNames, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									// The broadcast is sent before the switch, so it goes out for
									// every pick. setPackage limits delivery to receivers in that
									// package.
									Intent logout = new Intent();
									logout.setPackage("com.leisi.ui");
									logout.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
									logout.putExtra("skip_to_page", 1);
									sendBroadcast(logout);

									switch (which) {
										case 0:
											EnvConfig.CurrentApiUrl = "https://e1.service.example/inf";
											// Both static fields hold the same value, so code in
											// this process that builds a request afterwards uses
											// the new address. Nothing here stores the choice.
											EnvConfig.ApiBaseUrl = EnvConfig.CurrentApiUrl;
											break;
										case 1:
											EnvConfig.CurrentApiUrl = "https://192.168.83.34/inf";
											EnvConfig.ApiBaseUrl = EnvConfig.CurrentApiUrl;
											break;
										case 2:
											EnvConfig.CurrentApiUrl = "https://192.168.83.51/inf";
											EnvConfig.ApiBaseUrl = EnvConfig.CurrentApiUrl;
											break;
										case 3:
											EnvConfig.CurrentApiUrl = "https://192.168.83.52/inf";
											EnvConfig.ApiBaseUrl = EnvConfig.CurrentApiUrl;
											break;
										case 4:
											EnvConfig.CurrentApiUrl = "https://192.168.83.91/inf";
											EnvConfig.ApiBaseUrl = EnvConfig.CurrentApiUrl;
											break;
										default:
											break;
									}

									// Closes the about screen after any pick.
									finish();
								}
							}).create().show();
					break;
				default:
					break;
			}
		}
	}

	private ImageView showselfIcon;
	private TextView officialQqText,officialWeixinText;

}
