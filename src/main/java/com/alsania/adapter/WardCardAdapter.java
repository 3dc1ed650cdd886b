/*
 * Shows a list of owned AnchorDetail cards in rows of two. setCards stores the list and redraws,
 * and getCount turns the card count into rows. getView fills the left and right slot of row N from
 * indexes 2N and 2N+1, hiding a slot whose index is past the end. Each filled slot loads a tag
 * image from the URL in getShowDuration and an icon from getIntro through IconImageListener. It
 * shows the name from getSignature and the valid days from getRank, and its use and cancel buttons
 * pass taps to the listener given at construction, with the card as tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.utils.MessageSpans;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 已拥有守护列表适配器
 */
public class WardCardAdapter extends BaseAdapter {
	private Activity activity;

	/**
	 * Null until setCards runs, so getCount reports no rows and getView, which reads the list
	 * without a null check, is not reached.
	 */
	private List<AnchorDetail> cards;
	private ImageLoader imageLoader;
	private int manageMode;
	private View.OnClickListener clickListener;

	/**
	 * manageMode chooses whether the use and cancel buttons are shown. clickListener gets every
	 * button tap, with the card in the view's tag.
	 */
	public WardCardAdapter(Activity act, int manageMode, View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		this.activity = act;
		this.manageMode = manageMode;
		// The application context is used, not the Activity, and the one loader serves both images
		// of every slot.
		this.imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
	}

