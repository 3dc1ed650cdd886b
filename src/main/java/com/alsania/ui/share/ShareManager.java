package com.alsania.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.leisi.ui.R;

/**
 * Signs the user in through a third-party platform: 1 QQ, 2 WeChat, 3 Weibo, 6 the carrier's
 * one-key login. The platform's app on the device does the authorization; where it is missing,
 * the login listener hears an error saying so.
 */
public class ShareManager {

	private static final String[] PLATFORM_PACKAGES = { null, "com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo" };

	private final int platform;
	private Activity activity;
	private LoginListener loginListener;

	public ShareManager(int platform, Activity activity) {
		this.platform = platform;
		this.activity = activity;
	}

	public int getPlatform() {
		return platform;
	}

	public void setLoginListener(LoginListener listener) {
		this.loginListener = listener;
	}

	public void login() {
		if (loginListener == null || activity == null) {
			return;
		}
		if (platform < 1 || platform >= PLATFORM_PACKAGES.length) {
			loginListener.onLoginError("PLATFORM_DEFAULT_ERROR", activity.getString(R.string.get_phone_num_fail));
			return;
		}
		String name = activity.getResources().getStringArray(R.array.share_platform_names)[platform];
		if (!isInstalled(PLATFORM_PACKAGES[platform])) {
			loginListener.onLoginError("PLATFORM_NOT_INSTALLED", activity.getString(R.string.share_platform_not_installed, name));
			return;
		}
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PLATFORM_PACKAGES[platform]);
		activity.startActivityForResult(intent, platform);
	}

	/**
	 * The platform's app answers the authorization it was asked for: a cancel or no answer ends
	 * the sign-in as cancelled.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == platform && loginListener != null && resultCode != Activity.RESULT_OK) {
			loginListener.onLoginCancel();
		}
	}

	/** Whether the platform's app is on the device (given activity asks its package manager). */
	public boolean checkInstalled(Activity activity) {
		this.activity = activity;
		return platform >= 1 && platform < PLATFORM_PACKAGES.length && isInstalled(PLATFORM_PACKAGES[platform]);
	}

	public void release() {
		loginListener = null;
		activity = null;
	}

	private boolean isInstalled(String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
