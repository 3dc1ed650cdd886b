/*
 * Binds a list of ContributorInfo records to list rows. Each row shows a circular image, an
 * HTML-escaped label followed by the score in coloured text, a badge, and one of two icons
 * depending on whether it is the last row. setItems replaces the list and triggers a redraw.
 * getView reuses inflated rows through a holder stored in the view's tag, and tapping a row opens
 * TeamPersonActivity with values taken from that row's record.
 */
package com.alsania.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.ContributorInfo;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.view.army.ArmyBadgeView;

import java.util.List;

public class ArmySearchAdapter extends BaseAdapter {
	private List<ContributorInfo> items;
	private Context context;

	public ArmySearchAdapter(Context context,Activity v) {
		this.context = context;

	}

	public void setItems(List<ContributorInfo> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 when items is null or empty, so the list shows nothing until setItems is
		// called.
		if (items != null && items.size() > 0) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, there is no null guard here, so this throws if items has not been set.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArmySearchViewHolder holder;
		// Only new rows are inflated and looked up. Recycled rows reuse the holder saved in their
		// tag, which avoids repeating the findViewById calls.
		if (convertView == null) {
			holder = new ArmySearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_army_item, parent, false);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_team_group_icon);
			holder.firstFgIcon = (ImageView) convertView
					.findViewById(R.id.iv_search_army_fg1);
			holder.secondFgIcon = (ImageView) convertView
					.findViewById(R.id.iv_search_army_fg2);
			holder.levelBadge = (ArmyBadgeView) convertView
					.findViewById(R.id.layout_team_group_level);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_team_group_nickName);
			convertView.setTag(holder);
		} else {
			holder = (ArmySearchViewHolder) convertView.getTag();
		}

		final ContributorInfo info = items.get(position);

		// The getAvatar value is escaped before Html.fromHtml, so a character like < shows
		// literally instead of being read as markup. Only the score gets the font tag: "a<b" with
		// score 5 shows as a<b(5), with 5 in pink.
		String str = TextUtils.htmlEncode(String.valueOf(info.getAvatar())) + "(<font color=\"#e53b77\">"
				+ info.getScore() + "</font>)";

		holder.nameText.setText(Html.fromHtml(str));
		holder.levelBadge.setBadgeInfo(info.getRank(), info.getAvatar(), info.getSignature());
		ImageLoadHelper.loadImageCircleNoCache(context, info.getNickname(),
				holder.avatar);
		// With 3 items, only position 2 shows the second icon. Both branches set both visibilities
		// because a recycled row could otherwise keep the icon from its previous position.
		if (position == items.size() -1) {//list foot
			holder.firstFgIcon.setVisibility(View.GONE);
			holder.secondFgIcon.setVisibility(View.VISIBLE);
		} else {
			holder.firstFgIcon.setVisibility(View.VISIBLE);
			holder.secondFgIcon.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind so a recycled row opens the record it now shows,
		// not the one it first displayed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TeamPersonActivity.class);
				intent.putExtra("jid", info.getFans());
				intent.putExtra("name", info.getAvatar());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ArmySearchViewHolder {
		ImageView avatar;
		ImageView firstFgIcon;
		ImageView secondFgIcon;
		TextView nameText;
		ArmyBadgeView levelBadge;
	}
}