	public void setCards(List<AnchorDetail> cards) {
		// The caller's list object is kept as is, not copied.
		this.cards = cards;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Each row shows two cards, so the count rounds up: 5 cards give 3 rows, the last holding
		// one card. A null list gives no rows.
		if (cards != null) {
			if (cards.size() % 2 == 0) {
				return cards.size() / 2;
			} else {
				return cards.size() / 2 + 1;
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
		CardViewHolder holder = null;
		View v = null;
		if (convertView == null) {
			holder = new CardViewHolder();
			// Both slots of the row come from one layout. Their views are looked up once here and
			// kept in the holder for later binds of this row view.
			v = View.inflate(activity.getApplicationContext(), R.layout.card_show_ward_list_item, null);
			// 座驾1
			holder.layout1 = (RelativeLayout) v.findViewById(R.id.rl_motoring1);
			holder.icon1 = (ImageView) v.findViewById(R.id.iv_card_motoring_icon1);
			holder.userTag1 = (ImageView) v.findViewById(R.id.tv_isuser_motoring1);
			holder.nameText1 = (TextView) v.findViewById(R.id.rv_card_motoring_name1);
			holder.validText1 = (TextView) v.findViewById(R.id.rv_card_motoring_effective1);
			holder.useButton1 = (TextView) v.findViewById(R.id.user_card_motoring_use1);
			holder.cancelButton1 = (TextView) v.findViewById(R.id.user_card_motoring_cancleuser1);
			// 座驾2
			holder.layout2 = (RelativeLayout) v.findViewById(R.id.rl_motoring2);
			holder.icon2 = (ImageView) v.findViewById(R.id.iv_card_motoring_icon2);
			holder.userTag2 = (ImageView) v.findViewById(R.id.tv_isuser_motoring2);
			holder.nameText2 = (TextView) v.findViewById(R.id.rv_card_motoring_name2);
			holder.validText2 = (TextView) v.findViewById(R.id.rv_card_motoring_effective2);
			holder.useButton2 = (TextView) v.findViewById(R.id.user_card_motoring_use2);
			holder.cancelButton2 = (TextView) v.findViewById(R.id.user_card_motoring_cancleuser2);

			v.setTag(holder);
		} else {
			v = convertView;
			// A recycled row's holder comes back from the tag set when the row was first inflated.
			holder = (CardViewHolder) v.getTag();
		}
		// Row N holds cards 2N and 2N+1. Both are bounds-checked below because the last row may
		// have only one card.
		int realPos = position * 2;
		// 座驾1
		if (realPos < cards.size()) {
			holder.layout1.setVisibility(View.VISIBLE);

			AnchorDetail cardDetail = cards.get(realPos);

			// 标识是否属于自己当前装配的座驾
			holder.userTag1.setVisibility(View.GONE);
			// The use button gets the same fixed label for every card; only its tag changes per
			// card.
			holder.useButton1.setText("进入房间");
			// The tag image URL comes from getShowDuration, and the view is then made VISIBLE, so
			// every filled slot ends with it shown.
			imageLoader.displayImage(cardDetail.getShowDuration(), holder.userTag1);
			holder.userTag1.setVisibility(View.VISIBLE);
			// A new IconImageListener is made on each bind, holding this slot's icon view as the
			// place to put the rounded bitmap.
			imageLoader.displayImage(cardDetail.getIntro(), holder.icon1, new IconImageListener(holder.icon1));

			if (!TextUtils.isEmpty(cardDetail.getSignature())) {
				holder.nameText1.setVisibility(View.VISIBLE);
				holder.nameText1.setText(cardDetail.getSignature());
			} else {
				holder.nameText1.setVisibility(View.GONE);
			}
			// Unlike the buttons, the valid days do not depend on manageMode, and a rank of 0 or
			// below hides the text.
			if (cardDetail.getRank() > 0) {
				holder.validText1.setVisibility(View.VISIBLE);
				// The three parts are the label, the day count turned into text and the unit, each
				// in its own color; a rank of 12 gives the label, 12, then the unit.
				SpannableString s = MessageSpans.createThreeColorText("有效期: ", Color.parseColor("#737373"), cardDetail.getRank() + "", Color.parseColor("#ff9640"), "天",
						Color.parseColor("#737373"));
				holder.validText1.setText(s);
			} else {
				holder.validText1.setVisibility(View.GONE);
			}

			holder.useButton1.setOnClickListener(clickListener);
			// The listener is shared by every row and both buttons, so the tag is how it learns
			// which card was tapped.
			holder.useButton1.setTag(cardDetail);
			holder.cancelButton1.setOnClickListener(clickListener);
			holder.cancelButton1.setTag(cardDetail);
			
			// Only manageMode 1 shows the buttons. Any other value hides them, including on
			// recycled rows.
			if (manageMode == 1) {
				holder.useButton1.setVisibility(View.VISIBLE);
				holder.cancelButton1.setVisibility(View.VISIBLE);
			} else {
				holder.useButton1.setVisibility(View.GONE);
				holder.cancelButton1.setVisibility(View.GONE);
			}

		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so a lone card stays in the
			// left half of the row instead of stretching.
			holder.layout1.setVisibility(View.INVISIBLE);
		}
		// 座驾2
		if ((realPos + 1) < cards.size()) {
			holder.layout2.setVisibility(View.VISIBLE);

			AnchorDetail cardDetail = cards.get(realPos + 1);

			// 标识是否属于自己当前装配的座驾
			holder.userTag2.setVisibility(View.GONE);
			holder.useButton2.setText("进入房间");
			imageLoader.displayImage(cardDetail.getShowDuration(), holder.userTag2);
			holder.userTag2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(cardDetail.getIntro(), holder.icon2, new IconImageListener(holder.icon2));
			if (!TextUtils.isEmpty(cardDetail.getSignature())) {
				holder.nameText2.setVisibility(View.VISIBLE);
				holder.nameText2.setText(cardDetail.getSignature());
			} else {
				holder.nameText2.setVisibility(View.GONE);
			}
			if (cardDetail.getRank() > 0) {
				holder.validText2.setVisibility(View.VISIBLE);
				SpannableString s = MessageSpans.createThreeColorText("有效期: ", Color.parseColor("#737373"), cardDetail.getRank() + "", Color.parseColor("#ff9640"), "天",
						Color.parseColor("#737373"));
				holder.validText2.setText(s);
			} else {
				holder.validText2.setVisibility(View.GONE);
			}

			holder.useButton2.setOnClickListener(clickListener);
			// The right card's buttons carry the right card, so a tap on either slot reaches the
			// listener with the matching card.
			holder.useButton2.setTag(cardDetail);
			holder.cancelButton2.setOnClickListener(clickListener);
			holder.cancelButton2.setTag(cardDetail);
			
			if (manageMode == 1) {
				holder.useButton2.setVisibility(View.VISIBLE);
				holder.cancelButton2.setVisibility(View.VISIBLE);
			} else {
				holder.useButton2.setVisibility(View.GONE);
				holder.cancelButton2.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE keeps the right half empty on an odd last row. Without it, a recycled row
			// would still show the previous card.
			holder.layout2.setVisibility(View.INVISIBLE);
		}
		// The row view goes back to the list with the holder still in its tag for the next reuse.
		return v;
	}

	/**
	 * Holds the seven views of each of the two slots. The user tag here is an ImageView filled
	 * from a URL rather than a text view.
	 */
	private class CardViewHolder {
		RelativeLayout layout1;
		ImageView icon1;
		ImageView userTag1;
		TextView nameText1;
		TextView validText1;
		TextView useButton1;
		TextView cancelButton1;

		RelativeLayout layout2;
		ImageView icon2;
		ImageView userTag2;
		TextView nameText2;
		TextView validText2;
		TextView useButton2;
		TextView cancelButton2;
	}

	/**
	 * Sets the loaded icon through Utils.getRoundedCornerBitmap with a radius of 0. Load errors
	 * are ignored, so the view keeps whatever image it had.
	 */
	public class IconImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		/**
		 * Each instance serves one ImageView, the icon of the slot that created it.
		 */
		public IconImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isFristFlag) {
			// The loaded bitmap is taken from the container and passed through the rounding helper
			// before it replaces the view's image.
			Bitmap bitmap = container.getBitmap();
			Bitmap b = Utils.getRoundedCornerBitmap(bitmap, 0.0F);

			imageView.setImageBitmap(b);
		}
	}
}
