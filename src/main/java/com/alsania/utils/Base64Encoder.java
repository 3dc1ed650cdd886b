/*
 * Reads the whole file into memory, then encodes it in one pass. A missing or unreadable file
 * throws IOException to the caller.
 */
package com.alsania.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 text of a file's bytes (an army icon sent inline as a data URI).
 */
public class Base64Encoder {

	public static String encodeFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// NO_WRAP leaves out line breaks, so the text can go straight into a data URI.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}
}
