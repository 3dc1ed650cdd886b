/*
 * Shows ranking entries with rank numbers starting at 4. setRankItems copies the given entries
 * into the adapter's own CopyOnWriteArrayList, so later changes to the caller's list are not seen.
 * Tapping a row either enters the user's room or opens the user's card, and each path tracks a
 * click event tagged with rankType and subType. Opening a card first calls
 * LoginListDialogActivity.tryLaunch and stops there if it returns true.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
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
import com.alsania.utils.BitmapImageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RankListAdapter extends BaseAdapter{
	private Activity activity;
	private CopyOnWriteArrayList<RankData> rankItems;
	/**
	 * rankType is used in the tracking parameters and also picks the click target, since 30 always
	 * leads to the user card.
	 */
	private int rankType;
	private int subType;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	public RankListAdapter(Activity activity, int rankType, int subType) {
		this.rankItems=new CopyOnWriteArrayList<RankData>();
		this.activity=activity;
		imageLoader=ImageLoader.getInstance(activity);
		inflater=(LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.rankType = rankType;
		this.subType = subType;
	}
	
	/**
	 * If tryLaunch returns true, nothing is tracked and no card opens. Otherwise a "User" click is
	 * tracked, and CardActivity starts with the uid under "id" in a Bundle.
	 */
	private void openRankUser(RankListUser user) {
		if (LoginListDialogActivity.tryLaunch(activity)) {
			return;
		}
		Tracker.getInstance().track(TrackEventBuilder.create()
				.withCategory("Ranking")
				.withPage("RankingList")
				.withAction("User")
				.withType(EventType.Click)
				.withParam("rankTypeId", rankType)
				.withParam("subtype", subType)
				.withParam("uid", user.getUid())
				.getEvent());
		Intent intent = new Intent();
		intent.setClass(activity, CardActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", user.getUid());
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * The list is cleared before the copy, so null input leaves the adapter empty rather than
	 * keeping the old rows.
	 */
	public void setRankItems(List<RankData> rankItems) {
		this.rankItems.clear();
		if (rankItems != null) {
			this.rankItems.addAll(rankItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rankItems.size();
	}

	@Override
	public Object getItem(int position) {
		// This indexes the internal copy, so positions follow the most recent setRankItems call.
		return rankItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankViewHolder holder = null;
		View v = null;
		if (convertView == null) {
			holder = new RankViewHolder();
			v = inflater.inflate(R.layout.anchorrankadapter_layout,null);
			holder.avatar = (ImageView) v.findViewById(R.id.iv_anchor_rank_img);
			holder.name = (TextView) v.findViewById(R.id.iv_anchor_rank_name);
			holder.levelIcon = (ImageView) v.findViewById(R.id.iv_anchor_rank_lev);
			holder.roomId = (TextView) v.findViewById(R.id.tv_anchor_room_id);
			holder.rankNum = (TextView) v.findViewById(R.id.tv_anchor_rank_num);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (RankViewHolder) v.getTag();
		}
		
		final RankListUser user=rankItems.get(position).getMain();
		// Numbering is offset by four: position 0 shows 4, position 1 shows 5. The colour is set
		// on every bind so recycled rows stay consistent.
		holder.rankNum.setText(String.valueOf(position+4));
		holder.rankNum.setTextColor(Color.parseColor("#999999"));
		imageLoader.displayImage(user.getAvatar(), holder.avatar,new BitmapImageListener(holder.avatar));
		ImageLoadHelper.loadImage(activity,user.getCreditUrl(),holder.levelIcon);
		holder.name.setText(user.getNickname());
		// A room id of 0 means no room, and the label is set to INVISIBLE, so it still keeps its
		// space in the row.
		if (user.getRoomId() != 0) {
			String roomId = "房间号： " + user.getRoomId();
			holder.roomId.setText(roomId);
			holder.roomId.setVisibility(View.VISIBLE);
		} else {
			holder.roomId.setVisibility(View.INVISIBLE);
		}
		// A new listener is set on each bind and captures this row's user, replacing the listener
		// left on a recycled view.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The room opens only when rankType is not 30 and the room id is nonzero. For
				// example, rankType 30 with room 1200 still goes to openRankUser, which may stop
				// at the login check.
				if (rankType != 30 && user.getRoomId() != 0) {
					Tracker.getInstance().track(TrackEventBuilder.create()
							.withCategory("Ranking")
							.withPage("RankingList")
							.withAction("Room")
							.withType(EventType.Click)
							.withParam("rankTypeId", rankType)
							.withParam("subtype", subType)
							.withParam("roomId", user.getRoomId())
							.getEvent());
					AudioShowActivity.launchRoomSimple(activity, user.getRoomId(), user.getExtras());
				} else {
					openRankUser(user);
				}
			}
		});
		return v;
	}
	private class RankViewHolder{
		ImageView avatar;
		TextView name;
		ImageView levelIcon;
		TextView roomId;
		TextView rankNum;
	}

}
