/*
 * Builds and rebuilds an auto-scrolling banner strip from a JSON array whose items each give an
 * "image" URL. buildView inflates the root layout once and reuses it on later calls: it stops the
 * previous loop, empties the pager and page list, inflates one poster page per item through
 * addBanners, adds one radio dot per item and hands the pages to a new adapter. The click listener
 * must be set before buildView for pages to get it, and each page carries its JSON object as its
 * tag. buildView clears refreshNeeded, and callers set it again to ask for a rebuild.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.adapter.BannerPagerAdapter;
import com.alsania.config.ImageLoadHelper;
import com.alsania.utils.DensityUtils;
import com.alsania.view.MyViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallBannerView {
    private View rootView;
    private MyViewPager viewPager;//循环图片
    private RadioGroup dotGroup;
    /**
     * One params object is shared by every dot and kept across builds.
     */
    private RadioGroup.LayoutParams dotParams;//滚动小圆点

    /**
     * Pages handed to the adapter; with two or three items it holds each item twice.
     */
    private ArrayList<View> banners;
    /**
     * Starts true so the first check asks for a build.
     */
    private boolean refreshNeeded = true;
    private View.OnClickListener clickListener;

    /**
     * Kept in dp and converted per page in addBanners, while imageRadius is stored already in px.
     */
    private int sideMargin;
    private int bannerHeight = 0;
    private int imageRadius;

    /**
     * Appends to banners without clearing it, so buildView must clear first; a null array adds
     * nothing.
     */
    private void addBanners(Context context, JSONArray jsonArray) {
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            View view = View.inflate(context, R.layout.area_board_poster, null);

            ImageView bg = (ImageView) view.findViewById(R.id.iv_poster_bg);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg.getLayoutParams();
            // Both sides get the same margin, so the image is inset symmetrically inside the page.
            params.leftMargin = DensityUtils.dp2px(sideMargin);
            params.rightMargin = DensityUtils.dp2px(sideMargin);

            view.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
            ImageLoadHelper.loadImageRound(context, json.optString("image"), imageRadius, bg);

            // Only a listener set before this build reaches the pages; a later setClickListener
            // does not update existing pages.
            if (clickListener != null) {
                view.setOnClickListener(clickListener);
            }
            // The JSON item is stored as tag so a shared click listener can tell which banner was
            // tapped.
            view.setTag(json);

            banners.add(view);
        }
    }

    public View buildView(Context context, ViewGroup root, int sideMargin, int height, int imageRadius, JSONArray jsonArray) {
        this.sideMargin = sideMargin;
        this.imageRadius = DensityUtils.dp2px(imageRadius);
        // An empty or null array gives a zero height, which is applied on every build.
        if (jsonArray == null || jsonArray.length() == 0) {
            bannerHeight = 0;
        } else {
            bannerHeight = DensityUtils.dp2px(height);
        }

        // First call inflates; later calls reuse the same views, so the previous auto-scroll is
        // stopped first.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.live_room_pager, root, false);

            viewPager = (MyViewPager) rootView.findViewById(R.id.viewpager);

            FrameLayout.LayoutParams viewpagerParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
            viewpagerParams.topMargin = DensityUtils.dp2px(3.0F);

            dotGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
            dotGroup.setVisibility(View.VISIBLE);
        } else {
            viewPager.stopLoop();
        }
        // Height is reapplied on every build, so an empty array collapses a previously shown strip
        // to zero.
        rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));

        // The adapter is detached before the page list is cleared, so it never sees the list half
        // rebuilt.
        viewPager.setAdapter(null);
        viewPager.removeAllViews();

        if (banners == null) {
            banners = new ArrayList<>();
        } else {
            banners.clear();
        }
        addBanners(context, jsonArray);


        dotGroup.removeAllViews();
        if (dotParams == null) {
            //滚动小圆点
            dotParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 5.0F), DensityUtils.dip2px(context, 5.0F));
        }
        // Dots are 5dp squares spaced by a 6dp right margin, converted with the given context.
        dotParams.rightMargin = DensityUtils.dip2px(context, 6.0F);

        // Counted before any doubling, so there is exactly one dot per JSON item.
        int count = banners.size();
        for (int i = 0; i < count; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setButtonDrawable(new BitmapDrawable());
            rb.setBackgroundResource(R.drawable.ridao_state_hall);
            rb.setLayoutParams(dotParams);
            dotGroup.addView(rb);
        }

        // with only two or three banners the pages are doubled for the looping pager
        if (banners.size() == 2 || banners.size() == 3) {
            // E.g. three items give six pages but still three dots; page 4 selects dot 4 % 3 = 1.
            addBanners(context, jsonArray);
        }
        // With no items there is no dot to check.
        if (dotGroup.getChildAt(0) != null) {
            ((RadioButton) dotGroup.getChildAt(0)).setChecked(true);
        }

        BannerPagerAdapter bnrPagerAdapter = new BannerPagerAdapter(context, banners);
        viewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page positions map onto dots by modulo the dot count, e.g. two items doubled to
                // four pages and position 1001 select dot 1001 % 2 = 1.
                if (dotGroup.getChildAt(position % dotGroup.getChildCount()) != null) {
                    RadioButton   rb = (RadioButton)dotGroup.getChildAt(position % dotGroup.getChildCount());
                    rb.setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(bnrPagerAdapter);
        // The start item is a multiple of the page count, and the dot count divides the page
        // count, so the first dot matches; e.g. four pages start at 2000, and 2000 % 2 = 0.
        viewPager.setCurrentItem(banners.size() * 500, 1);
        viewPager.setLoopSpeed(5000);
        viewPager.startAutoScroll();


        // Marks the strip current until a caller sets the flag again.
        refreshNeeded = false;

        return rootView;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Lets callers mark the strip stale so the next getRefreshNeeded check asks for a rebuild.
     */
    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public boolean getRefreshNeeded() {
        return refreshNeeded;
    }

}
