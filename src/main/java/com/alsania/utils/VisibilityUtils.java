/*
 * Maps a shown flag to the View visibility that setVisibility takes, so that hidden views give up
 * their layout space.
 */
package com.alsania.utils;

import android.view.View;

public class VisibilityUtils {

	/** VISIBLE when shown, else GONE. */
	public static int toVisibility(boolean shown) {
		return shown ? View.VISIBLE : View.GONE;
	}
}
