/*
 * Lists users returned from a relation search. Each row shows avatar, badge images, nickname,
 * intro and a follow button whose image reflects the relation code. All clickable views share one
 * click listener and carry their UserBrief under the R.id.btn_chatting tag. Follow clicks are
 * passed to the host, which must be a SearchRoomUserActivity. Avatar and row clicks open
 * CardActivity for that user.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.UserBrief;
import com.alsania.domain.UserInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.SearchRoomUserActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.List;

public class RelationPraseAdapter extends BaseAdapter {

	/**
	 * Only used in the follow branch, where it is cast to SearchRoomUserActivity, so any other
	 * type throws ClassCastException there.
	 */
	private Object host;
	private Activity activity;
	private List<UserBrief> anchors;
	ImageLoader imageLoader;

	public RelationPraseAdapter(Activity activity, Context context, Object host, List<UserBrief> anchors) {
		this.host = host;
		this.activity = activity;
		this.anchors = anchors;
		imageLoader = ImageLoader.getInstance(context);
		currentUser = PreferenceUtils.loadUser(context);
	}

	/**
	 * Shared by the avatar, the row layout and the follow button. A view without a UserBrief under
	 * R.id.btn_chatting is ignored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer pos = -1;
			if (v.getTag(R.id.iv_both_follow) != null) {
				pos = (Integer) v.getTag(R.id.iv_both_follow);
			}
			UserBrief a = null;
			if (v.getTag(R.id.btn_chatting) != null) {
				a = (UserBrief) v.getTag(R.id.btn_chatting);
			}
			if (a == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.iv_both_follow:
				// Relation 0 or 1 sends command 1 and any other value sends command 2. The current
				// relation goes along with the uid, so the host can act on the state it had.
				int cmd = 1;
				if (a.getRelation() == 0 || a.getRelation() == 1) {
					cmd = 1;// 关注
				} else {
					cmd = 2;// 去掉关注
				}
				((SearchRoomUserActivity) host).sendFriendTask(cmd, a.getUid(), a.getRelation());
				break;
			// Avatar and row clicks both open the user's card, passing the uid as the "id" extra.
			case R.id.iv_relation_prase_avatar:
			case R.id.rl_search_user:
				Intent intent = new Intent(activity, CardActivity.class);
				intent.putExtra("id", a.getUid());
				activity.startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Replaces the whole list reference and redraws. The list is used as given.
	 */
	public void updateAnchors(List<UserBrief> list) {
		anchors = list;
		notifyDataSetChanged();
	}

	/**
	 * Loaded once in the constructor from saved preferences. getView compares each uid with it, so
	 * it must be non-null.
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
		RelationViewHolder holder;
		if (convertView == null) {
			holder = new RelationViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.relation_lv_prase_item, parent, false);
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
			holder = (RelationViewHolder) convertView.getTag();
		}
		UserBrief anchor = anchors.get(position);

		// Avatar and VIP images go through RelationAvatarListener to be drawn round. The level
		// image is shown as loaded.
		imageLoader.displayImage(anchor.getAvatar(), holder.avatarImage, new RelationAvatarListener(holder.avatarImage));
		imageLoader.displayImage(anchor.getVipUrl(), holder.vAvatarImage, new RelationAvatarListener(holder.vAvatarImage));
		imageLoader.displayImage(anchor.getLevelUrl(), holder.levelImage);
		holder.avatarImage.setTag(R.id.audio_play, anchor.getUid());
		holder.avatarImage.setOnClickListener(clickListener);
		holder.itemLayout.setOnClickListener(clickListener);
		holder.itemLayout.setTag(R.id.audio_play, anchor.getUid());
		// Visibility is reset on every bind because a recycled row may have been hidden as the
		// current user's own row.
		holder.followButton.setVisibility(View.VISIBLE);

		// Relation 0 or 1 shows the "not following" image, 2 shows "following" and 3 shows the
		// friend image.
		if (anchor.getRelation() == 0 || anchor.getRelation() == 1) {
			holder.followButton.setBackgroundResource(R.drawable.usercard_no_focus_on);
			holder.followButton.setClickable(true);
		} else if (anchor.getRelation() == 2) {
			holder.followButton.setBackgroundResource(R.drawable.usercard_focused_on);
		} else if (anchor.getRelation() == 3) {
			holder.followButton.setBackgroundResource(R.drawable.friend_relation_image);
		}

		holder.followButton.setOnClickListener(clickListener);
		// The button carries its position under R.id.iv_both_follow and its UserBrief under
		// R.id.btn_chatting, which the click listener reads back.
		holder.followButton.setTag(R.id.iv_both_follow, position);
		holder.followButton.setTag(R.id.btn_chatting, anchor);
		// The current user cannot follow themself, so their own row hides the button.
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
		// The avatar and the row get the same UserBrief tag as the button, so all three share one
		// click path.
		holder.avatarImage.setTag(R.id.btn_chatting, anchor);
		holder.itemLayout.setTag(R.id.btn_chatting, anchor);
		return convertView;
	}

	/**
	 * Replaces the loaded bitmap with a rounded copy made by Utils.toRoundBitmap. A failed load is
	 * ignored, and the view keeps whatever it already showed.
	 */
	public class RelationAvatarListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public RelationAvatarListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {
			
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isInCache) {
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0f));
		}

	}

	private class RelationViewHolder {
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
