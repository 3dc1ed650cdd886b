/*
 * Shows one row per received gift notification: sender avatar and name, send time, gift icon, name
 * and price, and the value the gift adds. Rows are recycled through a holder kept in the row's
 * tag. The avatar and action button of every row share one click listener, which reads the bound
 * gift from a keyed tag and routes by view id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Gift;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class GiftNotificationAdapter extends BaseAdapter {

	private List<Gift> notifications;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private Context context;

	public GiftNotificationAdapter(Context context, List<Gift> notifications) {
		this.context = context;
		this.notifications = notifications;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the gift.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder;
		// Views are looked up only when a row is first inflated; a reused row takes the cached
		// holder from its tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.gift_notification_cell, null);
			holder = new NotificationViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_gift_notification_send_avatar);
			holder.senderName = (TextView) convertView.findViewById(R.id.tv_gift_send_name);
			holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
			holder.namePrice = (TextView) convertView.findViewById(R.id.tv_gift_name_price);
			holder.beautyChange = (TextView) convertView.findViewById(R.id.tv_gift_beauty_change);
			holder.wealthChange = (TextView) convertView.findViewById(R.id.tv_gift_wealth_change);
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_gift_send_dateline);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}

		Gift gift = notifications.get(position);
		imageLoader.displayImage(gift.getAvatar(), holder.avatar);
		// Stored under a keyed tag so the shared listener can read back the gift bound to this
		// particular row when it is tapped.
		holder.avatar.setTag(R.id.ann_content, gift);
		holder.avatar.setOnClickListener(clickListener);
		holder.senderName.setText(gift.getUsername());
		// The give time is rendered as text by Utils.formatTime.
		holder.sendTime.setText(Utils.formatTime(gift.getGiveTime()));
		imageLoader.displayImage(gift.getImage(), holder.giftIcon);
		holder.actionButton.setTag(R.id.ann_content, gift);
		holder.actionButton.setOnClickListener(clickListener);
		holder.actionButton.setVisibility(View.VISIBLE);
		holder.namePrice.setText(gift.getName() + context.getString(R.string.gift_price) +
				gift.getMoney());
		// A non-empty description is shown as a service-time line. A null or empty one falls back
		// to the beauty-value line.
		if(gift.getDesc() != null && !"".equals(gift.getDesc()))
			holder.beautyChange.setText(
					convertView.getResources().getString(R.string.service_time_add) + gift.getDesc());
		else
			holder.beautyChange.setText(convertView.getResources().getString(
							R.string.beauty_add) + gift.getBeautyValue());
		// On every row the wealth line is hidden and the action button is shown.
		holder.wealthChange.setVisibility(View.GONE);
		return convertView;
	}

	private class NotificationViewHolder {
		private ImageView avatar;
		private TextView senderName;
		private ImageView giftIcon;
		private TextView namePrice;
		private TextView beautyChange;
		private TextView wealthChange;
		private TextView sendTime;
		private Button actionButton;
	}
	/**头像打开名片，按钮打开聊天*/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Gift gift = (Gift) v.getTag(R.id.ann_content);
			Intent intent = null;
			// The avatar opens the sender's card with the fuid under "id". The button opens a chat
			// with the sender's id, avatar, nickname and gender, plus the thanks string under
			// "autosend". Any other id starts nothing.
			switch (v.getId()) {
			case R.id.iv_gift_notification_send_avatar:
				intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", gift.getFuid());
				break;
			case R.id.btn_action:
				intent = new Intent(context, ChatActivity.class);
				intent.putExtra("fuid", gift.getFuid());
				intent.putExtra("favatar", gift.getAvatar());
				intent.putExtra("fnickname", gift.getUsername());
				intent.putExtra("f_gender", gift.getGender());
				intent.putExtra("autosend", context.getString(R.string.gift_for_thanks));
				break;
			default:
				break;
			}
			if(intent != null)
				context.startActivity(intent);
		}
	};
}
