/*
 * Feeds a grid of ShopGift cells that show the gift image, name, a "红钻:" price and a count badge,
 * and highlights the gift whose sortIndex is non-zero. The selection is stored in the gift objects
 * themselves. A click resets sortIndex to 0 on every gift in this adapter's list, sets it to 1 on
 * the tapped gift, and asks the optional GiftPanelPagerAdapter to refresh its pages. The gift's
 * details then go to the host given to the constructor, an InputFragment or a ChatActivity. The
 * two constructors differ only in that host, and the other host field stays null.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class GiftAdapter extends BaseAdapter {

	private Context context;
	private List<ShopGift> gifts;
	private LayoutInflater inflater;
	private InputFragment inputFragment;
	private ChatActivity chatActivity;
	private GridView gridView;
	/**
	 * Not used by the adapter itself; it is passed unchanged to whichever host receives the
	 * selected gift.
	 */
	private String roomId;
	private ImageLoader imageLoader;
	/**
	 * Set after construction through setListener. While it is null, a click does not refresh any
	 * pages.
	 */
	private GiftPanelPagerAdapter listener;


	public void setListener(GiftPanelPagerAdapter listener) {
		this.listener = listener;
	}

	/**
	 * Constructor for a grid hosted by an InputFragment; chatActivity stays null, so clicks go to
	 * showPopupWindow.
	 */
	public GiftAdapter(List<ShopGift> gifts, String roomId, Context context,
					   InputFragment inputFragment, GridView gridView) {
		this.roomId = roomId;
		this.gifts = gifts;
		this.context = context;
		this.inputFragment = inputFragment;
		this.gridView = gridView;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(this.context);
	}

	/**
	 * Constructor for a grid hosted by a ChatActivity; inputFragment stays null, so clicks go to
	 * setGiftSelection.
	 */
	public GiftAdapter(List<ShopGift> gifts, String roomId, Context context,
					   ChatActivity chatActivity, GridView gridView) {
		this.roomId = roomId;
		this.gifts = gifts;
		this.context = context;
		this.chatActivity = chatActivity;
		this.gridView = gridView;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(this.context);
	}

	public int getCount() {
		// A null list counts as empty, so the grid can be attached before any gifts arrive.
		return gifts == null ? 0 : gifts.size();
	}

	public Object getItem(int position) {
		return gifts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GiftViewHolder holder = null;

		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = inflater.inflate(R.layout.item_show_room_gift, null);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.iv_gift_item);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_gift_item_name);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.tv_gift_item_price);
			holder.countText = (TextView) convertView
					.findViewById(R.id.tv_show_gift_count);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_show_gift);
			holder.tagImage = (ImageView) convertView
					.findViewById(R.id.iv_gift_tag);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}

		ShopGift gift = gifts.get(position);
		imageLoader.displayImage(gift.getPicUrl(), holder.iconImage);
		holder.nameText.setText(gift.getName());
		holder.priceText.setText("红钻:" + gift.getPrice());
		// The badge is shown only for a positive count. For example, a count of 3 shows "3".
		if (gift.getGiftNum() > 0) {
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText("" + gift.getGiftNum());
		}
		// A fresh listener is set on each bind so the position it captures matches the gift shown
		// now.
		holder.container.setOnClickListener(new GiftClickListener(gift, position));
		// A sortIndex of 0 means not selected; any other value draws the selected background and
		// text colors.
		if (gift.getSortIndex() == 0) {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.WhiteColor));
			holder.priceText.setTextColor(context.getResources().getColor(
					R.color.color_room_gift_price_unselect));
			holder.container.setBackgroundColor(Color.TRANSPARENT);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.color_room_gift_tex_selected));
			holder.priceText.setTextColor(context.getResources().getColor(
					R.color.color_room_gift_tex_selected));
			holder.container.setBackgroundResource(R.drawable.icon_room_gift_selected_bg);
		}
		return convertView;
	}


	class GiftClickListener implements View.OnClickListener {
		private ShopGift gift;
		private int position;

		public GiftClickListener(ShopGift gift, int position) {
			this.gift = gift;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// A second tap that comes too soon after the last one is ignored.
			if (Utils.isFastDoubleClick())
				return;

			// Called before this adapter's flags change.
			if (listener != null) {
				listener.refreshPages();
			}
			// Only gifts in this adapter's own list are reset here, and then exactly one of them
			// is marked 1.
			for (int i = 0; i < gifts.size(); i++) {
				gifts.get(i).setSortIndex(0);
			}
			gifts.get(position).setSortIndex(1);
			// The tapped cell is restyled at once instead of waiting for the grid to rebind.
			v.setBackgroundColor(Color.TRANSPARENT);
			((TextView) v.findViewById(R.id.tv_gift_item_name))
					.setTextColor(context.getResources().getColor(
							R.color.color_room_gift_tex_selected));
			((TextView) v.findViewById(R.id.tv_gift_item_name))
					.setTextColor(context.getResources().getColor(
							R.color.color_room_gift_tex_selected));
			// The gift id must be a decimal integer string, otherwise Integer.parseInt throws.
			// When neither host is set, the click only updates the selection.
			if (inputFragment != null)
				inputFragment.showPopupWindow(Integer.parseInt(gift
								.getGiftId()), gift.getGiftNum(), roomId, gift.getNote(),
						gift.getPrice(), gift.getSubcategory(), v, gift.getPicUrl());
			else if (chatActivity != null)
				chatActivity.setGiftSelection(Integer.parseInt(gift
								.getGiftId()), gift.getGiftNum(), roomId, gift.getNote(),
						gift.getName(), gift.getPicUrl(), gift.getPrice());
		}

	}

	/**
	 * 礼物viewholder
	 */
	private class GiftViewHolder {
		ImageView iconImage;
		TextView nameText;
		TextView priceText;
		TextView countText;
		LinearLayout container;
		ImageView tagImage;
	}
}
