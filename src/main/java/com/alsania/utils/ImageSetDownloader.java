/*
 * Fetches a numbered frame set in the background and reports the folder once every frame is on
 * disk. startDownload spawns a thread that runs download, which walks the indices in order and
 * stops at the first frame that fails. downloadFrame writes each frame through a temporary file.
 * Starting again later resumes the set, because frames already present are skipped.
 */
package com.alsania.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a set of count frames, base + index + ".png" for index 0 to count - 1, on its own
 * thread into a folder of their own under the picture folder. The callback hears the folder's path
 * on that thread once every frame is there; a set already downloaded is not fetched again, and a
 * failed frame ends the download with no callback.
 */
public class ImageSetDownloader {

	public interface CompleteCallback {
		void onComplete(String path);
	}

	private final String base;
	private final int count;
	private final File dir;
	private final CompleteCallback callback;

	public ImageSetDownloader(String base, int count, CompleteCallback callback) {
		this.base = base;
		this.count = count;
		this.dir = new File(FileDownloader.picDir, FileNameUtils.getFileName(base));
		this.callback = callback;
	}

	public void startDownload() {
		new Thread("ImageSetDownloader") {
			@Override
			public void run() {
				if (download()) {
					// This runs on the download thread, not the main thread, so a callback that
					// touches views must post back itself.
					callback.onComplete(dir.getAbsolutePath());
				}
			}
		}.start();
	}

	private boolean download() {
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			File frame = new File(dir, i + ".png");
			// A frame already on disk is kept, so a rerun fetches only the missing ones. With
			// count 0 the loop is skipped and the callback hears an empty folder.
			if (!frame.exists() && !downloadFrame(base + i + ".png", frame)) {
				return false;
			}
		}
		return true;
	}

	private boolean downloadFrame(String url, File target) {
		// The frame is written to i.png.tmp and renamed only after the whole body is copied, so a
		// frame file that exists is a finished one. A cut-off download would otherwise be skipped
		// next time as if it were complete.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + connection.getResponseCode());
			byte[] buffer = new byte[8192];
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			if (!temp.renameTo(target))
				throw new java.io.IOException("rename " + temp);
			return true;
		} catch (Exception e) {
			// The partial temporary file is removed and the target stays absent, so the next run
			// tries this frame again.
			temp.delete();
			AppLog.logError("ImageSetDownloader", url + ": " + e);
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
