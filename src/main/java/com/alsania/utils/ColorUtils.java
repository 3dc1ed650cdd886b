/*
 * parseColor turns server text into a colour int and never throws. blendColors mixes two colours
 * channel by channel; getColor and blendColor only pass through to them.
 */
package com.alsania.utils;

import android.graphics.Color;

/**
 * Colour values from the server's "#rrggbb" text, and the mix of two colours.
 */
public class ColorUtils {

	/** The colour the text names; transparent when it names none. */
	public static int parseColor(String color) {
		if (color == null || color.trim().length() == 0)
			return Color.TRANSPARENT;
		try {
			// Color.parseColor throws IllegalArgumentException for text it cannot read, such as
			// "#12", and that also becomes transparent.
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			return Color.TRANSPARENT;
		}
	}

	public static int getColor(String color) {
		return parseColor(color);
	}

	/** The first colour weighed by ratio (0..1), the second by what is left. */
	public static int blendColors(int color1, int color2, float ratio) {
		// With ratio 0.25, red 200 over red 40 gives 200*0.25 + 40*0.75 = 80; alpha, green and
		// blue mix the same way.
		float inverse = 1f - ratio;
		float a = Color.alpha(color1) * ratio + Color.alpha(color2) * inverse;
		float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
		float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
		float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
		// The casts cut off fractions rather than rounding, so 80.9 becomes 80.
		return Color.argb((int) a, (int) r, (int) g, (int) b);
	}

	public static int blendColor(int color1, int color2, float ratio) {
		return blendColors(color1, color2, ratio);
	}
}
