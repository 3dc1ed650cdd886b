/*
 * Shows user search results as rows with a rounded avatar, name, age tag, constellation and intro.
 * Each row also has a chat button that opens ChatActivity with the other user's details. The list
 * can be swapped through updateUsers. Row binding is guarded against a null list or an
 * out-of-range position, and the divider is hidden on the last row.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.ShowInfo;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.List;

public class SearchUserAdapter extends BaseAdapter {

	private List<ShowInfo> users;

	Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	/**
	 * Loaded from preferences at construction and compared with each row's uid to hide chat with
	 * oneself.
	 */
	private com.alsania.domain.UserInfo currentUser;

	public SearchUserAdapter(Context c, List<ShowInfo> list) {
		context = c;
		users = list;
		imageLoader = ImageLoader.getInstance(c);
		// Fetched through the system service from the stored context, which must be non-null.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentUser = PreferenceUtils.loadUser(c);
	}

	/**
	 * Replaces the list reference and redraws. A null list is tolerated by getView but not by
	 * getCount.
	 */
	public void updateUsers(List<ShowInfo> list) {
		users = list;
		notifyDataSetChanged();
	}

	private class SearchUserViewHolder {
		private ImageView avatarImage;
		private TextView nameText;
		private TextView ageText;
		private TextView constellationText;
		private TextView descriptionText;
		private ImageView chatButton;
		private View bottomLine;
	}

	/**
	 * Draws the loaded avatar as a rounded bitmap through Utils.toRoundBitmap. A failed load is
	 * ignored, and the view keeps its previous image.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public AvatarImageListener(ImageView iv) {
			imageView = iv;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {

			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0f));

		}

	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchUserViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_user_cell, null);
			viewHolder = new SearchUserViewHolder();
			viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.iv_search_user_avatar);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_search_user_name);
			viewHolder.ageText = (TextView) convertView.findViewById(R.id.tv_search_user_age);
			viewHolder.constellationText = (TextView) convertView.findViewById(R.id.tv_search_user_constellation);
			viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.tv_search_user_description);
			viewHolder.chatButton = (ImageView) convertView.findViewById(R.id.iv_btn_chat);
			viewHolder.bottomLine = convertView.findViewById(R.id.view_bottom_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchUserViewHolder) convertView.getTag();
		}

		// Binding is skipped for a null or empty list or an out-of-range position, leaving the
		// recycled view's old contents.
		if (users != null && users.size() > 0 && position < users.size()) {
			final ShowInfo u = users.get(position);
			imageLoader.displayImage(u.getAvatar(), viewHolder.avatarImage, new AvatarImageListener(viewHolder.avatarImage));
			viewHolder.nameText.setText(u.getNickname());

			// An age of -1 leaves the age view untouched. Otherwise gender AppPrefs.GENDER_MALE
			// picks the male tag and background, and every other gender picks the female ones.
			int age = Utils.getAge(u.getBirthday());
			if (age != -1) {
				if (u.getGender() == AppPrefs.GENDER_MALE) {
					viewHolder.ageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_card_male_tag, 0);
					viewHolder.ageText.setText(age + "");
					viewHolder.ageText.setBackgroundResource(R.drawable.male_age_bg);
				} else {
					viewHolder.ageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.user_card_female_tag, 0);
					viewHolder.ageText.setText(age + "");
					viewHolder.ageText.setBackgroundResource(R.drawable.female_age_bg);
				}
			}
			// Appends the character "座" to the constellation name returned for the birthday.
			viewHolder.constellationText.setText(Utils.getConstellation(u.getBirthday()) + "座");
			viewHolder.descriptionText.setText(u.getIntro());
			// Chat is offered only for other users, and the current user's own row hides the
			// button.
			if (u.getUid() != currentUser.getUserId()) {

				viewHolder.chatButton.setVisibility(View.VISIBLE);
				// A new listener per bind captures this row's final user, so a recycled button
				// always opens chat with the user now shown. Uid, avatar, nickname and gender are
				// passed as extras.
				viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("fuid", u.getUid());
						intent.putExtra("favatar", u.getAvatar());
						intent.putExtra("fnickname", u.getNickname());
						intent.putExtra("f_gender", u.getGender());
						context.startActivity(intent);
					}
				});
			} else {
				viewHolder.chatButton.setVisibility(View.GONE);
			}
		}
		// Only the last row hides its bottom divider. Every other row restores it, since views are
		// recycled.
		if (null != users && position == users.size() - 1) {
			viewHolder.bottomLine.setVisibility(View.GONE);
		} else {
			viewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
