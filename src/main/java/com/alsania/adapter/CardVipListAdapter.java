/*
 * Shows AnchorDetail cards two per row, so row i holds cards 2i and 2i+1. setItems swaps the list
 * and redraws. getView builds or reuses a row and sizes both slots by cardType, then fills each
 * slot with the big avatar, the signature and a days-valid line. For card type 1 each slot also
 * shows a cancel view, which hands its card to the shared click listener through the view tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.Html;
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
import com.alsania.utils.DensityUtils;
import com.alsania.utils.UserLoginPrefs;

import java.util.List;

/**
 * 设置主页和座驾
 * 
 */
public class CardVipListAdapter extends BaseAdapter {

	private UserLoginPrefs prefs;
	private List<AnchorDetail> cards;
	private Activity activity;
	/**
	 * Fixed at construction. 1 selects the taller slots and a visible cancel view; any other value
	 * gives short slots with cancel and expiry hidden.
	 */
	private int cardType;
	private View.OnClickListener clickListener;
	private int screenWidth;
	private ImageLoader imageLoader;
	public CardVipListAdapter(Activity activity, int cardType,
			View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.activity = activity;
		this.cardType = cardType;
		prefs = UserLoginPrefs.getInstance();
		screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
	}

	/**
	 * notifyDataSetChanged makes the row count be recomputed from the new size; a null list shows
	 * nothing.
	 */
	public void setItems(List<AnchorDetail> cards) {
		this.cards = cards;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is the card count halved and rounded up. For example, 5 cards give 2 full
		// rows plus 1 for the odd card, 3 in all; null gives 0.
		return cards != null ? (cards.size() % 2 == 0 ? cards.size() / 2
				: (cards.size() / 2) + 1) : 0;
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
	public View getView(int i, View view, ViewGroup viewgroup) {

		CardViewHolder cardViewHolder;
		if (view == null) {
			cardViewHolder = new CardViewHolder();
			view = View.inflate(activity.getApplicationContext(),
					R.layout.card_show_vip_list_item, null);

			cardViewHolder.firstLayout = (RelativeLayout) view.findViewById(R.id.rl_motoring1);
			cardViewHolder.firstIcon = (ImageView) view.findViewById(R.id.iv_card_motoring_icon1);
			cardViewHolder.firstName = (TextView) view.findViewById(R.id.rv_card_motoring_name1);
			cardViewHolder.firstExpire = (TextView) view
					.findViewById(R.id.rv_card_motoring_effective1);
			cardViewHolder.firstCancel = (TextView) view
					.findViewById(R.id.user_card_motoring_cancleuser1);
			cardViewHolder.secondLayout = (RelativeLayout) view.findViewById(R.id.rl_motoring2);
			cardViewHolder.secondIcon = (ImageView) view.findViewById(R.id.iv_card_motoring_icon2);
			cardViewHolder.secondName = (TextView) view.findViewById(R.id.rv_card_motoring_name2);
			cardViewHolder.secondExpire = (TextView) view
					.findViewById(R.id.rv_card_motoring_effective2);
			cardViewHolder.secondCancel = (TextView) view
					.findViewById(R.id.user_card_motoring_cancleuser2);

			// Heights are set only when a row is inflated, which is enough because cardType cannot
			// change after construction: 155 dp for type 1 and 115 dp otherwise.
			if (cardType == 1) {
				cardViewHolder.firstLayout.getLayoutParams().height = DensityUtils.dpToPx(
						activity, 155);
				cardViewHolder.secondLayout.getLayoutParams().height = DensityUtils.dpToPx(
						activity, 155);
			} else {
				cardViewHolder.firstLayout.getLayoutParams().height = DensityUtils.dpToPx(
						activity, 115);
				cardViewHolder.secondLayout.getLayoutParams().height = DensityUtils.dpToPx(
						activity, 115);
			}
			view.setTag(cardViewHolder);
		} else {
			cardViewHolder = (CardViewHolder) view.getTag();
		}

		// The first slot holds card 2i. With 5 cards, row 2 shows card 4 here and leaves the
		// second slot empty, since 5 is not below the size.
		if (i * 2 < cards.size()) {
			cardViewHolder.firstLayout.setVisibility(View.VISIBLE);
			AnchorDetail firstCard = cards.get(i * 2);
			imageLoader.displayImage(firstCard.getBigAvatar(), cardViewHolder.firstIcon);

			if (!TextUtils.isEmpty(firstCard.getSignature())) {
				cardViewHolder.firstName.setVisibility(View.VISIBLE);
				cardViewHolder.firstName.setText(firstCard.getSignature());
			} else {
				cardViewHolder.firstName.setVisibility(View.GONE);
			}
			
			if(firstCard.getAnchorLevel() > 0){
				cardViewHolder.firstExpire.setVisibility(View.VISIBLE);
				// Html.fromHtml colours the number apart from the label and the unit; the number
				// comes from getAnchorLevel, and the line is hidden when that is zero or less.
				cardViewHolder.firstExpire.setText(Html.fromHtml("有效期："+"<font color = \"#ff7747\">"+ firstCard.getAnchorLevel()
						+"<font color = \"#616161\">天"));
			}else{
				cardViewHolder.firstExpire.setVisibility(View.GONE);
			}
			
			// Tagging the cancel view with its card lets the shared listener find which
			// AnchorDetail was tapped. The tag is reset on every bind, so a recycled row never
			// points at its old card.
			cardViewHolder.firstCancel.setOnClickListener(clickListener);
			cardViewHolder.firstCancel.setTag(firstCard);

			// Type 1 keeps the level check above for the expiry view, and other types always hide
			// it.
			if (cardType == 1) {
				cardViewHolder.firstCancel.setVisibility(View.VISIBLE);
				cardViewHolder.firstExpire.setVisibility(firstCard.getAnchorLevel() > 0 ? View.VISIBLE : View.GONE);
			} else {
				cardViewHolder.firstCancel.setVisibility(View.GONE);
				cardViewHolder.firstExpire.setVisibility(View.GONE);
			}

		} else {
			// A missing first card takes its slot out of the layout.
			cardViewHolder.firstLayout.setVisibility(View.GONE);
		}

		if (i * 2 + 1 < cards.size()) {
			cardViewHolder.secondLayout.setVisibility(View.VISIBLE);
			AnchorDetail secondCard = cards.get(i * 2 + 1);
			imageLoader.displayImage(secondCard.getBigAvatar(), cardViewHolder.secondIcon);
			
			if (!TextUtils.isEmpty(secondCard.getSignature())) {
				cardViewHolder.secondName.setVisibility(View.VISIBLE);
				cardViewHolder.secondName.setText(secondCard.getSignature());
			} else {
				cardViewHolder.secondName.setVisibility(View.GONE);
			}
			if(secondCard.getAnchorLevel() > 0){
				cardViewHolder.secondExpire.setVisibility(View.VISIBLE);
				cardViewHolder.secondExpire.setText(Html.fromHtml("有效期："+"<font color = \"#ff7747\">"+ secondCard.getAnchorLevel()
						+"<font color = \"#616161\">天"));
			}else{
				cardViewHolder.secondExpire.setVisibility(View.GONE);
			}
			
			cardViewHolder.secondCancel.setOnClickListener(clickListener);
			cardViewHolder.secondCancel.setTag(secondCard);

			if (cardType == 1) {
				cardViewHolder.secondCancel.setVisibility(View.VISIBLE);
				cardViewHolder.secondExpire.setVisibility(secondCard.getAnchorLevel() > 0 ? View.VISIBLE : View.GONE);
			} else {
				cardViewHolder.secondCancel.setVisibility(View.GONE);
				cardViewHolder.secondExpire.setVisibility(View.GONE);
			}
		} else {
			// A missing second card is INVISIBLE rather than GONE, so the slot still takes its
			// space in the row.
			cardViewHolder.secondLayout.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	class CardViewHolder {
		RelativeLayout firstLayout;
		ImageView firstIcon;
		TextView firstName;
		TextView firstExpire;
		TextView firstCancel;
		RelativeLayout secondLayout;
		ImageView secondIcon;
		TextView secondName;
		TextView secondExpire;
		TextView secondCancel;
	}
}
