/*
 * Every call makes a new SimpleDateFormat in the device's time zone, so no formatter is shared
 * between threads.
 */
package com.alsania.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times (seconds since 1970) as text, and today's date as a key.
 */
public class DateUtils {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Today as "yyyy-MM-dd": keys that start again each day. */
	public static String nowString() {
		return format("yyyy-MM-dd", new Date());
	}

	/** A time in seconds as its date, "yyyy-MM-dd". */
	public static String formatDay(long seconds) {
		// Seconds are multiplied by 1000 because Date counts milliseconds; the long literal keeps
		// the product from overflowing int.
		return format("yyyy-MM-dd", new Date(seconds * 1000L));
	}

	/** A time in seconds as "yyyy-MM-dd HH:mm". */
	public static String formatTime(long seconds) {
		return format("yyyy-MM-dd HH:mm", new Date(seconds * 1000L));
	}
}
