package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The gift panel's line that tells what the selected gift is (its note). */
public class GiftNoteView extends TextView {

	public GiftNoteView(Context context) {
		super(context);
	}

	public GiftNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
