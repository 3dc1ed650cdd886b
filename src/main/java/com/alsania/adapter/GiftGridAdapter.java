/*
 * Lays gifts out four to a row, each row holding four fixed cells whose width is a quarter of the
 * display width. getCount turns the gift count into a row count, and getView maps row r to gifts
 * 4r to 4r+3. It fills each cell whose gift exists, hides the rest and picks a top, middle or
 * bottom row background. The mode field chooses which values the cells show, and setGifts swaps
 * the list and refreshes it. A tap on a cell is handed to the hosting GiftActivity with the gift's
 * index and object.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Gift;
import com.alsania.provider.FoxMessageDao;
import com.alsania.ui.GiftActivity;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Gift> gifts;
	/**
	 * Singleton loader shared by all rows, for both the gift pictures and the VIP badges.
	 */
	ImageLoader imageLoader = null;
	/**
	 * Shared holder field, reassigned on every getView to the row being bound.
	 */
	GiftViewHolder holder;
	/**
	 * One cell's width in pixels, computed once in the constructor and applied to all four cells
	 * of each newly inflated row.
	 */
	int itemWidth;
	/** 0显示魅力值，1显示服务时长 */
	private int mode = 0;
	private GiftActivity activity;
	/**
	 * Supplies the VIP badge image URL for a gift's VIP level.
	 */
	private FoxMessageDao urlProvider;

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Replaces the list and calls notifyDataSetChanged, so the row count and every visible row are
	 * recomputed.
	 */
	public void setGifts(List<Gift> gifts) {
		this.gifts = gifts;
		notifyDataSetChanged();
	}

	public GiftGridAdapter(List<Gift> gifts, Context context) {
		this.gifts = gifts;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(context);
		// The context must be a GiftActivity, or this cast fails; click handling and the display
		// width both come from it.
		activity = (GiftActivity) context;
		// Example: a display 1080 pixels wide gives cells 270 pixels wide; integer division drops
		// any remainder.
		itemWidth = activity.getWindowManager().getDefaultDisplay().getWidth() / 4;
		urlProvider = FoxMessageDao.getInstance();
	}

	@Override
	public int getCount() {
		if(gifts != null && gifts.size() > 0) {
			// An empty or null list gives 0 rows. Example: 8 gifts gives 8/4+1 = 3 rows. Example:
			// 9 gifts gives 9/4+2 = 4 rows, where rows 0 and 1 hold gifts 0–7, row 2 holds gift 8
			// and row 3 has all four cells hidden.
			if(gifts.size() % 4 == 0) {
				return gifts.size() / 4 +1;
			} else {
				return gifts.size() / 4 + 2;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed row position, not a gift.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			holder = new GiftViewHolder();
			// Inflated once per new row; all four cell groups are looked up and cached in the
			// holder, so reuse needs no further lookups.
			convertView = inflater.inflate(R.layout.gift_list_item1, null);
			holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.gift_list_item);
			
			holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.iv_gift_image1);
			holder.vipImage1 = (ImageView) convertView.findViewById(R.id.iv_vip_image1);
			holder.name1 = (TextView) convertView.findViewById(R.id.tv_gift_nane_money1);
			holder.beauty1 = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue1);
			holder.money1 = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue1);
			
			holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout2);
			holder.image2 = (ImageView) convertView.findViewById(R.id.iv_gift_image2);
			holder.vipImage2 = (ImageView) convertView.findViewById(R.id.iv_vip_image2);
			holder.name2 = (TextView) convertView.findViewById(R.id.tv_gift_nane_money2);
			holder.beauty2 = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue2);
			holder.money2 = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue2);
			
			holder.layout3 = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout3);
			holder.image3 = (ImageView) convertView.findViewById(R.id.iv_gift_image3);
			holder.vipImage3 = (ImageView) convertView.findViewById(R.id.iv_vip_image3);
			holder.name3 = (TextView) convertView.findViewById(R.id.tv_gift_nane_money3);
			holder.beauty3 = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue3);
			holder.money3 = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue3);
			
			holder.layout4 = (RelativeLayout) convertView.findViewById(R.id.rl_gift_item_layout4);
			holder.image4 = (ImageView) convertView.findViewById(R.id.iv_gift_image4);
			holder.vipImage4 = (ImageView) convertView.findViewById(R.id.iv_vip_image4);
			holder.name4 = (TextView) convertView.findViewById(R.id.tv_gift_nane_money4);
			holder.beauty4 = (TextView) convertView.findViewById(R.id.tv_gift_beautyvalue4);
			holder.money4 = (TextView) convertView.findViewById(R.id.tv_gift_moneyvalue4);
			
            // Cell widths are set only on a new row; a reused row keeps the widths set when it was
            // first inflated.
            holder.layout1.getLayoutParams().width = itemWidth;
            holder.layout2.getLayoutParams().width = itemWidth;
            holder.layout3.getLayoutParams().width = itemWidth;
            holder.layout4.getLayoutParams().width = itemWidth;
            
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		// Index of the first gift in this row; the four cells cover p to p+3. Example: row 2
		// starts at gift 8.
		final int p = position * 4;
		// Row 0 gets the top piece, row gifts.size()/4 + 1 gets the bottom piece and any other row
		// gets the middle piece. With 9 gifts, row 3 is the bottom.
		if(position == 0) {
			holder.itemLayout.setBackgroundResource(R.drawable.store_vip_top);
		} else if(position == (gifts.size() / 4 + 1)) {
			holder.itemLayout.setBackgroundResource(R.drawable.store_vip_bottom);
		} else {
			holder.itemLayout.setBackgroundResource(R.drawable.store_vip_middle);
		}
		// A cell is filled only if its index exists in the list and is hidden otherwise. This
		// bounds check keeps gifts.get within the list on the last rows.
		if(p < gifts.size()) {
			Gift gift = gifts.get(p);
			imageLoader.displayImage(gift.getImage(), holder.image1);
			// Mode 0 shows the name, the beauty-add string plus the beauty value, and the money.
			// It shows a VIP badge only for a non-zero VIP level.
			if(mode == 0) {
				holder.name1.setText(gift.getName());
				holder.beauty1.setText(convertView.getResources().getString(
						R.string.beauty_add) + gift.getBeautyValue());
				holder.money1.setVisibility(View.VISIBLE);
				holder.money1.setText("" + gift.getMoney());
				if(gift.getVipLevel() !=0 ){
			        holder.vipImage1.setVisibility(View.VISIBLE);
			        // The badge URL comes from the provider for the gift's VIP level, with 0 as
			        // the second argument.
			        imageLoader.displayImage(
			        		urlProvider.getChatReplay(gift.getVipLevel(), 0), holder.vipImage1);
				}else
					holder.vipImage1.setVisibility(View.GONE);
			} else if(mode == 1) {
				// Mode 1 hides the badge, puts the money on the middle line, and puts the
				// service-time-add string plus the description on the last line. A mode other than
				// 0 or 1 leaves the cell's texts from its earlier bind.
				holder.vipImage1.setVisibility(View.GONE);
				holder.name1.setText(gift.getName());
				holder.beauty1.setText(" " + gift.getMoney());
				holder.money1.setVisibility(View.VISIBLE);
				holder.money1.setText(convertView.getResources().
						getString(R.string.service_time_add) + gift.getDesc());
			}
			holder.layout1.setVisibility(View.VISIBLE);
			// A new listener on each bind captures this cell's absolute gift index and gift, so a
			// recycled cell reports the current gift.
			holder.layout1.setOnClickListener(new GiftClickListener(p, gift));
		} else {
			holder.layout1.setVisibility(View.GONE);
		}
		
		// Cells two to four repeat the first cell's logic at offsets 1, 2 and 3 from p.
		if(p + 1 < gifts.size()) {
			Gift gift = gifts.get(p + 1);
			imageLoader.displayImage(gift.getImage(), holder.image2);
			if(mode == 0) {
				holder.name2.setText(gift.getName());
				holder.beauty2.setText(convertView.getResources().getString(
						R.string.beauty_add) + gift.getBeautyValue());
				holder.money2.setVisibility(View.VISIBLE);
				holder.money2.setText("" + gift.getMoney());
				if(gift.getVipLevel() != 0){
					holder.vipImage2.setVisibility(View.VISIBLE);
			        imageLoader.displayImage(urlProvider.getChatReplay(gift.getVipLevel(),0), holder.vipImage2);
				}else
					holder.vipImage2.setVisibility(View.GONE);
			} else if(mode == 1) {
				holder.vipImage2.setVisibility(View.GONE);
				holder.name2.setText(gift.getName());
				holder.beauty2.setText(" " + gift.getMoney());
				holder.money2.setText(convertView.getResources().
						getString(R.string.service_time_add) + gift.getDesc());
				holder.money2.setVisibility(View.VISIBLE);
			}
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout2.setOnClickListener(new GiftClickListener(p + 1, gift));
		} else {
			holder.layout2.setVisibility(View.GONE);
		}
		
		if(p + 2 < gifts.size()) {
			Gift gift = gifts.get(p + 2);
			imageLoader.displayImage(gift.getImage(), holder.image3);
			if(mode == 0) {
				holder.name3.setText(gift.getName());
				holder.beauty3.setText(convertView.getResources().getString(
						R.string.beauty_add) + gift.getBeautyValue());
				holder.money3.setVisibility(View.VISIBLE);
				holder.money3.setText("" + gift.getMoney());
				if(gift.getVipLevel() != 0){
					holder.vipImage3.setVisibility(View.VISIBLE);
			        imageLoader.displayImage(urlProvider.getChatReplay(gift.getVipLevel(),0), holder.vipImage3);					
				}else
					holder.vipImage3.setVisibility(View.GONE);
			} else if(mode == 1) {
				holder.vipImage3.setVisibility(View.GONE);
				holder.name3.setText(gift.getName());
				holder.beauty3.setText(" " + gift.getMoney());
				holder.money3.setVisibility(View.VISIBLE);
				holder.money3.setText(convertView.getResources().
						getString(R.string.service_time_add) + gift.getDesc());
			}
			holder.layout3.setVisibility(View.VISIBLE);
			holder.layout3.setOnClickListener(new GiftClickListener(p + 2, gift));
		} else {
			holder.layout3.setVisibility(View.GONE);
		}
		
		if(p + 3 < gifts.size()) {
			Gift gift = gifts.get(p + 3);
			imageLoader.displayImage(gift.getImage(), holder.image4);
			if(mode == 0) {
				holder.name4.setText(gift.getName());
				holder.beauty4.setText(convertView.getResources().getString(
						R.string.beauty_add) + gift.getBeautyValue());
				holder.money4.setVisibility(View.VISIBLE);
				holder.money4.setText("" + gift.getMoney());
				if(gift.getVipLevel() != 0){
					holder.vipImage4.setVisibility(View.VISIBLE);
			        imageLoader.displayImage(urlProvider.getChatReplay(gift.getVipLevel(),0), holder.vipImage4);
				}else 
					holder.vipImage4.setVisibility(View.GONE);
			} else if(mode == 1) {
				holder.vipImage4.setVisibility(View.GONE);
				holder.name4.setText(gift.getName());
				holder.beauty4.setText(" " +gift.getMoney());
				holder.money4.setVisibility(View.VISIBLE);
				holder.money4.setText(convertView.getResources().
						getString(R.string.service_time_add) + gift.getDesc());
			}
			holder.layout4.setVisibility(View.VISIBLE);
			holder.layout4.setOnClickListener(new GiftClickListener(p + 3, gift));
		} else {
			holder.layout4.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Carries a gift's absolute list index and object to the activity's callback.
	 */
	private class GiftClickListener implements View.OnClickListener {
		private int position;
		private Gift gift;

		public GiftClickListener(int position, Gift gift) {
			this.position = position;
			this.gift = gift;
		}

		@Override
		public void onClick(View v) {
			activity.onGiftItemClick(position, gift);
		}
	}

	/**
	 * Caches the row container plus six views for each of the four cells.
	 */
	private class GiftViewHolder {
		LinearLayout itemLayout;
		
		RelativeLayout layout1;
		ImageView image1;
		ImageView vipImage1;
		TextView name1;
		TextView beauty1;
		TextView money1;
		
		RelativeLayout layout2;
		ImageView image2;
		ImageView vipImage2;
		TextView name2;
		TextView beauty2;
		TextView money2;
		
		RelativeLayout layout3;
		ImageView image3;
		ImageView vipImage3;
		TextView name3;
		TextView beauty3;
		TextView money3;
		
		RelativeLayout layout4;
		ImageView image4;
		ImageView vipImage4;
		TextView name4;
		TextView beauty4;
		TextView money4;
		
	}
}
