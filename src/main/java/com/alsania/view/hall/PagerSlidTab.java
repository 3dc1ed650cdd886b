/*
 * Builds one padded, tappable TextView per tag in a horizontal container and keeps them in step
 * with the ViewPager. Taps go through setCurrentItem. onPageSelected restyles the tabs and scrolls
 * the selected one to the middle. onPageScrolled records the position and fraction so onDraw can
 * slide the indicator between two tabs. The indicator is a bar a third of the tab's width, with
 * indicatorValue as its opacity.
 */
package com.alsania.view.hall;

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

import androidx.viewpager.widget.ViewPager;

import com.alsania.domain.TreeNode;

import java.util.ArrayList;

/**
 * The hall's row of tag titles above its ViewPager: tapping a title shows its page, the selected
 * title takes the selected colour and size, and an indicator under it follows the swipe. The
 * indicator is drawn white on the light hall header and in the accent colour elsewhere, with the
 * strength (0..1) the caller gives.
 */
public class PagerSlidTab extends HorizontalScrollView {

    private final LinearLayout container;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int textColor = Color.parseColor("#999999");
    private int selectTextColor = Color.parseColor("#333333");
    /**
     * Both sizes start at 15sp, so by default only the colour marks the selected tab.
     */
    private float textSizeSp = 15;
    private float selectTextSizeSp = 15;
    private boolean indicatorLight;
    /**
     * Opacity of the indicator, 0..1; at 0 the indicator is not drawn.
     */
    private float indicatorValue = 1;
    private int currentPosition;
    /**
     * Fraction of the way from currentPosition's page to the next one, 0 when settled.
     */
    private float currentOffset;

    public PagerSlidTab(Context context) {
        this(context, null);
    }

    public PagerSlidTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT lets the row grow wider than the strip, so it can scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager, ArrayList<TreeNode> tags) {
        this.pager = pager;
        container.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tags.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the pager is changed here; restyling follows from onPageSelected.
                    selectTab(position);
                }
            });
            container.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe only the indicator moves; the tab styles change when a page is
                // selected.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                updateTabStyles();
                View tab = container.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the tab's centre lines up with the strip's centre. A tab at left
                    // 400, width 100, in a 360-wide strip gives 400 - 180 + 50 = 270; max keeps
                    // the result from going below 0.
                    smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Matches the styles to the pager's current page before any page event arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    public void selectTab(int position) {
        // Out-of-range positions are ignored, as is a call made before setViewPager.
        if (pager != null && position >= 0 && position < container.getChildCount()) {
            pager.setCurrentItem(position);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setSelectTextColor(int color) {
        selectTextColor = color;
        updateTabStyles();
    }

    public void setSelectedStyle(int color, int textSizeSp) {
        selectTextColor = color;
        selectTextSizeSp = textSizeSp;
        updateTabStyles();
    }

    public void setIndicatorState(boolean light, float value) {
        indicatorLight = light;
        // Clamped, so 1.5 becomes 1 and -0.2 becomes 0, which hides the indicator.
        indicatorValue = Math.max(0, Math.min(1, value));
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView tab = (TextView) container.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setTextColor(selected ? selectTextColor : textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectTextSizeSp : textSizeSp);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = container.getChildAt(currentPosition);
        if (tab == null || indicatorValue <= 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = container.getChildAt(currentPosition + 1);
        // Slides both edges toward the next tab: tab 0..100, next 100..260 and offset 0.5 give
        // left 50 and right 180.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // The bar is a third of that span, centred: 130 / 3, about 43 wide, around 115.
        float width = (right - left) / 3;
        float center = (left + right) / 2;
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint.setColor(indicatorLight ? Color.WHITE : Color.parseColor("#ED7E56"));
        // setAlpha must follow setColor, since setColor also replaces the paint's alpha.
        indicatorPaint.setAlpha((int) (255 * indicatorValue));
        canvas.drawRect(center - width / 2, getHeight() - height, center + width / 2, getHeight(), indicatorPaint);
    }
}
