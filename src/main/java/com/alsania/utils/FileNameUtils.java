/*
 * encode does the hashing, and getFileName feeds it the address as UTF-8 bytes; the other name
 * methods are the same call under other names.
 */
package com.alsania.utils;

import java.security.MessageDigest;

/**
 * Cache file names: the MD5 of the address, as 32 lower-case hex digits, so one address is
 * always one file.
 */
public class FileNameUtils {

	/** The MD5 of the bytes in lower-case hex; "" when null. */
	public static String encode(byte[] data) {
		if (data == null)
			return "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(32);
			// b & 0xff turns a signed byte into 0..255 so that %02x prints two digits: byte -1
			// gives "ff" and byte 10 gives "0a".
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public static String getFileName(String url) {
		// Fixing UTF-8 means the same address gives the same name on any device, whatever its
		// default charset.
		return url == null ? "" : encode(url.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static String fileNameFor(String url) {
		return getFileName(url);
	}

	public static String hashName(String url) {
		return getFileName(url);
	}

	public static String toFileName(String url) {
		return getFileName(url);
	}

	public static String getBaseName(String url) {
		return getFileName(url);
	}

	public static String baseName(String url) {
		return getFileName(url);
	}
}
