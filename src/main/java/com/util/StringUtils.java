/*
 * isNullOrEmpty is true only for null or a string equal to "", and " " counts as not empty.
 */
package com.util;

public class StringUtils {
	public static boolean isNullOrEmpty(String value) {
		return  (value == null || value.equals(""));
	}
}
