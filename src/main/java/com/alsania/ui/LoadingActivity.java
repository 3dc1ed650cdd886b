/*
 * Startup screen that shows the agreement and permission notices on first launch, sets up the SDKs
 * and device data, and then logs in again with the credentials UserLoginPrefs kept. onCreate picks
 * a route from two preference flags, and each dialog route leads on to initApp. initApp starts
 * several background requests and then autoLogin, which sends a token, password or guest request
 * depending on the stored login type. refresh handles each reply by its request code. On success
 * it moves on through StartupNavigator.checkResourceVersion; on failure it passes roomId and the
 * error to LoginListActivity and closes this screen.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.BeautyManager;
import com.leisi.ui.R;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.AppInfo;
import com.alsania.domain.StringListParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.WebAddressParser;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.mvvm.gift.StartupNavigator;
import com.alsania.net.EnvConfig;
import com.alsania.net.NetConfig;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionHelper;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.DataCollector;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.ShumeiHelper;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.PopupDialog;
import com.taltatec.App;
import com.taltatec.SdkConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

/**
 * 首界面,主要用来进行应用程序初始化和欢迎界面的加载, 加载完成之后进入LoginListActivity登陆界面.
 */
public class LoadingActivity extends BaseActivity {

	/**
	 * Created in initApp before any login request is queued, so refresh can call it when a login
	 * succeeds.
	 */
	private StartupNavigator viewModel;
	/**
	 * Taken from the "roomid" extra (0 when absent). It is forwarded to the login requests, the
	 * resource check and LoginListActivity.
	 */
	private int roomId;

