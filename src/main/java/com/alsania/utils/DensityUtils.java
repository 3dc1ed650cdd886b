/*
 * Every dp method, whatever its name, ends in dip2px; the versions without a context use the
 * system's display metrics.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp to pixels on this screen, and the screen's size in pixels.
 */
public class DensityUtils {

	/** The context's screen; without one, the system's (the same display). */
	private static DisplayMetrics metrics(Context context) {
		return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
		// 2.75 is 27.5, and adding 0.5 gives 28. Negative dp is cut toward zero instead, so -10dp
		// gives -27.
		return (int) (dp * metrics(context).density + 0.5f);
	}

	public static int dip2px(float dp) {
		return dip2px(null, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dipToPx(float dp) {
		return dip2px(null, dp);
	}

	public static int dp(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp(float dp) {
		return dip2px(null, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dp2px(float dp) {
		return dip2px(null, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int dpToPx(float dp) {
		return dip2px(null, dp);
	}

	public static int dpToPxWith(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int toPx(float dp) {
		return dip2px(null, dp);
	}

	public static int sp2px(Context context, float sp) {
		// scaledDensity includes the user's font size setting, so sp sizes grow with it while dp
		// sizes do not.
		return (int) (sp * metrics(context).scaledDensity + 0.5f);
	}

	/** By the system's density, without the app's context. */
	public static int dpToPxDefault(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		// Width and height describe the display as it is now, and they swap when the device turns.
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}
}
