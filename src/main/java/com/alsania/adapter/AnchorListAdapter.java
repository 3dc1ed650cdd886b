/*
 * Binds RoomListItem entries through BaseQuickAdapter, whose convert call fills one row per item
 * with a circular avatar loaded without cache, the nickname, and a live badge.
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

public class AnchorListAdapter extends BaseQuickAdapter<RoomListItem, BaseViewHolder> {




	public AnchorListAdapter(int layoutResId, List<RoomListItem> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, RoomListItem item) {

		ImageView imageView = helper.getView(R.id.iv_anchor_avatar);
		ImageView imageView1 = helper.getView(R.id.iv_anchor_show);

		ImageLoadHelper.loadImageCircleNoCache(mContext,item.getAvatar(),imageView);
		helper.setText(R.id.tv_anchor_name,item.getNickname());
		// The badge shows only for live status 1; any other value removes it from the layout with
		// GONE.
		imageView1.setVisibility(item.getLiveStatus() == 1 ? View.VISIBLE : View.GONE);

	}
}
