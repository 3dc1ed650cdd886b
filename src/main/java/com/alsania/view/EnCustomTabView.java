/*
 * Inflates a scrollable tab strip that has a container for items and a sliding selection
 * indicator. setTabs splits the screen width evenly among the tabs and adds one inflated item per
 * title, each tagged with its index. selectTab and setBadge look items up by that tag, so they
 * depend on setTabs having run. Selecting a tab turns the old label gray and the new one black,
 * then translates the indicator from the old tab's slot to the new one. Clicks go through
 * tabClickListener, which animates the change and then notifies tabListener.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.utils.ScreenSize;

public class EnCustomTabView extends FrameLayout {
    public interface OnTabSelectListener {
        void onTabSelected(EnCustomTabView tabWidget, int index);
    }

    private String[] tabs = null;
    /**
     * Holds the pixel width of each tab and of the indicator. setTabs sets it before any tab is
     * added.
     */
    private int tabWidth;
    /**
     * A value of -1 means no tab is selected, either before setTabs or after it is given no
     * titles.
     */
    private int selectedIndex = -1;
    private OnTabSelectListener tabListener = null;

    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    private ImageView selectionIndicator;

    public EnCustomTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnCustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        this.setBackgroundResource(R.drawable.second_nav_bg);
        LayoutInflater.from(getContext()).inflate(R.layout.en_custom_tab_view_layout, this, true);

        scrollView = (HorizontalScrollView) findViewById(R.id.hsv_en_custom_tab_view_scroll);
        tabContainer = (LinearLayout) findViewById(R.id.ll_en_custom_tab_view_container);
        selectionIndicator = (ImageView) findViewById(R.id.iv_en_custom_tab_view_sel);
    }

    /**
     * Negative indices are ignored. lastSelTabIndex stays at 0 when nothing was selected, so the
     * first selection slides from slot 0.
     */
    private void selectTab(int tabIndex, boolean animate) {
        if (tabIndex < 0)
            return;

        int lastSelTabIndex = 0;

        if (selectedIndex >= 0) {
            // 上一个选中的TAB项，设置为未选中并更新颜色。
            FrameLayout v = (FrameLayout) tabContainer.findViewWithTag(selectedIndex);
            TextView tv = (TextView) v.findViewById(R.id.tv_custom_tab_view_item_text);
            tv.setTextColor(Color.GRAY);
            lastSelTabIndex = selectedIndex;
        }

        selectedIndex = tabIndex;
        // 选中当前TAB项，设置为选中并更新颜色。
        FrameLayout nv = (FrameLayout) tabContainer.findViewWithTag(tabIndex);
        TextView tv = (TextView) nv.findViewById(R.id.tv_custom_tab_view_item_text);
        tv.setTextColor(Color.BLACK);

        // 移动选中项位置眼动画
        int startX = lastSelTabIndex * tabWidth;
        // The offsets are the slot number times tabWidth. For example, with a 1080 px screen and 4
        // tabs, each tab is 270 px wide, and moving from tab 1 to tab 3 animates from 270 to 810.
        int endX = selectedIndex * tabWidth;
        TranslateAnimation animation = new TranslateAnimation(startX, endX, 0, 0);
        if (animate) {
            animation.setDuration(150);
        } else {// 没有动画效果，则显示出来。
            int screenWidth = ScreenSize.getScreenWidth(); // x 屏幕像素,如果此按钮在屏幕外则滑动出来
            animation.setDuration(0);
            // If the target slot starts past the screen edge, the strip scrolls by the overflow
            // plus one tab width so that the whole tab comes into view.
            if (endX > screenWidth) {
                scrollView.scrollTo(endX - screenWidth + tabWidth, 0);
            }
        }
        // A TranslateAnimation only moves the drawing, not the layout. Without fill-after, the
        // indicator would snap back to its layout position when the animation ends.
        animation.setFillAfter(true);
        selectionIndicator.startAnimation(animation);
    }

    private void addTab(final int tabIndex, final String tabText) {
        FrameLayout v = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.en_custom_tab_view_item, null, false);
        // Each item gets exactly tabWidth pixels, so tabWidth must be computed before this call,
        // and tabs beyond the screen width can only be reached by scrolling.
        tabContainer.addView(v, tabWidth, LayoutParams.MATCH_PARENT);

        TextView tv = (TextView) v.findViewById(R.id.tv_custom_tab_view_item_text);
        tv.setText(tabText);
        v.setOnClickListener(tabClickListener);
        // selectTab and setBadge look items up by this index tag.
        v.setTag(tabIndex);
    }

    /**
     * A null badge clears the text and removes the badge from the layout. An empty string still
     * leaves the badge visible.
     */
    public void setBadge(int tabIndex, String badge) {
        FrameLayout v = (FrameLayout) tabContainer.findViewWithTag(tabIndex);
        TextView tvBadge = (TextView) v.findViewById(R.id.tv_custom_tab_view_item_badge);
        int visibility = View.VISIBLE;
        if (badge != null) {
            tvBadge.setText(badge);
        } else {
            tvBadge.setText("");
            visibility = View.GONE;
        }
        tvBadge.setVisibility(visibility);
    }

    /**
     * Replaces all existing items. Widths use integer division, so 1080 px over 7 tabs gives 154
     * px each, and the 2 px left over stay unused.
     */
    public void setTabs(String[] tabs, int selectedIndex) {
        tabContainer.removeAllViews();
        this.tabs = tabs.clone();

        int screenWidth = ScreenSize.getScreenWidth();
        tabWidth = screenWidth; // 默认宽度。

        // selectedIndex is already set to the target before selectTab runs. selectTab therefore
        // grays and then blackens the same label, and startX equals endX, so the indicator jumps
        // into place without sliding. With no titles, the -1 value makes selectTab return at once.
        this.selectedIndex = 0;
        if (this.tabs == null || this.tabs.length <= 0) {
            // 没有数据，则不显示。
            this.selectedIndex = -1;
            selectionIndicator.setVisibility(View.INVISIBLE);
        } else {
            // 如果设置了数据，则根据数量动态分配宽度.
            tabWidth = screenWidth / this.tabs.length;
            for (int i = 0; i < this.tabs.length; ++i) {
                addTab(i, this.tabs[i]);
            }
            // 选中指示控件也要按当前项目宽度更新。
            ViewGroup.LayoutParams lp = selectionIndicator.getLayoutParams();
            // The existing layout params object is changed in place so that the indicator matches
            // one tab's width.
            lp.width = tabWidth;
            selectionIndicator.setVisibility(View.VISIBLE);
            // 设置选中项
            if (selectedIndex >= 0 && selectedIndex < this.tabs.length) {
                this.selectedIndex = selectedIndex;
            }
        }
        // This passes the validated field, so a rejected index falls back to the first tab.
        this.selectTab(this.selectedIndex, false);
    }

    public OnTabSelectListener getTabListener() {
        return tabListener;
    }

    public void setTabListener(OnTabSelectListener tabListener) {
        this.tabListener = tabListener;
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int curIndex = (Integer) v.getTag();

            // Re-clicking the current tab is ignored and fires no callback.
            if (curIndex == selectedIndex)
                return;

            selectTab(curIndex, true);
            if (tabListener != null) {
                tabListener.onTabSelected(EnCustomTabView.this, curIndex);
            }
        }
    };
}
