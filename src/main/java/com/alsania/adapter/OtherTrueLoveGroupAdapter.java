/*
 * Fills each BaseQuickAdapter row with a FollowUser's group name, nickname, circular avatar and
 * anchor level image. The library calls convert once per bind with that row's holder and item.
 */
package com.alsania.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.FollowUser;

import java.util.List;

/**
 * Binds a FollowUser to the item layout given by the caller. That layout must contain every view
 * id read in convert.
 */
public class OtherTrueLoveGroupAdapter extends BaseQuickAdapter<FollowUser, BaseViewHolder> {
    /**
     * The layout id is passed straight to the library, which inflates it for every row.
     */
    public OtherTrueLoveGroupAdapter(int layoutResId, List<FollowUser> list) {
        super(layoutResId, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, FollowUser item) {
        // The two image views are fetched directly because ImageLoadHelper loads into a view,
        // while the texts go through the holder's setText.
        ImageView iv_anchor_avatar = baseViewHolder.getView(R.id.iv_anchor_avatar);
        ImageView iv_star_level = baseViewHolder.getView(R.id.iv_star_level);
        baseViewHolder.setText(R.id.tv_member_true_love_group_name, item.getName());
        baseViewHolder.setText(R.id.tv_anchor_name, item.getNickName());
        // The avatar is cropped to a circle. The star level is shown as an image loaded from a
        // URL.
        ImageLoadHelper.loadImageCircle(item.getAvatar(), iv_anchor_avatar);
        //主播星级
        ImageLoadHelper.loadImageNoContext(item.getAnchorLevelUrl(), iv_star_level);
    }

}
