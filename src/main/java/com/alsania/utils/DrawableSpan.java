/*
 * Both constructors fix ALIGN_BASELINE, so the picture's bottom sits on the text baseline instead
 * of the line's lowest point.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A picture in running text (emoji, badges), on the text's baseline.
 */
public class DrawableSpan extends ImageSpan {

	/**
	 * ImageSpan sizes itself from the drawable's bounds, so these must be set before the span is
	 * laid out.
	 */
	public DrawableSpan(Drawable drawable) {
		super(drawable, ALIGN_BASELINE);
	}

	public DrawableSpan(Context context, Bitmap bitmap) {
		super(context, bitmap, ALIGN_BASELINE);
	}
}
