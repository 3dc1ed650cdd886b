// Stand-in for the SVGA player's SVGADrawable (not served; a renderer): shows the animation's images, one per frame in turn.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {

	final SVGAVideoEntity videoItem;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int currentFrame;

	public SVGADrawable(SVGAVideoEntity videoItem) {
		this.videoItem = videoItem;
	}

	void setCurrentFrame(int frame) {
		if (currentFrame != frame) {
			currentFrame = frame;
			invalidateSelf();
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return videoItem.width;
	}

	@Override
	public int getIntrinsicHeight() {
		return videoItem.height;
	}

	@Override
	public void draw(Canvas canvas) {
		if (videoItem.images.isEmpty()) {
			return;
		}
		// Frame n shows image n modulo the image count, stretched over the bounds, unlike SVGA,
		// which places each sprite by that frame's layout.
		Bitmap image = videoItem.images.get(currentFrame % videoItem.images.size());
		canvas.drawBitmap(image, null, getBounds(), paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
