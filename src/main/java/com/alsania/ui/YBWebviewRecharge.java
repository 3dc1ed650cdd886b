/*
 * Shows a recharge web page in a Tencent X5 WebView, taking its URL and title from the "url" and
 * "title" extras. loadPage installs a WebViewClient that decides where each navigation goes and
 * shows an error dialog when loading fails. The nav back button and the hardware back key both go
 * through confirmExit, so the page is left only after the user confirms.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.utils.UserActionListener;
import com.alsania.view.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class YBWebviewRecharge extends Activity {
    private String pageUrl;
    private String pageTitle;
    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yb_webview_recharge);

        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");

        TextView tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        Button btnBack = (Button) findViewById(R.id.btn_nav_left);
        tvTitle.setText(pageTitle);
        btnBack.setOnClickListener(clickListener);

        webView = (X5WebView) findViewById(R.id.yb_webview_recharge);

        loadPage(pageUrl);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    confirmExit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One-button dialog (the negative label is null and its colour 0); its positive button
     * finishes the activity.
     */
    private void showLoadError() {
        com.alsania.utils.Utils.showCustomDialog(
                this,
                null,
                getString(R.string.yb_load_error_message),
                null, 0,
                getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean btnChoice) {
                        if (btnChoice) {
                            finish();
                        }
                    }
                },
                true
        );
    }

    /**
     * The client is set before loadUrl so that navigations from the first page are routed too.
     */
    private void loadPage(String url) {
        // 加载充值页面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showLoadError();
            }

            // Returns true for each handled case. URLs containing the fixed host string close the
            // activity; URLs with the custom scheme are sent out in an ACTION_VIEW intent; all
            // others load in this same view. If anything throws, for example startActivity finding
            // no handler, it returns false and the WebView handles the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.contains("www.liveapp.example")) {
                        finish();
                    } else if (url.startsWith("upwrp://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Asks before leaving; the activity finishes only when userAction reports false, while true
     * keeps the page open.
     */
    private void confirmExit() {
        com.alsania.utils.Utils.showCustomDialog(
                this,
                null,
                getString(R.string.yb_webview_title),
                getString(R.string.yb_webview_yes),
                getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.yb_webview_no),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean btnChoice) {
                        if (!btnChoice) {
                            finish();
                        }
                    }
                },
                true
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on ACTION_DOWN and routed to confirmExit, so it never closes
        // the page directly; other keys keep the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
