/*
 * Immutable holder of a bitmap together with its width and height, stored exactly as passed.
 */
package com.media.laifeng.video.watermark;

import android.graphics.Bitmap;

/** A picture drawn over the pushed video at the given size. */
public class WatermarkImage {
	private final Bitmap bitmap;
	private final int width;
	private final int height;

	public WatermarkImage(Bitmap bitmap, int width, int height) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}
}
