/*
 * A TextView subclass with no behaviour of its own beyond TextView's two usual constructors.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's one-line label (names, distances): a plain TextView.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
