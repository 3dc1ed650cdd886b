/*
 * Shows an army contribution ranking as a list. Its first row is a podium for the first three
 * entries, and each later row shows one entry, starting with the fourth. getCount, getItemViewType
 * and getView share one mapping: row 0 is the header, and row n for n ≥ 1 shows items index n + 2.
 * Tapping a podium slot opens CardActivity for that entry's uid, through one shared listener that
 * tells the slots apart by view id. The list arrives later through setItems, and until then the
 * adapter reports no rows.
 */
package com.alsania.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.ArmyContributionItem;
import com.alsania.ui.CardActivity;

import java.util.ArrayList;

public class ArmyContributionAdapter extends BaseAdapter {
	/**
	 * Row view types; their count must match the value getViewTypeCount returns (2), so that
	 * ListView only hands back a recycled view of the same type.
	 */
	final int TYPE_HEADER = 0;
	final int TYPE_ITEM = 1;

	private Context context;

	private ArrayList<ArmyContributionItem> items = null;

	/**
	 * A single listener instance is shared by all three podium slots, and onClick picks the entry
	 * from the clicked view's id.
	 */
	ContributionClickListener clickListener = new ContributionClickListener();

	public ArmyContributionAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Keeps the caller's list reference, and a null list makes getCount return 0.
	 */
	public void setItems(ArrayList<ArmyContributionItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// the header row holds the top three entries
		if (items != null) {
			// Example: 10 items give 8 rows, the header plus rows 1 to 7 showing items 3 to 9.
			// Three or fewer items, including an empty list, give just the header row.
			return items.size() > 3 ? items.size() - 2 : 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Only row 0 uses the podium layout, and every other row uses the single-entry layout.
		if (position == 0) {
			return TYPE_HEADER;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemviewType = getItemViewType(position);
		TopThreeViewHolder topThreeViewHolder = null;
		RemainingViewHolder remainingViewHolder = null;
		View view = null;
		// Both the layout and the holder depend on the row type. Because getViewTypeCount
		// separates the types, a recycled convertView's tag always holds the matching holder
		// class.
		if (convertView == null) {
			switch (itemviewType) {
			case TYPE_HEADER:
				topThreeViewHolder = new TopThreeViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.army_contribution_item_topthree, parent,
						false);
				topThreeViewHolder.firstName = (TextView) view
						.findViewById(R.id.tv_name_ranked_first);
				topThreeViewHolder.secondName = (TextView) view
						.findViewById(R.id.tv_name_ranked_second);
				topThreeViewHolder.thirdName = (TextView) view
						.findViewById(R.id.tv_name_ranked_thrid);
				topThreeViewHolder.firstNum = (TextView) view
						.findViewById(R.id.tv_num_ranked_first);
				topThreeViewHolder.secondNum = (TextView) view
						.findViewById(R.id.tv_num_ranked_second);
				topThreeViewHolder.thirdNum = (TextView) view
						.findViewById(R.id.tv_num_ranked_thrid);
				topThreeViewHolder.firstAvatar = (ImageView) view
						.findViewById(R.id.iv_ranked_first);
				topThreeViewHolder.secondAvatar = (ImageView) view
						.findViewById(R.id.iv_ranked_second);
				topThreeViewHolder.thirdAvatar = (ImageView) view
						.findViewById(R.id.iv_ranked_thrid);
				topThreeViewHolder.firstLayout = (LinearLayout) view
						.findViewById(R.id.ll_ranked_first);
				topThreeViewHolder.secondLayout = (LinearLayout) view
						.findViewById(R.id.ll_ranked_second);
				topThreeViewHolder.thirdLayout = (LinearLayout) view
						.findViewById(R.id.ll_ranked_thrid);
				view.setTag(topThreeViewHolder);
				break;
			case TYPE_ITEM:
				remainingViewHolder = new RemainingViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.army_contribution_item_remaining, parent,
						false);
				remainingViewHolder.rank = (TextView) view
						.findViewById(R.id.tv_army_contribution_rank);
				remainingViewHolder.avatar = (ImageView) view
						.findViewById(R.id.iv_army_contribution_avatar);
				remainingViewHolder.image = (ImageView) view
						.findViewById(R.id.iv_army_contribution_nomarlImage);
				remainingViewHolder.nickname = (TextView) view
						.findViewById(R.id.tv_army_contribution_nickname);
				remainingViewHolder.total = (TextView) view
						.findViewById(R.id.tv_army_contribution_total);
				view.setTag(remainingViewHolder);
				break;
			}
		} else {
			view = convertView;
			switch (itemviewType) {
			case TYPE_HEADER:
				topThreeViewHolder = (TopThreeViewHolder) view.getTag();
				break;
			case TYPE_ITEM:
				remainingViewHolder = (RemainingViewHolder) view.getTag();
				break;
			}
		}

		switch (itemviewType) {
		case TYPE_HEADER:
			// Each podium slot is made visible and filled only when that index exists and is
			// non-null, and is otherwise set INVISIBLE so its space stays. The visibility is set
			// either way because the header view may be recycled from an earlier list.
			if (items != null) {
				if (items.size() > 0 && items.get(0) != null) {
					topThreeViewHolder.firstLayout.setVisibility(View.VISIBLE);
					topThreeViewHolder.firstName
							.setText(items.get(0).getNickName());
					topThreeViewHolder.firstNum
							.setText(items.get(0).getContribution() + "");
					ImageLoadHelper.loadImageCircleNoCache(context, items
							.get(0).getAvatar(),
							topThreeViewHolder.firstAvatar);
					topThreeViewHolder.firstLayout
							.setOnClickListener(clickListener);
				} else {
					topThreeViewHolder.firstLayout.setVisibility(View.INVISIBLE);
				}
				if (items.size() > 1 && items.get(1) != null) {
					topThreeViewHolder.secondLayout.setVisibility(View.VISIBLE);
					topThreeViewHolder.secondName
							.setText(items.get(1).getNickName());
					topThreeViewHolder.secondNum.setText(items
							.get(1).getContribution() + "");
					ImageLoadHelper.loadImageCircleNoCache(context, items
							.get(1).getAvatar(), topThreeViewHolder.secondAvatar);
					topThreeViewHolder.secondLayout
							.setOnClickListener(clickListener);
				} else {
					topThreeViewHolder.secondLayout.setVisibility(View.INVISIBLE);
				}
				if (items.size() > 2 && items.get(2) != null) {
					topThreeViewHolder.thirdLayout.setVisibility(View.VISIBLE);
					topThreeViewHolder.thirdName.setText(items
							.get(2).getNickName());
					topThreeViewHolder.thirdNum.setText(items
							.get(2).getContribution() + "");
					ImageLoadHelper.loadImageCircleNoCache(context, items
							.get(2).getAvatar(), topThreeViewHolder.thirdAvatar);
					topThreeViewHolder.thirdLayout
							.setOnClickListener(clickListener);
				} else {
					topThreeViewHolder.thirdLayout.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case TYPE_ITEM:
			// Row n shows items index n + 2, since indices 0 to 2 sit in the header. Row 1
			// therefore shows items index 3, and the rank text comes from the item's getRank
			// rather than the row position.
			if (items.get(position + 2) != null) {
				remainingViewHolder.rank.setText(items
						.get(position + 2).getRank() + "");
				remainingViewHolder.total.setText(items
						.get(position + 2).getContribution() + "");
				remainingViewHolder.nickname.setText(items
						.get(position + 2).getNickName());
				ImageLoadHelper.loadImageCircleNoCache(context,
						items.get(position + 2).getAvatar(),
						remainingViewHolder.avatar);
				ImageLoadHelper.loadImage(context,
						items.get(position + 2).getNormalImage(),
						remainingViewHolder.image);
			}
			break;
		}
		return view;
	}

	/**
	 * Maps the clicked podium layout's id to list index 0, 1 or 2 and starts CardActivity with
	 * that entry's uid as the "id" extra. Any other view id returns without starting anything.
	 */
	public class ContributionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.ll_ranked_first:
				i = new Intent(context, CardActivity.class);
				i.putExtra("id", items.get(0).getUid());
				break;
			case R.id.ll_ranked_second:
				i = new Intent(context, CardActivity.class);
				i.putExtra("id", items.get(1).getUid());
				break;
			case R.id.ll_ranked_thrid:
				i = new Intent(context, CardActivity.class);
				i.putExtra("id", items.get(2).getUid());
				break;
			default:
				return;
			}
			context.startActivity(i);
		}

	}

	/**
	 * Holds the podium views; the first, second and third fields match list indices 0, 1 and 2.
	 */
	class TopThreeViewHolder {
		private TextView firstName;
		private TextView secondName;
		private TextView thirdName;
		private TextView firstNum;
		private TextView secondNum;
		private TextView thirdNum;
		private LinearLayout firstLayout;
		private LinearLayout secondLayout;
		private LinearLayout thirdLayout;
		private ImageView firstAvatar;
		private ImageView secondAvatar;
		private ImageView thirdAvatar;
	}

	/**
	 * Holds the views of a single ranking row below the podium.
	 */
	class RemainingViewHolder {
		private TextView rank;
		private ImageView avatar;
		private ImageView image;
		private TextView nickname;
		private TextView total;

	}
}
