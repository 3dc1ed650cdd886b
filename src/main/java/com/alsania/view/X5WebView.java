/*
 * A WebView from the imported SDK that every constructor configures the same way. It hides the
 * scrollbars, enables JavaScript and DOM storage, fixes the text zoom at 100, blocks mixed
 * content, turns on web debugging only for debuggable builds, and passes downloads to the system
 * instead of the page.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from all three constructors, so each instance gets the same setup.
     */
    private void init() {
        // 隐藏水平和垂直滚动条
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // 配置WebView的设置
        configureSettings();
    }

    /**
     * 配置WebView的设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void configureSettings() {
        // 获取WebView的设置对象
        WebSettings settings = getSettings();

        // 启用JavaScript
        settings.setJavaScriptEnabled(true);

        // 禁用内置的缩放控制
        settings.setBuiltInZoomControls(false);

        // 启用DOM存储功能
        settings.setDomStorageEnabled(true);

        // 设置文本缩放级别为100%
        settings.setTextZoom(100);

        // 设置混合内容模式为不允许HTTPS页面加载HTTP内容（仅适用于Lollipop及以上版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is never allowed, so HTTP resources do not load inside HTTPS
            // pages.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 启用缩放功能
        settings.setSupportZoom(true);

        // 启用插件支持
        settings.setPluginState(WebSettings.PluginState.ON);

        // 设置不允许多窗口
        settings.setSupportMultipleWindows(false);

        // 设置启用调试（仅适用于KitKat及以上版本，且仅限可调试构建）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Runs only when the app's ApplicationInfo flags mark it debuggable, on KitKat or
            // newer.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // 设置下载监听器
        setDownloadListener(new DownloadListener() {
            // Downloads are not fetched inside the view. The URL is opened with ACTION_VIEW so
            // another app handles it, and if no app matches, startActivity throws
            // ActivityNotFoundException.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 解析URL中的数据
                Uri uri=Uri.parse(url);
                // 创建Intent对象
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // 交给系统打开下载链接
                getContext().startActivity(intent);
            }
        });
    }
}
