/*
 * RelativeLayout subclass with only the two standard constructors, for use from code or XML; it
 * adds no behaviour of its own.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The room's song panel (the lyrics), which the user drags about the screen. */
public class SongMoveView extends RelativeLayout {

	public SongMoveView(Context context) {
		super(context);
	}

	public SongMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
