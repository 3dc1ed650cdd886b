/*
 * Caches the screen size in static fields from an activity's display metrics. Both stay 0 until
 * one of the init methods runs. They keep the size from the last call, so a turned screen needs
 * another call.
 */
package com.alsania.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size, read from the activity that shows the panel, for the panels that share it.
 */
public class ScreenUtils {
	public static int screenWidth;
	public static int screenHeight;

	public static void init(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	public static void initScreen(Activity activity) {
		init(activity);
	}

	public static void initScreenSize(Activity activity) {
		init(activity);
	}

	/** Read again, as the screen may have turned since. */
	public static void resetScreenState(Activity activity) {
		init(activity);
	}
}
