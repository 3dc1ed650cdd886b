/*
 * Binds the views of a picture-and-voice layout, sends clicks on several of them to onClick and
 * touches on the play area to PictureTouchListener. Of these, only the left navigation button
 * acts, closing the screen.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;

/**
 * 语音直播上传图片的界面
 */
public class AudioPicture extends BaseActivity implements View.OnClickListener {

	private Button navLeftButton;
	private Button navRightButton;
	private Button closeButton;
	private ImageView bitmapView;
	private TextView recordTimeView;
	private TextView maxNumView;
	private EditText cribEditText;
	private TextView timeView;
	private RelativeLayout playLayout;

	private ImageView voiceView;

	/**
	 * 下载录音文件的布局
	 **/
	private TextView downloadView;

	/**
	 * 开始录制的Layout
	 **/
	private LinearLayout startButtonLayout;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * Runs from onCreate after setContentView, so every id used here must exist in auido_picture.
	 */
	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		bitmapView = (ImageView) findViewById(R.id.iv_audio_picture_bitmap);
		recordTimeView = (TextView) findViewById(R.id.tv_audio_picture_record_time);
		voiceView = (ImageView) findViewById(R.id.audio_picture_voice);
		cribEditText = (EditText) findViewById(R.id.et_audio_picture_crib);
		maxNumView = (TextView) findViewById(R.id.tv_audio_picture_maxnum);
		playLayout = (RelativeLayout) findViewById(R.id.rl_audio_picture_play);
		startButtonLayout = (LinearLayout) findViewById(R.id.ll_audio_picture_start_button);
		downloadView = (TextView) findViewById(R.id.tv_down_audio);
		timeView = (TextView) findViewById(R.id.tv_audio_picture_time);
		closeButton = (Button) findViewById(R.id.bt_audio_picture_close);
		navLeftButton.setOnClickListener(this);
		navRightButton.setOnClickListener(this);
		bitmapView.setOnClickListener(this);
		recordTimeView.setOnClickListener(this);
		cribEditText.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		playLayout.setOnTouchListener(new PictureTouchListener());
	}

	@Override
	public void refresh(Object... params) {

	}

	/**
	 * Only btn_nav_left is handled, by finishing; clicks from the other registered views match no
	 * case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		}
	}

	/**
	 * The layout is set and the views are bound before the base onCreate runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.auido_picture);
		init();
		super.onCreate(savedInstanceState);
	}

	public class PictureTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// No action is matched, and returning false leaves each touch unconsumed for the
			// view's own handling.
			switch (event.getAction()) {

			}
			return false;
		}
	}
}
