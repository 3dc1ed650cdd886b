/*
 * Renders an army ranking list in two modes chosen by rankType. Values 2 and 3 show anchor avatars
 * and nicknames and open the entry's audio room on tap. Any other value shows army icons and
 * names, logs a click event and opens TeamPersonActivity. Row 0 is a podium for the first three
 * members, with first place in the center, second on the left and third on the right, and each
 * later row n shows members index n + 2. updateData swaps both the list and the mode and then
 * redraws.
 */
package com.alsania.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.ArmyInfo;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.army.ArmyBadgeView;

import java.util.ArrayList;

public class ArmyRankAdapter extends BaseAdapter {

	private Context context = null;
	private ArrayList<ArmyInfo> members = null;

	/**
	 * Selects the display mode. Every branch in getView and in the click handlers tests for 2 or
	 * 3, and treats every other value as army mode.
	 */
	private int rankType;

	/**
	 * 构造
	 */
	public ArmyRankAdapter(Context context, ArrayList<ArmyInfo> members,
			int type) {
		super();
		this.context = context;
		this.members = members;
		this.rankType = type;
	}

	/**
	 * Logs a Click event in category "Army" on page "ArmyRankList", with type "Total" and the army
	 * id as parameters. Only the army-mode click paths call it.
	 */
	private void reportArmyClick(int army) {
		Tracker.getInstance().track(
				TrackEventBuilder.create().withCategory("Army")
						.withPage("ArmyRankList").withAction("Army")
						.withType(EventType.Click)
						.withParam("type", "Total")
						.withParam("army", army).getEvent());
	}

	/**
	 * 暴露给外部更新数据的
	 */
	public void updateData(ArrayList<ArmyInfo> list, int type) {
		// The list and the mode are replaced together before the redraw, so rows are never bound
		// with a new list under the old mode.
		this.members = list;
		this.rankType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// the first row holds the top three, every further row one entry
		return (members.size() < 3 ? 1 : (members.size() - 2));
	}

