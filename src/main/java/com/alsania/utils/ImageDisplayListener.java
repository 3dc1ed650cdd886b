/*
 * Once the loader delivers a bitmap, this listener resizes the view to match it and then shows it.
 * The density is read once at construction. The numerator and denominator stay 1 unless the
 * four-argument constructor sets them.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;

/**
 * Shows a loaded badge or picture in its view; with a ratio, the view takes the bitmap's size
 * scaled by numerator / denominator (in the screen's density).
 */
public class ImageDisplayListener implements ImageLoader.ImageListener {

	private ImageView imageView;
	private int numerator = 1, denominator = 1;
	private float density;

	public ImageDisplayListener(ImageView imageView, Context context) {
		this.imageView = imageView;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	public ImageDisplayListener(ImageView imageView, int numerator, int denominator, Context context) {
		this(imageView, context);
		this.numerator = numerator;
		this.denominator = denominator;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		Bitmap bitmap = container.getBitmap();
		// A call without a bitmap leaves the view unchanged.
		if (bitmap == null) {
			return;
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Without layout params the size is left to the view and only the bitmap is set.
		if (params != null) {
			// Example: a 60 x 20 bitmap at density 2 with ratio 1/2 gives 60 x 20 px (60 * 2 * 1 /
			// 2); the float result is cut toward zero.
			params.width = (int) (bitmap.getWidth() * density * numerator / denominator);
			params.height = (int) (bitmap.getHeight() * density * numerator / denominator);
			imageView.setLayoutParams(params);
		}
		imageView.setImageBitmap(bitmap);
	}
}
