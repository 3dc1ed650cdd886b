/*
 * Runs as an Android service that gathers resources to preload and drives PreLoadManager through
 * them. On creation it requests a resource list from the server's user settings endpoint and
 * merges it with a locally configured "preloads" list. It sorts the result and starts preloading,
 * or stops itself when the list is empty. Once preloading starts, a connectivity receiver posts a
 * CodeEvent (0 resume, 1 pause) 500 ms after each network change. The service handles that event
 * on the main thread. preloadResources is the state shared by the request callback, the merge and
 * later resumes.
 */
package com.alsania.show.utils.download.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.alsania.config.ResourceConfig;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.show.event.CodeEvent;
import com.alsania.show.utils.download.PreLoadManager;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.show.utils.download.util.MainThreadPoster;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源下载服务
 */
public class DownloadService extends Service {
    /**
     * Working list handed to PreLoadManager; it is cleared and refilled by each server response,
     * then extended by the local list.
     */
    private ArrayList<PreLoadResourceInfo> preloadResources = new ArrayList<PreLoadResourceInfo>();
    /**
     * Set only after a successful registration so onDestroy does not unregister a receiver that
     * was never registered, which Android rejects with an IllegalArgumentException.
     */
    private boolean receiverRegistered;

    /**
     * Adds each incoming entry unless an entry with the same non-empty url already has an equal or
     * higher priority. A lower-priority match is removed and the incoming one is appended.
     * Example: list holds url A at priority 2, incoming A at 5 replaces it; incoming A at 2 is
     * dropped. Entries with an empty url never match and are always appended. Since the list grows
     * during the loop, duplicates inside the incoming list are also resolved against each other.
     */
    private void mergeResources(List<PreLoadResourceInfo> resources) {
        for (int i = 0; i < resources.size(); i++) {
            PreLoadResourceInfo add = resources.get(i);
            boolean prevent = false;
            for (int j = 0; j < preloadResources.size(); j++) {
                PreLoadResourceInfo res = preloadResources.get(j);
                if (!TextUtils.isEmpty(add.url) && add.url.equals(res.url)) {
                    if (res.priority >= add.priority) {
                        prevent = true;
                        break;
                    } else {
                        // Removing then breaking keeps index j valid; only the first match is ever
                        // considered.
                        preloadResources.remove(j);
                        break;
                    }
                }
            }
            if (!prevent) {
                preloadResources.add(add);
            }
        }
    }

    private void requestResources() {
        RequestParams params = new RequestParams();
        String url = BaseHttpRequest.transform(String.format("v2/users/setting"), 1);
        ResponseParser parser = new ResponseParser(1);
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
        request.executeGet(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                JSONObject object = (JSONObject) result;
                // Cleared before parsing, so a null result, a non-zero statuscode or a missing
                // "data" leaves only the local list to preload; startPreload still runs in every
                // case.
                preloadResources.clear();
                if (null != object && object.optInt("statuscode") == 0) {
                    object = object.optJSONObject("data");
                    if (null != object) {
                        JSONArray resources = object.optJSONArray("userResources");
                        // "userResources" may be missing even when "data" is present; optJSONArray
                        // returns null for a missing key, and then nothing is added.
                        for (int i = 0; null != resources && i < resources.length(); i++) {
                            object = resources.optJSONObject(i);
                            PreLoadResourceInfo info = new PreLoadResourceInfo();
                            // optInt and optString fall back to 0 and an empty string for missing
                            // keys, so an entry without "url" gets an empty url and is never
                            // merged away.
                            info.id = object.optInt("id");
                            info.url = object.optString("url");
                            info.code = object.optString("code");
                            info.version = object.optInt("version");
                            info.category = object.optInt("category");
                            info.sourceType = object.optInt("sourceType");
                            info.priority = object.optInt("priority");
                            preloadResources.add(info);
                        }
                    }
                }
                startPreload();
            }

        });
    }

    /**
     * Called only from the request callback, so the local list is always merged after the server
     * list; on a url clash the server entry wins ties.
     */
    private void startPreload() {
        List<PreLoadResourceInfo> local = ResourceConfig.getResourceListParsedByJson(PreLoadResourceInfo.class, "preloads");
        mergeResources(local);
        if (preloadResources.size() > 0) {
            // Relies on PreLoadResourceInfo's natural ordering to decide download order.
            Collections.sort(preloadResources);
            PreLoadManager.getInstance().preload(preloadResources);
            receiverRegistered = registerConnectivityReceiver();
        } else {
            stopSelf();
        }
    }

    /**
     * Reuses the list built in startPreload rather than refetching; an empty list ends the
     * service.
     */
    private void resumePreload() {
        if (preloadResources.size() > 0) {
            PreLoadManager.getInstance().preload(preloadResources);
        } else {
            stopSelf();
        }
    }

    private void pausePreload() {
        PreLoadManager.getInstance().cancel();
    }

    /**
     * Registers on the application context with the shared singleton receiver, so the same
     * instance can be unregistered later; the return value is always true.
     */
    public boolean registerConnectivityReceiver() {
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ShowSelfApp.getAppContext()
                .registerReceiver(ConnectivityReceiver.getInstance(), netFilter);
        return true;
    }

    public void unregisterConnectivityReceiver() {
        if (receiverRegistered) {
            ShowSelfApp.getAppContext().unregisterReceiver(ConnectivityReceiver.getInstance());
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Registration with EventBus happens after the request is sent, so resume/pause events only
     * take effect from here on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        requestResources();
        EventBus.getDefault().register(this);
        PreLoadManager.getInstance().prepare();
    }

    /**
     * Undoes onCreate and startPreload: receiver, PreLoadManager resources and the EventBus
     * subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConnectivityReceiver();
        PreLoadManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 0 resumes only when PreLoadManager is idle, so a running preload is not restarted; code
     * 1 cancels; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomPlayerEvent(CodeEvent event) {
        switch (event.code) {
            case 0: // resume
                if (!PreLoadManager.getInstance().isBusy()) {
                    resumePreload();
                }
                break;
            case 1: // pause
                pausePreload();
                break;
        }
    }

    /**
     * 监听网络连接状态改变，当可以下载时通知下载服务
     */
    public static final class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Read once when the singleton is created; later config changes are not seen by this
         * receiver.
         */
        private boolean allowed = ResourceConfig.isPreLoadEnterRoom();

        /**
         * Holder idiom: the instance is created on first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        private static final class InstanceHolder {
            private static final ConnectivityReceiver instance = new ConnectivityReceiver();
        }

        private static ConnectivityReceiver getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * When the config flag is off, preloading is only signalled while AudioShowActivity is not
         * running.
         */
        private boolean canNotify() {
            if (allowed) {
                return true;
            } else {
                return !Utils.isActivityRunning(AudioShowActivity.class.getCanonicalName());
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The check runs 500 ms after the broadcast, and its result decides whether the
                // service resumes (0) or pauses (1) preloading.
                MainThreadPoster.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PreLoadManager.canPreload() && canNotify()) {
                            EventBus.getDefault().post(new CodeEvent(0));
                        } else {
                            EventBus.getDefault().post(new CodeEvent(1));
                        }
                    }
                }, 500);
            }
        }

    }

}
