/*
 * Lays out gifts in rows of four and opens a detail dialog when a gift cell is tapped. getCount
 * turns the gift count into a row count, and getView fills the four cells of a row from the flat
 * list. Each filled cell gets a GiftClickListener that calls showGiftDialog with its gift. The
 * gift list is shared state: setGifts replaces it, and getCount swaps a null list for an empty
 * one.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Gift;
import com.alsania.view.DialogWrapper;

import java.util.ArrayList;

public class GiftRankAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Flat list of gifts; row p covers indices 4p to 4p+3.
	 */
	private ArrayList<Gift> mGifts;
	private ImageLoader mImageLoader;
	/**
	 * Row count; getCount overwrites it on every call, so the value setGifts stores lasts only
	 * until then.
	 */
	private int mColumnCount;

	public GiftRankAdapter(Context context, ArrayList<Gift> gifts) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(context);
		mGifts = gifts;
	}

	public Gift getGift(int position) {

		return mGifts.get(position);
	}
	
	/**
	 * Builds the dialog from show_prop_dialog: the gift's image and name, the gold, renewal and
	 * buy views hidden, and a centred three-line text of money, beauty value and weath value. The
	 * wrapper is final because the close listener below cancels it.
	 */
	public void showGiftDialog(Gift mGift) {
		final DialogWrapper wrapper = new DialogWrapper();
		View dialog_prop_view = View.inflate(mContext,R.layout.show_prop_dialog, null);
		ImageView iv_show_prop = (ImageView) dialog_prop_view.findViewById(R.id.iv_show_prop_pic);				
		mImageLoader.displayImage(mGift.getImage(), iv_show_prop);
		TextView tv_content = (TextView) dialog_prop_view.findViewById(R.id.tv_content);
		tv_content.setText(mGift.getName());
		TextView tv_show_prop_gold = (TextView) dialog_prop_view.findViewById(R.id.tv_show_prop_gold);
		tv_show_prop_gold.setVisibility(View.GONE);
		TextView tv_show_prop_renewals = (TextView) dialog_prop_view.findViewById(R.id.tv_show_prop_renewals);
		tv_show_prop_renewals.setVisibility(View.GONE);
		TextView show_prop_descr = (TextView) dialog_prop_view.findViewById(R.id.show_prop_descr);		
		show_prop_descr.setText("价格"+mGift.getMoney()
				+"\n"+mContext.getString(R.string.beauty_add)+mGift.getBeautyValue()
				+"\n红票:"+mGift.getWeathValue());
		show_prop_descr.setGravity(Gravity.CENTER_HORIZONTAL);
		
		Button iv_close = (Button) dialog_prop_view.findViewById(R.id.bt_buy);
		iv_close.setVisibility(View.GONE);
		// Only the close icon is wired; tapping it cancels the dialog through the wrapper.
		dialog_prop_view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wrapper.cancel();
			}
		});
		
		wrapper.showDialogWithOffset(mContext, dialog_prop_view, 1.0F, Gravity.CENTER,R.style.anim_sclae_inout_style);
	}
	
	public void setGifts(ArrayList<Gift> gifts){
		mGifts = gifts;
		if (mGifts != null) {
			mColumnCount = (mGifts.size() > 0 && mGifts.size() < 4) ? 1
					: (mGifts.size() / 4);
		}
	}

	@Override
	public int getCount() {
		// A null list is swapped for an empty one and 0 is returned; later calls then count that
		// empty list as one row, whose four cells getView hides.
		if (mGifts == null) {
			mGifts = new ArrayList<Gift>();
			return 0;
		} else {
			if (mGifts != null) {
				// The row count is recomputed on every call so that it follows changes to the list
				// made after setGifts; for example, 6 gifts give 2 rows.
				mColumnCount = (mGifts.size() < 4) ? 1 : ((mGifts.size() + 3) / 4);
			}
			return mColumnCount;
		}

	}

	@Override
	public Object getItem(int position) {

		return getGift(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder;
		// A new row inflates person_gift_item and caches its views in a GiftViewHolder on the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.person_gift_item, parent,false);
			holder.background = (LinearLayout) convertView.findViewById(R.id.pserson_gift_bg);
			holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.rank_itme_image1);
			holder.num1 = (TextView) convertView.findViewById(R.id.rank_itme_num1);
			
			holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout2);
			holder.image2 = (ImageView) convertView.findViewById(R.id.rank_itme_image2);
			holder.num2 = (TextView) convertView.findViewById(R.id.rank_itme_num2);
			
			holder.layout3 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout3);
			holder.image3 = (ImageView) convertView.findViewById(R.id.rank_itme_image3);
			holder.num3 = (TextView) convertView.findViewById(R.id.rank_itme_num3);
			
			holder.layout4 = (RelativeLayout) convertView.findViewById(R.id.rank_itme_layout4);
			holder.image4 = (ImageView) convertView.findViewById(R.id.rank_itme_image4);
			holder.num4 = (TextView) convertView.findViewById(R.id.rank_itme_num4);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		// Each of the four cells is shown only when its flat index 4p+k is inside the list and
		// hidden otherwise, so a recycled row keeps no stale cell; with 6 gifts, row 1 shows
		// indices 4 and 5 and hides cells 3 and 4.
		if (position * 4 < mGifts.size()) {
			Gift mGift = mGifts.get(position * 4);
			holder.layout1.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(mGift.getImage(), holder.image1);
			if (mGift.getConsumerNum() == 0) {
				holder.num1.setText("0次");
			} else {
				holder.num1.setText(mGift.getConsumerNum() + "次");
			}
			// A fresh listener per bind ties the cell to the gift now shown in it, replacing the
			// one from the row's earlier use.
			holder.layout1.setOnClickListener(new GiftClickListener(mGift));
		} else {
			holder.layout1.setVisibility(View.GONE);
		}

		if (position * 4 + 1 < mGifts.size()) {
			Gift mGift = mGifts.get(position * 4 + 1);
			holder.layout2.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(mGift.getImage(), holder.image2);
			if (mGift.getConsumerNum() == 0) {
				holder.num2.setText("0次");
			} else {
				holder.num2.setText(mGift.getConsumerNum() + "次");
			}
			holder.layout2.setOnClickListener(new GiftClickListener(mGift));
		} else {
			holder.layout2.setVisibility(View.GONE);
		}
		
		if (position * 4 + 2 < mGifts.size()) {
			Gift mGift = mGifts.get(position * 4 + 2);
			holder.layout3.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(mGift.getImage(), holder.image3);
			if (mGift.getConsumerNum() == 0) {
				holder.num3.setText("0次");
			} else {
				holder.num3.setText(mGift.getConsumerNum() + "次");
			}
			holder.layout3.setOnClickListener(new GiftClickListener(mGift));
		} else {
			holder.layout3.setVisibility(View.GONE);
		}
		
		if (position * 4 + 3 < mGifts.size()) {
			Gift mGift = mGifts.get(position * 4 + 3);
			holder.layout4.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(mGift.getImage(), holder.image4);
			if (mGift.getConsumerNum() == 0) {
				holder.num4.setText("0次");
			} else {
				holder.num4.setText(mGift.getConsumerNum() + "次");
			}
			holder.layout4.setOnClickListener(new GiftClickListener(mGift));
		} else {
			holder.layout4.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the views of one row so getView avoids repeated findViewById calls.
	 */
	private class GiftViewHolder {
		LinearLayout background;
		RelativeLayout layout1;
		ImageView image1;
		TextView num1;
		
		RelativeLayout layout2;
		ImageView image2;
		TextView num2;
		
		RelativeLayout layout3;
		ImageView image3;
		TextView num3;
		
		RelativeLayout layout4;
		ImageView image4;
		TextView num4;
	}
	
	/**
	 * Keeps the gift a cell was bound to and opens its detail dialog on tap.
	 */
	private class GiftClickListener implements View.OnClickListener{
		private Gift gift;
		
		public GiftClickListener(Gift g) {
			gift = g;
		}

		@Override
		public void onClick(View v) {
			showGiftDialog(gift);
		}
		
	}

}