	@Override
	public Object getItem(int position) {
		if (members != null) {
			return members.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Row 0 is the podium (type 0), and every other row is a list entry (type 1), matching the
		// two types reported by getViewTypeCount.
		if (position == 0) {
			type = 0;
		} else {
			type = 1;
		}
		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ArmyRankViewHolder viewHolder;
		// Podium branch: first place goes to the center slot, second to the left and third to the
		// right.
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				viewHolder = new ArmyRankViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_army_main_listview_first, parent, false);
				viewHolder.leftIcon = (ImageView) convertView
						.findViewById(R.id.imageView_army_listview_first_icon_left);
				viewHolder.centerIcon = (ImageView) convertView
						.findViewById(R.id.imageView_army_listview_first_icon_center);
				viewHolder.rightIcon = (ImageView) convertView
						.findViewById(R.id.imageView_army_listview_first_icon_right);

				viewHolder.leftName = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_name_left);
				viewHolder.rightName = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_name_right);
				viewHolder.centerName = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_name_center);
				viewHolder.leftArmyOrRank = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_left_shouhu);
				viewHolder.rightArmyOrRank = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_right_shouhu);
				viewHolder.centerArmyOrRank = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_center_shouhu);
				viewHolder.leftContribution = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_left_contribution);
				viewHolder.rightContribution = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_right_contribution);
				viewHolder.centerContribution = (TextView) convertView
						.findViewById(R.id.textView_army_listview_first_center_contribution);
				viewHolder.secondLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_army_listvie_first_second);
				viewHolder.firstLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_army_listvie_first_first);
				viewHolder.thirdLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_army_listvie_first_third);
				viewHolder.leftBadge=(ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_left);
				viewHolder.centerBadge=(ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_center);
				viewHolder.rightBadge=(ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_right);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ArmyRankViewHolder) convertView.getTag();
			}
			final ArmyInfo first;
			final ArmyInfo second;
			final ArmyInfo third;
			// The center slot is filled only when at least one member exists. With an empty list,
			// the center views keep whatever they held from inflation or a previous bind.
			if (members.size() > 0) {
				first = members.get(0);
				viewHolder.centerBadge.setBadgeInfo(first.getArmyLevel(),first.getArmyName(),first.getBadgeUrl());
				// The listener captures the current first member, so it is set again on every bind
				// to follow list changes.
				viewHolder.firstLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (rankType == 2 || rankType == 3) {
							AudioShowActivity.launch(context,first.getRoomId(),first.getRoomSource());
						}else{
							reportArmyClick(first.getArmyId());
							Intent intent = new Intent(
									context,
									TeamPersonActivity.class);
							intent.putExtra("jid",
									first.getArmyId());
							intent.putExtra("name",
									first.getArmyName());
							context.startActivity(intent);
						}
					}
				});
				if (rankType == 2 || rankType == 3) {
					ImageLoadHelper.loadImageCircleNoCache(context, first.getAnchorUrl(), viewHolder.centerIcon);
					// In anchor mode the contribution is formatted through the army_contribute
					// string, and coloring starts at index 3, so the first three characters keep
					// their default color. In army mode, the bare number is tinted from index 0.
					String text=String.format(context.getString(R.string.army_contribute), first.getConValue());
					setColoredText(viewHolder.centerContribution,"#e22f5a",text, 3, text.length());
					viewHolder.centerName.setText(first.getNickName());
				}else{
					ImageLoadHelper.loadImageCircleNoCache(context, first.getArmyIconUrl(), viewHolder.centerIcon);
					viewHolder.centerName.setText(first.getArmyName());
					String text = first.getConValue()+ "";
					setColoredText(viewHolder.centerContribution,"#e22f5a",text, 0, text.length());
				}
				// The army-or-rank line is hidden for every filled podium slot.
				viewHolder.centerArmyOrRank
						.setVisibility(View.GONE);
			}
			if (members.size() > 1) {
				second = members.get(1);
			} else {
				second = null;
			}
			if (members.size() > 2) {
				third = members.get(2);
			} else {
				third = null;
			}
			// Final copies are made so the anonymous listener can read them. In anchor mode the
			// captured room id is the one launched.
			if (second != null) {
				viewHolder.leftBadge.setBadgeInfo(second.getArmyLevel(),second.getArmyName(),second.getBadgeUrl());
				final int type = second.getRoomId();
				final int armyid = second.getArmyId();
				final String armyname = second.getArmyName();
				final ArmyInfo itme = second;
				viewHolder.secondLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View arg0) {
						if (rankType == 2 || rankType == 3) {
							AudioShowActivity.launch(context,type,itme.getRoomSource());
						} else {
							reportArmyClick(armyid);
							Intent intent = new Intent(
									context,
									TeamPersonActivity.class);
							intent.putExtra("jid", armyid);
							intent.putExtra("name", armyname);
							context.startActivity(intent);
						}
					}
				});
				String text;
				if (rankType == 2 || rankType == 3) {
					ImageLoadHelper.loadImageCircleNoCache(context, second
							.getAnchorUrl(), viewHolder.leftIcon);
					viewHolder.leftName.setText(second.getNickName());
					text = String.format(context.getString(R.string.army_contribute), second.getConValue());
					setColoredText(viewHolder.leftContribution,"#e22f5a",text, 3, text.length());
				} else {
					ImageLoadHelper.loadImageCircleNoCache(context, second
							.getArmyIconUrl(), viewHolder.leftIcon);
					viewHolder.leftName.setText(second.getArmyName());
					text = second.getConValue() + "";
					setColoredText(viewHolder.leftContribution,"#e22f5a",text, 0, text.length());
				}
				viewHolder.leftArmyOrRank.setVisibility(View.GONE);
			}
			// The third slot is bound the same way as the second, but into the right-hand views
			// and thirdLayout.
			if (third != null) {
				viewHolder.rightBadge.setBadgeInfo(third.getArmyLevel(),third.getArmyName(),third.getBadgeUrl());
				final int type = third.getRoomId();
				final int armyId = third.getArmyId();
				final String armyName = third.getArmyName();
				final ArmyInfo itme =third;
				viewHolder.thirdLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (rankType == 2 || rankType == 3) {
							AudioShowActivity.launch(context,type,itme.getRoomSource());
						} else {
							reportArmyClick(armyId);
							Intent intent = new Intent(
									context,
									TeamPersonActivity.class);
							intent.putExtra("jid", armyId);
							intent.putExtra("name", armyName);
							context.startActivity(intent);
						}
					}
				});
				String text;
				if (rankType == 2 || rankType == 3) {
					ImageLoadHelper.loadImageCircleNoCache(context, third
							.getAnchorUrl(), viewHolder.rightIcon);
					viewHolder.rightName.setText(third.getNickName());
					text =String.format(context.getString(R.string.army_contribute), third.getConValue());
					setColoredText(viewHolder.rightContribution,"#e22f5a",text, 3, text.length());
				} else {
					ImageLoadHelper.loadImageCircleNoCache(context, third
							.getArmyIconUrl(), viewHolder.rightIcon);
					viewHolder.rightName.setText(third.getArmyName());
					text = third.getConValue() + "";
					setColoredText(viewHolder.rightContribution,"#e22f5a", third.getConValue() + "", 0, text.length());
				}
				viewHolder.rightArmyOrRank.setVisibility(View.GONE);
			}
		} else {
			// Non-podium rows inflate a mode-specific layout, make its mode-specific block
			// visible, and look up the name, contribution and badge views by that layout's ids.
			if (convertView == null) {
				viewHolder = new ArmyRankViewHolder();
				// Rows after the podium only exist when there are at least four members (getCount
				// returns size - 2 ≥ 2), so this check holds for every such row.
				if (members.size() > 3) {
					if (rankType == 2 || rankType == 3) {
						convertView = LayoutInflater.from(context).inflate(R.layout.item_army_listview2, parent, false);
						convertView.findViewById(R.id.rl_item_army_girl).setVisibility(View.VISIBLE);
						viewHolder.listContribution = (TextView) convertView.findViewById(R.id.textView_item_army_listview_contribution);
						viewHolder.listArmyName = (TextView) convertView.findViewById(R.id.textView_item_army_listview_armyname);
						viewHolder.listBadge=(ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge);
					} else {
						convertView = LayoutInflater.from(context).inflate(R.layout.item_army_listview, parent, false);
						convertView.findViewById(R.id.rl_item_army).setVisibility(View.VISIBLE);
						viewHolder.listArmyName = (TextView) convertView.findViewById(R.id.textView_item_army_listview_armyname_army);
						viewHolder.listBadge=(ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_army);
						viewHolder.listContribution = (TextView) convertView.findViewById(R.id.textView_item_army_listview_contribution_army);
					}
					// The icon and rank views use the same ids in both layouts.
					viewHolder.listIcon = (ImageView) convertView.findViewById(R.id.imageView_item_army_listview);
					viewHolder.listRank = (TextView) convertView.findViewById(R.id.textView_item_army_listview_left);
					convertView.setTag(viewHolder);
				}
			} else {
				viewHolder = (ArmyRankViewHolder) convertView.getTag();
			}
			if (members.size() > 3) {
				// Row n shows members index n + 2. For example, row 1 shows members index 3, and
				// the rank text comes from getRank rather than from the row position.
				ArmyInfo item = members.get(position + 2);
				viewHolder.listRank.setText(members.get(position + 2).getRank() + "");
				viewHolder.listBadge.setBadgeInfo(item.getArmyLevel(),item.getArmyName(),item.getBadgeUrl());
				if (rankType == 2 || rankType == 3) {
					viewHolder.listArmyName.setText(item.getNickName());
					ImageLoadHelper.loadImageCircleNoCache(context, item.getAnchorUrl(), viewHolder.listIcon);
					viewHolder.listContribution.setText(item
							.getConValue() + "");
				} else {
					viewHolder.listArmyName.setText(item.getArmyName());
					ImageLoadHelper.loadImageCircleNoCache(context, item.getArmyIconUrl(), viewHolder.listIcon);
					viewHolder.listContribution.setText(item
							.getConValue() + "");
				}
				// This listener looks up members.get(position + 2) when the tap happens, so it
				// reads the list held at that moment rather than a captured item.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rankType == 2 || rankType == 3) {
							AudioShowActivity.launch(context, members.get(position + 2).getRoomId(), members.get(position + 2).getRoomSource());
						} else {
							reportArmyClick(members.get(position + 2).getArmyId());
							Intent intent = new Intent(context,TeamPersonActivity.class);
							intent.putExtra("jid", members.get(position + 2).getArmyId());
							intent.putExtra("name", members.get(position + 2).getArmyName());
							context.startActivity(intent);
						}
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Parses key as a color string and tints characters start up to end of content. Example:
	 * "1234" with start 0 and end 4 colors all four digits. SPAN_EXCLUSIVE_INCLUSIVE makes text
	 * inserted at the end of the span take the color too.
	 */
	private void setColoredText(TextView main, String key,
			String content, int start, int end) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(key));
		ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		main.setText(ssb);

	}

	/**
	 * One holder class serves both row types: the podium uses the left, center and right fields
	 * plus the badges, and list rows use the list fields and listBadge.
	 */
	class ArmyRankViewHolder {
		// listview三个item
		private TextView leftName;
		private TextView rightName;
		private TextView centerName;
		private TextView leftArmyOrRank;
		private TextView rightArmyOrRank;
		private TextView centerArmyOrRank;
		private TextView leftContribution;
		private TextView rightContribution;
		private TextView centerContribution;

		private RelativeLayout secondLayout;
		private RelativeLayout firstLayout;
		private RelativeLayout thirdLayout;

		private ImageView leftIcon;
		private ImageView centerIcon;
		private ImageView rightIcon;

		// listview中的一个item
		private TextView listRank;
		private ImageView listIcon;
		private TextView listArmyName;
		private TextView listContribution;

		private ArmyBadgeView listBadge;
		private ArmyBadgeView leftBadge;
		private ArmyBadgeView centerBadge;
		private ArmyBadgeView rightBadge;
	}

}
