/*
 * Lays out a horizontal row of text tabs whose widths come from the measured title text, splits
 * the leftover width into equal side margins, and draws an indicator bar or bitmap under the
 * selected tab. setTabConfig stores a TabConfig and builds the tab views from it. onMeasure reruns
 * it once the view has a non-zero width, because measureTabs divides getMeasuredWidth among the
 * tabs. Taps and ViewPager scrolls both write selectedIndex and offset, which onDraw reads through
 * getRectLeft to slide the indicator between neighbouring tabs; updateSelection restyles the
 * children by index.
 */
package com.alsania.view.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @说明 标签左右均分的TabLayout，支持标签配置
 */
public class EqualSpaceTab extends LinearLayout {

	//控件
	private Paint paint;
	private ViewPager pager;
	private EqualSpaceTabListener callback;
	
	//设置
	private TabConfig config;
	/**
	 * Reused on every draw to hold the indicator bounds.
	 */
	private RectF indicatorRect;
	private int selectedIndex = 0;
	private boolean showIndicator = true;
	/**
	 * Pixel width of each tab, in title order. measureTabs fills it, and addTabViews and
	 * getRectLeft read it by index.
	 */
	private List<Float> tabWidths = new ArrayList<>();
	private boolean initialized = false;
	/**
	 * Fraction of the way from selectedIndex toward the next page, copied from the ViewPager's
	 * positionOffset.
	 */
	private double offset = 0;

	/**
	 * Colours are resource ids passed to getResources().getColor. A textSize or textColor of zero
	 * leaves the TextView's own value. A selectedTextSize or selectedTextColor of zero falls back
	 * to the normal one in setTabConfig. bottomMargin is in dp, and zero also hides the indicator.
	 */
	public static class TabConfig {
		Bitmap indicatorBitmap;
		ArrayList<String> titleList;
		String[] titles;
		int indicatorColor;
		float spacing;
		int textSize;
		int textColor;
		int bottomMargin;
		int selectedTextSize;
		int selectedTextColor;
		boolean boldSelected;
		private double indicatorWidth;
		private double indicatorHeight;
	}

