/*
 * Lays out anchor cards two per list row, with a shared click listener on each card's use and
 * cancel buttons. setCards swaps the list and refreshes the rows, and getCount turns the card
 * count into a row count. getView maps row p to cards 2p and 2p+1 and fills or hides each of the
 * two slots. The mode given at construction decides whether the buttons appear. Each button
 * carries its card in its tag, so the single listener can tell which card was tapped.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.AnchorDetail;

import java.util.List;

public class CardShowManageAdapter extends BaseAdapter {

	private List<AnchorDetail> cards;
	private Activity activity;
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader;
	/**
	 * Only the value 1 shows the use and cancel buttons on each card; any other value hides them
	 * on every row.
	 */
	private int mode;

	public CardShowManageAdapter(Activity activity, int mode,
			View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.activity = activity;
		this.mode = mode;
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
	}

	public void setCards(List<AnchorDetail> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (cards != null) {
			int count = cards.size();
			if (count % 2 == 0) {
				return count / 2;
			} else {
				return count / 2 + 1;
			}
		} else {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View holder = null;
		CardViewHolder viewHolder = null;
		// A fresh row is inflated and its twelve child views are looked up once, then stored in
		// the row's tag so recycled rows skip the lookups.
		if (convertView == null) {
			viewHolder = new CardViewHolder();
			holder = View.inflate(activity.getApplicationContext(),
					R.layout.card_show_manage_list_item, null);
			viewHolder.row1Layout = (RelativeLayout) holder
					.findViewById(R.id.rl_motoring1);
			viewHolder.icon1 = (ImageView) holder
					.findViewById(R.id.iv_card_motoring_icon1);
			viewHolder.isUserIcon1 = (ImageView) holder
					.findViewById(R.id.tv_isuser_motoring1);
			viewHolder.name1 = (TextView) holder
					.findViewById(R.id.rv_card_motoring_name1);
			viewHolder.useButton1 = (TextView) holder
					.findViewById(R.id.user_card_motoring_use1);
			viewHolder.cancelButton1 = (TextView) holder
					.findViewById(R.id.user_card_motoring_cancleuser1);
			viewHolder.row2Layout = (RelativeLayout) holder
					.findViewById(R.id.rl_motoring2);
			viewHolder.icon2 = (ImageView) holder
					.findViewById(R.id.iv_card_motoring_icon2);
			viewHolder.isUserIcon2 = (ImageView) holder
					.findViewById(R.id.tv_isuser_motoring2);
			viewHolder.name2 = (TextView) holder
					.findViewById(R.id.rv_card_motoring_name2);
			viewHolder.useButton2 = (TextView) holder
					.findViewById(R.id.user_card_motoring_use2);
			viewHolder.cancelButton2 = (TextView) holder
					.findViewById(R.id.user_card_motoring_cancleuser2);
			holder.setTag(viewHolder);
		} else {
			holder = convertView;
			viewHolder = (CardViewHolder) holder.getTag();
		}
		// Row p holds cards 2p and 2p+1: with 5 cards, row 2 shows card 4 in the first slot, and
		// the second slot fails the check further down.
		if ((position * 2) < cards.size()) {
			// Every visibility is set in both branches because a recycled row may still show the
			// state of another card.
			viewHolder.row1Layout.setVisibility(View.VISIBLE);
			AnchorDetail info = cards.get(position * 2);
			viewHolder.useButton1.setText("进入房间");
			viewHolder.isUserIcon1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(info.getAvatar(), viewHolder.icon1);
			if (!TextUtils.isEmpty(info.getNickname())) {
				viewHolder.name1.setVisibility(View.VISIBLE);
				viewHolder.name1.setText(info.getNickname());
			} else {
				viewHolder.name1.setVisibility(View.GONE);
			}
			viewHolder.useButton1.setOnClickListener(clickListener);
			// The card goes into the button's tag so the one shared listener can read which card
			// the tapped button belongs to.
			viewHolder.useButton1.setTag(info);
			viewHolder.cancelButton1.setOnClickListener(clickListener);
			viewHolder.cancelButton1.setTag(info);
			if (mode == 1) {
				viewHolder.useButton1.setVisibility(View.VISIBLE);
				viewHolder.cancelButton1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.useButton1.setVisibility(View.GONE);
				viewHolder.cancelButton1.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space in the layout when the list
			// has an odd count.
			viewHolder.row1Layout.setVisibility(View.INVISIBLE);
		}
		if ((position * 2 + 1) < cards.size()) {
			viewHolder.row2Layout.setVisibility(View.VISIBLE);
			AnchorDetail info = cards.get(position * 2 + 1);
			viewHolder.useButton2.setText("进入房间");
			viewHolder.isUserIcon2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(info.getAvatar(), viewHolder.icon2);
			if (!TextUtils.isEmpty(info.getNickname())) {
				viewHolder.name2.setVisibility(View.VISIBLE);
				viewHolder.name2.setText(info.getNickname());
			} else {
				viewHolder.name2.setVisibility(View.GONE);
			}
			viewHolder.useButton2.setOnClickListener(clickListener);
			viewHolder.useButton2.setTag(info);
			viewHolder.cancelButton2.setOnClickListener(clickListener);
			viewHolder.cancelButton2.setTag(info);
			if (mode == 1) {
				viewHolder.useButton2.setVisibility(View.VISIBLE);
				viewHolder.cancelButton2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.useButton2.setVisibility(View.GONE);
				viewHolder.cancelButton2.setVisibility(View.GONE);
			}
		} else {
			viewHolder.row2Layout.setVisibility(View.INVISIBLE);
		}

		return holder;
	}

	/**
	 * Holds the views of both slots of one row; fields ending in 1 belong to the first card and
	 * those ending in 2 to the second.
	 */
	private class CardViewHolder {
		RelativeLayout row1Layout;
		ImageView icon1, isUserIcon1;
		TextView name1, useButton1, cancelButton1;

		RelativeLayout row2Layout;
		ImageView icon2, isUserIcon2;
		TextView name2, useButton2, cancelButton2;
	}

}
