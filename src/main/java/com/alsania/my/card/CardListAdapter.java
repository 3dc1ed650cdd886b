/*
 * Shows a list of AdminProp cards two per row. setCards replaces the list and refreshes the view.
 * getCount halves the list size, rounding up, and getView maps row n to cards 2n and 2n+1, hiding
 * the right slot when the count is odd. Each slot shows icon, price, in-use state and deadline,
 * and its two buttons carry the card as their tag and share one caller-supplied click listener.
 * Mode 1 shows the buttons; any other mode hides them.
 */
package com.alsania.my.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.AdminProp;
import com.alsania.utils.DensityUtils;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
	private Activity activity;
	private List<AdminProp> cards;
	/**
	 * Left and right cell sizes are computed once and shared by every row; they differ only in
	 * which side has the 4dp gap.
	 */
	private LinearLayout.LayoutParams itemParams1;
	private LinearLayout.LayoutParams itemParams2;
	private int screenWidth;
	private int mode;
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader;

	public CardListAdapter(Activity activity, int mode,View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.activity = activity;
		this.mode = mode;
		screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
		itemParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each cell is half the screen width minus 18dp, with a 172:153 width-to-height ratio; a
		// 1080px screen at 3x density gives (1080-54)/2 = 513px wide and 513*153/172 = 456px high.
		itemParams1.width = (screenWidth - DensityUtils.dpToPx(activity, 18)) / 2;
		itemParams1.height = itemParams1.width * 153 / 172;
		itemParams1.setMargins(0,DensityUtils.dpToPx(activity,3),DensityUtils.dpToPx(activity,4) , 0);
		itemParams2.width=itemParams1.width;
		itemParams2.height=itemParams1.height;
        itemParams2.setMargins(DensityUtils.dpToPx(activity,4),DensityUtils.dpToPx(activity,3) , 0, 0);
        imageLoader=ImageLoader.getInstance(activity);
	}

	public void setCards(List<AdminProp> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(cards!=null) {
			int count = cards.size();
			if(count%2==0) {
				return count/2;
			}else {
				return count/2+1;
			}
		}else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHolder holder = null;
		View rowView = convertView;
		// New rows inflate the two-cell layout, cache its views in a holder and fix both cell
		// sizes. Recycled rows reuse that holder, so every view state below must be set again on
		// each bind.
		if(rowView==null) {
			holder = new CardViewHolder();
			rowView =  View.inflate(activity.getApplicationContext(), R.layout.card_show_luck_num_list_item, null);
			holder.cardLayout1 = (RelativeLayout) rowView.findViewById(R.id.rl_motoring1);
			holder.validText1 = (TextView) rowView.findViewById(R.id.rv_card_motoring_effective1);
			holder.useButton1 = (TextView) rowView.findViewById(R.id.user_card_motoring_use1);
			holder.cancelButton1 = (TextView) rowView.findViewById(R.id.user_card_motoring_cancleuser1);
			holder.priceText1 = (TextView) rowView.findViewById(R.id.tv_pretty_price1);
			holder.iconImage1=(ImageView) rowView.findViewById(R.id.iv_card_motoring_icon1);
			holder.useStateIcon1=(ImageView) rowView.findViewById(R.id.iv_left_pretty_use_state);
			holder.cardLayout2 = (RelativeLayout) rowView.findViewById(R.id.rl_motoring2);
			holder.validText2 = (TextView) rowView.findViewById(R.id.rv_card_motoring_effective2);
			holder.useButton2 = (TextView) rowView.findViewById(R.id.user_card_motoring_use2);
			holder.cancelButton2 = (TextView) rowView.findViewById(R.id.user_card_motoring_cancleuser2);
			holder.priceText2 = (TextView) rowView.findViewById(R.id.tv_pretty_price2);
			holder.iconImage2=(ImageView) rowView.findViewById(R.id.iv_card_motoring_icon2);
			holder.useStateIcon2=(ImageView) rowView.findViewById(R.id.iv_right_pretty_use_state);
			holder.cardLayout1.setLayoutParams(itemParams1);
			holder.cardLayout2.setLayoutParams(itemParams2);
			rowView.setTag(holder);
		}else {
			holder = (CardViewHolder) rowView.getTag();
		}
		// The left cell shows card 2*position; each check sets state on both branches because a
		// recycled row keeps what the previous card left.
		int index1 = 2*position;
		if(index1<cards.size()) {
			holder.cardLayout1.setVisibility(View.VISIBLE);
			AdminProp card = cards.get(index1);
            imageLoader.displayImage(card.getIcon(), holder.iconImage1);
			holder.priceText1.setText(card.getPrice()+"");
			// Status 1 marks the card as in use, with the cancel-style background and the in-use
			// icon; any other status shows the use background and hides the icon.
			if(card.getStatus()==1) {
				holder.useButton1.setText("");
				holder.useButton1.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
				holder.useButton1.setTextColor(R.color.bottom_tab_gray);
				holder.useStateIcon1.setVisibility(View.VISIBLE);
			}else{
				holder.useButton1.setText("");
				holder.useButton1.setTextColor(-1);
				holder.useButton1.setBackgroundResource(R.drawable.user_card_motoring_use);
				holder.useStateIcon1.setVisibility(View.GONE);
			}
			// A deadline of 0 or more is shown; a negative deadline hides the text.
			if(card.getDeadline()>=0) {
				holder.validText1.setVisibility(View.VISIBLE);
				holder.validText1.setText(" "+card.getDeadline()+"");
			}else {
				holder.validText1.setVisibility(View.GONE);
			}
			// The card is set as the tag of both buttons so the shared listener can tell which
			// card was tapped.
			holder.useButton1.setOnClickListener(clickListener);
			holder.useButton1.setTag(card);
			holder.cancelButton1.setOnClickListener(clickListener);
			holder.cancelButton1.setTag(card);
			if(mode==1){
				holder.useButton1.setVisibility(View.VISIBLE);
				holder.cancelButton1.setVisibility(View.VISIBLE);
			}else{
				holder.useButton1.setVisibility(View.GONE);
				holder.cancelButton1.setVisibility(View.GONE);
			}
		}else {
			holder.cardLayout1.setVisibility(View.GONE);
		}

		// The right cell takes the next card; on the last row of an odd-length list it is out of
		// range, so the cell is hidden.
		int index2 = index1+1;
		if(index2<cards.size()) {
			holder.cardLayout2.setVisibility(View.VISIBLE);
			AdminProp card = cards.get(index2);
            imageLoader.displayImage(card.getIcon(), holder.iconImage2);
			holder.priceText2.setText(card.getPrice()+"");
			if(card.getStatus()==1) {
				holder.useButton2.setText("");
				holder.useButton2.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
				holder.useButton2.setTextColor(R.color.bottom_tab_gray);
				holder.useStateIcon2.setVisibility(View.VISIBLE);
			}else{
				holder.useButton2.setTextColor(-1);
				holder.useButton2.setText("");
				holder.useButton2.setBackgroundResource(R.drawable.user_card_motoring_use);
				holder.useStateIcon2.setVisibility(View.GONE);
			}
			if(card.getDeadline()>=0) {
				holder.validText2.setVisibility(View.VISIBLE);
				holder.validText2.setText(" "+card.getDeadline()+"");
			}else {
				holder.validText2.setVisibility(View.GONE);
			}
			holder.useButton2.setOnClickListener(clickListener);
			holder.useButton2.setTag(card);
			holder.cancelButton2.setOnClickListener(clickListener);
			holder.cancelButton2.setTag(card);
			if(mode==1){
				holder.useButton2.setVisibility(View.VISIBLE);
				holder.cancelButton2.setVisibility(View.VISIBLE);
			}else{
				holder.useButton2.setVisibility(View.GONE);
				holder.cancelButton2.setVisibility(View.GONE);
			}
		}else {
			holder.cardLayout2.setVisibility(View.GONE);
		}
		return rowView;
	}

	/**
	 * Holds the seven views of each cell, suffix 1 for left and 2 for right, so getView avoids
	 * repeated findViewById calls.
	 */
	private class CardViewHolder {
		RelativeLayout cardLayout1;
		TextView validText1;
		TextView useButton1;
		TextView cancelButton1;
		TextView priceText1;
		ImageView iconImage1;
		ImageView useStateIcon1;
		RelativeLayout cardLayout2;
		TextView validText2;
		TextView useButton2;
		TextView cancelButton2;
		TextView priceText2;
		ImageView iconImage2;
		ImageView useStateIcon2;
	}
}
