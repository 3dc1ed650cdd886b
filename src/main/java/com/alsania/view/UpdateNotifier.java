/*
 * Shows a full-screen update dialog whose content is a web page, and reacts to two custom URLs
 * from that page to close the dialog or start a download. One shared instance keeps the current
 * activity, dialog, download URL and flags between show() and the web callbacks, so each new
 * show() overwrites them. show() returns early on null data, while notices are suppressed, or
 * while a dialog is already on screen. A forced update makes the dialog uncancelable and sets the
 * suppression flag, so later calls do nothing. On dismissal it records whether download was chosen
 * and posts an event.
 */
package com.alsania.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.h5notice.NewsHandleEvent;
import com.alsania.service.UpdateService;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.utils.Utils;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UpdateNotifier {

    private Activity activity;
    private Dialog dialog;
    private String downloadUrl;
    private boolean forceUpdate;
    /**
     * Reset on each show, set only by the page's download URL, and read on dismissal to choose
     * between the Click and Cancel events.
     */
    private boolean downloadClicked;


    /**
     * Created lazily by getInstance; all dialog state lives on this one object.
     */
    private static UpdateNotifier instance;

    /**
     * Both overrides only forward to the default behaviour.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private Dialog createDialog(Context ctx, View contentView) {
        Dialog dialog = new Dialog(ctx, R.style.dialog);
        dialog.setContentView(contentView);
        return dialog;
    }

    /**
     * The lock is taken only while the instance is still null, so later calls return without
     * synchronizing.
     */
    public static UpdateNotifier getInstance() {
        if (instance == null) {
            synchronized (UpdateNotifier.class) {
                if (instance == null) {
                    instance = new UpdateNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * 为URL追加activity和terminal参数
     */
    private String appendActivityParams(String url) {
        // Null or empty input gives "". Otherwise the separator depends on an existing query:
        // "a/b?x=1" becomes "a/b?x=1&activity=A&terminal=2", and "a/b" becomes
        // "a/b?activity=A&terminal=2". It reads the activity field, so show() must set that field
        // first.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        // 判断URL原先是否已经有参数
        if (url.contains("?")) {
            sb.append("&activity=");
        } else {
            sb.append("?activity=");
        }
        sb.append(Utils.getActivityParam(activity)).append("&").append("terminal=2");
        return sb.toString();
    }

    private void configureWebView(WebView webView) {
        // The client handles the page's custom URLs and the download listener hands file downloads
        // to an external viewer.
        webView.setWebViewClient(new UpdateWebViewClient(activity));

        webView.setDownloadListener(new AppDownloadListener());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportZoom(true);

        // A text zoom of 100 keeps the page at its own size regardless of the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On Lollipop and above, the page may not load mixed content.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(chromeClient);
    }

    private void trackNavigation(String action, EventType type) {
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Navigation").withPage("Home").withAction(action).withType(type)
                .getEvent());
    }

    /**
     * @param jo 更新通知数据
     */
    public void show(Activity activity, JSONObject jo) {
        if (jo == null) {
            return;
        }
        // 根据 ShowselfService.suppressNotices 确定不启动
        if(ShowselfService.suppressNotices) {
            return;
        }
        // 已经显示了更新提醒，不再重复显示
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        /** 准备启动更新通知对话框*/
        this.activity = activity;
        String framePicUrl = jo.optString("framePicUrl");
        String base64Package = jo.optString("base64Package");
        // optString returns "" for a missing key, so the separator depends only on whether the
        // frame URL already has a query. Example: "p" with package X gives "p?base64Package=X",
        // which appendActivityParams extends with "&activity=A&terminal=2".
        String url = new StringBuilder().append(framePicUrl)
                .append(framePicUrl != null && framePicUrl.contains("?") ? '&' : '?')
                .append("base64Package=").append(base64Package).toString();

        // Both values fall back to defaults when absent: an empty download URL and a non-forced
        // update.
        downloadUrl = jo.optString("downloadUrl");
        forceUpdate = jo.optBoolean("forceUpdate");
        downloadClicked = false;
        // The view event uses the same action name as the later dismissal event, so the two can be
        // paired.
        trackNavigation(forceUpdate ? "ForceUpgrade" : "Upgrade", EventType.View);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_notification, null);
        dialog = createDialog(activity, view);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.anim_sclae_inout_style);
        /* 加载新版本更新图片 **************************/
        WebView webView = view.findViewById(R.id.wv_notification);
        // A transparent page background lets the dialog's own transparent window show through.
        webView.getView().setBackgroundColor(0);
        configureWebView(webView);
        webView.loadUrl(appendActivityParams(url));
        // A forced update cannot be cancelled by back or outside taps, and setting the suppression
        // flag makes every later show() return early.
        if (forceUpdate) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ShowselfService.suppressNotices = true;
        }

        try {
            // The status bar is made non-translucent and content is laid out behind it, so the
            // page can fill the whole screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No dimming behind the dialog, and the window is stretched to full width and height.
        window.setDimAmount(0f);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.setOnDismissListener((dlg -> {
                // Dismissal through the page's close URL, back or an outside tap records Cancel;
                // only the download URL records Click.
                trackNavigation(forceUpdate ? "ForceUpgrade" : "Upgrade", ((downloadClicked ? EventType.Click : EventType.Cancel)));
                EventBus.getDefault().post(new NewsHandleEvent());
        }));
        dialog.show();
        /** 启动更新通知对话框*/
    }

    /**
     * Every override except SSL errors and URL loading just keeps the default behaviour.
     */
    public class UpdateWebViewClient extends WebViewClient {

        private Activity activity;

        public UpdateWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any SSL error cancels the load instead of proceeding.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.equals("showself://closedialog")) {
                dialog.dismiss();
                return true;
            }
            if (url.equals("showself://download")) {
                downloadClicked = true;
                dialog.dismiss();
                // The dialog is dismissed before acting, so the dismissal event already reads
                // downloadClicked as true. A normal update downloads through a background service
                // with a toast, and a forced update opens the update screen instead.
                if (!forceUpdate) {
                    Intent intent = new Intent(activity, UpdateService.class);
                    intent.putExtra("Key_App_Name", activity.getResources().getString(com.taltatec.R.string.app_name));
                    intent.putExtra("Key_Down_Url", downloadUrl);
                    activity.startService(intent);
                    Utils.showToast(R.string.download_update_package_prompt);
                } else {
                    UpdateAppActivity.start(activity, downloadUrl, false);
                }
                return true;
            }
            // Any other URL is left to the default handling and loads in the web view.
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    /**
     * Returns false before the first show(), when no dialog exists yet.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * Uses the activity field from the latest show(), so a download started by the page opens
     * through that activity.
     */
    private class AppDownloadListener implements DownloadListener {
        // 直接使用第三方浏览器进行下载
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Uri parse = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, parse);
            activity.startActivity(intent);
        }
    }
}
