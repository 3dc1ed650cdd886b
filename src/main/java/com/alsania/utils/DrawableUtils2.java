package com.alsania.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils2 {

	/** A background that shows selected while its view is selected, and normal otherwise. */
	public static Drawable createLayerDrawable(Drawable selected, Drawable normal) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_selected }, selected);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}
}
