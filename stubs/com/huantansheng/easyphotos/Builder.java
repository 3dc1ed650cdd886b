// Stand-in for EasyPhotos' album builder (not served): collects the picker settings and starts the picker.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class Builder {

	public static class AlbumBuilder {
		private final Activity activity;
		private int count = 1;
		private boolean video;

		AlbumBuilder(Activity activity, boolean showCamera) {
			// The camera entry (and the file provider it writes through) is not offered: callers
			// here open the album without it.
			this.activity = activity;
		}

		public AlbumBuilder setFileProviderAuthority(String authority) {
			return this;
		}

		public AlbumBuilder setCount(int selectorMaxCount) {
			count = selectorMaxCount;
			return this;
		}

		public AlbumBuilder setVideo(boolean showVideo) {
			video = showVideo;
			return this;
		}

		public void start(int requestCode) {
			Intent intent = new Intent(activity, EasyPhotosActivity.class);
			intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
			intent.putExtra(EasyPhotosActivity.EXTRA_VIDEO, video);
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
