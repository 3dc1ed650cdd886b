package com.alsania.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.leisi.ui.R;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.config.ShareDialog;
import com.alsania.domain.ShareData;
import com.alsania.ui.room.PayController;
import com.alsania.ui.share.ShareListener;
import com.alsania.ui.share.ShareManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.PhotoUtils;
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

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 可以带回调刷新
 */
@SuppressWarnings("deprecation")
public class HtmlDisplayActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request code for the gallery pick; onActivityResult matches it to route the chosen image to
	 * the page's file callback.
	 */
	private static final int GALLERY_REQUEST_CODE = 11111;
	/**
	 * Request code for the camera capture; the photo is read back from the fixed myPhoto/temp
	 * file, not from the result intent.
	 */
	private static final int CAMERA_REQUEST_CODE = 22222;
	private X5WebView webView;
	private Button leftButton;
	private ImageView closeIcon;
	private LinearLayout helpContainer;
	private TextView titleView;
	private boolean showShare;
	private ImageView shareIcon;
	private boolean backDisabled;//不能回退了
	/**
	 * Set by onNewIntent so that the next doUpdateVisitedHistory clears history once; that
	 * callback then resets it.
	 */
	private boolean resetHistory;
	/**
	 * The URL that is loaded, with query parameters added; when needRefresh is set it follows the
	 * pages the user navigates to, so a return from request code 100 reloads the current page.
	 */
	private String url;
	private PayController rechargeDialog;
	/**
	 * Snapshot of the URL before the identity parameters were appended; only sharing uses it, so
	 * the shared link carries none of them.
	 */
	private String originalUrl;
	private String title;
	/**
	 * When true, showself links open with startActivityForResult(…, 100) and the page is reloaded
	 * once that screen returns.
	 */
	private boolean needRefresh;//回调
	private int type;
	private int currentType;
	/**
	 * Single-URI upload callback from openFileChooser; used only when fileCallbacks is null.
	 */
	private android.webkit.ValueCallback<Uri> fileCallback;
	/**
	 * Multi-URI upload callback from onShowFileChooser; deliverPickedUri gives it priority and
	 * clears it after one delivery.
	 */
	private android.webkit.ValueCallback<Uri[]> fileCallbacks;
	private boolean noTitleBar;
	private PermissionHelper permissionRequester;
	/**
	 * True while the picker dialog is open and no source has been picked; the dismiss listener
	 * then sends null so the page's callback is not left waiting.
	 */
	private boolean pickerCancelPending;
	/**
	 * Created by share() for the chosen platform; also receives share SDK results in
	 * onActivityResult.
	 */
	private ShareManager shareHandler;

	/**
	 * Routes in-page navigation: custom schemes are consumed, and http(s) URLs are loaded in the
	 * same view with a progress dialog shown between page start and finish.
	 */
	public class HtmlWebViewClient extends WebViewClient {

		private Context context;

		public HtmlWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Utils.dismissProgress(context);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Utils.showProgress(context);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Exact, case-insensitive match that closes the screen; the checks below use
				// contains or startsWith, so their order decides which rule wins.
				if (url.equalsIgnoreCase("yujia://webview/exit")) {
					finish();
					return true;
				}
				// Only sets a flag, with no navigation; from then on the back button and the left
				// nav button close the screen instead of stepping back in history.
				if (url.contains("showself://clearhistory")) {
					backDisabled = true;
					return true;
				}
				if (url.contains("yujia://startPerform")) {
					startPerformance();
					return true;
				}
				// Any showself link is consumed here, even when no intent can be parsed from it.
				if (url.startsWith("showself")) {
					Intent intent = null;
					try {
						intent = DeepLinkIntents.parseSchemeIntent(url, HtmlDisplayActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (intent != null) {
						// Recharge links open the PayController dialog, created once and reused,
						// and pass it the intent's "action" extra instead of starting the parsed
						// intent.
						if (url.startsWith("showself://recharge/")) {
							if (rechargeDialog == null) {
								rechargeDialog = new PayController(
										HtmlDisplayActivity.this, 0);
							}
							String action = intent.getStringExtra("action");
							rechargeDialog.startRecharge(action);
						} else if (needRefresh) {
							DeepLinkIntents.startActivityForResult(HtmlDisplayActivity.this, intent, 100);
						} else {
							DeepLinkIntents.startIntent(HtmlDisplayActivity.this, intent);
						}
					}
					return true;
				}
				// Any other non-http scheme goes to the system with ACTION_VIEW; if no app can
				// handle it, startActivity throws, and the catch consumes the URL.
				if (!url.startsWith("http") && !url.startsWith("https")) {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
			} catch (Exception e) {
				return true;
			}
			// Plain http(s) links are loaded here; with needRefresh the activity's url field is
			// updated so a later reload returns to this page.
			view.loadUrl(url);
			if (needRefresh) {
				HtmlDisplayActivity.this.url = url;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load, so pages with certificate problems never display.
			handler.cancel();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// Clears history only after the reload started by onNewIntent has been recorded, so
			// back navigation cannot return to pages from before that reload.
			if (resetHistory) {
				resetHistory = false;
				webView.clearHistory();
			}
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void init() {
		// Every option comes from the launch intent, so the screen is set up only once, when the
		// activity is created.
		noTitleBar = getIntent().getBooleanExtra("noTitleBar", false);
		needRefresh = getIntent().getBooleanExtra("needRefresh", false);
		title = getIntent().getStringExtra("title");
		// The title may come URL-encoded; if decoding throws, for example on a null title, the raw
		// value is kept.
		try {
			title = URLDecoder.decode(title, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		url = getIntent().getStringExtra("url");
		showShare = getIntent().getBooleanExtra("showShare", false);
		type = getIntent().getIntExtra("type", 0);
		// Relative paths are turned into full URLs; the checks below assume url is not null.
		if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
			url = Utils.getFullUrl(url);
		}
		currentType = getIntent().getIntExtra("currentType", 0);
		String str = "?idCheckData=";
		if (type == 2) {
			str = "?activity=";
			if (url.contains("?")) {
				str = "&activity=";
			}
		} else if (type == 11) {
			str = "?selfCheck=1&idCheckData=";
		} else if (url.contains("?")) {
			str = "&idCheckData=";
		}
		// Saved before the parameters are appended, because sharing must use the bare page
		// address.
		originalUrl = url;
		String ver = "&ver=" + Utils.getPackageInfo(this).versionName;
		url = url + str + Utils.getIdCheckData(this) + ver + "&terminal=2&scheme=redshow";
		// Must run before loadUrl below, because in light mode without light status bar support it
		// appends "&pageNoPadding=true" to url.
		applyStatusBarStyle();
		titleView = findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// The web view is built in code and added to the setting_help_html container, which the
		// full-screen video handling and onDestroy both depend on.
		webView = new X5WebView(HtmlDisplayActivity.this);
		WebViewClient webClient = new HtmlWebViewClient(this);
		WebChromeClient wvcc = chromeClient;
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(wvcc);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		webView.loadUrl(url);
		helpContainer = (LinearLayout) findViewById(R.id.setting_help_html);
		helpContainer.addView(webView);
		leftButton = findViewById(R.id.btn_nav_left);
		closeIcon = findViewById(R.id.iv_close);
		leftButton.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		shareIcon = findViewById(R.id.iv_nav_right);
		if (showShare) {
			shareIcon.setVisibility(View.VISIBLE);
			shareIcon.setOnClickListener(this);
		}
	}

	/**
	 * Swaps the web view for the page's full-screen view and back again, and forwards file-chooser
	 * requests to the photo picker.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		private View customView = null;
		private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {//show custom view
			// If a full-screen view is already showing, a second request only closes the previous
			// one and returns; it does not show the new view.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
				return;
			}
			// The web view's parent is reused to hold the full-screen view, and onHideCustomView
			// puts the web view back into the same parent.
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			customView = view;
			customViewCallback = callback;
		}

		@Override
		public void onHideCustomView() {//hide custom view
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(webView);
				customView = null;
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			// Returning true tells the web view the request is handled; one of the two callbacks
			// must later be completed by deliverPickedUri.
			fileCallbacks = filePathCallback;
			showPhotoPicker();
			return true;
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
									String capture) {
			fileCallback = uploadFile;
			showPhotoPicker();
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent can arrive after onDestroy has set webView to null; it is ignored then.
		if (webView == null) {
			return;
		}
		Uri uri = intent.getData();
		if (uri != null) {
			String value = uri.getQueryParameter("url");
			ResponseParser parser = new ResponseParser(1);
			RequestParams params = new RequestParams();
			new BaseHttpRequest(value, params, parser, this).executeTextDefault(new RequestListener() {

				@Override
				public void onRequestFinish(BaseHttpRequest request, Object object) {
					// Runs after the request from the intent's "url" query parameter finishes,
					// whatever it returned; the reload adds "&idCheck=1", and the flag makes the
					// next history update clear the back stack.
					webView.loadUrl(url + "&idCheck=1");
					resetHistory = true;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_nav_left:
				// Falls through to iv_close when back is locked or there is no history, so the
				// left button either steps back or closes the screen.
				if (!backDisabled) {
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
						return;
					}
				}
			case R.id.iv_close:
				finish();
				break;
			case R.id.iv_nav_right:
				//分享
				showShareMenu();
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
		// The web view is detached from the container before destroy() and then set to null, which
		// the null checks in onNewIntent and onClick rely on.
		webView.removeAllViews();
		helpContainer.removeAllViews();
		webView.destroy();
		webView = null;
		if (rechargeDialog != null) {
			rechargeDialog.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// The hardware back key steps back through web history first; when back is locked or there
		// is no history, the default handling takes over.
		if (!backDisabled) {
			if (keyCoder == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCoder, event);
	}

	@Override
	protected void onPause() {//x5内核获取webview
		try {
			// onPause and onResume are looked up by reflection; any failure is logged and the
			// lifecycle call still goes on.
			webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();

		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		// Handled only while a file callback is still pending; on RESULT_CANCELED result stays
		// null and the page receives null.
		if ((requestCode == GALLERY_REQUEST_CODE || requestCode == CAMERA_REQUEST_CODE) && (fileCallbacks != null || fileCallback != null)) {
			Uri result = null;
			if (resultCode == RESULT_OK) {
				if (requestCode == GALLERY_REQUEST_CODE) {
					result = data.getData();
					if (result == null) {
						Utils.showToast(R.string.network_get_photo_fail);
					}
				} else if (requestCode == CAMERA_REQUEST_CODE) {
					// The camera wrote to myPhoto/temp, as set up in openCamera, so the URI is
					// rebuilt from that file. From SDK 24 a FileProvider content URI is used
					// instead of a file URI.
					File file = PhotoUtils.getImageFile(this, Utils.getStoragePath() + "/myPhoto/temp", -1);
					if (Build.VERSION.SDK_INT >= 24) {
						result = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
					} else {
						result = Uri.fromFile(file);
					}
				}
			}
			deliverPickedUri(result);
			handled = true;
		} else if (shareHandler != null && (requestCode == 10103 || requestCode == 10001 || requestCode == 10104)) {
			// results coming back from the share SDKs
			shareHandler.onActivityResult(requestCode, resultCode, data);
			handled = true;
		}
		// Code 100 is the showself request from shouldOverrideUrlLoading when needRefresh is set;
		// coming back reloads the latest tracked url.
		if (requestCode == 100 && !handled) {
			webView.loadUrl(url);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionRequester != null && permissionRequester.onRequestPermissionsResult(requestCode,
				permissions, grantResults)) {
		}
	}

	private void showPhotoPicker() {
		// Set before the dialog shows; only the gallery and camera buttons clear it, so Cancel,
		// back or a tap outside sends null through the dismiss listener.
		pickerCancelPending = true;
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.card_dialog, null);
		TextView photo = (TextView) view.findViewById(R.id.btn_one);
		TextView camera = (TextView) view.findViewById(R.id.btn_two);
		TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
		OnClickListener pickerClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_one:
						pickerCancelPending = false;
						dialog.dismiss();
						requestStoragePermission();
						break;
					case R.id.btn_two:
						pickerCancelPending = false;
						dialog.dismiss();
						requestCameraPermission();
						break;
					case R.id.btn_cancel:
						dialog.dismiss();
						break;
				}
			}
		};
		photo.setOnClickListener(pickerClickListener);
		camera.setOnClickListener(pickerClickListener);
		cancel.setOnClickListener(pickerClickListener);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// dismiss() also runs after a source is chosen, but by then the flag is false, so
				// the callback is not completed twice.
				if (pickerCancelPending) {
					deliverPickedUri(null);
				}
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void deliverPickedUri(Uri result) {
		if (fileCallbacks != null) {
			// A null result is sent to the multi-URI callback as a null array rather than an array
			// holding null; either way the callback is cleared so it fires only once.
			fileCallbacks.onReceiveValue(result == null ? null : new Uri[]{result});
			fileCallbacks = null;
		} else {
			fileCallback.onReceiveValue(result);
			fileCallback = null;
		}
	}

	/**
	 * The permission helper is created lazily and shared by all three request methods;
	 * onRequestPermissionsResult passes system results to it.
	 */
	private void requestStoragePermission() {
		if (permissionRequester == null) {
			permissionRequester = new PermissionHelper(this);
		}
		permissionRequester.requestPermissionsFromActivity(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {

			@Override
			public void onGranted() {
				openGallery();
			}

			@Override
			public void onDenied(String deniePers) {
				String tip = getString(R.string.permission_real_authen);
				new PermissionDeniedDialog(HtmlDisplayActivity.this).showPermissionDialog(tip, deniePers);
				// On denial the pending upload callback receives null right away, so the page is
				// not left waiting for a file.
				deliverPickedUri(null);
			}
		});
	}

	/**
	 * Camera and microphone are needed before entering the room; on denial only a dialog is shown
	 * and nothing else happens.
	 */
	private void requestLivePermission(final int id, final String quality) {
		if (permissionRequester == null) {
			permissionRequester = new PermissionHelper(this);
		}
		permissionRequester.requestPermissionsFromActivity(new String[]{Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {

			@Override
			public void onGranted() {
				startAudioShow(id, quality);
			}

			@Override
			public void onDenied(String deniePers) {
				String tip = getString(R.string.permission_failed_live_note);
				new PermissionDeniedDialog(HtmlDisplayActivity.this).showPermissionDialog(tip, deniePers);
			}
		});
	}

	private void requestCameraPermission() {
		if (permissionRequester == null) {
			permissionRequester = new PermissionHelper(this);
		}
		permissionRequester.requestPermissionsFromActivity(new String[]{Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new PermissionCallback() {

					@Override
					public void onGranted() {
						openCamera();
					}

					@Override
					public void onDenied(String deniePers) {
						String tip = getString(R.string.permission_real_authen);
						new PermissionDeniedDialog(HtmlDisplayActivity.this).showPermissionDialog(tip, deniePers);
						deliverPickedUri(null);
					}
				});
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALLERY_REQUEST_CODE);
	}

	private void openCamera() {
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The com.android.camera package is used when it has a launch intent; otherwise the system
		// chooses the camera app.
		if (getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
			imageCaptureIntent.setPackage("com.android.camera");
		}
		File tmpFile = new File(Utils.getStoragePath() + "/myPhoto");
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}
		// Any old temp file is deleted first, so onActivityResult cannot return an earlier photo
		// when the capture writes nothing.
		tmpFile = new File(Utils.getStoragePath() + "/myPhoto/temp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", tmpFile);
		} else {
			uri = Uri.fromFile(tmpFile);
		}
		// The photo goes to EXTRA_OUTPUT, which is why onActivityResult reads the file and ignores
		// the returned intent.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(imageCaptureIntent, CAMERA_REQUEST_CODE);
	}

	private void applyStatusBarStyle() {
		findViewById(R.id.immersive_status_bar).setVisibility(View.VISIBLE);
		StatusBarUtils.setTransparent(this, null);
		// Title bar shown: white immersive status bar. Hidden with lightMode: light status bar, or
		// black with padding removed when unsupported. Hidden otherwise: full screen.
		if (getIntent().getBooleanExtra("displayTitle", true) && !noTitleBar) {
			findViewById(R.id.btn_title_relative).setVisibility(View.VISIBLE);
			if (StatusBarUtils.isSupported()) {
				StatusBarUtils.setColor(this, findViewById(R.id.immersive_status_bar), R.color.WhiteColor,
						true);
			}
		} else {
			findViewById(R.id.btn_title_relative).setVisibility(View.GONE);
			if (getIntent().getBooleanExtra("lightMode", false)) {
				if (!StatusBarUtils.setLightStatusBar(this)) {
					findViewById(R.id.immersive_status_bar).setBackgroundColor(Color.BLACK);
					// Tells the page it need not pad for the status bar; this only reaches the
					// loaded URL because init runs this before loadUrl.
					url = url + "&pageNoPadding=true";
				}
			} else {
				findViewById(R.id.immersive_status_bar).setVisibility(View.GONE);
				StatusBarUtils.setFullScreen(this);
			}
		}
	}

	private void startPerformance() {
		// Repeated taps within the double-click window are ignored, so only one room lookup is
		// sent.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.putParam("action", 20);
		params.putParam("fuid", PreferenceUtils.loadUser(this).getUserId());
		String url = String.format("v2/yrooms/getRoomidBeforeShow/%d",
				PreferenceUtils.loadUser(this).getUserId());
		// The path is formatted with the user's id and then passed through
		// BaseHttpRequest.transform with mode 1 before the terminal type is added.
		url = BaseHttpRequest.transform(url, 1) + "&terminalType=app";
		ResponseParser parser = new ResponseParser(1);
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
		request.executeTextDefault(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object object) {
				JSONObject data = (JSONObject) object;
				if (data != null) {
					// statuscode 0 means success; live_type_check defaults to true when missing,
					// and false shows a toast instead of asking for permissions.
					if (data.optInt("statuscode") == 0) {
						if (data.optJSONObject("data").optBoolean("live_type_check", true))
							requestLivePermission(data.optJSONObject("data").optInt("roomid"),
									data.optJSONObject("data").optString("param_quality"));
						else
							Utils.showToast(HtmlDisplayActivity.this, "主播不可在多个设备同时开播");
					} else {
						Utils.showToast(HtmlDisplayActivity.this, data.optString("message"));
					}
				}
			}
		});
	}

	protected void startAudioShow(int id, String quality) {
		try {
			// Opening and releasing the camera at once checks that it is usable before entering
			// the room; if it fails, a toast is shown and the screen stays open.
			Camera camera = Camera.open();
			camera.release();
		} catch (Exception e) {
			Toast.makeText(this, "您的相机不可用，请检查相机是否被禁用", Toast.LENGTH_SHORT).show();
			return;
		}
		// This screen finishes after starting the room, so returning from the show does not land
		// on this page.
		AudioShowActivity.enterRoom(this, id, quality, false, true);
		finish();
	}

	private void showShareMenu() {
		OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.share_qq: {
						share(1);
						break;
					}
					case R.id.share_wx: {
						share(2);
						break;
					}
					case R.id.share_wxf: {
						share(22);
						break;
					}
					case R.id.share_qzone: {
						share(11);
						break;
					}
					case R.id.share_weibo: {
						share(3);
						break;
					}
				}
			}
		};
		ShareDialog.showShareDialog(this, listener);
	}

	private ShareListener shareListener = new ShareListener() {

		@Override
		public void onShareSuccess(int typeShare) {
			Utils.dismissProgress(HtmlDisplayActivity.this);
			Utils.showToast(getApplicationContext(), R.string.share_success);
		}

		@Override
		public void onShareError(int typeShare) {
			Utils.showToast(getApplicationContext(), R.string.share_fail);
			Utils.dismissProgress(HtmlDisplayActivity.this);
		}

		@Override
		public void onShareCancel(int typeShare) {
			Utils.dismissProgress(HtmlDisplayActivity.this);
			Utils.showToast(getApplicationContext(), R.string.share_cancel);
		}
	};

	private ShareData buildShareInfo() {
		ShareData shareData = new ShareData();
		shareData.title = title;
		shareData.text = title;
		shareData.link = originalUrl;
		shareData.imageUrl = "https://pics.sharelogo.example/icons/logo80.png";
		return shareData;
	}

	/**
	 * Codes 2 and 22 share one WeChat manager, 1 and 11 one QQ manager, and 3 uses Weibo; the code
	 * itself is passed on so ShareUtils can tell the targets apart.
	 */
	private void share(int type) {
		switch (type) {
			case 2: // WeChat
			case 22: // WeChat moments
				shareHandler = new ShareManager(2, this);
				break;
			case 1: // QQ
			case 11: // QZone
				shareHandler = new ShareManager(1, this);
				break;
			case 3: // Weibo
				shareHandler = new ShareManager(3, this);
				break;
			default:
				// For an unknown code no manager is created, and the current shareHandler, which
				// may be null or from an earlier share, is passed on without the install check.
				ShareUtils.share(buildShareInfo(), shareHandler, type, 100003, shareListener);
				return;
		}
		// Nothing is shared when the platform's app is not installed.
		boolean beSuccess = shareHandler.checkInstalled(getApplicationContext());
		if (!beSuccess) {
			return;
		}
		ShareUtils.share(buildShareInfo(), shareHandler, type, 100003, shareListener);
	}

}
