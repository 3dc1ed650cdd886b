package com.alsania.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.leisi.ui.R;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 房间内网页弹窗
 */

public class PosterDialog {
    /**
     * Starts as the constructor's dialog; showPoster replaces it, and showSizedPoster sets its
     * content on whichever dialog is current.
     */
    private Dialog dialog;
    /**
     * The web view of the last poster shown; the dismiss handlers, dismissDialog and release all
     * act on this one.
     */
    private X5WebView webView;

    public PosterDialog(AudioShowActivity activity) {
        dialog = new Dialog(activity, R.style.grey_dialog);
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        // Blanks the page so the dismissed poster's content does not stay loaded.
        webView.loadUrl("about:blank");
    }

    private static String encodeParam(String value) {
        // A null value stays null, so the appended parameter reads "dataJson=null".
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this raw-value fallback is not expected to
            // run.
            return value;
        }
    }


    public void dismissDialog() {
        if (webView != null) {
            // removeAllViews clears child views but, unlike release, leaves the web view usable.
            webView.removeAllViews();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showPoster(final Activity activity, String url, final String dataJson, final int roomid) {
        View posterView = LayoutInflater.from(activity).inflate(R.layout.dialog_room_poster, null);
        posterView.findViewById(R.id.iv_close).setVisibility(View.GONE);
        webView = (X5WebView) posterView.findViewById(R.id.wv_show_poster_show);

        // The separator is chosen so that activity starts or extends the query; e.g. "a.html"
        // becomes "a.html?activity=…" and "a.html?x=1" becomes "a.html?x=1&activity=…".
        if (url.contains("?")) {
            url += "&activity=";
        } else {
            url += "?activity=";
        }
        url += Utils.getActivityParam(activity);
        // roomid is added only if the URL lacks it, always with "&" because the query was started
        // above.
        if (!url.contains("roomid=")) {
            url = url + "&roomid=" + roomid;
        }
        // dataJson is URL encoded before being appended.
        url += "&dataJson=" + encodeParam(dataJson);
        webView.loadUrl(url);
        // A transparent background lets the transparent dialog style show through.
        webView.getView().setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    if (url.equalsIgnoreCase("showself://closedialog")) {
                        dialog.dismiss();
                    } else if (url.startsWith("showself")) {
                        DeepLinkIntents.openSchemeForType(activity, url, 1);
                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Replaces the dialog field, so the dialog made by the constructor or an earlier call is
        // no longer referenced here.
        dialog = new Dialog(activity, R.style.dialog_transparent);
        dialog.setContentView(posterView);
        Window dialogWindow = dialog.getWindow();
        // Without a window, the dialog is set up but never shown.
        if (dialogWindow == null)
            return;
        dialogWindow.setDimAmount(0);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // Dismissal by any route blanks the page through onDialogDismiss.
        dialog.setOnDismissListener(dialog -> onDialogDismiss(dialog));
        dialog.show();
    }

    public void showSizedPoster(final Activity activity, String url, final String dataJson, int width, int height, final int roomid) {
        View posterView = LayoutInflater.from(activity).inflate(R.layout.dialog_room_poster, null);
        // A tap on the root view outside the web view also closes the dialog.
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        posterView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        webView = (X5WebView) posterView.findViewById(R.id.wv_show_poster_show);
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        // width and height are given in dp and converted to pixels.
        layoutParams.width = DensityUtils.dp2px(width);
        layoutParams.height = DensityUtils.dp2px(height);
        if (url.contains("?")) {
            url += "&activity=";
        } else {
            url += "?activity=";
        }
        url += Utils.getActivityParam(activity);
        if (!url.contains("roomid=")) {
            url = url + "&roomid=" + roomid;
        }

        webView.loadUrl(url);
        webView.getView().setBackgroundColor(0);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                try {
                    if (url.startsWith("showself://roomh5/")) {
                        // The rest of the link is URL-decoded and dataJson is appended as encoded
                        // baseData; e.g. a decoded "b.html" becomes "b.html?baseData=…". The host
                        // activity loads it, then the dialog closes. activity must be an
                        // AudioShowActivity, or the cast throws into the catch.
                        String urlS = url.replace("showself://roomh5/", "");
                        urlS = Utils.decodeUrl(urlS);
                        if (urlS.contains("?"))
                            urlS += "&baseData=" + encodeParam(dataJson);
                        else
                            urlS += "?baseData=" + encodeParam(dataJson);

                        ((AudioShowActivity) activity).loadActivityWeb(urlS);
                        dialog.dismiss();
                    } else if (url.startsWith("showself")) {
                        DeepLinkIntents.openSchemeForType(activity, url, 1);
                    } else {
                        webView.loadUrl(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Content goes on the current dialog field, which is the constructor's dialog unless
        // showPoster has replaced it.
        dialog.setContentView(posterView);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null)
            return;
        dialogWindow.setDimAmount(0.0f);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogWindow.setGravity(Gravity.CENTER);
        // Unlike showPoster, a touch outside the content closes this dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Reads the webView field at dismiss time, so it blanks the most recently shown
                // web view.
                webView.loadUrl("about:blank");
            }
        });
        dialog.show();
    }

    /**
     * The WebView is destroyed first; the dismiss listener is cleared so it does not call loadUrl on it.
     */
    public void release() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }

    }
}
