/*
 * Collects a nickname, gender and optional avatar as the last step of registration, then registers
 * the account. onCreate reads credentials, register type, room id, gender and promo code from the
 * intent and calls init, which builds the form. Finish validates the nickname and gender and sends
 * a nickname check (10054, pendingRequest 2); refresh, on success, sends the registration (10030,
 * pendingRequest 3) and, on its success, saves the login, opens LoadingActivity, starts the
 * service and finishes. The requesting flag blocks a second request while one is pending. The
 * avatar goes from chooser dialog to permission, camera or gallery, crop, and back through
 * onActivityResult.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppLog;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NickNamAfterRegisterActivity extends BaseActivity {

	private InputMethodManager inputMethodManager;
	private Button backButton;
	private Button finishButton;
	private EditText nicknameEdit;
	private ImageView avatarView;
	private int screenWidth;
	private LinearLayout manLayout, womanLayout;
	/**
	 * 1 is set by the man option and 2 by the woman option; finish rejects any other value.
	 */
	protected int gender;
	private String nickname = "";
    private int roomId;
    private String registerType;
    private String account;
    private String password;
    private String promoCode;
	/**
	 * Set when a request is sent and cleared at the start of refresh, so repeated taps on finish
	 * send only one request.
	 */
	private boolean requesting;
	private String refereeShowId = "";
	/**
	 * Stays null until a cropped image is read back in onActivityResult; register sends it as it
	 * stands.
	 */
	private String avatarPath;
	private Context context;
	private ImageView manSelectIcon, womanSelectIcon;
	private Calendar birthdayCalendar;
	private Date birthday;  // 生日
	private PermissionHelper permissionHelper;
	private Bitmap avatarBitmap;
	/**
	 * 2 marks a pending nickname check and 3 a pending registration; refresh uses it to pick the
	 * next step.
	 */
	private int pendingRequest;
	private TextWatcher nicknameWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only the button background changes; the finish click still runs its own checks
			// whatever the button looks like.
			updateFinishButton(!TextUtils.isEmpty(nicknameEdit.getText()));
		}
	};

	/**
	 * Shows a bottom sheet: btn_one leads to the gallery, btn_two to the camera, each closing the
	 * sheet after asking for permission.
	 */
	private void showAvatarChooser() {
		final Dialog cardSelectDialog = new Dialog(this,
				R.style.dialog);
		LayoutInflater minflater = LayoutInflater.from(this);
		View view = minflater.inflate(R.layout.card_dialog, null);
		TextView btn_one = (TextView) view.findViewById(R.id.btn_one);
		TextView btn_two = (TextView) view.findViewById(R.id.btn_two);
		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		cardSelectDialog.setContentView(view);
		cardSelectDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		cardSelectDialog.getWindow().setGravity(Gravity.BOTTOM);
		cardSelectDialog.getWindow().setWindowAnimations(
				R.style.animationStyle);
		cardSelectDialog.setCanceledOnTouchOutside(true);
		cardSelectDialog.show();
		btn_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestPermissionAndOpen(false);
				cardSelectDialog.dismiss();
			}
		});
		btn_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestPermissionAndOpen(true);
				cardSelectDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cardSelectDialog.dismiss();
			}
		});
	}

	private void pickPhotoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result comes back to onActivityResult under request code 11.
		startActivityForResult(intent, 11);
	}

	// 请求相机或存储权限，获得后打开相机或相册
	private void requestPermissionAndOpen(final boolean camera) {
		// Created on first use and kept, so onRequestPermissionsResult can forward the system
		// result to the same helper.
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(this);
		}
		// The camera path asks for CAMERA and the gallery path for WRITE_EXTERNAL_STORAGE; on
		// denial a dialog shows a reason matching the path taken.
		String permission = camera ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;

		permissionHelper.requestPermissionsFromActivity(new String[]{permission}, new PermissionCallback() {

			@Override
			public void onGranted() {
				if (camera)
					openCamera();
				else
					pickPhotoFromGallery();
			}

			@Override
			public void onDenied(String s) {
				String failedReason = camera ? getString(R.string.permission_failed_camera_avatar_note)
						: getString(R.string.permission_failed_photo_avatar_note);
				PermissionDeniedDialog dialog = new PermissionDeniedDialog(NickNamAfterRegisterActivity.this);
				dialog.showPermissionDialog(failedReason, s);
			}
		});
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The system camera package is used when installed; otherwise any app that handles the
		// capture intent may answer.
		if (getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
			intent.setPackage("com.android.camera");
		}
		File destDir = new File(Environment.getExternalStorageDirectory()
				+ "/myPhoto");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File picture = new File(Environment.getExternalStorageDirectory()
				+ "/myPhoto/temp");
		// An old temp photo is removed first so onActivityResult cannot read a stale image after
		// the capture.
		if (picture.exists()) {
			picture.delete();
		}
		Uri imageUri = Uri.fromFile(picture);
		if (Build.VERSION.SDK_INT >= 24){
			imageUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName()+".fileprovider", picture);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 22);
	}

	/**
	 * Sends every collected field, including the fixed birthday and the stored location;
	 * pendingRequest 3 tells refresh that this response finishes registration.
	 */
	private void register() {
		if (!requesting) {
			requesting = true;
			Utils.showProgressDialog(this, getString(R.string.registering),
					false, false);

			HashMap<Object, Object> map = new HashMap<>();
			map.put("account", account);
			map.put("password", password);
			map.put("type", registerType);
			map.put("nickname", nickname);
			map.put("avatar", avatarPath);
            map.put("roomid", roomId);
			map.put("birthday", birthday);
			map.put("gender", gender);
			map.put("referee_showid", refereeShowId);
            map.put("promocode", promoCode);
			map.put("location", AppPrefs.location);
			ServiceRequest mServiceRequest = new ServiceRequest(
					10030, map);
			pendingRequest = 3;
			addTask(mServiceRequest, this);
		}
	}

	/**
	 * The nickname is checked on the server before registering; a success response makes refresh
	 * call register.
	 */
	private void checkNickname() {
		if (!requesting) {
			requesting = true;
			Utils.showProgressDialog(this, getString(R.string.check_nickname), false,
					false);

			HashMap<Object, Object> map = new HashMap<>();
			map.put("value", nickname);
			map.put("type", "nickname");
			ServiceRequest mServiceRequest = new ServiceRequest(
					10054, map);
			pendingRequest = 2;
			addTask(mServiceRequest, this);
		}
	}

	protected void updateFinishButton(boolean enable) {
		if (enable) {
			finishButton.setBackgroundResource(R.drawable.register_finish_bg);
		} else {
			finishButton
					.setBackgroundResource(R.drawable.register_finish_wait_bg);
		}
	}

	@Override
	public void init() {
		setContentView(R.layout.register_step3);
		backButton = (Button) findViewById(R.id.btn_nav_left);
		TextView txtPageTitle = (TextView) findViewById(R.id.tv_nav_title);
		txtPageTitle.setText(getString(R.string.register_info));
		finishButton = (Button) findViewById(R.id.btn_register_finish);
		finishButton.setText(getString(R.string.finish));
		finishButton.setVisibility(View.VISIBLE);
		nicknameEdit = (EditText) findViewById(R.id.et_register_nickname);
		avatarView = (ImageView) findViewById(R.id.iv_register_avatar);
		womanLayout = (LinearLayout) findViewById(R.id.ll_register_gender_woman);
		manLayout = (LinearLayout) findViewById(R.id.ll_register_gender_man);
		manSelectIcon = (ImageView) findViewById(R.id.im_select_man);
		womanSelectIcon = (ImageView) findViewById(R.id.im_select_woman);
		birthdayCalendar = Calendar.getInstance();
		// A fixed default birthday is set here and sent unchanged by register.
		birthdayCalendar.set(1990, 5, 15);
		birthday = birthdayCalendar.getTime();

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(
						nicknameEdit.getWindowToken(), 0);
				finish();
			}
		});
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				  // The text is trimmed first, so "  ab  " passes as "ab"; "a" (length 1) or a
				  // 21-character name gets the error toast, and the gender check only runs after
				  // both length checks pass.
				  nickname = nicknameEdit.getText()
						.toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					Utils.showToast(context, getString(R.string.input_nickname));
				} else if (nickname.length() > 20 || nickname.length() < 2) {
					Utils.showToast(context, getString(R.string.error_nickname));
				}else if(gender!=1&&gender!=2){
					Utils.showToast(context, getString(R.string.select_gender));
				} else {
					inputMethodManager.hideSoftInputFromWindow(
							nicknameEdit.getWindowToken(), 0);
					checkNickname();
				}
			}
		});

		avatarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAvatarChooser();
			}
		});
		nicknameEdit.addTextChangedListener(nicknameWatcher);
		// This overrides the gender read from the intent in onCreate, so the form always starts
		// with the man option selected.
		gender = 1;
		womanSelectIcon.setSelected(false);
		manSelectIcon.setSelected(true);
		womanLayout.setOnClickListener(new OnClickListener() {           // 选择女生

			@Override
			public void onClick(View arg0) {
				gender = 2;
				womanSelectIcon.setSelected(true);
				manSelectIcon.setSelected(false);
			}
		});
		manLayout.setOnClickListener(new OnClickListener() {      // 选择男生

			@Override
			public void onClick(View arg0) {
				gender = 1;
				womanSelectIcon.setSelected(false);
				manSelectIcon.setSelected(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 11 is a gallery pick: it is cropped 1:1 to a square of screenWidth/4, for example
		// 270 pixels on a 1080-wide screen.
		if (resultCode == RESULT_OK && requestCode == 11) {
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showToast(getApplicationContext(),
						getString(R.string.network_get_photo_fail));
				return;
			}
			String path = Utils.getPathFromUri(uri);
			Utils.cropImageFromPath(this, path,
					1, 1, screenWidth / 4, screenWidth / 4);
		}
		// Code 111 reads the image saved under myPhoto/croptemp; any failure leaves avatarPath and
		// avatarBitmap as they were.
		if (resultCode == RESULT_OK && requestCode == 111) {
			try {
				File files = PhotoUtils.getPhotoFile(this, Environment.getExternalStorageDirectory()
						+ "/myPhoto/croptemp", -1);
				avatarPath = files.getPath();
				avatarBitmap = BitmapFactory.decodeFile(avatarPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Code 22 is a camera capture: the temp file gets the same URI handling as in openCamera
		// and goes to the same crop; failures are dropped silently.
		if (resultCode == RESULT_OK && requestCode == 22) {
			try {
				File file = PhotoUtils.getPhotoFile(getApplicationContext(), Environment.getExternalStorageDirectory()
						+ "/myPhoto/temp", -1);
				Uri imageUri = Uri.fromFile(file);
				if (Build.VERSION.SDK_INT >= 24){
					imageUri = FileProvider.getUriForFile(this, ShowSelfApp.getInstance().getPackageName()+".fileprovider", file);
				}
				Utils.cropImageFromUri(this, imageUri, 1, 1, screenWidth / 4,
						screenWidth / 4);
			} catch (Exception e) {
			}
		}
		// The round avatar is drawn only once both a path and a decoded bitmap exist, which after
		// these branches happens only through the code 111 path.
		if (!TextUtils.isEmpty(avatarPath) && avatarBitmap != null && avatarView != null) {
			avatarView.setImageBitmap(Utils.toRoundBitmap(avatarBitmap, 0f));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// The screen width sets the crop output size used in onActivityResult.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        Intent intent = getIntent();
        roomId = intent.getIntExtra("roomid", 0);
        registerType = intent.getStringExtra("registerType");
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("password");
		// This value is overwritten with 1 when init runs next.
		gender = intent.getIntExtra("gender", 1);
        promoCode = intent.getStringExtra("promocode");
		init();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper's return value is not acted on; forwarding is what lets the pending callback
		// fire.
		if (permissionHelper != null && !permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
		}
	}

	@Override
	public void refresh(Object... params) {
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(context);
		// Clearing the flag before handling the result lets the chained register call go through
		// after a successful nickname check.
		requesting = false;
		int mehtodId = (Integer) params[0];
		HashMap<String, Object> mHashMap = (HashMap<String, Object>) params[1];
		if (mHashMap == null)
			return;
		if (mehtodId == 10030
				|| mehtodId == 10054) {
			Integer statusCode = (Integer) mHashMap
					.get(NetConfig.StatusCodeKey);
			String message = (String) mHashMap.get(NetConfig.MessageKey);
			// The request id only decides whether the response is handled; pendingRequest decides
			// what to do with it. Registration success stores the account with login type 0,
			// passes roomId to LoadingActivity and clears temp photos after finishing; any
			// non-zero status shows the server message instead.
			if (statusCode == 0 && pendingRequest == 3) {
				UserLoginPrefs up = UserLoginPrefs.getInstance();
				up.setLoginType(0);
				up.setAccount(0, account, password);
				Utils.showToast(this, getString(R.string.register_succ));
                AppLog.logDebug("roomid", getClass().getSimpleName() + "  roomid is " + roomId);
                Intent intent = new Intent(this, LoadingActivity.class);
                intent.putExtra("roomid", roomId);
				startActivity(intent);
				ShowSelfApp.setAppLaunched(false);
				startService(new Intent(getApplicationContext(),
						ShowselfService.class));
				finish();
				PhotoUtils.clearTempFiles();
			} else if (statusCode == 0 && pendingRequest == 2) {
				register();
			} else if ((statusCode != 0 && pendingRequest == 3) ||
					(statusCode != 0 && pendingRequest == 2)) {
				Utils.showToast(this, message);
			}
		}
	}

}
