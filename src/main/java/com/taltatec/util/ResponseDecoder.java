/*
 * Returns the body unchanged when it or the key is null. Otherwise it decrypts the trimmed text,
 * and if any decrypt exception occurs it returns the original, untrimmed body.
 */
package com.taltatec.util;

import com.alsania.crypto.DesCrypto;

/**
 * Answers that come encrypted (hex DES cipher text, as the app's requests are) made readable
 * with the app's key; what can't be read stays as it came.
 */
public class ResponseDecoder {

	public static String decode(String body, String key) {
		if (body == null || key == null)
			return body;
		try {
			return DesCrypto.decrypt(body.trim(), key);
		} catch (Exception e) {
			return body;
		}
	}
}
