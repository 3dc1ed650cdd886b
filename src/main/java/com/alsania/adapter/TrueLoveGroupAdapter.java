/*
 * Binds each FollowUser to a group row showing group name, anchor name, an expiry line and a
 * circular avatar. The set-default button's text, colour and background switch on the default
 * flag. Taps on the renew and set-default views are registered as child clicks for the caller to
 * handle.
 */
package com.alsania.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.FollowUser;
import com.alsania.utils.DateUtils;

import java.util.List;

public class TrueLoveGroupAdapter extends BaseQuickAdapter<FollowUser, BaseViewHolder> {

	public TrueLoveGroupAdapter(int layoutResId, List<FollowUser> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder cViewHelper, FollowUser cMyTrueLoveGroup) {
		ImageView ivHead = cViewHelper.getView(R.id.iv_avatar);
		TextView tvRenew = cViewHelper.getView(R.id.tv_renew);
		TextView tvSetDefault = cViewHelper.getView(R.id.tv_set_default);
		cViewHelper.setText(R.id.tv_true_love_group_name, cMyTrueLoveGroup.getName());
		cViewHelper.setText(R.id.tv_anchor_name, cMyTrueLoveGroup.getNickName());
		// Fills the due_time format string with the end date as formatted by DateUtils.formatDay.
		cViewHelper.setText(R.id.tv_term_of_validity, String.format(mContext.getString(R.string.due_time), DateUtils.formatDay(cMyTrueLoveGroup.getEndDate())));
		// An isDefault of 1 shows the cancel-default text and style; any other value shows the
		// set-default ones.
		if (cMyTrueLoveGroup.getIsDefault() == 1) {
			tvSetDefault.setText(R.string.cancel_default);
			tvSetDefault.setTextColor(mContext.getResources().getColor(R.color.medal_adorn));
			tvSetDefault.setBackgroundResource(R.drawable.shape_cancel_default);
		} else {
			tvSetDefault.setText(R.string.set_default);
			tvSetDefault.setTextColor(mContext.getResources().getColor(R.color.set_default_color));
			tvSetDefault.setBackgroundResource(R.drawable.shape_set_default);
		}

		ImageLoadHelper.loadImageCircle(cMyTrueLoveGroup.getAvatar(), ivHead);
		// Taps on the renew and set-default views go to the adapter's item child click listener.
		cViewHelper.addOnClickListener(R.id.tv_renew);
		cViewHelper.addOnClickListener(R.id.tv_set_default);
	}
}
