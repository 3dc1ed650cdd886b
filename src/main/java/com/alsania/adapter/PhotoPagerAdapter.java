/*
 * Serves one ImageDetailFragment per AlbumPhoto for a ViewPager, with the page count equal to the
 * list size, or 0 for a null list.
 */
package com.alsania.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alsania.domain.AlbumPhoto;
import com.alsania.ui.fragments.ImageDetailFragment;

import java.util.List;

public class PhotoPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

	private List<AlbumPhoto> mPhotos;
	private Bundle mArgs;
	
	public PhotoPagerAdapter(FragmentManager fragmentManager,
			List<AlbumPhoto> photos, Bundle args) {
		super(fragmentManager);
		mPhotos = photos;
		mArgs = args;
	}

	@Override
	public Fragment getItem(int position) {
		// One Bundle is shared by all positions, so each call overwrites its photo and index keys
		// before passing it on.
		mArgs.putSerializable("photo", mPhotos.get(position));
		mArgs.putInt("index", position);
		return ImageDetailFragment.newInstance(mArgs);
	}

	@Override
	public int getCount() {
		return mPhotos == null ? 0 : mPhotos.size();
	}

}
