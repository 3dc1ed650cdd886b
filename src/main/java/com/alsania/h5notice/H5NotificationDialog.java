/*
 * Shows one H5 notice at a time in a full-screen, non-cancellable dialog that hosts a WebView with
 * the page's own close button or countdown. A single shared instance keeps the dialog, its views,
 * the countdown timer and a load-error flag in fields, so each call to dialogShowNotification
 * replaces the previous dialog's state. The WebView client sends app deep links to DeepLinkIntents
 * and closes the dialog, and it loads other links in place. It also closes the dialog when a load
 * fails. Every dismissal clears the WebView and calls the caller's DialogListener, which
 * H5NoticeManager uses to move on to the next notice.
 */
package com.alsania.h5notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.event.KeyValue;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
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

/**
 * h5 弹窗
 */
public class H5NotificationDialog {
    /**
     * Lazy singleton: volatile plus the second null check under the class lock means at most one
     * instance is ever created, even across threads.
     */
    private static volatile H5NotificationDialog instance = null;

    public H5NotificationDialog() {

    }

    public static H5NotificationDialog getInstance() {
        if (instance == null) {
            synchronized (H5NotificationDialog.class) {
                if (instance == null) {
                    instance = new H5NotificationDialog();
                }
            }
        }
        return instance;
    }

