// Stand-in for the video compressor library (not served; a media codec): hands the source file on unchanged, off the caller's thread.
package com.vincent.videocompressor;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoCompressor {

	public interface Callback {
		void onFailure();

		void onSuccess(CompressResult result);
	}

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
	private static Future<?> pending;

	public static synchronized void compress(final String srcPath, final long size, final Callback callback) {
		pending = WORKER.submit(() -> {
			File source = srcPath == null ? null : new File(srcPath);
			if (source == null || !source.isFile()) {
				callback.onFailure();
			} else {
				// No encoder here: the original file goes out as it is.
				callback.onSuccess(new CompressResult(false, source.getAbsolutePath()));
			}
		});
	}

	public static synchronized void cancel() {
		if (pending != null) {
			pending.cancel(true);
			pending = null;
		}
	}
}
