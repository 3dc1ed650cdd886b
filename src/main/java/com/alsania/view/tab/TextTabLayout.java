/*
 * Hosts a horizontally scrolling LinearLayout of tab views and restyles them when a selection
 * index arrives, either by a direct call or from a ViewPager's onPageSelected. The constructor
 * clears the scroll view and adds its own container, which is the only parent used for tabs.
 * Touches inside the view's on-screen bounds are passed to onTouchEvent while interception is
 * declined, so the scroll view and its children both see the same event.
 */
package com.alsania.view.tab;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.utils.DensityUtils;

/**
 * @说明 标签不均分的TabLayout，支持配置
 */
public class TextTabLayout extends HorizontalScrollView {

	private final int edgePadding = DensityUtils.dpToPx(9.0f);

	private final int itemWidth = DensityUtils.dpToPx(96.0f);
	private final int itemPadding = DensityUtils.dpToPx(9.0f);

	private final int indicatorPadding = DensityUtils.dpToPx(5.0f);

	private final int contentWidth = DensityUtils.dpToPx(77.0f);

	private final int indicatorHeight = DensityUtils.dpToPx(6.0f);

	/**
	 * Size in sp. Zero leaves the tab text sizes alone.
	 */
	int normalTextSize;
	int selectedTextSize;

	/**
	 * Written by updateSelection and read back by getSelectedPosition.
	 */
	private int selectedPosition = 0;
	private LinearLayout container;
	private ViewPager pager;

	private TextTabListener callback;

	/**
	 * Colour resource id. Zero turns off colour changes in updateSelection.
	 */
	int normalTextColor = 0;

	int selectedTextColor;

	int tabSpacing = 0;
	
    int scrollPosition = 0;

	public TextTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		// HorizontalScrollView accepts one direct child, so it is cleared before the container is
		// added.
		removeAllViews();
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	/**
	 * Returns the view's bounds in screen coordinates, built from getLocationOnScreen and the
	 * current size.
	 */
	public static RectF getViewRect(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];// 获取控件左上角在屏幕中的x坐标
		int y = location[1];// 获取控件左上角在屏幕中的y坐标
		RectF rect = new RectF(x, y, x + v.getWidth(), y + v.getHeight());
		return rect;
	}

	public void updateSelection(int index) {
		// The index is stored even when there are no tabs yet.
		this.selectedPosition = index;
		int count = container.getChildCount();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			container.getChildAt(i).setSelected(i == index);
			TextView tabView;
			// A RelativeLayout tab is styled through its first child, which must be a TextView.
			if (container.getChildAt(i) instanceof RelativeLayout) {
				tabView = (TextView) (((RelativeLayout) container.getChildAt(i)).getChildAt(0));
			}else {
				tabView = (TextView) container.getChildAt(i);
			}

			tabView.setSelected(i == index);
			if (normalTextColor != 0) {
				tabView.setTextColor(getResources().getColor(i == index ? selectedTextColor : normalTextColor));
			}

			if (normalTextSize != 0) {
				tabView.setTextSize(i == index ? selectedTextSize : normalTextSize);
			}
		}
	}
	
	/**
	 * Raw event coordinates are screen-based, so they compare directly with getViewRect.
	 */
	public boolean isTouchInside(MotionEvent ev) {
		RectF rect = getViewRect(this);
		return rect.contains(ev.getRawX(), ev.getRawY());
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false keeps the event flowing to the children after the scroll view has
		// handled it too.
		if (isTouchInside(ev)) {
			onTouchEvent(ev);
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setCallBack(TextTabListener callBack) {
		this.callback = callBack;
	}

	public void setUpWithViewPager(ViewPager pager) {
		this.pager = pager;
		// Only page selection is acted on. Scroll progress is ignored.
		pager.addOnPageChangeListener(new TextTabPageListener());
	}

	public interface TextTabListener {

	}

	private class TextTabPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			updateSelection(arg0);
		}

	}

}
