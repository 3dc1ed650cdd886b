/*
 * Downloads a zipped image pack, unpacks it into a folder under the app cache and decodes the
 * images in its bg and head subfolders into bitmaps for a ResLoadListener. The constructor maps
 * the given name through ResourceConfig.getConstant and clears the cached folder of the previous
 * mapping when it changed; the mapped value serves as both download URL and cache key. load either
 * decodes an existing folder or starts a DownloadResTask. While one is running for the same key,
 * other instances wait in the static waitingLoaders and are decoded when it ends. Results reach
 * the listener through a Handler on the thread that built the instance.
 */
package com.alsania.show.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alsania.config.ResourceConfig;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.FileNameUtils;
import com.alsania.provider.RegionDatabase;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GlobalMsgResources {
    private String resName;
    private ResLoadListener callback;
    private final int failWhat = -1;
    private final int successWhat = 1;
    private ArrayList<Bitmap> bgBitmaps;
    private ArrayList<Bitmap> headBitmaps;
    private Handler handler;
    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "globalMsg";
    /**
     * Keys with a download in progress, shared by all instances; added in doInBackground and
     * removed in onDownloaded.
     */
    private static ArrayList<String> loadingUrls = new ArrayList<>();
    /**
     * Loaders waiting for a download that another instance started.
     */
    private static ArrayList<GlobalMsgResources> waitingLoaders = new ArrayList<>();

    public interface ResLoadListener {
        public void onLoaded(ArrayList<Bitmap> bgBitmaps, ArrayList<Bitmap> headBitmaps);
        public void onError();
    }

    public GlobalMsgResources(final String resName, ResLoadListener callback) {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A null listener drops the result.
                if (null == GlobalMsgResources.this.callback) {
                    return;
                }

                switch (msg.what) {
                case failWhat:
                    GlobalMsgResources.this.callback.onError();
                    break;

                case successWhat:
                    // Success is reported only after loadBitmaps has created both lists.
                    if (GlobalMsgResources.this.bgBitmaps != null && GlobalMsgResources.this.headBitmaps != null) {
                        GlobalMsgResources.this.callback.onLoaded(GlobalMsgResources.this.bgBitmaps, GlobalMsgResources.this.headBitmaps);
                    }
                    break;
                }
            }
        };

        // The mapped value is compared with the one saved for this name, so a change of mapping
        // clears the old folder once and saves the new value.
        String realResName = ResourceConfig.getConstant(resName);
        String lastResName = PreferenceUtils.getGlobalMsg(resName);
        if (!realResName.equals(lastResName)) {
            clearCache(lastResName);
            PreferenceUtils.saveGlobalMsg(resName, realResName);
        }

        File cache = new File(cacheDir);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        this.resName = realResName;
        this.callback = callback;
    }

    private void sendResult(int what) {
        handler.sendEmptyMessage(what);
    }
    
    private void unzipResource(File zipFile) {
        try {
            ZipFile zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // The folder is the archive path without its extension, for example
            // cache/globalMsg/abc.res unpacks into cache/globalMsg/abc, the folder load and
            // loadBitmaps look for.
            String resDirPath = zipFile.getAbsolutePath().substring(0, zipFile.getAbsolutePath().lastIndexOf("."));
            File resDir = new File(resDirPath);
            resDir.mkdirs();
            
            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                
                if (entry.isDirectory()) {
                    String dirPath = resDirPath + File.separator +entry.getName();
                    File childDir = new File(dirPath);
                    // Entries whose resolved path leaves the target folder, such as names
                    // containing ../, are skipped.
                    if (!isInsideDir(resDir, childDir)) {
                        continue;
                    }
                    childDir.mkdir();
                    continue;
                }
                
                File outFile = new File(resDir, entry.getName());
                if (!isInsideDir(resDir, outFile)) {
                    continue;
                }
                InputStream input = zip.getInputStream(entry);
                if (outFile.exists()) {
                    outFile.delete();
                }
                
                RegionDatabase.copyStream(input, outFile);
            }
            
            zip.close();            
        } catch (Exception e) {
            e.printStackTrace();
            // A half-unpacked folder is removed, so the next load downloads it again.
            Utils.deleteTree(new File(zipFile.getAbsolutePath().substring(0, zipFile.getAbsolutePath().lastIndexOf("."))));
        }     
        
        // The archive is deleted even when unpacking failed.
        zipFile.delete();
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The trailing separator stops a sibling with a longer name from matching: for dir /c/abc,
        // /c/abc2/x fails while /c/abc/x passes.
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Deletes each direct entry of the folder for that name with File.delete, which does not
     * recurse; the folder itself stays.
     */
    public static void clearCache(String lastResName) {
        String resDir = FileNameUtils.toFileName(lastResName);
        File resDirFile = new File(cacheDir + File.separator + resDir);
        if (resDirFile.exists()) {
            File [] files = resDirFile.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Runs on a new thread; reports failure if the folder is missing, and success only if both bg
     * and head yield at least one bitmap.
     */
    private void loadBitmaps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resDir = FileNameUtils.toFileName(resName);
                File resDirFile = new File(cacheDir + File.separator + resDir);

                if (!resDirFile.exists() || !resDirFile.isDirectory()) {
                    sendResult(failWhat);
                    return;
                }

                bgBitmaps = new ArrayList<Bitmap>();
                headBitmaps = new ArrayList<Bitmap>();

                // Only direct subfolders named bg and head are read, each in listFiles order,
                // which is not guaranteed.
                File[] files = resDirFile.listFiles();
                for (File file : files) {
                    if (!file.isDirectory())
                        continue;

                    //bg资源
                    if (file.getName().equals("bg")) {
                        File [] bgs = file.listFiles();
                        for (File bgFile : bgs) {
                            // Empty files are skipped.
                            if (bgFile.length() <= 0) {
                                continue;
                            }

                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(bgFile);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
                                bgBitmaps.add(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A decode error reports failure at once and the loop goes on, so
                                // the listener can receive onError and later onLoaded for the same
                                // load.
                                sendResult(failWhat);
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else if (file.getName().equals("head")) {//head资源
                        File [] heads = file.listFiles();
                        for (File headFile : heads) {
                            if (headFile.length() <= 0)
                                continue;

                            FileInputStream fis = null;
                            try {
                                fis = new FileInputStream(headFile);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
                                headBitmaps.add(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                                sendResult(failWhat);
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                if (bgBitmaps.size() > 0 && headBitmaps.size() > 0) {
                    sendResult(successWhat);
                } else {
                    sendResult(failWhat);
                }
            }
        }).start();
    }

    public void load() {
        String resDir = FileNameUtils.toFileName(resName);
        File resDirFile = new File(cacheDir + File.separator + resDir);
        boolean needDownload = !resDirFile.exists();
        // While a download for the same name is running, this loader waits for it and reports
        // when it ends.
        if (needDownload) {
            if (!loadingUrls.contains(resName))
                new DownloadResTask().execute(resName);
            else
                waitingLoaders.add(this);
        } else {
            loadBitmaps();
        }
    }

    private class DownloadResTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {            
            // The mapped name is the URL itself; it is marked as loading only once this background
            // step begins.
            String url = params[0];
            loadingUrls.add(url);            

            try {
                URL mUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) mUrl
                        .openConnection();
                conn.setDoInput(true);
                // Connect and read each time out after five seconds; a timeout lands in the catch
                // below and the task still returns the URL.
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                conn.connect();
                InputStream is = conn.getInputStream();

                // Downloads to a temp file named from the URL so a partial download never sits at
                // the .res path.
                File tempFile = new File(cacheDir + File.separator + FileNameUtils.toFileName(url) + "temp.restemp");
                if (tempFile.exists())
                    tempFile.delete();
                RegionDatabase.copyStream(is, tempFile);

                // An empty or missing download is not unpacked, and loadBitmaps then reports
                // failure.
                if (tempFile.exists() && tempFile.length() > 0) {
                    File resFile = new File(cacheDir + File.separator
                            + FileNameUtils.toFileName(resName) + ".res");
                    if (resFile.exists())
                        resFile.delete();
                    // After a successful rename the temp path no longer exists; the delete only
                    // matters if the rename failed.
                    tempFile.renameTo(resFile);
                    tempFile.delete();
                    unzipResource(resFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The URL is returned even after an error so onDownloaded always clears the loading
            // mark and reports.
            return url;            
        }
        
        @Override
        protected void onPostExecute(String result) {
            onDownloaded(result);
        }

        /**
         * Clears the loading mark so a later load can retry, decodes for the instance that started
         * the download, then for every waiter with the same key.
         */
        protected void onDownloaded(String url) {
            loadingUrls.remove(url);

            loadBitmaps();
            // Iterates a copy because matching waiters are removed from the list inside the loop,
            // which would otherwise throw ConcurrentModificationException.
            for (GlobalMsgResources waiting : new ArrayList<>(waitingLoaders)) {
                if (url.equals(waiting.resName)) {
                    waitingLoaders.remove(waiting);
                    waiting.loadBitmaps();
                }
            }
        }
    }

}
