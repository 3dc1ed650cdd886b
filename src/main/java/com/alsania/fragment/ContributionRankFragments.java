/*
 * Builds a tabbed pager of contribution rankings, one page per period. initViews parses the period
 * list that is saved as a JSON string on the stored user into PeriodInfo entries. It splits the
 * screen width evenly among the tabs and builds a RankPagerAdapter that creates a
 * ContributeSingleFragment for each period and rankId, then hands the pager to the tab strip.
 * onCreate must run first, since it sets appContext, hostActivity and rankId. The handler backs
 * the drawable callback and is cleared in onDestroy.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.show.fragment.ContributeSingleFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.view.PagerSlidingContributionStrip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContributionRankFragments extends BaseFragment {

    private Context appContext;
    private BaseActivity hostActivity;
    private PagerSlidingContributionStrip tabStrip;
    private ViewPager viewPager;
    private RankPagerAdapter pagerAdapter;
    private int rankId;
    private ArrayList<Integer> periods = new ArrayList<Integer>();
    private ArrayList<PeriodInfo> periodInfos = new ArrayList<PeriodInfo>();

    /**
     * Holds the drawable built by the last applyIndicatorColor call, so the next call can fade
     * from it.
     */
    private Drawable background = null;
    private int indicatorColor = Color.RED;

    public static ContributionRankFragments newInstance(int rankId) {
        ContributionRankFragments fragment = new ContributionRankFragments();
        Bundle arguments = new Bundle();
        arguments.putInt("id", rankId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Sets the strip's indicator colour and builds a two-layer drawable from it. On the first call
     * the drawable is only stored. On later calls a TransitionDrawable fades from the previous
     * drawable to the new one over 200 ms. Below JELLY_BEAN_MR1 the drawable is given
     * drawableCallback, so its animation scheduling runs through the handler.
     */
    @SuppressLint("NewApi")
    private void applyIndicatorColor(int color) {
        tabStrip.setIndicatorColor(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ColorDrawable colorDrawable = new ColorDrawable(color);
            ColorDrawable actionBarDrawable = new ColorDrawable(
                    R.drawable.actionbar_bottom);
            LayerDrawable drawable = new LayerDrawable(new Drawable[] {
                    colorDrawable, actionBarDrawable });
            if (background == null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    drawable.setCallback(drawableCallback);
                }
            } else {
                TransitionDrawable transitionDrawable = new TransitionDrawable(
                        new Drawable[] { background, drawable });
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    transitionDrawable.setCallback(drawableCallback);
                }
                transitionDrawable.startTransition(200);
            }

            background = drawable;
        }
        indicatorColor = color;
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Returns early once onDestroy has set the field to null.
            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    break;
            }
        };
    };

    /**
     * Sends drawable animation frames to the handler: scheduled runnables are posted at their
     * uptime and removed again on unschedule.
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
    public void refreshData() {

    }

    @Override
    protected View createView() {
        return LayoutInflater.from(appContext).inflate(
                R.layout.contribtion_notifications, null);
    }

    @Override
    protected void initViews() {
        tabStrip = (PagerSlidingContributionStrip) findView(R.id.tab);
        tabStrip.setToAdjustIndicatorWidth(true);
        viewPager = (ViewPager) findView(R.id.pagers);
        // The starting indicator colour is read from PathConfig.errorCode and replaced by the
        // Color.RED default.
        indicatorColor = PathConfig.errorCode;

        try {
            // Each element needs a "period" string that parses as an int and a "descr" title. A
            // missing or non-numeric period throws NumberFormatException, and the catch below then
            // stops parsing the remaining entries, while the entries already added are kept.
            JSONArray array = new JSONArray(PreferenceUtils.loadUser(appContext).getContributionPeriods());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj != null) {
                    PeriodInfo periodInfo = new PeriodInfo();
                    periodInfo.period = Integer.parseInt(obj.optString("period"));
                    periodInfo.description = obj.optString("descr");
                    periodInfos.add(periodInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guards against division by zero when no periods were parsed. For example, a 1080 px wide
        // display with three periods gives tabs 360 px wide.
        if (periodInfos.size() != 0) {
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            tabStrip.setTabWidth(width / periodInfos.size());
        }

        // periods stays parallel to periodInfos, so page position i maps to period i.
        for (int i = 0; i < periodInfos.size(); i++) {
            periods.add(periodInfos.get(i).period);
        }

        pagerAdapter = new RankPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Converts 4 dp to pixels; at a display density of 3 this gives a 12 px margin between
        // pages.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        applyIndicatorColor(indicatorColor);

        // The strip is given the pager only after the adapter and its page titles are in place.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate, and the host must be a BaseActivity or the cast fails. The
        // application context is kept for inflating and for reading preferences.
        hostActivity = (BaseActivity) getActivity();
        appContext = hostActivity.getApplicationContext();
        rankId = getArguments().getInt("id");
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    /**
     * The titles are copied from periodInfos when the adapter is built, so initViews must fill
     * periodInfos first. Later changes to that list do not reach the adapter.
     */
    public class RankPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titles = new ArrayList<String>();

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < periodInfos.size(); i++) {
                titles.add(periodInfos.get(i).description);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return ContributeSingleFragment.newInstance(periods.get(position), rankId);
        }

        @Override
        public int getCount() {
            // The count comes from titles, which has the same length as periods, so every position
            // given to getItem and getPageTitle is valid in both lists.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * period is passed to each page's fragment, and description becomes that page's tab title.
     */
    private class PeriodInfo {
        int period;
        String description;
    }
}
