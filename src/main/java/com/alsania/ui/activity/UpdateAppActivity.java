/*
 * Downloads an update APK on a background thread into ApkUpdatePaths.apkFile, reports progress on
 * the UI thread, then opens the system package installer. start() sets
 * ShowselfService.suppressNotices and passes the URL and zoom flag as extras. onCreate applies the
 * transition and calls init(), which binds views and starts the download. Every failure path ends
 * in onDownloadFailed(), which shows a toast, clears suppressNotices and finishes; on success the
 * screen stays open with an install button.
 */
package com.alsania.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.leisi.ui.R;
import com.alsania.domain.event.KeyValue;
import com.alsania.permission.PermissionHelper;
import com.alsania.show.utils.ApkUpdatePaths;
import com.alsania.show.utils.download.util.DownloadFiles;
import com.alsania.show.utils.download.http.HttpCallBuilder;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateAppActivity extends BaseActivity {
    private TextView progressText;
    private TextView progressBar;
    private View updateButton;
    private View bottomBackground;

    private PermissionHelper permissionHelper;

    public static void start(Activity a, String url, boolean zoomIn) {
        // Set before launching. In this class only onDownloadFailed() clears it, so it stays set
        // on the success path.
        ShowselfService.suppressNotices = true;
        Intent intent = new Intent(a, UpdateAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("zoomIn", zoomIn);
        a.startActivity(intent);
    }

    private void startDownload(String url) {
        // The HTTP call blocks, so it runs on a plain thread; every view change from it is posted
        // through runOnUiThread because views may only be touched on the main thread.
        new Thread(new Runnable() {
            private void updateProgress(int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("下载中： " + progress + "%");
                        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
                        // Width is 240dp scaled by the percentage, never below 10dp. For example,
                        // progress 50 gives 120dp, while progress 2 gives under 10dp, so the floor
                        // wins. Multiplying before dividing by 100 keeps integer division from
                        // zeroing the fraction first.
                        lp.width = Math.max(DensityUtils.dipToPx(10.0F), DensityUtils.dipToPx(240.0F) * progress / 100);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    // Timeouts are 60 connect, 90 read and 60 write. A null or unsuccessful
                    // response skips this block and reaches onDownloadFailed() at the end.
                    Response resp = new HttpCallBuilder()
                            .setEnabled(false).setConnectTimeout(60).setReadTimeout(90).setWriteTimeout(60)
                            .setUrl(url).execute();
                    if (resp != null && resp.isSuccessful()) {
                        ResponseBody body = resp.body();
                        if (body == null) {
                            onDownloadFailed();
                            return;
                        }
                        InputStream is = body.byteStream();
                        long contentLength = body.contentLength();
                        if (is == null) {
                            onDownloadFailed();
                            return;
                        }
                        // Removing an earlier APK means the exists() check after saving cannot
                        // pass on a leftover file.
                        if (ApkUpdatePaths.apkFile.exists()) {
                            ApkUpdatePaths.apkFile.delete();
                        }
                        DownloadFiles.saveStreamWithProgress(is, ApkUpdatePaths.apkFile, contentLength, percent -> updateProgress(percent));

                        if (ApkUpdatePaths.apkFile.exists()) {
                            // download succeeded
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressText.setText("下载完成");
                                        bottomBackground.setVisibility(View.VISIBLE);
                                        // The button lets the installer be opened again if the
                                        // user leaves the one that install() starts below.
                                        updateButton.setVisibility(View.VISIBLE);
                                        updateButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                install();
                                            }
                                        });
                                        install();
                                    }
                                });
                            } catch (Exception e) {
                                // ignored.
                            }
                            // Returning here skips the onDownloadFailed() call; every other path,
                            // including caught exceptions, reaches it.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // ignored.
                }
                onDownloadFailed();
            }
        }).start();
    }

    public interface ProgressListener {
        public void onPublishProgress(int percent);
    }

    private void install() {
        openInstaller();
    }

    /**
     * Posted to the UI thread because the download thread calls it; finishing is the only way this
     * class closes the screen, since the back key is consumed.
     */
    public void onDownloadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showToast("网络不给力，请稍后再试");
                ShowselfService.suppressNotices = false;
                finish();
            }
        });
    }

    public void openInstaller() {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", ApkUpdatePaths.apkFile);
        } else {
            uri = Uri.fromFile(ApkUpdatePaths.apkFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without the read grant, the installer could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void init() {
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.tv_progress_bar);
        bottomBackground = findViewById(R.id.view_bottom_bg);
        updateButton = findViewById(R.id.tv_update);

        // Views are bound first because the download callbacks write to them; prepareFiles() runs
        // before the download so the APK location is ready.
        String url = getIntent().getStringExtra("url");
        ApkUpdatePaths.prepareFiles();
        startDownload(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_layout);
        boolean zoomIn = getIntent().getBooleanExtra("zoomIn", false);
        overridePendingTransition(zoomIn ? R.anim.activity_zoom_in : 0, 0);
        StatusBarUtils.setStatusBarColor(this, 0, null);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing back presses keeps the user on this screen while the download runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper != null) {
            if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                // noop
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, not just the first, with the value false.
        EventBus.getDefault().post(
                new KeyValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));
    }
}
