package com.alsania.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

public class DrawableUtils {
	/**
	 * The radius is in pixels.
	 */
	public static Drawable createRoundedDrawable(int color, int radius) {
		PaintDrawable drawable = new PaintDrawable(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
	
	public static Drawable createRoundedDrawableFromResName(String resName, float radius) {
		// The radius is given in dp here and converted to pixels before use.
		return createRoundedDrawable(ColorUtils.getColor(resName), DensityUtils.dpToPx(radius));
	}
	
	public static Drawable createRoundedDrawableFromColorName(String color, int radius) {
		return createRoundedDrawable(ColorUtils.getColor(color), radius);
	}
}
