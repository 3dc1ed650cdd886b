/*
 * Binds ranking data into a two-level expandable list: each RankData supplies one group row from
 * getMain() and its child rows from getSubRanks(). setData refills the shared item list and stores
 * subtype, which decides whether a group shows its expand arrow and is sent with every tracking
 * event. Group and child rows cache their views in a holder kept in the view tag. Tapping an
 * avatar in either row logs a tracking event, then opens CardActivity with the user's uid, or
 * opens AudioShowActivity with the room id when rankTypeId is 35.
 */
package com.alsania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.RankData;
import com.alsania.domain.RankListUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StarRankAdapter extends BaseExpandableListAdapter {
	/**
	 * Set by the constructor and again by setData; the group arrow can only appear when it is 1,
	 * and its current value goes into both tracking events.
	 */
	private int subtype;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * setData clears and refills this same instance, so the list object never changes; every
	 * groupPosition lookup indexes into it.
	 */
	private CopyOnWriteArrayList<RankData> items = new CopyOnWriteArrayList<>();
	/**
	 * Fixed at construction; the value 35 switches avatar clicks from the login check and user
	 * card to joining a room.
	 */
	private int rankTypeId;

	public StarRankAdapter(Activity activity, int subtype, int rankTypeId) {
		this.rankTypeId = rankTypeId;
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.subtype = subtype;
	}

	/**
	 * A null list leaves the adapter with zero groups instead of failing; subtype is stored before
	 * notifyDataSetChanged so the redraw already sees the new value.
	 */
	public void setData(List<RankData> list, int subtype) {
		items.clear();
		if (list != null)
			items.addAll(list);
		this.subtype = subtype;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition indexes the group's sub-rank list directly, so it must stay below
		// getChildrenCount(groupPosition).
		return items.get(groupPosition).getSubRanks().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within a group: the first child of every group has id 0.
		return childPosition;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder = null;
		// Views are inflated and looked up only for a new row; a recycled row takes its holder
		// from the tag, so every view state set below must be set again on each bind.
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.starrank_second_layout,
					null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_img);
			viewHolder.ranking = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_ranking);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_name);
			viewHolder.level = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_lev);
			viewHolder.value = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The cast assumes every sub-rank entry is a RankListUser. Any other type throws here.
		final RankListUser user = items.get(groupPosition)
				.getSubRanks().get(childPosition);
		// The first child gets the star_sub_rank_second background and every later child gets
		// star_sub_rank_third, e.g. childPosition 2 uses the third one.
		if (childPosition == 0) {
			viewHolder.ranking.setBackgroundResource(R.drawable.star_sub_rank_second);
		} else {
			viewHolder.ranking.setBackgroundResource(R.drawable.star_sub_rank_third);
		}
		// The rank value is followed by the 个 suffix, e.g. 120 shows "120个".
		viewHolder.value
				.setText(user.getRankValue()+"个");
		ImageLoadHelper.loadImageCircleNoCache(this.activity,
				user.getAvatar(), viewHolder.image);
		ImageLoadHelper.loadImage(this.activity,
				user.getCreditUrl(), viewHolder.level);
		viewHolder.name.setText(user.getNickname());
		// A new listener is attached on every bind, so a recycled row always acts on the user it
		// now shows, not an earlier one.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unless rankTypeId is 35, a true result from tryLaunch ends the click with no
				// tracking and no navigation; with 35 that check is skipped and the room opens.
				if (rankTypeId != 35) {
					if(LoginListDialogActivity.tryLaunch(activity))
						return ;
					trackUserClick(user);
					Intent intent = new Intent();
					intent.setClass(activity, CardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", user.getUid());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					trackRoomClick(user);
					AudioShowActivity.start(activity, user.getRoomId(),
							user.getExtras());
				}
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the live sub-rank list of the group, so an empty list gives a group
		// with no children.
		return items.get(groupPosition).getSubRanks().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition).getMain();
	}

	@Override
	public int getGroupCount() {
		// One group per RankData; zero after setData(null, ...).
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.starrank_stair_layout,
					parent, false);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_img);
			viewHolder.ranking = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_ranking);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_name);
			viewHolder.level = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_lev);
			viewHolder.value = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_value);
			viewHolder.starRank = (TextView) convertView
					.findViewById(R.id.tv_star_rank);
			viewHolder.starRankNum = (TextView) convertView
					.findViewById(R.id.tv_star_rank_num);
			viewHolder.giftName = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_gift_name);
			viewHolder.arrow = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_arrow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow shows only when subtype is 1 and the group has at least one sub-rank; e.g.
		// subtype 2 with three sub-ranks still hides it.
		if (subtype != 1 || items.get(groupPosition).getSubRanks().size() <= 0) {
			viewHolder.arrow.setVisibility(View.GONE);
		} else {
			viewHolder.arrow.setVisibility(View.VISIBLE);
		}

		final RankListUser rankUser = items.get(groupPosition).getMain();
		// Background and text are cleared on every bind because a recycled row may still carry
		// them.
		viewHolder.starRank.setBackgroundDrawable(null);
		viewHolder.starRank.setText("");
		// The shown number is the position plus 4: group 0 shows "4" and group 5 shows "9"; the
		// grey colour is reapplied so a reused view never keeps another colour.
		viewHolder.starRankNum.setText(String.valueOf(groupPosition + 4));
		viewHolder.starRankNum.setTextColor(Color.parseColor("#999999"));
		// Expanded groups use expandable_arrows_dissel and collapsed groups expandable_arrows_sel.
		if (isExpanded) {
			viewHolder.arrow
					.setBackgroundResource(R.drawable.expandable_arrows_dissel);
		} else {
			viewHolder.arrow
					.setBackgroundResource(R.drawable.expandable_arrows_sel);
		}
		ImageLoadHelper.loadImageCircleNoCache(this.activity, rankUser.getAvatar(),viewHolder.image);
		// In group rows the ranking view is an ImageView that shows the gift image rather than a
		// rank number.
		ImageLoadHelper.loadImageNoCache(activity, rankUser.getGiftImage(), viewHolder.ranking);
		ImageLoadHelper.loadImageNoCache(activity,rankUser.getCreditUrl(), viewHolder.level);
		viewHolder.name.setText(rankUser.getNickname());
		viewHolder.giftName.setText(rankUser.getGiftName());
		viewHolder.value.setText(rankUser.getRankValue() + "个");
		// Same click flow as child rows, bound to the group's main user.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankTypeId != 35) {
					if(LoginListDialogActivity.tryLaunch(activity))
						return ;
					trackUserClick(rankUser);
					Intent intent = new Intent();
					intent.setClass(activity, CardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", rankUser.getUid());
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					trackRoomClick(rankUser);
					AudioShowActivity.start(activity, rankUser.getRoomId(),
							rankUser.getExtras());
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Views found once per inflated group row; ranking is an ImageView here but a TextView in
	 * ChildViewHolder because the two layouts differ.
	 */
	private class GroupViewHolder {
		ImageView ranking, image, level, arrow;
		TextView starRankNum;
		TextView value, name, giftName, starRank;
	}

	private class ChildViewHolder {
		ImageView image, level;
		TextView ranking, value, name;
	}

	/**
	 * Sends a "Room" click event carrying rankTypeId, the current subtype and the room id; only
	 * reached when rankTypeId is 35.
	 */
	private void trackRoomClick(RankListUser user){
		Tracker.getInstance().track(TrackEventBuilder.create()
				.withCategory("Ranking")
				.withPage("RankingList")
				.withAction("Room")
				.withType(EventType.Click)
				.withParam("rankTypeId", rankTypeId)
				.withParam("subtype",subtype)
				.withParam("roomId",user.getRoomId())
				.getEvent());
	}

	/**
	 * Sends a "User" click event with rankTypeId, subtype and uid; only reached after tryLaunch
	 * returned false.
	 */
	private void trackUserClick(RankListUser user){
		Tracker.getInstance().track(TrackEventBuilder.create()
				.withCategory("Ranking")
				.withPage("RankingList")
				.withAction("User")
				.withType(EventType.Click)
				.withParam("rankTypeId", rankTypeId)
				.withParam("subtype",subtype)
				.withParam("uid",user.getUid())
				.getEvent());
	}
}
