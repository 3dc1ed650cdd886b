// Stand-in for EasyPhotos (not served): opens the album picker; its result comes back under RESULT_PHOTOS.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

	public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

	/**
	 * useWidth and imageEngine are ignored here, while EasyPhotos keeps both for its album.
	 */
	public static Builder.AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth,
			ImageEngine imageEngine) {
		return new Builder.AlbumBuilder(activity, isShowCamera);
	}
}
