/*
 * Supplies a pager with two fragments handed in by the caller: index 0 gives the first and index 1
 * the second.
 */
package com.alsania.show.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ViewerPagerAdapter extends FragmentPagerAdapter {
	Fragment firstFragment;
	Fragment secondFragment;

	public ViewerPagerAdapter(FragmentManager fm, Fragment firstFragment,
			Fragment secondFragment) {
		super(fm);
		this.firstFragment = firstFragment;
		this.secondFragment = secondFragment;
	}

	@Override
	public Fragment getItem(int index) {

		switch (index) {
		case 0:
			return firstFragment;

		case 1:
			return secondFragment;
		}
		// Any other index returns null; getCount fixes the page count at 2, so the pager asks only
		// for 0 and 1.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
