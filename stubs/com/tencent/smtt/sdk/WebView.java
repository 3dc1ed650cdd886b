// Stand-in for Tencent X5's WebView: a frame holding an android.webkit.WebView that loads the pages.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebView extends FrameLayout {

	private final android.webkit.WebView view;
	private final WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		view = new android.webkit.WebView(context);
		settings = new WebSettings(view.getSettings());
		addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public static void setWebContentsDebuggingEnabled(boolean enabled) {
		android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
	}

	/** The android.webkit.WebView that shows the pages. */
	public View getView() {
		return view;
	}

	public WebSettings getSettings() {
		return settings;
	}

	public void loadUrl(String url) {
		view.loadUrl(url);
	}

	public String getUrl() {
		return view.getUrl();
	}

	public boolean canGoBack() {
		return view.canGoBack();
	}

	public void goBack() {
		view.goBack();
	}

	public void clearHistory() {
		view.clearHistory();
	}

	public void destroy() {
		view.destroy();
	}

	public void onPause() {
		view.onPause();
	}

	public void onResume() {
		view.onResume();
	}

	public void addJavascriptInterface(Object object, String name) {
		view.addJavascriptInterface(object, name);
	}

	public void setDownloadListener(DownloadListener listener) {
		view.setDownloadListener(listener);
	}

	/** Clears the views a page put into the web view; the web view itself stays in this frame. */
	@Override
	public void removeAllViews() {
		if (view != null) {
			view.removeAllViews();
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		if (view != null) {
			view.setBackgroundColor(color);
		}
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean enabled) {
		super.setHorizontalScrollBarEnabled(enabled);
		if (view != null) {
			view.setHorizontalScrollBarEnabled(enabled);
		}
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		super.setVerticalScrollBarEnabled(enabled);
		if (view != null) {
			view.setVerticalScrollBarEnabled(enabled);
		}
	}

	public void setWebViewClient(final WebViewClient client) {
		view.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView v, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public void doUpdateVisitedHistory(android.webkit.WebView v, String url, boolean isReload) {
				client.doUpdateVisitedHistory(WebView.this, url, isReload);
			}

			@Override
			public void onReceivedError(android.webkit.WebView v, int errorCode, String description, String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedError(android.webkit.WebView v, final android.webkit.WebResourceRequest request,
					final android.webkit.WebResourceError error) {
				if (request.isForMainFrame()) {
					client.onReceivedError(WebView.this, error.getErrorCode(), String.valueOf(error.getDescription()),
							request.getUrl().toString());
				}
				// The error handed on is empty, unlike X5's, which carries the code and
				// description; here those reach the client only through the four-argument call
				// above, and only for main-frame requests.
				client.onReceivedError(WebView.this, new WebResourceRequest() {
					@Override
					public boolean isForMainFrame() {
						return request.isForMainFrame();
					}
				}, new WebResourceError() {
				});
			}

			@Override
			public void onReceivedHttpError(android.webkit.WebView v, final android.webkit.WebResourceRequest request,
					final android.webkit.WebResourceResponse response) {
				client.onReceivedHttpError(WebView.this, new WebResourceRequest() {
					@Override
					public boolean isForMainFrame() {
						return request.isForMainFrame();
					}
				}, new WebResourceResponse() {
					@Override
					public int getStatusCode() {
						return response.getStatusCode();
					}
				});
			}

			@Override
			public void onReceivedSslError(android.webkit.WebView v, final android.webkit.SslErrorHandler handler,
					android.net.http.SslError error) {
				// The error handed on is empty, so the client gets none of the certificate or URL
				// that X5's SslError gives.
				client.onReceivedSslError(WebView.this, new SslErrorHandler() {
					@Override
					public void proceed() {
						handler.proceed();
					}

					@Override
					public void cancel() {
						handler.cancel();
					}
				}, new SslError() {
				});
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		view.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView v, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView v, String title) {
				client.onReceivedTitle(WebView.this, title);
			}

			@Override
			public void onShowCustomView(View customView, final android.webkit.WebChromeClient.CustomViewCallback callback) {
				client.onShowCustomView(customView, new IX5WebChromeClient.CustomViewCallback() {
					@Override
					public void onCustomViewHidden() {
						callback.onCustomViewHidden();
					}
				});
			}

			@Override
			public void onHideCustomView() {
				client.onHideCustomView();
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView v, final android.webkit.ValueCallback<Uri[]> callback,
					android.webkit.WebChromeClient.FileChooserParams params) {
				// The page's accept types and capture mode are dropped: the client gets an empty
				// FileChooserParams, unlike X5's, which carries them.
				return client.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
					@Override
					public void onReceiveValue(Uri[] value) {
						callback.onReceiveValue(value);
					}
				}, new WebChromeClient.FileChooserParams());
			}
		});
	}
}
