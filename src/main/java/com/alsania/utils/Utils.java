/*
 * Static helpers shared across the app, grouped by region. The shared state is small.
 * progressDialog holds the one open progress dialog across screens, lastClickTime backs the
 * fast-click check, statusBarHeight caches a system dimension, and rootDir names the app folder
 * that PhotoUtils and the cleaners use. Most public methods are alternate names that forward to
 * one implementation per region, so changing that one changes every caller. The dialog helpers
 * first check that the context's activity is still alive, so a call from a closing screen shows
 * nothing.
 */
package com.alsania.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.crypto.DesCrypto;
import com.alsania.domain.City;
import com.alsania.domain.DistrictItem;
import com.alsania.domain.LabelInfo;
import com.alsania.domain.Province;
import com.alsania.domain.UserInfo;
import com.alsania.provider.RegionDao;
import com.alsania.mvvm.gift.PushRouter;
import com.alsania.net.EnvConfig;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.view.AlterDialogView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's shared helpers: toasts, progress and prompt dialogs, screen sizes, storage paths,
 * bitmaps, dates, input checks and the H5 page parameters.
 */
public class Utils {
	private static final String TAG = "Utils";
	/** The key that requests, answers and packaged values are DES-encrypted with. */
	private static final String CRYPTO_KEY = "a1s2n3i4";
	/**
	 * Milliseconds within which a second click counts as repeated; see isFastClick.
	 */
	private static final int CLICK_INTERVAL = 500;
	/**
	 * Request code cropImage passes to startActivityForResult; an activity's result handler must
	 * compare against it.
	 */
	public static final int CROP_REQUEST = 111;

	/**
	 * Set once when the class loads, from the storage root. It is public and not final, so
	 * reassigning it moves the photo cache, debug log and media folder too.
	 */
	public static String rootDir = getStorageDir() + File.separator + "showself";

	/**
	 * The one progress dialog currently shown by any screen, or null when none; only
	 * showProgressDialog and dismissProgressDialog write it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Time of the last accepted click in ms; it starts at 0, so the first click is never fast.
	 */
	private static long lastClickTime;
	/**
	 * Cached status bar height in px; 0 means not yet read.
	 */
	private static int statusBarHeight;

	public static void init() {
		// Creates the app folder and any missing parents; a failure is silent.
		new File(rootDir).mkdirs();
	}

	private static Context app() {
		Context context = ShowSelfApp.getAppContext();
		// Falls back to the application instance when getAppContext returns null.
		return context != null ? context : ShowSelfApp.getInstance();
	}

	public static Resources getAppResources() {
		return app().getResources();
	}

	public static String getString(int resId) {
		return app().getString(resId);
	}

	public static String getResString(int resId) {
		return getString(resId);
	}

	public static int getColor(int colorRes) {
		return getAppResources().getColor(colorRes);
	}

	public static void log(String msg) {
		AppLog.logDebug(TAG, msg);
	}

	// #region toasts
	public static void showToast(Context context, CharSequence text) {
		// Empty or null text shows nothing.
		if (TextUtils.isEmpty(text))
			return;
		// The application context is used so the toast holds no reference to the activity; a null
		// context falls back to app().
		Context c = context != null ? context.getApplicationContext() : null;
		Toast.makeText(c != null ? c : app(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, getString(resId));
	}

	public static void showToast(CharSequence text) {
		showToast(app(), text);
	}

	public static void showToast(int resId) {
		showToast(getString(resId));
	}

	public static void showTimedToast(String text, int durationMs) {
		if (TextUtils.isEmpty(text))
			return;
		// Toast has only two lengths, so the duration is rounded to one of them. Example: 3000
		// gives LENGTH_LONG; 1500 or exactly 2000 gives LENGTH_SHORT.
		Toast.makeText(app(), text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showToastForDuration(String text, int durationMs) {
		showTimedToast(text, durationMs);
	}

	public static void showMessage(String text) {
		showToast(text);
	}

	public static void showMessage(Context context, String text) {
		showToast(context, text);
	}

	public static void showMessageRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showToastRes(int resId) {
		showToast(resId);
	}

	public static void showToastRes(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showToastText(String text) {
		showToast(text);
	}

	public static void showToastText(Context context, String text) {
		showToast(context, text);
	}

	public static void showToastMessage(String text) {
		showToast(text);
	}

	public static void showToastMessage(Context context, String text) {
		showToast(context, text);
	}

	public static void showTextToast(String text) {
		showToast(text);
	}

	public static void showShortToast(String text) {
		showToast(text);
	}

	public static void showGlobalToast(String text) {
		showToast(text);
	}

	public static void showAppToast(int resId) {
		showToast(resId);
	}

	public static void showTip(String text) {
		showToast(text);
	}

	public static void showTip(String text, Activity activity) {
		showToast(activity, text);
	}

	public static void toast(String text) {
		showToast(text);
	}

	public static void toast(Context context, String text) {
		showToast(context, text);
	}
	// #endregion toasts

	// #region progress
	/**
	 * One progress dialog at a time: a new one replaces the one showing.
	 */
	public static void showProgressDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
		// The old dialog is dismissed before the alive check, so a call from a dying screen still
		// closes it but opens none.
		dismissProgressDialog(context);
		if (!isActivityAlive(context))
			return;
		// The dialog is bound to the given context, which must be an activity for show to work.
		progressDialog = new ProgressDialog(context);
		if (message != null)
			progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		progressDialog.show();
	}

	public static void showProgressDialog(Context context) {
		// Defaults: no message, back cancels, touching outside does not.
		showProgressDialog(context, null, true, false);
	}

	/**
	 * Closes the progress dialog whichever screen showed it; the context may be null.
	 */
	public static void dismissProgressDialog(Context context) {
		ProgressDialog dialog = progressDialog;
		// The field is cleared before dismissing, so even a dismiss that throws leaves no stale
		// reference for the next show.
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				AppLog.logError(TAG, e.toString());
			}
		}
	}

	public static void showProgress(Context context) {
		showProgressDialog(context);
	}

	public static void showProgress(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
		showProgressDialog(context, message, cancelable, cancelOnTouchOutside);
	}

	public static void dismissProgress() {
		dismissProgressDialog(null);
	}

	public static void dismissProgress(Context context) {
		dismissProgressDialog(context);
	}

	public static void hideProgress(Context context) {
		dismissProgressDialog(context);
	}

	public static void showLoading(Context context) {
		showProgressDialog(context);
	}

	public static void dismissLoading(Context context) {
		dismissProgressDialog(context);
	}

	public static void showLoadingDialog(Context context) {
		showProgressDialog(context);
	}

	public static void showLoadingDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
		showProgressDialog(context, message, cancelable, cancelOnTouchOutside);
	}

