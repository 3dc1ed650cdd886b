/*
 * isEmpty is true for null or zero-length text, and whitespace alone counts as not empty.
 */
package com.taltatec.util;

/**
 * Text checks of the request layer.
 */
public class TextHelper {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}
