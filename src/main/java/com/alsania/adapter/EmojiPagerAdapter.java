/*
 * Pages the emoji picker. Each page is a new 8-column GridView backed by an EmojiGridAdapter over
 * 24 consecutive entries of EmojiCache.staticUrls. The GridView is added to the container when a
 * page is instantiated and removed when it is destroyed.
 */
package com.alsania.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.alsania.utils.emoji.EmojiCache;
import com.alsania.view.emoji.EmojiView;

public class EmojiPagerAdapter extends PagerAdapter {

	private int pageCount;

	private Context context;

	private EmojiView.EmojiSelectListener listener;

	public EmojiPagerAdapter(Context context, int pageCount, EmojiView.EmojiSelectListener listener) {
		this.context = context;
		this.listener = listener;
		this.pageCount = pageCount;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the GridView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		GridView gridView = new GridView(context);

		gridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		gridView.setNumColumns(8);
		// 每页24个表情，最后一页取到末尾
		int end = 0;
		// The last page takes every remaining entry. Example: 60 entries and pageCount 3 give the
		// ranges 0–24, 24–48 and 48–60.
		if (position == pageCount - 1) {
			end = EmojiCache.staticUrls.size();
		} else {
			end = (position + 1) * 24;
		}
		gridView.setAdapter(new EmojiGridAdapter(context, position * 24, end, listener));

		container.addView(gridView);

		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View) object);

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so each page is rebuilt from scratch when it is instantiated again.
		return null;
	}

}
