/*
 * Extends the tab strip with a fixed width per tab, a text size, and an indicator that can shrink
 * to the title's width. Setting the container width before the base rebuild makes each tab
 * tabWidth wide. Text size is applied again after every rebuild, because the rebuild makes new
 * TextViews. onDraw replaces the base class's underline with its own.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The contribution ranking's period tabs: each tab takes the given width, and the indicator may be
 * narrowed to the width of the shown tab's title.
 */
public class PagerSlidingContributionStrip extends PagerSlidingAnchorRankStrip {
	/**
	 * The base class's paint and height are private, so this class keeps its own.
	 * setIndicatorColor updates both.
	 */
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private int tabWidth;
	private int textSize;
	private boolean adjustIndicatorWidth;

	public PagerSlidingContributionStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingContributionStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(Color.RED);
	}

	public void setTabWidth(int width) {
		tabWidth = width;
	}

	/** The tab titles' size, in pixels. */
	public void setTextSize(int size) {
		textSize = size;
		applyTextSize();
	}

	private void applyTextSize() {
		if (textSize <= 0) {
			return;
		}
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	public void setToAdjustIndicatorWidth(boolean adjust) {
		adjustIndicatorWidth = adjust;
		invalidate();
	}

	@Override
	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		super.setIndicatorColor(color);
	}

	@Override
	public void notifyDataSetChanged() {
		if (tabWidth > 0 && pager != null && pager.getAdapter() != null) {
			// For example, a tabWidth of 200 with 4 pages gives 800, and the base class then
			// splits it into 200 per tab.
			setContainerWidth(tabWidth * pager.getAdapter().getCount());
		}
		super.notifyDataSetChanged();
		applyTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so only this indicator is drawn.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		int left = tab.getLeft();
		int right = tab.getRight();
		if (adjustIndicatorWidth && tab instanceof TextView) {
			TextView text = (TextView) tab;
			int textWidth = (int) text.getPaint().measureText(text.getText().toString());
			// The bar is centered on the tab and clamped to it. A 120-pixel title in a tab from
			// 200 to 400 gives a middle of 300 and a bar from 240 to 360.
			int middle = (left + right) / 2;
			left = Math.max(left, middle - textWidth / 2);
			right = Math.min(right, middle + textWidth / 2);
		}
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
