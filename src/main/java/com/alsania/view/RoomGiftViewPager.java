/*
 * A ViewPager that ignores touches in a band at its top as tall as the room_gift_tab_height
 * dimension, so touches there neither start a page swipe nor are consumed by the pager.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.ui.ShowSelfApp;

public class RoomGiftViewPager extends ViewPager{
	/**
	 * Read once, when the class loads, from the application context's resources; the pixel size is
	 * truncated to an int.
	 */
	private static final int roomGiftTabHeight = (int) ShowSelfApp.getAppContext().getResources().getDimension(R.dimen.room_gift_tab_height);
	
	public RoomGiftViewPager(Context context) {
		super(context);
	}
	
	public RoomGiftViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// getY is relative to this view, so the band is measured from the pager's own top edge.
		if (ev.getY() <= roomGiftTabHeight) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getY() <= roomGiftTabHeight) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
