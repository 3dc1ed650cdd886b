/*
 * Renders chest-box entries as icon-and-label cells. Each cell picks one of the item's two
 * appearances by displayState. While an Interaction item downloads, its icon is masked and a dark
 * progress pie is drawn over it. An icon comes from a local file path or, when that path is empty,
 * from a Glide load into a BoxImageTarget. That target is tagged on the ImageView so late results
 * for a recycled cell are dropped. Clicks go to the ChestItemListener.
 */
package com.alsania.show.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leisi.ui.R;
import com.alsania.net.glide.GlideLoader;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.ChestBoxDialog.ChestItemListener;

import java.util.List;

public class BoxItemAdapter extends BaseQuickAdapter<BoxItemBean, BaseViewHolder> {
	/**
	 * Decoded once by loadMask and then reused; maskWidth and maskHeight give its source
	 * rectangle.
	 */
	private Bitmap maskBitmap;
	private int maskWidth, maskHeight;
	ChestItemListener listener;

	public BoxItemAdapter(int layoutResId, List<BoxItemBean> data, ChestItemListener listener) {
		super(layoutResId, data);
		this.listener = listener;
	}

	@Override
	protected void convert(BaseViewHolder helper, BoxItemBean item) {
		TextView tv = helper.getView(R.id.tv_chest_item);
		ImageView ivIcon = helper.getView(R.id.iv_chest_item);
		// Clearing the tag makes any Glide load still pending for this recycled view's previous
		// item fail the check in onResourceReady.
		ivIcon.setTag(R.id.iv_chest_item, null);
		View dotView = helper.getView(R.id.dot_chest_box);
		Bitmap icon = null;
		// State 1 reads appearances[0] and state 2 reads appearances[1], each only if that entry's
		// own state matches; other cases set neither text nor icon.
		if (item.displayState==1){
			if (item.appearances.size() > 0 && item.appearances.get(0).state == 1) {
				tv.setText(item.appearances.get(0).text);
				if (TextUtils.isEmpty(item.appearances.get(0).iconPath)) {
					loadIcon(item.appearances.get(0).icon, ivIcon, isDownloading(item),item.progress);
				} else {
					icon = Utils.decodeFile(item.appearances.get(0).iconPath, null);
					ivIcon.setImageBitmap(applyProgressMask(icon, isDownloading(item), item.progress));
				}
			}
		}else if (item.displayState==2){
			if (item.appearances.size() > 1 && item.appearances.get(1).state == 2) {
				tv.setText(item.appearances.get(1).text);
				if (TextUtils.isEmpty(item.appearances.get(1).iconPath)) {
					loadIcon(item.appearances.get(1).icon, ivIcon, isDownloading(item),item.progress);
				} else {
					icon = Utils.loadBitmap(item.appearances.get(1).iconPath);
					ivIcon.setImageBitmap(applyProgressMask(icon,isDownloading(item),item.progress));
				}
			}
		}

		// The dot shows only for gameCode 58, and only while the stored chest-dot flag is set.
		if (item.gameCode == 58 && UserLoginPrefs.getInstance().isChestDot()) {
			dotView.setVisibility(View.VISIBLE);
		} else {
			dotView.setVisibility(View.GONE);
		}

		// Replaces the appearance text set above with a downloading label.
		if (isDownloading(item)){
			tv.setText("下载中...");
		}

		helper.itemView.setOnClickListener(new ChestItemClickListener(item, tv, ivIcon));
	}

	class ChestItemClickListener implements View.OnClickListener {

		private TextView titleView;
		private ImageView iconView;
		private BoxItemBean item;

		public ChestItemClickListener(BoxItemBean item, TextView tv, ImageView iv) {
			this.titleView = tv;
			this.item = item;
			this.iconView = iv;
		}

		@Override
		public void onClick(View v) {
			listener.onChestItemClicked(item, titleView, iconView);
		}
	}

	/**
	 * Returns the source as is when the item is not downloading, when the source is null, or when
	 * no mask decodes. Otherwise it paints a new ARGB_8888 copy: first the mask with SRC_ATOP, so
	 * it only tints pixels the icon already covers, then a pie over the part not yet done.
	 * Progress 25 starts at 25*360/100-90 = 0 degrees and sweeps 75*360/100 = 270, leaving the
	 * top-right quarter clear.
	 */
	private Bitmap applyProgressMask(Bitmap srcBitmap,boolean isDownloading,int progress){
		if (!isDownloading||srcBitmap==null){
			return srcBitmap;
		}
		loadMask();
		if (maskBitmap == null)
			return srcBitmap;
		Bitmap dstBitmap = Bitmap.createBitmap(
				srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(dstBitmap);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		Rect srcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		mCanvas.drawBitmap(srcBitmap, srcRect, srcRect, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		Rect maskRect = new Rect(0, 0, maskWidth, maskHeight);
		mCanvas.drawBitmap(maskBitmap, maskRect, srcRect, mPaint);
		//画黑色弧形
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		mPaint.setColor(Color.parseColor("#99000000"));
		// Side of the centred square that holds the pie, 35/65 of the shorter edge: a 130x130 icon
		// gives 70, so the square spans 30 to 100 on both axes.
		int radius = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight())*35/65;
		mCanvas.drawArc(new RectF((srcBitmap.getWidth() - radius) / 2, (srcBitmap.getHeight() - radius) / 2,
						(srcBitmap.getWidth() + radius) / 2, (srcBitmap.getHeight() + radius) / 2),
				progress * 360 / 100 - 90, (100 - progress) * 360 / 100, true, mPaint);
		return dstBitmap;
	}

	private boolean isDownloading(BoxItemBean item){
		return item.downloadState==1&&"Interaction".equals(item.type);
	}
	private void loadMask() {
		if (maskBitmap != null)
			return;
		maskBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.chest_box_game_downloading_mask);
		if (maskBitmap == null)
			return;
		maskWidth = maskBitmap.getWidth();
		maskHeight = maskBitmap.getHeight();
	}

	/**
	 * Tagging before the load starts lets onResourceReady tell whether this target is still the
	 * latest request for the view.
	 */
	private void loadIcon(String url, ImageView iv, boolean isDownloading,int progress) {
		BoxImageTarget imageTarget = new BoxImageTarget(iv,isDownloading,progress);
		iv.setTag(R.id.iv_chest_item, imageTarget);
		GlideLoader mGlideLoader = new GlideLoader(mContext)
				.setUrl(url).setTarget(imageTarget);
		mGlideLoader.load();
	}

	public class BoxImageTarget extends SimpleTarget<Drawable> {

		private ImageView iconView;
		private boolean isDownloading;
		private int progress;

		public BoxImageTarget(ImageView iconView, boolean downloading, int progress) {
			this.iconView = iconView;
			this.isDownloading = downloading;
			this.progress = progress;
		}

		@Override
		public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
			// Drop the result if the view was rebound after this load started.
			if (iconView.getTag(R.id.iv_chest_item) != this) {
				return;
			}
			// A null drawable falls back to the default big image, masked the same way.
			if (drawable == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.defalt_big_image);
				iconView.setImageBitmap(applyProgressMask(bitmap,isDownloading,progress));
			}else {
				iconView.setImageBitmap(applyProgressMask(((BitmapDrawable)drawable).getBitmap(),isDownloading,progress));
			}
		}
	}
}
