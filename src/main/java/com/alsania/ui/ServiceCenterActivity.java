/*
 * Shows a web page from the launching intent's url and title in an X5WebView built in code, adding
 * activity, ver and terminal query parameters before loading it. PageWebViewClient routes each
 * navigation: the exit URL closes the screen, showself links go to DeepLinkIntents, http and https
 * stay in the view, and anything else is sent out as an ACTION_VIEW intent. chromeClient swaps the
 * web view for a page's full-screen view and back. JsBridge, exposed to page scripts as peltera,
 * can open the dialer or a service chat. The lifecycle methods pause, resume and finally destroy
 * the view and clear all cookies.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.provider.customerservice.CustomerServiceManager;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.Utils;
import com.alsania.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener {

    private Button leftButton;
    private TextView titleView;
    private X5WebView webView;
    private LinearLayout container;
    private String title;
    private String url;
    /**
     * 处理网页全屏显示（如视频播放）
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        /**
         * 结束全屏
         */
        @Override
        public void onHideCustomView() {
            // Does nothing when no full-screen view is shown. Otherwise it tells the page the view
            // is hidden, then puts the web view back into the parent the custom view occupied,
            // reversing onShowCustomView.
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                ViewGroup viewGroup = (ViewGroup) customView.getParent();
                viewGroup.removeView(customView);
                viewGroup.addView(webView);
                customView = null;
            }
        }

        /**
         * 开始全屏
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            // A request that arrives while a callback is still held only ends that earlier one and
            // returns without showing the new view.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return;
            }
            // The page's view takes the web view's place in the same parent, so onHideCustomView
            // can undo the swap through customView.getParent().
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            viewGroup.removeView(webView);
            viewGroup.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        // 全屏显示的视图
        private View customView = null;
        // Both fields are null while the web view is on screen and set together while a
        // full-screen view replaces it.
        private IX5WebChromeClient.CustomViewCallback customViewCallback = null;
    };

    @SuppressLint({"JavascriptInterface","SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void init() {
        title = getIntent().getStringExtra("title");
        try {
            // The title extra arrives URL-encoded; if decoding fails, the raw extra is shown.
            title = URLDecoder.decode(title, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        url = getIntent().getStringExtra("url");
        // A url that does not start with http is made absolute by Utils.toAbsoluteUrl before the
        // parameters are added.
        if (url != null && !url.startsWith("http"))
            url = Utils.toAbsoluteUrl(url);
        if (url != null) {
            // Uses & when the url already has a query and ? otherwise; page?x=1 becomes
            // page?x=1&activity=…&ver=<versionName>&terminal=2.
            String flag = url.contains("?") ? "&activity=" : "?activity=";
            String ver = "&ver=" + Utils.getPackageInfo((Context) this).versionName;
            url = url + flag + Utils.getActivityParam(this) + ver + "&terminal=2";
        }
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(title);
        titleView.setSelected(true); //一直向左滚动

        //这里改为代码创建WebView
        webView = new X5WebView(this);
        // The client and chrome client are set before loadUrl, so the first navigation already
        // goes through them.
        PageWebViewClient client = new PageWebViewClient(this);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //WebView动态添加JS，h5界面调用Android webview
        webView.addJavascriptInterface(new JsBridge(this), "peltera");
        // With no url extra, the view is still added but stays blank.
        if (url != null)
            webView.loadUrl(url);
        container = (LinearLayout) findViewById(R.id.setting_help_html);
        container.addView(webView);
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public class PageWebViewClient extends WebViewClient {
        private Context context;

        public PageWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The checks run in order: the exit URL and startPerform links are tested before any
            // scheme, and startPerform links are consumed with no further action.
            if (url.equalsIgnoreCase("yujia://webview/exit")) {
                ServiceCenterActivity.this.finish();
                return true;
            } else if (url.contains("yujia://startPerform")) {
                return true;
            } else if(url.startsWith("showself")){
                //自定义Scheme在这里统一处理
                DeepLinkIntents.openScheme(ServiceCenterActivity.this, url);
                return true;
            }else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return false;
            } else {
                // Any other scheme goes to whichever app handles it; if none does, the exception
                // is only logged and the navigation is still consumed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  android.graphics.Bitmap favicon) {
            // A progress indicator is shown for each page start and dismissed in onPageFinished.
            Utils.showProgress(context);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Utils.dismissProgress(context);
        }
    }

    /**
     * Nothing here sends requests through BaseActivity, so there are no replies to handle.
     */
    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmldisplay);
        init();
    }

    @Override
    protected void onPause() {
        try {//暂停视频播放
            // The view's onPause is found and called through reflection so media in the page stops
            // while the screen is hidden; any failure is only logged.
            Class wv = webView.getClass();
            Method m = wv.getMethod("onPause");
            m.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {//开始播放视频
            Class wv = webView.getClass();
            // Counterpart of onPause, so paused media can play again when the screen returns.
            Method m = wv.getMethod("onResume");
            m.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The view's children and the container are cleared before destroy(), so the view is
        // detached when destroyed; the field is then set to null.
        webView.removeAllViews();
        container.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
        /* 清空Cookie */
        CookieSyncManager.createInstance(getApplicationContext());
        // Removes every cookie from the X5 cookie store each time this screen is destroyed.
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 返回键时先在网页中后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and only leaves the screen once there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();   // 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @ClassName: JsBridge
     * @Description: h5界面调用Android webview
     */
    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * 判断SIM卡是否可用
         */
        private boolean isSimReady() {
            // Any failure while reading the SIM state counts as not ready.
            boolean result = false;
            try {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                result = TelephonyManager.SIM_STATE_READY == tm.getSimState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @JavascriptInterface
        public void startTel(String qqnum) {
            // A null or blank number is ignored. Otherwise the trimmed number opens the dialer
            // pre-filled, without placing the call, and only when the SIM is ready.
            if (qqnum == null || qqnum.trim().length() <= 0)
                return;
            if (isSimReady()) {
                Intent phoneintent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + qqnum.trim()));
                startActivity(phoneintent);
            } else {
                Toast.makeText(context, "SIM卡不可用", Toast.LENGTH_SHORT).show();
            }

        }

        @JavascriptInterface
        public void startQQ(String qq) {
            // The value from the page is passed unchanged to CustomerServiceManager along with
            // this activity.
            CustomerServiceManager.getInstance().openServiceChat(ServiceCenterActivity.this, qq);
        }

    }


}
