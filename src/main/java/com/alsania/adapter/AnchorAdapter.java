/*
 * Binds each RoomListItem row of a BaseQuickAdapter list, showing the room's large avatar with
 * rounded corners and the room's nickname.
 */
package com.alsania.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.RoomListItem;
import com.alsania.utils.DensityUtils;

import java.util.List;

public class AnchorAdapter extends BaseQuickAdapter<RoomListItem, BaseViewHolder> {

    public AnchorAdapter(int layoutResId, List<RoomListItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RoomListItem item) {
        ImageView iv_anchor_bg = helper.getView(R.id.iv_anchor_bg);
        // mContext is the context held by BaseQuickAdapter; the image is loaded into the row's
        // ImageView on every bind, so a recycled row gets the new item's picture.
        ImageLoadHelper.loadImageRound(mContext, item.getBigAvatar(), DensityUtils.dp2px(4.0F),iv_anchor_bg);
        helper.setText(R.id.tv_anchor_name,item.getNickname());
    }
}
