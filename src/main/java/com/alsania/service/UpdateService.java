/*
 * Downloads an update APK in the background while showing a progress notification, then launches
 * the system installer for it. onStartCommand reads the url, prepares the files and the
 * notification, and starts a worker thread that saves the stream to ApkUpdatePaths.apkFile. The
 * worker posts every notification change, completion and failure back through a handler made with
 * the service, so that work runs on the main thread. A failure cancels the notification, shows a
 * toast and stops the service; an InstallEvent received through EventBus can also trigger
 * installation.
 */
package com.alsania.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.alsania.show.event.InstallEvent;
import com.alsania.show.utils.ApkUpdatePaths;
import com.alsania.show.utils.download.http.HttpCallBuilder;
import com.alsania.show.utils.download.util.DownloadFiles;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.Utils;
import com.taltatec.R;

import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateService extends Service {

    /**
     * Created when the service object is constructed, which Android does on the main thread, so
     * everything posted here runs there.
     */
    private final Handler handler = new Handler();
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * The progress notification, its updates and every cancel use this one id, so they all act on
     * the same entry.
     */
    private int notificationId = 2;
    private Notification notification;

    private void startDownload(String url) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean error = false;
                try {
                    // Timeouts of 60, 90 and 60 are passed for connect, read and write; a null,
                    // unsuccessful or bodiless response goes to the failure path.
                    Response response = new HttpCallBuilder().setEnabled(false).setConnectTimeout(60).setReadTimeout(90).setWriteTimeout(60).setUrl(url).execute();
                    if (response == null || !response.isSuccessful()) {
                        onDownloadFailed();
                        return;
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        onDownloadFailed();
                        return;
                    }
                    InputStream stream = body.byteStream();
                    long contentLength = body.contentLength();
                    if (stream == null) {
                        onDownloadFailed();
                        return;
                    }
                    // Any earlier APK is deleted, so the existence check after saving reflects
                    // only this download.
                    if (ApkUpdatePaths.apkFile.exists()) {
                        ApkUpdatePaths.apkFile.delete();
                    }
                    // The progress callback posts notification updates to the handler rather than
                    // touching the notification from the download thread.
                    DownloadFiles.saveStreamWithProgress(stream, ApkUpdatePaths.apkFile, contentLength, (percent) -> updateProgress(percent));
                    // A missing file after saving counts as failure, reported only after the
                    // notification cancel below has been posted.
                    if (!ApkUpdatePaths.apkFile.exists()) {
                        error = true;
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onDownloadComplete();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onDownloadFailed();
                    return;
                }
                // 下载流程走完后才取消进度通知
                try {
                    // Posted after onDownloadComplete on the same handler, so the cancel runs only
                    // after the installer has been launched.
                    handler.post(() -> cancelNotification());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (error) {
                    onDownloadFailed();
                }
            }

            private void cancelNotification() {
                notificationManager.cancel(notificationId);
            }

            private void updateProgress(int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notificationBuilder.setContentTitle(getString(R.string.app_name));
                        notificationBuilder.setContentText("下载中：" + progress + "%");
                        // Max is 100 and the current value is the percent; for 42 the bar is 42%
                        // full and the text reads "下载中：42%".
                        notificationBuilder.setProgress(100, progress, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                });
            }
        });
        downloadThread.start();
    }

    private void initNotification() {
        // "update" is both the builder's channel id and the id of the channel created below, and
        // they must match for the notification to show on Android 8.0 and later; setOngoing keeps
        // the user from dismissing it mid-download.
        String name = "update";
        notificationBuilder = new NotificationCompat.Builder(UpdateService.this, name)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(com.leisi.ui.R.drawable.peltera)
                .setContentText("下载")
                .setOngoing(true)
                .setProgress(100, 0, false)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(name, getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posted to the handler because it is called from the download thread; it removes the progress
     * notification, shows the network toast, clears ShowselfService.suppressNotices and stops the
     * service.
     */
    public void onDownloadFailed() {
        handler.post(() -> {
            notificationManager.cancel(notificationId);
            showNetworkError();
            stopSelf();
        });
    }

    private static void showNetworkError() {
        Utils.showToast("网络不给力，请稍后再试");
        ShowselfService.suppressNotices = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service may receive a null intent, which is ignored, so no download
        // starts without a url.
        if (intent != null) {
            String downloadUrl = intent.getStringExtra("Key_Down_Url");
            ApkUpdatePaths.prepareFiles();
            initNotification();
            startDownload(downloadUrl);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's lifetime and unregistered in onDestroy, so an InstallEvent
        // only reaches a live service.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InstallEvent event) {
        if (event == null)
            return;
        // Only INSTALL_APK is acted on; other event types are ignored.
        switch (event.type) {
            case INSTALL_APK:
                installApk();
                break;
        }

    }

    private void onDownloadComplete() {

        installApk();
    }

    private void installApk() {
        Uri uri;
        // From API 24 a file uri handed to another app throws, so a FileProvider content uri is
        // used instead, with the package name plus ".fileprovider" as authority and read
        // permission granted on the intent.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(UpdateService.this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", ApkUpdatePaths.apkFile);
        } else {
            uri = Uri.fromFile(ApkUpdatePaths.apkFile);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationManager.cancel(com.leisi.ui.R.layout.notification_item);
            }
        }, 1000);
        stopSelf();
    }
}
