/*
 * Lists payment Products, reusing rows through ChannelViewHolder, and shows a category header
 * above the first bound channel of subcategories 0, 1 and 2. Each action view carries the product
 * type as an Integer tag and forwards its clicks to the caller's listener. Products of type 102
 * are hidden.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Product;

import java.util.List;

public class PayChannelAdapter extends BaseAdapter {
	private List<Product> channels;
	private ImageLoader imageLoader;
	private View.OnClickListener clickListener;
	private Context context;
	/**
	 * Each flag stays true until a header for its subcategory has been bound, so the header
	 * appears on whichever row of that subcategory getView handles first.
	 */
	private boolean quickHeaderShown = true;
	private boolean bankHeaderShown = true;
	private boolean rechargeHeaderShown = true;
	public PayChannelAdapter(Context context, List<Product> channles, View.OnClickListener listener) {
		this.context = context;
		this.channels = channles;
		this.clickListener = listener;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	public void setChannels(List<Product> channels) {
		this.channels = channels;
		// Resetting the flags lets the new list show each category header again.
		quickHeaderShown = true;
		bankHeaderShown = true;
		rechargeHeaderShown = true;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(channels == null) {
			return 0;
		}
		return channels.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Items are not exposed through getItem or getItemId; the product type tagged on the
		// action view is what a click carries.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View converview, ViewGroup parent) {
		View ret = null;
		ChannelViewHolder holder = null;
		if(converview == null) {
			holder = new ChannelViewHolder();
			ret = View.inflate(context, R.layout.getglod_item, null);
			holder.icon = (ImageView)ret.findViewById(R.id.iv_image);
			holder.name = (TextView)ret.findViewById(R.id.tv_name);
			holder.action = (TextView)ret.findViewById(R.id.tv_action);
			holder.title = (TextView)ret.findViewById(R.id.tv_title);
			ret.setTag(holder);
		}else {
			ret = converview;
			holder = (ChannelViewHolder)ret.getTag();
		}
		Product info = channels.get(position);
		// each category header is shown once, on its first channel
		if(info.getSubcategory() == 0 && quickHeaderShown) {
			holder.title.setText("快捷支付");
			holder.title.setVisibility(View.VISIBLE);
			quickHeaderShown = false;
		}else if(info.getSubcategory() == 1 && bankHeaderShown) {
			holder.title.setText("银行卡支付");
			holder.title.setVisibility(View.VISIBLE);
			bankHeaderShown = false;	
		}else if(info.getSubcategory() == 2 && rechargeHeaderShown){
			holder.title.setText("充值卡支付");
			holder.title.setVisibility(View.VISIBLE);
			rechargeHeaderShown = false;
		}
		imageLoader.displayImage(info.getImage(), holder.icon);
		holder.name.setText(info.getName());
		holder.action.setText(info.getButton());
		// Boxed as an Integer so the shared click listener can read which product type was tapped.
		holder.action.setTag(Integer.valueOf(info.getType()));
		holder.action.setOnClickListener(clickListener);
		
		// A hidden row still counts in getCount and keeps its position in the list.
		if(info.getType() == 102) {
			ret.setVisibility(View.GONE);
		}
		return ret;
	}

	private class ChannelViewHolder{
		ImageView icon;
		TextView name;
		TextView action;
		TextView title;
	}
}
