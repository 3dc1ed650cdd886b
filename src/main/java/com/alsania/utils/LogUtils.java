/*
 * Adds e(tag, message) as another name for AppLog.logError.
 */
package com.alsania.utils;

/**
 * The app's log under the name the request layer uses.
 */
public class LogUtils extends AppLog {

	public static void e(String tag, String message) {
		logError(tag, message);
	}
}
