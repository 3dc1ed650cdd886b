/*
 * Shows a web poster either inline, in a caller-supplied top panel above a tappable bottom
 * backdrop, or in a bottom-anchored popup dialog 308dp tall. show records the URL and routes to
 * one of the two paths, and reset and release tear both down. Both web views share one
 * WebViewClient: it turns "showself" scheme links into a game start or a deep-link intent, and
 * loads other links in place. Only the popup web view gets the chrome client that swaps in
 * full-screen custom views. bind must have run before show, reset or isPanelShown, since they use
 * the panel views it stores; the constructor calls it once.
 */
package com.alsania.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.DialogWrapper;
import com.alsania.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HalfPosterController {
    /**
     * Host activity: supplies the context, the game entry points, and the mic flag that is cleared
     * when the panel hides.
     */
    private AudioShowActivity activity;
    private String posterUrl;
    private X5WebView inlineWebView;
    private X5WebView posterWebView;
    private boolean inline;
    private RelativeLayout bottomLayout;
    private RelativeLayout topLayout;
    /**
     * Created on the first popup show and reused after that; release drops it.
     */
    private DialogWrapper posterPopup;
    /**
     * Inflated again on every popup show, so each popup gets a new web view.
     */
    private View posterView;
    /**
     * 308dp in pixels; it is the popup's height and is also forced onto the inline top panel, so
     * both modes have the same height.
     */
    private int popupHeight;

    public HalfPosterController(AudioShowActivity audioShowActivity, RelativeLayout topLayout, RelativeLayout bottomLayout) {
        this.activity = audioShowActivity;
        // Computed before bind, because bind writes this height into the top panel's layout
        // params.
        popupHeight = DensityUtils.dp2px(activity, 308);

        bind(topLayout, bottomLayout);
    }

    /**
     * State is keyed off topLayout.isShown(), so a repeat call in the current state does nothing
     * and the animation does not replay; isShown is also false while an ancestor is hidden.
     */
    private void setPanelVisible(boolean visible) {
        if (visible) {
            if (!topLayout.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.bottom_enter);
                topLayout.setAnimation(animation);
                topLayout.startAnimation(animation);
                topLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (topLayout.isShown()) {
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.bottom_exit);
                topLayout.setAnimation(animation);
                topLayout.startAnimation(animation);
                // Replaces the inline page with a blank one so the old content does not stay
                // loaded while the panel is hidden.
                inlineWebView.loadUrl("about:blank");
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                // Hiding the panel by any route, including a backdrop tap, also turns the
                // activity's mic flag off.
                activity.isMicOn = false;
            }
        }
    }

    private void showHalfPoster() {
        // Replaces the posterView and posterWebView references with new ones, so a load always
        // goes to the newest web view.
        inflatePoster();
        posterWebView.loadUrl(posterUrl);
        if (posterPopup == null) {
            posterPopup = new DialogWrapper();
        }
        // Full width and popupHeight tall, at the bottom of the screen; the other arguments are
        // passed to DialogWrapper as they stand.
        posterPopup.showDialogAt(activity, posterView, 1f, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT, popupHeight, 0);
    }

    private void showInline() {
        // The load starts before the panel slides in.
        inlineWebView.loadUrl(posterUrl);
        setPanelVisible(true);
    }

    private void inflatePoster() {
        posterView = View.inflate(activity, R.layout.room_half_poster, null);
        posterWebView = (X5WebView) posterView.findViewById(R.id.wv_show_poster_show);
        posterWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        posterWebView.setBackgroundColor(0x00000000);
        posterWebView.setWebChromeClient(chromeClient);
        posterWebView.setWebViewClient(webViewClient);
    }

    public void reset() {
        // The URL is cleared even when nothing is shown; the popup is dismissed only if it is
        // showing, and then the inline panel hides by the same path as a backdrop tap.
        posterUrl = "";
        if (posterPopup != null && posterPopup.isShowing()) {
            posterPopup.dismiss();
        }
        setPanelVisible(false);
    }

    public void bind(RelativeLayout topLayout, RelativeLayout bottomLayout) {
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;

        // Looked up by the same id the popup layout uses, so the top panel must contain an
        // X5WebView with that id.
        inlineWebView = (X5WebView) this.topLayout.findViewById(R.id.wv_show_poster_show);
        this.topLayout.getLayoutParams().height = popupHeight;
        inlineWebView.setWebViewClient(webViewClient);
        inlineWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        inlineWebView.setBackgroundColor(0x00000000);

        // A tap on the backdrop hides both layouts.
        this.bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelVisible(false);
            }
        });
    }

    /**
     * Each call replaces the stored URL; an inline call made while a popup is showing leaves that
     * popup open.
     */
    public void show(String url, boolean inline) {
        this.posterUrl = url;
        this.inline = inline;

        if (inline) {
            showInline();
        } else {
            showHalfPoster();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every SSL error cancels the load rather than proceeding.
            sslErrorHandler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Returning true in every case keeps navigation inside this client: only
                // "showself" links are handled by the app, and any other link is loaded into the
                // same web view.
                if (url.startsWith("showself")) {
                    if (!TextUtils.isEmpty(url) && url.contains("showself://startGame")) {
                        url = url.substring(11);
                        String[] ss = url.split("/");
                        if (ss.length > 1) {
                            try {
                                activity.prepareGame();
                                // A non-numeric id throws here after prepareGame has already run;
                                // the catch keeps the page working.
                                activity.startGame(Integer.parseInt(ss[1]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Intent intent = null;
                        try {
                            // Other "showself" links become an intent; if parsing throws or yields
                            // null, nothing is launched.
                            intent = DeepLinkIntents.parseSchemeIntent(url, activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (intent != null)
                            DeepLinkIntents.startIntent(activity, intent);
                    }
                } else {
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        // Holds the view that is currently swapped in; null means the poster web view is in its
        // place.
        private View customView = null;
        private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

        @Override
        public void onHideCustomView() {
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                // The custom view's parent is the container the poster web view was removed from;
                // the callback is notified first, then the views are swapped back.
                ViewGroup parent = (ViewGroup) customView.getParent();
                parent.removeView(customView);
                // The popup WebView, the only one using this client, is restored.
                parent.addView(posterWebView);
                customView = null;
            }
        }


        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            // If a callback is still held, a new show request only reports the earlier view as
            // hidden and returns without adding the new view.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }

            // Takes the poster web view out of its parent and puts the full-screen view in its
            // place; onHideCustomView reverses this.
            ViewGroup parent = (ViewGroup) posterWebView.getParent();
            parent.removeView(posterWebView);
            parent.addView(view);
            customView = view;
            customViewCallback = callback;
        }
    };

    public boolean isPanelShown() {
        // Reflects only the inline panel; an open popup does not count.
        return topLayout.isShown();
    }

    public void release() {
        // reset runs first, so the popup is dismissed and the panel hidden before the references
        // are dropped; the inline web view and the panels stay referenced.
        reset();
        posterWebView = null;
        posterPopup = null;
    }
}
