/*
 * Prepares photos for upload and manages the folders they pass through. rotateImage reads the
 * photo with a power-of-two sample, scales the longest side to 1280, rotates it and writes a JPEG
 * into photo_cache under Utils.rootDir, a new time-named file per call. The many public names
 * forward either to it or to the clearing methods. Camera and crop temporaries live in myPhoto
 * under the storage path and the shrunk copies in the cache folder, each with its own clearing
 * method. It also reads asset text and appends debug log lines.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.alsania.ui.ShowSelfApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photos picked or taken for upload: shrunk, turned upright and written to the app's photo
 * folder; the temporary photos are cleared when a job is done. Also the debug log file.
 */
public class PhotoUtils {
	private static final String TAG = "PhotoUtils";
	/** The longest side a photo keeps for upload. */
	private static final int MAX_SIDE = 1280;
	/**
	 * JPEG quality passed to compress, on its 0 to 100 scale.
	 */
	private static final int QUALITY = 80;

	private static File photoDir() {
		return new File(Utils.getStoragePath() + "/myPhoto");
	}

	private static File cacheDir() {
		return new File(Utils.rootDir, "photo_cache");
	}

	/**
	 * Reads the photo, shrinks it to at most 1280 px a side, turns it upright (by the given
	 * degrees, or by its EXIF orientation when degree is -1) and writes it as JPEG to a new file.
	 * Null when the photo can't be read.
	 */
	public static File rotateImage(Context context, String path, int degree) {
		if (path == null || !new File(path).exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Samples by powers of two until the decoded side is at most twice 1280. This keeps memory
		// low while leaving enough pixels for the exact scale below. Example: 4000 x 3000 gives
		// sample 2 and decodes to 2000 x 1500. If the bounds cannot be read, the sizes are -1 and
		// the loop is skipped.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE * 2)
			sample *= 2;
		// Fresh options turn inJustDecodeBounds off, so this decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			return null;
		int rotation = degree == -1 ? exifDegree(path) : degree;
		// Continuing the example: 1280 / 2000 = 0.64, so the result is 1280 x 960 before rotation.
		// Images already within 1280 keep scale 1.
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// With no rotation and no shrink, the decoded bitmap is written as it is.
		if (rotation != 0 || scale < 1f) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Scale is applied first and rotation after, both in one createBitmap pass; 90 or 270
			// swaps width and height.
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		File dir = cacheDir();
		dir.mkdirs();
		// Each call writes a new file named by the current milliseconds; these stay until
		// clearCache.
		File out = new File(dir, System.currentTimeMillis() + ".jpg");
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
		} catch (Exception e) {
			AppLog.logError(TAG, e.toString());
			return null;
		}
		return out;
	}

	private static int exifDegree(String path) {
		try {
			// Orientations other than the three plain rotations, mirrored ones included, count as
			// 0, as does a file whose EXIF cannot be read.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static File compressImageToFile(Context context, String path, int degree) {
		return rotateImage(context, path, degree);
	}

	public static File compressImage(Context context, String path, int degree) {
		return rotateImage(context, path, degree);
	}

	public static File compressImage(String path, int degree) {
		return rotateImage(ShowSelfApp.getAppContext(), path, degree);
	}

	public static File getPhotoFile(Context context, String path, int degree) {
		return rotateImage(context, path, degree);
	}

	public static File getImageFile(Context context, String path, int degree) {
		return rotateImage(context, path, degree);
	}

	public static String getImagePath(Uri uri, Context context) {
		return Utils.getPathFromUri(uri);
	}

	public static String getImagePath(String path, Context context) {
		return path;
	}

	private static void delete(File file) {
		// Depth first: children go before the folder, since only an empty folder deletes.
		// listFiles is null for a plain file, which is then deleted directly.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Removes the camera and crop temporaries. */
	public static void clearTempFiles() {
		// Only these two files go; other photos in myPhoto stay until clearMyPhotos. croptemp is
		// the file Utils.cropImage writes its result to.
		new File(photoDir(), "temp").delete();
		new File(photoDir(), "croptemp").delete();
	}

	public static void clearTempPhotos() {
		clearTempFiles();
	}

	public static void reset() {
		clearTempFiles();
	}

	public static void afterLogin() {
		clearTempFiles();
	}

	public static void clearMyPhotos() {
		delete(photoDir());
	}

	/** Removes the shrunk copies made for upload. */
	public static void clearCache() {
		delete(cacheDir());
	}

	public static void clearPhotoCache() {
		clearCache();
	}

	public static String readAssetText(String assetPath) {
		StringBuilder sb = new StringBuilder();
		// Lines are joined with a line feed whatever the asset used, and a final line end is
		// always added. Any read failure gives null, not partial text.
		try (InputStream in = ShowSelfApp.getAppContext().getAssets().open(assetPath);
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
		} catch (Exception e) {
			AppLog.logError(TAG, "asset " + assetPath + ": " + e);
			return null;
		}
		return sb.toString();
	}

	/** Appends the text and a line end to the file, making it if need be. */
	public static void appendLine(String path, String text) {
		// A null path or null text writes nothing.
		if (path == null || text == null)
			return;
		File file = new File(path);
		// Creates the folder first so the first write to a new log file succeeds.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(text);
			writer.write('\n');
		} catch (Exception e) {
			AppLog.logError(TAG, e.toString());
		}
	}

	/** In debug mode, a timestamped line in the app's debug log. */
	public static void writeDebugLog(String tag, String message) {
		// debugMode is a Boolean, so equals keeps a null value from counting as on.
		if (!Boolean.TRUE.equals(ShowSelfApp.debugMode))
			return;
		// A new formatter on each call; the time is in the device's time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		appendLine(Utils.rootDir + "/log/debug.txt", time + " " + tag + " " + message);
	}

	public static void writeLog(String tag, String message) {
		writeDebugLog(tag, message);
	}
}
