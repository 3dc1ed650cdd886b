/*
 * A ScrolllViewPager with an int-flag setCurrentItem and startAutoScroll, which only calls the
 * inherited startLoop.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alsania.view.scrollviewpager.ScrolllViewPager;

/**
 * The army list's poster pager: a looping pager that turns its posters on its own once started.
 */
public class MyViewPager extends ScrolllViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A non-zero smoothScroll scrolls to the item, zero jumps there. */
	public void setCurrentItem(int item, int smoothScroll) {
		setCurrentItem(item, smoothScroll != 0);
	}

	public void startAutoScroll() {
		startLoop();
	}
}
