/*
 * Static wrappers around android.util.Log that log only when the matching flag is on and the
 * message is not null; every flag starts off.
 */
package com.alsania.utils;

import android.util.Log;

public class AppLog {
	public static boolean enabled = false;
	/**
	 * Each flag copies enabled once, at class initialisation, so setting enabled later does not
	 * turn these on; they have to be set one by one.
	 */
	public static boolean verboseEnabled = enabled;
	public static boolean warnEnabled = enabled;
	public static boolean infoEnabled = enabled;
	public static boolean traceEnabled = enabled;
	public static boolean errorEnabled = enabled;
	private static boolean exceptionEnabled = enabled;// 异常显示

	/**
	 * Debug output is controlled by verboseEnabled, because there is no separate debug flag.
	 */
	public static void logDebug(String tag, String message) {
		if (verboseEnabled && message != null) {
			Log.d(tag, message);
		}
	}
	public static void logException(String tag, String message, Throwable t) {
		if (verboseEnabled && message == null) {
		}
	}

	public static void logInfo(String tag, String message) {
		if (infoEnabled && message != null) {
			Log.i(tag, message);
		}
	}
	public static void logError(String tag, String message) {
		if (errorEnabled && message != null) {
			Log.e(tag, message);
		}
	}
}
