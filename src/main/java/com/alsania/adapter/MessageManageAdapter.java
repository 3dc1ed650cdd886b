/*
 * Shows a list of UserProfile rows, each with images, name, a gender badge, a text line and a
 * SlipButton for message push. Each bind reads the user at that position and wires the switch so
 * that toggling calls the owning MessageManageActivity's setMessagePush for that user. setMessages
 * replaces the list and refreshes the rows. AvatarLoadListener rounds the loaded avatar bitmap
 * before showing it.
 */
package com.alsania.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.UserProfile;
import com.alsania.ui.MessageManageActivity;
import com.alsania.utils.Utils;
import com.alsania.view.SlipButton;

import java.util.ArrayList;

public class MessageManageAdapter extends BaseAdapter {

	ArrayList<UserProfile> messages;
	private MessageManageActivity activity;
	/**
	 * Shared across getView calls; it refers to the holder of whichever row is being bound at that
	 * moment.
	 */
	private MessageViewHolder holder;
	private ImageLoader imageLoader;

	public MessageManageAdapter(MessageManageActivity activity,
			ArrayList<UserProfile> messages) {
		this.activity = activity;
		this.messages = messages;
		this.imageLoader = ImageLoader.getInstance(activity);
	}

	public void setMessages(ArrayList<UserProfile> messages) {
		this.messages = messages;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reads the list directly, so messages must be set before the list view asks for a count.
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserProfile user = this.messages.get(position);
		final int userId = user.getUserId();
		if (null == convertView) {
			convertView = View.inflate(activity, R.layout.item_message_manage,
					null);
			holder = new MessageViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			holder.nicknameView = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			holder.genderAgeView = (TextView) convertView
					.findViewById(R.id.tv_gender_age);
			holder.levelView = (ImageView) convertView
					.findViewById(R.id.iv_level);
			holder.signatureView = (TextView) convertView
					.findViewById(R.id.tv_shuoshuo);
			holder.followSwitch = (SlipButton) convertView
					.findViewById(R.id.sb_message);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		// The avatar URL is read from getCity and the result is rounded by AvatarLoadListener; the
		// level image URL comes from getCountry.
		imageLoader.displayImage(user.getCity(),
				holder.avatarView,
				new AvatarLoadListener(holder.avatarView));

		imageLoader.displayImage(user.getCountry(), holder.levelView);
		holder.nicknameView.setText(user.getName());
		// A getAge value of 1 selects the male badge background, and any other value the female
		// one.
		if (user.getAge() == 1) {
			holder.genderAgeView.setBackgroundResource(R.drawable.male_age);
		} else {
			holder.genderAgeView.setBackgroundResource(R.drawable.female_age);
		}
		holder.signatureView.setText(user.getAvatar());

		// A rank of 0 shows the switch off, and any other rank shows it on.
		if (user.getRank() == 0) {
			holder.followSwitch.setState(false);
		} else {
			holder.followSwitch.setState(true);
		}
		// A new listener is attached on every bind so a recycled switch reports for the user now
		// shown. Turning it on sends (userId, 0, 4), and turning it off sends (userId, 1, 4).
		holder.followSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void onChanged(boolean checkState) {
				if (checkState) {
					activity.setMessagePush(user.getUserId(), 0, 4);
				} else {
					activity.setMessagePush(user.getUserId(), 1, 4);
				}
			}
		});
		return convertView;
	}

	private class MessageViewHolder {
		ImageView avatarView, levelView;
		TextView nicknameView, genderAgeView, signatureView;
		SlipButton followSwitch;
	}

	/**
	 * Image callback that sets a rounded copy of the loaded bitmap on its view; a failed load
	 * leaves the view as it was.
	 */
	public class AvatarLoadListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public AvatarLoadListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.getRoundedBitmap(response.getBitmap(), 0));
		}
	}

}
