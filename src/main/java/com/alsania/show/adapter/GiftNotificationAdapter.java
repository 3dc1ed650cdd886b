/*
 * Lists received-gift notifications from RankUser records, showing the sender's avatar, name and
 * time, the gift picture, the price, and the red-ticket and quantity gains. One shared click
 * listener reads the record stored under the ann_content tag on the tapped view. It then opens
 * either the sender's card or a chat with a thank-you message ready to send. The reply button
 * appears only when the viewer's id equals the ownerId passed to the constructor.
 */
package com.alsania.show.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.RankUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 消息盒子的adapter
 * 
 */
public class GiftNotificationAdapter extends BaseAdapter {

	private ImageLoader imageLoader;

	private ArrayList<RankUser> items;

	private LayoutInflater inflater;

	private Activity activity;

	private int ownerId;

	private int myId;

	public GiftNotificationAdapter(ArrayList<RankUser> items, Activity activity, int ownerId) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.items = items;
		imageLoader = ImageLoader.getInstance(activity);
		this.ownerId = ownerId;
		// Read once from the stored user's getRoomTime and compared with ownerId in getView; it is
		// not re-read if the stored user changes later.
		this.myId = PreferenceUtils.loadUser(activity).getRoomTime();
	}

	public RankUser getNotification(int position) {
		return this.items.get(position);
	}

	@Override
	public int getCount() {
		// Precondition: items is non-null, since size() is called on it directly.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getNotification(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder;
		// Child views are looked up only on first inflation; recycled rows get them from the
		// holder stored as the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gift_notification_cell, null);
			holder = new NotificationViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_gift_notification_send_avatar);
			holder.sendNameView = (TextView) convertView.findViewById(R.id.tv_gift_send_name);
			holder.giftIconView = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_gift_name_price);
			holder.beautyView = (TextView) convertView.findViewById(R.id.tv_gift_beauty_change);
			holder.wealthView = (TextView) convertView.findViewById(R.id.tv_gift_wealth_change);
			holder.datelineView = (TextView) convertView.findViewById(R.id.tv_gift_send_dateline);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);

			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}

		RankUser indexInfo = getNotification(position);
		// 加载头像
		imageLoader.displayImage(indexInfo.avatar, holder.avatarView, new AvatarLoadListener(holder.avatarView));

		// The record is tagged under ann_content on both clickable views, so the single
		// clickListener can tell which row was tapped without knowing positions.
		holder.avatarView.setTag(R.id.ann_content, indexInfo);
		holder.avatarView.setOnClickListener(clickListener);

		holder.sendNameView.setText(indexInfo.nickname);
		// indexInfo.time is given to Date as milliseconds since the epoch.
		holder.datelineView.setText(Utils.formatDate(new Date(indexInfo.time)));
		// 加载送出礼物缩略图
		imageLoader.displayImage(indexInfo.picUrl, holder.giftIconView);

		holder.actionButton.setTag(R.id.ann_content, indexInfo);
		holder.actionButton.setOnClickListener(clickListener);
		// Set on every bind, so recycled rows never keep a stale visibility.
		holder.actionButton.setVisibility(myId == ownerId ? View.VISIBLE : View.GONE);

		holder.priceView.setText(indexInfo.levelName + activity.getString(R.string.gift_price)
				+ indexInfo.price);
		holder.beautyView.setText("红票 +" + indexInfo.addValue);
		holder.wealthView.setText("数量      +" + indexInfo.giftCount);
		return convertView;
	}

	/**
	 * Child views of one cell, kept as that row's tag.
	 */
	private class NotificationViewHolder {
		private ImageView avatarView;
		private TextView sendNameView;
		private ImageView giftIconView;
		private TextView priceView;
		private TextView beautyView;
		private TextView wealthView;
		private TextView datelineView;
		private Button actionButton;
	}

	public class AvatarLoadListener implements ImageLoader.ImageListener {

		private ImageView avatarView;

		public AvatarLoadListener(ImageView imageView) {
			this.avatarView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
			// Each response is passed through Utils.getRoundedBitmap with argument 0f before it is
			// shown.
			avatarView.setImageBitmap(Utils.getRoundedBitmap(imageContainer.getBitmap(), 0f));
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// intent stays null only on the default branch, which returns before startActivity.
			Intent intent = null;
			RankUser indexInfo = (RankUser) (v.getTag(R.id.ann_content));
			// The view id picks the action. The avatar opens CardActivity with the sender's id.
			// The action button opens ChatActivity with the sender's details and a thanks string
			// under autosend.
			switch (v.getId()) {
			case R.id.iv_gift_notification_send_avatar:
				intent = new Intent(activity, CardActivity.class);
				intent.putExtra("id", indexInfo.fromUid);
				break;
			case R.id.btn_action:
				intent = new Intent(activity, ChatActivity.class);
				intent.putExtra("fuid", indexInfo.fromUid);
				intent.putExtra("favatar", indexInfo.avatar);
				intent.putExtra("fnickname", indexInfo.nickname);
				intent.putExtra("f_gender", indexInfo.gender);
				intent.putExtra("autosend", activity.getString(R.string.gift_for_thanks));
				break;
			default:
				return;
			}

			activity.startActivity(intent);
		}
	};
}
