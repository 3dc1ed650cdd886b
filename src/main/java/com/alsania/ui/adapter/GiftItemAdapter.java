/*
 * Fills one grid page with gift cells that show an icon, name, price, count badge and tag mark.
 * Tapping a cell ignores rapid repeats and moves the selection mark to that cell across the grid.
 * It then forwards the gift's details to the InputFragment popup or to the chat view, whichever
 * the constructor received.
 */
package com.alsania.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.fragment.InputFragment;
import com.alsania.ui.view.AudioShowChatView;
import com.alsania.utils.Utils;

import java.util.List;

public class GiftItemAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private List<ShopGift> gifts;
	private String roomId;
	private Context context;
	private GridView gridView;
	/**
	 * Each constructor sets only one of giftCallback and inputFragment; onClick checks
	 * inputFragment first.
	 */
	private AudioShowChatView giftCallback;
	private InputFragment inputFragment;

	public GiftItemAdapter(List<ShopGift> gifts, String roomId, Context context, AudioShowChatView giftCallback, GridView gridview) {
		this.roomId = roomId;
		this.gifts = gifts;
		this.context = context;
		this.giftCallback = giftCallback;
		this.gridView = gridview;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(this.context);
	}

	public GiftItemAdapter(List<ShopGift> gifts, String roomId, Context context, InputFragment inputFragment, GridView gridview) {
		this.roomId = roomId;
		this.gifts = gifts;
		this.context = context;
		this.inputFragment = inputFragment;
		this.gridView = gridview;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder giftViewHolder = null;
		// Views are inflated once and their lookups are cached in the tag, so recycled cells skip
		// findViewById.
		if (convertView == null) {
			giftViewHolder = new GiftViewHolder();
			convertView = inflater.inflate(R.layout.room_chat_gift_item, null);
			giftViewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iv_gift_item);
			giftViewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_gift_item_name);
			giftViewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_gift_item_price);
			giftViewHolder.countText = (TextView) convertView.findViewById(R.id.tv_show_gift_count);
			giftViewHolder.giftLayout = (LinearLayout) convertView.findViewById(R.id.ll_show_gift);
			giftViewHolder.tagImage = (ImageView) convertView.findViewById(R.id.iv_gift_tag);
			giftViewHolder.selectedImage = (ImageView) convertView.findViewById(R.id.iv_gift_selected);
			convertView.setTag(giftViewHolder);
		} else {
			giftViewHolder = (GiftViewHolder) convertView.getTag();
		}

		ShopGift gift = gifts.get(position);
		imageLoader.displayImage(gift.getPicUrl(), giftViewHolder.iconImage);
		giftViewHolder.nameText.setText(gift.getName());
		// The price is shown after a fixed label.
		giftViewHolder.priceText.setText("红钻:" + gift.getPrice());
		// The count badge is made visible only for a positive gift count.
		if (gift.getGiftNum() > 0) {
			giftViewHolder.countText.setVisibility(View.VISIBLE);
			giftViewHolder.countText.setText(gift.getGiftNum() + "");
		}
		// Subcategory 1 shows the tag image; any other value hides it.
		if (gift.getSubcategory() == 1) {
			giftViewHolder.tagImage.setVisibility(View.VISIBLE);
		} else {
			giftViewHolder.tagImage.setVisibility(View.GONE);
		}
		// The selection mark is cleared on every bind, so a recycled cell does not keep the mark
		// of the gift it showed before.
		giftViewHolder.selectedImage.setVisibility(View.GONE);
		// A new listener is made on each bind and captures the current gift, so a recycled cell
		// reports the right one.
		giftViewHolder.giftLayout.setOnClickListener(new GiftClickListener(gift));
		return convertView;
	}

	private class GiftViewHolder {
		ImageView tagImage;
		ImageView iconImage;
		TextView nameText;
		TextView priceText;
		TextView countText;
		LinearLayout giftLayout;
		public ImageView selectedImage;
	}

	class GiftClickListener implements View.OnClickListener {
		private ShopGift gift;

		public GiftClickListener(ShopGift gift) {
			this.gift = gift;
		}

		@Override
		public void onClick(View view) {
			if (Utils.isFastClick())
				return;
			// getChildAt covers only the cells currently attached to the grid, so marks are
			// cleared on those before the tapped cell is marked.
			for (int i = 0; i < gridView.getChildCount(); i++) {
				View gridItemView = gridView.getChildAt(i);
				gridItemView.findViewById(R.id.iv_gift_selected).setVisibility(View.GONE);
			}
			view.findViewById(R.id.iv_gift_selected).setVisibility(View.VISIBLE);
			// The gift id string is parsed as an int, so a non-numeric id throws
			// NumberFormatException. The popup also gets the subcategory and the tapped view,
			// while the chat view gets the name instead.
			if (inputFragment != null)
				inputFragment.showPopupWindow(Integer.parseInt(gift.getGiftId()), gift.getGiftNum(), roomId, gift.getNote(), gift.getPrice(), gift.getSubcategory(), view, gift.getPicUrl());
			else if (giftCallback != null)
				giftCallback.setGiftParams(Integer.parseInt(gift.getGiftId()), gift.getGiftNum(), roomId, gift.getNote(), gift.getName(), gift.getPicUrl(), gift.getPrice());
		}
	}
}
