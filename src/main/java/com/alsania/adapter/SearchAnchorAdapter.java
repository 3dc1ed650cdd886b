/*
 * Lists anchors from a room search. Each row shows avatar, badges, nickname, intro and a button
 * that shows a live image when the anchor is live. All clickable views share one listener that
 * reads the row's UserBrief from the R.id.btn_chatting tag. Each click is first reported to
 * Tracker as a room-search click. The button then opens the user's card, while the avatar and row
 * enter the anchor's live room through AudioShowActivity.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.UserBrief;
import com.alsania.domain.UserInfo;
import com.alsania.config.ImageLoadHelper;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.ui.CardActivity;
import com.alsania.ui.SearchRoomActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;

import java.util.List;

public class SearchAnchorAdapter extends BaseAdapter {

	// 直播主播适配器
	private List<UserBrief> anchors;
	/**
	 * Its keyword field decides the reported click type, and it is also the context used to start
	 * activities and load images.
	 */
	private SearchRoomActivity activity;

	public SearchAnchorAdapter(SearchRoomActivity activity, Context context, Object host, List<UserBrief> anchors) {
		this.activity = activity;
		this.anchors = anchors;
		currentUser = PreferenceUtils.loadUser(context);
	}

	private void reportRoomClick(int roomId) {
		// TextUtils.isEmpty treats null and "" alike, so a search with no keyword is reported as
		// "Default".
		String type = TextUtils.isEmpty(activity.keyword) ? "Default" : "SearchResult";
		Tracker.getInstance().track(
				TrackEventBuilder.create().withCategory("RoomSearch").withPage("Search").withAction("Room").withType(EventType.Click)
					.withParam("type", type).withParam("roomid", roomId).getEvent());
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserBrief a = null;
			if (v.getTag(R.id.btn_chatting) != null) {
				a = (UserBrief) v.getTag(R.id.btn_chatting);
			}
			if (a == null) {
				return;
			}
			switch (v.getId()) {
			// Despite the view's id, this button opens the profile card, not a follow action.
			case R.id.iv_both_follow:
				// 进入个人资料卡
				reportRoomClick(a.getRoomId());
				Intent intent = new Intent(activity, CardActivity.class);
				intent.putExtra("id", a.getUid());
				activity.startActivity(intent);
				break;
			case R.id.iv_relation_prase_avatar:
			case R.id.rl_search_user:
				// 此处是进入直播间
				reportRoomClick(a.getRoomId());
				// Enters the room using the anchor's roomId and extras.
				AudioShowActivity.start(activity, a.getRoomId(), a.getExtras());
				break;
			}
		}
	};

	/**
	 * Swaps in the new list reference and redraws.
	 */
	public void updateAnchors(List<UserBrief> anchors) {
		this.anchors = anchors;
		notifyDataSetChanged();
	}

	/**
	 * Loaded once in the constructor. getView compares each uid with it, so it must be non-null.
	 */
	UserInfo currentUser;

	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchAnchorViewHolder holder;
		if (convertView == null) {
			holder = new SearchAnchorViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_anchor_item, parent, false);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.iv_attention_level);
			holder.vAvatarImage = (ImageView) convertView.findViewById(R.id.iv_attention_v_avatar);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
			holder.genderAgeText = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
			holder.signatureText = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
			holder.followButton = (Button) convertView.findViewById(R.id.iv_both_follow);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_search_user);
			convertView.setTag(holder);
		} else {
			holder = (SearchAnchorViewHolder) convertView.getTag();
		}
		UserBrief anchor = anchors.get(position);

		// Avatar and VIP images are loaded as circles without caching, while the level image is
		// loaded plainly.
		ImageLoadHelper.loadImageCircleNoCache(activity, anchor.getAvatar(), holder.avatarImage);
		ImageLoadHelper.loadImageCircleNoCache(activity, anchor.getVipUrl(), holder.vAvatarImage);
		ImageLoadHelper.loadImage(activity, anchor.getLevelUrl(), holder.levelImage);
		holder.avatarImage.setTag(R.id.audio_play, anchor.getUid());
		holder.avatarImage.setOnClickListener(clickListener);
		holder.itemLayout.setOnClickListener(clickListener);
		holder.itemLayout.setTag(R.id.audio_play, anchor.getUid());
		holder.followButton.setVisibility(View.VISIBLE);
		// Live status 1 shows the live image. Any other status clears the background so a recycled
		// row does not keep it.
		if (anchor.getLiveStatus() == 1) {
			holder.followButton.setBackgroundResource(R.drawable.usercard_live);
		} else {
			holder.followButton.setBackground(null);
		}

		holder.followButton.setOnClickListener(clickListener);
		holder.followButton.setTag(R.id.btn_chatting, anchor);
		// The user's own row never shows the button. Visibility was reset to VISIBLE above for
		// recycled rows.
		if (anchor.getUid() == currentUser.getUserId()) {
			holder.followButton.setVisibility(View.GONE);
		}
		// Gender 1 gets the male background and every other value gets the female one.
		if (anchor.getGender() == 1) {
			holder.genderAgeText.setBackgroundResource(R.drawable.male_age);
		} else {
			holder.genderAgeText.setBackgroundResource(R.drawable.female_age);
		}
		holder.nicknameText.setText(anchor.getNickname());
		holder.signatureText.setText(anchor.getIntro());
		holder.avatarImage.setTag(R.id.btn_chatting, anchor);
		holder.itemLayout.setTag(R.id.btn_chatting, anchor);
		return convertView;
	}

	private class SearchAnchorViewHolder {
		ImageView avatarImage;
		ImageView levelImage;
		ImageView vAvatarImage;
		RelativeLayout itemLayout;
		Button followButton;
		TextView nicknameText;
		TextView genderAgeText;
		TextView signatureText;
	}
}
