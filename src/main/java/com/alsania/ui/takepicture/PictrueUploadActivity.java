/*
 * Shows a picture loaded from a file path, an optional voice clip, a description box capped at 50
 * characters and a single-choice tag grid, then publishes them. onCreate reads the paths, publish
 * type and tag list from the launching intent before calling init, which sizes the layouts, fills
 * the grid and wires the listeners. Publishing either sends a broadcast (types 2 and 3) or starts
 * UploadService, and the screen then finishes. Playback state is shared through readyToPlay and
 * lastPlayTime; the completion listener and onPause reset it, and onClick reads it.
 */
package com.alsania.ui.takepicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.LabelAdapter;
import com.alsania.domain.LabelItem;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.UploadService;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.ActionListener;
import com.alsania.utils.AppLog;
import com.alsania.utils.BitmapCompressor;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.audio.AudioRecorder;
import com.alsania.view.MyGridVeiw;

import java.io.File;
import java.util.ArrayList;

public class PictrueUploadActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private String picPath;
	private RelativeLayout audioPlayLayout, smallBitmapLayout,
			describeParentLayout;
	private FoxMessageDao settingsProvider;
	private LinearLayout backLayout;
	private ImageView bitmapImage, audioBitImage;
	private boolean isFinish;
	private TextView titleText, maxNumberText, audioText;
	/**
	 * maxDescribeLength drives both the remaining-character counter and the truncation in the text
	 * watcher; putVideoType comes from the "isPutvideo" extra, and values 2 and 3 choose the
	 * broadcast path instead of the upload service.
	 */
	private int maxDescribeLength = 50,// 描述最大值
			audioDuration, screenWidth,putVideoType,activityId;
	private MyGridVeiw tagGridView;// 标签
	private LabelAdapter tagAdapter;
	private EditText describeEdit;
	private String auidoPath = null, selectedTag;// tag:标签
	private Bitmap originalBitmap, smallBitmap;
	private AudioRecorder audioPlayer;
	private String[] tagArray;// 标签列表数组
	private ArrayList<LabelItem> tagList;// 标签列表
	private Button leftNavButton, rightNavButton;
	/**
	 * A click starts playback only when more than 1000 ms have passed since lastPlayTime, the
	 * moment playback last started.
	 */
	private long lastClickTime, lastPlayTime;
	/**
	 * True means the next play click starts playback from the beginning; it is set false once
	 * playback starts and back to true on completion or in onPause.
	 */
	private boolean readyToPlay = true;
	/**
	 * The field is static, so the value onCreate sets for type 3 ("applyAction") or type 2
	 * ("movableAction") stays in place for later instances in the same process; other types leave
	 * it unchanged.
	 */
	public static String broadcastAction = "movableAction";
	
	/**
	 * Both playback callbacks are empty, and any exception is printed and swallowed, so onClick
	 * still switches the icon to pause when playback fails.
	 */
	private void playAudio() {
		try {

			audioPlayer.play(new AudioRecorder.PlayStateListener() {
				@Override
				public void onProgress(int state) {
				}

				@Override
				public void onError(int state, String mCurrentFilePath) {

				}
			}, auidoPath);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户发布后启动上传服务
	 */
	private void startUploadService(String tags, String note, String auidoPath,
			String path, int audioDuration) {
		// activityId is the "aid" intent extra, or 0 when the extra is absent; an upload without
		// audio passes a null audio path and a duration of 0.
		Intent mService = new Intent(PictrueUploadActivity.this,
				UploadService.class);
		mService.setAction("com.alsania.upload.AUDIO");
		Bundle data = new Bundle();
		data.putInt("aid",activityId);
		data.putInt("duration", audioDuration);
		data.putString("tags", tags);
		data.putString("note", note);
		data.putString("audiopath", auidoPath);
		data.putString("phontPath", path);
		mService.putExtras(data);
		startService(mService);
	}

	@Override
	public void init() {
		bitmapImage = (ImageView) findViewById(R.id.iv_bitmap);// 图片
		describeEdit = (EditText) findViewById(R.id.et_video_discrible);// 描述
		maxNumberText = (TextView) findViewById(R.id.tv_max_number);// 输入的最大长度
		audioPlayLayout = (RelativeLayout) findViewById(R.id.tv_auido_play);// 播放按钮
		audioText = (TextView) findViewById(R.id.tv_audio_text);// 显示播放的时间
		audioBitImage = (ImageView) findViewById(R.id.picture_audio_bit);// 播放状态图标
		findViewById(R.id.tv_mannage_reminder).setVisibility(View.GONE);
		// 标题栏
		leftNavButton = (Button) findViewById(R.id.btn_nav_left);
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		titleText.setText(R.string.picture_preview_title);
		rightNavButton = (Button) findViewById(R.id.btn_nav_right);
		rightNavButton.setVisibility(View.VISIBLE);
		rightNavButton.setText(R.string.publish);// 发布
		describeEdit.setHint(R.string.write_you_wang_say);// 写下你想说的
		// 标签的切换
		findViewById(R.id.rl_tags).setVisibility(View.VISIBLE);
		tagGridView = (MyGridVeiw) findViewById(R.id.gv_tag);// 标签的布局
		backLayout = (LinearLayout) findViewById(R.id.ll_putvideo_back);// 布局背景
		smallBitmapLayout = (RelativeLayout) findViewById(R.id.rl_small_bitmap);
		describeParentLayout = (RelativeLayout) findViewById(R.id.rl_describe_parent);
		// 获取屏幕的宽, 用来动态设置播放时布局所占的位置的大小,
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// 设置背景的高度为宽的一半再加 60dp
		backLayout.getLayoutParams().height = (screenWidth + DensityUtils
				.dip2px(this, 120.0F)) / 2;
		{// 给GridView设置数据
			// Everything below runs only when the tag array has at least one entry, including the
			// listeners on the publish and back buttons; a stored value made only of commas splits
			// to an empty array.
			if(tagArray != null && tagArray.length != 0){
				
				tagList = new ArrayList<LabelItem>();
				for (int i = 0; i < tagArray.length; i++) {
					LabelItem labelItem = new LabelItem();
					labelItem.name = tagArray[i];
					labelItem.selected = false;
					// Selecting the first tag up front means publishing always finds a selected
					// tag, even if the user never taps the grid.
					if (i == 0) {// 默认选中第一个
						labelItem.selected = true;
					}
					labelItem.position = i;
					tagList.add(labelItem);
				}
				tagAdapter = new LabelAdapter(PictrueUploadActivity.this,
						tagList);
				tagGridView.setAdapter(tagAdapter);
				tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clearing every flag and then setting the tapped one keeps exactly one
						// tag selected; position indexes tagList because the adapter is built from
						// that same list.
						for (LabelItem label : tagList) {
							label.selected = false;
						}
						tagList.get(position).selected = true;
						tagAdapter.notifyDataSetChanged();
					}
				});
				
				// With a 1080 px screen and 40 dp equal to 120 px, both boxes become 480 px wide
				// and 600 px tall, so they fit side by side.
				smallBitmapLayout.getLayoutParams().height = (screenWidth + DensityUtils
						.dip2px(this, 40.0F)) / 2;
				smallBitmapLayout.getLayoutParams().width = (screenWidth - DensityUtils
						.dip2px(this, 40.0F)) / 2;
				describeParentLayout.getLayoutParams().height = (screenWidth + DensityUtils
						.dip2px(this, 40.0F)) / 2;
				describeParentLayout.getLayoutParams().width = (screenWidth - DensityUtils
						.dip2px(this, 40.0F)) / 2;
				// When the path is set but the file is missing, the play control gets no click
				// listener and audioDuration stays 0, yet publishing still sends the path.
				if (auidoPath != null) {
					File file = new File(auidoPath);
					if (file.exists()) {
						AppLog.logInfo("PictrueUploadActivity",
								"auidoPath = " + auidoPath + "picPath = "
										+ picPath);
						// 有语音的文件就显示
						audioDuration = audioPlayer.getDuration(
								PictrueUploadActivity.this,
								Uri.parse("file://" + auidoPath));
						audioPlayLayout.setVisibility(View.VISIBLE);
						// The label is the duration followed by a double-quote character, so a
						// duration of 12 shows as 12".
						audioText.setText(audioDuration + "\"");
						audioPlayLayout.setOnClickListener(this);// 播放的点击事件
						audioBitImage.setVisibility(View.VISIBLE);
					}
				}
				if (picPath != null) {
					// decodeFile returns null for a missing or undecodable file; in that case no
					// thumbnail is made and the image view keeps its layout default.
					originalBitmap = BitmapFactory.decodeFile(picPath);
					if (originalBitmap != null) {
						smallBitmap = BitmapCompressor.compress(originalBitmap);
					}
				}
				if (smallBitmap != null) {
					bitmapImage.setImageBitmap(smallBitmap);
				}
				describeEdit.setOnClickListener(this);
				leftNavButton.setOnClickListener(this);
				rightNavButton.setOnClickListener(this);
				describeEdit.addTextChangedListener(new TextWatcher() {
					private int selectionStart, selectionEnd;
					private CharSequence temp;// 变化后的文本
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// The full new text is kept so that afterTextChanged can test its length
						// against the limit.
						temp = s;
					}

					@Override
					public void afterTextChanged(Editable s) {

						// 设置最大的编辑字数
						maxNumberText.setText((maxDescribeLength - s.length())
								+ "");
						selectionStart = describeEdit.getSelectionStart();
						selectionEnd = describeEdit.getSelectionEnd();
						// Past 50 characters, the character just before the cursor is removed.
						// Typing the 51st character at the end gives selection 51, so delete(50,
						// 51) is called; delete() runs this watcher again, which sets selectionEnd
						// to 50, so the cursor is put back at 50.
						if (temp.length() > maxDescribeLength) {
							s.delete(selectionStart - 1, selectionEnd);
							int tempSelection = selectionEnd;
							describeEdit.setText(s);
							describeEdit.setSelection(tempSelection);// 设置光标位置
						}
					}
				});
			}
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:// 左键一般是返回上一层
			showExitDialog();
			break;
		case R.id.et_video_discrible:

			break;
		case R.id.btn_nav_right:
			// 类型为2或3时发送广播, 否则启动上传服务
			if (picPath != null && auidoPath != null) {// 有图片和音频
				// tagList is never null here, because this click listener is only set after the
				// list is built; the last selected label wins, which is the only selected one.
				for (LabelItem label : tagList) {
					if (label.selected) {
						selectedTag = label.name;
					}
				}
				// Types 2 and 3 hand the data to a receiver through a broadcast and do not disable
				// the publish button, since the screen finishes straight away in every case.
				if(putVideoType ==2||putVideoType == 3){
					
					Intent in = new Intent();
					in.setAction(broadcastAction);
					in.putExtra("mTag", selectedTag);// 标签
					in.putExtra("et_picture_discrible", describeEdit.getText()
							.toString());
					in.putExtra("auidoPath", auidoPath);// 音频的路径
					in.putExtra("picPath", picPath);// 图片的路径
					in.putExtra("allTime", audioDuration);// 音频时长
					sendBroadcast(in);
				}else{
					
					startUploadService(selectedTag, describeEdit.getText()
							.toString(), auidoPath, picPath, audioDuration);
					// 防止出现重复发布的现象，将发布按钮设置为不可用状态
					rightNavButton.setEnabled(false);
				}
				finish();
			} else {
				// Without a picture, the toast appears only when no activity id was passed; the
				// screen still finishes below.
				if (picPath == null) {// 无图片
					if(activityId == 0){
					Utils.showToast(getApplicationContext(), R.string.photo_upload_failed);
					}
				} else {// 只有图片没有音频
					for (LabelItem label : tagList) {
						if (label.selected) {
							selectedTag = label.name;
						}
					}
					if (putVideoType == 2 ||putVideoType == 3) {
						Intent in = new Intent();
						in.setAction(broadcastAction);
						in.putExtra("mTag", selectedTag);// 标签
						in.putExtra("et_picture_discrible", describeEdit
								.getText().toString());
						in.putExtra("picPath", picPath);// 图片的路径
						sendBroadcast(in);
					} else {
						startUploadService(selectedTag, describeEdit.getText()
								.toString(), null, picPath, 0);
						// 防止出现重复发布的现象，将发布按钮设置为不可用状态
						rightNavButton.setEnabled(false);
					}
				}
				finish();
			}
			break;
		case R.id.tv_auido_play:
			// The first click, or any click after a completion or pause reset, starts playback
			// once 1000 ms have passed since the last start; other clicks toggle between pause and
			// resume. For example, a start at t=0 followed by a click at t=500 pauses playback.
			lastClickTime = System.currentTimeMillis();
			if (readyToPlay && (lastClickTime - lastPlayTime) > 1000) {

				lastPlayTime = System.currentTimeMillis();
				playAudio();
				audioBitImage.setBackgroundResource(R.drawable.pause);
				readyToPlay = false;
			} else {
				// Reached when readyToPlay is true but the 1000 ms window has not passed; the
				// player is then not playing, so this calls resume.
				if (audioPlayer.isPlaying()) {
					audioPlayer.pause();
					audioBitImage.setBackgroundResource(R.drawable.play);
				} else {
					audioPlayer.resume();
					audioBitImage.setBackgroundResource(R.drawable.pause);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The launching intent must carry extras, because getExtras returns null without them and
		// the containsKey calls would then fail.
		setContentView(R.layout.putvideo);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		if (data.containsKey("audiopath")) {
			auidoPath = data.getString("audiopath");
		}
		if (data.containsKey("picPath")) {
			picPath = data.getString("picPath");
		}
		if (data.containsKey("isPutvideo")) {
			putVideoType = data.getInt("isPutvideo");
		}
		// isFinish is used only to forward it to the preview screen when the user confirms
		// leaving.
		isFinish = data.getBoolean("isfinish", false);
		if (putVideoType == 3) {
			broadcastAction = "applyAction";
		} else if (putVideoType == 2) {
			broadcastAction = "movableAction";
		}
		activityId = intent.getIntExtra("aid",0);
		audioPlayer = new AudioRecorder(this);

		settingsProvider = FoxMessageDao.getInstance();
		String tagKey;
		// Types 2 and 3 read the activity tag list and all other types read the photo tag list;
		// the stored value is comma-separated, and a null or empty value falls back to the bundled
		// tags_array resource.
		if (putVideoType != 3 && putVideoType != 2) {
			tagKey = "photo_tag";
		} else {
			tagKey = "act_photo_tag";
		}
		String tags = settingsProvider.getPrivilegePrompt(131, 0, 0,
				tagKey);
		tagArray = (!TextUtils.isEmpty(tags)) ? tags.split(",") : getResources()
				.getStringArray(R.array.tags_array);

		// Completion stops the player, restores the duration label and the play icon, and sets
		// readyToPlay so the next click starts from the beginning.
		audioPlayer.setCompletionListener(new AudioRecorder.CompletionListener() {
			@Override
			public void onCompletion() {
				audioPlayer.stopPlayback();
				audioText.setText(audioDuration + "\"");
				readyToPlay = true;
				audioBitImage.setVisibility(View.VISIBLE);
				audioBitImage.setBackgroundResource(R.drawable.play);
			}
		});
		// init needs tagArray, the paths and audioPlayer, so it must run after everything above.
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if (smallBitmap != null) {// 缩略图
			smallBitmap.recycle();
			smallBitmap = null;
		}
		if (audioPlayer != null) {// 录音播放
			audioPlayer.stopPlayback();
			audioPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, by showing the dialog and consuming it;
		// repeated events from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * 弹出退出提示框
	 */
	private void showExitDialog() {
		// 是否退出当前的录制界面
		Utils.showCustomDialog(PictrueUploadActivity.this, getString(R.string.prompt),
				getString(R.string.is_record_new),getString(R.string.not), getResources()
						.getColor(R.color.custom_dialog_negative),getString(R.string.right), getResources().getColor(
						R.color.custom_dialog_positive), new ActionListener() {
					@Override
					public void userAction(boolean type) {
						// On confirm, both branches open PictureAcitivityPreview with the picture
						// path; types 2 and 3 also pass the type, and isFinish is always forwarded
						// before this screen closes.
						if (type) {
							Intent nowintent= null;
							if(putVideoType==2||putVideoType == 3){
								nowintent= new Intent(
										PictrueUploadActivity.this,
										PictureAcitivityPreview.class);
								nowintent.putExtra("picPath", picPath);
								nowintent.putExtra("isPutvideo", putVideoType);
							}else{
								 nowintent = new Intent(
											PictrueUploadActivity.this,
											PictureAcitivityPreview.class);
									nowintent.putExtra("picPath", picPath);
							}
							nowintent.putExtra("isfinish", isFinish);
							startActivity(nowintent);
							PictrueUploadActivity.this.finish();
						}
					}
				}, true);
	}

	@Override
	protected void onPause() {
		// Stopping here resets the state to ready, so after returning to the screen the next tap
		// restarts the clip from the beginning.
		if (audioPlayer != null) {
			audioPlayer.stopPlayback();
			readyToPlay = true;
			audioBitImage.setBackgroundResource(R.drawable.play);
		}
		super.onPause();
	}
}
