/*
 * Lets the user edit nickname, gender, an optional referrer code and avatar, and sends each change
 * as request 1006. Intent extras seed the fields, and init fills the views from them. An avatar
 * change goes through a dialog, then a permission check, then the gallery (code 1) or camera (code
 * 2); onActivityResult compresses the image and uploads it with pendingAction 1. Submitting
 * validates the nickname, sends the profile with pendingAction 2, and on success refresh saves the
 * user locally, opens a room or the home screen, and finishes. Both requests share action 1006, so
 * refresh relies on pendingAction to tell which reply it holds.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import java.io.File;
import java.util.HashMap;

public class ChangeProfileActivity extends BaseActivity {
	private EditText nicknameEdit;
	private EditText refererEdit;
	private Button manButton, womanButton;
	private ImageView avatarView;
	ImageLoader imageLoader;
	private String username, avatarUrl, referer;
	/**
	 * pendingAction is 1 for an avatar upload and 2 for a profile submit, and it is reset to 0
	 * after any 1006 reply. Only the most recent request's value is held.
	 */
	private int gender, roomId, pendingAction, fromType;
	private HashMap<Object, Object> datas;

	private ProfileClickListener clickListener;

	private Dialog avatarDialog;
	private com.alsania.permission.PermissionHelper permissionHelper;

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.base_info);
		Button navLeft = (Button) findViewById(R.id.btn_nav_left);
		Button navRight = (Button) findViewById(R.id.btn_nav_right);
		navRight.setText(R.string.replay);
		navRight.setVisibility(View.VISIBLE);

		manButton = (Button) findViewById(R.id.btn_change_gender_man);
		womanButton = (Button) findViewById(R.id.btn_change_gender_woman);
		avatarView = (ImageView) findViewById(R.id.iv_change_avatar);
		nicknameEdit = (EditText) findViewById(R.id.et_engin_login_change_profile_nickname);
		refererEdit = (EditText) findViewById(R.id.et_engin_login_change_profile_referer);

		nicknameEdit.setText(username);
		imageLoader.displayImage(avatarUrl, avatarView);
		// Gender 1 selects the man button and 2 the woman button. Any other value, such as the
		// default 0, leaves both unselected.
		if (gender == 1) {
			manButton.setSelected(true);
			womanButton.setSelected(false);
		} else if (gender == 2) {
			manButton.setSelected(false);
			womanButton.setSelected(true);
		}

		clickListener = new ProfileClickListener();
		navLeft.setOnClickListener(clickListener);
		navRight.setOnClickListener(clickListener);
		manButton.setOnClickListener(clickListener);
		womanButton.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);
	}

	private void submitProfile() {
		// Both inputs are trimmed first, so surrounding spaces neither count toward the length nor
		// get sent.
		username = nicknameEdit.getText().toString().trim();
		referer = refererEdit.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Utils.showToast(this, R.string.name_cant_benull);
			return;
		}
		// The minimum length is 2. "A" is rejected, while " Al " trims to "Al" and passes.
		if (username.length() < 2) {
			Utils.showToast(this, R.string.error_nickname);
			return;
		}
		UserPageInfo userInfo = new UserPageInfo();
		userInfo.setNickname(username);
		userInfo.setGender2(gender);
		// The referrer is attached only when the user typed one.
		if (!TextUtils.isEmpty(referer)) {
			userInfo.setRefereeShowId(referer);
		}
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("userInfo", userInfo);
		ServiceRequest request = new ServiceRequest(1006, params);
		addTask(request, getApplicationContext());
		// This value makes refresh take the save-and-navigate branch when the 1006 reply succeeds.
		pendingAction = 2;
		Utils.showProgressDialog(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.engin_login_change_profile);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		avatarUrl = intent.getStringExtra("avatarUrl");
		// Missing extras give gender 0 and roomId 0. roomId 0 makes a successful submit open a
		// home screen instead of a room.
		gender = intent.getIntExtra("gender", 0);
		fromType = intent.getIntExtra("fromtype", 0);
		roomId = intent.getIntExtra("roomid", 0);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		datas = (HashMap<Object, Object>) intent.getSerializableExtra("datas");

		init();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionHelper != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Uri uri;
			File file;
			HashMap<Object, Object> map;
			// Code 1 is the gallery result. Its URI is resolved to a path, compressed, and
			// uploaded as imagePath.
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				uri = data.getData();
				if (uri == null) {
					Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
					return;
				}
				file = PhotoUtils.compressImageToFile(this, Utils.getPathFromUri(uri), -1);
				map = new HashMap<Object, Object>();
				map.put("imagePath", file.getPath());
				ServiceRequest request = new ServiceRequest(1006, map);
				addTask(request, getApplicationContext());
			} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
				// This path must match the one takePhoto gives the camera as EXTRA_OUTPUT.
				file = new File(Environment.getExternalStorageDirectory(),
						"/myPhoto/temp");
				file = PhotoUtils.compressImageToFile(this, file.getAbsolutePath(), -1);
				map = new HashMap<Object, Object>();
				map.put("imagePath", file.getPath());
				ServiceRequest request = new ServiceRequest(1006, map);
				addTask(request, getApplicationContext());
			} else {
				return;
			}
			// This is reached only after an upload was queued. Other result codes return early
			// through the else branch.
			pendingAction = 1;
			Utils.showProgressDialog(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(this);
		PhotoUtils.reset();
		// params[0] must be a non-null Integer here.
		int action = (Integer) params[0];
		HashMap<?, ?> map = (HashMap<?, ?>) params[1];
		if (map != null) {
			int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
			String message = (String) map.get(NetConfig.MessageKey);
			switch (action) {
				case 1006:
					if (statusCode == NetConfig.DefaultCode) {
						if (pendingAction == 1) {
							// The stored avatarUrl is replaced so that a later successful submit
							// saves the new avatar into the local user record.
							avatarUrl = (String) map.get("avatar");
							imageLoader.displayImage(avatarUrl, avatarView);
						} else if (pendingAction == 2) {
							UserInfo loginInfo = PreferenceUtils.loadUser(this);
							loginInfo.setAvatar(avatarUrl);
							loginInfo.setNickname(username);
							loginInfo.setGender(gender);
							PreferenceUtils.saveUser(this, loginInfo);
							// A non-zero room id from the launching intent returns the user to
							// that room. Otherwise the user type picks the home screen, with 2
							// going to HomeVestActivity.
							if (this.roomId != 0) {
								AudioShowActivity.launchRoomSimple(this, roomId, null);
							} else {
								Intent intent = new Intent();
								if (loginInfo.getUserType() == 2) {
									intent.setClass(this, HomeVestActivity.class);
								} else {
									intent.setClass(this, HomeActivity.class);
								}
								startActivity(intent);
							}
							PhotoUtils.reset();
							finish();
						}
					} else {
						Utils.showToast(this, message);
					}
					pendingAction = 0;
					break;
			}
		}
		// This runs after every reply, including one whose map is null.
		RequestDispatcher.unregisterActivity(this);
	}

	private class ProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_change_gender_man:
					gender = 1;
					manButton.setSelected(true);
					womanButton.setSelected(false);
					break;
				case R.id.btn_change_gender_woman:
					gender = 2;
					manButton.setSelected(false);
					womanButton.setSelected(true);
					break;
				case R.id.btn_nav_left:
					finish();
					break;
				case R.id.btn_nav_right:
					submitProfile();
					break;
				case R.id.iv_change_avatar:
					showAvatarDialog();
					break;
				// btn_one is the gallery button and btn_two the camera button. Each dismisses the
				// dialog before asking for the matching permission.
				case R.id.btn_one:
					avatarDialog.dismiss();
					requestPermission(false);
					break;
				case R.id.btn_two:
					avatarDialog.dismiss();
					requestPermission(true);
					break;
				case R.id.btn_cancel:
					avatarDialog.dismiss();
					break;
				default:
					break;
			}
		}
	}

	private void showAvatarDialog() {
		// A new dialog is built on each avatar tap, and the shared clickListener handles its three
		// buttons.
		avatarDialog = new Dialog(this, R.style.dialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.card_dialog, null);
		Button gallery = (Button) dialogView.findViewById(R.id.btn_one);
		Button camera = (Button) dialogView.findViewById(R.id.btn_two);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
		avatarDialog.setContentView(dialogView);
		avatarDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		avatarDialog.getWindow().setGravity(Gravity.BOTTOM);
		avatarDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		avatarDialog.setCanceledOnTouchOutside(true);
		avatarDialog.show();
		gallery.setOnClickListener(clickListener);
		camera.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
	}

	private void requestPermission(final boolean fromCamera) {
		if (permissionHelper == null) {
			permissionHelper = new com.alsania.permission.PermissionHelper(this);
		}
		// Camera capture asks for CAMERA, and gallery picking asks for WRITE_EXTERNAL_STORAGE.
		String[] neededPermissions = fromCamera
				? new String[]{Manifest.permission.CAMERA}
				: new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		permissionHelper.requestPermissionsFromActivity(neededPermissions, new com.alsania.permission.PermissionCallback() {

			@Override
			public void onGranted() {
				if (fromCamera) {
					takePhoto();
				} else {
					pickFromAlbum();
				}
			}

			@Override
			public void onDenied(String permanentlyDeniedPermissions) {
				String tip = fromCamera
						? getString(R.string.permission_failed_camera_avatar_note)
						: getString(R.string.permission_failed_photo_avatar_note);
				new com.alsania.permission.PermissionDeniedDialog(ChangeProfileActivity.this).showPermissionDialog(tip,
						permanentlyDeniedPermissions);
			}
		});
	}

	// 打开本地文件
	private void pickFromAlbum() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	// 打开相机
	private void takePhoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/myPhoto");
		if (!file.exists()) {
			file.mkdirs();
		}
		// Deleting any old temp file means that what onActivityResult reads for code 2 comes from
		// this capture.
		file = new File(Environment.getExternalStorageDirectory()
				+ "/myPhoto/temp");
		if (file.exists()) {
			file.delete();
		}
		Uri photoUri = Uri.fromFile(file);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			photoUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 2);
	}

}
