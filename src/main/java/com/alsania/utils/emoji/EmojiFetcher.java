/*
 * Downloads one emoji URL into the shared cache folder on an AsyncTask and notifies callers when
 * it ends, merging concurrent requests for the same URL. Under the pendingDownloads lock, start
 * does one of three things. If the URL is already in flight, it joins that list. If the file is
 * missing, it starts a DownloadTask. If the file already exists, it fires the callback at once.
 * onPostExecute then runs finishDownload on the main thread, which notifies every queued fetcher
 * and drops the entry.
 */
package com.alsania.utils.emoji;

import android.os.AsyncTask;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.FileNameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class EmojiFetcher {

    public interface Callback2 {
        void onReady();
    }

    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath()
            + File.separator + "emoji";

    /**
     * Maps each URL to the fetchers waiting on it, and doubles as the lock for start and
     * finishDownload. Only the first fetcher in a list runs a task.
     */
    private static HashMap<String, ArrayList<EmojiFetcher>> pendingDownloads = new HashMap<>();

    private String url;
    private String fileName;
    private Callback2 callback;

    private void notifyCallback() {
        if (callback != null)
            callback.onReady();
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            String url = sUrl[0];
            try {
                URL realUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) realUrl.openConnection();
                con.setDoInput(true);
                // Connect and read each give up after 5 seconds. Any failure is logged and the URL
                // is still returned, so the waiting fetchers are notified anyway.
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.connect();

                InputStream is = con.getInputStream();
                // Writing to a .tmp name and renaming only a non-empty result keeps partial files
                // away from the name that start and isCached check.
                File file = new File(cacheDir + File.separator + fileName + ".tmp");
                copyStream(is, file);

                if (file.exists() && file.length() > 0) {
                    file.renameTo(new File(cacheDir + File.separator + fileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            finishDownload(result);
        }
    }

    private void finishDownload(String url) {
        synchronized (pendingDownloads) {
            // Callbacks fire whether or not the download succeeded, so listeners must check the
            // cache themselves.
            ArrayList<EmojiFetcher> fetchers = pendingDownloads.get(this.url);
            if (fetchers != null) {
                for (EmojiFetcher fetcher : fetchers) {
                    fetcher.notifyCallback();
                }
            }
            pendingDownloads.remove(url);
        }
    }

    public EmojiFetcher(String url, Callback2 callback) {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        this.url = url;
        this.callback = callback;
        this.fileName = FileNameUtils.fileNameFor(this.url);
    }

    public void start() {
        synchronized (pendingDownloads) {
            File file = new File(cacheDir + File.separator + fileName);
            if (pendingDownloads.containsKey(url)) {
                ArrayList<EmojiFetcher> fetchers = pendingDownloads.get(url);
                if (fetchers != null) {
                    fetchers.add(this);
                }
            } else {
                if (!file.exists()) {
                    ArrayList<EmojiFetcher> fetchers = new ArrayList<>();
                    fetchers.add(this);

                    pendingDownloads.put(this.url, fetchers);

                    new DownloadTask().execute(url);
                } else {
                    // Runs synchronously on the caller's thread while the lock is held.
                    notifyCallback();
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks. On an IOException the partial output file is deleted.
     */
    public void copyStream(InputStream inputStream, File outFile) {
        try {
            OutputStream outputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int offset = 0;
            while ((offset = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, offset);
                outputStream.flush();
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            outFile.delete();
        }
    }

}
