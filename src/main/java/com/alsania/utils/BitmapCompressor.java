/*
 * compress works out the target size and passes it to scaleBitmap, which builds the copy with
 * filtering through Bitmap.createScaledBitmap.
 */
package com.alsania.utils;

import android.graphics.Bitmap;

/**
 * Makes smaller copies of bitmaps for display.
 */
public class BitmapCompressor {
	/** The longest side of a compressed copy, in pixels. */
	private static final int MAX_SIDE = 640;

	/** A copy of the bitmap whose longest side is at most MAX_SIDE, keeping its aspect. */
	public static Bitmap compress(Bitmap bitmap) {
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// For 1280x720 the longest side is 1280, so scale is 0.5 and the copy is 640x360; images
		// already within 640 keep scale 1.
		float scale = longest > MAX_SIDE ? (float) MAX_SIDE / longest : 1f;
		// Math.max(1, ...) keeps a very thin image from rounding to zero width or height, which
		// createScaledBitmap rejects.
		return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)));
	}

	/** A copy of the bitmap scaled to the given size. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
