// Stand-in for EasyPhotos' video player screen (not served): plays one video in a VideoView.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayActivity extends Activity {

	private static final String EXTRA_URL = "easyphotos.video_url";

	public static void start(Activity activity, String url) {
		activity.startActivity(new Intent(activity, VideoPlayActivity.class).putExtra(EXTRA_URL, url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		setContentView(videoView);
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
	}
}