	public static void dismissLoadingDialog(Context context) {
		dismissProgressDialog(context);
	}

	public static void showWaitingDialog(Context context, boolean cancelable) {
		showProgressDialog(context, null, cancelable, false);
	}

	/** A request has ended: its progress dialog closes. */
	public static void onRequestFinished(Context context) {
		dismissProgressDialog(context);
	}

	public static void onTaskFinished(Context context) {
		dismissProgressDialog(context);
	}

	public static void finishRequest(Context context) {
		dismissProgressDialog(context);
	}

	public static void handleRequestEnd(Context context) {
		dismissProgressDialog(context);
	}
	// #endregion progress

	// #region dialogs
	/**
	 * Two-button prompt; the listener hears true for the right button, false for the left.
	 */
	public static void showCustomDialog(Context context, String title, String content, String leftText, int leftColor,
			String rightText, int rightColor, UserActionListener listener, boolean cancelable) {
		// A finishing or destroyed activity gets no dialog, and the listener is never called.
		if (!isActivityAlive(context))
			return;
		new NoticeDialogHelper(context, listener, cancelable).showDialogWithButtons(title, content, null, leftText,
				leftColor, rightText, rightColor);
	}

	public static void showCustomDialog(Context context, String title, String content, String leftText, int leftColor,
			String rightText, int rightColor, UserActionListener listener) {
		// Cancelable by default.
		showCustomDialog(context, title, content, leftText, leftColor, rightText, rightColor, listener, true);
	}

	/**
	 * One-button notice with a second line of text.
	 */
	public static void showCustomDialog(Context context, String title, String content, String content2,
			String buttonText, int buttonColor, UserActionListener listener, boolean cancelable) {
		if (!isActivityAlive(context))
			return;
		new NoticeDialogHelper(context, listener, cancelable).showDialog(title, content, content2, buttonText,
				buttonColor);
	}

	public static void showCustomDialog(Context context, String title, String content, String content2,
			String buttonText, int buttonColor, UserActionListener listener) {
		showCustomDialog(context, title, content, content2, buttonText, buttonColor, listener, true);
	}

	public static void showDialog(Context context, String title, String content, String leftText, int leftColor,
			String rightText, int rightColor, UserActionListener listener, boolean cancelable) {
		showCustomDialog(context, title, content, leftText, leftColor, rightText, rightColor, listener, cancelable);
	}

	public static void showConfirmDialog(Context context, String title, String content, String leftText, int leftColor,
			String rightText, int rightColor, UserActionListener listener, boolean cancelable) {
		showCustomDialog(context, title, content, leftText, leftColor, rightText, rightColor, listener, cancelable);
	}

	public static void showConfirmDialog(Context context, String title, String content, String leftText, int leftColor,
			String rightText, int rightColor, UserActionListener listener) {
		showCustomDialog(context, title, content, leftText, leftColor, rightText, rightColor, listener, true);
	}

	/**
	 * A purchase confirmation: title, content and the valid days, with callbacks for both buttons.
	 */
	public static void showConfirmDialog(Context context, String title, String content, String validDays,
			AlterDialogView.AlterDialogCallback positive, AlterDialogView.AlterDialogCallback negative) {
		if (!isActivityAlive(context))
			return;
		// Each call builds a fresh AlterDialogView with the valid days and both callbacks, then
		// passes the context to createDialog.
		AlterDialogView view = new AlterDialogView(context, title, content);
		view.setValidDays(validDays);
		view.setPositiveCallback(positive);
		view.setNegativeCallback(negative);
		view.createDialog(context);
	}

	public static void showAlertDialog(Context context, String title, String content, String positiveText,
			AlterDialogView.AlterDialogCallback positive) {
		if (!isActivityAlive(context))
			return;
		AlterDialogView view = new AlterDialogView(context, title, content);
		view.setPositiveText(positiveText);
		view.setPositiveCallback(positive);
		view.createDialog(context);
	}

