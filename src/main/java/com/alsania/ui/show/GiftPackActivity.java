/*
 * Shows a two-tab gift screen: a sliding tab strip bound to a ViewPager whose adapter builds one
 * fragment per title, each given the room id and anchor uid read from the launch intent. onCreate
 * must read those extras before init, because getItem reads the roomId and anchorUid fields when
 * it builds each page. init also sizes the tabs and sets the indicator color. On API 11 and up
 * that color goes into a layer drawable that crossfades from the previous one, with scheduling
 * routed through the activity's handler below API 17.
 */
package com.alsania.ui.show;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.show.fragment.GiftsNoticeFragment;
import com.alsania.show.fragment.GiftsPackFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PathConfig;
import com.alsania.view.SlidingTabToPager;

/**
 * 礼物盒
 */

public class GiftPackActivity extends BaseActivity implements View.OnClickListener {

    private SlidingTabToPager slidingTabs;
    private ViewPager pager;
    private GiftPackPagerAdapter pagerAdapter;
    /**
     * Bound to the thread that constructs the activity; drawableCallback posts and cancels
     * drawable animation steps through it.
     */
    private final Handler handler = new Handler();
    private int roomId;
    private int anchorUid;

    /**
     * Array order is tab order, and getItem picks a fragment by comparing against these exact
     * strings.
     */
    String[] titles = {"动态", "礼物包"};
    private int indicatorColor = 0xffff0000;
    /**
     * The layer drawable built by the last updateIndicatorColor call. It stays null until the
     * first call, so that call has nothing to crossfade from.
     */
    private Drawable background = null;

    /**
     * Sets the strip's indicator color. On API 11 and up it also builds a two-layer drawable; when
     * an earlier one exists, it crossfades from it over 200 ms. It then keeps the new drawable for
     * the next call, and finally records the color.
     */
    @SuppressLint("NewApi")
    private void updateIndicatorColor(int color) {
        slidingTabs.setIndicatorColor(color);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ColorDrawable green = new ColorDrawable(color);

            ColorDrawable gray = new ColorDrawable(R.drawable.actionbar_bottom);
            LayerDrawable colorDrawable = new LayerDrawable(new Drawable[]{green, gray});
            if (background == null) {
                // First call on an API below 17: the callback is attached so invalidation and
                // scheduling go through drawableCallback.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    colorDrawable.setCallback(drawableCallback);
                }
            } else {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{background, colorDrawable});
                // below API 17 the transition is scheduled through the activity's handler
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    td.setCallback(drawableCallback);
                }
                td.startTransition(200);

            }
            background = colorDrawable;
        }

        indicatorColor = color;
    }

    @Override
    public void init() {
        Button nav_back = (Button) findViewById(R.id.bt_left);
        nav_back.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
        nav_back.setOnClickListener(this);
        slidingTabs = (SlidingTabToPager) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new GiftPackPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);

        // Converts dp to pixels with the screen density, truncating. For example, at density 2.0,
        // 4 dp becomes 8 px and 66 dp becomes 132 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        final int customTabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        slidingTabs.setCustomIndicatorWidth(customTabWidth);
        slidingTabs.setTabSelectTextSize(16);
        slidingTabs.setTabUnSelectTextSize(14);
        slidingTabs.setShouldExpand(true);

        indicatorColor = PathConfig.errorCode;
        updateIndicatorColor(indicatorColor);
        // Runs last, after the pager has its adapter and the strip has its sizes and color.
        slidingTabs.setViewPager(pager);


    }

    /**
     * Supplies titles.length pages. Each page is built on demand from the outer roomId and
     * anchorUid values current at that moment.
     */
    public class GiftPackPagerAdapter extends FragmentPagerAdapter {

        public GiftPackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null when the title at this position matches neither string.
            Fragment fragment = null;
            String title = titles[position];

            if (title != null && title.equals("动态")) {
                fragment = GiftsNoticeFragment.newInstance(roomId, anchorUid);
            } else if (title != null && title.equals("礼物包")) {
                fragment = GiftsPackFragment.newInstance(roomId, anchorUid);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left:
                onBackPressed();
                break;
        }
    }

    /**
     * invalidateDrawable is empty. scheduleDrawable posts the runnable at the given uptime, and
     * unscheduleDrawable removes it from the same handler.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        @SuppressLint("NewApi")
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_pack_layout);
        // A missing extra defaults to 0 for both ids.
        roomId =getIntent().getIntExtra("roomid",0);
        anchorUid=getIntent().getIntExtra("anchor_uid",0);
        init();
    }

    @Override
    public void refresh(Object... params) {

    }
}
