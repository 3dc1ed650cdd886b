/*
 * A ViewPager that can swap in a ViewPagerScroller and advance itself. nextPage moves one page
 * forward on the main thread and posts itself again every loopSpeed ms while looping.
 */
package com.alsania.view.scrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * The hall's poster pager: it turns to the next poster every loop period while looping, and a
 * page change takes the change speed.
 */
public class ScrolllViewPager extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int changePagerSpeed = 250;
	private int loopSpeed = 5000;
	private boolean looping;
	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			if (!looping || getAdapter() == null || getAdapter().getCount() <= 1) {
				return;
			}
			// Wraps from the last page to the first: with 5 pages, item 4 goes to 0.
			setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			handler.postDelayed(this, loopSpeed);
		}
	};

	public ScrolllViewPager(Context context) {
		super(context);
	}

	public ScrolllViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChangePagerSpeed(int speed) {
		changePagerSpeed = speed;
	}

	public void setLoopSpeed(int speed) {
		loopSpeed = speed;
	}

	/**
	 * Puts the scroller in the pager's place, where the pager keeps one.
	 */
	public void setViewPagerScroller(ViewPagerScroller scroller) {
		// The duration is set on the scroller even if the swap below fails, in which case the
		// pager keeps its own scroller.
		scroller.setScrollDuration(changePagerSpeed);
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startLoop() {
		looping = true;
		// Removing first keeps only one chain of posts, however often this is called.
		handler.removeCallbacks(nextPage);
		handler.postDelayed(nextPage, loopSpeed);
	}

	public void resumeLoop() {
		if (looping) {
			handler.removeCallbacks(nextPage);
			handler.postDelayed(nextPage, loopSpeed);
		}
	}

	public void stopLoop() {
		// looping stays true, so resumeLoop restarts the chain.
		handler.removeCallbacks(nextPage);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops pending posts once the pager is detached; looping is left unchanged.
		handler.removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}
}
