/*
 * ViewPager whose paging can be switched off with setNoScroll, and which reports raw screen touch
 * coordinates for down, move and up to an optional TouchListener. An optional PreTouchCallback
 * sees each touch event first, even while paging is off.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 支持禁止滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {
	private TouchListener touchListener;
	private PreTouchCallback preTouchCallback;

	/**
	 * 是否禁止滑动
	 */
	private boolean noScroll = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With paging off the pager never intercepts, so children receive the whole gesture.
		if (noScroll) return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Called before the noScroll check, so it runs whether or not paging is allowed.
		if (null != preTouchCallback) {
			preTouchCallback.onTouch(this, ev);
		}
		// Returns false without passing the event to ViewPager, which therefore cannot page.
		if (noScroll) return false;
		// Masking strips the pointer index bits. Secondary pointer actions and cancel are not
		// forwarded to the listener.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (null != touchListener) {
					// getRawX and getRawY give screen coordinates, not coordinates relative to
					// this view.
					touchListener.onTouchDown(ev.getRawX(), ev.getRawY());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (null != touchListener) {
					touchListener.onTouchUp(ev.getRawX(), ev.getRawY());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (null != touchListener) {
					touchListener.onTouchMove(ev.getRawX(), ev.getRawY());
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	/**
	 * 设置是否禁止滑动
	 * @param noScroll
	 */
	public void setNoScroll(boolean noScroll) {
		// Read on every touch event, so a change applies from the next event onward.
		this.noScroll = noScroll;
	}

	public void setOntouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * 在touch中的预处理所用
	 * @param callback
     */
	public void setPreTouchCallBack(PreTouchCallback callback) {
		this.preTouchCallback = callback;
	}

	public interface TouchListener {
		public void onTouchUp(float x, float y);

		public void onTouchDown(float x, float y);

		public void onTouchMove(float x, float y);
	}

	public interface PreTouchCallback {
		void onTouch(View view, MotionEvent e);
	}
}
