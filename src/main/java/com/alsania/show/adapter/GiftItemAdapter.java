/*
 * Shows purchasable gift props, one inflated show_gift_item row per PropInfo, with the icon loaded
 * through the Volley ImageLoader plus labels for price and validity. Tapping a row passes that
 * prop to the owning InputFragment's showCarDetail.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.PropInfo;
import com.alsania.show.fragment.InputFragment;
import com.alsania.utils.Utils;

import java.util.List;

public class GiftItemAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	private List<PropInfo> gifts;
	private LayoutInflater inflater;
	private Context context;
	private InputFragment fragment;

	public GiftItemAdapter(List<PropInfo> gifts, Context context, InputFragment fragment) {
		this.gifts = gifts;
		this.context = context;
		this.fragment = fragment;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(this.context);
	}

	@Override
	public int getCount() {
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the PropInfo itself, while getItemId is just the position.
		return gifts.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		PropInfo gift = gifts.get(i);
		int type = gift.type;

		GiftViewHolder holder;
		View v = view;

		// View-holder pattern: the lookups run only when a row is first inflated, and the holder
		// rides on the view's tag for recycled rows.
		if (v == null) {
			holder = new GiftViewHolder();
			v = inflater.inflate(R.layout.show_gift_item, null);
			holder.iconView = (ImageView) v.findViewById(R.id.iv_gift_item);
			holder.nameView = (TextView) v.findViewById(R.id.tv_gift_item_name);
			holder.priceView = (TextView) v.findViewById(R.id.tv_gift_item_price);
			holder.remainView = (TextView) v.findViewById(R.id.tv_prop_item_remain);
			holder.dayCountView = ((TextView) v.findViewById(R.id.tv_show_gift_daycount));
			// Made visible once at inflation and never hidden later, so every row shows its
			// validity text.
			holder.remainView.setVisibility(View.VISIBLE);
			v.setTag(holder);
		} else {
			holder = (GiftViewHolder) v.getTag();
		}

        // The badge is shown only when remain differs from the empty string. The GONE branch is
        // needed because a recycled row may still carry the previous gift's badge.
        if(!"".equals(gift.remain))
        {
            holder.dayCountView.setVisibility(View.VISIBLE);
            holder.dayCountView.setText(gift.remain);
        }
        else
            holder.dayCountView.setVisibility(View.GONE);

			imageLoader.displayImage(gift.picUrl, holder.iconView);
			holder.nameView.setText(gift.name);
			holder.priceView.setText("红钻:" + gift.price);
			holder.remainView.setText("有效期:" + gift.duration + "天");
		// A fresh listener on each bind ties the click to the gift now shown, not the one this
		// recycled row held before.
		v.setOnClickListener(new GiftClickListener(gift));
		return v;
	}

	class GiftClickListener implements View.OnClickListener {

		private PropInfo gift;

		public GiftClickListener(PropInfo gift) {
			this.gift = gift;
		}

		@Override
		public void onClick(View view) {
			// ignore rapid repeated clicks
			if (Utils.isFastDoubleClick()){
				return;
			}
			fragment.showCarDetail(gift);
		}
	}

	private class GiftViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView priceView;
		TextView remainView;
		TextView dayCountView;
	}
}
