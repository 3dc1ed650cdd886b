package com.alsania.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtils3 {

    /**
     * Corner and stroke sizes are given in dp and converted to pixels before building.
     */
    public static Drawable createDrawableDp(float cornerDp, int color, int strokeColor, float strokeDp) {
        return createDrawablePx(DensityUtils.toPx(cornerDp), color, strokeColor, DensityUtils.toPx(strokeDp));
    }

    public static Drawable createDrawableColors(float cornerDp, String color, String strokeColor, float strokeDp) {
        return createDrawableDp(cornerDp, ColorUtils.parseColor(color), ColorUtils.parseColor(strokeColor), strokeDp);
    }

    /**
     * Passing the same colour at both gradient ends gives a solid fill with rounded corners and an
     * outline.
     */
    public static Drawable createDrawablePx(int cornerPx, int color, int strokeColor, int strokePx) {
        int[] colors = {color, color};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setCornerRadius(cornerPx);
        gradientDrawable.setStroke(strokePx, strokeColor);
        return gradientDrawable;
    }
}
