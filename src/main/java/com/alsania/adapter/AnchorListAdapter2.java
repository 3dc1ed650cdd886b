package com.alsania.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.RoomListItem;

import java.util.List;

public class AnchorListAdapter2 extends a_2<RoomListItem, b_2> {

	public AnchorListAdapter2(int layoutResId, List<RoomListItem> datas) {
		super(layoutResId, datas);
	}

	@Override
	protected void a(b_2 helper, RoomListItem item) {
		ImageView ivAvatar = (ImageView) helper.b(R.id.iv_anchor_avatar);
		ImageView ivAnchorShow = (ImageView) helper.b(R.id.iv_anchor_show);
		// The avatar is loaded as a circle without caching. The live indicator shows only when
		// liveStatus is 1.
		ImageLoadHelper.loadImageCircleNoCache(b, item.getAvatar(), ivAvatar);
		helper.a(R.id.tv_anchor_name, item.getNickname());
		ivAnchorShow.setVisibility((item.getLiveStatus() == 1) ? View.VISIBLE : View.GONE);
	}
}
