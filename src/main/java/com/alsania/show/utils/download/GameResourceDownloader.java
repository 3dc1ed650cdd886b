/*
 * Singleton that downloads game resource archives by game code, tracks which URLs are in flight
 * and which versioned file each URL last finished as, and reports results over EventBus. On
 * creation it loads saved URL-to-filename records, parses the resource list from config and
 * registers so a code-0 CountArgsEvent reparses it. download drops the URL from the preload queue,
 * marks it as downloading and runs it on a three-thread pool; the callback clears the mark, saves
 * the version on success, posts a TaggedArgsEvent and arms a delayed teardown of the pool.
 */
package com.alsania.show.utils.download;

import android.os.Handler;
import android.text.TextUtils;

import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.bean.room.box.GameResourceBean;
import com.alsania.show.event.CountArgsEvent;
import com.alsania.show.event.TaggedArgsEvent;
import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.util.DownloadFiles;
import com.alsania.show.utils.download.util.DownloadManager;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameResourceDownloader {

    private static GameResourceDownloader instance;
    /**
     * Game code as string to resource; downloadingMap maps a resource URL to its game version, and
     * downloadedVersions maps a URL to the versioned file name last saved for it.
     */
    private HashMap<String, GameResourceBean> gameResourceMap = new HashMap<>();
    private HashMap<String, Integer> downloadingMap = new HashMap<>();
    private HashMap<String, String> downloadedVersions = new HashMap<>();
    private Handler handler;

    private ThreadPoolExecutor executor;

    private GameResourceDownloader() {
        // The raw Map cast lets the stored preferences be copied into the String-keyed map;
        // saveVersion writes the same URL-to-filename pairs.
        downloadedVersions.putAll((Map) PreferenceUtils.getCocos2dxPrefs());
        parseGameResources();

        DownloadFiles.createCacheDirs();
        EventBus.getDefault().register(this);
    }

    private void parseGameResources(){
        List<GameResourceBean> gameResourceBeanList=ResourceConfig.getResourceListParsedByJson(GameResourceBean.class,"gameResources");

        for(GameResourceBean resourceBean:gameResourceBeanList){
            gameResourceMap.put(resourceBean.code+"",resourceBean);
        }
    }

    /**
     * Creates the single instance lazily, with a second null check under the class lock so
     * concurrent first calls build only one.
     */
    public static GameResourceDownloader getInstance() {
        if (instance == null) {
            synchronized (GameResourceDownloader.class) {
                if (instance == null) {
                    instance = new GameResourceDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Set by cancelDownload when an active call is cancelled, then passed in the next result event
     * and reset to false.
     */
    private boolean cancelled;

    private void submitDownload(final GameResourceBean resource, final int count, final boolean isFullScreen, final boolean isShowView){
        if(executor==null){
            // The pool and Handler are created together; the no-argument Handler binds to the
            // calling thread's looper, so a download must be started from a thread that has one.
            executor = new ThreadPoolExecutor(3,3,0L, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
            handler=new Handler();
        }

        // Dropping pending callbacks cancels any scheduled teardown, so a new download keeps the
        // pool alive.
        handler.removeCallbacksAndMessages(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doDownload(resource,count,isFullScreen,isShowView);
            }
        });
    }

    private void doDownload(final GameResourceBean resource, final int count, final boolean isFullScreen, final boolean isShowView){
        String downloadDir = DownloadFiles.getResourceDirPath(resource.au);
        // The archive goes into a directory derived from its URL; the game code as string is later
        // reused as the zip name for the saved version.
        DownloadManager.download(resource.code + "", resource.au, downloadDir, true, isFullScreen, isShowView, new DownloadCallback() {
            @Override
            public void onSuccess(long fileSize) {
                synchronized (GameResourceDownloader.this) {
                    downloadingMap.remove(resource.au);
                    String zipName = resource.code + "";
                    saveVersion(zipName, resource.au, resource.gameVersion);
                }
                // Posts success along with the count and the current cancelled flag, then resets
                // the flag for the next download.
                EventBus.getDefault().post(new TaggedArgsEvent(0, resource.code + "", resource.gameName, true, count, cancelled));
                cancelled = false;
                scheduleShutdown();
            }

            @Override
            public void onFailure(Exception ex) {
                synchronized (GameResourceDownloader.this) {
                    downloadingMap.remove(resource.au);
                }

                EventBus.getDefault().post(new TaggedArgsEvent(0, resource.code + "", resource.gameName, false, count, cancelled));
                cancelled = false;
                scheduleShutdown();
            }
        });
    }

    /**
     * Schedules teardown only when no download is tracked: after 60 * 3 * 1000 = 180000 ms it
     * shuts down the pool and nulls both fields, so the next submitDownload recreates them.
     */
    private synchronized void scheduleShutdown(){
        if (downloadingMap.size() == 0 && handler!=null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(handler!=null) {
                        handler.removeCallbacksAndMessages(null);
                        handler=null;
                    }

                    if(executor!=null) {
                        executor.shutdownNow();
                        executor = null;
                    }
                }
            }, 60 * 3 * 1000);
        }
    }


    /**
     * Unknown codes, or URLs with no live call in DownloadManager, leave everything untouched,
     * including the cancelled flag.
     */
    public void cancelDownload(final int gameCode){
        GameResourceBean resourceBean = gameResourceMap.get(gameCode + "");

        if(resourceBean != null){
           Call call = DownloadManager.findCall(resourceBean.au);

           if(call != null){
               call.cancel();
               cancelled=true;
           }
        }
    }

    public void download(BoxItemBean item, final int count, final boolean isFullScreen, final boolean isShowView) {
        GameResourceBean resource = gameResourceMap.get(item.gameCode + "");
        // An unknown code or a resource without a URL is ignored and posts no event.
        if (resource == null || TextUtils.isEmpty(resource.au)) {
            return;
        }

        // Removing the URL from the preload queue keeps the preloader from fetching the same
        // archive separately.
        PreLoadManager.getInstance().removeFromQueue(resource.au);
        synchronized (GameResourceDownloader.this) {
            downloadingMap.put(resource.au, resource.gameVersion);
        }
        submitDownload(resource,count,isFullScreen,isShowView);
    }

    //重命名保存当前下载版本
    public synchronized void saveVersion(String zipName, String url, int version) {
        try {
            // The preference is written before the in-memory map, and exceptions are printed and
            // swallowed, so a failure leaves the in-memory record unchanged.
            String fileName = DownloadFiles.getVersionedName(zipName, version);
            PreferenceUtils.saveCocos2dxPref(url, fileName);
            downloadedVersions.put(url, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDownloadStates(ArrayList<BoxItemBean> boxItems) {
        if (boxItems != null && boxItems.size() > 0) {
            synchronized (this) {
                for (int i = 0; i < boxItems.size(); i++) {
                    final BoxItemBean item = boxItems.get(i);
                    // Only "Interaction" items are updated; downloading (1) takes precedence over
                    // downloaded (2), and any other item keeps its existing state.
                    if ("Interaction".equals(item.type)) {
                        if (isDownloading(item.gameCode + "")) {
                            item.downloadState = 1;
                        } else if (isDownloaded(item.gameCode + "")) {
                            item.downloadState = 2;
                        }
                    }
                }
            }
        }
    }

    public boolean isDownloaded(String gameCode) {
        GameResourceBean resource = gameResourceMap.get(gameCode);
        if (resource == null || TextUtils.isEmpty(resource.au)) {
            return false;
        }
        synchronized (this) {
            String fileName = DownloadFiles.getVersionedName(resource.code + "", resource.gameVersion);
            String downloadedFileName = downloadedVersions.get(resource.au);
            // No saved record yields null, so the result is false; a version change in config also
            // makes it false until the new version is saved.
            return fileName.equals(downloadedFileName);
        }
    }

    /**
     * Clears both the stored and in-memory records, so isDownloaded becomes false for every game;
     * files on disk are not touched here.
     */
    public synchronized void clearCache() {
        PreferenceUtils.clearCocos2dxPrefs();
        downloadedVersions.clear();
    }

    public boolean isDownloading(String gameCode) {
        GameResourceBean resource = gameResourceMap.get(gameCode);
        if (resource == null || TextUtils.isEmpty(resource.au)) {
            return false;
        }
        synchronized (this) {
            return downloadingMap.containsKey(resource.au);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(CountArgsEvent event) {
        // Code 0 rebuilds the resource map under the lock that isDownloaded and isDownloading also
        // take; other codes are ignored.
        switch (event.code) {
            case 0:
                synchronized (this) {
                    gameResourceMap.clear();
                    parseGameResources();
                }
                break;
        }
    }

}
