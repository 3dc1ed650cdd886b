/*
 * Request callback that rebuilds the live-show pager from a server tag list, mirroring loadTags.
 * On a zero status code it takes the response's tag list, installs a fresh adapter and tab strip
 * on the owning LiveShowsFragment, locates the hall tab and applies the matching light or dark
 * header style.
 */
package com.alsania.fragment;

import android.util.TypedValue;
import android.view.View;

import com.leisi.ui.R;
import com.alsania.domain.TreeNode;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.net.NetConfig;
import com.alsania.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;

class TagListListener implements RequestListener {
	/**
	 * Owning fragment whose package-visible fields are written directly; it must be set before a
	 * response arrives.
	 */
	LiveShowsFragment instance;

	@Override
	public void onRequestFinish(BaseHttpRequest request, Object data) {
		HashMap<String, Object> map = (HashMap<String, Object>) data;
		// A null map or a non-zero status code leaves the fragment unchanged.
		if (map != null
				&& (Integer) map.get(NetConfig.StatusCodeKey) == 0) {
			instance.emptyView.setVisibility(View.GONE);
			ArrayList<TreeNode> tags = (ArrayList<TreeNode>) map.get("tag");
			instance.tags = tags;
			instance.pagerAdapter = instance.new RoomTagPagerAdapter(
					instance.getChildFragmentManager(), instance.tags);
			instance.pager.setAdapter(instance.pagerAdapter);
			instance.pager.setOffscreenPageLimit(0);
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, instance.getResources()
							.getDisplayMetrics());
			instance.pager.setPageMargin(margin);
			instance.pager.addOnPageChangeListener(instance.pageListener);
			instance.tabs.setViewPager(instance.pager, instance.tags);
			// hallIndex keeps its previous value when no tag has node id 8.
			if (instance.tags != null && instance.tags.size() > 0) {
				for (int i = 0; i < instance.tags.size(); i++) {
					if (instance.tags.get(i).getNodeId() == 8) {
						instance.hallIndex = i;
					}
				}
			}
			if (instance.hallIndex == 0) {
				StatusBarUtils.setLightStatusText(instance.getActivity(), instance.statusBarView, R.color.transparent, true);
				instance.applyTabStyle(R.color.WhiteColor, R.color.WhiteColor, R.drawable.hall_search_white, true, 1);
			} else {
				StatusBarUtils.setDarkStatusText(instance.getActivity(), instance.statusBarView, R.color.transparent, true);
				instance.applyTabStyle(R.color.hall_header_text_grey, R.color.color_light_black, R.drawable.hall_search_black, false, 1);
			}
		}
	}
}