	public static NoticeDialogHelper showNoticeDialog(Context context, String title, String content, String leftText,
			int leftColor, String rightText, int rightColor, UserActionListener listener, boolean cancelable) {
		// The helper is created and returned even when the activity is dead and nothing is shown,
		// so callers always get an object back.
		NoticeDialogHelper helper = new NoticeDialogHelper(context, listener, cancelable);
		if (isActivityAlive(context))
			helper.showDialogWithButtons(title, content, null, leftText, leftColor, rightText, rightColor);
		return helper;
	}

	public static void showPromptDialog(Context context, String title, String content, String content2,
			String buttonText, int buttonColor, UserActionListener listener, boolean cancelable) {
		showCustomDialog(context, title, content, content2, buttonText, buttonColor, listener, cancelable);
	}

	/**
	 * A prompt with a confirm button and, when cancelText is given, a cancel button; confirm opens
	 * what the prompt offers: the products page for get_money_free, else the VIP page.
	 */
	public static void showPromptDialog(final Context context, String message, final String confirmText, String cancelText) {
		// Gray cancel button on the left, the accent colour rgb(255, 79, 123) on the right.
		int negative = Color.GRAY;
		int positive = Color.rgb(0xff, 0x4f, 0x7b);
		showCustomDialog(context, null, message, cancelText, negative, confirmText, positive, new UserActionListener() {
			@Override
			public void userAction(boolean confirm) {
				// Cancel, or any false from the listener call, does nothing further.
				if (!confirm)
					return;
				// The destination is chosen by the button label. Only a label equal to the
				// get_money_free string opens the products page; any other label, null included,
				// opens the VIP page.
				if (context.getString(com.leisi.ui.R.string.get_money_free).equals(confirmText)) {
					com.alsania.utils.pay.ProductNavigator.openProducts(context);
				} else {
					context.startActivity(new Intent(context, com.alsania.ui.VIPActivity.class));
				}
			}
		}, true);
	}

	public static void showCardDialog(Context context, String message, String confirmText, String cancelText) {
		showPromptDialog(context, message, confirmText, cancelText);
	}

	public static void showUpgradeDialog(Context context, String message, String confirmText, String cancelText) {
		showPromptDialog(context, message, confirmText, cancelText);
	}

	public static void showTipDialog(Context context, String message, String confirmText, String cancelText) {
		showPromptDialog(context, message, confirmText, cancelText);
	}

	public static void showMessageDialog(String message, Context context) {
		// A single OK button in the accent colour, with no second line and no listener.
		showCustomDialog(context, null, message, null, getString(android.R.string.ok), Color.rgb(0xff, 0x4f, 0x7b),
				null, true);
	}
	// #endregion dialogs

