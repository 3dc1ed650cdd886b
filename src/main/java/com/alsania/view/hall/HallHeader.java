/*
 * Shows a looping carousel of posters from a JSON array, with page dots, a cross-faded background
 * image and status-bar color behind it, and a click that opens each poster's action. setUpDates
 * drives a rebuild. resetHeaderLayout clears the old views and sizes the header, then bindPosters
 * creates one page per poster whose app_type is 0, twice over when there are two or three. Last,
 * initPosterPager attaches PosterPageListener and starts the loop. During a swipe the listener
 * blends the current and next poster backgrounds by the scroll offset; on selection it moves the
 * dot and notifies the OnPosterScrollListener.
 */
package com.alsania.view.hall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.adapter.PosterPagerAdapter;
import com.alsania.config.ImageLoadHelper;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.scrollviewpager.ScrolllViewPager;
import com.alsania.view.scrollviewpager.ViewPagerScroller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallHeader extends RelativeLayout implements OnClickListener {
    private ScrolllViewPager posterPager;
    private LinearLayout dotsLayout;
    private View rootView;
    /**
     * Status bar strips behind the left and right background images; their color follows each
     * poster's backColor and their alpha the cross-fade.
     */
    private View statusBarBg1;
    private View statusBarBg2;
    /**
     * The left image shows the current poster's backImage and the right one the next poster's. A
     * keyed tag on each records the URL already loaded.
     */
    private ImageView bottomImageLeft;
    private ImageView bottomImageRight;
    /**
     * Set again only by startAutoScroll; while false, a page selection leaves the background blend
     * as the last scroll left it.
     */
    private boolean autoScrollEnabled = true;//cleared once the pager reports a scroll offset
    private JSONArray posterData; //posters json array
    /**
     * Each view carries its poster JSONObject as its tag, and getPoster reads page data back from
     * here; after doubling it holds each poster twice.
     */
    private ArrayList<View> posterViews = new ArrayList<>();//all the posters
    private OnPosterScrollListener posterScrollListener;//poster changed notify to the parent view
    /**
     * Status bar height above 20dp, never negative; it is added on top of the poster height and is
     * the height of both strips.
     */
    private int statusBarOffset;
    /**
     * For a 1080px wide screen this is 1080 * 336 / 750 = 483 after integer division.
     */
    private int posterHeight;

    public HallHeader(Context context) {
        this(context, null);
    }

    public HallHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HallHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.hall_header, this);
        posterPager = (ScrolllViewPager) findViewById(R.id.viewpager);
        posterPager.setChangePagerSpeed(500);
        posterPager.setLoopSpeed(5000);
        ViewPagerScroller scroller = new ViewPagerScroller(context,
                new DecelerateInterpolator());
        posterPager.setViewPagerScroller(scroller);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        bottomImageLeft = (ImageView) findViewById(R.id.iv_hall_header_bottom_v1);
        bottomImageRight = (ImageView) findViewById(R.id.iv_hall_header_bottom_v2);

        rootView = findViewById(R.id.rl_root_view);
        statusBarBg1 = findViewById(R.id.status_bar_bg1);
        statusBarBg2 = findViewById(R.id.status_bar_bg2);
        // Example: a 72px status bar on a screen where 20dp is 60px leaves a 12px offset; a status
        // bar of 20dp or less gives 0.
        statusBarOffset = Math.max(0, StatusBarUtils.getStatusBarHeight() - DensityUtils.dpToPx(20.0F));
        // The poster layout will keep a constant size ratio : 750*336
        posterHeight = Utils.getScreenWidth() * 336 / 750;
    }

    /**
     * Change the dots according to current active poster
     */
    private void updateDots(int index) {
        // The dot at index gets the selected shape and every other dot the unselected one.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            ImageView dot = (ImageView) dotsLayout.getChildAt(i);
            dot.setImageResource(i == index ? R.drawable.shape_hall_dot_selected
                    : R.drawable.shape_hall_dot_un_selected);
        }
    }

    /**
     * Update the layout of the view according the color of posters
     */
    private void blendPosterBackground(int position, int posterBg, int nextBg) {
        // Reloads only when the tagged URL differs from the one for this position, so the many
        // calls during a swipe do not restart the load. The status bar color is updated only
        // together with a reload.
        if (bottomImageLeft.getTag(R.id.iv_hall_header_bottom_v1) == null ||
                !bottomImageLeft.getTag(R.id.iv_hall_header_bottom_v1).equals(getBackImageUrl(position))) {
            ImageLoadHelper.loadImageSized(getContext(), getBackImageUrl(position), 0, R.drawable.hall_room_layout_empty_bg, bottomImageLeft);
            bottomImageLeft.setTag(R.id.iv_hall_header_bottom_v1, getBackImageUrl(position));
            statusBarBg1.setBackgroundColor(getBackColor(position));
        }
        // The right side follows position + 1, which getPoster's modulo wraps to the first poster
        // after the last page.
        if (bottomImageRight.getTag(R.id.iv_hall_header_bottom_v2) == null ||
                !bottomImageRight.getTag(R.id.iv_hall_header_bottom_v2).equals(getBackImageUrl(position + 1))) {
            ImageLoadHelper.loadImageSized(getContext(), getBackImageUrl(position + 1), 0, R.drawable.hall_room_layout_empty_bg, bottomImageRight);
            bottomImageRight.setTag(R.id.iv_hall_header_bottom_v2, getBackImageUrl(position + 1));
            statusBarBg2.setBackgroundColor(getBackColor(position + 1));
        }
        // Images take alpha 0 to 255 and views 0 to 1, so the pair 255 and 0 shows only the
        // current background.
        bottomImageLeft.setAlpha(posterBg);
        bottomImageRight.setAlpha(nextBg);
        statusBarBg1.setAlpha(posterBg / 255F);
        statusBarBg2.setAlpha(nextBg / 255F);
    }

    private void resetHeaderLayout(JSONArray posters) {
        // Everything from earlier data is cleared here, posterViews included, because bindPosters
        // and addDots append to what is already there.
        posterPager.setAdapter(null);
        posterPager.removeAllViews();
        dotsLayout.removeAllViews();
        bottomImageLeft.setImageDrawable(getResources().getDrawable(R.drawable.hall_room_layout_empty_bg));
        bottomImageRight.setImageDrawable(getResources().getDrawable(R.drawable.hall_room_layout_empty_bg));
        posterViews.clear();

        if (posters == null || posters.length() <= 0) {
            // Null or empty data collapses the header to zero height; bindPosters does the same
            // when no poster passes the app_type filter.
            rootView.getLayoutParams().height = 0;
            dotsLayout.setVisibility(GONE);
        } else {
            // Example: a 12px offset and a 483px poster give a 495px header, with both strips 12px
            // tall.
            rootView.getLayoutParams().height = statusBarOffset + posterHeight;
            statusBarBg1.getLayoutParams().height = statusBarOffset;
            statusBarBg2.getLayoutParams().height = statusBarOffset;
            dotsLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Set the dots as the number of the posters
     */
    private void addDots(boolean doubled) {
        // One LayoutParams, 4dp tall with 3dp on each side, is shared by every dot.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(getContext(), 4.0F));
        params.rightMargin = DensityUtils.dpToPx(getContext(), 3.0F);
        params.leftMargin = DensityUtils.dpToPx(getContext(), 3.0F);
        // When the pages were doubled each poster appears twice, so only half the views get dots:
        // 3 posters become 6 pages and 3 dots.
        int dotsNum = doubled ? posterViews.size() / 2 : posterViews.size();
        for (int i = 0; i < dotsNum; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(R.drawable.shape_hall_dot_un_selected);
            view.setLayoutParams(params);
            dotsLayout.addView(view);
        }
        ((ImageView) dotsLayout.getChildAt(0)).setImageResource(R.drawable.shape_hall_dot_selected);
    }

    /**
     * Returns the background image url of the poster at the position
     */
    private String getBackImageUrl(int position) {
        return getPoster(position).optString("backImage");
    }

    /**
     * Returns the poster shown at the position, counting only the posters that became pages
     */
    private JSONObject getPoster(int position) {
        // Wraps any pager position onto posterViews: with 4 pages, position 2001 gives index 1.
        // The tag is the JSONObject set in createPosterViews.
        return (JSONObject) posterViews.get(position % posterViews.size()).getTag();
    }

    /**
     * Create the posters
     */
    private void bindPosters(JSONArray posters) {
        createPosterViews(posters);
        boolean isDouble = false;
        // Two or three pages are built a second time, appending a copy of each, so the pager gets
        // 4 or 6 views and addDots is told to halve its count.
        if (posterViews.size() == 2 || posterViews.size() == 3) {
            isDouble = true;
            createPosterViews(posters);
        }

        if (posterViews.size() == 0) {
            rootView.getLayoutParams().height = 0;
            dotsLayout.setVisibility(View.GONE);
            return;
        }
        posterPager.setAdapter(new PosterPagerAdapter(posterViews));
        // The starting position is a multiple of the page count, so it maps to the first poster
        // through getPoster and to the first dot; 4 pages start at 2000.
        posterPager.setCurrentItem(posterViews.size() * 500, true);
        // Fill the dots in according to poster num
        addDots(isDouble);
    }

    private int getBackColor(int position) {
        // A missing or empty backColor, or one that Color.parseColor rejects, falls back to white.
        String backColor = getPoster(position).optString("backColor");
        if (!TextUtils.isEmpty(backColor)) {
            try {
                return Color.parseColor(backColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Color.parseColor("#ffffff");
    }

    /**
     * Listen for page changes and start looping the posters
     */
    private void initPosterPager() {
        posterPager.setOnPageChangeListener(new PosterPageListener());
        posterPager.startLoop();
    }

    /**
     * Create poster according the data
     */
    private void createPosterViews(JSONArray posters) {
        if (posters == null) {
            return;
        }
        // only posters whose 'app_type' is 0 are shown
        for (int i = 0; i < posters.length(); i++) {
            JSONObject poster = posters.optJSONObject(i);
            // optInt returns 0 when app_type is absent, so posters without it are shown as well.
            if (poster.optInt("app_type") == 0) {
                View view = View.inflate(getContext(), R.layout.area_board_poster, null);
                ImageView posterBg = (ImageView) view.findViewById(R.id.iv_poster_bg);
                view.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
                ImageLoader.getInstance(getContext()).displayImage(poster.optString("newImage"), posterBg, R.drawable.viewpager_image);
                // Each page uses this header as its click listener, and onClick reads the poster
                // back from the tag to find its action.
                view.setOnClickListener(this);
                view.setTag(poster);
                posterViews.add(view);
            }
        }
        // Nothing below runs without at least one page, since getPoster takes the position modulo
        // the page count.
        if (posterViews.size() == 0) {
            return;
        }
        // Seeds both background images before any scroll. With a single page, index 1 still
        // resolves through getPoster's modulo.
        ImageLoadHelper.loadImageNoCache(getContext(), getBackImageUrl(0), bottomImageLeft);
        if (posters.length() == 1) {
            ImageLoadHelper.loadImageNoCache(getContext(), getBackImageUrl(0), bottomImageRight);
        } else {
            ImageLoadHelper.loadImageNoCache(getContext(), getBackImageUrl(1), bottomImageRight);
        }
        // The tags record the loaded URLs so blendPosterBackground does not load the same images
        // again.
        bottomImageLeft.setTag(R.id.iv_hall_header_bottom_v1, getBackImageUrl(0));
        bottomImageRight.setTag(R.id.iv_hall_header_bottom_v2, getBackImageUrl(posters.length() == 1 ? 0 : 1));
        statusBarBg1.setBackgroundColor(getBackColor(0));
        statusBarBg2.setBackgroundColor(getBackColor(posters.length() == 1 ? 0 : 1));
    }

    public void startAutoScroll() {
        // Lets page selections snap the background to the full current poster again.
        autoScrollEnabled = true;
        posterPager.resumeLoop();
    }

    public void stopAutoScroll() {
        // Besides stopping the loop, this resets the cross-fade to show only the current poster's
        // image and strip.
        posterPager.stopLoop();
        bottomImageLeft.setAlpha(255);
        bottomImageRight.setAlpha(0);
        statusBarBg1.setAlpha(1f);
        statusBarBg2.setAlpha(0f);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the fast-click window are dropped.
        if (Utils.isFastClick()) {
            return;
        }
        // Only views with this id act; every poster page registers this listener.
        if (v.getId() == R.id.rl_poster_root) {// poster onclick
            // When this returns true the click ends here, with no tracking and no action opened.
            if (LoginListDialogActivity.tryLaunchWithEventBus((Activity) getContext(), true)) {
                return;
            }
            JSONObject poster = (JSONObject) v.getTag();
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Banner")
                    .withPage("Home")
                    .withAction("Poster")
                    .withType(EventType.Click)
                    .withParam("url", poster.optString("action"))
                    .getEvent());

            DeepLinkIntents.openSchemeForType(getContext(), poster.optString("action"), 1);
        }
    }

    public void setOnPosterScrollListener(OnPosterScrollListener listener) {
        posterScrollListener = listener;
    }

    /**
     * Set data for header view
     */
    public void setUpDates(JSONArray posters) {
        // Identical JSON text is skipped, so a refresh with unchanged posters neither rebuilds the
        // pages nor restarts the loop; a null array is always applied.
        if (posterData != null && posters != null && posterData.toString().equals(posters.toString())) {
            return;
        }
        posterData = posters;
        // The reset must come before binding, since binding appends pages and dots to whatever is
        // already there.
        resetHeaderLayout(posters);
        bindPosters(posters);
        initPosterPager();
    }

    private class PosterPageListener implements
        ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // No dots means no pages were built, so there is nothing to update.
            if (dotsLayout.getChildCount() == 0) {
                return;
            }
            if (dotsLayout.getChildAt(position % dotsLayout.getChildCount()) != null) {
                updateDots(position % dotsLayout.getChildCount());
            }
            // Once a scroll has cleared the flag, the offset-driven blend from onPageScrolled is
            // left in place.
            if (autoScrollEnabled) {
                blendPosterBackground(position, 255, 0);
            }
            if (posterScrollListener != null) {
                posterScrollListener.onPosterSelected(position % posterData.length(), getPoster(position).optString("backColor"));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (posterData.length() == 0) {
                return;
            }
            // An offset of 0 means the pager is settled on a page, so the last blend is kept.
            if (positionOffset <= 0) {
                return;
            }
            autoScrollEnabled = false;
            // Example: offset 0.25 gives (int)(0.75 * 255) = 191 for the current background and
            // 255 - 191 = 64 for the next.
            int currentBottomPosterAlpha = (int) ((1 - positionOffset) * 255);
            int nextBottomPosterAlpha = 255 - currentBottomPosterAlpha;
            blendPosterBackground(position, currentBottomPosterAlpha, nextBottomPosterAlpha);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface OnPosterScrollListener {
        void onPosterSelected(int posterIndex, String backColor);
    }
}
