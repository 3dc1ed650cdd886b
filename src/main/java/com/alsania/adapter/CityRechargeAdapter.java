/*
 * Lists recharge options, with each row showing a gold amount and a price label. setCities
 * replaces the list and caches its size as the row count, and getView reads that same list by
 * position. A click on a price label goes to the listener passed to the constructor. That listener
 * can read the clicked RechargeInfo from the label's tag.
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
import com.alsania.domain.RechargeInfo;

import java.util.List;

public class CityRechargeAdapter extends BaseAdapter {
	private List<RechargeInfo> cities;
	private Context context;
	private int count = 0;
	private View.OnClickListener clickListener;
	ImageLoader imageLoader;
	
	public CityRechargeAdapter(Context context, View.OnClickListener list) {
		this.context = context;
		this.clickListener = list;
		imageLoader=ImageLoader.getInstance(context);
	}

	public void setCities(List<RechargeInfo> cities) {
		this.cities = cities;
		// count follows the list size, and is zero for null or an empty list.
		if (this.cities!=null && this.cities.size()>0) {
			count = this.cities.size();
		} else {
			count = 0;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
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
		CityViewHolder holder = null;
		View v = null;
		if (convertView == null) {
			holder = new CityViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.alipay_recharge_item,parent,false);
			
			holder.cityName = (TextView) v.findViewById(R.id.tv_local_city_name);
			holder.cityAmount = (TextView) v.findViewById(R.id.tv_local_city_num);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (CityViewHolder) v.getTag();
		}
		// Binding is skipped for positions at or past the current list size, so such a row keeps
		// what its recycled view showed before.
		if (position < cities.size()) {
			holder.cityName.setText(cities.get(position).getGold() + "");
			// The price is the money value with a currency sign in front and ".00" after it, so
			// money 30 shows as "￥30.00".
			holder.cityAmount.setText("￥" + cities.get(position).getMoney() + ".00");
			// The tag carries this row's RechargeInfo so one shared click listener can tell which
			// option was pressed.
			holder.cityAmount.setTag(cities.get(position));
			holder.cityAmount.setOnClickListener(clickListener);
		}
		return v;
	}

	private class CityViewHolder {
		TextView cityName;
		TextView cityAmount;
	}
}
