/*
 * Downloads an image url into a cache file and reports the local path through PathListener.
 * start() answers at once when the file already exists; otherwise the first loader for a url
 * claims it in the static downloading list and runs an AsyncTask, while later loaders for that url
 * park in waiting. When the task finishes it calls back its own loader, then each waiting loader
 * with the same url, passing whether the write succeeded.
 */
package com.alsania.utils;

import android.os.AsyncTask;

import com.alsania.config.NetworkHelper;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class PictureLoader {
	public static final String pictureDir;
	static {
		pictureDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "pictures";
	}

	public interface PathListener {
		void names(String path);
	}
	
	/**
	 * Urls being downloaded, so starting the same url twice queues only one task; a second loader
	 * for that url waits in waiting and is called back when the task finishes.
	 */
	private static ArrayList<String> downloading = new ArrayList<String>();
	private static ArrayList<PictureLoader> waiting = new ArrayList<PictureLoader>();
	private PathListener listener;
	private PictureDownloadTask downloadTask;
	private String url;
	
	private class PictureDownloadTask extends AsyncTask<String, Void, String> {
		/**
		 * Stays false unless a stream was opened and written successfully, so a null stream or an
		 * exception counts as failure.
		 */
		private boolean success;
		
		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}
		
		protected String download(String... params) {
			String url = params[0];
			File file = null;
			try {
				InputStream stream = NetworkHelper.openStream(url);

				if (stream != null) {
					file = fileFor(url);
					success = FileUtils.writeStreamSuccess(stream, file);
				}

				if (!success) {
					unmarkDownloading(url);
				}
			} catch (Exception e) {
				if (file != null && file.exists()) {
					file.delete();
				}
				
				unmarkDownloading(url);
				e.printStackTrace();
			}
			
			return url;
		}
		
		@Override 
		protected void onPostExecute(String result) {
			finish(result);
		}
		
		/**
		 * Runs on the main thread. The url is unmarked before callbacks, so a listener that starts
		 * a new loader for it can claim a fresh download; waiting is iterated over a copy because
		 * matching entries are removed inside the loop.
		 */
		protected void finish(String path) {
			unmarkDownloading(path);
			onDownloadComplete(success);
			for (PictureLoader loader : new ArrayList<PictureLoader>(waiting)) {
				if (path.equals(loader.url)) {
					waiting.remove(loader);
					loader.onDownloadComplete(success);
				}
			}
		}
	}
	
	public PictureLoader(String url, PathListener listener) {
		File dir = new File(pictureDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		this.url = url;
		this.listener = listener;
	}
	
	private File fileFor(String url) {
		return new File(pathFor(url));
	}

	/**
	 * Returns true only for the caller that adds url first; the lock makes the check and the add a
	 * single step.
	 */
	private static boolean markDownloading(String url) {
		synchronized (downloading) {
			if (downloading.contains(url)) {
				return false;
			}
			downloading.add(url);
			return true;
		}
	}

	private static void unmarkDownloading(String url) {
		synchronized (downloading) {
			downloading.remove(url);
		}
	}
		
	/**
	 * On failure the file is deleted and the listener is not called; it hears only about files
	 * that exist.
	 */
	private void onDownloadComplete(boolean success) {
		String path = pathFor(url);
		
		File file = new File(path);
		if (!success) {
			file.delete();
		}
		
		if (file.exists()) {
			listener.names(path);
		}
	}
	
	/**
	 * Each picture is stored as pictureDir/<getFileName(url)>.png whatever its real format, so
	 * urls that getFileName maps to one name share a cache file.
	 */
	private String pathFor(String url) {
		String name = FileNameUtils.getFileName(url);
		return pictureDir + File.separator + name + ".png";
	}

	public void start() {
		File file = fileFor(url);
		if (file.exists()) {
			onDownloadComplete(true);
		} else if (markDownloading(url)) {
			downloadTask = new PictureDownloadTask();
			downloadTask.execute(url);
		} else {
			waiting.add(this);
		}
	}
}
