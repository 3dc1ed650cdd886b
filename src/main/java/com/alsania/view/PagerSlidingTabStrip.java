/*
 * Tab row built on PagerSlidingAnchorRankStrip that adds two things. Position changes pass through
 * to the base strip only while activeState is non-zero. Style 1 puts light-grey dividers between
 * the tabs. setViewPager here passes the width to setContainerWidth before it attaches the pager.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The medal pages' tab row: tabs share the given width, style 1 sets a divider between them, and
 * the row follows its pager only while its screen marks it active.
 */
public class PagerSlidingTabStrip extends PagerSlidingAnchorRankStrip {
	/**
	 * Starts at 0, so the strip ignores position changes until setActiveState is called with a
	 * non-zero value.
	 */
	private int activeState;

	public PagerSlidingTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 1 while the screen showing the strip is alive, 0 once it is gone. */
	public void setActiveState(int state, Context context) {
		activeState = state;
	}

	public void setViewPager(ViewPager pager, Context context, int width) {
		setContainerWidth(width);
		setViewPager(pager);
	}

	@Override
	public void setCurrentPosition(int position) {
		if (activeState != 0) {
			super.setCurrentPosition(position);
		}
	}

	public void setDividerStyle(int style) {
		if (style == 1) {
			tabsContainer.setShowDividers(android.widget.LinearLayout.SHOW_DIVIDER_MIDDLE);
			tabsContainer.setDividerDrawable(new android.graphics.drawable.ColorDrawable(Color.LTGRAY));
			// Divider padding is given in pixels.
			tabsContainer.setDividerPadding(8);
		} else {
			tabsContainer.setShowDividers(android.widget.LinearLayout.SHOW_DIVIDER_NONE);
		}
	}
}
