/*
 * Pages through a fixed list of views in a loop inside any ViewGroup-based pager. With two or more
 * pages, getCount reports Integer.MAX_VALUE, and instantiateItem maps each position onto a page
 * with position % size, reusing the same View objects. isViewFromObject matches by identity
 * because instantiateItem returns the page view itself.
 */
package com.alsania.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

	private List<View> pages;

	public ViewListPagerAdapter(List<View> views) {
		pages = views;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// With more than one page, positions 0 and 1 get no page and return null.
		if (position == 0 || position == 1) {
			if (pages.size() != 1) {
				return null;
			}
		}
		// Example: with 4 pages, position 9 maps to page 1. getCount returns 0 for an empty list,
		// so no position reaches this modulo.
		position = position % pages.size();

		if (position < pages.size()) {

			View p = pages.get(position);
			// A View can have only one parent, so a page still attached is detached before being
			// added.
			if (p.getParent() != null)
			{

				((ViewGroup) p.getParent()).removeView(p);
			}

			((ViewGroup) container).addView(p);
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
			// A very large count lets the pager scroll onward as if the pages never ended.
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
