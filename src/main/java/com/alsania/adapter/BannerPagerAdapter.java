/*
 * Shows a list of views as pages of a MyViewPager, mapping each position onto the list with a
 * modulo, so that several views repeat over a page count of Integer.MAX_VALUE. instantiateItem
 * moves a view out of any earlier parent before adding it.
 */
package com.alsania.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alsania.view.MyViewPager;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public BannerPagerAdapter(Context context, List<View> views) {
		mViews = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Another live position may show the same view; it stays attached then.
		ViewPager pager = (ViewPager) container;
		int limit = pager.getOffscreenPageLimit();
		// The scan covers the current item plus and minus the offscreen limit; with 3 views,
		// current item 10 and limit 1, indices 9 to 11 map to views 0, 1 and 2.
		for (int i = pager.getCurrentItem() - limit; i <= pager.getCurrentItem() + limit; i++) {
			if (i >= 0 && i != position && mViews.get(i % mViews.size()) == object)
				return;
		}
		((MyViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// With more than one view, positions 0 and 1 get no page object.
		if ((position == 0 || position == 1) && mViews.size() != 1) {
			return null;
		} else {
			position = position % mViews.size();
			if (position >= mViews.size())
				return null;
			View v = mViews.get(position);
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
			((MyViewPager) container).addView(v);
			return v;
		}
	}

	@Override
	public int getCount() {
		if (mViews != null && mViews.size() != 0) {
			// With a null or empty list the count is 0.
			return mViews.size() == 1 ? 1 : Integer.MAX_VALUE;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		
		return null;
	}

}
