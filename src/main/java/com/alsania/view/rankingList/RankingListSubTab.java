/*
 * Builds one equal-width text tab per ViewPager page and slides a RankingListCategoryTabIndicator
 * across them as the pager scrolls. setUpPager must run first: it records the page count, collects
 * the titles and their pixel widths, and creates the tabs. The first layout with pages then sizes
 * the indicator to one tab's width. PageListener then moves it and recomputes where the indicator
 * draws its own copies of the titles, so they stay over the tabs beneath.
 */
package com.alsania.view.rankingList;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RankingListSubTab extends RelativeLayout {

    private int pageCount;

    private List<String> titles;
    private ArrayList<Integer> titleWidths = new ArrayList<Integer>();

    private LinearLayout tabContainer;
    private RankingListCategoryTabIndicator indicator;

    int selectedIndex = 0;
    int indicatorWidth = 0;

    PageListener pageListener;
    ViewPager pager;
    /**
     * Guards onLayout so the indicator width is computed once; later size changes keep the first
     * value.
     */
    private boolean tabsLaidOut;

    public RankingListSubTab(Context context) {
        this(context, null);
    }

    public RankingListSubTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingListSubTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.anchor_selector_tab, this);

        pageListener = new PageListener();

        indicator = (RankingListCategoryTabIndicator) findViewById(R.id.v_foreground);
        tabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before setUpPager runs there are no pages and nothing to size.
        if (pageCount == 0) {
            return;
        }

        if (!tabsLaidOut) {
            float layoutWidth = getMeasuredWidth() * 1.0f;
            RelativeLayout.LayoutParams params = (LayoutParams) indicator.getLayoutParams();
            this.indicatorWidth = (int) (layoutWidth / pageCount);
            params.width = indicatorWidth;
            indicator.setLayoutParams(params);
            tabsLaidOut = true;
            // Needs at least two titles. With width 720 and 2 pages, indicatorWidth is 360; a 56
            // px first title starts at (360 - 56) / 2 = 152, and the second starts at the
            // indicator's right edge.
            indicator.setTexts(
                    titles.get(0),
                    titles.get(1),
                    (indicatorWidth - titleWidths.get(0)) / 2,
                    indicatorWidth
            );
        }
    }

    public void setUpPager(ViewPager pager) {
        this.pager = pager;

        // set up page listener
        pager.addOnPageChangeListener(pageListener);

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        titles = new ArrayList<String>();
        pageCount = pager.getAdapter().getCount();

        // build tabs
        buildTabs(pager);
    }

    private void buildTabs(ViewPager pager) {
        Paint textPaint = new Paint();
        // Same text size as the indicator's paint, so the measured widths match the titles it
        // draws.
        textPaint.setTextSize(DensityUtils.toPx(14.0F));
        for (int i = 0; i < pageCount; i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
            int titleWidth = (int) textPaint.measureText(titles.get(i));
            this.titleWidths.add(titleWidth);

            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i).toString());
            tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tab.setTextColor(0xffffffff);
            // The tag carries the page index that the click handler below reads back.
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    selectedIndex = index;
                    RankingListSubTab.this.pager.setCurrentItem(index, true);
                }
            });
            tabContainer.addView(tab);
        }
    }

    class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float positionOffset, int positionOffsetPixel) {
            // With indicatorWidth 360, page 0 scrolled halfway gives a left margin of 180.
            float position = (i + positionOffset) * indicatorWidth;
            LayoutParams params = (LayoutParams) indicator.getLayoutParams();
            params.leftMargin = (int) position;
            indicator.setLayoutParams(params);

            String leftTitle = titles.get(i);
            // Offsets are relative to the indicator: after it moves right by 180, the first title
            // sits at 152 - 180 = -28 inside it, so on screen it stays over tab 0.
            int leftTitleX = (int) (i * indicatorWidth - position + (indicatorWidth - titleWidths.get(i)) / 2);
            String rightTitle = "";
            int rightTitleX = 0;
            // The last page has no neighbour, so the right label stays empty at x 0.
            if (i < pageCount - 1) {
                rightTitle = titles.get(i + 1);
                rightTitleX = (int) ((i + 1) * indicatorWidth - position + (indicatorWidth - titleWidths.get(i + 1)) / 2);
            }
            indicator.setTexts(leftTitle, rightTitle, leftTitleX, rightTitleX);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageSelected(int i) {
            // Keeps selectedIndex in step with swipes as well as with tab clicks.
            selectedIndex = i;
        }
    }
}
