/*
 * Binds album photos to square grid cells that show the photo, a praise marker and the praise
 * count. The constructor computes the cell side once from the screen width. convert forces each
 * cell root to that size and then loads the image through a listener given the same size and a 4
 * dp value. Taps on the photo and on the praise marker are registered as child clicks with the
 * quick adapter.
 */
package com.alsania.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.ext.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.List;

public class PhotoGridAdapter extends BaseQuickAdapter<AlbumPhoto, BaseViewHolder> {
	private int avatarSize;

	public PhotoGridAdapter(int layoutResId, List<AlbumPhoto> datas) {
		super(layoutResId, datas);
		// Two cells per row: the screen width minus 35 dp, halved. For example, a 1080 px screen
		// at 3x density gives (1080 - 105) / 2 = 487 px.
		avatarSize = (Utils.getScreenWidth() - DensityUtils.dip2px(35.0F)) / 2;
	}

	private void setSquareSize(View view) {
		// The cast needs the root's params to be GridLayoutManager.LayoutParams, so the list must
		// use a GridLayoutManager.
		GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
		params.width = params.height = avatarSize;
		view.setLayoutParams(params);
	}

	@Override
	protected void convert(BaseViewHolder helper, AlbumPhoto item) {
		ImageView ivAvatar = helper.getView(R.id.iv_anchor_avatar);
		View viewPraiseState = helper.getView(R.id.view_praise_state);
		TextView tvPraiseNum = helper.getView(R.id.tv_praise_num);
		View view = helper.getView(R.id.rl_root);
		setSquareSize(view);
		// An actionId of 0 shows the to-praise drawable; any other value shows the praised one.
		viewPraiseState.setBackgroundResource((item.getActionId() == 0) ? R.drawable.card_fragment_photo_to_praise : R.drawable.card_fragment_photo_praised);
		ImageLoader.getInstance(ShowSelfApp.getInstance()).displayImage(item.getUrl(), ivAvatar, new BitmapImageListener(ivAvatar, avatarSize, DensityUtils.dip2px(4.0F)));
		tvPraiseNum.setText(item.getPraiseNum() + "");
		helper.addOnClickListener(R.id.iv_anchor_avatar);
		helper.addOnClickListener(R.id.view_praise_state);
	}

}
