/*
 * Binds OnlineUser records into rows of a BaseQuickAdapter list. Each row gets an avatar,
 * nickname, gender icon, optional badges and a toggle-style release button. The base adapter calls
 * convert for every row and supplies mContext. A badge is shown and loaded only when its URL is
 * non-null, and the admin badge follows isAdmin. The button's text, color and background follow
 * isSelected, and its taps go through the base adapter's child-click listener rather than a
 * listener set here.
 */
package com.alsania.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.OnlineUser;

import java.util.List;

public class NearbyAdapter extends BaseQuickAdapter<OnlineUser, BaseViewHolder> {

  public NearbyAdapter(int layoutResId, List<OnlineUser> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder holder, OnlineUser item) {
    ImageView first = holder.getView(R.id.iv_jiejin_avatar);
    TextView second = holder.getView(R.id.tv_jiejin_nickname);
    ImageView imageView = holder.getView(R.id.iv_jiejin_sex);
    ImageView image1View = holder.getView(R.id.iv_jiejin_wand);
    ImageView image2View = holder.getView(R.id.iv_jiejin_wealth);
    ImageView image3View = holder.getView(R.id.iv_jiejin_manager);
    ImageView image4View = holder.getView(R.id.iv_jiejin_vip);
    TextView third = holder.getView(R.id.tv_relieve);
    ImageLoadHelper.loadImageSized(mContext, item.getAvatar(), R.drawable.defalt_big_image_new, R.drawable.defalt_big_image_new, first);
    second.setText(item.getNickname());
    // Gender 1 gets the male icon; every other value, including unset ones, gets the female icon.
    if (item.getGender() == 1) {
      ImageLoadHelper.loadResImage(mContext, R.drawable.sex_man, imageView);
    } else {
      ImageLoadHelper.loadResImage(mContext, R.drawable.sex_woman, imageView);
    }


    // Visibility is set in both branches because rows are reused and could keep a badge from an
    // earlier user.
    if (item.getProfileProgress() != null) {
      image2View.setVisibility(View.VISIBLE);
      ImageLoadHelper.loadImage(mContext, item.getProfileProgress(), image2View);
    } else {
      image2View.setVisibility(View.GONE);
    }

    if (item.getWandUrl() != null) {
      image1View.setVisibility(View.VISIBLE);
      ImageLoadHelper.loadImage(mContext, item.getWandUrl(), image1View);
    } else {
      image1View.setVisibility(View.GONE);
    }

    if (item.isAdmin()) {
      image3View.setVisibility(View.VISIBLE);
    } else {
      image3View.setVisibility(View.GONE);
    }

    if (item.getVipUrl() != null) {
      image4View.setVisibility(View.VISIBLE);
      ImageLoadHelper.loadImage(mContext, item.getVipUrl(), image4View);
    } else {
      image4View.setVisibility(View.GONE);
    }

    // The selected and unselected states differ in label, text color and background, and all three
    // are reset on each bind.
    if (item.isSelected()) {
      third.setText("已解除");
      third.setTextColor(mContext.getResources().getColor(R.color.jiejin_selected_color));
      third.setBackgroundResource(R.drawable.jiejin_select_bg);
    } else {
      third.setText("解除");
      third.setTextColor(mContext.getResources().getColor(R.color.jiejin_unselect_color));
      third.setBackgroundResource(R.drawable.jiejin_unselect_bg);
    }
    // Registers the button so taps reach whatever item-child-click listener is set on this
    // adapter, with the row's position.
    holder.addOnClickListener(R.id.tv_relieve);
  }
}
