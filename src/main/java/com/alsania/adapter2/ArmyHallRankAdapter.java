/*
 * Feeds a ranking list whose first row is a podium header for the first three ArmyInfo entries,
 * with each later row showing one further entry. The constructor and updateData copy the given
 * list into the adapter's own ArrayList. The type field decides everywhere whether an entry is
 * shown as an anchor or as an army. Types 2 and 3 show a nickname and anchor image and enter a
 * room on tap; any other type shows the army name and icon and opens the army page after a login
 * check. getCount, getItemViewType and getView must agree on the offset: the header sits at
 * position 0 and plain row p shows entry p + 2.
 */
package com.alsania.adapter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.ArmyInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.view.army.ArmyBadgeView;

import java.util.ArrayList;

/**
 * Army ranking list: the top three in a header row, the rest as plain rows.
 */
public class ArmyHallRankAdapter extends BaseAdapter{
	/**
	 * Used to inflate views, read strings, load images and start activities; tap handlers also
	 * cast it to Activity for the login check.
	 */
	private Context context;
	/**
	 * Owned by the adapter and filled by copying, so changes to the caller's list reach it only
	 * through updateData.
	 */
	private ArrayList<ArmyInfo> items = new ArrayList<ArmyInfo>();
	/**
	 * 2 or 3 means anchor display and any other value means army display. Tap handlers read this
	 * field when tapped, so they follow the type in force at that moment.
	 */
	private int type;

	public ArmyHallRankAdapter(Context context,ArrayList<ArmyInfo> list,int type) {
		this.context = context;
		this.items.clear();
		// A null list leaves the adapter empty, but getCount still returns 1, so an empty header
		// is drawn.
		if(list!=null){
			this.items.addAll(list);
		}
		this.type = type;
	}
	/**
	 * Reports a click event with category Army, page ArmyRankList, the fixed type parameter Total
	 * and the army id.
	 */
	private void trackArmyClick(int armyId){
		Tracker.getInstance().track(TrackEventBuilder.create()
				.withCategory("Army").withPage("ArmyRankList").withAction("Army").withType(EventType.Click)
				.withParam("type","Total").withParam("army",armyId)
				.getEvent());
	}

	/**
	 * Blanks one podium slot that has no entry. Text, avatar and tap handler are removed so a
	 * reused header does not show or open a previous army.
	 */
	private void clearSlot(TextView name, ImageView avatar, TextView contribution, LinearLayout layout){
		name.setText("");
		avatar.setImageDrawable(null);
		contribution.setText("");
		layout.setOnClickListener(null);
	}

