/*
 * Runs a full-screen camera preview and captures a photo, or lets the user pick one from the
 * gallery, then routes the image by an entry mode read from the launching intent. The surface
 * callback and onResume open the camera and apply JPEG, size and flash parameters, while onPause
 * and surfaceDestroyed release it. A capture autofocuses and then hands the JPEG bytes to
 * savePicture. savePicture writes, rotates and copies the file on a worker thread, then returns to
 * the UI thread to crop it or open a preview. A button cycles the flash mode, which is kept in
 * shared preferences between launches.
 */
package com.alsania.ui.takepicture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.AppLog;
import com.alsania.utils.PhotoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用camera得到图片
 */
@SuppressWarnings("deprecation")
public class TakePictureActivity extends BaseActivity implements
		Camera.AutoFocusCallback,
		View.OnClickListener {

	private static final String TAG = "TakePictureActivity";

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	/**
	 * True means onResume registers a new SurfaceCallback and lets surfaceCreated open the camera.
	 * onPause sets it false, so the next onResume opens the camera directly on the existing
	 * holder. surfaceDestroyed sets it back to true.
	 */
	private boolean surfaceCallbackPending = true;

	private Camera camera;

	private Camera.Parameters cameraParameters;

	/**
	 * Index passed to Camera.open when the front camera is wanted; selectCameraFacing sets it and
	 * leaves it unchanged if no camera matches.
	 */
	private int cameraId;

	private ImageView closeButton;

	private ImageView takeButton;

	private ImageView locationButton;

	private ImageView switchButton;

	private ImageView flashButton;

	private boolean isFrontCamera = false;

	private boolean flashOn = false;

	private File photoFile;

	private Bitmap bitmap;

	private Intent intent;

	/**
	 * 0 for a plain launch, or 1, 2 or 3 depending on the caller's "classname" extra; it decides
	 * where the saved or picked image goes next.
	 */
	private int pictureMode = 0;

	private int screenWidth;

	private SharedPreferences preferences;

	private SharedPreferences.Editor preferencesEditor;

	// 0: 关闭, 1: 打开, 2: 自动
	private int flashType;

	/**
	 * Together with currentFlashClickTime, requires more than 500 ms between accepted flash button
	 * taps.
	 */
	private long lastFlashClickTime;

	private long currentFlashClickTime;

	/**
	 * Lets the first switch tap through before lastSwitchTime has been set; later taps need more
	 * than 3000 ms since the last accepted one.
	 */
	private boolean isFirstSwitch = true;

	private long lastSwitchTime;
	
	private long currentSwitchTime;

	@Override
	public void refresh(Object... params) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Entry mode and flash type are read before init, which needs flashType to choose the
		// flash icon; an unknown or empty class name keeps pictureMode at 0.
		setContentView(R.layout.picture_audio);
		intent = getIntent();
		String className = intent.getStringExtra("classname");
		AppLog.logDebug(TAG, "className = " + className);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		if (!TextUtils.isEmpty(className)) {
			// 从上视频播间进入 isPutvideo = 1;
			if ("PutvideoActivity".equals(className)) {
				pictureMode = 1;
			} else if ("ActvyPersonActivity".equals(className)) {
				pictureMode = 2;
			} else if ("ApplyActivity".equals(className)) {
				pictureMode = 3;
			}
		}
		preferences = getSharedPreferences("picture",
				Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Defaults to 2 (auto) when no choice has been saved yet.
		flashType = preferences.getInt("flash_type", 2);
		AppLog.logDebug(TAG, "flashType = " + flashType);
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		surfaceView = (SurfaceView) this.findViewById(R.id.picture_surfaceview);
		closeButton = (ImageView) findViewById(R.id.iv_close_take_pictrue);
		takeButton = (ImageView) findViewById(R.id.iv_take_pictrue);
		locationButton = (ImageView) findViewById(R.id.iv_take_location_pictrue);
		switchButton = (ImageView) findViewById(R.id.iv_camara_swith);
		flashButton = (ImageView) findViewById(R.id.iv_flash_light);
		// A stored value outside 0 to 2 leaves the button's layout background untouched.
		switch (flashType) {
		case 1:
			flashButton.setBackgroundResource(R.drawable.flash_light_open);
			break;
		case 2:
			flashButton.setBackgroundResource(R.drawable.flash_light_auto);
			break;
		case 0:
			flashButton.setBackgroundResource(R.drawable.flash_ligth_off);
			break;

		default:
			break;
		}
		closeButton.setOnClickListener(this);
		takeButton.setOnClickListener(this);
		locationButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
	}

	/**
	 * Opens a camera only if none is held, so repeated calls from surfaceCreated and onResume do
	 * not reopen it. The front camera is opened by cameraId, while the back uses the no-argument
	 * Camera.open. Any exception releases a partly opened camera and leaves camera null, which the
	 * other methods check before use.
	 */
	private void startCamera(SurfaceHolder sh) {
		if (camera == null) {
			try {
				camera = isFrontCamera ? Camera.open(cameraId) : Camera.open();
				// The fixed 90-degree rotation suits the portrait layout; onConfigurationChanged
				// switches it to 0 for landscape.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(sh);
				camera.startPreview();
			} catch (Exception e) {
				if (camera != null) {
					camera.release();
					camera = null;
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the fetched parameters in cameraParameters, which setFlashMode later reuses for flash
	 * changes; the holder argument is not read.
	 */
	private void applyCameraParameters(SurfaceHolder holder) {
		int widthPix = 0;
		int height = 0;
		if (camera != null) {
			cameraParameters = camera.getParameters();
			cameraParameters.setPictureFormat(ImageFormat.JPEG);

			cameraParameters.setJpegQuality(100);
			Display disp = getWindowManager().getDefaultDisplay();
			widthPix = disp.getWidth();
			height = disp.getHeight();
			// On API 19 and below, the picture size is the display size with height first: a
			// 1080x1920 portrait display asks for 1920x1080. If the camera rejects the result, the
			// catch below only logs it.
			if (android.os.Build.VERSION.SDK_INT <= 19) {
				cameraParameters.setPictureSize(height, widthPix);
			}
			switch (flashType) {
			case 1:
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				break;
			case 2:
				cameraParameters
						.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				break;
			case 0:
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				break;
			default:
				break;
			}
			try {
				camera.setParameters(cameraParameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ties the surface lifecycle to the camera: creation stores the holder and opens the camera,
	 * each size change reapplies parameters, and destruction releases the camera and marks a
	 * callback as needed again.
	 */
	class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			applyCameraParameters(holder);
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			surfaceHolder = surfaceholder;
			startCamera(surfaceholder);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			surfaceCallbackPending = true;
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	protected void onResume() {
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder = surfaceHolder;
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		// When no callback is pending, the camera is opened and configured here on the current
		// holder instead of waiting for surfaceCreated.
		if (surfaceCallbackPending) {
			SurfaceCallback callback = new SurfaceCallback();
			surfaceHolder.addCallback(callback);
		}
		if (!surfaceCallbackPending) {
			startCamera(surfaceHolder);
			applyCameraParameters(surfaceHolder);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Tells the next onResume to open the camera itself; the camera is stopped and released
		// here because onResume or surfaceCreated reopens it.
		surfaceCallbackPending = false;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (camera != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				camera.setDisplayOrientation(0);
			} else {
				camera.setDisplayOrientation(90);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// Shared debounce for every button, applied before the per-button throttles below.
		if (Utils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_close_take_pictrue: // 关闭照相
			finish();
			break;
		case R.id.iv_take_location_pictrue:// 从本地图库选择图片
			Intent imageIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 11 is handled in onActivityResult.
			startActivityForResult(imageIntent, 11);
			break;
		case R.id.iv_take_pictrue: // 照像
			// Other controls stay disabled during focus and capture. restoreButtons re-enables
			// them when focus fails or saving throws, while a successful save moves on to cropping
			// or a preview.
			takeButton.setClickable(false);
			if (camera != null) {
				closeButton.setEnabled(false);
				locationButton.setEnabled(false);
				switchButton.setEnabled(false);
				flashButton.setEnabled(false);
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						// A picture is taken only when autofocus succeeds. On failure nothing is
						// captured and the buttons are enabled again.
						if (success && camera != null) {
							camera.takePicture(null, null, new PictureCallback());
						} else {
							restoreButtons();
						}
					}
				});
			} else {
				// Without a camera nothing is captured, so the take button becomes clickable again
				// at once.
				takeButton.setClickable(true);
			}
			break;
		case R.id.iv_camara_swith: // 前後置摄像头切换
			currentSwitchTime = System.currentTimeMillis();
			// Example: an accepted tap at 0 ms followed by one at 2500 ms; the second is ignored
			// because 2500 is not more than 3000.
			if (isFirstSwitch || (currentSwitchTime - lastSwitchTime > 3000)) {
				AppLog.logDebug(TAG, "摄像头转换");
				lastSwitchTime = System.currentTimeMillis();
				isFirstSwitch = false;
				try {
					if (Camera.getNumberOfCameras() == 1) {
						Toast.makeText(TakePictureActivity.this,
								R.string.no_camera_1, Toast.LENGTH_SHORT)
								.show();
					} else {
						// switchCamera gets the target facing before the flag flips, so if it
						// throws (caught below), isFrontCamera keeps its old value.
						switchCamera(!isFrontCamera);
						isFrontCamera = !isFrontCamera;
						// The front camera hides the flash button. Returning to the back camera
						// resets flash to auto in memory without saving it to preferences.
						if (isFrontCamera) {
							flashButton.setVisibility(View.GONE);
						} else {
							flashButton.setVisibility(View.VISIBLE);
							flashButton
									.setBackgroundResource(R.drawable.flash_light_auto);
							flashType = 2;
							setFlashMode(2);
						}
						if (flashOn == true && isFrontCamera) {
							setFlashMode(0);
							flashOn = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.iv_flash_light:
			currentFlashClickTime = System.currentTimeMillis();
			// Taps are ignored on the front camera and within 500 ms of the last accepted tap.
			if (!flashOn && !isFrontCamera
					&& (currentFlashClickTime - lastFlashClickTime > 500)) {// 非闪光灯打开
				lastFlashClickTime = System.currentTimeMillis();
				// Cycles off to auto to on and back to off, keeping the icon, flashType and camera
				// parameters in step.
				switch (flashType) {
				case 0:// 此时闪光灯关着
					flashButton.setBackgroundResource(R.drawable.flash_light_auto);
					flashType = 2;
					setFlashMode(2);
					break;
				case 1:// 此时闪光灯开着
					flashButton.setBackgroundResource(R.drawable.flash_ligth_off);
					flashType = 0;
					setFlashMode(0);
					break;
				case 2:
					flashButton.setBackgroundResource(R.drawable.flash_light_open);
					flashType = 1;
					setFlashMode(1);
					break;
				default:
					// An unexpected type returns without changing or saving anything.
					return;
				}
				// 保存闪光灯模式
				preferencesEditor.putInt("flash_type", flashType);
				// commit writes synchronously, so onCreate reads the new "flash_type" on the next
				// launch.
				preferencesEditor.commit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Receives the JPEG bytes from takePicture and passes them to savePicture; exceptions thrown
	 * before the worker thread starts are only logged.
	 */
	private final class PictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				savePicture(data);
				AppLog.logDebug(TAG, "拍照成功");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void setFlashMode(int flashTypeChange) {
		if (camera == null) {
			return;
		}
		if (cameraParameters == null) {
			cameraParameters = camera.getParameters();
		}
		if (flashTypeChange == 1) {
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		} else if (flashTypeChange == 2) {
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		} else {
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		camera.setParameters(cameraParameters);
	}

	/**
	 * 前後置摄像头切换
	 */
	@SuppressLint("NewApi")
	public void switchCamera(boolean isFrontCamera) {

		// The current camera is stopped and released before the other one is opened.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// If no camera has the wanted facing, the previous cameraId is used.
		selectCameraFacing(isFrontCamera);
		camera = Camera.open(cameraId);
		camera.setDisplayOrientation(90);
		try {
			// Preview goes to the holder stored by surfaceCreated or onResume; an IOException is
			// logged and startPreview still runs.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	/**
	 * Scans cameras in index order and keeps the first whose facing matches. With back at 0 and
	 * front at 1, asking for front sets cameraId to 1.
	 */
	private void selectCameraFacing(boolean isFontCamera) {

		int numberOfCameras = Camera.getNumberOfCameras();

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		for (int i = 0; i < numberOfCameras; i++) {

			Camera.getCameraInfo(i, cameraInfo);

			if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && isFontCamera)
					|| (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !isFontCamera)) {
				cameraId = i;
				break;
			}
		}
	}

	/**
	 * Required by AutoFocusCallback; the capture paths pass their own anonymous callbacks instead.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	private void restoreButtons() {
		takeButton.setClickable(true);
		closeButton.setEnabled(true);
		locationButton.setEnabled(true);
		switchButton.setEnabled(true);
		flashButton.setEnabled(true);
	}

	/**
	 * 把图片写到本地
	 * 
	 * @param data
	 *            图片的字节数组
	 * @throws IOException
	 */
	@SuppressWarnings("resource")
	public void savePicture(final byte[] data) throws IOException {
		// The dialog is shown on the calling thread and dismissed on the UI thread in both the
		// success and failure paths.
		Utils.showProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Date date = new Date();// 当前时间。
				// The name is a 14-digit timestamp with one-second resolution, so two captures in
				// the same second map to the same file.
				SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
				final String timestampString = sd.format(date);
				String jpgName = timestampString + ".jpg";// 图片名
				File photoDir = new File(
						Environment.getExternalStorageDirectory(),
						Environment.DIRECTORY_PICTURES);// 照片文件夹
				if (!photoDir.exists()) {
					photoDir.mkdirs();
				}
				BufferedOutputStream outBos = null;
				BufferedOutputStream inBos = null;
				FileInputStream inFis = null;
				byte[] bs = new byte[1024];
				int len = 0;
				try {
					// Raw bytes go to a fixed temp2 file at the storage root, replaced by each
					// capture, before rotation.
					File tempfile = new File(
							Environment.getExternalStorageDirectory()
									+ "/temp2");
					outBos = new BufferedOutputStream(new FileOutputStream(
							tempfile));
					outBos.write(data);
					// Back-camera shots are rotated 90 degrees. Front-camera shots are rotated
					// 270, except on models whose name contains one of the listed substrings,
					// which also get 90.
					boolean rotationflag = true;
					String mydeviceName = Build.MODEL;
					if (isFrontCamera && !mydeviceName.contains("HTC")
							&& !mydeviceName.contains("htc")
							&& !mydeviceName.contains("M040")
							&& !mydeviceName.contains("M032")) {
						rotationflag = false;
					}

					File rotateFile = null;
					if (rotationflag) {
						rotateFile = PhotoUtils.rotateImage(
								TakePictureActivity.this,
								tempfile.getPath(), 90);
					} else {
						rotateFile = PhotoUtils.rotateImage(
								TakePictureActivity.this,
								tempfile.getPath(), 270);
					}
					// The rotated file is copied in 1024-byte chunks into the Pictures folder
					// under the timestamp name.
					photoFile = new File(photoDir, jpgName);
					inFis = new FileInputStream(rotateFile);
					inBos = new BufferedOutputStream(new FileOutputStream(
							photoFile));
					while ((len = inFis.read(bs)) != -1) {
						inBos.write(bs, 0, len);
					}

					AppLog.logDebug(TAG, "jpgFile = " + photoFile.getAbsolutePath());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.dismissProgressDialog(TakePictureActivity.this);
							// The scan makes the new file visible to gallery apps.
							MediaScannerConnection.scanFile(
									TakePictureActivity.this,
									new String[] { photoFile.toString() },
									null, null);
							if (pictureMode == 1) { // 从视频播间进入
								// Mode 1 crops to a 1:1 square with output side screenWidth/4; a
								// 1080 px wide screen gives 270x270.
								Utils.cropImage(
										TakePictureActivity.this,
										Uri.fromFile(photoFile), 1, 1, screenWidth / 4, screenWidth / 4);
							} else if (pictureMode == 2
									|| pictureMode == 3) {
								// 需要返回结果的入口
								Intent intent = new Intent(
										getApplicationContext(),
										PictureAcitivityPreview.class);
								intent.putExtra("isPutvideo",
										pictureMode);
								intent.putExtra("picPath",
										photoFile.getAbsolutePath());
								// Modes 2 and 3 start the preview with request code 2, which
								// onActivityResult passes back to this activity's caller.
								startActivityForResult(intent, 2);
								finish();
							} else { // 直接从拍照进入预览
								// Mode 0 checks that a file was set, then opens the preview with
								// startActivity, so no result comes back.
								if (photoFile == null) {
									return;
								}
								Intent intent = new Intent(
										getApplicationContext(),
										PictureAcitivityPreview.class);
								intent.putExtra("isPutvideo",
										pictureMode);
								intent.putExtra("picPath",
										photoFile.getAbsolutePath());
								startActivity(intent);
								finish();
							}

						}
					});
				} catch (Exception e) {
					// Any failure while writing, rotating or copying shows a toast and re-enables
					// the buttons on the UI thread.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.dismissProgressDialog(TakePictureActivity.this);
							Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
							restoreButtons();
						}
					});
				} finally {
					// Streams are closed here whether or not the copy succeeded, with each close
					// failure only logged.
					try {
						if (inBos != null) {
							inBos.close();
						}
						if (outBos != null) {
							outBos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (inFis != null) {
						try {
							inFis.close();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								if (outBos != null) {
									outBos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 预览界面返回
		if (resultCode == RESULT_OK && requestCode == 2) {
			// The preview's result data is passed straight up to this activity's caller.
			setResult(RESULT_OK, data);
			finish();
		}
		// 相册选择
		if (resultCode == RESULT_OK && requestCode == 11) {
			// A null uri shows the failure toast. Otherwise the path is rotated with -1. Mode 1
			// crops the original uri, other modes open the preview with the returned file's path,
			// and any error there is swallowed.
			Uri uri = data.getData();
			if (uri == null) {
				Utils.showToast(getApplicationContext(), R.string.network_get_photo_fail);
				return;
			}
			String path = Utils.getPathFromUri(uri);
			File photo = PhotoUtils.rotateImage(TakePictureActivity.this,
					path, -1);
			if (pictureMode == 1) {
				Utils.cropImage(TakePictureActivity.this, uri, 1, 1,
						screenWidth / 4, screenWidth / 4);
			} else {
				// 放到预览界面去
				try {
					Intent intent = new Intent(getApplicationContext(),
							PictureAcitivityPreview.class);
					intent.putExtra("isPutvideo", pictureMode);
					intent.putExtra("picPath",
							photo.getAbsolutePath());
					startActivity(intent);
					finish();
				} catch (Exception e) {
				}
			}
		}
		// 封面截图完成
		if (resultCode == RESULT_OK && requestCode == 111) {
			try {

				// The crop output is read from a fixed croptemp file under myPhoto. It goes back
				// to the caller with result code 111 rather than RESULT_OK.
				File videoFramePic = PhotoUtils.rotateImage(TakePictureActivity.this,
						Environment.getExternalStorageDirectory()
								+ "/myPhoto/croptemp", -1);

				Intent intent = new Intent();
				intent.putExtra("picPath",
						videoFramePic.getAbsolutePath());
				setResult(111, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 从视频播间进入裁剪
		if (requestCode == 111 && resultCode != RESULT_OK) {
			// A cancelled or failed crop passes its result code and data back unchanged.
			setResult(resultCode, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// In mode 1 the camera key returns the last saved photo as result 111 instead of
			// capturing. Otherwise the first press autofocuses and captures. If neither applies,
			// control falls through to the back-key check.
			if (pictureMode == 1) { // 从上视频播间进入截取封面
				if (photoFile == null) {
					return true;
				}
				Intent intent = new Intent();
				intent.putExtra("picPath",
						photoFile.getAbsolutePath());
				setResult(111, intent);
				finish();
				return true;
			} else if (camera != null && event.getRepeatCount() == 0) {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success && camera != null) {
							camera.takePicture(null, null, new PictureCallback());
						}
					}
				});
				return true;
			}
			// 未处理时继续检查长按
		case KeyEvent.KEYCODE_BACK:
			// Repeat count 1 is the first auto-repeat of a held key, so a long press opens the
			// save prompt; a single press goes to the default handling.
			if (event.getRepeatCount() == 1) {
				showSavePhotoDialog();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showSavePhotoDialog() {
		// Finishes the activity only when the dialog reports true; the final true argument is
		// passed through to Utils.showCustomDialog.
		Utils.showCustomDialog(TakePictureActivity.this, getString(R.string.prompt),
				getString(R.string.save_photo_alert), getString(R.string.negative),
				getResources().getColor(R.color.custom_dialog_negative),
				getString(R.string.positive),
				getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {
					@Override
					public void userAction(final boolean flag) {
						if (flag) {
							finish();
						}
					}
				}, true);
	}

}
