/*
 * Shows recharge options as rows, each with a money amount and a diamond count followed by 红票. The
 * count view carries its RechargeItem as a tag and calls the click listener supplied by the owner,
 * which reads the tag to tell which option was tapped. The row count comes only from setItems, so
 * no rows appear until setItems is called.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.RechargeItem;

import java.util.List;

public class ConvertMoneyAdapter extends BaseAdapter {
	private Context context;
	private List<RechargeItem> items;
	/**
	 * Cached row count, kept apart from items and changed only in setItems. It stays 0 until the
	 * first setItems call.
	 */
	private int count = 0;;
	private View.OnClickListener clickListener;
	ImageLoader imageLoader;

	public ConvertMoneyAdapter(Context context,
			View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		imageLoader = ImageLoader.getInstance(context);
	}

	public void setItems(List<RechargeItem> items) {
		this.items = items;
		// An empty or null list sets count to zero, so no old rows stay in effect.
		count = this.items != null ? this.items.size() : 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the RechargeItem. The item itself is reached through the tag
		// set in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView cityName;
		TextView cityNum;
		TextView cityFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.convert_money_item, parent, false);
			viewHolder.cityName = (TextView) convertView
					.findViewById(R.id.tv_local_city_name);
			viewHolder.cityNum = (TextView) convertView
					.findViewById(R.id.tv_local_city_num);
			viewHolder.cityFlag = (TextView) convertView
					.findViewById(R.id.tv_local_city_fg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Fills the row only when the position falls inside the current list.
		if (position < items.size()) {
			viewHolder.cityName.setText("" + items.get(position).getMoney());
			viewHolder.cityNum.setText(items.get(position).getDiamond() + "红票");
			// The tag lets the shared click listener find the tapped RechargeItem without knowing
			// the position.
			viewHolder.cityNum.setTag(items.get(position));
			viewHolder.cityNum.setOnClickListener(clickListener);
		}
		return convertView;
	}

}
