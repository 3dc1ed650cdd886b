/*
 * A ListView whose first row is a HallHeader poster carousel, with its scroll position driving a
 * fading title bar. As the header scrolls under the title bar it computes a percent from 0 to 1,
 * which sets the bar's background alpha. The same percent goes into EventBus commands carrying
 * blended text colors and a white or black search icon. Scrolling away from the header pauses the
 * carousel and returning resumes it, and reaching the last row while the list moves asks the
 * OnLoadMoreListener for more. With no posters the header is removed, the bar kept opaque and the
 * list pushed below it.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.domain.event.CommandArgs;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class CategoryRoomListView extends ListView {
    private OnLoadMoreListener loadMoreListener;
    private OnScrollStateIdleListener scrollIdleListener;
    private HallHeader header;
    private View titleBar;
    /**
     * Last state from onScrollStateChanged; onScroll reads it so that more rows are requested only
     * while the list is moving.
     */
    private int scrollState;
    /**
     * 0 while the header sits at the top, rising to 1 once it has scrolled up by its height minus
     * the title bar height; forced to 1 when the header is off screen or absent.
     */
    private float percent;
    /**
     * True after setUpHeaderDates received no posters; it stops onScroll from recomputing percent.
     */
    private boolean emptyHeader = false;
    private boolean paused = false;

    public CategoryRoomListView(Context context) {
        this(context, null);
    }

    public CategoryRoomListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryRoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The internal listener is installed here; replacing it through setOnScrollListener would
        // stop the bar fading, the carousel pausing and load-more.
        setOnScrollListener(new HeaderScrollListener());
        setLongClickable(true);
    }

    /**
     * Set the alpha value in according to scroll percent
     */
    public void updateTitleBar() {
        // Values above 1 are ignored, so the bar keeps its last state once fully opaque. At
        // percent 0.5 the alpha is (int)(0.5 * 255) = 127.
        if (percent <= 1.0f) {
            titleBar.getBackground().mutate().setAlpha((int) (percent * 255));
            // Both colors move from white toward the darker color as percent grows.
            int textColor = ColorUtils.blendColor(getResources().getColor(R.color.WhiteColor), getResources().getColor(R.color.color_light_black), percent);
            int categoryTextColor = ColorUtils.blendColor(getResources().getColor(R.color.WhiteColor), getResources().getColor(R.color.hall_header_text_grey), percent);
            // The last argument runs from 1 down to 0 over the first half and from 0 up to 1 over
            // the second: percent 0.2 gives 0.6 with the white search icon, percent 0.8 gives 0.6
            // with the black one.
            if (percent <= .5) {
                EventBus.getDefault().post(new CommandArgs("LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR", textColor, categoryTextColor, true, 1 - percent * 2));
                EventBus.getDefault().post(new CommandArgs("LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG", R.drawable.hall_search_white));
            } else {
                EventBus.getDefault().post(new CommandArgs("LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR", textColor, categoryTextColor, false, percent * 2 - 1));
                EventBus.getDefault().post(new CommandArgs("LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG", R.drawable.hall_search_black));
            }
        }
    }

    /**
     * Setup the list view
     */
    public void initialize(View footer, RoomThemeAdapter adapter, View titleBar, OnLoadMoreListener listener) {
        // header and titleBar are set only here, and updateTitleBar, the auto-scroll methods and
        // setUpHeaderDates use them without null checks, so this must run first.
        header = new HallHeader(getContext());
        loadMoreListener = listener;
        this.titleBar = titleBar;
        addHeaderView(header);
        addFooterView(footer);
        setAdapter(adapter);
    }

    public void startHeaderAutoScroll() {
        header.startAutoScroll();
    }

    public void stopHeaderAutoScroll() {
        header.stopAutoScroll();
    }

    public float getPercent() {
        return percent;
    }

    public void setOnPosterScrollListener(HallHeader.OnPosterScrollListener listener) {
        // Before initialize there is no header, and the listener is dropped.
        if (header != null)
            header.setOnPosterScrollListener(listener);
    }

    public void setOnScrollStateIdleListener(OnScrollStateIdleListener listener) {
        scrollIdleListener = listener;
    }

    /**
     * Hide the header view, in case there are not posters data
     */
    public void setUpHeaderDates(JSONArray posterArray) {
        header.setUpDates(posterArray);
        // Expects the list's parent to sit in a RelativeLayout; the parent's top margin is
        // adjusted, not the list's own.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ViewGroup) getParent()).getLayoutParams();
        if (posterArray == null || posterArray.length() == 0) {
            emptyHeader = true;
            // With no posters, percent is pinned at 1, so the bar turns fully opaque and
            // updateTitleBar posts the dark text colors and black icon.
            percent = 1;
            titleBar.getBackground().mutate().setAlpha(255);
            // The margin of 42dp plus the status bar height pushes the list below the title bar,
            // since no header now runs underneath it.
            int topMargin = DensityUtils.dpToPx(getContext(), 42.0F) + StatusBarUtils.getStatusBarHeight();
            if (params.topMargin != topMargin) {
                params.topMargin = topMargin;
            }
            removeHeaderView(header);
            updateTitleBar();
        } else {
            // A zero margin lets the header scroll under the transparent title bar.
            if (params.topMargin != 0)
                params.topMargin = 0;
            // Removing before adding leaves the header in the list once, whether or not an earlier
            // empty load had taken it out.
            removeHeaderView(header);
            addHeaderView(header);
            emptyHeader = false;
        }
    }

    public interface OnScrollStateIdleListener {
        void onScrollStateIdle();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class HeaderScrollListener implements OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (firstVisibleItem == 0
                    && header != null
                    && !emptyHeader) {
                // Example: header 300px, title bar 100px, header at y = -100. Then scrollHeight =
                // -(-100 + 300 - 100) = -100, headerBarHeight = 200 and percent = -0.5 + 1 = 0.5.
                // At y = 0 percent is 0, and at y = -200 it is 1.
                float scrollHeight = -(header.getY() + header.getHeight() - titleBar.getHeight());
                int headerBarHeight = header.getHeight() - titleBar.getHeight();
                percent = scrollHeight / (headerBarHeight * 1f) + 1;
                updateTitleBar();
            }
            // The flag is set while the header is off screen; leaving it stops the loop and coming
            // back to the top starts it again, and the flag keeps each call to once per
            // transition.
            if (firstVisibleItem != 0) {
                if (!paused) {
                    stopHeaderAutoScroll();
                    paused = true;
                }
            } else if (paused) {
                startHeaderAutoScroll();
                paused = false;
            }
            // True when the last adapter row, header and footer counted, is visible: first 10,
            // visible 5, total 15 gives 14 == 14. It is skipped while idle, so layout passes
            // without a scroll do not load.
            if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                loadMoreListener.onLoadMore();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            CategoryRoomListView.this.scrollState = scrollState;
            // Once the header row is off screen onScroll no longer updates percent, so the bar is
            // forced opaque here.
            if (view.getFirstVisiblePosition() != 0
                    || emptyHeader) {
                percent = 1.0f;
                updateTitleBar();
            }
            if (scrollState == SCROLL_STATE_IDLE && scrollIdleListener != null) {
                scrollIdleListener.onScrollStateIdle();
            }
        }
    }
}
