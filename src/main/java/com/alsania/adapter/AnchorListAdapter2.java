/*
 * Binds each room list entry to a quick-adapter row, showing the host's avatar as a circle loaded
 * without cache, the nickname and a show indicator.
 */
package com.alsania.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.RoomListItem;

import java.util.List;

public class AnchorListAdapter2 extends BaseQuickAdapter<RoomListItem, BaseViewHolder> {

	public AnchorListAdapter2(int layoutResId, List<RoomListItem> datas) {
		super(layoutResId, datas);
	}

	@Override
	protected void convert(BaseViewHolder helper, RoomListItem item) {
		ImageView ivAvatar = (ImageView) helper.getView(R.id.iv_anchor_avatar);
		ImageView ivAnchorShow = (ImageView) helper.getView(R.id.iv_anchor_show);
		ImageLoadHelper.loadImageCircleNoCache(mContext, item.getAvatar(), ivAvatar);
		helper.setText(R.id.tv_anchor_name, item.getNickname());
		// The indicator is visible only when the live status equals 1. Any other value sets it to
		// GONE, so it takes no space in the row.
		ivAnchorShow.setVisibility((item.getLiveStatus() == 1) ? View.VISIBLE : View.GONE);
	}
}
