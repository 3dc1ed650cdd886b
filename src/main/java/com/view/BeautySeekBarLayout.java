/*
 * Builds a horizontal row with a SeekBar and a white label that shows its progress. A single inner
 * listener, set up in the constructor, keeps the label in step. It then passes every event on to
 * whatever outer listener is set at that moment.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/** The beauty panel's strength slider, 0..100, with the value shown beside it. */
public class BeautySeekBarLayout extends LinearLayout {
	private final SeekBar seekBar;
	private final TextView valueText;
	private SeekBar.OnSeekBarChangeListener listener;

	public BeautySeekBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		seekBar = new SeekBar(context);
		// The range is 0 to 100, and the label starts at "0" to match the bar's initial progress.
		seekBar.setMax(100);
		valueText = new TextView(context);
		valueText.setTextColor(Color.WHITE);
		valueText.setText("0");
		// A width of 0 with weight 1 lets the bar take all the width that the label leaves free.
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// This listener stays on the bar permanently, so setOnSeekBarChangeListener only changes
		// the outer target and never removes the label update.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// The label is updated before the outer listener runs, so that listener already
				// sees the new text.
				valueText.setText(String.valueOf(progress));
				if (listener != null) {
					listener.onProgressChanged(bar, progress, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				if (listener != null) {
					listener.onStartTrackingTouch(bar);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (listener != null) {
					listener.onStopTrackingTouch(bar);
				}
			}
		});
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * A programmatic change that alters the value also reaches onProgressChanged, with fromUser
	 * false, so the label follows it.
	 */
	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}
}
