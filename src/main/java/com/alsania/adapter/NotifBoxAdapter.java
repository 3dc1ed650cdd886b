/*
 * Shows a list of notification items. Each row has the sender's avatar, name, time and
 * description, plus buttons or a status line chosen by the item's category. Every clickable view
 * stores the item as a tag under the R.id.btn_action key and uses the one listener passed to the
 * constructor, so that listener can tell which item and which view was clicked. Rows are recycled
 * through a holder, so each category branch sets the visibility of every view it toggles.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.TrendItem;
import com.alsania.utils.Utils;

import java.util.Date;
import java.util.List;

public class NotifBoxAdapter extends BaseAdapter {

	private Context context;
	private List<TrendItem> data;
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader;

	public NotifBoxAdapter(Context context, List<TrendItem> data, View.OnClickListener clickListener) {
		this.context = context;
		this.data = data;
		this.clickListener = clickListener;
		this.imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds one row's views so recycled rows skip findViewById.
	 */
	private class NotifViewHolder {
		ImageView avatar;
		ImageView smallAvatar;
		TextView nameView;
		TextView dateView;
		TextView descView;
		Button enableButton;
		Button disableButton;
		TextView statusView;
		TextView congratsView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotifViewHolder holder;
		if (convertView == null) {
			holder = new NotifViewHolder();
			convertView = View.inflate(context, R.layout.notif_box_dp, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.smallAvatar = (ImageView) convertView.findViewById(R.id.iv_small_avatar);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_dateline);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.enableButton = (Button) convertView.findViewById(R.id.btn_enable);
			holder.disableButton = (Button) convertView.findViewById(R.id.btn_disable);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.congratsView = (TextView) convertView.findViewById(R.id.tv_congratulations);

			convertView.setTag(holder);
		} else {
			holder = (NotifViewHolder) convertView.getTag();
		}

		// The row position indexes the list directly, one item per row.
		TrendItem trendItem = data.get(position);

		imageLoader.displayImage(trendItem.getAvatar(), holder.avatar);
		// Tagging the avatar lets a click on it carry the item to the shared listener.
		holder.avatar.setTag(R.id.btn_action, trendItem);
		holder.avatar.setOnClickListener(clickListener);
		holder.nameView.setText(trendItem.getNickname());
		// The dateline is in seconds. Multiplying by 1000L forces long arithmetic, so a value like
		// 1,700,000,000 becomes milliseconds without overflowing int.
		holder.dateView.setText(Utils.formatDate(new Date(trendItem.getDateline() * 1000L)));
		holder.descView.setText(trendItem.getTrendDesc());
		switch (trendItem.getCategory()) {

			// Category 1 shows both buttons, labelled agree and disagree. Both backgrounds are set
			// again here because categories 4 and 5 give the second button icebreaking_btn_bg,
			// which a recycled row would otherwise keep.
			case 1:
				holder.congratsView.setVisibility(View.GONE);
				holder.smallAvatar.setVisibility(View.GONE);
				holder.enableButton.setVisibility(View.VISIBLE);
				holder.disableButton.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				holder.enableButton.setText(R.string.dp_agree);
				holder.enableButton.setBackgroundResource(R.drawable.icebreaking_btn_bg);
				holder.enableButton.setTag(R.id.btn_action, trendItem);
				holder.enableButton.setOnClickListener(clickListener);
				holder.disableButton.setText(R.string.dp_unagree);
				holder.disableButton.setBackgroundResource(R.drawable.ice_breaking_item_bg);
				holder.disableButton.setTag(R.id.btn_action, trendItem);
				holder.disableButton.setOnClickListener(clickListener);
				break;

			// Categories 2 and 3 hide both buttons and show a status text instead, with the agreed
			// and not-agreed strings respectively.
			case 2:
				holder.congratsView.setVisibility(View.GONE);
				holder.smallAvatar.setVisibility(View.GONE);
				holder.enableButton.setVisibility(View.GONE);
				holder.disableButton.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.dp_hasagree);
				break;

			case 3:
				holder.congratsView.setVisibility(View.GONE);
				holder.smallAvatar.setVisibility(View.GONE);
				holder.enableButton.setVisibility(View.GONE);
				holder.disableButton.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.dp_hasunagree);
				break;
			// Category 4 shows only the second button, relabelled with the send-gift string and
			// given icebreaking_btn_bg.
			case 4:
				holder.congratsView.setVisibility(View.GONE);
				holder.smallAvatar.setVisibility(View.GONE);
				holder.enableButton.setVisibility(View.GONE);
				holder.disableButton.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				holder.disableButton.setText(R.string.dp_sendgift);
				holder.disableButton.setTag(R.id.btn_action, trendItem);
				holder.disableButton.setOnClickListener(clickListener);
				holder.disableButton.setBackgroundResource(R.drawable.icebreaking_btn_bg);
				break;
			// Category 5 also shows the congratulations text and the small avatar with the other
			// user's image, tagged for clicks. It relabels the second button with the update
			// string.
			case 5:
				holder.congratsView.setVisibility(View.VISIBLE);
				holder.smallAvatar.setVisibility(View.VISIBLE);
				holder.enableButton.setVisibility(View.GONE);
				holder.disableButton.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				holder.smallAvatar.setTag(R.id.btn_action, trendItem);
				holder.smallAvatar.setOnClickListener(clickListener);
				imageLoader.displayImage(trendItem.getOtherAvatar(), holder.smallAvatar);
				holder.disableButton.setText(R.string.dp_update);
				holder.disableButton.setTag(R.id.btn_action, trendItem);
				holder.disableButton.setOnClickListener(clickListener);
				holder.disableButton.setBackgroundResource(R.drawable.icebreaking_btn_bg);
				break;
			// Category 6 hides the buttons, status, small avatar and congratulations text, leaving
			// only the common fields.
			case 6:
				holder.congratsView.setVisibility(View.GONE);
				holder.smallAvatar.setVisibility(View.GONE);
				holder.enableButton.setVisibility(View.GONE);
				holder.disableButton.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.GONE);
				break;
		}
		return convertView;
	}
}
