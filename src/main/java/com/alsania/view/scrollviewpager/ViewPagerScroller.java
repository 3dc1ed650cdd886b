/*
 * Replaces the duration of every scroll with the one stored here: both startScroll overloads drop
 * the caller's duration and pass scrollDuration on. A pager that installs this scroller therefore
 * changes pages at one fixed speed, which setScrollDuration can change between scrolls.
 */
package com.alsania.view.scrollviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose page change always takes the duration that its pager sets.
 */
public class ViewPagerScroller extends Scroller {

	/**
	 * In milliseconds, as Scroller takes it; 250 until setScrollDuration is called, and read only
	 * when a scroll starts, so a running scroll keeps the duration it started with.
	 */
	private int scrollDuration = 250;

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setScrollDuration(int duration) {
		scrollDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, scrollDuration);
	}
}