	public EqualSpaceTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EqualSpaceTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// ViewGroups skip onDraw by default, so without this the indicator would never be painted.
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		indicatorRect = new RectF();
	}

	//按计算出的宽度和间距添加标签
	private <T extends View> void addTabViews(ArrayList<T> views) {
		// Replaces every child. tabWidths must hold at least views.size() entries, so measureTabs
		// has to run on the same titles first.
		removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			LayoutParams params = new LayoutParams((int) this.tabWidths.get(i).floatValue(), LayoutParams.WRAP_CONTENT);
			params.width = (int) this.tabWidths.get(i).floatValue();
			// Equal margins on both sides mean each tab takes its width plus 2 * spacing, the same
			// step getRectLeft adds per tab.
			params.leftMargin = (int) this.config.spacing;
			params.rightMargin = (int) this.config.spacing;
			params.bottomMargin = DensityUtils.dpToPx(this.config.bottomMargin);
			addView(views.get(i), params);
		}
		postInvalidate();
	}

	private void measureTabs(List<String> titles) {
		int i;
		this.tabWidths.clear();
		float width = 0;
		for (i = 0; i < titles.size(); i++) {
			String title = titles.get(i);
			Paint paint = new Paint();
			// The first tab is measured at the selected size because index 0 starts out selected.
			paint.setTextSize(i == 0 ? this.config.selectedTextSize : this.config.textSize);
			float textWidth = DensityUtils.dpToPx(paint.measureText(title));
			this.tabWidths.add(Float.valueOf(textWidth));
			width += textWidth;
		}
		// If the text plus margins overflow, every tab gets an equal share and spacing is kept.
		// For example, width 1000, spacing 20 and 4 titles reserve 160; a text sum of 900 gives
		// 1060 > 1000, so each tab gets (1000 - 160) / 4 = 210. With a text sum of 600 the tabs
		// fit instead, and spacing is recomputed below.
		if ((int) ((2.0f * this.config.spacing * ((float) titles.size())) + width) > getMeasuredWidth()) {
			// This local holds the equal tab width, not a margin.
			float spacing = (((float) getMeasuredWidth()) - ((2.0f * this.config.spacing) * ((float) titles.size()))) / ((float) titles.size());
			this.tabWidths.clear();
			for (i = 0; i < titles.size(); i++) {
				this.tabWidths.add(Float.valueOf(spacing));
			}
			return;
		}
		// With the 600 example, spacing becomes (1000 - 600) / 8 = 50, so the texts plus two
		// margins each fill exactly 1000. config.spacing is overwritten, so a later call starts
		// from this value.
		this.config.spacing = (((float) getMeasuredWidth()) - width) / ((float) (titles.size() * 2));
	}

	//按传入index切换选中的Item，以实现对标签颜色、大小的配置
	public void updateSelection(int index) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			TextView tabView;
			// setTabConfig adds plain TextViews. For a RelativeLayout child, its first child is
			// styled and must be a TextView, or the cast throws.
			boolean isRelativeLayout =  getChildAt(i) instanceof RelativeLayout;
			if (isRelativeLayout) {
				getChildAt(i).setSelected(i == index);
				tabView = (TextView) (((RelativeLayout) getChildAt(i)).getChildAt(0));
				tabView.setSelected(i == index);
			} else {
				tabView = (TextView) getChildAt(i);
			}
			tabView.setSelected(i == index);
			// The zero check is on textColor only; both values are colour resource ids.
			if (this.config.textColor != 0) {
				tabView.setTextColor(getResources().getColor(i == index ? config.selectedTextColor : config.textColor));
			}
			if (this.config.textSize != 0) {
				// TextView.setTextSize(float) takes the value in sp.
				tabView.setTextSize(i == index ? config.selectedTextSize : config.textSize);
			}
			if (this.config.boldSelected) {
				// Fake bold is applied to the paint, so it changes stroke weight without needing a
				// bold typeface.
				TextPaint tp = tabView.getPaint(); 
			    tp.setFakeBoldText(i == index);
			}
		}
	}

	//初始化配置标签
	public void setTabConfig(EqualSpaceTab.TabConfig config) {
		// Both titles and titleList are read, so neither may be null. A non-empty titleList
		// replaces the array.
		this.config = config;
		List<String> titles = new ArrayList<>();
		if (config.titles.length > 0) {
			Collections.addAll(titles, config.titles);
		}
		if (config.titleList.size() > 0) {
			titles = config.titleList;
		}
		if (config.selectedTextSize == 0) {
			config.selectedTextSize = config.textSize;
		}
		if (config.selectedTextSize == 0) {
			config.selectedTextSize = config.textSize;
		}
		if (config.selectedTextColor == 0) {
			config.selectedTextColor = config.textColor;
		}
		//计算文字宽度
		measureTabs(titles);
		//设置是否隐藏指示器
		showIndicator = config.bottomMargin != 0;
		//创建TabView
		ArrayList<TextView> tabViews = new ArrayList<>();
		
		//添加标题文本
		for (int i = 0; i < titles.size(); i++) {
			TextView tabView = new TextView(getContext());
			
			tabView.setGravity(Gravity.CENTER);
			tabView.setText(titles.get(i));
			
			if (config.textSize != 0) {
				tabView.setTextSize(config.textSize);
			}
			if (config.textColor != 0) {
				// Only the first tab gets the selected colour here, matching the default
				// selectedIndex of 0.
				tabView.setTextColor(getResources().getColor(i == 0 ? config.selectedTextColor : config.textColor));
			}
			if (config.boldSelected) {
				TextPaint tp = tabView.getPaint(); 
			    tp.setFakeBoldText(i == 0);
			}
			// Each listener captures its own index i.
			tabView.setOnClickListener(new EqualSpaceClickListener(i));
			tabViews.add(tabView);
		}
		addTabViews(tabViews);
	}

	/**
	 * Sums the width plus both margins of every tab before the selected one, centres the indicator
	 * in the selected tab, then moves it by offset times the centre-to-centre distance to the next
	 * tab. Widths [100, 150, 120], spacing 20, indicatorWidth 30, selectedIndex 1, offset 0.5:
	 * 140, then + 60 + 20 = 220, then + 0.5 * (75 + 40 + 60) = 307.5.
	 */
	public float getRectLeft() {
		float leftSpacing = 0;
		for (int i = 0; i < this.selectedIndex; i++) {
			leftSpacing = leftSpacing + this.tabWidths.get(i).floatValue() + this.config.spacing * 2.0f;
		}
		leftSpacing = (float) (leftSpacing + (this.tabWidths.get(this.selectedIndex).floatValue() - this.config.indicatorWidth) / 2.0 + this.config.spacing);
		// The last tab has no neighbour, so offset is ignored there. selectedIndex must be below
		// tabWidths.size().
		if (this.selectedIndex + 1 != this.tabWidths.size()) {
			leftSpacing += this.offset * ((double) ((this.tabWidths.get(this.selectedIndex).floatValue() / 2.0f) + (this.config.spacing * 2.0f) + (this.tabWidths.get(this.selectedIndex + 1).floatValue() / 2.0f)));
		}
		return leftSpacing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before layout, before tabs exist, or when the indicator is hidden.
		if (getMeasuredWidth() == 0 || this.tabWidths.size() == 0 || !this.showIndicator) {
			return;
		}
		this.indicatorRect.left = getRectLeft();
		this.indicatorRect.right = (float) (((double) this.indicatorRect.left) + this.config.indicatorWidth);
		// The indicator sits flush with the bottom edge, indicatorHeight tall.
		this.indicatorRect.top = (float) (((double) getMeasuredHeight()) - this.config.indicatorHeight);
		this.indicatorRect.bottom = (float) getMeasuredHeight();
		if (this.config.indicatorBitmap == null) {
			this.paint.setColor(getResources().getColor(this.config.indicatorColor));
			// A corner radius equal to the height rounds the ends fully.
			canvas.drawRoundRect(this.indicatorRect, (float) this.config.indicatorHeight, (float) this.config.indicatorHeight, this.paint);
		} else {
			// A null source rect scales the whole bitmap into indicatorRect.
			canvas.drawBitmap(this.config.indicatorBitmap, null, this.indicatorRect, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// initialized limits the rebuild to the first measure pass with a width and a config.
		if (getMeasuredWidth() != 0 && this.config != null && !this.initialized) {
			setTabConfig(this.config);
			this.initialized = true;
		}
	}
	
	public void setCallBack(EqualSpaceTabListener callBack) {
		this.callback = callBack;
	}
	
	public void setUpWithViewPager(ViewPager pager) {
		this.pager = pager;
		// Each call adds another listener to the pager.
		pager.addOnPageChangeListener(new EqualSpacePageListener());
	}
	
	public interface EqualSpaceTabListener {
		void onTabSelected(int index, View itemView);
	}
	
	private class EqualSpaceClickListener implements OnClickListener {

		private int position;

		EqualSpaceClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The tapped index also goes to the pager, whose scroll callbacks then keep moving the
			// indicator. The callback receives the tapped TextView.
			selectedIndex = position;
			updateSelection(position);
			if (pager != null) {
				pager.setCurrentItem(position);
			}
			if (callback != null) {
				callback.onTabSelected(position, v);
			}
			postInvalidate();
		}
	}
	
	private class EqualSpacePageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Only non-zero offsets are stored. A callback with offset 0 leaves offset and
			// selectedIndex as they were.
			if (positionOffset > 0) {
				offset = positionOffset;
				selectedIndex = position;
				postInvalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Restyles the text only; selectedIndex is written by onPageScrolled and taps.
			updateSelection(position);
		}
		
	}

}