	// #region activity and app state
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		// Example with 500 ms: clicks at 1000, 1300 and 1600. 1300 is fast (300 < 500) and leaves
		// the mark at 1000. 1600 is not fast (600), so it is accepted and becomes the new mark.
		// Gaps are measured from the last accepted click, and one mark is shared by every button.
		boolean fast = now - lastClickTime < CLICK_INTERVAL;
		if (!fast)
			lastClickTime = now;
		return fast;
	}

	public static boolean isFastDoubleClick() {
		return isFastClick();
	}

	public static boolean checkDoubleClick() {
		return isFastClick();
	}

	private static Activity activityOf(Context context) {
		// Walks down the ContextWrapper chain, since a view's or dialog's context may wrap the
		// activity. The chain ends at a base context that is no wrapper, giving null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity)
				return (Activity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/**
	 * False for null and for an activity that is finishing or destroyed; other contexts live.
	 */
	public static boolean isActivityAlive(Context context) {
		if (context == null)
			return false;
		Activity activity = activityOf(context);
		// A context with no activity behind it, such as the application, counts as alive.
		if (activity == null)
			return true;
		return !activity.isFinishing() && !activity.isDestroyed();
	}

	public static boolean isActivityValid(Context context) {
		return isActivityAlive(context);
	}

	public static boolean isContextAlive(Context context) {
		return isActivityAlive(context);
	}

	public static boolean isContextValid(Context context) {
		return isActivityAlive(context);
	}

	public static boolean isActivityOnTop(String className) {
		Activity current = ShowSelfApp.getInstance().getCurrentActivity();
		// Compares the full class name with the current activity as ShowSelfApp records it; with
		// none recorded the answer is false.
		return current != null && current.getClass().getName().equals(className);
	}

	/**
	 * Whether an activity of that class stands in one of the app's tasks.
	 */
	public static boolean isActivityRunning(String className) {
		if (isActivityOnTop(className))
			return true;
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// Only each task's top and base activity are checked, so an activity in the middle of a
		// task is not found.
		for (ActivityManager.AppTask task : am.getAppTasks()) {
			ActivityManager.RecentTaskInfo info = task.getTaskInfo();
			if ((info.topActivity != null && className.equals(info.topActivity.getClassName()))
					|| (info.baseActivity != null && className.equals(info.baseActivity.getClassName())))
				return true;
		}
		return false;
	}

	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Matches the process whose name is the package name. Importance must be exactly
			// foreground, so a visible but covered app counts as background.
			if (p.processName.equals(context.getPackageName()))
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}

	public static boolean isAppExiting() {
		return ShowSelfApp.isExiting();
	}

	/**
	 * The lost-connection notice is not sent while the app is exiting or in the background.
	 */
	public static boolean isConnectionNoticeSuppressed() {
		// Suppressed while exiting, or whenever the main process is not in the foreground.
		return isAppExiting() || !isAppForeground(app());
	}

	public static void startServiceCompat(Context context, Intent intent) {
		try {
			// From API 26 a background app may not start a service. The IllegalStateException then
			// falls back to a foreground start, and that service must call startForeground soon.
			// Below API 26 the failure is ignored.
			context.startService(intent);
		} catch (IllegalStateException e) {
			if (Build.VERSION.SDK_INT >= 26)
				context.startForegroundService(intent);
		}
	}

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		// With nothing focused, the decor view's token closes the keyboard for the whole window.
		if (focus == null)
			focus = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public static void trackClick() {
		// Marks a click as accepted now, so an isFastClick within the next 500 ms reports true.
		lastClickTime = System.currentTimeMillis();
	}
	// #endregion activity and app state

	// #region network
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Requires a connected network of Wi-Fi type; another active type gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isWifi(Context context) {
		return isWifiConnected(context);
	}
	// #endregion network

	// #region package
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback spares callers a null check: versionName is empty, so built URLs carry
			// an empty ver, and versionCode stays 0.
			PackageInfo info = new PackageInfo();
			info.packageName = context.getPackageName();
			info.versionName = "";
			return info;
		}
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getAppPackageName() {
		return app().getPackageName();
	}

	/** The application id: the package the app runs under. */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	private static String metaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Null when the app has no meta-data or the key is missing; Bundle.getString also
			// gives null for a value that is not a string.
			return info.metaData == null ? null : info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The packaged channel, Base64 encoded; null when the package names none. */
	public static String getEncodedChannel(Context context) {
		return metaData(context, "CHANNEL");
	}

	public static String getDeviceId() {
		return DeviceIdUtils.getDeviceId(app());
	}

	public static boolean isQQInstalled() {
		try {
			// The lookup throws NameNotFoundException when the package is not installed, which
			// answers false.
			app().getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The carrier one-key login needs a SIM card that is ready. */
	public static boolean isOneKeyLoginAvailable() {
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the SIM state is checked, not the network or carrier.
		return tm != null && tm.getSimState() == android.telephony.TelephonyManager.SIM_STATE_READY;
	}

	public static boolean hasLoginHistory() {
		UserInfo user = PreferenceUtils.getCurrentUser();
		// A stored user with either a positive id or a non-empty name counts.
		return user != null && (user.getUserId() > 0 || !TextUtils.isEmpty(user.getUserName()));
	}

	/** The screen a pushed link opens, as the vendor pushes open theirs: through the start while home is not open. */
	public static Intent getUrlIntent(Context context, String url) {
		Intent intent = new PushRouter().buildLaunchIntent(context, url, BaseActivity.activityList);
		// NEW_TASK lets the intent start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	// #endregion package

	// #region keys and H5 parameters
	public static String getCryptoKey() {
		return CRYPTO_KEY;
	}

	public static String getCryptKey() {
		return CRYPTO_KEY;
	}

	/**
	 * The signed-in user for H5 pages: "uid|sessionId", encrypted and URL-encoded.
	 */
	public static String getActivityParam(Context context) {
		UserInfo user = PreferenceUtils.getCurrentUser();
		// Example: uid 123 with session s gives 123|s before encryption; with no user the text is
		// 0| .
		String raw = (user == null ? 0 : user.getUserId()) + "|" + (user == null || user.getSessionId() == null ? "" : user.getSessionId());
		try {
			// URL encoding after encryption lets the value sit in a query string; any failure
			// gives an empty string.
			return URLEncoder.encode(DesCrypto.encrypt(raw, CRYPTO_KEY), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getActivityName(Context context) {
		return getActivityParam(context);
	}

	public static String getIdCheckData(Context context) {
		return getActivityParam(context);
	}

	public static String getCheckData(Context context) {
		return getIdCheckData(context);
	}

	/** A path on the app's server made whole; full URLs stay as they are. */
	public static String toAbsoluteUrl(String path) {
		if (path == null || path.startsWith("http:") || path.startsWith("https:"))
			return path;
		String host = EnvConfig.getServerHost();
		if (host.endsWith("/"))
			host = host.substring(0, host.length() - 1);
		// Example: host H/ and path h5/a.html give H/h5/a.html; the trailing slash is cut and one
		// slash joins the parts.
		return host + (path.startsWith("/") ? path : "/" + path);
	}

	public static String completeUrl(String path) {
		return toAbsoluteUrl(path);
	}

	public static String getFullUrl(String path) {
		return toAbsoluteUrl(path);
	}

	public static String formatUrl(String path) {
		// An empty path stays empty instead of becoming the host with a slash.
		return TextUtils.isEmpty(path) ? path : toAbsoluteUrl(path);
	}

	/** A page's full address with the keys that HtmlDisplayActivity adds, for pages shown as they are given. */
	public static String buildWebUrl(Context context, String url) {
		url = toAbsoluteUrl(url);
		// Joined with & when the address already has a query, else with ?; idCheckData is the
		// encrypted value from getActivityParam.
		return url + (url.contains("?") ? "&" : "?") + "idCheckData=" + getIdCheckData(context)
				+ "&ver=" + getPackageInfo(context).versionName + "&terminal=2&scheme=redshow";
	}

	/** The real-name verification page, bare: HtmlDisplayActivity adds its keys. */
	public static String getIdentificationUrl(Context context) {
		return toAbsoluteUrl("/h5/identification/index.html");
	}
	// #endregion keys and H5 parameters

	// #region screen
	public static int getScreenWidth() {
		return getAppResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getAppResources().getDisplayMetrics().heightPixels;
	}

	private static int dimenPx(String name) {
		Resources res = Resources.getSystem();
		// The id is 0 for an unknown name, giving 0 px.
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getStatusBarHeight() {
		// A 0 result is not cached, so a platform without the dimen is asked again on each call.
		if (statusBarHeight == 0)
			statusBarHeight = dimenPx("status_bar_height");
		return statusBarHeight;
	}

	/** The status bar height where the layout draws under it (API 19 on), else 0. */
	public static int getStatusBarOffset() {
		// Below API 19 content does not draw under the bar, so there is no offset.
		return Build.VERSION.SDK_INT >= 19 ? getStatusBarHeight() : 0;
	}

	public static int getNavigationBarHeight() {
		return dimenPx("navigation_bar_height");
	}

	public static boolean hasNavigationBar(Window window) {
		View decor = window.getDecorView();
		// Insets are null until the decor view is attached, giving false; a stable bottom inset
		// above 0 means a bar is there.
		return decor.getRootWindowInsets() != null && decor.getRootWindowInsets().getStableInsetBottom() > 0;
	}

	public static boolean hasNavigationBar(Activity activity) {
		return hasNavigationBar(activity.getWindow());
	}

	public static int getTopInset() {
		return getStatusBarOffset();
	}

	public static int getBottomInset() {
		// The navigation bar dimen, reported whether or not the device shows the bar; see
		// hasNavigationBar.
		return getNavigationBarHeight();
	}

	public static int getVisibleHeight() {
		// Screen height less the status bar, whether or not the layout draws under it.
		return getScreenHeight() - getStatusBarHeight();
	}

	/** The room's title bar under the status bar. */
	public static int getTopBarHeight() {
		// An 80 dp bar below the status bar offset; below API 19 the result is just the 80 dp.
		return DensityUtils.dp2px(80f) + getStatusBarOffset();
	}

	public static int getSideMargin() {
		return DensityUtils.dp2px(10f);
	}

	/** A PK shows two players side by side, each half the screen wide at 3:4. */
	public static int getPkViewHeight() {
		// Integer steps in this order: width 1080 gives 540, then 720 px tall. An odd width loses
		// its half pixel in the first step.
		return getScreenWidth() / 2 * 4 / 3;
	}

	public static int getPkViewTop() {
		return getTopBarHeight();
	}

	public static int getPkPlayerHeight() {
		return getPkViewHeight();
	}

	public static int getPkBaseHeight() {
		return getPkViewHeight();
	}

	public static int getPkTopMargin() {
		return getPkViewTop();
	}

	public static int getPkBarHeight() {
		return DensityUtils.dp2px(20f);
	}

	/** The score bar sits right under the players. */
	public static int getPkBarTopMargin() {
		// Example: a 300 px top bar and 720 px players put the score bar at 1020 px.
		return getPkViewTop() + getPkViewHeight();
	}
	// #endregion screen

	// #region storage
	public static String getStorageDir() {
		File dir = Environment.getExternalStorageDirectory();
		// Falls back to the JVM temp folder when no external storage path is available.
		return dir != null ? dir.getAbsolutePath() : System.getProperty("java.io.tmpdir");
	}

	public static String getSdCardPath() {
		return getStorageDir();
	}

	public static String getSdcardPath() {
		return getStorageDir();
	}

	public static String getStoragePath() {
		return getStorageDir();
	}

	public static String getAppStoragePath() {
		return getStorageDir();
	}

	/** The app's own folder. */
	public static String getRootDir() {
		return rootDir;
	}

	public static void clearMediaCache() {
		deleteTree(new File(rootDir, "media"));
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deleteTree(File file) {
		// A plain file, or a folder that cannot be listed, gives null and is deleted directly.
		// Folders are emptied first because only an empty folder deletes.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	/**
	 * Unpacks "x.zip" into the folder "x" beside it.
	 */
	public static void unzip(File zip) {
		String path = zip.getAbsolutePath();
		int dot = path.lastIndexOf(".zip");
		// Example: /d/x.zip unpacks into /d/x; a path without .zip uses the path plus _unzip.
		File target = new File(dot > 0 ? path.substring(0, dot) : path + "_unzip");
		target.mkdirs();
		byte[] buffer = new byte[8192];
		try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(target, entry.getName());
				// Entries whose resolved path falls outside the target folder, as names with ..
				// would, are skipped.
				if (!out.getCanonicalPath().startsWith(target.getCanonicalPath()))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Archives may list files without their folders, so parents are made for each
				// file.
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					int n;
					// Reads only the current entry; getNextEntry moves on to the next.
					while ((n = in.read(buffer)) > 0)
						os.write(buffer, 0, n);
				}
			}
		} catch (Exception e) {
			// A failure stops the unpacking and leaves the entries written so far.
			AppLog.logError(TAG, "unzip " + path + ": " + e);
		}
	}

	public static void unZip(File zip) {
		unzip(zip);
	}

	public static String getFileSuffix(String name) {
		if (name == null)
			return "";
		// A query string is cut off first. Example: a/b.gif?x=1 gives gif. In a.d/b the dot comes
		// before the last slash, so the suffix is empty.
		int q = name.indexOf('?');
		if (q >= 0)
			name = name.substring(0, q);
		int dot = name.lastIndexOf('.');
		return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
	}

	public static boolean isGifUrl(String url) {
		return "gif".equalsIgnoreCase(getFileSuffix(url));
	}

	public static String getPathFromUri(Uri uri) {
		if (uri == null)
			return null;
		// With no scheme or a file scheme, the Uri already holds the path.
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = null;
		try {
			// Asks the provider for the MediaStore data column; a provider without it, or a failed
			// query, gives null.
			cursor = app().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
			AppLog.logError(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** A content Uri made a file Uri where the file can be found; else as it was. */
	public static Uri convertUri(Uri uri) {
		String path = getPathFromUri(uri);
		return path == null ? uri : Uri.fromFile(new File(path));
	}

	public static Uri convertImageUri(Uri uri) {
		return convertUri(uri);
	}

	public static Uri resolveImageUri(Uri uri) {
		return convertUri(uri);
	}

	/**
	 * Starts the system crop on the image; the result comes back under request code 111 and is
	 * written to myPhoto/croptemp.
	 */
	public static void cropImage(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		// This is the same croptemp file that PhotoUtils.clearTempFiles removes; each crop
		// overwrites the last.
		File out = new File(getStoragePath() + "/myPhoto/croptemp");
		out.getParentFile().mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the crop app writes to EXTRA_OUTPUT instead of putting a bitmap
		// in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			// With no crop activity on the device there is only a log line, and the caller gets no
			// result.
			activity.startActivityForResult(intent, CROP_REQUEST);
		} catch (android.content.ActivityNotFoundException e) {
			AppLog.logError(TAG, "no crop activity");
		}
	}

	public static void cropImage(Activity activity, String path, int aspectX, int aspectY, int outputX, int outputY) {
		cropImage(activity, Uri.fromFile(new File(path)), aspectX, aspectY, outputX, outputY);
	}

	public static void cropImageFromPath(Activity activity, String path, int aspectX, int aspectY, int outputX, int outputY) {
		cropImage(activity, path, aspectX, aspectY, outputX, outputY);
	}

	public static void cropImageFromUri(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		cropImage(activity, uri, aspectX, aspectY, outputX, outputY);
	}

	public static void startCropImage(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		cropImage(activity, uri, aspectX, aspectY, outputX, outputY);
	}
	// #endregion storage

	// #region bitmaps
	public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		if (TextUtils.isEmpty(path))
			return null;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeBitmap(String path) {
		return decodeFile(path, null);
	}

	public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
		return decodeFile(path, options);
	}

	public static Bitmap loadBitmap(String path) {
		return decodeFile(path, null);
	}

	public static Bitmap loadBitmap(String path, BitmapFactory.Options options) {
		return decodeFile(path, options);
	}

	public static Bitmap getBitmap(String path) {
		return decodeFile(path, null);
	}

	/**
	 * The bitmap cut to a circle (the centre square); null stays null.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, float borderWidth) {
		if (bitmap == null)
			return null;
		// Example: 200 x 300 gives size 200, left 0 and top 50, so the middle 200 x 200 is kept.
		// The circle's radius is 100 minus the border, which leaves a clear ring that wide.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - borderWidth, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn, so the circle must be drawn
		// first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	public static Bitmap getRoundedBitmap(Bitmap bitmap, float borderWidth) {
		return toRoundBitmap(bitmap, borderWidth);
	}

	public static Bitmap getRoundBitmap(Bitmap bitmap, float borderWidth) {
		return toRoundBitmap(bitmap, borderWidth);
	}

	public static Bitmap roundBitmap(Bitmap bitmap, float borderWidth) {
		return toRoundBitmap(bitmap, borderWidth);
	}

	public static Bitmap circleCrop(Bitmap bitmap, float borderWidth) {
		return toRoundBitmap(bitmap, borderWidth);
	}

	public static Bitmap toAvatarBitmap(Bitmap bitmap, float borderWidth) {
		return toRoundBitmap(bitmap, borderWidth);
	}

	public static Bitmap convertBitmap(Bitmap bitmap, float borderWidth) {
		return toRoundBitmap(bitmap, borderWidth);
	}

	/**
	 * The bitmap with its corners rounded by the radius; null stays null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		if (bitmap == null)
			return null;
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// Same mask as the circle: the rounded rectangle first, then the bitmap kept inside it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
		return getRoundedCornerBitmap(bitmap, radius);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
		return getRoundedCornerBitmap(bitmap, radius);
	}

	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		return getRoundedCornerBitmap(bitmap, radius);
	}

	/** BitmapImageListener's (width, radius, ratio): the middle of the picture, width wide and width * ratio high, its corners rounded by radius. */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int radius, float ratio) {
		// A null bitmap or a non-positive width or ratio returns the input unchanged.
		if (bitmap == null || width <= 0 || ratio <= 0)
			return bitmap;
		// extractThumbnail scales and centre-crops to the box. Example: width 300 and ratio 0.75
		// give 300 x 225 with rounded corners.
		return getRoundedCornerBitmap(android.media.ThumbnailUtils.extractThumbnail(bitmap, width, Math.round(width * ratio)), radius);
	}

	/**
	 * The army badge: its level picture with the army's name written across it.
	 */
	public static Bitmap createArmyBadge(Context context, String name, Bitmap background, int level, float textSizeDp) {
		if (background == null)
			return null;
		// Draws on a mutable copy, so the shared background bitmap is left as it was.
		Bitmap out = background.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(DensityUtils.dp2px(context, textSizeDp) * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		String text = name == null ? "" : name;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Centres the text vertically: ascent is negative, so subtracting the half sum moves the
		// baseline down. Example: height 40, ascent -12 and descent 3 give a baseline at 24.5.
		float y = out.getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, out.getWidth() / 2f, y, paint);
		return out;
	}

	/**
	 * The live picture's watermark: the room id above the time.
	 */
	public static Bitmap createTimeWatermark(int roomId, int pushType, int width, int height) {
		// At least 1 x 1, since createBitmap rejects a 0 size.
		Bitmap out = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(height / 4f);
		// Text is a quarter of the height tall, with baselines at one and two thirds of it,
		// starting at the left edge.
		canvas.drawText(String.valueOf(roomId), 0, height / 3f, paint);
		canvas.drawText(new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()), 0, height * 2 / 3f, paint);
		return out;
	}

	/** Selected: the drawable; otherwise the colour. */
	public static Drawable createSelectorDrawable(int selectedDrawable, int normalColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_selected }, getAppResources().getDrawable(selectedDrawable));
		// States match in order, and the empty set matches everything, so it must come last.
		drawable.addState(new int[] {}, new ColorDrawable(getColor(normalColor)));
		return drawable;
	}
	// #endregion bitmaps

	// #region text and dates
	public static boolean isNumeric(String text) {
		// ASCII digits only: no sign, decimal point or blank.
		return !TextUtils.isEmpty(text) && text.matches("\\d+");
	}

	public static boolean isValidPhone(String phone) {
		// Eleven digits starting with 1.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isValidCode(String code) {
		// Four to six digits.
		return code != null && code.matches("\\d{4,6}");
	}

	public static boolean isValidPassword(String password) {
		// 6 to 16 printable ASCII characters, space excluded.
		return password != null && password.matches("[\\x21-\\x7e]{6,16}");
	}

	public static boolean isValidAccount(String account) {
		// 6 to 16 ASCII letters or digits.
		return account != null && account.matches("[A-Za-z0-9]{6,16}");
	}

	public static boolean containsEmoji(String text) {
		if (text == null)
			return false;
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			int cp = text.codePointAt(i);
			// Flags any code point above U+FFFF, in U+2600 to U+27BF, or U+FE0F. Stepping by code
			// points keeps surrogate pairs whole.
			if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27bf) || cp == 0xfe0f)
				return true;
		}
		return false;
	}

	/** Emoji, blanks or symbols other than letters, digits and underscore. */
	public static boolean containsInvalidText(String text) {
		if (text == null)
			return false;
		// Letters and digits of any script pass, and an empty string counts as valid.
		return containsEmoji(text) || !text.matches("[\\p{L}\\p{N}_]*");
	}

	public static String decodeUrl(String text) {
		if (text == null)
			return null;
		try {
			// Also turns + into a space; malformed escapes give back the text unchanged.
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	public static String decodeText(String text) {
		return decodeUrl(text);
	}

	public static CharSequence toDisplayText(String html) {
		return html == null ? "" : Html.fromHtml(html);
	}

	public static void highlightText(Context context, TextView view, String keyword) {
		CharSequence text = view.getText();
		if (TextUtils.isEmpty(keyword) || text == null)
			return;
		Spannable spannable = new SpannableString(text);
		String plain = text.toString();
		int color = Color.rgb(0xff, 0x4f, 0x7b);
		// Matches do not overlap and are case-sensitive. Example: aaaa with aa colours 0 to 2 and
		// 2 to 4.
		for (int i = plain.indexOf(keyword); i >= 0; i = plain.indexOf(keyword, i + keyword.length()))
			spannable.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannable);
	}

	public static String getUniqueKey() {
		// 32 hex characters: a random UUID without dashes.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String newMessageTag() {
		return getUniqueKey();
	}

	public static String createSendSign() {
		return getUniqueKey();
	}

	public static String getSeparator() {
		return ",";
	}

	/** Years from the birthday to today; 0 without one. */
	public static int getAge(Date birthday) {
		if (birthday == null)
			return 0;
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// The age drops by one while this year's birthday, compared by day of year, has not come
		// yet; a future birthday gives 0.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR))
			age--;
		return Math.max(age, 0);
	}

	/**
	 * For each month, 0 for January, the day on which SIGNS[month + 1] begins.
	 */
	private static final int[] SIGN_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/**
	 * Thirteen names: the first repeats at the end, so late December, at month 11 plus 1, has an
	 * entry.
	 */
	private static final String[] SIGNS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座" };

	/** The star sign of the birthday. */
	public static String getConstellation(Date birthday) {
		if (birthday == null)
			return "";
		Calendar c = Calendar.getInstance();
		c.setTime(birthday);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Example: January 10 is before 20, giving SIGNS[0]; January 25 gives SIGNS[1]; December
		// 25 gives SIGNS[12].
		return day < SIGN_START_DAY[month] ? SIGNS[month] : SIGNS[month + 1];
	}

	public static boolean isSameDay(long time1, long time2) {
		Calendar a = Calendar.getInstance();
		a.setTimeInMillis(time1);
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(time2);
		// Compares in the device's time zone.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, Date date) {
		// A new formatter on each call; a null date gives an empty string.
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatDate(Date date) {
		return format("yyyy-MM-dd", date);
	}

	public static String formatTime(Date date) {
		return format("yyyy-MM-dd HH:mm", date);
	}

	public static String getCurrentTimeString() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	/** Today: the time only; other days: the date too. */
	public static String formatMessageTime(Date date) {
		if (date == null)
			return "";
		// Example: today gives 14:05, another day gives 03-12 14:05.
		return isSameDay(date.getTime(), System.currentTimeMillis()) ? format("HH:mm", date) : format("MM-dd HH:mm", date);
	}

	/** How long ago: 刚刚, minutes, hours, then the date. */
	public static String formatDateline(Date date) {
		if (date == null)
			return "";
		// A future date gives a negative difference and so reads as just now. Example: 5400 s ago
		// gives 1 hour by integer division, and 90000 s gives the plain date.
		long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (diff < 60)
			return "刚刚";
		if (diff < 3600)
			return diff / 60 + "分钟前";
		if (diff < 86400)
			return diff / 3600 + "小时前";
		return formatDate(date);
	}

	/** Seconds as H:mm:ss. */
	public static String formatDuration(long seconds) {
		if (seconds < 0)
			seconds = 0;
		// Example: 3725 gives 1:02:05. Hours are not capped, so 90000 gives 25:00:00.
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * A location as "province,city[,district]", or as the region ids "pid-cid-zid" that the city
	 * pick saves, shown as "province city district"; null without one.
	 */
	public static String parseLocation(String location) {
		// "0" stands for a stored empty location.
		if (TextUtils.isEmpty(location) || "0".equals(location))
			return null;
		// Ids are looked up by their sort value; a missing province, city or district becomes an
		// empty piece that the join below drops.
		if (location.matches("\\d+-\\d+-\\d+")) {
			String[] ids = location.split("-");
			Province province = RegionDao.getProvinceBySort(Integer.parseInt(ids[0]));
			City city = RegionDao.getCityBySort(Integer.parseInt(ids[1]));
			DistrictItem zone = RegionDao.getZoneBySort(Integer.parseInt(ids[2]));
			location = (province == null ? "" : province.getName()) + "," + (city == null ? "" : city.getName())
					+ "," + (zone == null ? "" : zone.getName());
		}
		// Commas and | both separate; blank pieces are skipped and the rest are joined by single
		// spaces. Example: A,,B|C gives A B C.
		String[] parts = location.split("[,|]");
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part.trim().length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(part.trim());
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	public static String formatLocation(String location) {
		String text = parseLocation(location);
		return text == null ? "" : text;
	}

	public static String formatAddress(String location) {
		return formatLocation(location);
	}

	private static String geocode(String latitude, String longitude) {
		try {
			// Geocoder lookups can block on the network; coordinates that do not parse are caught
			// and give null.
			List<Address> list = new Geocoder(app(), Locale.CHINA).getFromLocation(Double.parseDouble(latitude),
					Double.parseDouble(longitude), 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				// The first address line when there is one, else the locality.
				return a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getLocality();
			}
		} catch (Exception e) {
			AppLog.logError(TAG, "geocode: " + e);
		}
		return null;
	}

	/** The place name at the coordinates, else the coordinates themselves. */
	public static String getAddress(String latitude, String longitude) {
		String address = geocode(latitude, longitude);
		// With no geocoder result, the answer is latitude,longitude as given.
		return address != null ? address : latitude + "," + longitude;
	}

	public static String getLocation(String latitude, String longitude) {
		return getAddress(latitude, longitude);
	}

	/** Countries for the phone login: the name and its dialling code. */
	public static List<LabelInfo> getCountryList() {
		String[] names = { "中国", "中国香港", "中国澳门", "中国台湾", "美国", "加拿大", "英国", "日本", "韩国", "新加坡", "马来西亚", "澳大利亚" };
		// Parallel to the names, in the same order and of the same length; two countries share
		// code 1.
		int[] codes = { 86, 852, 853, 886, 1, 1, 44, 81, 82, 65, 60, 61 };
		List<LabelInfo> list = new ArrayList<LabelInfo>();
		for (int i = 0; i < names.length; i++) {
			LabelInfo info = new LabelInfo();
			info.setTitle(names[i]);
			// The dialling code is stored in the count field.
			info.setCount(codes[i]);
			list.add(info);
		}
		return list;
	}
	// #endregion text and dates
}
