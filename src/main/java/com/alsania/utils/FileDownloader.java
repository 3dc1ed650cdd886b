/*
 * Each start call runs the download on a new thread. The bytes go to a .tmp file beside the
 * target, which is renamed only after the whole body is read, so the target path never holds a
 * half-written file.
 */
package com.alsania.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on its own thread: to dir/name+suffix, or by default to the picture folder
 * under the MD5 of its address. The callback hears the progress and the finished file's path on
 * the main thread; a failed download leaves no file and calls nothing.
 */
public class FileDownloader {
	/** Where downloads without a folder of their own go, such as the start-up advertisement. */
	public static String picDir = PathConfig.cacheDir + "pic";

	public interface DownloadCallback {
		void onProgress(long current, long total);

		void onComplete(String path);
	}

	/**
	 * Callbacks are posted through this handler to the main thread, so they can update views.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final String url;
	private final File target;
	private final DownloadCallback callback;

	/**
	 * No separator is added, so suffix must carry its own dot, as in ".jpg".
	 */
	public FileDownloader(String url, String suffix, String name, String dir, DownloadCallback callback) {
		this.url = url;
		this.target = new File(dir, name + suffix);
		this.callback = callback;
	}

	public FileDownloader(String url, String suffix, DownloadCallback callback) {
		// The name is the MD5 of the address, so the same address always maps to the same file in
		// picDir.
		this(url, suffix, FileNameUtils.getFileName(url), picDir, callback);
	}

	public void start() {
		new Thread("FileDownloader") {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			target.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200 ends the download through the catch below.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			// getContentLength returns -1 when the server sends no length, and onProgress then
			// receives -1 as total.
			final long total = connection.getContentLength();
			long current = 0;
			byte[] buffer = new byte[8192];
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					current += n;
					// The lambda needs a final copy. Each chunk posts one progress call, so a 1 MB
					// body read 8192 bytes at a time gives at least 128 calls.
					final long done = current;
					if (callback != null)
						mainHandler.post(() -> callback.onProgress(done, total));
				}
			}
			// File.renameTo does not replace an existing file on every system, so the old copy is
			// removed first.
			if (target.exists())
				target.delete();
			if (!temp.renameTo(target))
				throw new java.io.IOException("rename " + temp);
			if (callback != null)
				mainHandler.post(() -> callback.onComplete(target.getAbsolutePath()));
		} catch (Exception e) {
			// Removes the partial .tmp file. The callback hears nothing of the failure; only the
			// log records it.
			temp.delete();
			AppLog.logError("FileDownloader", url + ": " + e);
		} finally {
			// Disconnects in every case, so the connection is released whether or not the download
			// finished.
			if (connection != null)
				connection.disconnect();
		}
	}
}
