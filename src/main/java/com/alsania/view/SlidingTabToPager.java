/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout. Taps are wired to the
 * pager, and pager selections go back to select, which resizes the tab texts and redraws. onDraw
 * then paints the indicator bar along the bottom, under the tab at currentPosition.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs named by a ViewPager's page titles: a tap shows that page; the shown page's tab
 * has the larger text size and an indicator of a set width under it.
 */
public class SlidingTabToPager extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private int currentPosition;
	/**
	 * 0 means the indicator spans the whole tab.
	 */
	private int indicatorWidth;
	private int indicatorHeight;
	/**
	 * Sizes are in sp; a change shows only at the next select.
	 */
	private int selectTextSize = 16;
	private int unSelectTextSize = 14;
	/**
	 * Read only while setViewPager builds the tabs, so it must be set before that call.
	 */
	private boolean shouldExpand;

	public SlidingTabToPager(Context context) {
		this(context, null);
	}

	public SlidingTabToPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// Without this, onDraw, which paints the indicator, would be skipped for this container.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(Color.RED);
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setCustomIndicatorWidth(int width) {
		indicatorWidth = width;
	}

	public void setTabSelectTextSize(int size) {
		selectTextSize = size;
	}

	public void setTabUnSelectTextSize(int size) {
		unSelectTextSize = size;
	}

	/** Tabs share the row's width equally instead of wrapping their titles. */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter yields an empty row.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.DKGRAY);
			// Reads the field at tap time, so the tap uses whichever pager was set last.
			tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
			// Width 0 with weight 1 makes every tab take an equal share of the row.
			LinearLayout.LayoutParams params = shouldExpand
					? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, params);
		}
		// Styles the tab of the pager's current page at once, since no selection event fires for
		// it.
		select(pager.getCurrentItem());
	}

	/**
	 * Only the text size marks the selection; every tab keeps the same colour.
	 */
	private void select(int position) {
		currentPosition = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
					i == position ? selectTextSize : unSelectTextSize);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getChildAt returns null when there are no tabs or the position is past the last one, and
		// then no indicator is drawn.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			int width = indicatorWidth > 0 ? Math.min(indicatorWidth, tab.getWidth()) : tab.getWidth();
			// Centres the bar on the tab: with a custom width of 40 on a 120-pixel tab, left is
			// the tab's left plus 40.
			int left = tab.getLeft() + (tab.getWidth() - width) / 2;
			canvas.drawRect(left, getHeight() - indicatorHeight, left + width, getHeight(), indicatorPaint);
		}
	}
}
