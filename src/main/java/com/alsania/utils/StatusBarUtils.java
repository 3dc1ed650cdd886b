/*
 * Sets up the status bar for the app's screens. setTransparent is the core: it makes the bar
 * see-through, lays content under it, and sizes a caller's spacer view to the bar's height so the
 * layout can colour that strip. setLightMode flips the icon colour flag. Almost every other public
 * method forwards to these two, with the four-argument setStatusBarColor as the common entry for
 * the four-argument names. Only the two-argument setStatusBarColor colours the bar itself, and it
 * leaves the layout below the bar.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar: see-through with the screen drawn under it, a spacer view of its height
 * coloured in its place, and dark or light icons.
 */
public class StatusBarUtils {

	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isTranslucentSupported() {
		return isSupported();
	}

	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		// Read from the system's own dimen resource; 0 when the platform has none, which leaves a
		// spacer view with no height.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * The screen draws under a see-through status bar; the spacer view (if any) takes the bar's
	 * height so the content starts below it.
	 */
	public static void setTransparent(Activity activity, View statusBarView) {
		Window window = activity.getWindow();
		// Translucent status must be off for the bar colour to take effect, and drawing system bar
		// backgrounds lets the window paint that colour.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		View decor = window.getDecorView();
		// LAYOUT_FULLSCREEN puts content under the bar, and LAYOUT_STABLE keeps insets fixed as
		// bars show or hide. Existing flags are kept by the OR.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		if (statusBarView != null) {
			ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
			// Without layout params the spacer keeps its current height.
			if (lp != null) {
				lp.height = getStatusBarHeight();
				statusBarView.setLayoutParams(lp);
			}
		}
	}

	public static void setStatusBar(Activity activity, View statusBarView) {
		setTransparent(activity, statusBarView);
	}

	public static void setStatusBar(Activity activity, int color, View statusBarView) {
		// color is a colour value here, unlike the colorRes of the four-argument methods.
		setTransparent(activity, statusBarView);
		if (statusBarView != null)
			statusBarView.setBackgroundColor(color);
	}

	public static void setImmersive(Activity activity, View statusBarView) {
		setTransparent(activity, statusBarView);
	}

	public static void applyStatusBar(Activity activity, View statusBarView) {
		setTransparent(activity, statusBarView);
	}

	public static void applyStyle(Activity activity, View statusBarView) {
		setTransparent(activity, statusBarView);
	}

	/** Dark icons on a light bar (true) or light icons (false). */
	public static void setLightMode(Activity activity, boolean darkIcons) {
		View decor = activity.getWindow().getDecorView();
		// Only the light-status-bar bit changes; other visibility flags, such as the layout ones
		// from setTransparent, stay as they are.
		int flags = decor.getSystemUiVisibility();
		if (darkIcons)
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		else
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decor.setSystemUiVisibility(flags);
	}

	/** Dark status bar icons; true once set (the system has light status bars from API 23). */
	public static boolean setLightStatusBar(Activity activity) {
		// Below API 23 nothing changes, and false tells the caller the icons stay as they were.
		if (android.os.Build.VERSION.SDK_INT < 23) {
			return false;
		}
		setLightMode(activity, true);
		return true;
	}

	public static void applyStatusBarStyle(Activity activity) {
		// With a null spacer only the window changes.
		setTransparent(activity, null);
		setLightMode(activity, true);
	}

	public static void setFullScreen(Activity activity) {
		setTransparent(activity, null);
	}

	/** The bar itself in the colour (a colour value, not a resource). */
	public static void setStatusBarColor(Activity activity, int color) {
		Window window = activity.getWindow();
		// The window itself takes the colour; content is not laid under the bar here, so no spacer
		// is needed.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	public static void setStatusBarColor(Activity activity, int color, View statusBarView) {
		setStatusBar(activity, color, statusBarView);
	}

	/** The colour with the alpha (0-255) as the bar's colour. */
	public static void setStatusBarColorWithAlpha(Activity activity, int color, int alpha) {
		// Example: alpha 128 on opaque red gives a half see-through red; the colour's own alpha is
		// dropped.
		setStatusBarColor(activity, Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
	}

	/**
	 * See-through bar over the screen; the spacer view takes the colour resource; dark icons when
	 * darkIcons.
	 */
	public static void setStatusBarColor(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		// This is the one method here that accepts a null activity, doing nothing.
		if (activity == null)
			return;
		setTransparent(activity, statusBarView);
		if (statusBarView != null)
			statusBarView.setBackgroundColor(activity.getResources().getColor(colorRes));
		// Called on every path, so passing false clears dark icons set earlier on this window.
		setLightMode(activity, darkIcons);
	}

	public static void setColor(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	public static void setTitleBarColor(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	public static void setImmersiveBar(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	public static void setDarkMode(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	/**
	 * Shares its name with the two-argument setLightMode but also colours the spacer; darkIcons
	 * still means dark icons.
	 */
	public static void setLightMode(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	public static void setDarkStatusText(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	public static void setStatusBarTextDark(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	public static void setStatusBarDarkColor(Activity activity, View statusBarView, int colorRes, boolean darkIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, darkIcons);
	}

	/** Light icons over the colour: the flag says whether to make them light. */
	public static void setLightStatusText(Activity activity, View statusBarView, int colorRes, boolean lightIcons) {
		// The flag is inverted: lightIcons true gives darkIcons false. Example: a dark colour with
		// true gives light icons.
		setStatusBarColor(activity, statusBarView, colorRes, !lightIcons);
	}

	public static void setStatusBarLightColor(Activity activity, View statusBarView, int colorRes, boolean lightIcons) {
		setStatusBarColor(activity, statusBarView, colorRes, !lightIcons);
	}
}
