// Stand-in for EasyPhotos' album screen (not served): asks the system gallery for images (and videos) and hands them back as Photos.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {

	public static final String EXTRA_COUNT = "easyphotos.count";
	public static final String EXTRA_VIDEO = "easyphotos.video";
	private static final int REQUEST_GALLERY = 1;

	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		count = Math.max(1, getIntent().getIntExtra(EXTRA_COUNT, 1));
		if (savedInstanceState != null) {
			return;
		}
		// The system picker makes the choice, so the count cap is applied only afterwards by
		// dropping extra items, whereas EasyPhotos' own album grid stops selection at the limit.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		if (getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
			pick.setType("*/*");
			pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
		} else {
			pick.setType("image/*");
		}
		pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, count > 1);
		startActivityForResult(pick, REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_GALLERY) {
			return;
		}
		ArrayList<Photo> photos = new ArrayList<>();
		if (resultCode == RESULT_OK && data != null) {
			ClipData clip = data.getClipData();
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount() && photos.size() < count; i++) {
					photos.add(toPhoto(clip.getItemAt(i).getUri()));
				}
			} else if (data.getData() != null) {
				photos.add(toPhoto(data.getData()));
			}
		}
		if (photos.isEmpty()) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
		}
		finish();
	}

	private Photo toPhoto(Uri uri) {
		String type = null;
		String path = null;
		long size = 0;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
			size = new File(path).length();
			String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		} else {
			type = getContentResolver().getType(uri);
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
					if (dataIndex >= 0) {
						path = cursor.getString(dataIndex);
					}
					if (sizeIndex >= 0) {
						size = cursor.getLong(sizeIndex);
					}
				}
			} catch (RuntimeException ignored) {
				// a provider that can't be queried still gives the uri and type
			}
		}
		return new Photo(uri, path, type, size);
	}
}
