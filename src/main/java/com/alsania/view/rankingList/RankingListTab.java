/*
 * Draws a horizontally scrolling row of text tabs for the ranking pages and keeps it in step with
 * a ViewPager. bind stores the pager and the tab items, registers the inner page listener and
 * builds one TextView per item, so it must come before any other call. Pager scrolling updates
 * currentPosition and positionOffset, scrolls the strip and redraws the rounded indicator in
 * onDraw. A page selection or a tab click restyles the old and new tab through selectTab, which
 * tracks selectedIndex.
 */
package com.alsania.view.rankingList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RankingTabItem;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 排行榜 子页 tab
 */
public class RankingListTab extends HorizontalScrollView {
	private ViewPager viewPager;
	private LinearLayout tabContainer;
	private ArrayList<RankingTabItem> items;
	private PageChangeListener pageChangeListener;
	private String trackerAction;

	public RankingListTab(Context context) {
		this(context, null);
	}

	public RankingListTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingListTab(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setFillViewport(true);
		// ViewGroups skip onDraw unless this is cleared, and the indicator is drawn there.
		setWillNotDraw(false);
		setOverScrollMode(OVER_SCROLL_NEVER);

		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabContainer);

		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(Color.WHITE);

		indicatorRect = new RectF();

		pageChangeListener = new PageChangeListener();
	}

	/**
	 * Styles each tab by comparing its index with selectedIndex, so a rebuild keeps the current
	 * selection. The bottom margin of 5dp plus bottomOffset keeps the bottom-aligned text above
	 * the indicator, which is drawn at the bottom edge.
	 */
	private void rebuildTabs() {
		tabContainer.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView textView = new TextView(getContext());
			textView.setText(items.get(i).getTitle());
			textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			textView.setSingleLine();
			textView.setFocusable(true);
			textView.getPaint().setFakeBoldText(i == selectedIndex);
			textView.setTextColor(i == selectedIndex ? selectedTextColor : normalTextColor);
			textView.setTextSize(i == selectedIndex ? selectedTextSize : normalTextSize);
			textView.setPadding(tabPadding, 0, tabPadding, 0);
			textView.setOnClickListener(new TabClickListener(i));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.bottomMargin = bottomOffset + DensityUtils.dp2px(5);
			tabContainer.addView(textView, layoutParams);
		}

		// Forces onDraw to place the indicator against the new children.
		postInvalidate();
	}

	public void setCurrentTab(int i) {
		viewPager.setCurrentItem(i);
		selectTab(i);
	}

	/**
	 * Each call adds the listener to the pager again. items must be non-null, because rebuildTabs
	 * iterates it.
	 */
	public void bind(ViewPager viewPager, ArrayList<RankingTabItem> items) {
		this.viewPager = viewPager;
		this.items = items;
		viewPager.addOnPageChangeListener(pageChangeListener);
		rebuildTabs();
	}

	/**
	 * Scrolls so that the tab before position starts near the left edge, with tabPadding of
	 * lead-in. Example: position 2, tab 1 left at 100px and an offset of 30px give x = 130 -
	 * tabPadding. Position 0 with no offset scrolls to 0.
	 */
	private void scrollToTab(int position, int positionOffset) {
		if (tabContainer.getChildCount() == 0) return;
		int x = position < 1 ? 0 : tabContainer.getChildAt(position - 1).getLeft() + positionOffset;
		if (position > 0 || positionOffset > 0) {
			x -= tabPadding;
		}
		scrollTo(x, 0);
	}

	private void selectTab(int position) {
		// Tracking happens only when setTrackerAction was given exactly this action. It reads
		// items, so position must be a valid item index.
		if ("ComboboxItem".equals(trackerAction)) {
			Tracker.getInstance().track(
					TrackEventBuilder.create()
							.withCategory("Ranking")
							.withPage("RankingList")
							.withAction("ComboboxItem")
							.withType(EventType.Click)
							.withParam("rankTypeId", items.get(position).getId())
							.getEvent());
		}
		// Restyles the previously selected tab back to normal before styling the new one, so both
		// indexes must have a child view.
		TextView currentTabView = (TextView) tabContainer.getChildAt(selectedIndex);
		currentTabView.setTextColor(normalTextColor);
		currentTabView.setTextSize(normalTextSize);
		currentTabView.getPaint().setFakeBoldText(false);

		TextView newTabView = (TextView) tabContainer.getChildAt(position);
		newTabView.setTextColor(selectedTextColor);
		newTabView.setTextSize(selectedTextSize);
		newTabView.getPaint().setFakeBoldText(true);

		this.selectedIndex = position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// There is nothing to draw in the layout editor or before bind has created tabs.
		if (isInEditMode() || tabContainer.getChildCount() == 0) return;

		final View currentTabView = tabContainer.getChildAt(currentPosition);
		final float lineLeft;
		// While swiping toward the next tab, the indicator's centre is blended linearly between
		// both tab centres. Example: current tab left 0 and width 100, next tab left 100 and width
		// 60, offset 0.5 give 50 + (25 + 15) = 90, minus half the indicator width.
		if (positionOffset > 0f && currentPosition < tabContainer.getChildCount() - 1) {
			View nextTabView = tabContainer.getChildAt(currentPosition + 1);
			final float nextTabLeft = nextTabView.getLeft();
			lineLeft = positionOffset * nextTabLeft
					+ (1f - positionOffset) * currentTabView.getLeft()
					+ (positionOffset * nextTabView.getMeasuredWidth() / 2 + (1f - positionOffset) * currentTabView.getMeasuredWidth() / 2)
					- indicatorWidth / 2;
		} else {
			lineLeft = currentTabView.getLeft() + currentTabView.getMeasuredWidth() / 2 - indicatorWidth / 2;
		}
		indicatorRect.left = lineLeft;
		indicatorRect.right = lineLeft + indicatorWidth;
		indicatorRect.top = getMeasuredHeight() - indicatorHeight - bottomOffset;
		indicatorRect.bottom = getMeasuredHeight() - bottomOffset;
		// A corner radius of half the height gives rounded ends.
		canvas.drawRoundRect(indicatorRect, indicatorHeight / 2, indicatorHeight / 2, indicatorPaint);
	}

	private int tabPadding = DensityUtils.dp2px(17);

	private int selectedIndex = 0;
	/**
	 * Set in onPageScrolled and read in onDraw. currentPosition is the page at the left of the
	 * swipe, and positionOffset is its fraction from 0 to 1 toward the next page.
	 */
	private int currentPosition;
	private float positionOffset;

	/**
	 * Both sizes are equal, so a selected tab differs only by colour and fake bold.
	 */
	private int normalTextSize = 15;
	private int selectedTextSize = 15;

	private int normalTextColor = getResources().getColor(R.color.sixtyPercentWhite);
	private int selectedTextColor = getResources().getColor(R.color.WhiteColor);

	private Paint indicatorPaint;
	private RectF indicatorRect;
	private int indicatorWidth = DensityUtils.dp2px(18);
	private int indicatorHeight = DensityUtils.dp2px(2.5f);
	private int bottomOffset = DensityUtils.dp2px(0);

	public void setTrackerAction(String trackerAction) {
		this.trackerAction = trackerAction;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (tabContainer.getChildCount() <= 0) return;
			currentPosition = position;
			RankingListTab.this.positionOffset = positionOffset;
			// Converts the fractional offset into pixels of the current tab's width. For example,
			// 0.4 of a 120px tab gives 48px.
			scrollToTab(position, (int) (positionOffset * tabContainer.getChildAt(position).getWidth()));
			postInvalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private class TabClickListener implements OnClickListener {
		int position;

		TabClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Moves the pager and also restyles the tab directly.
			viewPager.setCurrentItem(position);
			selectTab(position);
		}
	}
}
