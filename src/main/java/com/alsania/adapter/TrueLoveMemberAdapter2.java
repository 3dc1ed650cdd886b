/*
 * Binds FriendItem entries through BaseQuickAdapter. convert fills one row per item with the group
 * name, the user's nickname, a circular avatar, and a wealth-level image whose address
 * ResourceConfig picks from the item's grade.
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

public class TrueLoveMemberAdapter2 extends BaseQuickAdapter<FriendItem, BaseViewHolder> {


	public TrueLoveMemberAdapter2(int layoutResId, List<FriendItem> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, FriendItem item) {
		ImageView imageView = helper.getView(R.id.iv_user_avatar);
		ImageView wealthImg = helper.getView(R.id.iv_wealth_level);
		helper.setText(R.id.tv_member_true_love_group_name,item.getName());
		helper.setText(R.id.tv_user_name,item.getNickName());
		ImageLoadHelper.loadImageCircle(item.getAvatar(),imageView);
		// Only the grade decides which highlight image is shown; no state is kept between binds.
		ImageLoadHelper.loadImageNoContext(ResourceConfig.getUserGradeHighlightImage(item.getGrade()),wealthImg);

	}
}