	/**
	 * Entries and type are replaced together before the redraw. Since type picks the view type of
	 * plain rows, changing it also switches which row layout the list reuses.
	 */
	public void updateData(ArrayList<ArmyInfo> list,int type){
		this.items.clear();
		if(list!=null){
			this.items.addAll(list);
		}
		this.type = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The first row is the header that shows up to three items, so the count is one header
		// plus items.size() - 3 plain rows. Any list of three or fewer still yields one row: 0
		// items give 1, 5 items give 3 (header, ranks four and five).
		return items.size() < 3 ? 1 : items.size() - 2;
	}
	@Override
	public int getViewTypeCount() {
		// The three types are the header, the anchor row and the army row. The list keeps a
		// recycle pool per view type, so a row inflated with one layout is only handed back for
		// positions of the same type.
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		// Position 0 always uses the header layout and every other position the plain-row layout
		// of the current type; getViewTypeCount must stay 3 to match.
		return position == 0 ? 0 : ((type==2||type==3) ? 1 : 2);
	}
	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The header is filled from items 0, 1 and 2 as far as they exist. Slots with no item have
		// their name, avatar, contribution and click target cleared.
		if (getItemViewType(position) == 0) {
			ArmyRankViewHolder holder;
			if (convertView == null) {
				holder = new ArmyRankViewHolder();
				// Inflating with the parent and false applies the list's layout params without
				// attaching the view. The background work below runs only when a header is
				// inflated, not on every bind of a reused header.
				convertView = LayoutInflater.from(context).inflate(R.layout.ranking_list_army_header, parent, false);
				
				// The corner radius is scaled to the bitmap width as 13/360 of it. The division is
				// integer and happens first, so a 720 px bitmap gives 2 * 13 = 26, while anything
				// under 360 px gives 0.
				int w = 13;
				// The source bitmap is decoded from the app's resources each time a header is
				// inflated.
				Bitmap src = BitmapFactory.decodeResource(ShowSelfApp.getInstance()
						.getResources(), R.drawable.ranking_list_anchor_bg);
				Bitmap dst = Utils.getRoundedCornerBitmap(src, src.getWidth()
						/ 360 * w);
				BitmapDrawable bd = new BitmapDrawable(dst);
				View view = convertView.findViewById(R.id.ranking_list_bg);
				view.setBackground(bd);
				holder.runnerUpAvatar = convertView
						.findViewById(R.id.iv_ranking_list_runner_up_avatar);
				holder.championAvatar = convertView
						.findViewById(R.id.iv_ranking_list_champion_avatar);
				holder.thirdWinnerAvatar = convertView
						.findViewById(R.id.iv_ranking_list_third_winner_avatar);
				holder.runnerUpName = convertView
						.findViewById(R.id.tv_ranking_list_runner_up_name);
				holder.thirdWinnerName = convertView
						.findViewById(R.id.tv_ranking_list_third_winner_name);
				holder.championName = convertView
						.findViewById(R.id.tv_ranking_list_champion_name);
				holder.secondContribution = convertView
						.findViewById(R.id.tv_second_contribution);
				holder.thirdContribution = convertView
						.findViewById(R.id.tv_third_contribution);
				holder.firstContribution = convertView
						.findViewById(R.id.tv_first_contribution);
				holder.secondLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_ranking_list_second);
				holder.championLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_ranking_list_champion);
				holder.thirdLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_ranking_list_third);
				holder.leftBadge = convertView.findViewById(R.id.layout_army_badge_left);
				holder.centerBadge = convertView.findViewById(R.id.layout_army_badge_center);
				holder.rightBadge = convertView.findViewById(R.id.layout_army_badge_right);
				convertView.setTag(holder);
			} else {
				holder = (ArmyRankViewHolder) convertView.getTag();
			}

			// Set only when the list is long enough, so null below means that slot has no entry.
			ArmyInfo second = null, third = null;

			// Index 0 fills the center slot and center badge; indexes 1 and 2 go to the left and
			// right slots further down.
			if (items.size() > 0) {
				// Final so the tap handler can use it. The handler keeps this object until the
				// header is bound again, even if updateData replaces the list.
				final ArmyInfo first = items.get(0);
				holder.centerBadge.setBadgeInfo(first.getArmyLevel(),first.getArmyName(),first.getBadgeUrl());
				holder.championLayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Types 2 and 3 show anchors and open their room. Other types show
								// the army and open its page, which first requires passing the
								// login check.
								if(type==2||type==3){
									AudioShowActivity.enterRoom(context,first.getRoomId(),first.getRoomSource());
								}else {
									// The cast assumes the adapter was built with an Activity
									// context.
									if(LoginListDialogActivity.tryLaunch((Activity) context)) return;
									trackArmyClick(first.getArmyId());
									Intent intent = new Intent(context,
											TeamPersonActivity.class);
									// The army id and name reach TeamPersonActivity as the jid and
									// name extras.
									intent.putExtra("jid", first.getArmyId());
									intent.putExtra("name", first.getArmyName());
									context.startActivity(intent);
								}
							}
						});
				if(type==2||type==3) {
					// Both modes use the same circular loader: anchor mode reads getAnchorUrl and
					// army mode reads getArmyIconUrl.
					ImageLoadHelper.loadImageCircleNoCache(context, first.getAnchorUrl(), holder.championAvatar);
					// In anchor mode, contribution goes through the army_contribute format string.
					// In army mode it is the bare number.
					holder.firstContribution.setText(String.format(context.getString(R.string.army_contribute),first.getConValue()));
					holder.championName.setText(first.getNickName());
				}else {
					ImageLoadHelper.loadImageCircleNoCache(context, first.getArmyIconUrl(), holder.championAvatar);
					holder.championName.setText(first.getArmyName());
					holder.firstContribution.setText("" + first.getConValue());
				}
			} else {
				clearSlot(holder.championName, holder.championAvatar, holder.firstContribution, holder.championLayout);
			}

			// With 2 entries, second is set and third stays null, so the left slot is filled and
			// the right slot cleared.
			if (items.size() > 1)
				second = items.get(1);
			if (items.size() > 2)
				third = items.get(2);

			if (second != null) {
				holder.leftBadge.setBadgeInfo(second.getArmyLevel(),second.getArmyName(),second.getBadgeUrl());
				// Values are captured into finals so the listener keeps the army this view was
				// bound to, even if the local is reassigned.
				final int j = second.getArmyId();
				final String u = second.getArmyName();
				final int id = second.getRoomId();
				// armyInfo is kept for getRoomSource, which is read only when tapped; the id, name
				// and room id are copied now.
				final ArmyInfo armyInfo = second;
				holder.secondLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==2||type==3){
							AudioShowActivity.enterRoom(context,id,armyInfo.getRoomSource());
						}else {
							if(LoginListDialogActivity.tryLaunch((Activity) context)) return;
							trackArmyClick(j);
							Intent intent = new Intent(context,
									TeamPersonActivity.class);
							intent.putExtra("jid", j);
							intent.putExtra("name", u);
							context.startActivity(intent);
						}
					}
				});
				if(type==2||type==3) {
					ImageLoadHelper.loadImageCircleNoCache(context, second.getAnchorUrl(), holder.runnerUpAvatar);
					holder.runnerUpName.setText(second.getNickName());
					holder.secondContribution.setText(String.format(context.getString(R.string.army_contribute),second.getConValue()));
				}else {
					ImageLoadHelper.loadImageCircleNoCache(context, second.getArmyIconUrl(), holder.runnerUpAvatar);
					holder.runnerUpName.setText(second.getArmyName());
					holder.secondContribution.setText("" + second.getConValue());
				}
			} else {
				clearSlot(holder.runnerUpName, holder.runnerUpAvatar, holder.secondContribution, holder.secondLayout);
			}

			if (third != null) {
				holder.rightBadge.setBadgeInfo(third.getArmyLevel(),third.getArmyName(),third.getBadgeUrl());
				final int j = third.getArmyId();
				final String u = third.getArmyName();
				// Same capture as the left slot, for the entry at index 2.
				final int id = third.getRoomId();
				final ArmyInfo armyInfo = third;
				holder.thirdLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==2||type==3){
							AudioShowActivity.enterRoom(context,id,armyInfo.getRoomSource());
						}else {
							// Here the click is tracked before the login check, so it is counted
							// even when the login dialog takes over. The other two slots track
							// only after a successful check.
							trackArmyClick(j);
							if(LoginListDialogActivity.tryLaunch((Activity) context)) return;
							Intent intent = new Intent(context,
									TeamPersonActivity.class);
							intent.putExtra("jid", j);
							intent.putExtra("name", u);
							context.startActivity(intent);
						}
					}
				});
				if(type==2||type==3) {
					ImageLoadHelper.loadImageCircleNoCache(context, third.getAnchorUrl(), holder.thirdWinnerAvatar);
					holder.thirdWinnerName.setText(third.getNickName());
					holder.thirdContribution.setText(String.format(context.getString(R.string.army_contribute),third.getConValue()));
				}else {
					ImageLoadHelper.loadImageCircleNoCache(context, third.getArmyIconUrl(), holder.thirdWinnerAvatar);
					holder.thirdWinnerName.setText(third.getArmyName());
					holder.thirdContribution.setText("" + third.getConValue());
				}
			} else {
				clearSlot(holder.thirdWinnerName, holder.thirdWinnerAvatar, holder.thirdContribution, holder.thirdLayout);
			}
		} else {
			ArmyRankViewHolder holder;
			// Non-header convertViews come only from rows of the same view type, so a reused one
			// always carries a plain-row holder in its tag.
			if (convertView == null) {
				holder = new ArmyRankViewHolder();
				// The row views are inflated and tagged only when more than three items exist.
				// getCount returns 1 otherwise, so non-header positions are not requested then.
				if (items.size() > 3) {// plain rows exist only when there are more than three items
					// A recycled row keeps the layout of the type it was inflated under, and the
					// view ids differ between the two layouts.
					if(type==2||type==3){
						convertView = LayoutInflater.from(context).inflate(
								R.layout.item_army_listview2, parent, false);
						View ll = convertView.findViewById(R.id.rl_item_army_girl);
						ll.setVisibility(View.VISIBLE);
						holder.contribution = (TextView) convertView
								.findViewById(R.id.textView_item_army_listview_contribution);
						holder.armyName = (TextView) convertView
								.findViewById(R.id.textView_item_army_listview_armyname);
						holder.armyBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge);
					}else {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.item_army_hall_listview, parent, false);
						View ll = convertView.findViewById(R.id.rl_item_army);
						ll.setVisibility(View.VISIBLE);
						holder.armyName = (TextView) convertView
								.findViewById(R.id.textView_item_army_listview_armyname_army);
						holder.armyBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_army);
						holder.contribution = (TextView) convertView
								.findViewById(R.id.textView_item_army_listview_contribution_army);
					}
					// The avatar and rank ids are shared by both row layouts, so they are looked
					// up after the branch.
					holder.listAvatar = (ImageView) convertView
							.findViewById(R.id.imageView_item_army_listview);
					holder.rankText = (TextView) convertView
							.findViewById(R.id.textView_item_army_listview_left);
					convertView.setTag(holder);
				}
			}else{
				holder = (ArmyRankViewHolder) convertView.getTag();
			}
			// Plain row at position p shows items[p + 2]: position 1 shows the fourth item, since
			// the header covers indexes 0 to 2.
			if (items.size() > 3) {
				// For 6 entries getCount is 4, so positions 1 to 3 read indexes 3 to 5, the last
				// being index 5.
				final ArmyInfo info = items.get(position + 2);
				// The rank shown is the entry's own getRank value, not derived from its position.
				holder.rankText.setText("" + items.get(position + 2).getRank());
				holder.armyBadge.setBadgeInfo(info.getArmyLevel(),info.getArmyName(),info.getBadgeUrl());
				if(type==2||type==3){
					holder.armyName.setText(info.getNickName());
					ImageLoadHelper.loadImageCircleNoCache(context, info.getAnchorUrl(),
						holder.listAvatar);
					// Plain rows show the bare value in both modes, unlike the header, which
					// formats anchor contributions.
					holder.contribution.setText(info.getConValue() + "");
				}else {
					holder.armyName.setText(info.getArmyName());
					ImageLoadHelper.loadImageCircleNoCache(context, info.getArmyIconUrl(),
							holder.listAvatar);
					holder.contribution.setText(info.getConValue() + "");
				}
				// The whole row is the tap target, and a new listener is set on every bind,
				// replacing the one from the row's previous position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(type==2||type==3){
							// The item is looked up again on click from the current list rather
							// than captured, so after updateData the click follows the new data at
							// that index.
							AudioShowActivity.enterRoom(context,items.get(position + 2).getRoomId(),items.get(position + 2).getRoomSource());
						}else {
							if(LoginListDialogActivity.tryLaunch((Activity) context)) return;
							// As in the champion and left slots, the click is tracked only when
							// tryLaunch returns false and the tap goes on.
							trackArmyClick(items.get(position + 2).getArmyId());
							Intent intent = new Intent(context,
									TeamPersonActivity.class);
							intent.putExtra("jid", items.get(position + 2).getArmyId());
							intent.putExtra("name", items.get(position + 2).getArmyName());
							context.startActivity(intent);
						}
					}
				});
			}
		}
		// Returns the header or row view with its holder in the tag for later reuse.
		return convertView;
	}

	/**
	 * One holder class serves all layouts. The header uses the podium and three badge fields,
	 * while plain rows use armyBadge, armyName, contribution, listAvatar and rankText; the fields
	 * a layout does not use stay null.
	 */
	class ArmyRankViewHolder {
		private ArmyBadgeView leftBadge;
		private ArmyBadgeView centerBadge;
		private ArmyBadgeView rightBadge;
		private ArmyBadgeView armyBadge;
		private TextView armyName;
		private ImageView championAvatar;// 冠军头像
		private TextView championName;// 冠军名字TextView
		private ImageView runnerUpAvatar;// 亚军头像
		private TextView runnerUpName;// 亚军名字TextView
		private ImageView thirdWinnerAvatar;// 季军头像
		private TextView thirdWinnerName;// 季军名字TextView
		private TextView firstContribution;// 冠军贡献值TextView
		private TextView secondContribution;// 亚军贡献值TextView
		private TextView thirdContribution;// 季军贡献值TextView
		private TextView contribution;// 其它队贡献值TextView
		private LinearLayout championLayout;// 冠军信息显示的LinearLayout
		private LinearLayout secondLayout;// 亚军信息显示的LinearLayout
		private LinearLayout thirdLayout;// 季军信息显示的LinearLayout

		private TextView rankText;// 其它名次队
		private ImageView listAvatar;
	}

}
