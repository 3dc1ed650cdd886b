/*
 * Shows a list of users with avatar, nickname, gender and age badge and intro, plus an optional
 * follow button. Views carry their data in tags: the avatar and the follow button hold the
 * ShowInfo, and the follow button also holds its row position. One shared click listener reads
 * those tags. An avatar tap opens CardActivity, and a button tap asks the host screen to change
 * the follow state. The host is passed as a plain Object, and only a RelationFansActivity or
 * FansFragment host reacts to follow taps.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.ShowInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.fragments.FansFragment;
import com.alsania.ui.relation.RelationFansActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class RelationFansAdapter extends BaseAdapter
{

	private Context context;
	private List<ShowInfo> users;

	/**
	 * Fixed at construction; when true, each row's follow button is shown and styled by the user's
	 * relation value.
	 */
	private boolean showFollow;

	ImageLoader imageLoader;

	/**
	 * The screen that owns the list; follow clicks are routed to it according to its runtime type.
	 */
	private Object host;

	public RelationFansAdapter(Context context, List<ShowInfo> users, Object host,
			boolean showFollow)
	{
		this.context = context;
		this.users = users;
		this.host = host;

		this.showFollow = showFollow;

		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount()
	{
		return users.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return users.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		RelationHolder holder;
		if (convertView == null)
		{
			holder = new RelationHolder();
			convertView = View.inflate(context,
					R.layout.relation_lv_prase_item, null);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_relation_prase_avatar);
			holder.nicknameView = (TextView) convertView
					.findViewById(R.id.tv_relation_prase_nickname);
			holder.genderAgeView = (TextView) convertView
					.findViewById(R.id.tv_relation_prase_gender_age);
			holder.signatureView = (TextView) convertView
					.findViewById(R.id.tv_relation_prase_shuoshuo);
			holder.followButton = (Button) convertView
					.findViewById(R.id.iv_both_follow);
			convertView.setTag(holder);
		} else
		{
			holder = (RelationHolder) convertView.getTag();
		}

		ShowInfo user = users.get(pos);
		// The listener keeps the ImageView, not the user, and rounds the bitmap itself when it
		// arrives.
		imageLoader.displayImage(user.getAvatar(), holder.avatarView,
				new AvatarImageListener(holder.avatarView));
		// Tags on one view are kept apart by ID keys; R.id.btn_chatting holds the user on both the
		// avatar and the button, and the click listener reads it from there.
		holder.avatarView.setTag(R.id.audio_play, user.getUid());
		holder.avatarView.setOnClickListener(itemClickListener);

		if (showFollow)
		{
			holder.followButton.setVisibility(View.VISIBLE);
			// Relation 0 or 1 shows the not-followed image, 2 the followed image and 3 the friend
			// image; other values leave the background as it was.
			if (user.getRelation() == 0 || user.getRelation() == 1)
			{
				holder.followButton
						.setBackgroundResource(R.drawable.usercard_no_focus_on);
			} else if (user.getRelation() == 2)
			{
				holder.followButton
						.setBackgroundResource(R.drawable.usercard_focused_on);
			} else if (user.getRelation() == 3)
			{
				holder.followButton
						.setBackgroundResource(R.drawable.friend_relation_image);
			}
			holder.followButton.setOnClickListener(itemClickListener);
			// The position tag is set only on the follow button, so an avatar click reads position
			// 0.
			holder.followButton.setTag(R.id.iv_both_follow, pos);
			holder.followButton.setTag(R.id.btn_chatting, user);
		}

		// Gender 1 gets the male style; any other value, including 0, gets the female style.
		if (user.getGender() == 1)
		{
			holder.genderAgeView.setBackgroundResource(R.drawable.male_age_bg);
			holder.genderAgeView.setText("" + Utils.getAge(user.getBirthday()));
			holder.genderAgeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.user_card_male_tag, 0);
		} else
		{
			holder.genderAgeView
					.setBackgroundResource(R.drawable.female_age_bg);
			holder.genderAgeView.setText("" + Utils.getAge(user.getBirthday()));
			holder.genderAgeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.user_card_female_tag, 0);
		}
		holder.nicknameView.setText(user.getNickname());
		holder.signatureView.setText(user.getIntro());
		holder.avatarView.setTag(R.id.btn_chatting, user);
		return convertView;
	}

	View.OnClickListener itemClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			// Stays 0 when the view has no position tag, as is the case for the avatar.
			int position = 0;
			if (v.getTag(R.id.iv_both_follow) != null)
			{
				position = (Integer) v.getTag(R.id.iv_both_follow);
			}
			ShowInfo user = null;
			if (v.getTag(R.id.btn_chatting) != null)
			{
				user = (ShowInfo) v.getTag(R.id.btn_chatting);
			}
			// A view without a user tag is ignored.
			if (user == null)
			{
				return;
			}
			switch (v.getId())
			{
				case R.id.iv_relation_prase_avatar:
					Intent cardIntent = new Intent(context,
							CardActivity.class);
					cardIntent.putExtra("id", user.getUid());
					context.startActivity(cardIntent);
					break;
				case R.id.iv_both_follow:
					int newStatus;

					// Relation 0 or 1 requests state 1 and every other value requests state 2; for
					// example, a user at 3 sends 2.
					int currentStatus = user.getRelation();
					if (currentStatus == 0 || currentStatus == 1)
					{
						newStatus = 1;
					} else
					{
						newStatus = 2;
					}
					// Hosts of any other type get no call, so for them the tap does nothing.
					if (host instanceof RelationFansActivity)
					{
						((RelationFansActivity) host).changeFollowState(newStatus,
								user.getUid(), position);
					} else if (host instanceof FansFragment)
					{
						((FansFragment) host).changeFollow(newStatus,
								user.getUid(), position);
					}
					break;
			}
		}
	};

	private class RelationHolder
	{
		ImageView avatarView;
		TextView nicknameView;
		TextView genderAgeView;
		TextView signatureView;
		Button followButton;
	}

	public class AvatarImageListener implements ImageLoader.ImageListener
	{

		private ImageView avatarView;

		public AvatarImageListener(ImageView avatarView)
		{
			this.avatarView = avatarView;
		}

		/**
		 * Load failures are ignored, and the avatar keeps whatever it showed before.
		 */
		@Override
		public void onErrorResponse(VolleyError arg0)
		{

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
		{
			// The bitmap goes through Utils.toRoundBitmap, with 0f as its second argument, before
			// it is shown.
			avatarView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0f));
		}
	}

}
