/*
 * Prefetches a list of resources on a single worker thread: source type 0 goes to a cache path,
 * and type 1 archives are fetched only when GameResourceDownloader neither has nor is fetching
 * them. preload checks the network type and a daily byte quota, then submits the walk on the
 * executor that prepare creates. Items are taken from the head of a shared pending list; a failure
 * caused by an interruption or socket error puts the item back at the head and sets a flag that
 * ends the walk. Each success adds its size to the daily total that the quota reads.
 */
package com.alsania.show.utils.download;

import android.text.TextUtils;

import com.alsania.config.ResourceConfig;
import com.alsania.show.event.CodeEvent;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.util.DownloadFiles;
import com.alsania.show.utils.download.util.DownloadManager;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AnimationLoader;
import com.alsania.utils.NetworkUtils;
import com.alsania.utils.PreferenceUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;

public class PreLoadManager {
    private static final PreLoadManager INSTANCE = new PreLoadManager();
    /**
     * The list passed to preload itself, not a copy; the walk, removeFromQueue and the failure
     * callbacks all mutate it under its own lock.
     */
    private List<PreLoadResourceInfo> pendingList;
    private ExecutorService executor;
    private Future task;

    /**
     * Set from failure callbacks and checked at the top of each loop pass in processQueue.
     */
    private boolean interrupted;

    private PreLoadManager() {
    }

    public static PreLoadManager getInstance() {
        return INSTANCE;
    }

    private void downloadFile(final PreLoadResourceInfo info) {
        String path = DownloadFiles.getCachePath(info.url);
        DownloadManager.download(info.code, info.url, path, false, true, false, new DownloadCallback() {
            @Override
            public void onSuccess(long fileSize) {
                PreferenceUtils.addDailyDownloads(fileSize);
            }

            @Override
            public void onFailure(Exception ex) {
                if (ex != null) {
                    String exS = ex.toString();
                    // Interruptions are recognised by substrings of the exception text; only these
                    // failures are requeued at the head, and any other failure drops the item.
                    if (exS.contains("InterruptedIOException") || exS.contains("InterruptedException") || exS.contains("SocketException")) {
                        interrupted = true;

                        //恢复任务
                        synchronized (pendingList) {
                            pendingList.add(0, info);
                        }
                    }
                }
            }
        });
    }

    /**
     * A null file means nothing is downloaded; type 1 defers to GameResourceDownloader's state,
     * and other types download only when the file is absent.
     */
    private boolean needsDownload(PreLoadResourceInfo info, File file) {
        if(file==null){
            return false;
        }
        if (info.sourceType == 1) {
            return !GameResourceDownloader.getInstance().isDownloading(info.code) && !GameResourceDownloader.getInstance().isDownloaded(info.code);
        } else {
            return !file.exists();
        }
    }

    private void downloadGameResource(PreLoadResourceInfo info) {
        String dir = DownloadFiles.getResourceDirPath(info.url);
        DownloadManager.download(info.code, info.url, dir, true, true, false, new DownloadCallback() {
            @Override
            public void onSuccess(long fileSize) {
                //重命名保存当前下载版本
                PreferenceUtils.addDailyDownloads(fileSize);
                // Reuses the downloader's version record, so a preloaded archive counts as
                // downloaded there.
                GameResourceDownloader.getInstance().saveVersion(info.code, info.url, info.version);
            }

            @Override
            public void onFailure(Exception ex) {
                if (ex != null) {
                    String exS = ex.toString();
                    if (exS.contains("InterruptedIOException") || exS.contains("InterruptedException") || exS.contains("SocketException")) {
                        interrupted = true;

                        //恢复任务
                        synchronized (pendingList) {
                            pendingList.add(0, info);
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets the interrupt flag, then stops when the list empties, a requeueing failure sets the
     * flag, or the daily quota is exceeded, which is checked before each item.
     */
    private void processQueue(List<PreLoadResourceInfo> list) {
        interrupted = false;
        pendingList = list;
        while (pendingList.size() > 0) {
            if (interrupted) {
                break;
            }
            if (isLowStorage()) {
                return;
            }

            PreLoadResourceInfo info = null;
            // The size is rechecked under the lock because removeFromQueue may have emptied the
            // list since the loop condition ran.
            synchronized (pendingList) {
                if (pendingList.size() > 0) {
                    info = pendingList.remove(0);
                }
            }
            try {
                if (info != null && needsDownload(info, DownloadFiles.getResourceFile(info))) {
                    // Source types other than 0 and 1 are taken off the list and skipped.
                    switch (info.sourceType) {
                        case 0:
                            downloadFile(info);
                            break;
                        case 1:
                            downloadGameResource(info);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runQueue(List<PreLoadResourceInfo> list) {
        processQueue(list);
    }

    /**
     * Type 1 always allows preloading, type 0 only when ResourceConfig's 4G flag is on, and -1 or
     * any other value refuses.
     */
    public static boolean canPreload() {
        int netType = NetworkUtils.getNetworkType(ShowSelfApp.getAppContext());
        switch(netType) {
            case -1:return false;
            case 1:return true;
            case 0:
                return ResourceConfig.isPreLoad4gEnabled();
            default:
                break;
        }
        return false;
    }

    public static boolean isLowStorage() {
        // The daily limit is given in megabytes: 50 becomes 50 * 1024 * 1024 = 52428800 bytes, and
        // only a total strictly above it counts as low; each such check posts CodeEvent(2).
        long limit = ResourceConfig.getPreLoadMaxPerDay()*1024L*1024L;

        boolean low = PreferenceUtils.getDailyDownloads() > limit;
        if (low) {
            EventBus.getDefault().post(new CodeEvent(2));
        }
        return low;
    }

    /**
     * Empties the animation resource and download cache directories, then clears the downloader's
     * version records so nothing counts as downloaded.
     */
    public static void clearDownloads() {
        DownloadFiles.clearDirectory(new File(AnimationLoader.animResDir),false);
        //清除下载文件
        DownloadFiles.clearDirectory(new File(DownloadFiles.cacheDir), false);
        //清除下载偏好
        GameResourceDownloader.getInstance().clearCache();
    }

    public void prepare() {
        ensureExecutor();
        DownloadFiles.createCacheDirs();
    }

    /**
     * Interrupts the running walk through its future and cancels every call held by
     * DownloadManager.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        DownloadManager.cancelAll();
    }

    /**
     * True only while the worker thread is running a task.
     */
    public boolean isBusy() {
        if (executor != null && executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            return pool.getActiveCount() > 0;
        }
        return false;
    }

    /**
     * After release the executor is null, so prepare must run again before the next preload.
     */
    public void release() {
        cancel();
        executor.shutdownNow();
        executor = null;
    }

    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(1);
        }
    }

    public void preload(final List<PreLoadResourceInfo> list) {
        if (!canPreload()) {
            return;
        }
        if (isLowStorage()) {
            return;
        }
       Runnable runnable = () -> runQueue(list);
        // Relies on prepare having created the executor; only the latest future is kept for
        // cancel.
        task = executor.submit(runnable);
    }

    /**
     * Removes the first entry with a matching URL only; before any preload there is no list and
     * nothing happens.
     */
    public void removeFromQueue(final String url) {
        if (TextUtils.isEmpty(url) || pendingList == null) {
            return;
        }
        synchronized (pendingList) {
            for (int i = 0;i < pendingList.size();i++) {
                if (url.equals(pendingList.get(i).url)) {
                    pendingList.remove(i);
                    break;
                }
            }
        }
    }
}
