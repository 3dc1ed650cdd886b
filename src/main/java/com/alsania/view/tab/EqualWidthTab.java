/*
 * Draws an indicator under equal-width slots of a horizontal LinearLayout whose tab children are
 * added from outside, and restyles those children on selection. onMeasure divides the measured
 * width evenly by the child count into tabWidth. onDraw centres the indicator in the slot at
 * selectedPosition, shifted by offset slots, and a ViewPager listener feeds both values while the
 * pager scrolls. The text style fields default to zero, which leaves the children's own colours
 * and sizes untouched.
 */
package com.alsania.view.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

/**
 * @说明 标签均分的TabLayout
 */
public class EqualWidthTab extends LinearLayout {
	
	//控件
	private Paint paint;
	private ViewPager pager;
	private EqualWidthTabListener callback;
	private RectF indicatorRect;
	
	private int tabCount;
	/**
	 * Colour resource id. Zero turns off colour changes in updateSelection, including the selected
	 * colour.
	 */
	int normalTextColor;
	int normalTextSize;
	int selectedTextSize;
	
	//设置
	int selectedTextColor;
	private int selectedPosition = 0;
	
	private Bitmap indicatorBitmap;
	private boolean indicatorVisible = true;
	/**
	 * Pixel width of one slot, recomputed on each measure.
	 */
	private double tabWidth = 0;
	boolean boldSelectedText;
	/**
	 * Defaults are 20 by 3 dp, converted to pixels.
	 */
	private double indicatorWidth = DensityUtils.dpToPx(20.0f);
	private double indicatorHeight = DensityUtils.dpToPx(3.0f);
	private int indicatorColorRes = R.color.room_dialog_select_text_color;
	/**
	 * Fraction of the way toward the next slot, copied from positionOffset.
	 */
	private double offset = 0;
	
	public EqualWidthTab(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EqualWidthTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		normalTextColor = 0;
		tabCount = 0;
		setWillNotDraw(false);
		setOrientation(LinearLayout.HORIZONTAL);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		indicatorRect = new RectF();
	}

	/**
	 * A RelativeLayout child is styled through its first child, which must be a TextView.
	 */
	public void updateSelection(int index) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			TextView tabView;
			boolean isRelativeLayout =  getChildAt(i) instanceof RelativeLayout;
			if (isRelativeLayout) {
				getChildAt(i).setSelected(i == index);
				tabView = (TextView) (((RelativeLayout) getChildAt(i)).getChildAt(0));
				tabView.setSelected(i == index);
			} else {
				tabView = (TextView) getChildAt(i);
			}
			tabView.setSelected(i == index);
			if (normalTextColor != 0) {
				tabView.setTextColor(getResources().getColor(i == index ? selectedTextColor : normalTextColor));
			}
			
			// normalTextSize gates both sizes; values are in sp.
			if (normalTextSize != 0) {
				tabView.setTextSize(i == index ? selectedTextSize : normalTextSize);
			}
			
			if (boldSelectedText) {
				TextPaint tp = tabView.getPaint(); 
			    tp.setFakeBoldText(i == index);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// tabCount is taken from the child count in onMeasure, so the indicator only draws
		// once there is at least one tab.
		if (getMeasuredWidth() == 0 || tabCount == 0 || !indicatorVisible) {
			return;
		}
		// Width 1080 with 4 children gives tabWidth 270. With indicatorWidth 60, selectedPosition
		// 1 and offset 0.5: 270 + 135 + (270 - 60) / 2 = 510, so the indicator's centre at 540 is
		// halfway between the slot centres 405 and 675.
		indicatorRect.left = (float) ((selectedPosition * this.tabWidth) + (this.offset * this.tabWidth) + ((this.tabWidth - this.indicatorWidth) / 2.0));
		indicatorRect.right = (float) (indicatorRect.left + this.indicatorWidth);
		indicatorRect.top = (float) (getMeasuredHeight() - this.indicatorHeight);
		indicatorRect.bottom = getMeasuredHeight();
		if (indicatorBitmap == null) {
			paint.setColor(getResources().getColor(indicatorColorRes));
			// Radius equal to the height gives fully rounded ends.
			canvas.drawRoundRect(this.indicatorRect, (float) indicatorHeight, (float) indicatorHeight, paint);
		} else {
			canvas.drawBitmap(indicatorBitmap, null, indicatorRect, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		tabCount = getChildCount();
		// When there is no width, no children or a hidden indicator, tabWidth keeps its previous
		// value.
		if (getMeasuredWidth() != 0 && tabCount != 0 && indicatorVisible) {
			tabWidth = ((getMeasuredWidth()) * 1.0) / tabCount;
		}
	}
	
	public void setCallBack(EqualWidthTabListener callBack) {
		this.callback = callBack;
	}
	
	public void setUpWithViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new EqualWidthPageListener());
	}
	
	public interface EqualWidthTabListener {
		
	}
	
	
	private class EqualWidthPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A zero offset, as when a page settles, leaves offset and selectedPosition unchanged.
			if (positionOffset > 0) {
				offset = positionOffset;
				selectedPosition = position;
				postInvalidate();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Restyles text only; the indicator position comes from onPageScrolled.
			updateSelection(position);
		}
		
	}

}
