// Stand-in for devsmart-android's StringUtils (not served): the empty-string check.
package com.devsmart.android;

public class StringUtils {

	public static boolean isEmptyString(String value) {
		return value == null || value.length() == 0;
	}
}
