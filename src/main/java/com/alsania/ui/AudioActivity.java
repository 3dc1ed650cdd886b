/*
 * Drives a screen for recording, reviewing and publishing a voice clip. init wires the views and
 * one AudioRecorder, and onClick steps through the ready, recording and hasRecorded flags: the
 * first start/stop press begins recording, and the second stops it, keeps the saved path and the
 * elapsed time, and enables play and re-record. The recording and playback callbacks advance the
 * shared seconds/minutes counters and post the clock text to the UI thread, while amplitude values
 * pass through a Handler that picks a level image. Publishing sends the tag, the description, the
 * path and the saved duration as a service request and shows a spinner that refresh closes.
 * Leaving after a recording asks for confirmation and, once confirmed, deletes the local file.
 */
package com.alsania.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.audio.AudioRecorder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * 语音直播界面
 */
public class AudioActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One recorder handles both capture and playback; it is created in init, so onCreate must call
	 * init before installing the completion listener.
	 */
	private AudioRecorder recorder;
	/**
	 * 开始、发布按钮
	 */
	private Button startStopButton, playButton, replayButton,
			navLeftButton, navRightButton;

	/**
	 * 标签的View
	 **/
	private TextView tagsView,
	timeView,
	// 最大字数View
	maxNumberView;

	/**
	 * 编辑框的View
	 **/
	private EditText describeEditText;

	/**
	 * 振幅的View
	 **/
	private ImageView decibelView;

	/**
	 * 最大字数
	 **/
	private int maxLength = 50;

	/**
	 * 时间
	 **/
	private int seconds = 0, minutes, savedSeconds, savedMinutes;

	/** 记录文件路径 **/
	private String recordPath;

	/**
	 * 等待状态，录音状态
	 **/
	private boolean ready = true, recording = false, hasRecorded = false;

	/**
	 * 振幅
	 **/
	private float amplitude;

	/**
	 * 第一次播放录音
	 **/
	private boolean firstPlay = true;
	/** 录音文件 **/
	private File recordFile;

	/**
	 * Strip of tag choices, shown when the tag label is tapped and hidden again once a tag is
	 * picked.
	 */
	private HorizontalScrollView tagsScrollView;
	/**
	 * Filled in init from a string-array resource; onClick reads indexes 0 to 4, so the array
	 * needs at least five entries.
	 */
	public static String[] tags;

	/**
	 * 格式化器 对象
	 **/
	private Formatter formatter;
	/**
	 * Backing buffer for formatter; formatTime clears it before each call, so the formatter's text
	 * holds only the latest result.
	 */
	private StringBuilder builder;

	/**
	 * Runs from onCreate after setContentView, so every id looked up here must exist in that
	 * layout. Play and replay start disabled because nothing has been recorded yet.
	 */
	@Override
	public void init() {
		tags = getResources().getStringArray(R.array.tags_array2);
		startStopButton = (Button) findViewById(R.id.audio_start_stop);
		playButton = (Button) findViewById(R.id.audio_play);
		replayButton = (Button) findViewById(R.id.audio_replay);
		tagsView = (TextView) findViewById(R.id.tv_video_tags);
		timeView = (TextView) findViewById(R.id.audio_time);
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		navRightButton.setText(R.string.publish);
		navRightButton.setVisibility(View.VISIBLE);
		describeEditText = (EditText) findViewById(R.id.et_discrible);
		maxNumberView = (TextView) findViewById(R.id.tv_max_number);
		decibelView = (ImageView) findViewById(R.id.iv_decibel);
		tagsScrollView = (HorizontalScrollView) findViewById(R.id.sl_tags);
		playButton.setBackgroundResource(R.drawable.getgold_unenabled);
		replayButton.setBackgroundResource(R.drawable.getgold_unenabled);
		playButton.setEnabled(false);
		replayButton.setEnabled(false);
		builder = new StringBuilder();
		formatter = new Formatter(builder, Locale.getDefault());
		maxNumberView.setText(String.valueOf(maxLength));
		// The description field starts unfocusable so the keyboard stays closed; the et_discrible
		// click case turns focus back on.
		describeEditText.setFocusable(false);
		describeEditText.setFocusableInTouchMode(false);
		timeView.setText("00:00/06:00");
		tagsView.requestFocus();
		findViewById(R.id.original).setOnClickListener(this);
		findViewById(R.id.music).setOnClickListener(this);
		findViewById(R.id.show).setOnClickListener(this);
		findViewById(R.id.funny).setOnClickListener(this);
		findViewById(R.id.stoy).setOnClickListener(this);
		startStopButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		replayButton.setOnClickListener(this);
		tagsView.setOnClickListener(this);
		navLeftButton.setOnClickListener(this);
		navRightButton.setOnClickListener(this);
		describeEditText.setOnClickListener(this);

		// Recording itself waits for mounted storage (audio_start_stop checks it again).
		recorder = new AudioRecorder(this);
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.ccapl_game_sd_card_insert,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.original:

			// Each tag button copies its entry into the label and collapses the choice strip.
			tagsView.setText(tags[0]);
			tagsScrollView.setVisibility(View.GONE);
			break;
		case R.id.music:
			tagsView.setText(tags[1]);
			tagsScrollView.setVisibility(View.GONE);
			break;
		case R.id.show:
			tagsView.setText(tags[2]);
			tagsScrollView.setVisibility(View.GONE);
			break;
		case R.id.funny:
			tagsView.setText(tags[3]);
			tagsScrollView.setVisibility(View.GONE);
			break;
		case R.id.stoy:
			tagsView.setText(tags[4]);
			tagsScrollView.setVisibility(View.GONE);
			break;

		case R.id.btn_nav_left:

			confirmExit();
			break;
		case R.id.btn_nav_right:
			// Publishing needs a network connection, a saved path, no recording in progress and an
			// existing file; each missing condition gets its own toast.
			if (Utils.isNetworkAvailable(this)) {
				// 发布
				if (recordPath != null) {
					recordFile = new File(recordPath);
					if (!recording && recordFile.exists()) {
						// Duration is sent in seconds from the values saved at stop, e.g. 2 min 5
						// s gives 2*60+5 = 125.
						uploadAudio(0, tagsView.getText().toString(),
								describeEditText.getText().toString(),
								recordPath, savedMinutes * 60 + savedSeconds);
						// The button stays disabled and the dialog cannot be cancelled until
						// refresh handles the reply for this request id.
						navRightButton.setEnabled(false);
						progressDialog = new ProgressDialog(this);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage(getString(R.string.uploading));
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
					} else {
						Toast.makeText(this, R.string.filenotefound,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.please_record,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, R.string.no_connectivity_internet,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_video_tags:
			tagsScrollView.setVisibility(View.VISIBLE);
			break;
		case R.id.audio_replay:

			// Taps within 3000 ms of lastClickTime are ignored; because the field is set when the
			// activity is built, a replay tap in the first three seconds also does nothing.
			if (System.currentTimeMillis() - lastClickTime < 3000)
				return;
			startStopButton.setBackgroundResource(R.drawable.getgold_enabled);
			startStopButton.setEnabled(true);
			playButton.setBackgroundResource(R.drawable.getgold_unenabled);

			playButton.setEnabled(false);
			playButton.setText(R.string.player);
			lastClickTime = System.currentTimeMillis();
			playButton.setEnabled(false);
			// Stops the current recorder and deletes the file it reports, then restarts recording
			// from 00:00 with the flags set as in a fresh start.
			recorder.stop(new AudioRecorder.OnAudioSavedListener() {

				@Override
				public void onSaved(String path) {
					File recordFile = new File(path);
					if (recordFile.exists()) {
						recordFile.delete();
					}
				}
			});
			seconds = 0;
			minutes = 0;
			startRecording();
			startStopButton.setText(R.string.finish);
			recording = true;
			ready = false;
			break;

		case R.id.audio_start_stop:
			// 是否加载录音控件
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// First press: start recording and lock play and replay. hasRecorded makes leaving
				// ask for confirmation.
				if (ready) {
					startStopButton.setText(R.string.finish);
					startRecording();
					recording = true;
					ready = false;
					// 如果已经录制，不可再播放
					hasRecorded = true;
					playButton
							.setBackgroundResource(R.drawable.getgold_unenabled);

					playButton.setEnabled(false);
					replayButton
							.setBackgroundResource(R.drawable.getgold_unenabled);

					replayButton.setEnabled(false);
					// Returning here matters because recording is now true, and falling through
					// would stop the recording at once.
					return;
				}
				// 录音中点击，自动停止下一步
				if (recording) {
					// recordPath is set only when the recorder reports the saved path through this
					// callback.
					recorder.stop(new AudioRecorder.OnAudioSavedListener() {
						@Override
						public void onSaved(String path) {
							recordPath = path;
						}

					});
					// The elapsed time is copied because playback resets and reuses seconds and
					// minutes.
					savedSeconds = seconds;
					savedMinutes = minutes;
					// Shows zero elapsed against the recorded length, e.g. 1 min 7 s gives
					// "00:00/01:07".
					timeView.setText("00:00" + "/" + twoDigits(savedMinutes)
							+ ":" + twoDigits(savedSeconds));
					recording = false;

					startStopButton
							.setBackgroundResource(R.drawable.getgold_unenabled);

					// ready stays false, so start/stop stays off until replay turns it back on.
					startStopButton.setEnabled(false);
					playButton
							.setBackgroundResource(R.drawable.getgold_enabled);

					playButton.setEnabled(true);
					replayButton
							.setBackgroundResource(R.drawable.getgold_enabled);
					replayButton.setEnabled(true);

				}
			} else {
				Toast.makeText(this, R.string.ccapl_game_sd_card_insert,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.audio_play:
			// A completed or not-yet-started clip begins playing from the start; otherwise the
			// button toggles pause and resume and swaps its label.
			if (recorder.isCompleted() || firstPlay) {
				startPlayback();
				firstPlay = false;
				return;
			}

			if (recorder.isPlaying()) {
				recorder.pause();
				playButton.setText(R.string.player);
			} else {
				recorder.resume();
				playButton.setText(R.string.talant_pause);
			}
			break;
		// Tapping the description makes it focusable, opens the soft keyboard and attaches a
		// length watcher.
		case R.id.et_discrible:
			describeEditText.setFocusable(true);
			describeEditText.setFocusableInTouchMode(true);
			describeEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) describeEditText
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(describeEditText, 0);
			describeEditText.addTextChangedListener(new TextWatcher() {

				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Remaining characters are the limit minus the current length, e.g. 50 - 47 =
					// 3.
					int length = maxLength - s.length();
					maxNumberView.setText("" + length);
					selectionStart = describeEditText.getSelectionStart();
					selectionEnd = describeEditText.getSelectionEnd();
					// When the text passes the limit, the character before the cursor is removed
					// and the text and cursor are written back.
					if (temp.length() > maxLength) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						describeEditText.setText(s);
						describeEditText.setSelection(tempSelection);
					}
				}

			});
			break;
		default:
			break;
		}
	}

	/**
	 * setContentView must come before init, and init before setCompletionListener, which uses the
	 * recorder init creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.audiotest);
		// 输入法弹出时调整布局
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init();
		// When playback ends, the recorder is stopped, the label is reset, the recorded length is
		// shown, and firstPlay is set so the next tap replays from the start.
		recorder.setCompletionListener(new AudioRecorder.CompletionListener() {

			@Override
			public void onCompletion() {
				recorder.stop(null);
				playButton.setText(R.string.player);
				timeView.setText("00:00" + "/" + twoDigits(savedMinutes) + ":"
						+ twoDigits(savedSeconds));
				firstPlay = true;
			}

		});

		super.onCreate(savedInstanceState);
	}

	/** 每秒执行相关操作 **/
	public void advanceTime(int seconds) {
		this.seconds++;
		if (this.seconds >= 60) {
			this.seconds = 0;
			minutes++;
		}
	}

	/**
	 * Progress callbacks advance the counters and update the clock through runOnUiThread, because
	 * views must change on the UI thread; amplitude values go through handler for the same reason.
	 */
	private void startRecording() {
		recorder.startRecord(new AudioRecorder.PlayStateListener() {
			@Override
			public void onProgress(int progress) {
				advanceTime(progress);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timeView.setText(twoDigits(minutes) + ":"
								+ twoDigits(seconds) + "/06:00");
					}
				});
			}

			@Override
			public void onError(int max, String tips) {
			}
		}, 60000, new AudioRecorder.AmplitudeListener() {

			@Override
			public void onAmplitude(float amplitude) {
				// 计算动画
				Message msg = handler.obtainMessage();
				msg.obj = amplitude;
				handler.sendMessage(msg);
			}

		});
	}

	/** 振幅变化的 Handler **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			amplitude = ((Float) msg.obj).floatValue();
			// The amplitude is truncated to an int, and each pair of values maps to one image,
			// e.g. 4.7 becomes 4 and shows amp3; values outside 0 to 9 leave the image unchanged.
			switch ((int) amplitude) {
			case 0:
			case 1:
				decibelView.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				decibelView.setImageResource(R.drawable.amp2);
				break;
			case 4:
			case 5:
				decibelView.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				decibelView.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				decibelView.setImageResource(R.drawable.amp5);
				break;
			}
			super.handleMessage(msg);
		}

	};

	/** 上传录音 **/
	private void uploadAudio(int id, String tags, String crib, String r_url,
			int time_leng) {

		// 参数的键值对
		final HashMap<Object, Object> map = new HashMap<Object, Object>();
		// Request parameters: the id, the tag label, the description, the local file path and the
		// duration in seconds.
		map.put("aid", id);
		map.put("tags", tags);
		map.put("note", crib);
		map.put("path", r_url);
		map.put("duration", time_leng);
		// 设置 请求任务
		addTask(new ServiceRequest(10095, map), this);
	}

	/** 将时间日期格式转化 **/
	private Formatter formatTime(int leng) {

		// leng is in milliseconds, e.g. 3725000 gives 3725 s, which is 1 h 2 min 5 s and prints
		// "1:02:05"; 65000 prints "01:05".
		int seconds = leng / 1000;
		int min_seconds = seconds % 60;
		int min = seconds / 60 % 60;
		int hour = seconds / 3600;
		// Clears the shared buffer so the new text does not follow the previous result.
		builder.setLength(0);
		return hour > 0 ? formatter.format("%d:%02d:%02d", hour, min,
				min_seconds) : formatter.format("%02d:%02d", min, min_seconds);
	}

	/**
	 * toString copies the text right away, so two calls in one expression each keep their own
	 * value despite the shared buffer.
	 */
	private String formatDuration(int duration) {
		return formatTime(duration).toString();
	}

	/** 开始播放 **/
	private void startPlayback() {
		try {
			// Counters restart at zero for playback; the recorded length was saved separately when
			// recording stopped.
			seconds = 0;
			minutes = 0;
			recorder.play(new AudioRecorder.PlayStateListener() {

				@Override
				public void onProgress(int progress) {
					advanceTime(progress);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The clock shows the playback position over the total length, both
							// read from the recorder in milliseconds.
							timeView.setText(formatDuration(recorder.getCurrentPosition())
									+ "/" + formatDuration(recorder.getDuration()));

						}
					});
				}

				@Override
				public void onError(int max, String tips) {

				}

			});
		} catch (FileNotFoundException e) {
			// Each failure from play shows the same missing-file toast.
			Toast.makeText(this, R.string.notFile, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Toast.makeText(this, R.string.notFile, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Toast.makeText(this, R.string.notFile, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(this, R.string.notFile, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		playButton.setText(R.string.talant_pause);
	}

	/**
	 * 时间格式处理，转换到字符串
	 **/
	private String twoDigits(int n) {
		// Pads single digits with a zero, e.g. 7 gives "07" and 12 stays "12".
		return (n / 10 == 0 ? "0" + n : n + "");
	}

	/** 确认退出 **/
	private void confirmExit() {
		// Without a recording the screen closes at once; otherwise confirming stops the recorder,
		// deletes the file at recordPath and closes the screen.
		if (hasRecorded) {
			// 弹出提示，是否结束分享
			Utils.showCustomDialog(this, getString(R.string.prompt),
					getString(R.string.share_audio_finish),
					getString(R.string.negative), getResources().getColor(
							R.color.custom_dialog_negative), getString(R.string.positive),
					getResources().getColor(R.color.custom_dialog_positive),
					new UserActionListener() {
						@Override
						public void userAction(boolean confirmed) {
							if (confirmed) {
								recorder.stop(new AudioRecorder.OnAudioSavedListener() {
									@Override
									public void onSaved(String path) {
										if (path != null) {
											recordPath = path;
										}
									}

								});
								// 删除未上传录音
								if (recordPath != null) {
									File file = new File(
											recordPath);
									if (file.exists()) {
										file.delete();
									}
								}
								finish();
							}
						}

					}, true);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first event of a held Back key calls confirmExit, and returning true
			// consumes Back so the screen closes only through confirmExit.
			if (event.getRepeatCount() == 0) {
				confirmExit();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refresh(Object... params) {
		// params[0] is the request id and params[1] is the result map; a null map re-enables the
		// button and closes the dialog.
		int id = ((Integer) params[0]).intValue();
		HashMap<?, ?> maps = (HashMap<?, ?>) params[1];
		if (maps != null) {
			// Status code 0 counts as success: the flag is cleared, a toast is shown and the
			// screen closes; any other code shows the server message.
			int statusCode = ((Integer) maps.get(NetConfig.StatusCodeKey))
					.intValue();
			String msgKey = (String) maps.get(NetConfig.MessageKey);
			if (id == 10095) {
				navRightButton.setEnabled(true);
				progressDialog.dismiss();
				if (statusCode == 0) {
					hasRecorded = false;
					Utils.showToast(AudioActivity.this, R.string.put_success);
					finish();
				} else {
					Utils.showToast(AudioActivity.this, msgKey);
				}
			}
		} else if (id == 10095) {
			navRightButton.setEnabled(true);
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {

		// Stops the recorder when the screen is destroyed and ignores the reported path.
		recorder.stop(new AudioRecorder.OnAudioSavedListener() {

			@Override
			public void onSaved(String path) {

			}
		});
		super.onDestroy();
	}

	/**
	 * Used by the replay debounce; it starts at construction time, not at zero.
	 */
	private long lastClickTime = System.currentTimeMillis();

	/** 显示进度条对话框 **/
	private ProgressDialog progressDialog;

}
