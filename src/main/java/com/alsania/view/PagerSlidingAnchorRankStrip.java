/*
 * Builds one TextView tab per page of the pager's adapter, either sharing the strip's width
 * equally or each taking an equal part of a set container width. A tap on a tab shows its page in
 * the pager. The page-change listener then records the position, and onDraw underlines that tab. A
 * new adapter, page count or container width takes effect only at the next notifyDataSetChanged.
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
 * A row of tabs named by a ViewPager's page titles: a tap shows that page, the shown page's tab is
 * underlined in the indicator colour.
 */
public class PagerSlidingAnchorRankStrip extends HorizontalScrollView {
	protected final LinearLayout tabsContainer;
	protected ViewPager pager;
	private final Paint indicatorPaint = new Paint();
	private int indicatorHeight;
	private int textColor = Color.DKGRAY;
	private int containerWidth;
	protected int currentPosition;

	public PagerSlidingAnchorRankStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingAnchorRankStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport stretches the container to the strip's width, which weight-1 tabs
		// need to share it. A ViewGroup skips onDraw unless willNotDraw is cleared.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		indicatorPaint.setColor(Color.RED);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Each call adds another listener to the pager.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentPosition(position);
			}
		});
		currentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(textColor);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// A set width is split evenly by integer division, so 900 across 3 pages gives 300
			// pixels each. Otherwise the tabs each get weight 1 of the strip.
			LinearLayout.LayoutParams params = containerWidth > 0
					? new LinearLayout.LayoutParams(containerWidth / count, LinearLayout.LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			tabsContainer.addView(tab, params);
		}
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		// The colour is also stored, so tabs built by the next rebuild use it.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(color);
		}
	}

	public void setContainerWidth(int width) {
		// Takes effect at the next notifyDataSetChanged.
		containerWidth = width;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			// The bar is indicatorHeight tall along the bottom edge, spanning the tab's left and
			// right in container coordinates.
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
