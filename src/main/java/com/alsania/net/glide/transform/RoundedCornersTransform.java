/*
 * A Glide bitmap transformation that redraws the source through a shader onto a pooled bitmap of
 * the same size, painting only a rounded rectangle. Radius and margin are its only state. They
 * feed equals, hashCode and the disk cache key alike, so two transforms with equal values share
 * cached results.
 */
package com.alsania.net.glide.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Draws the picture with round corners of the given radius, inset by the given margin (pixels).
 */
public class RoundedCornersTransform extends BitmapTransformation {
	private final int radius;
	private final int margin;

	public RoundedCornersTransform(int radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		// The output keeps the source size, and outWidth and outHeight are not used. ARGB_8888
		// with alpha gives the pixels outside the rectangle an alpha channel.
		Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setHasAlpha(true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// With CLAMP and no shader matrix, source pixels land at their own positions. A margin of
		// 4 on a 100x80 image draws the rect (4,4)-(96,76), which crops the picture rather than
		// scaling it.
		new Canvas(bitmap).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
		return bitmap;
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		// Any new field that changes the output must also go into this string, or Glide would
		// reuse bitmaps cached under the old key.
		messageDigest.update(("RoundedCornersTransform" + radius + "," + margin).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radius == radius
				&& ((RoundedCornersTransform) o).margin == margin;
	}

	@Override
	public int hashCode() {
		return ("RoundedCornersTransform" + radius + "," + margin).hashCode();
	}
}
