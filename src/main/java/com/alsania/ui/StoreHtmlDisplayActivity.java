/*
 * Shows a web page in a WebView built at runtime, after adding identity-check data, the app
 * version and terminal=2 to the incoming URL, and lets the page control the app through custom URL
 * schemes. init reads every option from the launching Intent, builds url and originalUrl, sets up
 * the title and status bars, then creates and loads the WebView. StoreWebViewClient intercepts
 * navigation to close the screen, freeze back navigation, start a live show, open deep links or
 * pass non-HTTP links to the system. Results from the image picker, the share SDKs and deep-linked
 * screens return through onActivityResult. The flags historyCleared and pendingClearHistory change
 * how back navigation and history behave.
 */
package com.alsania.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.config.ShareDialog;
import com.alsania.domain.ShareData;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.domain.UserInfo;
import com.alsania.ui.room.PayController;
import com.alsania.ui.share.ShareListener;
import com.alsania.ui.share.ShareManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 网页显示界面
 */
public class StoreHtmlDisplayActivity extends BaseActivity implements
		View.OnClickListener {
	// 当前Activity的界面
	private LinearLayout container;
	/**
	 * Created in init rather than inflated from the layout; onDestroy sets it to null, and
	 * onNewIntent does nothing once it is null.
	 */
	private X5WebView webView;
	private ImageView rightImage;
	private ImageView closeImage;
	// 即需要分享标志
	private boolean showShare;
	/**
	 * Replaced on every share to a known channel; onActivityResult forwards the share request
	 * codes only while it is non-null.
	 */
	private ShareManager shareHelper;
	/**
	 * URL-decoded title from the Intent, used both as the share title and as the share text.
	 */
	private String title;
	private boolean noTitleBar;
	// 是否需要刷新
	private boolean needRefresh;
	/**
	 * Chooses the query key that init appends: 2 uses activity, any other value uses idCheckData.
	 */
	private int type;
	private int currentType;
	private TextView titleView;
	/**
	 * The URL actually loaded, with the separator, check data, version and terminal=2 appended.
	 * Request code 100 and onNewIntent reload it, and with needRefresh each followed link
	 * overwrites it.
	 */
	private String url;
	/**
	 * Page address before init appends parameters, used as the shared link so shares carry none of
	 * them.
	 */
	private String originalUrl;
	private Button leftButton;
	/**
	 * Set by the page's clearhistory link and never reset; while true, the back key and the left
	 * button no longer step back through WebView history.
	 */
	private boolean historyCleared;
	/**
	 * Created on the first recharge link and released in onDestroy.
	 */
	private PayController rechargeDialog;
	private PermissionHelper permissionHelper;
	/**
	 * Set when the request started in onNewIntent finishes; the next doUpdateVisitedHistory
	 * consumes it and clears the WebView history.
	 */
	private boolean pendingClearHistory;
	/**
	 * Pending file-chooser callbacks for the newer array API and the older single-URI API; both
	 * use request code 1 and are answered once, then nulled.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	private ValueCallback<Uri> uploadCallback;
	// 分享回调
	private ShareListener shareListener = new ShareListener() {

		@Override
		public void onShareSuccess(int shareType) {
			Utils.dismissProgress(StoreHtmlDisplayActivity.this);
			Utils.showToast(getApplicationContext(), R.string.share_success);

		}

		@Override
		public void onShareError(int shareType) {
			Utils.showToast(getApplicationContext(), R.string.share_fail);
			Utils.dismissProgress(StoreHtmlDisplayActivity.this);
		}

		@Override
		public void onShareCancel(int shareType) {
			Utils.dismissProgress(StoreHtmlDisplayActivity.this);
			Utils.showToast(getApplicationContext(), R.string.share_cancel);

		}
	};
	/**
	 * Handles fullscreen content by swapping the WebView and the custom view inside the same
	 * parent, and sends file inputs to a system picker limited to images.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		// Non-null exactly while a custom view has taken the WebView's place in the layout.
		private View customView = null;
		private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

		@Override
		public void onHideCustomView() {
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				// The custom view was added to the parent the WebView was removed from, so
				// re-adding webView there restores the page.
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(webView);
				customView = null;
			}
		}

		@Override
		public void onShowCustomView(View view,
				IX5WebChromeClient.CustomViewCallback customViewCallback) {
			// A second show request while one is active only notifies and clears the current
			// callback; the new view is not attached.
			if (this.customViewCallback != null) {
				this.customViewCallback.onCustomViewHidden();
				this.customViewCallback = null;
				return;
			}
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			this.customView = view;
			this.customViewCallback = customViewCallback;
		}

		//For Android 5.0+
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> tmpFilePathCallback,
										 WebChromeClient.FileChooserParams fileChooserParams) {
			// Kept so onActivityResult can deliver the chosen URIs; returning true tells the
			// WebView the callback will be answered.
			filePathCallback = tmpFilePathCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
			return true;
		}

		//For Android < 5.0
		@Override
		public void openFileChooser(ValueCallback<Uri> tmpUploadCallback, String acceptType, String capture) {
			// Older API path; onActivityResult answers it only when no array callback is pending.
			uploadCallback = tmpUploadCallback;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1);
		}
	};
	/**
	 * Must run after init has built url, because in light mode without light status bar support it
	 * appends pageNoPadding=true to url before loadUrl.
	 */
	private void setupStatusBar() {
		StatusBarUtils.setImmersive(this, null);
		Intent intent = getIntent();
		// The title bar appears only when the displayTitle extra (default true) is set and
		// noTitleBar is false; the status bar is then coloured white.
		if (intent.getBooleanExtra("displayTitle", true) && !this.noTitleBar) {
			findViewById(R.id.btn_title_relative).setVisibility(View.VISIBLE);
			if (StatusBarUtils.isSupported()) {
				StatusBarUtils.setStatusBarColor(this,
						findViewById(R.id.immersive_status_bar),
						R.color.WhiteColor, true);
			}
		} else {
			findViewById(R.id.btn_title_relative).setVisibility(View.GONE);
			if (intent.getBooleanExtra("lightMode", false)) {
				// If the light status bar is applied nothing else changes; otherwise the bar is
				// painted black and the page gets pageNoPadding=true.
				if (StatusBarUtils
						.setLightStatusBar(this)) {
				} else {
					findViewById(R.id.immersive_status_bar).setBackgroundColor(
							0xff000000);
					// Always uses & because init has already given url a query string.
					url += "&pageNoPadding=true";
				}
			} else {
				findViewById(R.id.immersive_status_bar)
						.setVisibility(View.GONE);
				StatusBarUtils.setFullScreen(this);
			}
		}
	}
	/**
	 * Maps a dialog position to a ShareManager channel: 1 and 11 use manager 1, 2 and 22 use
	 * manager 2, 3 uses manager 3. Nothing is shared when checkInstalled fails.
	 */
	private void shareTo(int position) {
		switch (position) {
		case 1: // qq
		case 11:
				shareHelper = new ShareManager(1, this);
				if (shareHelper
						.checkInstalled(getApplicationContext()))
					ShareUtils.share(
							createShareContent(), shareHelper, position,
							100003, shareListener);
			break;
		case 2: // 微信
			shareHelper = new ShareManager(2, this);
			if (shareHelper.checkInstalled(getApplicationContext()))
				ShareUtils.share(
						createShareContent(), shareHelper, position,
						100003, shareListener);
			break;
		case 22:// 微信朋友圈
			shareHelper = new ShareManager(2, this);
			if (shareHelper.checkInstalled(getApplicationContext()))
				ShareUtils.share(
						createShareContent(), shareHelper, position,
						100003, shareListener);
			break;
		case 3:
			shareHelper = new ShareManager(3, this);
			if (shareHelper.checkInstalled(getApplicationContext()))
				ShareUtils.share(
						createShareContent(), shareHelper, position,
						100003, shareListener);
			break;
		// Reuses the current shareHelper; showShareDialog only passes positions handled above.
		default:
			ShareUtils.share(
					createShareContent(), shareHelper, position,
					100003, shareListener);
		}
	}
	/**
	 * Converts a picker result into the array the newer callback expects and always answers and
	 * clears the callback, with null on cancel or when no data came back.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != 1 || filePathCallback == null) {
			return;
		}

		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK && intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}

			// A data string replaces any ClipData list. For example, a result with 3 clip items
			// and a data string delivers a one-element array.
			if (dataString != null)
				results = new Uri[]{Uri.parse(dataString)};
		}

		filePathCallback.onReceiveValue(results);
		filePathCallback = null;
	}

	/**
	 * 开播
	 */
	private void startPerform() {
		// Ignores rapid repeat taps, then asks the server for a room. On statuscode 0 it reads
		// data.roomid and data.param_quality and continues to the permission check; otherwise it
		// shows the server message. A null response is ignored.
		if (Utils.checkDoubleClick())
			return;

		final String TAG = "serv_interact_shall.php";
		final int ACTION = 20;

		RequestParams params = new RequestParams();
		params.putParam("action", ACTION);
		UserInfo userInfo = PreferenceUtils.loadUser(this);
		params.putParam("fuid", userInfo.getUserId());
		String apiUrl = BaseHttpRequest.transform(TAG, 0);

		ResponseParser paser = new ResponseParser(1);
		BaseHttpRequest request = new BaseHttpRequest(apiUrl, params, paser,
				this);
		request.executeTextDefault(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest request, Object data) {
				JSONObject object = (JSONObject) data;
				if (object != null) {
					if (object.optInt("statuscode") == 0) {
						int roomId = object.optJSONObject("data").optInt(
								"roomid");
						String param_quality = object.optJSONObject("data")
								.optString("param_quality");
						startLiveWithPermission(roomId, param_quality);
					} else {
						Utils.showMessage(
								StoreHtmlDisplayActivity.this,
								object.optString("message"));
					}
				}
			}
		});
	}

	/**
	 * 检测权限并开播
	 */
	private void startLiveWithPermission(final int roomId, final String param_quality) {
		// Created once and kept, because onRequestPermissionsResult must pass results to the same
		// helper that made the request.
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(this);
		}
		String[] permissions = new String[] {
				Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO
		};
		// Camera and microphone are requested together; a denial shows a dialog naming the denied
		// permission and the room is not started.
		permissionHelper.requestPermissionsFromActivity(permissions, new PermissionCallback() {
			@Override
			public void onGranted() {
				startAudioShow(roomId, param_quality);
			}

			@Override
			public void onDenied(String deniedPermission) {
				String message = getString(R.string.permission_failed_live_note);
				PermissionDeniedDialog dialog = new PermissionDeniedDialog(StoreHtmlDisplayActivity.this);
				dialog.showPermissionDialog(message, deniedPermission);
			}
		});
	}

	/**
	 * 分享
	 */
	private void showShareDialog() {
		// Maps each share button to a position code that shareTo understands; other IDs are
		// ignored.
		ShareDialog.showShareDialog(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.share_qq:
					shareTo(1);
					break;
				case R.id.share_wx:
					shareTo(2);
				break;
			case R.id.share_wxf:
				shareTo(22);
				break;
				case R.id.share_qzone:
					shareTo(11);
					break;
				case R.id.share_weibo:
					shareTo(3);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 创建分享数据类
	 */
	private ShareData createShareContent() {
		// Built fresh for each share; the link is originalUrl, not the loaded url.
		ShareData data = new ShareData();
		data.title = title;
		data.imageUrl = "https://pics.appcdn.example/icons/logo80.png";
		data.link = originalUrl;
		data.text = title;
		return data;
	}
	/**
	 * 进入秀场
	 */
	protected void startAudioShow(int Id, String param_quality) {

		// Opens and releases the camera as a probe; any exception shows a toast and the room is
		// not launched.
		try {
			Camera inst = Camera.open();
			inst.release();
		} catch (Exception e) {
			Toast.makeText(this, "您的相机不可用，请检查相机是否被禁用",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// This screen finishes after launching the room, so leaving the room does not return to
		// this page.
		AudioShowActivity.launchRoomWithFlags((Context) this, Id, param_quality,
				false, true);
		this.finish();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void init() {
		// Order matters: url must be complete before setupStatusBar may append to it, and both
		// must happen before loadUrl.
		Intent intent = getIntent();
		noTitleBar = intent.getBooleanExtra("noTitleBar", false);
		// 获取是否需要刷新
		needRefresh = intent.getBooleanExtra("needRefresh", false);
		title = intent.getStringExtra("title");
		try {
			// A missing title makes decode throw; the catch leaves title null, and the title view
			// then shows empty text.
			title = URLDecoder.decode(title, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 获取是否需要分享
		url = intent.getStringExtra("url");
		showShare = intent.getBooleanExtra("showShare", false);
		type = intent.getIntExtra("type", 0);
		// Relative paths are expanded by Utils.getFullUrl; URLs that start with http: or https:
		// are kept as they are.
		if (!TextUtils.isEmpty(url)) {
			if (!(url.startsWith("http:") || url.startsWith("https:"))) {
				url = Utils.getFullUrl(url);
			}
		}
		currentType = intent.getIntExtra("currentType", 0);
		String separator;
		// Uses ? or & depending on whether the URL already has a query, e.g. type 2 with page?a=1
		// gets &activity= appended.
		if (type == 2) {
			separator = "?activity=";
			if (url.contains("?")) {
				separator = "&activity=";
			}
		} else {
			separator = "?idCheckData=";
			if (url.contains("?")) {
				separator = "&idCheckData=";
			}
		}
		this.originalUrl = this.url;
		// With no prior query the result has the form
		// base?idCheckData=<data>&ver=<versionName>&terminal=2.
		String verAddition = "&ver=" + Utils.getPackageInfo((Context) this).versionName;
		url = url + separator + Utils.getIdCheckData(this);
		url += verAddition;
		url += "&terminal=2";
		// 进行动态设置
		setupStatusBar();

		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// 动态创建WebView控件
		webView = new X5WebView(this);
		// 设置WebViewClient
		StoreWebViewClient webViewClient = new StoreWebViewClient(this);
		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(chromeClient);
		// 加载需要显示的网页
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		// Loading starts before the WebView is added to the container; StoreWebViewClient shows
		// progress from onPageStarted.
		webView.loadUrl(url);
		// 把WebView控件添加到layout中
		container = (LinearLayout) findViewById(R.id.setting_help_html);
		container.addView(webView);

		leftButton = (Button) findViewById(R.id.btn_nav_left);
		closeImage = (ImageView) findViewById(R.id.iv_close);
		leftButton.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		rightImage = (ImageView) findViewById(R.id.iv_nav_right);
		// 是否显示分享
		if (this.showShare) {
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setOnClickListener(this);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 1 is the file chooser. The array callback takes priority; the single-URI callback
		// gets data.getData() only on RESULT_OK, otherwise null.
		if(requestCode == 1) {
			if (uploadCallback == null && filePathCallback == null)
				return;

			Uri result = data != null && resultCode == Activity.RESULT_OK ?
					data.getData() : null;
			if(filePathCallback != null) // For Android 5.0+
			{
				handleFileChooserResult(requestCode, resultCode, data);
			}
			else if(uploadCallback != null) // For Android < 5.0
			{
				uploadCallback.onReceiveValue(result);
				uploadCallback = null;
			}
		} else if (shareHelper != null && (requestCode == 10103 || requestCode == 10001 || requestCode == 10104)) {
			shareHelper.onActivityResult(requestCode, resultCode, data);
		} else if(requestCode == 100) {
			webView.loadUrl(url);

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Falls through to iv_close when history is frozen or the page cannot go back, so the left
		// button then closes the screen.
		case R.id.btn_nav_left:
			if (!historyCleared && webView != null && webView.canGoBack()) {
				webView.goBack();
				return;
			}
		case R.id.iv_close:
			finish();
			break;
			case R.id.iv_nav_right:
				showShareDialog();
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
	protected void onDestroy() {
		// Child views are removed from the WebView and the container before destroy, and webView
		// is nulled so onNewIntent stops.
		webView.removeAllViews();
		container.removeAllViews();
		webView.destroy();
		webView = null;

		if (rechargeDialog != null) {
			rechargeDialog.release();
		}
		super.onDestroy();
	}

	/**
	 * 如果WebView可以后退,就后退 否则退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history unless historyCleared is set or there is no history;
		// otherwise the default handling applies.
		if (!historyCleared && (keyCode == KeyEvent.KEYCODE_BACK)
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (webView == null) {
			return;
		}
		// A returning deep link carries a url query parameter. That address is fetched with GET
		// and, whatever the response, the page reloads with idCheck=1.
		Uri data = intent.getData();
		if (data != null) {
			String code = data.getQueryParameter("url");
			ResponseParser paser = new ResponseParser(1);
			final RequestParams params = new RequestParams();
			BaseHttpRequest core = new BaseHttpRequest(code, params, paser,
					this);

			core.executeGet(new RequestListener() {

				@Override
				public void onRequestFinish(BaseHttpRequest httpRequest,
						Object data) {
					webView.loadUrl(url + "&idCheck=1");
					// Set after loadUrl, so the history update for the reload clears the entries
					// that came before it.
					pendingClearHistory = true;
				}
			});
		}
	}

	@Override
	protected void onPause() {
		try {
			// Called through reflection; any failure, including a missing method, is only logged
			// and the lifecycle call continues.
			Method onPause = webView.getClass().getMethod("onPause");
			onPause.invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		try {
			Method onResume = webView.getClass().getMethod("onResume");
			onResume.invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	@Override
	public void refresh(Object... params) {
	}
	/**
	 * Inner non-static class so it can read and change the activity's url, flags and dialogs.
	 */
	public class StoreWebViewClient extends WebViewClient {
		private Context context;
		public StoreWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// Clears history only once per onNewIntent reload.
			if (pendingClearHistory) {
				pendingClearHistory = false;
				webView.clearHistory();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismisses the progress shown in onPageStarted.
			Utils.dismissProgress(this.context);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Utils.showProgress(this.context);
			super.onPageStarted(view, url, favicon);
		}

		/*
		 * @param view The WebView that is initiating the callback.
		 * 
		 * @param error 收到的 SSL 错误，是一个SSLError 对象
		 * 
		 * @param handler 处理该错误的对象，取消加载
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			// Every SSL error cancels the load; pages with certificate errors never display.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
			try {
				if (loadUrl.equalsIgnoreCase("yujia://webview/exit")) {
					StoreHtmlDisplayActivity.this.finish();
					return true;
				} else if (loadUrl.contains("showself://clearhistory")) {
					historyCleared = true;
					return true;
				} else if (loadUrl.contains("yujia://startPerform")) {
					startPerform();
					return true;
				} else if (loadUrl.startsWith("showself")) {
					Intent intent = null;
					try {
						intent =  DeepLinkIntents.parseSchemeIntent(loadUrl, StoreHtmlDisplayActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(intent != null) {
						// Recharge links open PayController with the intent's action extra instead
						// of starting an activity.
						if(loadUrl.startsWith("showself://recharge/")) {
							if (rechargeDialog == null) {
								rechargeDialog = new PayController(
										StoreHtmlDisplayActivity.this, 0);
							}
							rechargeDialog.startRecharge(intent.getStringExtra("action"));
						} else if(needRefresh) {
							DeepLinkIntents.startActivityForResult(StoreHtmlDisplayActivity.this, intent, 100);
						} else {
							DeepLinkIntents.startIntent(StoreHtmlDisplayActivity.this, intent);
						}
					}
					// Reported as handled even when no intent could be parsed, so the WebView
					// never loads a showself URL.
					return true;
				} else if (!loadUrl.startsWith("http")
						&& !loadUrl.startsWith("https")) {
						// Other schemes go to the system; any exception, such as no matching
						// activity, is caught below and the URL still counts as handled.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(loadUrl));
						StoreHtmlDisplayActivity.this.startActivity(intent);
					return true;
				}
			} catch (Exception e) {
				return true;
			}
			// HTTP links are loaded here and, with needRefresh, stored as url so a later reload
			// returns to this page.
			view.loadUrl(loadUrl);
			if (StoreHtmlDisplayActivity.this.needRefresh) {
				StoreHtmlDisplayActivity.this.url = loadUrl;
			}
			return super.shouldOverrideUrlLoading(view, loadUrl);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results go to the helper that made the request; if it does not handle them, nothing else
		// happens.
		if (permissionHelper != null) {
			if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
				return;
			}
		}
	}
}
