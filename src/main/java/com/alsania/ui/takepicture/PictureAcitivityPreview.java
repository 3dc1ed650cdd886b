/*
 * Shows a captured picture and lets the user either skip straight to the upload screen or record a
 * spoken note to go with it. onCreate reads the picture path and flags from the intent and loads
 * the recording limit, and init then decodes the picture into the preview. Tapping the record icon
 * asks for microphone permission, after which startRecording and startRecorder run the recorder.
 * The recorder's per-second progress drives an elapsed/limit clock, and its amplitude feeds
 * volumeHandler. Recording ends on a second tap more than two seconds in, or when the limit is
 * reached; either way the audio and picture paths go to PictrueUploadActivity and this screen
 * finishes.
 */
package com.alsania.ui.takepicture;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionHelper;
import com.alsania.provider.FoxMessageDao;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppLog;
import com.alsania.utils.Utils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.audio.AudioRecorder;

import java.util.Formatter;
import java.util.Locale;

public class PictureAcitivityPreview extends BaseActivity implements
		View.OnClickListener {
	private Button navLeftButton;
	private TextView titleView;
	private ImageView previewImage;
	private ImageView volumeImage;
	private ImageView takeAudioImage;
	private ImageView skipImage;

	private String picturePath;

	/**
	 * Time of the latest tap on the record icon, compared with recordStartTime to enforce the
	 * two-second minimum.
	 */
	private long clickTime;
	private StringBuilder timeBuilder;
	private Formatter timeFormatter;
	/**
	 * Recording limit in seconds; onCreate overwrites this with the stored "max_duration" value,
	 * or 130 when that value is empty.
	 */
	private int maxDuration = 300;
	private Bitmap previewBitmap;
	/**
	 * Starts at -1 because each progress tick increments it before it is displayed, so the first
	 * tick shows 00.
	 */
	private int seconds = -1;
	private int minutes;
	private String audioPath;
	private long recordStartTime;
	/**
	 * True until permission is granted and recording starts; it decides whether a tap on the
	 * record icon starts or stops recording.
	 */
	private boolean notRecording = true;
	private AudioRecorder audioRecorder;
	private AnimationDrawable waveAnimation;
	/**
	 * Read from the intent only to be forwarded unchanged to the upload screen.
	 */
	private int isPutVideo;
	private boolean isFinish;
	private PermissionHelper permissionRequester;
	private float volume;
	/**
	 * Created on the main thread, so amplitude values posted from the recorder callback are
	 * handled there and can touch views.
	 */
	private Handler volumeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The float amplitude is boxed to Float when stored in msg.obj, then truncated to an
			// int: for example 2.7 becomes 2 and selects amp3. Levels 7, 8 and 10 or more hit
			// default and leave the image unchanged.
			volume = (Float) msg.obj;
			switch ((int) volume) {
			case 0:
				volumeImage.setImageResource(R.drawable.amp1);
				break;
			case 1:
				volumeImage.setImageResource(R.drawable.amp2);
				break;
			case 2:
				volumeImage.setImageResource(R.drawable.amp3);
				break;
			case 3:
				volumeImage.setImageResource(R.drawable.amp4);
				break;
			case 4:
				volumeImage.setImageResource(R.drawable.amp5);
				break;
			case 5:
				volumeImage.setImageResource(R.drawable.amp6);
				break;
			case 6:
				volumeImage.setImageResource(R.drawable.amp7);
				break;
			case 9:
				volumeImage.setImageResource(R.drawable.amp8);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private TextView lastTimeView;
	private TextView startTimeView;

	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(R.string.picture_preview_title);
		previewImage = (ImageView) findViewById(R.id.iv_picture_preview);
		volumeImage = (ImageView) findViewById(R.id.iv_audio_volume);
		takeAudioImage = (ImageView) findViewById(R.id.iv_take_audio);
		skipImage = (ImageView) findViewById(R.id.iv_picture_skip);
		lastTimeView = (TextView) findViewById(R.id.tv_audio_last_time);
		startTimeView = (TextView) findViewById(R.id.tv_startcorder_time);
		// Runs after onCreate has read picturePath, because loadPreviewBitmap returns null when
		// the path is still unset.
		previewImage.setImageBitmap(loadPreviewBitmap());
		navLeftButton.setOnClickListener(this);
		takeAudioImage.setOnClickListener(this);
		skipImage.setOnClickListener(this);
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			// When isFinish is set the screen closes directly; otherwise the user must confirm
			// leaving.
			if(!isFinish)
				showExitDialog();
			else
            	finish();
			break;
		case R.id.iv_take_audio:
			clickTime = System.currentTimeMillis();
			if (notRecording) {
				requestRecordPermission();
			} else {
				// A second tap stops recording only if more than 2000 ms have passed; a tap 1500
				// ms in shows the too-short message, and the recorder keeps running.
				if (clickTime - recordStartTime > 2000) {
					audioRecorder.stop(new AudioRecorder.OnAudioSavedListener() {
						@Override
						public void onSaved(String path) {
							audioPath = path;
							Intent intent = new Intent(
									PictureAcitivityPreview.this,
									PictrueUploadActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("audiopath", audioPath);
							bundle.putString("picPath", picturePath);
							bundle.putInt("isPutvideo", isPutVideo);
							intent.putExtras(bundle);
							startActivity(intent);
							lastTimeView.setVisibility(View.GONE);
							startTimeView.setVisibility(View.GONE);
							volumeImage.setVisibility(View.GONE);
							waveAnimation.stop();
							PictureAcitivityPreview.this.finish();
						}
					});
				} else {
					Toast.makeText(PictureAcitivityPreview.this,
							R.string.time_so_short, Toast.LENGTH_SHORT).show();
					volumeImage.setVisibility(View.VISIBLE);
					skipImage.setVisibility(View.GONE);
					startTimeView.setVisibility(View.VISIBLE);
					navLeftButton.setEnabled(true);
					skipImage.setEnabled(true);
				}

			}
			break;
		case R.id.iv_picture_skip:
			// Skipping sends no audio path but does forward the isfinish flag, which the recorded
			// path does not.
			Intent intent = new Intent(this, PictrueUploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("picPath", picturePath);
			bundle.putInt("isPutvideo", isPutVideo);
			bundle.putBoolean("isfinish", isFinish);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * @param n
	 *            决定是否变成2位数；00、01、02……
	 */
	private String twoDigits(int n) {
		// Integer division tests for a single digit: 7/10 is 0, giving "07", while 12/10 is 1,
		// giving "12".
		return (n / 10 == 0) ? ("0" + n) : (n + "");
	}

	private void showExitDialog() {
		Utils.showDialog(this, getString(R.string.prompt),
				getString(R.string.is_tackphoto_new), getString(R.string.not),
				getResources().getColor(R.color.custom_dialog_negative),
				getString(R.string.right),
				getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean isNegative) {
						// Only the negative choice acts. It stops an active recording with an
						// empty callback, so the saved audio is discarded, and then closes the
						// screen.
						if (isNegative) {
							if (!notRecording) {
								notRecording = true;
								audioRecorder.stop(new AudioRecorder.OnAudioSavedListener() {
									@Override
									public void onSaved(String path) {
									}
								});
							}
							PictureAcitivityPreview.this.finish();
						}
					}
				}, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.picture_audio_preview);
		// The launching intent must carry extras; without them bundle is null and containsKey
		// throws a NullPointerException.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("picPath")) {
			picturePath = bundle.getString("picPath");
		}
		if (bundle.containsKey("isPutvideo")) {
			isPutVideo = bundle.getInt("isPutvideo");
		}
		isFinish = bundle.getBoolean("isfinish",false);
		FoxMessageDao foxMessageDao = FoxMessageDao.getInstance();
		// The stored value is parsed as whole seconds, and a non-numeric value would throw
		// NumberFormatException here.
		maxDuration = !TextUtils.isEmpty(foxMessageDao.getReplyContent(132,
				"max_duration")) ? Integer.parseInt(foxMessageDao
				.getReplyContent(132, "max_duration")) : 130;
		if (!TextUtils.isEmpty(foxMessageDao.getReplyContent(132,
				"min_duration"))) {
			Integer.parseInt(foxMessageDao.getReplyContent(132, "min_duration"));
		}

		audioRecorder = new AudioRecorder(this);
		timeBuilder = new StringBuilder();
		// The Formatter writes into timeBuilder, which formatDuration clears before each use.
		timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

		init();
		super.onCreate(savedInstanceState);

	}

	public Bitmap loadPreviewBitmap() {
		Log.i("tag", "----byte2Bitmap-----" + picturePath);
		if (picturePath != null) {

			// decodeFile yields null if the file cannot be decoded. The result is kept in a field
			// so onDestroy can recycle it.
			previewBitmap = BitmapFactory.decodeFile(picturePath);

			return previewBitmap;
		}
		return null;
	}

	private void requestRecordPermission() {
		// The helper is created lazily on the first record tap and reused, and
		// onRequestPermissionsResult forwards results to it.
		if (permissionRequester == null) {
			permissionRequester = new PermissionHelper(this);
		}
		permissionRequester.requestPermissionsFromActivity(
				new String[]{Manifest.permission.RECORD_AUDIO},
				new PermissionCallback() {
					@Override
					public void onGranted() {
						startRecording();
					}
					// A denial leaves notRecording true, so the next tap asks again.
					@Override
					public void onDenied(String deniedPermission) {}
				});
	}

	private void startRecording() {
		recordStartTime = System.currentTimeMillis();
		notRecording = false;
		startRecorder();
		// The icon is swapped for an animation resource so getDrawable returns an
		// AnimationDrawable; stopping a running one first makes start replay it from the first
		// frame.
		takeAudioImage.setImageResource(R.anim.audio_animation);
		waveAnimation = (AnimationDrawable) takeAudioImage.getDrawable();
		if (waveAnimation.isRunning()) {
			waveAnimation.stop();
		}
		waveAnimation.start();
		// While recording, the back button in the nav bar and skip are disabled, so recording ends
		// only through the record icon, the limit, or the hardware back key's dialog.
		navLeftButton.setEnabled(false);
		skipImage.setEnabled(false);
		skipImage.setVisibility(View.GONE);
		volumeImage.setVisibility(View.VISIBLE);
		startTimeView.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onDestroy() {
		// Frees the decoded picture's pixel memory and clears the field so it is not recycled
		// twice.
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		previewImage.setImageBitmap(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts once per press, not to auto-repeats while the key is held;
		// returning true consumes the event after showing the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(!isFinish)
				showExitDialog();
			else
				return super.onKeyDown(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private String formatDuration(final int duration) {
		int seconds = duration % 60;
		int minutes = (duration / 60) % 60;
		int hours = duration / 3600;
		// Clears the text from the previous call, since the Formatter appends. For example 130
		// gives "02:10", and 3725 gives hours 1, minutes 2, seconds 5, so "1:02:05".
		timeBuilder.setLength(0);
		return hours > 0 ? timeFormatter.format("%d:%02d:%02d", hours,
				minutes, seconds).toString() : timeFormatter.format(
				"%02d:%02d", minutes, seconds).toString();
	}

	private void startRecorder() {
		audioRecorder.startRecord(
				new AudioRecorder.PlayStateListener() {
					@Override
					public void onProgress(int elapsed) {
						// Advances the minute/second counters first, so the text below shows the
						// updated elapsed time.
						PictureAcitivityPreview.this.onSecondElapsed(elapsed);
						runOnUiThread(new Runnable() {
							public void run() {
								startTimeView.setText(twoDigits(minutes) + ":" + twoDigits(seconds) + "/" + formatDuration(maxDuration));
								// Remaining seconds are the limit minus elapsed time. With a limit
								// of 130, at 02:05 the remaining time is 5 and the countdown
								// appears; it appears only for 1 to 10 seconds left.
								if (maxDuration - (seconds + minutes * 60) > 0
										&& maxDuration - (seconds + minutes * 60) <= 10) {
									lastTimeView.setVisibility(View.VISIBLE);
									lastTimeView.setText(PictureAcitivityPreview.this.getString(R.string.record_time_remain)
											+ (maxDuration - (seconds + minutes * 60))
											+ PictureAcitivityPreview.this.getString(R.string.record_time_remain2));
								} else if ((maxDuration - (seconds + minutes * 60)) == 0) {
									audioRecorder.stop(new AudioRecorder.OnAudioSavedListener() {
												@Override
												public void onSaved(String path) {
													audioPath = path;
													Intent intent = new Intent(PictureAcitivityPreview.this, PictrueUploadActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("audiopath",audioPath);
													bundle.putString("picPath",picturePath);
													bundle.putInt("isPutvideo",isPutVideo);
													intent.putExtras(bundle);
													startActivity(intent);
													lastTimeView.setVisibility(View.GONE);
													startTimeView.setVisibility(View.GONE);
													volumeImage.setVisibility(View.GONE);
													waveAnimation.stop();
													PictureAcitivityPreview.this.finish();
												}
									});
								}
							}
						});
					}

					@Override
					public void onError(int errorCode, String message) {
						AppLog.logInfo("PictureAcitivityPreview", "second = Error");

					}
				},
				maxDuration * 1000,
				new AudioRecorder.AmplitudeListener() {

					@Override
					public void onAmplitude(float amplitude) {
						// obtainMessage reuses a pooled Message, and the value is shown when the
						// handler runs on the main thread.
						Message msg = volumeHandler.obtainMessage();
						msg.obj = amplitude;
						volumeHandler.sendMessage(msg);

					}
				});
	}

	/**
	 * Each call adds one second to the counter; when it reaches 60 it resets to 0 and minutes
	 * increases, so 59 followed by one tick reads 01:00.
	 */
	public void onSecondElapsed(int seconds) {
		this.seconds++;
		if (this.seconds >= 60){
			this.seconds = 0;
			minutes++;
		}
	}

}
