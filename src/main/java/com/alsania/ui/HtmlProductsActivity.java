package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.domain.Product;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppLog;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.ErrorLogManager;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.PayEvent;
import com.alsania.utils.pay.PayManager;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class HtmlProductsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout htmlContainer;
    private TextView titleView;
    private String pageTitle;
    private String pageUrl;
    private int pageType;
    private Button backButton;
    private WebView webView;
    private boolean historyCleared;
    private PayManager payHelper;
    /**
     * Conversion entries from the last successful 1008 reply. Stays null until that reply carries
     * a convert value, and is reset to null before each new request, so the right label cannot
     * open the conversion screen with stale data.
     */
    private JSONArray convertItems;
    /**
     * money and jewel come from the money and diamond fields of the 1008 reply and are passed
     * unchanged to ConvertMoneyActivity.
     */
    private int money;
    private int jewel;
    private TextView rightLabel;
    /**
     * Blocks overlapping 1008 requests: set when one is queued and cleared in refresh on any
     * reply, so calls made in the meantime are ignored.
     */
    private boolean convertRequested;

    /**
     * When true, the next history update clears the WebView back list once and then resets the
     * flag.
     */
    private boolean clearHistoryPending;

    private void appendCheckParam() {
        if (pageUrl != null) {
            if (!pageUrl.startsWith("http:") && !pageUrl.startsWith("https:")) {
                try {
                    pageUrl = Utils.completeUrl(pageUrl);
                } catch (Exception e) {
                    pageUrl = "";
                }
            }
        }
        String str;
        if (pageType == 1) {
            str = "?idCheckData=";
            if (pageUrl.contains("?")) {
                str = "&idCheckData=";
            }
        } else {
            str = "?activity=";
            if (pageUrl.contains("?")) {
                str = "&activity=";
            }
        }

        pageUrl = pageUrl + str + Utils.getCheckData(this);
        AppLog.logError("HtmlProductsActivity", pageUrl);
    }

    /**
     * Queues service request 1008 for the first 20 IAP records of the android subcategory; refresh
     * handles the reply under action 1008.
     */
    private void requestConvertList() {
        if (!convertRequested) {
            convertRequested = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("type", "IAP");
            params.put("startindex", 0);
            params.put("recordnum", 20);
            params.put("subcategory", "android");
            addTask(new ServiceRequest(1008, params), this);
        }
    }

    @Override
    public void finish() {
        // Every path that calls finish reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Runs from onCreate after setContentView, so the view lookups resolve. If decoding the title
     * throws, for example on a null extra, the undecoded value is kept.
     */
    @Override
    public void init() {
        Intent localIntent = getIntent();
        this.pageTitle = localIntent.getStringExtra("title");
        try {
            this.pageTitle = URLDecoder.decode(this.pageTitle, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.pageUrl = localIntent.getStringExtra("url");
        this.pageType = localIntent.getIntExtra("type", 0);
        // Must run before loadUrl below, which loads the amended pageUrl.
        appendCheckParam();
        this.titleView = ((TextView) findViewById(R.id.tv_nav_title));
        this.htmlContainer = ((LinearLayout) findViewById(R.id.setting_help_html));
        this.backButton = ((Button) findViewById(R.id.btn_nav_left));
        rightLabel = (TextView) findViewById(R.id.tv_nav_right);
        payHelper = new PayManager(this);

        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.webView = new WebView(this);

        PageViewClient pageViewClient = new PageViewClient(this);
        this.webView.setWebViewClient(pageViewClient);
        this.webView.setDownloadListener(this.downloadListener);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JsBridge as the global object showself, for example
        // showself.startTel.
        this.webView.addJavascriptInterface(new JsBridge(this), "showself");

        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(0);
        }

        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // chromeClient and downloadListener are field initializers, so they already exist when
        // init runs.
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView.getSettings().setTextZoom(100);
        this.webView.loadUrl(this.pageUrl);
        this.htmlContainer = ((LinearLayout) findViewById(R.id.setting_help_html));
        this.htmlContainer.addView(this.webView);
        this.titleView.setText(this.pageTitle);
        this.titleView.setSelected(true);
        this.backButton.setOnClickListener(this);
        rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        rightLabel.setVisibility(View.VISIBLE);
        rightLabel.setText(R.string.convert_money);
        rightLabel.setOnClickListener(this);
        // Fetched at startup so the convert label has data when tapped; taps made before the reply
        // arrives do nothing.
        requestConvertList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Request code 2 is the ConvertMoneyActivity started from onClick. Whatever its result
        // code, the list is requested again and the page reloaded so both show current balances.
        if (requestCode == 2) {
            convertItems = null;
            requestConvertList();
            webView.loadUrl(pageUrl);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                // Steps back inside the page unless clearhistory was seen or there is no history;
                // otherwise the activity closes.
                if (!this.historyCleared
                        && (this.webView != null)
                        && (this.webView.canGoBack())) {
                    this.webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_nav_right:
                // Opens the conversion screen only after the 1008 reply has supplied convertItems.
                // The balances and the array go out as a JSON string, and onActivityResult
                // receives request code 2 when the screen returns.
                if (convertItems != null && !TextUtils.isEmpty(convertItems.toString())) {
                    Intent intent = new Intent(this, ConvertMoneyActivity.class);
                    intent.putExtra("money", money);
                    intent.putExtra("jewel", jewel);
                    intent.putExtra("jsonArray", convertItems.toString());
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.htmlcharge);
        // Paired with the unregister in onDestroy; onEvent receives PayEvents on the main thread.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container and destroyed before the field is nulled.
        // After the superclass teardown, all WebView cookies are removed, so the page session does
        // not carry over to the next visit.
        this.webView.removeAllViews();
        this.htmlContainer.removeAllViews();
        this.webView.destroy();
        this.webView = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayEvent event) {
        // Only PAY_SUCCESS with a live WebView acts; other statuses are ignored. The refetch and
        // reload mirror onActivityResult.
        if (event.getResult() == PayEvent.PayStatus.PAY_SUCCESS && webView != null) {
            convertItems = null;
            requestConvertList();
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the page has history and clearhistory was not seen;
        // otherwise default key handling applies.
        if ((!this.historyCleared)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (this.webView.canGoBack())) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        try {
            // The WebView's onPause and onResume are found by reflection. If the method is missing
            // or throws, the stack trace is printed and the lifecycle carries on.
            Method localMethod = this.webView.getClass().getMethod("onPause");
            localMethod.invoke(this.webView, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            Method localMethod = this.webView.getClass().getMethod("onResume");
            localMethod.invoke(this.webView, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Handles service replies. params[0] is the action id and params[1] the result map. The
     * progress indicator is dismissed and requestConvertList re-armed for every action, even when
     * the map is null.
     */
    @Override
    public void refresh(Object... params) {
        Utils.dismissProgress(null);
        convertRequested = false;
        int action = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (null == result) {
            return;
        }
        if (action == 1008) {
            int code = (Integer) result.get(NetConfig.StatusCodeKey);
            String msg = (String) result.get(NetConfig.MessageKey);
            // Only a status equal to NetConfig.DefaultCode updates the balances, and convertItems
            // changes only when the reply has a convert value. Any other status shows the server
            // message.
            if (NetConfig.DefaultCode == code) {
                money = (Integer) result.get("money");
                jewel = (Integer) result.get("diamond");
                Object objs = result.get("convert");
                if (objs != null) {
                    convertItems = (JSONArray) objs;
                }
            } else {
                Utils.showMessage(msg);
            }
        }
    }

    /**
     * Swaps the WebView for a full-screen view supplied by the page, and back again. If a callback
     * is already held, onShowCustomView only notifies and drops it, without showing the new view.
     * Otherwise it replaces the WebView in its parent with that view and keeps the callback.
     * onHideCustomView undoes the swap, re-adding the WebView at the end of the parent.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        private View customView = null;
        private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

        public void onHideCustomView() {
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

        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            } else {
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                viewGroup.removeView(webView);
                viewGroup.addView(view);
                customView = view;
                customViewCallback = callback;
            }
        }
    };

    /**
     * The WebView does no downloads itself; the URL goes to whatever app handles ACTION_VIEW for
     * it.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    };

    public class JsBridge {
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * True only when the telephony service reports SIM_STATE_READY; any exception gives false.
         */
        private boolean isSimReady() {
            try {
                TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (TelephonyManager.SIM_STATE_READY == telManager.getSimState()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }

        @JavascriptInterface
        public void startQQ(String qq) {
            // The argument becomes the uin parameter of the chat link as given. The link opens
            // only when Utils.isQQInstalled returns true; otherwise a short toast is shown.
            String qqInfo = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            if (Utils.isQQInstalled()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqInfo)));
            } else {
                Toast.makeText(context, "\u60a8\u8fd8\u6ca1\u6709\u5b89\u88c5QQ\uff0c\u8bf7\u5148\u5b89\u88c5QQ\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @JavascriptInterface
        public void startTel(String telNum) {
            // Null or blank numbers are ignored. ACTION_DIAL opens the dialer with the trimmed
            // number but does not place the call, and it is used only when the SIM is ready.
            if (telNum != null && telNum.trim().length() > 0) {
                if (isSimReady()) {
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum.trim()));
                    startActivity(i);
                } else {
                    Utils.showToast(context, "SIM\u5361\u4e0d\u53ef\u7528");
                }
            }

        }
    }

    public class PageViewClient extends WebViewClient {
        private Context context;

        public PageViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            // Clearing after the superclass records the new entry leaves the just-loaded page as
            // the only history entry.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                HtmlProductsActivity.this.webView.clearHistory();
            }
        }

        /**
         * onPageStarted shows the shared progress indicator and onPageFinished dismisses it, so
         * each load is bracketed by one progress display.
         */
        public void onPageFinished(WebView paramWebView, String paramString) {
            super.onPageFinished(paramWebView, paramString);
            Utils.dismissProgress(this.context);
        }

        public void onPageStarted(WebView paramWebView, String paramString,
                                  Bitmap paramBitmap) {
            Utils.showProgress(this.context);
            super.onPageStarted(paramWebView, paramString, paramBitmap);
        }

        /**
         * Every certificate error is logged with the page URL and the load is cancelled, so such
         * pages never display.
         */
        public void onReceivedSslError(WebView paramWebView,
                                       SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
            ErrorLogManager.logEvent(0, "h5 ssl error", paramWebView.getUrl(),
                    "HTML_HtmlProductsActivity");
            paramSslErrorHandler.cancel();
        }

        /**
         * Every branch returns true, so the WebView never follows a link on its own; http(s) URLs
         * are loaded explicitly. Checks run in order. goBackPage, clearhistory and appPay match
         * anywhere in the URL. Other showself URLs go to DeepLinkIntents, and any other scheme
         * goes to an external app. Exceptions, such as bad base64 or no handler for a scheme, are
         * printed and swallowed.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            try {
                if (url.contains("showself://goBackPage")) {
                    // Unlike the back button, this link ignores historyCleared.
                    if (HtmlProductsActivity.this.webView != null && HtmlProductsActivity.this.webView.canGoBack()) {
                        HtmlProductsActivity.this.webView.goBack();
                    } else {
                        finish();
                    }
                } else if (url.contains("showself://clearhistory")) {
                    // Only sets the flag. History stays intact, but later back presses close the
                    // activity instead of going back.
                    historyCleared = true;
                    return true;
                } else if (url.contains("showself://appPay")) {
                    String payData = url.substring("showself://".length());
                    String[] splits = payData.split("/");
                    // A URL without a payload segment is consumed without paying.
                    if (splits.length > 1) {
                        String jsonData = new String(Base64.decode(splits[1], Base64.DEFAULT));
                        JSONObject pObj = new JSONObject(jsonData);
                        int payType = pObj.optInt("type");
                        int payPrice = pObj.optInt("spend");
                        JSONArray pidArray = pObj.optJSONArray("productIdObj");
                        // pid stays 0 when productIdObj is missing or no entry has the pay type;
                        // the first match wins.
                        int pid = 0;
                        if (pidArray != null && pidArray.length() > 0) {
                            int count = pidArray.length();
                            for (int i = 0; i < count; i++) {
                                Product brief = Product.parseBrief(pidArray.getJSONObject(i).toString());
                                if (brief.getType() == payType) {
                                    pid = brief.getProductId();
                                    break;
                                }
                            }
                        }
                        payHelper.pay(payType, pid, payPrice);
                    }
                    return true;
                } else if (url.startsWith("showself")) {
                    Intent intent = null;
                    try {
                        // If parsing throws, intent stays null and is still passed to startIntent.
                        intent = DeepLinkIntents.parseSchemeIntent(url, HtmlProductsActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    DeepLinkIntents.startIntent(HtmlProductsActivity.this, intent);
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    webView.loadUrl(url);
                } else {
                    // Without a handler for the scheme, startActivity throws and the catch below
                    // swallows it.
                    Intent qq_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(qq_intent);
                    return true;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }

            return true;
        }
    }

}
