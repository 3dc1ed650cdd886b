/*
 * Draws a pill-shaped switch, green when on and grey when off, with a white knob at the matching
 * end. A tap goes through performClick, which flips the state, redraws and tells the listener.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: a tap flips the state and tells the listener; setState only sets it.
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void onChanged(boolean checkState);
	}

	private boolean state;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the view clickable so a tap reaches performClick.
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setState(boolean state) {
		this.state = state;
		invalidate();
	}

	public boolean getState() {
		return state;
	}

	/** A screen's own click listener, if it sets one, is told after the flip. */
	@Override
	public boolean performClick() {
		state = !state;
		invalidate();
		if (listener != null) {
			listener.onChanged(state);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 48 by 28 dp; resolveSize keeps an exact size from the parent and caps the size
		// at an at-most limit.
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		rect.set(0, 0, w, h);
		paint.setColor(state ? Color.parseColor("#4cd964") : Color.parseColor("#c8c8c8"));
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is half the height less 2 pixels, so on a 28-pixel-high view it is 12
		// and leaves a 2-pixel rim.
		float r = h / 2 - 2;
		// The knob's centre sits h / 2 in from the right edge when on and from the left edge when
		// off.
		canvas.drawCircle(state ? w - h / 2 : h / 2, h / 2, r, paint);
	}
}
