/*
 * TextView that sets a shadow layer when it is created.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text carries a dark outline, for labels drawn over card art.
 */
public class StrokeTextView extends TextView {

	public StrokeTextView(Context context) {
		this(context, null);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius 2 with zero offset spreads the dark-grey shadow evenly around every glyph, which
		// reads as an outline.
		setShadowLayer(2, 0, 0, Color.DKGRAY);
	}
}
