/*
 * A RelativeLayout holding a ViewPager and a RadioGroup of dot indicators, both taken from an
 * inflated layout. setUpRadioGroup creates one dot per view and checks the first. setUpViewPager
 * shows the same views as pages and checks the dot at each newly selected page. Both methods must
 * get the same list, because onPageSelected reads the dot at the page position. Each
 * setUpViewPager call adds one more page-change listener.
 */
package com.alsania.view.room;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

import java.util.List;

public class ViewPagerWithDotLayout extends RelativeLayout {

    /**
     * Bottom padding given to each page, 10dp in pixels, computed once when the class loads.
     */
    public static final int dotMargin = DensityUtils.dipToPx(10);

    public ViewPagerWithDotLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerWithDotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pager_with_dot_layout, this, true);
    }

    public <T extends View> void setUpRadioGroup(List<T> Views) {

        RadioGroup radioGroup = findViewById(R.id.rg_bottom);
        // Clearing first means repeated calls replace the dots instead of adding to them.
        radioGroup.removeAllViews();
        //点的布局

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                DensityUtils.dipToPx(7),
                DensityUtils.dipToPx(7)
                );
        //margin点的边距
        lp.rightMargin = DensityUtils.dipToPx(10);
        // All dots share the single LayoutParams built above: 7dp square with a 10dp right margin.
        for (int i = 0; i < Views.size(); i++) {
            RadioButton radioButton = new RadioButton(getContext());
            //去掉radioButton的图片
            radioButton.setButtonDrawable(new BitmapDrawable());
            //设置选中,未选中的效果
            radioButton.setBackgroundResource(R.drawable.show_chestbox_radio);
            radioButton.setLayoutParams(lp);
            ((RadioGroup)findViewById(R.id.rg_bottom)).addView(radioButton);
        }
        // An empty list creates no dots, so there is no child 0 to check.
        if (Views.size() > 0) {
            //设置第一个默认选中
            ((RadioButton)((RadioGroup)findViewById(R.id.rg_bottom)).getChildAt(0)).setChecked(true);
        }
    }

    public <T extends View> void setUpViewPager(List<T> Views) {
        ((ViewPager)findViewById(R.id.view_pager)).setAdapter(new DotPagerAdapter<>(Views));
        ((ViewPager)findViewById(R.id.view_pager)).addOnPageChangeListener(new DotPageChangeListener());
    }

    private class DotPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Checking a button in a RadioGroup unchecks the others, so only the current page's dot is
         * marked.
         */
        @Override
        public void onPageSelected(int position) {
            ((RadioButton)((RadioGroup)findViewById(R.id.rg_bottom)).getChildAt(position)).setChecked(true);
        }
    }

    /**
     * Wraps views that already exist. Pages are not built, only attached to and detached from the
     * pager.
     */
    private class DotPagerAdapter<T extends View> extends PagerAdapter {
        List<T> items;

        DotPagerAdapter(List<T> views) {
            items = views;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = items.get(position);
            // Replaces any padding the view already had with a bottom-only padding of dotMargin.
            view.setPadding(0, 0, 0, dotMargin);
            // The view must have no parent when added. destroyItem removes it, so the pager can
            // add it again later.
            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View)view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so identity is the match.
            return view == object;
        }
    }
}
