/*
 * Turns a relative request path into a full address under EnvConfig.CurrentApiUrl; null and http
 * or https addresses pass through unchanged. Example: base B/ and path a/b give B/a/b, joined by
 * one slash.
 */
package com.alsania.utils;

import com.alsania.net.EnvConfig;

/**
 * Request addresses: a path without a scheme is taken as one under the API's base address.
 */
public class UrlUtils {

	public static String buildGetUrl(String url) {
		if (url == null || url.startsWith("http:") || url.startsWith("https:"))
			return url;
		String base = EnvConfig.CurrentApiUrl;
		if (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		return base + (url.startsWith("/") ? url : "/" + url);
	}

	/** The body goes in the request itself; the address is built as for a GET. */
	public static String buildPostUrl(String url, String body) {
		return buildGetUrl(url);
	}
}
