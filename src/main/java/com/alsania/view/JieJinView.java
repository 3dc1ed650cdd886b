/*
 * A LinearLayout that, once setup is called, inflates a two-page tab screen: a ViewPager with two
 * JieJinFragment pages and a MagicIndicator strip of clickable titles above it. setup fills the
 * fragments list and a title list, and initIndicator builds the strip from that same title list,
 * so titles and pages line up by index. Selection is kept in step both ways: tapping a title moves
 * the pager, and the pager's page-change events are forwarded to the indicator. refreshFragments
 * works only after setup, since it walks the list that setup creates.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.adapter.TabPagerAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.show.fragment.JieJinFragment;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class JieJinView extends LinearLayout {
    private View rootView;
    /**
     * setup fills this with exactly two JieJinFragment pages, and refreshFragments casts each
     * entry to that type.
     */
    private ArrayList<BaseFragment> fragments;
    /**
     * setup stores this and initIndicator uses it to build the navigator, so setup must set it
     * before calling initIndicator.
     */
    private Context context;
    private AudioShowActivity activity;

    public JieJinView(Context context) {
        super(context);
    }

    public JieJinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JieJinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JieJinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The adapter reads titles each time it is asked, so the tab count and the text follow the
     * list's contents; a null list gives zero tabs.
     */
    private void initIndicator(final MagicIndicator indicator, final APSTSViewPager viewPager, final ArrayList<String> titles) {
        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator commonNavigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(context);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator lineIndicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
                lineIndicator.setMode(2);
                lineIndicator.setRoundRadius(6);
                // The line under the selected title is a fixed 28dp wide, whatever the title's
                // width.
                lineIndicator.setLineWidth(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 28));
                return lineIndicator;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int position) {
                ScalePagerTitleView titleView = new ScalePagerTitleView(context);
                titleView.setText(titles.get(position));
                titleView.setNormalColor(context.getResources().getColor(R.color.jiejin_text_normal));
                titleView.setTextSize(17);
                titleView.setSelectedColor(context.getResources().getColor(R.color.color_light_black));
                // Each title view captures its own position, so tapping the title at index 1
                // selects page 1.
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(position);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(commonNavigator);
    }

    /**
     * Every page gets the same tab value and decides for itself what to reload.
     */
    public void refreshFragments(int currentTab) {
        for (int i = 0; i < fragments.size(); i++) {
            JieJinFragment jieJinFragment = (JieJinFragment) fragments.get(i);
            jieJinFragment.refresh(currentTab);
        }
    }

    public void setup(Context context, AudioShowActivity fragmentActivity) {
        this.context = context;
        this.activity = fragmentActivity;

        // Clearing the existing list keeps one list object across repeated setup calls.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        // Page order: index 0 is built with 2 and index 1 with 1, matching the first and second
        // titles below.
        fragments.add(JieJinFragment.newInstance(2));
        fragments.add(JieJinFragment.newInstance(1));
        final ArrayList<String> titles = new ArrayList<>();
        titles.add("  踢人列表  ");
        titles.add("  禁言列表  ");
        // Because this view is passed as the root, the inflated layout is attached as its children
        // and rootView is this view itself.
        rootView = View.inflate(context, R.layout.dialog_jiejin, this);
        MagicIndicator indicator = rootView.findViewById(R.id.jiejin_indicator);


        final APSTSViewPager viewPager = rootView.findViewById(R.id.jiejin_viewpager);
        // The activity's fragment manager holds the pages, so activity must be a live
        // AudioShowActivity when setup runs.
        viewPager.setAdapter(new TabPagerAdapter(activity.getSupportFragmentManager(), titles, fragments));

        initIndicator(indicator, viewPager, titles);

        // Without these forwards the indicator line and the highlighted title would not follow
        // swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                indicator.onPageScrollStateChanged(arg0);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                indicator.onPageScrolled(arg0, arg1, arg2);
            }

            @Override
            public void onPageSelected(int arg0) {
                indicator.onPageSelected(arg0);
            }
        });
        viewPager.setCurrentItem(0);
        viewPager.setmNoFocus(true);
    }
}
