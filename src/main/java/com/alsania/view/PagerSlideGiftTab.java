/*
 * Shows a horizontally scrolling row of tabs tied to a ViewPager and paints a short colored
 * underline under the current tab. setViewPager registers the page listener and inflates one tab
 * per TabItemBean, widening the padding when the names are narrow and showing a red dot on recent
 * tabs. Pager scrolling stores currentPosition and positionOffset, which scroll the row and let
 * onDraw slide the underline. Page changes and taps go through selectTab, which restyles the old
 * and new tabs and clears the new tab's dot.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.peltera.ui.databinding.AbstractGiftTabBinding;
import com.leisi.ui.R;
import com.alsania.show.bean.TabItemBean;
import com.alsania.show.event.GiftEvent;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PagerSlideGiftTab extends HorizontalScrollView {
	private static final int DEFAULT_TAB_PADDING = DensityUtils.dipToPx(15.0F);
	private int tabPadding = DEFAULT_TAB_PADDING;
	/**
	 * -1 means no tab is selected yet; selectTab then skips restyling an old tab.
	 */
	private int selectedPosition = -1;
	private int unselectedTextSize = 13;
	private int selectedTextSize = 14;
	private int unselectedTextColor = getResources().getColor(
			R.color.hall_header_text_grey);
	private int selectedTextColor = Color.parseColor("#FC644C");

	//下划线指示器的宽高
	private int indicatorWidth = DensityUtils.dipToPx(getContext(), 18.0F);
	private int indicatorHeight = DensityUtils.dipToPx(getContext(), 2.0F);
	private int indicatorBottomMargin = DensityUtils.dipToPx(getContext(), 6.0F);

	private LinearLayout tabContainer;
	//下划线画笔
	private Paint indicatorPaint;
	private ViewPager viewPager;
	private ArrayList<TabItemBean> tabs;
	/**
	 * 保存当前选项卡和下一选项卡之间的差距百分比
	 */
	private float positionOffset;
	/**
	 * 保存当前选项卡的位置
	 */
	private int currentPosition;
	private PageChangeListener pageChangeListener;
	private OnTabClickListener tabClickListener;

	public PagerSlideGiftTab(Context context) {
		this(context, null);
	}

	public PagerSlideGiftTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlideGiftTab(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setFillViewport(true);
		// Keeps onDraw running for this view, which is where the underline is painted.
		setWillNotDraw(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		initTabContainer(context);
		initPaint();

		pageChangeListener = new PageChangeListener();
	}

	private void initPaint() {
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(Color.parseColor("#FC644C"));
		indicatorRect = new RectF();
	}

	private RectF indicatorRect;

	/**
	 * Scrolls so the tab before tabPosition sits at the left edge, moved right by offset pixels of
	 * pager progress and then back by tabPadding. For example, with tab 1 at left 200, tabPosition
	 * 2 and offset 30 give 200 + 30 - tabPadding; tabPosition 0 with offset 0 gives 0.
	 */
	private void scrollToTab(int tabPosition, int offset) {
		int tabCount = tabContainer.getChildCount();

		if (tabCount == 0) {
			return;
		}

		int newScrollX = 0;

		if (tabPosition < 1) {
			newScrollX = 0;
		} else {
			newScrollX = tabContainer.getChildAt(tabPosition - 1).getLeft() + offset;
		}
		if (tabPosition > 0 || offset > 0) {
			newScrollX -= tabPadding;
		}

		scrollTo(newScrollX, 0);
	}

	private void initTabContainer(Context context) {
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tabContainer.setLayoutParams(lp);
		addView(tabContainer);
	}

	private void updateTabStyle(View tab, boolean selected) {
		TextView tvTabName = (TextView) tab.findViewById(R.id.tv_tab_name);

		int color = selected ? selectedTextColor : unselectedTextColor;
		tvTabName.setTextColor(color);

		int textSize = selected ? selectedTextSize : unselectedTextSize;
		tvTabName.setTextSize(textSize);
		tvTabName.getPaint().setFakeBoldText(selected);
	}

	private void populateTabs() {
		tabContainer.removeAllViews();

		// Measures the names at 13dp and, if their total is under the screen width, splits the
		// spare width over both sides of every tab: a 1080 px screen, 480 px of text and 3 tabs
		// give (1080 - 480) / 6 = 100 px per side. When the text is wider, tabPadding keeps its
		// last value.
		if (tabs.size() > 0) {
			//检查tab的宽度
			Paint paint = new Paint();
			paint.setTextSize(DensityUtils.dipToPx(13.0F));
			int totalWidth = 0;
			for (TabItemBean item :
					tabs) {
				totalWidth += paint.measureText(item.getName());
			}
			//如果不够宽
			if (totalWidth < Utils.getScreenWidth()) {
				//调整边距
				int newPadding = (Utils.getScreenWidth() - totalWidth) / (tabs.size() * 2);
				tabPadding = newPadding;
			}

		}
		long time = System.currentTimeMillis() / 1000;
		for (int i = 0; i < tabs.size(); i++) {

			AbstractGiftTabBinding bind = DataBindingUtil.inflate(LayoutInflater.from(
					getContext()), R.layout.fragment_room_input_item_gift_tab,
					tabContainer, true);
			((MarginLayoutParams) bind.tabName.getLayoutParams()).leftMargin =
					tabPadding;
			((MarginLayoutParams) bind.tabName.getLayoutParams()).rightMargin =
					tabPadding;
			bind.dot.setBackground(DrawableUtils.createRoundedDrawableFromColorName(
					"#fa5251",
					bind.dot.getLayoutParams().width / 2));

			TabItemBean item = tabs.get(i);
			String itemName = item.getName();
			bind.tabName.setText(itemName);
			//红点的有效期为3天
			boolean isTabAlive = time - item.getTimestamp() < 3 * 24 * 3600 && PreferenceUtils.isGiftTabShelfDue(
					itemName, item.getTimestamp());
			// time is in seconds, so the dot shows only when fewer than 259200 seconds have passed
			// since the item's timestamp and PreferenceUtils.isGiftTabShelfDue also returns true
			// for that name and timestamp.
			bind.dot.setVisibility(isTabAlive ? View.VISIBLE : View.GONE);
			//保存对应的tab数据
			bind.dot.setTag(item);

			// Each tab's listener keeps its own index i; the dot's tag carries the item that
			// selectTab reads back.
			bind.getRoot().setOnClickListener(new TabClickListener(i));
		}
	}

	//点击tab,选中并回调
	private void onTabClick(int position) {
		// Tapping the tab that is already selected neither reselects it nor calls the listener.
		if (selectedPosition == position) {
			return;
		}
		selectTab(position);
		if (tabClickListener != null) {
			tabClickListener.onTabClicked(position);
		}
	}


	public void selectTab(int position) {
		// The old tab is restyled first. If selectedPosition is out of range after the tabs are
		// rebuilt, the restyle is skipped.
		if (selectedPosition != -1 && selectedPosition < tabContainer.getChildCount()) {
			View oldTab = tabContainer.getChildAt(selectedPosition);
			updateTabStyle(oldTab, false);
		}

		//红点可见时隐藏并记录
		View dot = tabContainer.getChildAt(position).findViewById(R.id.v_dot);
		// A visible dot is hidden and its item's name and timestamp go to
		// saveGiftTabShelfDateline; later selections find it gone and skip this.
		if (dot.getVisibility() == View.VISIBLE) {
			dot.setVisibility(View.GONE);
			TabItemBean item = (TabItemBean) dot.getTag();
			PreferenceUtils.saveGiftTabShelfDateline(item.getName(), item.getTimestamp());
		}
		View selectedTab = tabContainer.getChildAt(position);

		updateTabStyle(selectedTab, true);
		selectedPosition = position;
		invalidate();
	}

	/**
	 * Tabs are built from the given list here; nothing is selected until a page is selected or
	 * selectTab is called.
	 */
	public void setViewPager(ViewPager pager, ArrayList<TabItemBean> tab) {
		this.viewPager = pager;
		pager.addOnPageChangeListener(pageChangeListener);

		this.tabs = tab;

		populateTabs();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode() || tabContainer.getChildCount() == 0) {
			return;
		}

		// When the last tab is selected the underline is centered under it; otherwise it follows
		// the pager's currentPosition rather than selectedPosition.
		View currentTab = tabContainer.getChildAt(selectedPosition);
		float left = 0;
		View nextTab = null;
		if (selectedPosition == tabContainer.getChildCount() - 1) {
			//最后一个直接画
			left = currentTab.getLeft() + currentTab.getMeasuredWidth() / 2 -
					indicatorWidth / 2;
		} else {
			currentTab = tabContainer.getChildAt(currentPosition);
			// The blend runs only while the offset is positive and currentPosition is below
			// childCount - 2; otherwise the bar is centered under currentTab. Example: offset
			// 0.25, current tab at left 0 and width 100, next tab at left 100 and width 120,
			// indicatorWidth 36 give left = 25 + (15 + 37.5) - 18 = 59.5.
			if (positionOffset > 0f && currentPosition >= 0 && currentPosition < tabContainer.getChildCount() - 2) {
				nextTab = tabContainer.getChildAt(currentPosition + 1);
				final float nextTabLeft = nextTab.getLeft();
				//如果滑动了
				left = (positionOffset * nextTabLeft +
						(1f - positionOffset) * currentTab.getLeft()) +
						(positionOffset * nextTab.getMeasuredWidth() / 2 +
								(1f - positionOffset) * currentTab.getMeasuredWidth() / 2) -
						indicatorWidth / 2;
			} else {
				left = currentTab.getLeft() + currentTab.getMeasuredWidth() / 2 -
						indicatorWidth / 2;
			}
		}
		indicatorRect.left = left;
		indicatorRect.right = left + indicatorWidth;
		indicatorRect.top = getMeasuredHeight() - indicatorHeight -
				indicatorBottomMargin;
		indicatorRect.bottom = getMeasuredHeight() - indicatorBottomMargin;
		canvas.drawRect(indicatorRect, indicatorPaint);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			if (tabContainer.getChildCount() <= 0) {
				return;
			}
			// Stores the pager's progress for onDraw, then scrolls by the current tab's width
			// times the offset, so a half-swiped page moves the row by half that tab's width.
			currentPosition = position;
			PagerSlideGiftTab.this.positionOffset = positionOffset;

			scrollToTab(position,
					(int) (positionOffset *
							tabContainer.getChildAt(position).getWidth()));
			PagerSlideGiftTab.this.postInvalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Selection follows the pager, but the click listener is not called from here.
			selectTab(position);
		}
	}

	private class TabClickListener implements OnClickListener {
		int position;

		TabClickListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// The GIFT_CLICK event is posted on every tap, even when onTabClick returns early for
			// the selected tab.
			onTabClick(position);
			EventBus.getDefault().post(new GiftEvent(GiftEvent.GiftEventType.GIFT_CLICK,
					new GiftEvent.GiftData(position)));
		}
	}

	public interface OnTabClickListener {
		public void onTabClicked(int position);
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		tabClickListener = listener;
	}

	public void setSelectedPosition(int position) {
		// Out-of-range positions are ignored; valid ones go through onTabClick, so the click
		// listener fires unless the tab is already selected.
		if (position >= 0 && position < tabContainer.getChildCount()) {
			onTabClick(position);
		}
	}

	public void setTextColor(int color) {
		unselectedTextColor = color;

		int count = tabContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			// The selected tab keeps selectedTextColor; the new color also applies to tabs
			// restyled later.
			if (i != selectedPosition) {
				TextView tvTabName = (TextView) tabContainer.getChildAt(i).findViewById(R.id.tv_tab_name);
				tvTabName.setTextColor(color);
			}
		}
	}

	public void setTextSize(int size) {
		// Only stored: existing tabs change size when updateTabStyle next restyles them as
		// unselected.
		unselectedTextSize = size;
	}
}
