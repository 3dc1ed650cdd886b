/*
 * writeStreamSuccess does the work and reports whether it succeeded; writeStream, copyToFile and
 * copyStream call it and drop the result.
 */
package com.alsania.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes downloaded streams to files. The stream is always closed; a failed write leaves no
 * partial file behind.
 */
public class FileUtils {

	public static boolean writeStreamSuccess(InputStream in, File file) {
		// Returns false before touching the file system when either argument is null.
		if (in == null || file == null) {
			return false;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// The result of mkdirs is not checked. If the folder cannot be made, opening the file
			// fails and the catch returns false.
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Only IOException reaches this point. The file is deleted so that a partial copy does
			// not stay at the path.
			file.delete();
			return false;
		} finally {
			try {
				// The stream is closed here whether or not the write succeeded, so callers must
				// not read from it afterwards.
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeStream(InputStream in, File file) {
		writeStreamSuccess(in, file);
	}

	public static void copyToFile(InputStream in, File file) {
		writeStreamSuccess(in, file);
	}

	public static void copyStream(InputStream in, File file) {
		writeStreamSuccess(in, file);
	}
}
