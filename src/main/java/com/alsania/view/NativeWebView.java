/*
 * A WebView subclass that applies one fixed configuration when it is built. Every constructor runs
 * init, which hides both scroll bars and then calls configureSettings. That method enables
 * JavaScript and DOM storage, fixes text zoom at 100 percent, allows zoom gestures without the
 * on-screen controls, and sets the options that depend on the Android version. Downloads are
 * handed off to another app through a view intent instead of being fetched by the view.
 */
package com.alsania.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NativeWebView
        extends WebView {
    public NativeWebView(@NonNull Context context) {
        super(context);
        init();
    }

    public NativeWebView(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
        super(context,
                attrs);
        init();
    }

    public NativeWebView(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context,
                attrs,
                defStyleAttr);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        configureSettings();
    }

    /**
     * Public so a caller can reapply the settings; each call also replaces the download listener
     * set by the previous call.
     */
    public void configureSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
        // Compatibility mode lets a secure page load some insecure subresources, such as images,
        // under the engine's own rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setSupportZoom(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportMultipleWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is a process-wide switch; it is turned on only when
            // the app's manifest marks it debuggable, and off otherwise.
            WebView.setWebContentsDebuggingEnabled(
                    (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets pages start audio or video without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        //设置下载
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimetype,
                                        long contentLength) {
                // The download is not fetched here; any app that can view the URL receives it.
                // With no such app, the download is ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        uri);
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can handle the URL.
                }
            }
        });
    }
}
