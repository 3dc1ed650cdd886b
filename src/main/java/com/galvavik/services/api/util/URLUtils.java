/*
 * URLEncoder already encodes a literal "+" as %2B, so the "+" it leaves behind can only stand for
 * a space: "a b!" becomes "a+b%21" and then "a%20b!".
 */
package com.galvavik.services.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding as a browser's encodeURIComponent does it: spaces as %20, and ! ' ( ) ~ kept.
 */
public class URLUtils {

	public static String encodeURIComponent(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8")
					.replace("+", "%20")
					.replace("%21", "!")
					.replace("%27", "'")
					.replace("%28", "(")
					.replace("%29", ")")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this turns a checked exception that
			// cannot happen into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
