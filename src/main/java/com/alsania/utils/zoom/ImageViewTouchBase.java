/*
 * Places an image by composing two matrices: baseMatrix fits the drawable to the view, and
 * suppMatrix holds the user's zoom and pan. Their product becomes the image matrix. Each change to
 * either matrix ends in center, which shifts suppMatrix so that the image covers or is centered in
 * the view. A new drawable or display type resets the user's zoom, while a new size keeps it and
 * refits the base.
 */
package com.alsania.utils.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsania.utils.zoom.graphics.FastBitmapDrawable;

/**
 * Image view that lays its drawable out by a display type and keeps a user zoom and pan on top.
 */
public class ImageViewTouchBase extends ImageView {

	public enum DisplayType {
		/** The image is scaled to fit the view, keeping its aspect, and centered. */
		FIT_TO_SCREEN
	}

	protected static final float MAX_SCALE = 4f;

	/**
	 * The display matrix is baseMatrix followed by suppMatrix, so a suppMatrix scale of 1 means
	 * fitted to the view.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private DisplayType displayType = DisplayType.FIT_TO_SCREEN;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		displayType = type;
		suppMatrix.reset();
		layoutImage();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageDrawable(bm == null ? null : new FastBitmapDrawable(bm));
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (suppMatrix == null) {
			// Called from the superclass constructor; onLayout lays the image out later.
			return;
		}
		suppMatrix.reset();
		layoutImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			layoutImage();
		}
	}

	protected float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// suppMatrix is only ever scaled uniformly, so its x scale is the whole zoom.
		return values[Matrix.MSCALE_X];
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// The matrix scales by the ratio of target to current. For example, from 2 to a target of
		// 3 it post-scales by 1.5 about the focus point.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		center();
	}

	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		center();
	}

	private void layoutImage() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		baseMatrix.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& displayType == DisplayType.FIT_TO_SCREEN) {
			// The smaller ratio makes the whole image fit. For example, a 540x540 image in a
			// 1080x1920 view scales by min(2, 3.56) = 2 to 1080x1080, then moves down (1920 -
			// 1080) / 2 = 420.
			float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2f,
					(h - d.getIntrinsicHeight() * scale) / 2f);
		}
		center();
	}

	/** Keeps the image over the view: centered when smaller, no gaps at the edges when bigger. */
	private void center() {
		Drawable d = getDrawable();
		if (d != null) {
			displayMatrix.set(baseMatrix);
			displayMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			displayMatrix.mapRect(rect);
			// The drawable's bounds are mapped to view coordinates, and the correction is added to
			// the user matrix, so that later zooms start from the corrected position.
			suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
					offset(rect.top, rect.bottom, getHeight()));
		}
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	private static float offset(float start, float end, int size) {
		// A span that fits is centered. For example, with size 1000, start 100 and end 700, the
		// offset is (1000 - 600) / 2 - 100 = 100. A larger span is pulled back only when an edge
		// leaves a gap, so start 20 with end 2020 moves it by -20.
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
