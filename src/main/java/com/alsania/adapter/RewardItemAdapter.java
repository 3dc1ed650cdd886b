/*
 * Feeds a grid of reward icons, typically nine cells, built from a non-empty IconItem list.
 * updateItems rebuilds the order so that selected items keep their original cells and the other
 * cells are filled in random order. getView dims every unselected cell with a black mask and shows
 * a count label when count is positive.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.IconItem;
import com.alsania.utils.AppLog;

import java.util.ArrayList;
import java.util.Random;

public class RewardItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<IconItem> items;

	public RewardItemAdapter(ArrayList<IconItem> list, Context context) {
		// Null or empty input is rejected at construction, so items always has at least one entry.
		if (null == list || list.isEmpty()) {
			throw new IllegalArgumentException("the data of Adapter can't be Empty !");
		}
		inflater = LayoutInflater.from(context);
		items = list;
	}

	public IconItem getReward(int position) {
		return items.get(position);
	}

	//显示所有礼物，如果有礼物中奖，中奖的在固定九宫格位置，其他随机显示到其他位置。
	public void updateItems(ArrayList<IconItem> itemsTemp) {
		ArrayList<IconItem> iterms = new ArrayList<IconItem>(9);
		ArrayList<IconItem> itermsTemp = new ArrayList<IconItem>();
		ArrayList<Integer> indexsTemp = new ArrayList<Integer>();
		ArrayList<Integer> indexsRealTemp = new ArrayList<Integer>();
		for (int index = 0; index < items.size(); index++) {
			IconItem item = items.get(index);
			if (item.selected)
				indexsTemp.add(index);
			else
				indexsRealTemp.add(index);
		}

		itermsTemp.addAll(itemsTemp);
		for (int index = 0; index < indexsRealTemp.size(); index++) {
			int index2 = indexsRealTemp.get(index);
			itermsTemp.add(items.get(index2));
		}
		ArrayList<Integer> indexsRandomTemp = new ArrayList<Integer>();
		Random random = new Random();
		// Draws until k distinct indexes are collected, discarding repeats. With k = 0 the loop
		// ends at once.
		for (int n = 0; n < indexsRealTemp.size(); ) {
			int index = random.nextInt(indexsRealTemp.size());
			if (!indexsRandomTemp.contains(index)) {
				indexsRandomTemp.add(index);
				n++;
			}
		}
		for (int index = 0; index < indexsRandomTemp.size(); index++) {
			int index2 = indexsRandomTemp.get(index);
			iterms.add(itermsTemp.get(index2));
		}
		// Ascending order keeps each insert index within the current size. Before the j-th
		// selected index s, at most k + j items are present, and s is never larger.
		for (int index = 0; index < indexsTemp.size(); index++) {
			int index2 = indexsTemp.get(index);
			iterms.add(index2, items.get(index2));
		}
		items = iterms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getReward(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RewardViewHolder holder;
		if (convertView == null) {
			holder = new RewardViewHolder();
			convertView = inflater.inflate(R.layout.reward_item, null, false);
			holder.frontImage = (ImageView) convertView.findViewById(R.id.iv_front);
			holder.giftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
			holder.giftImage = (ImageView) holder.giftLayout.findViewById(R.id.iv_gift);
			holder.valueText = (TextView) holder.giftLayout.findViewById(R.id.tv_value);
			holder.blackMask = (ImageView) holder.giftLayout.findViewById(R.id.iv_black);
			convertView.setTag(holder);
		} else {
			holder = (RewardViewHolder) convertView.getTag();
		}
		IconItem reward = getReward(position);
		// Logs the icon size on every bind, so every IconItem needs a non-null icon.
		AppLog.logInfo("Bitmap", "w " + reward.icon.getWidth() + "; h " + reward.icon.getHeight());
		// Selected cells are left bright and all others are masked.
		if (reward.selected) {
			holder.blackMask.setVisibility(View.INVISIBLE);
		} else {
			holder.blackMask.setVisibility(View.VISIBLE);
		}
		// A label such as count 3 followed by the type text shows only when count is positive, and
		// is hidden otherwise.
		if (reward.count > 0) {
			holder.valueText.setVisibility(View.VISIBLE);
			holder.valueText.setText(reward.count + reward.getTypeText());
		} else {
			holder.valueText.setVisibility(View.GONE);
		}
		holder.giftImage.setImageBitmap(reward.icon);
		return convertView;
	}

	private class RewardViewHolder {
		public ImageView blackMask;
		public ImageView frontImage;
		public ImageView giftImage;
		public RelativeLayout giftLayout;
		public TextView valueText;
	}
}