	/**
	 * Stored login type chosen in autoLogin. loginByToken sends it as "type" and refuses -1.
	 */
	private int loginType;
	private String account, password;
	private String accessToken;
	/**
	 * Assigned in autoLogin before any login task is queued, so the 1003 branch of refresh can use
	 * it.
	 */
	private UserLoginPrefs userManager;
	private PermissionHelper permissionHelper;
	private String expireTime, customUrl;
	/**
	 * Static, so the X5 environment is set up only once per process even when this activity is
	 * created again.
	 */
	private static boolean x5Initialized=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_act);
		StatusBarUtils.setStatusBar(this, null);
		overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_in);
		// 应用已在运行时再次从桌面图标启动, 直接关闭本页
		if (!this.isTaskRoot() && getIntent() != null) {
			String action = getIntent().getAction();
			if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
				finish();
				return;
			}
		}
		// The room id has to be read before initApp, because every login request carries it.
		if (getIntent() != null) {
			roomId = getIntent().getIntExtra("roomid", 0);
		}
		// Asks for transient focus on the music stream without a listener, so other players can
		// pause or duck while startup runs.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		// The agreement flag is checked before the permission flag. The agreement route chains
		// into the permission dialog, and that dialog chains into initApp.
		if (PreferenceUtils.isMsgRuleShown()) {
			// 显示相关条款
			showAgreementDialog();
		} else if (!PreferenceUtils.isMsgPermissionsShown()) {
			// 显示权限对话框
			showPermissionDialog();
		} else {
			initApp();
		}
	}


	/**
	 * Overridden so every finish, including the early one for a repeated launcher start, plays the
	 * zoom-out transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
	}

	private void showAgreementDialog() {

		// The app name fills three placeholders. The span offsets below are searched in this
		// formatted text, so they depend on the wording of rule_content2.
		String ruleText = String.format(getString(R.string.rule_content2),  getString(com.taltatec.R.string.app_name), getString(com.taltatec.R.string.app_name), getString(com.taltatec.R.string.app_name));
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(ruleText);
		// Both links ignore rapid repeated taps via Utils.isFastClick and open the terms page
		// inside the app.
		final ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Utils.isFastClick()) {
					return;
				}
				LoadingActivity.this.openRuleWebPage("https://pics.vendor.example/mobile/app/userAgreement.html");
			}
		};

		final ClickableSpan clickableSpan2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (Utils.isFastClick()) {
					return;
				}
				LoadingActivity.this.openRuleWebPage("https://pics.vendor.example/mobile/app/privacyPolicy.html");
			}
		};

		// start lands just after the five-character marker. The first link covers start to end -
		// 1, and the second runs from end to the later marker. For example, a marker at 20 gives
		// start 25 and end 36, so the first span is 25..35 and the second begins at 36.
		int start = ruleText.indexOf("请仔细阅读") + 5;
		int end = start + 11;
		int privacyEnd = ruleText.indexOf("，了解");

		// The spans are exclusive at both ends, so text inserted at either edge of a span is
		// not styled or made clickable.
		builder.setSpan(clickableSpan1, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(clickableSpan2, end, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#ed7e56"));
		ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#ed7e56"));
		builder.setSpan(colorSpan1, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(colorSpan2, end, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Confirming saves the flag as false, so isMsgRuleShown no longer routes later launches
		// here, and then shows the permission notice. Declining calls exit.
		ArmyDialogs.showUserAgreement(this, getString(R.string.agreement_rule), builder, new UserActionListener() {
			@Override
			public void userAction(boolean confirmed) {
				if (confirmed) {
					PreferenceUtils.saveMsgRuleShown(false);
					showPermissionDialog();
				} else {
					exit();
				}
			}
		});
	}

	/**
	 * params[0] is the request code and params[1] the result map. Codes 1003 (token), 10000
	 * (password) and 20015 (guest) follow one pattern: success goes on to the resource check,
	 * ErrorCodeMinus1122 goes to the login list without a toast, and any other failure shows the
	 * server message first.
	 */
	@Override
	public void refresh(Object... params) {
		int what = (Integer) params[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		int statusCode;
		String msg;
		// A null result returns before the switch, so that reply causes no navigation.
		if (result == null) {
			return;
		}
		switch (what) {
		case 1003:
			msg = (String) result.get(NetConfig.MessageKey);
			statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
			// Token login compares against NetConfig.DefaultCode, while the password and guest
			// branches compare against 0.
			if (statusCode == NetConfig.DefaultCode) {
				UserInfo info = PreferenceUtils.loadUser(this);
				// Adds the uid and device-info pair to the history list only if it is not already
				// there. The device info is whatever DataCollector has stored in AppInfo at this
				// moment.
				if (!userManager.hasHistoryUser(info.getUid() + "", AppInfo.getInstance().getDeviceInfo())) {
					userManager.addHistoryUser(info.getUid() + "", AppInfo.getInstance().getDeviceInfo());
				}
				viewModel.checkResourceVersion(this, roomId, customUrl);
			} else if (statusCode != NetConfig.ErrorCodeMinus1122) {
				Utils.showToast(msg);
				openLoginList(statusCode, msg);
			} else {
				openLoginList(statusCode, msg);
			}
			break;
		case 10000:
			statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
			String msg1 = (String) result.get(NetConfig.MessageKey);
			if (statusCode == 0) {
				viewModel.checkResourceVersion(this, roomId, customUrl);
			} else if (statusCode != NetConfig.ErrorCodeMinus1122) {
				Utils.showToast(msg1);
				openLoginList(statusCode, msg1);
			} else {
				openLoginList(statusCode, msg1);
			}
			break;
		case 20015:
			statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
			msg = (String) result.get(NetConfig.MessageKey);
			if (statusCode == 0) {
				// This local shadows the field. A guest success stores login type 4 and turns fast
				// login off, so the next launch takes the guest branch of autoLogin.
				UserLoginPrefs userManager = UserLoginPrefs.getInstance();
				userManager.setLoginType(4);
				userManager.setFastLogin(false);
				viewModel.checkResourceVersion(this, roomId, customUrl);
			} else if (statusCode != NetConfig.ErrorCodeMinus1122) {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				openLoginList(statusCode, msg);
			} else {
				openLoginList(statusCode, msg);
			}
			break;

		// The config reply only marks the account as activated, so initApp skips requestConfigInfo
		// on later starts. Nothing here waits for it.
		case 10055:
			statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
			if (statusCode == NetConfig.DefaultCode) {
				UserLoginPrefs.getInstance().setActivated(true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * autoLogin and the login methods call this with code 0 and an empty message when no usable
	 * credentials exist. Finishing removes the startup screen from the back stack.
	 */
	private void openLoginList(int statusCode, String msg) {
		Intent act = new Intent(this, LoginListActivity.class);
		act.putExtra("roomid", roomId);
		act.putExtra("errorCode", statusCode);
		act.putExtra("errorMsg", msg);
		startActivity(act);
		this.finish();
	}

	private void openRuleWebPage(String url) {
		Intent intent = new Intent();
		intent.setClass(LoadingActivity.this, HtmlOriginWebviewDisplayActivity.class);
		intent.putExtra("title", "条款");
		intent.putExtra("currentType", 2);
		intent.putExtra("url", url);
		startActivity(intent);

	}

	/**
	 * Saves web_address only when the reply succeeds and carries it; a failure shows the message
	 * instead. A null result is ignored.
	 */
	private void handleNotifyResult(HashMap<Object, Object> result) {
		if (result != null) {
			int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
			String msg = (String) result.get(NetConfig.MessageKey);
			if (statusCode == NetConfig.DefaultCode) {
				if (result.get("web_address") != null) {
					PreferenceUtils.saveWebAddress((String) result.get("web_address"), this);
				}
			} else {
				Utils.showMessage(this, msg);
			}
		}
	}

	/**
	 * SDK setup and device-info collection start before the network requests and autoLogin are
	 * issued.
	 */
	private void initApp(){
		initSdks();
		initDataCollector();
		ImageView loadView = findViewById(R.id.iv_shanping);
		// Channel ids containing these codes get their own splash image.
		String chl = NetConfig.getChannelId(this);
		if (chl.contains("105000")) {
			loadView.setBackgroundResource(R.drawable.huawei);
		} else if (chl.contains("103300")) {
			loadView.setBackgroundResource(R.drawable.sll);
		}
		loadView.setVisibility(View.GONE);
		Utils.getVersionCode(getApplicationContext());
		Utils.getAppId(getApplicationContext());
		ShumeiHelper.init(getApplicationContext());
		// 将屏幕尺寸保存起来
		ScreenSize.refreshScreenSize();

		// 开启腾讯X5内核
		if (!x5Initialized) {
			QbSdk.initX5Environment(getApplicationContext(),null);
			x5Initialized=true;
		}
		// Read here so that every checkResourceVersion call in refresh can pass it on.
		customUrl = getIntent().getStringExtra("custom_url");
		viewModel = new StartupNavigator();
		if (!UserLoginPrefs.getInstance().isActivated()) {
			requestConfigInfo();
		}

		// These requests are fired without waiting on one another. Only the autoLogin reply drives
		// navigation.
		loadNotifyMedium();
		loadEmojiList();
		autoLogin();
	}

	/**
	 * Types 1–3 use the stored token and expiry, 5, 7 and 8 use the token with expiry "0", 0 uses
	 * the password, 4 logs in as guest, and any other value opens the login list. The sound
	 * setting is applied whichever branch runs.
	 */
	private void autoLogin() {
		userManager = UserLoginPrefs.getInstance();
		loginType = userManager.getLoginType();
		HashMap<Object, Object> accountInfo = userManager.getAccountInfo(loginType);
		switch (loginType) {
		case 1:
        case 2:
        case 3:
			account = (String) accountInfo.get("account");
			accessToken = (String) accountInfo.get("accesstoken");
            expireTime = (String) accountInfo.get("expiretime");
			loginByToken();
			break;
		case 0:
			account = (String) accountInfo.get("account");
			password = (String) accountInfo.get("password");
			loginByPassword();
			break;
        case 5:
		case 7:
		case 8:
            account = (String) accountInfo.get("account");
            accessToken = (String) accountInfo.get("accesstoken");
            // "0" passes the isNumeric check in loginByToken and is sent as expiretime 0.
            expireTime = "0";
            loginByToken();
            break;
		case 4:
			requestGuestLogin();
			break;
		default:
			openLoginList(0, "");
			break;
		}
		ShowSelfApp.setSoundOn(userManager.isSound());
	}

	private void requestConfigInfo() {
		HashMap<Object, Object> parameters = new HashMap<>();
		ServiceRequest mServiceRequest = new ServiceRequest(10055, parameters);
		addTask(mServiceRequest, this);
	}

	/**
	 * The listener is empty, so this class does nothing with the parsed emoji list.
	 */
	private void loadEmojiList() {
		RequestParams params = new RequestParams();
		StringListParser parser = new StringListParser();
		BaseHttpRequest request = new BaseHttpRequest("https://pics.vendor.example/emoji/emoji.json", params, parser, this);
		request.executeGet(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
			}
		});
	}

	private void requestGuestLogin() {
		HashMap<Object, Object> parameters = new HashMap<>();
		ServiceRequest mServiceRequest = new ServiceRequest(20015, parameters);
		addTask(mServiceRequest, this);
	}

	/**
	 * If either value is missing, no request is made and the login list opens with code 0.
	 */
	private void loginByPassword() {
		if (account != null && password != null) {
			HashMap<Object, Object> parameters = new HashMap<>();
			parameters.put("account", account);
			parameters.put("password", password);
			parameters.put("roomid", roomId);
			ServiceRequest mServiceRequest = new ServiceRequest(10000, parameters);
			addTask(mServiceRequest, this);
		} else {
			openLoginList(0, "");
		}
	}

	/**
	 * Needs a known type, an account, a token and a numeric expiry string. The expiry is parsed to
	 * a long, so "3600" is sent as 3600L.
	 */
	private void loginByToken() {
		if (loginType != -1 && account != null && accessToken != null && Utils.isNumeric(expireTime)) {
			HashMap<Object, Object> parameters = new HashMap<>();
			parameters.put("roomid", roomId);
			parameters.put("type", loginType);
			parameters.put("account", account);
			parameters.put("accesstoken", accessToken);
			parameters.put("expiretime", Long.parseLong(expireTime));
			ServiceRequest mServiceRequest = new ServiceRequest(1003, parameters);
			addTask(mServiceRequest, this);
		} else {
			openLoginList(0, "");
		}
	}

	private void loadNotifyMedium() {
		RequestParams params = new RequestParams();
		String url = BaseHttpRequest.transform("serv_get_notif_medium.php", 0);
		WebAddressParser parser = new WebAddressParser();
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
		request.executeTextDefault(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
				HashMap<Object, Object> notifyResult = (HashMap<Object, Object>) result;
				handleNotifyResult(notifyResult);
			}
		});
	}

	/**
	 * 显示权限对话框
	 */
	private void showPermissionDialog() {
		// The dialog cannot be dismissed by touching outside, so the only way on is the button.
		// The button stores the flag before asking for storage permission.
		final PopupDialog dialog = new PopupDialog();
		View customView = LayoutInflater.from(this).inflate(R.layout.dialog_show_permissions, null);
		TextView tvPermissionsDescription = customView.findViewById(R.id.tv_permissions_description);
		TextView tvKnow = customView.findViewById(R.id.tv_know);

		String description = String.format(getString(R.string.permissions_description), getString(com.taltatec.R.string.app_name));
		tvPermissionsDescription.setText(description);

		tvKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				PreferenceUtils.saveMsgPermissionsShown(true);
				requestStoragePermission();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.showDialogWithStyle(this, customView, 1, Gravity.CENTER, DensityUtils.dp2px(275), DensityUtils.dp2px(327), 0, R.style.dialog);
	}

	/**
	 * 申请存储权限
	 */
	private void requestStoragePermission() {
		// Created lazily and kept in the field so onRequestPermissionsResult can forward results
		// to it.
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(this);
		}
		// Granting and denying both continue to initApp, so storage access does not block startup.
		permissionHelper.requestPermissionsFromActivity(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
			
			@Override
			public void onDenied(String permission) {
				initApp();
			}

			@Override
			public void onGranted() {
				initApp();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result for request code 10000 asks for storage permission again, and that
		// request ends in initApp again.
		if (resultCode == RESULT_CANCELED && requestCode == 10000) {
			requestStoragePermission();
		}
	}

	/**
	 * Empty because setup lives in onCreate and initApp.
	 */
	@Override
	public void init() {}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding is needed for the helper's onGranted and onDenied callbacks to fire.
		if (permissionHelper != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatusBarUtils.setStatusBar(this, null);
	}

	/**
	 * The callback stores the collected device info in AppInfo. The 1003 branch of refresh later
	 * reads it for the history list.
	 */
	private void initDataCollector(){
		DataCollector mDataCollector = new DataCollector(new DataCollector.DataCollectorCallback() {
			@Override
			public void onCollected(String info) {
				AppInfo.getInstance().setDeviceInfo(info);
			}
		});
		mDataCollector.collect(this);
	}

	/**
	 * 初始化各SDK
	 */
	private void initSdks() {
		// Registers Weibo, JPush with a custom notification layout, Bugly crash reporting, the App
		// core SDK with a session callback, and BeautyManager.
		ShowSelfApp.getInstance().registerWeibo();
		//JPush
		JPushInterface.init(this);

		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(getApplicationContext(),
				R.layout.notify_layout,
				R.id.iv_icon,
				R.id.tv_title,
				R.id.tv_content);
		builder.statusBarDrawable = R.drawable.peltera;
		builder.layoutIconDrawable = R.drawable.peltera;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		// Registered as builder id 1. Its notifications cancel when tapped and use the default
		// sound, vibration and lights.
		JPushInterface.setPushNotificationBuilder(1, builder);

		//Bugly
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

		String appid = "YOUR_APP_ID";
		// Version name and code come from the stored system info, and the device and channel ids
		// come from Utils and NetConfig.
		SdkConfig sdkConfig = new SdkConfig(appid, PreferenceUtils.loadSystemInfo(getApplicationContext()).getVersionName());
		sdkConfig.deviceId = Utils.getDeviceId();
		sdkConfig.channelId = NetConfig.getChannelId(getApplicationContext());
		sdkConfig.versionCode =  PreferenceUtils.loadSystemInfo(getApplicationContext()).getVersionCode();

		sdkConfig.channel = "demo";
		sdkConfig.secret = "remote".equals("local") ? "LOCAL_SECRET" : "YOUR_SECRET";

		App.getInstance().init(EnvConfig.ApiBaseUrl, EnvConfig.ServerHost, sdkConfig,
				ShowSelfApp.getInstance());
		// On session expiry, broadcasts an action restricted to this package with message,
		// skip_to_page 1 and error_session extras, so a receiver in the app can respond.
		// getTopActivityName reports the canonical class name of getTopActivity().
		App.getInstance().setSessionCallback(new App.SessionCallback() {
			@Override
			public void onSessionExpired() {
				Intent intent = new Intent();
				intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
				intent.setPackage(Utils.getAppPackageName());
				intent.putExtra("message", "请稍后重试");
				intent.putExtra("skip_to_page", 1);
				intent.putExtra("error_session", "error_session");
				ShowSelfApp.getInstance().getApplicationContext().sendBroadcast(intent);
			}

			@Override
			public Application getApp() {
				return ShowSelfApp.getInstance();
			}

			@Override
			public String getTopActivityName() {
				return getTopActivity().getClass().getCanonicalName();
			}
		});

		BeautyManager.getInstance().init(ShowSelfApp.getInstance(), "weilian_20210528_20220630_com.peltera.ui_4.0.2.4.licbag", true);
	}

}
