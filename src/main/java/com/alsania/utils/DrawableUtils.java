/*
 * Builds Drawable backgrounds in code: rounded solid fills, fills with a border, and a
 * selected/normal pair. Colour names and dp sizes pass through ColorUtils and DensityUtils before
 * reaching the builders that take plain ints.
 */
package com.alsania.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
	/**
	 * radius is in pixels and applies to all four corners.
	 */
	public static Drawable createRoundedDrawable(int color, int radius) {
		PaintDrawable drawable = new PaintDrawable(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
	
	/**
	 * radius is given in dp and goes through DensityUtils.dpToPx before use.
	 */
	public static Drawable createRoundedDrawableFromResName(String resName, float radius) {
		return createRoundedDrawable(ColorUtils.getColor(resName), DensityUtils.dpToPx(radius));
	}
	
	public static Drawable createRoundedDrawableFromColorName(String color, int radius) {
		return createRoundedDrawable(ColorUtils.getColor(color), radius);
	}

	/** A background that shows selected while its view is selected, and normal otherwise. */
	public static Drawable createLayerDrawable(Drawable selected, Drawable normal) {
		StateListDrawable drawable = new StateListDrawable();
		// The empty state set matches any state and the first matching entry wins, so normal must
		// be added after selected or selected would never show.
		drawable.addState(new int[] { android.R.attr.state_selected }, selected);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

    public static Drawable createDrawableDp(float cornerDp, int color, int strokeColor, float strokeDp) {
        return createDrawablePx(DensityUtils.toPx(cornerDp), color, strokeColor, DensityUtils.toPx(strokeDp));
    }

    public static Drawable createDrawableColors(float cornerDp, String color, String strokeColor, float strokeDp) {
        return createDrawableDp(cornerDp, ColorUtils.parseColor(color), ColorUtils.parseColor(strokeColor), strokeDp);
    }

    public static Drawable createDrawablePx(int cornerPx, int color, int strokeColor, int strokePx) {
        // Two equal colours turn the left-to-right gradient into a solid fill; setStroke adds a
        // border strokePx wide in strokeColor.
        int[] colors = {color, color};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setCornerRadius(cornerPx);
        gradientDrawable.setStroke(strokePx, strokeColor);
        return gradientDrawable;
    }
}
