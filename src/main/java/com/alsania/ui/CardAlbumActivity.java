/*
 * Shows the signed-in user's album photos in a paged list with pull-to-refresh, and lets the user
 * add a new photo from the camera or the gallery. Loading runs in a loop: reloadFromStart or a
 * scroll near the end calls loadAlbum, which queues request 1011 with the handler. The handler
 * hands the reply to refresh, which merges the page into albumList, updates the footer, hasMore
 * and startIndex, and pushes the list to the adapter. The loading flag lets only one request run
 * at a time, and reloadPending replays a reload that arrives mid-request. Adding a photo goes from
 * the nav button to a dialog, then a permission check, then the camera or picker, and
 * onActivityResult compresses the image and opens the preview screen.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.leisi.ui.R;
import com.alsania.adapter.CardAlbumAdapter;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.takepicture.PictureAcitivityPreview;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardAlbumActivity extends BaseActivity implements AbsListView.OnScrollListener,
		PullToRefreshAnchorView.OnHeaderRefreshListener {
	private PullToRefreshAnchorView refreshView;
	private ListView listView;
	private LoadingMoreView footerView;
	private View footerContent;
	private ActionClickListener clickListener;
	private UserInfo userInfo;
	/**
	 * hasMore starts false, so onScroll cannot page until a first reply reports a full page.
	 * loading is true from loadAlbum until refresh. reloadPending records a reload that came in
	 * while loading was true.
	 */
	private boolean hasMore, loading, reloadPending;
	private CardAlbumAdapter adapter;
	private ArrayList<AlbumPhoto> albumList = new ArrayList<AlbumPhoto>();
	/**
	 * startIndex is the offset of the next page to ask for. It is reset to 0 for a reload and
	 * advanced by each page's size.
	 */
	private int userId, gender, scrollState, startIndex = 0;
	private Dialog photoDialog;
	private AvatarClickListener avatarListener;
	private AlbumUpdateReceiver updateReceiver;
	private View titleBar;
	private View navLeft, navRight;
	private com.alsania.permission.PermissionHelper permissionHelper;
	/**
	 * Replies arrive with what as the action number, obj as the result map and arg1 as a third
	 * argument. The null check drops messages once onDestroy has cleared the handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_photo_layout);
		StatusBarUtils.applyStatusBar(this, null);
		userInfo = PreferenceUtils.loadUser(this);
		userId = userInfo.getUid();
		gender = userInfo.getGender();
		clickListener = new ActionClickListener();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in init, so a broadcast cannot reach this activity after it
		// is destroyed.
		if (updateReceiver != null)
			unregisterReceiver(updateReceiver);
		if (handler != null) {
			// Removing queued messages before clearing the field keeps a late reply from running
			// refresh on destroyed views.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void init() {
		titleBar = findViewById(R.id.view_immersive_title_bar);
		// The spacer view is sized to the status bar height, so content sits below the status bar
		// drawn over the transparent title color.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				StatusBarUtils.getStatusBarHeight());
		titleBar.setLayoutParams(layoutParams);
		StatusBarUtils.setTitleBarColor(this, titleBar,
				R.color.transparent, true);
		navLeft = findViewById(R.id.view_nav_left);
		navRight = findViewById(R.id.view_nav_right);

		navLeft.setOnClickListener(clickListener);
		navRight.setOnClickListener(clickListener);
		refreshView = (PullToRefreshAnchorView) findViewById(R.id.pull_to_refresh);
		listView = (ListView) findViewById(R.id.lv_content);
		listView.setOnScrollListener(this);
		footerView = new LoadingMoreView(this);
		footerContent = footerView.inflateView();
		// The footer is added before setAdapter, which ListView needs on platform versions older
		// than API 19.
		listView.addFooterView(footerContent);

		avatarListener = new AvatarClickListener();
		adapter = new CardAlbumAdapter(this, avatarListener);
		listView.setAdapter(adapter);

		refreshView.setOnHeaderRefreshListener(this);
		// The listener is set on the line above so this refresh can reach onHeaderRefresh.
		// Scrolling cannot start the first load, because hasMore is still false.
		refreshView.startHeaderRefresh();

		updateReceiver = new AlbumUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast with this action reloads the album from the first page through
		// AlbumUpdateReceiver.
		intentFilter.addAction("com.alsania.updata");
		registerReceiver(updateReceiver, intentFilter);
	}

	private void loadAlbum() {
		// Drops overlapping requests. A reload that hits this guard goes through reloadFromStart
		// instead, which remembers it in reloadPending.
		if (loading) {
			return;
		}
		loading = true;
		footerView.setLoadState(1);
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fuid", userId);
		params.put("startindex", startIndex);
		// The page size is 20. refresh compares each reply with 20 to decide whether more pages
		// exist.
		params.put("recordnum", 20);
		params.put("type", 0);
		params.put("gender", gender);
		ServiceRequest request = new ServiceRequest(1011, params);
		// The reply comes back through the handler into refresh, with 1011 as the action that
		// selects the album branch.
		addTask(request, this, handler);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This loads only during a user scroll, and only when the last visible position is the
		// last item, footer included. For example, with 20 photos plus the footer, totalItemCount
		// is 21; firstVisibleItem 15 and visibleItemCount 6 give 15+6-1 = 20, which equals 21-1.
		if (scrollState != SCROLL_STATE_IDLE
				&& (firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)
				&& hasMore && !loading) {
			loadAlbum();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshAnchorView view) {
		reloadFromStart();
	}

	private void reloadFromStart() {
		// A reload requested during a load is not lost. refresh runs it once loading is cleared,
		// so the list is never cleared under an in-flight page.
		if (loading) {
			reloadPending = true;
			return;
		}
		// A zero offset makes refresh clear albumList before adding the first page.
		startIndex = 0;
		loadAlbum();
	}

	@Override
	public void refresh(Object... args) {
		// The header spinner is ended and loading is cleared on every reply, including error and
		// null-map replies, so paging and reloads can continue.
		refreshView.onHeaderRefreshComplete();
		Utils.dismissProgressDialog((Context) null);
		loading = false;
		int action, statusCode;
		// A null action becomes 0, which matches no case and skips all list handling.
		action = args[0] != null ? (Integer) args[0] : 0;
		HashMap<?, ?> map = (HashMap<?, ?>) args[1];
		if (map != null) {
			// Unboxing means the map must always carry an Integer status code.
			statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
			String message = (String) map.get(NetConfig.MessageKey);
			switch (action) {
			case 1011:
				if (statusCode == NetConfig.DefaultCode) {
					@SuppressWarnings("unchecked")
					List<AlbumPhoto> tempList = (List<AlbumPhoto>) map
							.get("album");
					if (tempList != null) {
						// An offset of 0 marks the first page, so it replaces the old list instead
						// of adding to it.
						if (startIndex == 0) {
							albumList.clear();
						}
						albumList.addAll(tempList);
						// An empty page stops paging and shows the empty footer image and text. A
						// page of 1–19 items stops paging with footer state 2, and a full page of
						// 20 keeps paging. For example, 45 photos arrive as 20, 20 and 5,
						// startIndex goes 20, 40 and 45, and the third page sets hasMore to false.
						if (tempList.size() == 0) {
							hasMore = false;
							footerView
									.showEmpty(
											R.drawable.card_fragment_no_album,
											"\u8fd8\u6728\u6709\u81ea\u5df1\u7684\u5f71\u50cf\u5206\u4eab~", 128);
						} else if (tempList.size() < 20 && tempList.size() > 0) {
							hasMore = false;
							footerView
									.setLoadState(2);
						} else {
							footerView.setLoadState(0);
							hasMore = true;
						}
						// The offset advances by what was actually returned, not by the requested
						// 20.
						startIndex += tempList.size();
					}
				} else
					Utils.showMessage(message);
				// These run even when the status code is an error, and then republish the
				// unchanged list.
				GlobalDataHolder.setCachedItems(albumList);
				adapter.setPhotos(albumList);
				break;
			}
		}
		// A reload that arrived during this request runs now. It restarts at offset 0 after
		// loading has been cleared above.
		if (reloadPending) {
			reloadPending = false;
			reloadFromStart();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper exists only after requestPermission has run once, so earlier results go only
		// to the superclass.
		if (permissionHelper != null)
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private class AlbumUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.alsania.updata".equals(action)) {
				reloadFromStart();
			}
		}
	}

	public class AvatarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_anchor_avatar) {

				Intent intent = new Intent();
				intent.setClass(CardAlbumActivity.this,
						PhotoScrollActivity.class);
				// The clicked avatar's tag must be an Integer. It is passed as the start index for
				// PhotoScrollActivity, together with this user's identity fields.
				intent.putExtra("index", ((Integer) v.getTag()).intValue());
				intent.putExtra("phototype", 1);
				intent.putExtra("relation", 0);
				intent.putExtra("fnickname", userInfo.getNickname());
				intent.putExtra("fuid", userId);
				intent.putExtra("favatar", userInfo.getAvatar());
				intent.putExtra("gender", gender);
				intent.putExtra("currentType", 1);
				startActivity(intent);

			}
		}
	}

	private void showTakePhotoDialog() {
		// The dialog object is built once and reused. Its content view is inflated again and its
		// listeners rebound on each show.
		if (null == photoDialog) {
			photoDialog = new Dialog(this, R.style.dialog);
		}
		// A second tap while the dialog is open does nothing.
		if (photoDialog.isShowing()) {
			return;
		}
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.card_album_take_photo_dialog, null);
		dialogView.findViewById(R.id.tv_camera).setOnClickListener(
				clickListener);
		dialogView.findViewById(R.id.tv_album).setOnClickListener(clickListener);
		dialogView.findViewById(R.id.tv_cancel).setOnClickListener(
				clickListener);
		photoDialog.setContentView(dialogView);
		photoDialog.getWindow().setGravity(Gravity.BOTTOM);
		photoDialog.getWindow().setWindowAnimations(0);
		photoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		photoDialog.show();
	}

	private class ActionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_nav_left:
				finish();
				break;
			case R.id.view_nav_right:
				showTakePhotoDialog();
				break;
			case R.id.tv_camera:
				// The permission request is made before the dismiss. The camera or picker opens
				// only from the permission callback.
				requestPermission(true);
				photoDialog.dismiss();
				break;
			case R.id.tv_album:
				requestPermission(false);
				photoDialog.dismiss();
				break;
			case R.id.tv_cancel:
				photoDialog.dismiss();
				break;
			}
		}

	}

	// 打开本地文件
	private void pickFromAlbum() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	// 打开相机
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The system camera package is targeted when it is installed. Otherwise any app that
		// handles ACTION_IMAGE_CAPTURE may answer.
		if (getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
			intent.setPackage("com.android.camera");
		}
		File file = new File(Utils.getStoragePath() + "/myPhoto");
		if (!file.exists()) {
			file.mkdirs();
		}
		// The old temp file is removed so that the file read back for request code 2 comes from
		// this capture.
		File imageFile = new File(Utils.getStoragePath() + "/myPhoto/temp");
		if (imageFile.exists())
			imageFile.delete();
		Uri photoUri;
		if (android.os.Build.VERSION.SDK_INT >= 24) {// 适配 Android N
			photoUri = FileProvider.getUriForFile(this,
					ShowSelfApp.getInstance().getPackageName() + ".fileprovider",
					imageFile);
		} else {
			photoUri = Uri.fromFile(imageFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		// Request code 2 tells onActivityResult to read the image back from the same temp path.
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file;
		// Request code 1 is the gallery pick: the content URI is turned into a file path, then
		// compressed, and the compressed file's path is passed to the preview screen.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showToast(R.string.network_get_photo_fail);
				return;
			}
			file = PhotoUtils.compressImageToFile(this, Utils.getPathFromUri(uri), -1);
			String path = file.getAbsolutePath();
			if (TextUtils.isEmpty(path))
				return;
			Intent intent = new Intent(CardAlbumActivity.this, PictureAcitivityPreview.class);
			Bundle bundle = new Bundle();
			bundle.putString("picPath", path);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			// The camera wrote to the EXTRA_OUTPUT file, so that temp path is read back and
			// compressed here.
			file = PhotoUtils.compressImageToFile(this, Utils.getStoragePath() + "/myPhoto/temp", -1);
			String picPath = file.getAbsolutePath();
			if (TextUtils.isEmpty(picPath))
				return;
			Intent intent = new Intent(CardAlbumActivity.this, PictureAcitivityPreview.class);
			Bundle bundle = new Bundle();
			bundle.putString("picPath", picPath);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	private void requestPermission(final boolean fromCamera) {
		if (permissionHelper == null) {
			permissionHelper = new com.alsania.permission.PermissionHelper(this);
		}
		// The camera path needs CAMERA, and the gallery path needs WRITE_EXTERNAL_STORAGE.
		String[] neededPermissions = fromCamera
				? new String[] { Manifest.permission.CAMERA }
				: new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		permissionHelper.requestPermissionsFromActivity(neededPermissions, new com.alsania.permission.PermissionCallback() {

			@Override
			public void onGranted() {
				// fromCamera is captured from the enclosing call, so the callback opens the same
				// source that was tapped.
				if (fromCamera) {
					takePhoto();
				} else {
					pickFromAlbum();
				}
			}

			@Override
			public void onDenied(String permanentlyDeniedPermissions) {
				// The denial tip matches the tapped source, and the dialog also receives the
				// permissions reported as permanently denied.
				String tip = fromCamera
						? getString(R.string.permission_failed_camera_avatar_note)
						: getString(R.string.permission_failed_photo_avatar_note);
				new com.alsania.permission.PermissionDeniedDialog(CardAlbumActivity.this).showPermissionDialog(tip,
						permanentlyDeniedPermissions);
			}
		});
	}

}
