/*
 * Draws a band across the middle, then the current item and up to visibleItems / 2 items on each
 * side, with the current one in black. Each row is twice the text size tall, and the preferred
 * height is visibleItems rows. A vertical drag adds up the finger's travel and moves one item for
 * every row height covered. setCurrentItem clamps the index to the adapter and tells each changing
 * listener before redrawing.
 */
package com.alsania.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical picker: shows a few items of its adapter around the current one, which sits in the
 * middle band; a vertical drag turns the wheel item by item.
 */
public class WheelView extends View {
	private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private ArrayWheelAdapter<?> adapter;
	/**
	 * The drawn rows are currentItem plus or minus visibleItems / 2: 5 gives two above and two
	 * below the current item.
	 */
	private int visibleItems = 5;
	private int currentItem;
	private float lastY;
	/**
	 * Finger travel since the down that has not yet been turned into item steps; positive means
	 * upward.
	 */
	private float dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		bandPaint.setColor(Color.argb(0x30, 0x9E, 0x7B, 0xD8));
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// The reset to 0 tells no listener. Only a redraw is requested, because the measured
		// height does not depend on the adapter.
		currentItem = 0;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// The index is clamped to the adapter's range: with 10 items, 12 becomes 9 and -3 becomes
		// 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Listeners run before the redraw and see currentItem already set to the new value.
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private float itemHeight() {
		// A 32 px text size gives 64 px rows.
		return textPaint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows of 64 px give a preferred height of 320; resolveSize keeps it within the
		// parent's exact or at-most limit.
		int height = (int) (itemHeight() * visibleItems);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = itemHeight();
		float middle = getHeight() / 2f;
		canvas.drawRect(0, middle - itemHeight / 2, getWidth(), middle + itemHeight / 2, bandPaint);
		if (adapter == null) {
			return;
		}
		int half = visibleItems / 2;
		// Near either end, indexes outside the adapter are skipped, so the rows there stay empty.
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= adapter.getItemsCount()) {
				continue;
			}
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// ascent is negative, so subtracting half of descent + ascent moves the baseline down
			// until the glyphs sit centred on the row's centre line.
			float y = middle + (i - currentItem) * itemHeight - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			// Returning true for the down makes the view receive the moves that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes lastY larger than the new y, which adds a positive amount
			// and moves to later items.
			dragged += lastY - event.getY();
			lastY = event.getY();
			// The cast truncates toward zero. With 64 px rows, 150 gives 2 steps and keeps 22; -70
			// gives -1 and keeps -6. The remainder carries into the next move.
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				dragged -= steps * itemHeight();
				setCurrentItem(currentItem + steps);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
