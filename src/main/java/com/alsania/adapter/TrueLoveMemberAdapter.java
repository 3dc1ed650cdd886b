/*
 * Binds each FriendItem to a member row with group name, nickname, a circular avatar and a wealth
 * level badge.
 */
package com.alsania.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.FriendItem;

import java.util.List;

public class TrueLoveMemberAdapter extends BaseQuickAdapter<FriendItem, BaseViewHolder> {

	public TrueLoveMemberAdapter(int layoutResId, List<FriendItem> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder cViewHelper, FriendItem cTrueLoveGroupMember) {
		ImageView ivHead = cViewHelper.getView(R.id.iv_user_avatar);
		ImageView ivWealthLevel = cViewHelper.getView(R.id.iv_wealth_level);
		cViewHelper.setText(R.id.tv_member_true_love_group_name,cTrueLoveGroupMember.getName());
		cViewHelper.setText(R.id.tv_user_name,cTrueLoveGroupMember.getNickName());
		ImageLoadHelper.loadImageCircle(cTrueLoveGroupMember.getAvatar(), ivHead);
		// The badge image is chosen by ResourceConfig from the member's grade and loaded into the
		// wealth level view.
		ImageLoadHelper.loadImageNoContext(ResourceConfig.getUserGradeHighlightImage(cTrueLoveGroupMember.getGrade()),ivWealthLevel);
	}
}