    /**
     * These fields describe only the dialog shown most recently; the dismiss listener sets mDialog
     * to null, which turns dialogIsShowing and dismiss into no-ops.
     */
    private Dialog mDialog;
    private ImageView ivClose;
    private TextView tv_count_down;
    private Activity context;
    private H5CountDownTimer timer;
    /**
     * Set by either load-error check below and read in onPageFinished, which closes the dialog
     * when it is true.
     */
    private boolean loadError;

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Before API 23 the page title is the only error signal used: a title containing a
            // status such as 404 or an error-page phrase marks the load as failed.
            if (Build.VERSION.SDK_INT < 23) {
                if (title.contains("404") || title.contains("500") || title.contains("403") || title.contains("Error") ||
                        title.contains("找不到网页") || title.contains("网页无法打开")) {
                    loadError = true;
                }
            }
        }
    };

    /**
     * Resets loadError so a failure from an earlier notice cannot close this one, then attaches
     * the clients and settings before any URL is loaded.
     */
    private void init(WebView mWebView) {
        loadError = false;
        mWebView.setWebViewClient(new MyWebViewClient(context));
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(0);
        }
        mWebView.setWebChromeClient(chromeClient);
    }

    /**
     * Appends the calling activity's name as an activity query parameter, using '?' when the URL
     * has no query yet and '&' when it does; an empty URL becomes an empty string.
     */
    private String getWebUrl(String webUrl) {
        if (TextUtils.isEmpty(webUrl))
            return "";
        String activity_name = Utils.getActivityName(context);
        return webUrl + (webUrl.contains("?") ? "&activity=" : "?activity=") + activity_name;
    }

    /**
     * After the prefix is cut off, parts[0] is the action and parts[1] its argument, so actions
     * that read parts[1] need a second path segment.
     */
    private void addTracker(String url) {
        // strip the scheme prefix
        String path = url.substring(11);
        String[] parts = path.split("/");
        if (Utils.isActivityRunning("com.alsania.ui.show.AudioShowActivity")) {
            // These actions are tracked only while AudioShowActivity is running; the tabid for
            // pullupgiftType and startGame comes from parsing parts[1] as an int.
            if (parts[0].equals("getgold")) {
                if (ProductNavigator.isFreeProductEnabled()) {
                    path = ProductNavigator.urlNoHalf;
                } else {
                    path = "";
                }
                H5NoticeManager.clickTracker(path, 0, 0);
            } else if (parts[0].equals("pullupposter")) {
                path = parts[1];
                if (!path.startsWith("http:") && !path.startsWith("https:")) {
                    path = Utils.toAbsoluteUrl(path);
                }
                H5NoticeManager.clickTracker(path, 0, 0);
            } else if (parts[0].equals("pullupgift")) {
                H5NoticeManager.clickTracker(path, 0, 0);
            } else if (parts[0].equals("pullupgiftType")) {
                H5NoticeManager.clickTracker(path, 0, Integer.parseInt(parts[1]));
            } else if (parts[0].equals("startGame")) {
                H5NoticeManager.clickTracker(path, 0, Integer.parseInt(parts[1]));
            }
        }
        String target;
        if (parts[0].equals("browser")) {
            target = parts[1];
            if (!target.startsWith("http")) {
                target = Utils.toAbsoluteUrl(target);
                if (!target.startsWith("https://")) {
                    target = "https://" + target;
                }
            }
        } else if (parts[0].equals("closedialog")) {
            // closedialog counts as an exit of type 2, not a click; any action other than browser
            // or webviewnotitle ends here with no further click event.
            H5NoticeManager.leaveTracker(2);
            return;
        } else if (parts[0].equals("webviewnotitle")) {
            target = parts[1];
            if (!target.startsWith("http:")) {
                target = Utils.toAbsoluteUrl(target);
            }
        } else {
            return;
        }
        H5NoticeManager.clickTracker(target, 0, 0);
    }

    /**
     * Decides what each link tapped in the notice page does and watches main-frame HTTP errors so
     * a failed notice page closes the dialog.
     */
    public class MyWebViewClient extends WebViewClient {

        private Context context;

        public MyWebViewClient(Activity context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            try {
                // App-scheme links open through DeepLinkIntents and then close the dialog; a
                // closedialog link is logged as exit type 2 and every other one as a click.
                if (url.startsWith("showself")) {
                    DeepLinkIntents.openSchemeForType(context, url, 1);
                    mDialog.dismiss();
                    if(url.contains("closedialog")){
                        H5NoticeManager.leaveTracker(2);
                    }else {
                        H5NoticeManager.clickTracker(url,0,0);
                    }
                } else {
                    // Other links load inside the same WebView, so the dialog stays open, and they
                    // are logged as clicks.
                    webView.loadUrl(url);
                    H5NoticeManager.clickTracker(url,0,0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns true, so the WebView never also loads the URL on its own.
            return true;
        }


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The dialog is closed only after the page finishes loading; dismissing it runs the
            // listener, which moves on to the next notice.
            if (loadError) {
                if (mDialog != null)
                    mDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            if (Build.VERSION.SDK_INT >= 21) {
                int code = webResourceResponse.getStatusCode();
                // Only main-frame 404, 500 or 403 responses count; failing sub-resources such as
                // images leave the dialog open.
                if (webResourceRequest.isForMainFrame() && (404 == code || 500 == code || 403 == code)) {
                    loadError = true;
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Download URLs are not fetched in the WebView but handed to an ACTION_VIEW intent
            // started from the dialog's activity.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Builds and shows the dialog for one notice; a null notice shows nothing and does not call
     * the listener, so the caller gets no callback in that case.
     */
    public void dialogShowNotification(final Activity context, final NewsNoticeInfo notice,final DialogListener listener) {
        if (notice == null)
            return;
        boolean closeable = notice.isCloseable();
        String h5Url = notice.getH5url();
        int countDownTime = notice.getCountDownTime();
        this.context = context;
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_h5_activity, null);
        mDialog = getDialog(context, mView);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setWindowAnimations(R.style.anim_sclae_inout_style);

        // Window and WebView are both sized to the full screen, so the H5 page draws its own
        // visible frame on a transparent background.
        attributes.width = DensityUtils.getScreenWidth(context);
        attributes.height = DensityUtils.getScreenHeight(context);

        // Back presses and outside touches cannot close it; only the close button, an app link, a
        // load error or dismiss() can.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // 根布局
        final RelativeLayout rlRootView = (RelativeLayout) mView.findViewById(R.id.h5_common_dialog_root_view);
        final WebView webView = (WebView) mView.findViewById(R.id.h5_common_dialog_webView);
        // 关闭按钮
        ivClose = (ImageView) mView.findViewById(R.id.h5_common_dialog_iv_close);
        // 倒计时
        tv_count_down = (TextView) mView.findViewById(R.id.h5_common_dialog_tv_count_down);

        webView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams webviewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        webviewParams.width = DensityUtils.getScreenWidth(context);
        webviewParams.height = DensityUtils.getScreenHeight(context);
        webView.setLayoutParams(webviewParams);

        // 计时器
        RelativeLayout.LayoutParams timerParams = (RelativeLayout.LayoutParams) tv_count_down.getLayoutParams();
        // The countdown and the close button get identical margins so they sit in the same spot,
        // with only one visible at a time.
        timerParams.topMargin = (int) (Utils.getScreenHeight() * 0.259375f);
        timerParams.rightMargin = (int) (Utils.getScreenWidth() * 0.18333334f);
        tv_count_down.setLayoutParams(timerParams);
        // 关闭按钮
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivClose.getLayoutParams();
        layoutParams.topMargin = (int) (Utils.getScreenHeight() * 0.259375f);
        layoutParams.rightMargin = (int) (Utils.getScreenWidth() * 0.18333334f);
        ivClose.setLayoutParams(layoutParams);

        // 弹窗初始化
        init(webView);
        // Loaded only after init has attached the clients, so the first page load is already
        // watched for errors and link taps.
        webView.loadUrl(getWebUrl(h5Url));

        // Removing the WebView from its parent and clearing its children releases the page before
        // the listener starts the next notice.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rlRootView.removeView(webView);
                webView.removeAllViews();
                mDialog = null;
                if (listener != null) {
                    listener.closeOnclick();
                }
                //展示下一个通知
            }
        });

        // 关闭按钮
        ivClose.setOnClickListener(view -> {
            // Dismissal runs the dismiss listener first; a tap on this button is then logged as
            // exit type 1.
            mDialog.dismiss();
            H5NoticeManager.leaveTracker(1);
        });

        // 是否可以关闭
        if (closeable) {
            // A closeable notice with a positive countdown hides the close button until the timer
            // finishes; with zero or less the button appears at once.
            if (countDownTime > 0) {
                // The timer lives on the shared instance, so one left from an earlier notice is
                // cancelled before it can swap this dialog's views.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // countDownTime is in seconds: a value of 5 becomes 5000 ms with a tick every 1000
                // ms.
                timer = new H5CountDownTimer(countDownTime * 1000L, 1000L);
                timer.start();
                ivClose.setVisibility(View.GONE);
                tv_count_down.setVisibility(View.VISIBLE);
            } else {
                ivClose.setVisibility(View.VISIBLE);
                tv_count_down.setVisibility(View.GONE);
            }
        } else {
            // A notice that is not closeable shows neither control and can be closed only by its
            // page, an error or dismiss().
            ivClose.setVisibility(View.GONE);
            tv_count_down.setVisibility(View.GONE);
        }

        // Posts a KeyValue event with this key and false just before the dialog appears.
        org.greenrobot.eventbus.EventBus.getDefault().post(new KeyValue("CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER", false));
        mDialog.show();
    }

    public boolean dialogIsShowing() {
        if (mDialog == null)
            return false;
        return mDialog.isShowing();
    }

    /**
     * Dismissing goes through the same dismiss listener, so the caller's callback still runs.
     */
    public void dismiss() {
        if (mDialog == null)
            return;
        mDialog.dismiss();
    }

    // 计时器
    class H5CountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        H5CountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends it swaps to the close button; the null checks cover views
            // that were never set.
            if (tv_count_down != null && ivClose != null) {
                tv_count_down.setVisibility(View.GONE);
                ivClose.setVisibility(View.VISIBLE);
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long l) {
            // l is the time left in milliseconds; the label shows whole seconds rounded up by
            // adding one, so 4999 ms shows 5s and 999 ms shows 1s.
            String millisUntilFinished = String.valueOf(l);
            int till = Integer.parseInt(millisUntilFinished);
            int i = till / 1000;
            i = i + 1;
            if (tv_count_down != null) {
                tv_count_down.setText(i + "s");
            }
            if (i == 0 && ivClose != null && tv_count_down != null) {
                tv_count_down.setVisibility(View.GONE);
                ivClose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog uses the MyLoadDialog style and the given view as its content.
     */
    private Dialog getDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.MyLoadDialog);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Callback run each time the dialog is dismissed, whatever the reason.
     */
    public interface DialogListener
    {
        void closeOnclick();
    }
}
