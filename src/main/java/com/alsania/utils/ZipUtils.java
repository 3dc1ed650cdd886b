/*
 * Writes one file as the only entry of a new zip archive, copying its bytes through an 8 KB
 * buffer. The archive file is created or overwritten on each call.
 */
package com.alsania.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a zip archive, as one entry under its own name. A missing source leaves
 * the archive untouched.
 */
public class ZipUtils {

	public static void zip(File src, File zipFile) throws IOException {
		if (src == null || !src.isFile()) {
			return;
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		InputStream in = new FileInputStream(src);
		try {
			out.putNextEntry(new ZipEntry(src.getName()));
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 at the end of the file, and only the first read bytes of the buffer
			// are filled, so write is given that count.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.closeEntry();
		} finally {
			// The source closes first, then the zip stream, whose close writes the end of the
			// archive.
			in.close();
			out.close();
		}
	}
}
