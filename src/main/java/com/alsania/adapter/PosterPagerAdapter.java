/*
 * Pages through a fixed list of views in a loop inside a ScrolllViewPager. With two or more pages,
 * getCount reports Integer.MAX_VALUE, and instantiateItem maps each pager position onto a page
 * with position % size. The same View objects are therefore added, removed and re-added as the
 * user scrolls. isViewFromObject matches by identity because instantiateItem returns the page view
 * itself.
 */
package com.alsania.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.view.scrollviewpager.ScrolllViewPager;

import java.util.List;

/**
 * Looping poster pager; the container must be a ScrolllViewPager.
 */
public class PosterPagerAdapter extends PagerAdapter {

	private List<View> pages;

	public PosterPagerAdapter(List<View> views) {
		pages = views;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ScrolllViewPager)container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// With more than one page, pager positions 0 and 1 get no page and return null. A single
		// page is served at every position.
		if (position == 0 || position == 1) {
			if (pages.size() != 1) {
				return null;
			}
		}
		// Example: with 3 pages, position 7 maps to page 1. An empty list is never reached here,
		// because getCount returns 0 for it.
		position = position % pages.size();

		if (position < pages.size()) {

			View p = pages.get(position);
			// A View can have only one parent, so a page still attached elsewhere is detached
			// before addView.
			if (p.getParent() != null) {

				((ViewGroup) p.getParent()).removeView(p);
			}

			((ScrolllViewPager)container).addView(p);
			return p;
		} else {

			return null;
		}
	}

	@Override
	public int getCount() {
		if (pages == null || pages.size() == 0) {
			return 0;
		} else if (pages.size() == 1) {
			return 1;
		} else

		{
			// A huge count lets the pager scroll forward as if the list never ended.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
