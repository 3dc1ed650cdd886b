/*
 * Holds one platform number, which indexes PLATFORM_PACKAGES, and an activity. login opens that
 * platform's app for a result, using the platform number as request code. share sends text to the
 * app under the caller's result code. The activity must pass its results to onActivityResult,
 * which turns a platform answer into a MediaItem for the login listener and a share answer into
 * one share callback. release drops the activity and both listeners; after that login does nothing
 * and share reports an error.
 */
package com.alsania.ui.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alsania.domain.ShareData;
import com.alsania.ui.photo2.MediaItem;
import com.leisi.ui.R;

/**
 * Signs the user in through a third-party platform: 1 QQ, 2 WeChat, 3 Weibo, 6 the carrier's
 * one-key login. The platform's app on the device does the authorization; where it is missing,
 * the login listener hears an error saying so.
 */
public class ShareManager {

	/**
	 * Indexed by platform number. Index 0 is empty so that numbers 1 to 3 map directly; anything
	 * else, including 6, is out of range.
	 */
	private static final String[] PLATFORM_PACKAGES = { null, "com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo" };

	private final int platform;
	private Activity activity;
	private LoginListener loginListener;
	private ShareListener shareListener;
	private int shareRequestCode;
	private int shareResultCode;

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
		// Platform 0, 6 or any other number outside 1 to 3 ends here with the default error.
		if (platform < 1 || platform >= PLATFORM_PACKAGES.length) {
			loginListener.onLoginError("PLATFORM_DEFAULT_ERROR", activity.getString(R.string.get_phone_num_fail));
			return;
		}
		// The names array is indexed by the same platform number, so it needs an entry at each
		// index in use.
		String name = activity.getResources().getStringArray(R.array.share_platform_names)[platform];
		if (!isInstalled(activity, PLATFORM_PACKAGES[platform])) {
			loginListener.onLoginError("PLATFORM_NOT_INSTALLED", activity.getString(R.string.share_platform_not_installed, name));
			return;
		}
		// The result comes back with requestCode equal to platform, which onActivityResult checks.
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PLATFORM_PACKAGES[platform]);
		activity.startActivityForResult(intent, platform);
	}

	/**
	 * The platform's app answers the authorization it was asked for: a cancel or no answer ends
	 * the sign-in as cancelled. WeChat answers a one-time "code" for the server (item index 5);
	 * QQ (index 2) and Weibo (index 1) answer the user's "openid", an "access_token" and its
	 * "expires_in", which the login keeps as name, path and date.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both login branches need requestCode == platform and a login listener. A result that is
		// not OK, or one with no data, counts as a cancel.
		if (requestCode == platform && loginListener != null && (resultCode != Activity.RESULT_OK || data == null)) {
			loginListener.onLoginCancel();
		} else if (requestCode == platform && loginListener != null) {
			MediaItem item = new MediaItem();
			if (platform == 2) {
				item.setIndex(5);
				item.setCaption(data.getStringExtra("code"));
			} else {
				// Platform 1 gives index 2 and platform 3 gives index 1. openid fills both name
				// and url, and a missing expires_in becomes 0.
				item.setIndex(platform == 1 ? 2 : 1);
				item.setName(data.getStringExtra("openid"));
				item.setUrl(data.getStringExtra("openid"));
				item.setPath(data.getStringExtra("access_token"));
				item.setDate(data.getLongExtra("expires_in", 0));
			}
			loginListener.onLoginSuccess(item);
		}
		// This check stands on its own, not as an else of the login branches. The listener is
		// cleared before it is called, so each share reports once and a repeated result is
		// ignored.
		if (requestCode == shareResultCode && shareListener != null) {
			ShareListener listener = shareListener;
			shareListener = null;
			// Any result other than RESULT_OK is reported as a cancel, not as an error.
			if (resultCode == Activity.RESULT_OK) {
				listener.onShareSuccess(shareRequestCode);
			} else {
				listener.onShareCancel(shareRequestCode);
			}
		}
	}

	/**
	 * Hands the content to the platform's app; its answer comes back through onActivityResult
	 * under resultCode (10103 QQ, 10104 QQ zone, 10001 the others) and reaches the listener with
	 * requestCode. Without the app the share fails at once.
	 */
	public void share(ShareData data, int resultCode, int requestCode, ShareListener listener) {
		// Without an activity or the app, the listener hears an error at once and no share state
		// is kept.
		if (activity == null || !checkInstalled(activity)) {
			listener.onShareError(requestCode);
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setPackage(PLATFORM_PACKAGES[platform]);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, data.title);
		// Text and link are joined with a space. If one is null only the other is sent; if both
		// are null, the null link is sent.
		send.putExtra(Intent.EXTRA_TEXT, data.text == null ? data.link : data.link == null ? data.text : data.text + " " + data.link);
		// The listener and codes are saved before starting so the answer can be routed back. They
		// are cleared again if no activity takes the intent.
		shareListener = listener;
		shareRequestCode = requestCode;
		shareResultCode = resultCode;
		try {
			activity.startActivityForResult(send, resultCode);
		} catch (ActivityNotFoundException e) {
			shareListener = null;
			listener.onShareError(requestCode);
		}
	}

	/** Whether the platform's app is on the device. */
	public boolean checkInstalled(Context context) {
		// The range is checked first, so index 0 and numbers past 3 never reach the array lookup.
		if (platform < 1 || platform >= PLATFORM_PACKAGES.length) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(PLATFORM_PACKAGES[platform], 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void release() {
		loginListener = null;
		shareListener = null;
		activity = null;
	}

	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
