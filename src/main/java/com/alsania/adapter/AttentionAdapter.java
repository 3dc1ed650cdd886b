/*
 * Feeds a ListView of followed rooms, binding each RoomItem into one reusable row layout that
 * holds both a section header and a room body. updateRooms stores the list and tab mode and
 * precomputes the row count. getView then reads that list, type and tabType to decide which rows
 * show a header, which room a row maps to, and whether the room is drawn as a replay or as a live
 * show. Callers must call updateRooms before the list asks for rows, and must refresh the list
 * themselves, since updateRooms does not notify observers. Tapping a room row opens
 * AudioShowActivity for that room.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.RoomItem;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class AttentionAdapter extends BaseAdapter {

	/**
	 * Set once in the constructor: 1 or 2 selects the header text on row 0, and 1 also keeps a
	 * single header row when the room list is empty.
	 */
	private int type;
	/**
	 * 0 means a header row is prepended, so row n shows room n - 1; any other value means rows map
	 * straight onto rooms and the replay header appears on the row whose index equals this value.
	 */
	private int tabType;
	/**
	 * Row count derived by updateRooms and returned unchanged by getCount.
	 */
	private int count = 0;

	private Activity activity;
	ImageLoader imageLoader;
	private List<RoomItem> rooms;

	public AttentionAdapter(int type, Activity activity) {
		this.type = type;
		this.activity = activity;
		imageLoader = ImageLoader.getInstance(activity);
	}

	/**
	 * Example: 4 rooms with tabType 0 give count 5 (header plus rooms), the same list with tabType
	 * 2 gives 4, and an empty or null list gives 1 when type is 1 and 0 otherwise.
	 */
	public void updateRooms(int tabType, List<RoomItem> rooms) {
		this.rooms = rooms;
		this.tabType = tabType;
		count = 0;
		if (this.rooms != null && this.rooms.size() > 0) {
			count = this.rooms.size();
			// Outside tab 0 no header row is added, so row indexes in getView match list indexes.
			if(tabType != 0) {
				return;
			}
			count += 1; //首项用于显示标题
		} else {
			if (type == 1) {//列表为空时仍需要一项
				count += 1;
			}
		}
	}
	/**
	 * Sets the loaded bitmap into the given view after passing it through Utils.toRoundBitmap;
	 * load errors are ignored, so the view keeps whatever image it already had.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public AvatarImageListener(ImageView view) {
			this.imageView = view;
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(container.getBitmap(),0));
		}

	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Caches the row's child views on the row through setTag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RelativeLayout headLayout;
		RelativeLayout bodyLayout;
		RelativeLayout onlineLayout;
		RelativeLayout attentionLayout;
		ImageView avatar, gradeIcon, livingGradeIcon, statusIcon, noOnlineIcon, vAvatar, onliveIcon, bigAvatar, addressIcon;
		TextView nickname, titleText, addressText, numText, greetingText, replayNickname, replayAudience, replayText, replayTime, localCityText;
	}

	/**
	 * Rows are recycled, so each bind first hides header and body and then turns on only what this
	 * position needs; a visibility set in one branch is set again in the other for the same
	 * reason.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.attention_item, parent,
					false);
			holder.attentionLayout = (RelativeLayout) convertView.findViewById(R.id.ll_attention);
			holder.replayAudience = (TextView) convertView.findViewById(R.id.tv_replay_audience);
			holder.replayNickname = (TextView) convertView.findViewById(R.id.replay_nickname);
			holder.replayText = (TextView) convertView.findViewById(R.id.tv_replay_shuoshuo);
			holder.replayTime = (TextView) convertView.findViewById(R.id.tv_replay_time);
			holder.headLayout = (RelativeLayout) convertView.findViewById(R.id.rl_attention_head);
			holder.bodyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_attention_body);
			holder.onlineLayout = (RelativeLayout) convertView.findViewById(R.id.rl_attention_online);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_attention_avatar);
			holder.gradeIcon = (ImageView) convertView.findViewById(R.id.iv_room_list_anchor_grade);
			holder.livingGradeIcon = (ImageView) convertView.findViewById(R.id.iv_room_list_anchor_living_grade);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_room_list_anchor_status);
			holder.noOnlineIcon = (ImageView) convertView.findViewById(R.id.iv_no_online);
			holder.vAvatar = (ImageView) convertView.findViewById(R.id.iv_attention_v_avatar);
			holder.addressIcon = (ImageView) convertView.findViewById(R.id.iv_attention_address);
			holder.bigAvatar = (ImageView) convertView.findViewById(R.id.iv_attention_big_avatar);
			holder.onliveIcon = (ImageView) convertView.findViewById(R.id.iv_attention_onlive);
			holder.nickname = (TextView) convertView.findViewById(R.id.attention_nickname);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_attention_title);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_attention_address);
			holder.numText = (TextView) convertView.findViewById(R.id.tv_attention_num);
			holder.greetingText = (TextView) convertView.findViewById(R.id.tv_attention_greeting);
			holder.localCityText = (TextView) convertView.findViewById(R.id.tv_local_city_fg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.headLayout.setVisibility(View.GONE);
		holder.bodyLayout.setVisibility(View.GONE);
		// Tab 0 layout: row 0 is the header, and row n binds rooms.get(n - 1).
		if(tabType == 0) {
			holder.onlineLayout.setVisibility(View.GONE);
			// With type 2 the title text is set, but the header stays hidden.
			if (position == 0) {
				if (type == 1) {
					holder.titleText.setText("关注好友的直播");
					holder.headLayout.setVisibility(View.VISIBLE);
					holder.noOnlineIcon.setVisibility(View.VISIBLE);
				} else if (type == 2) {
					holder.titleText.setText("直播中");
					holder.headLayout.setVisibility(View.GONE);
				}
			} else {
				holder.noOnlineIcon.setVisibility(View.GONE);
				holder.bodyLayout.setVisibility(View.VISIBLE);
			}
			// Row 1 also shows the replay header above the first room's body.
			if (this.tabType == 0 && position == 1) {
				holder.titleText.setText("精彩回放");
				holder.headLayout.setVisibility(View.VISIBLE);
			}
			// The position > 0 test runs first, so row 0 never touches rooms, which may be null
			// when the list was empty and type is 1.
			if (position > 0 && rooms.size() > 0) {
				final RoomItem room = rooms.get(position - 1);
				if(room != null) {
					imageLoader.displayImage(room.getAvatar(), holder.avatar, new AvatarImageListener(holder.avatar));
					imageLoader.displayImage(room.getLevelUrl(), holder.gradeIcon);
					imageLoader.displayImage(room.getLevelUrl(), holder.livingGradeIcon);
					if (!TextUtils.isEmpty(room.getVerifiedUrl())) {
						imageLoader.displayImage(room.getVerifiedUrl(), holder.vAvatar, new AvatarImageListener(holder.vAvatar));
					}
					imageLoader.displayImage(room.getBigAvatar(), holder.bigAvatar);
					holder.nickname.setText(room.getNickname());
					holder.addressText.setText(Utils.formatLocation(room.getLocation()));
					holder.replayNickname.setText("" + room.getNickname());
					// getEndDt is multiplied by 1000 because Date takes milliseconds, so the
					// stored value is treated as seconds.
					holder.replayTime.setText(Utils.formatDate(new Date(room.getEndDt() * 1000L)));

					if (TextUtils.isEmpty(room.getGreeting())) {
						holder.greetingText.setVisibility(View.GONE);
					} else {
						holder.greetingText.setVisibility(View.VISIBLE);
						holder.greetingText.setText(room.getGreeting());
					}
					holder.replayText.setVisibility(View.VISIBLE);
					holder.replayText.setText(Utils.formatLocation(room.getLocation()));

					// Live status 3 draws the row as a replay: nickname and address are hidden,
					// the replay block is shown, and the count text is replaced by the replay
					// label.
					if (room.getLiveStatus() == 3) {// 回放
						holder.nickname.setVisibility(View.GONE);
						holder.attentionLayout.setVisibility(View.VISIBLE);
						holder.addressText.setVisibility(View.GONE);
						holder.addressIcon.setVisibility(View.GONE);
						holder.numText.setVisibility(View.VISIBLE);
						holder.numText.setText("回放");
						holder.onlineLayout.setVisibility(View.VISIBLE);
						holder.statusIcon.setVisibility(View.GONE);
					} else {
						holder.nickname.setVisibility(View.VISIBLE);
						holder.attentionLayout.setVisibility(View.GONE);
						holder.addressText.setVisibility(View.VISIBLE);
						holder.addressIcon.setVisibility(View.VISIBLE);
						holder.onlineLayout.setVisibility(View.VISIBLE);
						holder.statusIcon.setVisibility(View.VISIBLE);
						// Counts of 10000 and up are shown in units of ten thousand with one
						// decimal, e.g. 25000 becomes 2.5 and is shown as "2.5万"; smaller counts
						// are shown as they are.
						if (room.getMemberNum() >= 10000) {
							DecimalFormat df = new DecimalFormat(".0");
							String num = df.format((float) room.getMemberNum()
									/ 10000);
							holder.numText.setText(num + "万");
						} else {
							holder.numText.setText(room.getMemberNum() + "");
						}
						// The drawable is cast to AnimationDrawable, so this resource must be an
						// animation list; it is stopped first if running because start has no
						// effect on an animation that is already running.
						holder.statusIcon.setImageResource(R.anim.video_room_showing);
						AnimationDrawable anim = (AnimationDrawable) holder.statusIcon.getDrawable();
						if (anim.isRunning()) {
							anim.stop();
						}
						anim.start();
					}
					holder.addressText.setText(Utils.formatLocation(room.getLocation()));
				}
				// Hides the local city text on the row of the last room.
				if (position - 1 == rooms.size() -1) {
					holder.localCityText.setVisibility(View.GONE);
				}
				// room is final, so the listener captures the room bound now; a later rebind of
				// the recycled row replaces the listener.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AudioShowActivity.start(activity, room.getRoomId(), room.getReplayId(), room.getParams());
					}
				});
			}

			// Tapping the empty-state icon sends a broadcast with the update-hot-room action, so a
			// registered receiver can reload; the listener is attached again on every tab 0 bind.
			holder.noOnlineIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("com.show.ui.updateHotRoom");
					activity.sendBroadcast(refreshIntent);
				}
			});
		} else {
			// Other tabs: no header row is prepended, so row n binds rooms.get(n), and the
			// no-online icon is hidden.
			holder.noOnlineIcon.setVisibility(View.GONE);
			holder.bodyLayout.setVisibility(View.VISIBLE);
			if (position == 0) {
				if (type == 1) {
					holder.titleText.setText("关注好友的直播");
					holder.headLayout.setVisibility(View.VISIBLE);
				} else if (type == 2) {
					holder.titleText.setText("直播中");
					holder.headLayout.setVisibility(View.GONE);
				}
			} else if(this.tabType == position && position != 0) {
				holder.headLayout.setVisibility(View.VISIBLE);
				holder.titleText.setText("精彩回放");
			}

			// Empty or null lists skip binding and leave only the header state set above.
			if (rooms != null && rooms.size() > 0) {
				final RoomItem room = rooms.get(position);
				imageLoader.displayImage(room.getAvatar(), holder.avatar, new AvatarImageListener(holder.avatar));
				imageLoader.displayImage(room.getLevelUrl(), holder.gradeIcon);
				imageLoader.displayImage(room.getLevelUrl(), holder.livingGradeIcon);
				if (!TextUtils.isEmpty(room.getVerifiedUrl())) {
					imageLoader.displayImage(room.getVerifiedUrl(), holder.vAvatar, new AvatarImageListener(holder.vAvatar));
				}
				imageLoader.displayImage(room.getBigAvatar(), holder.bigAvatar);
				holder.nickname.setText(room.getNickname());
				holder.replayNickname.setText(room.getNickname());
				holder.addressText.setText(Utils.formatLocation(room.getLocation()));
				holder.replayTime.setText(Utils.formatDate(new Date(room.getEndDt() * 1000L)));
				if (TextUtils.isEmpty(room.getGreeting())) {
					holder.greetingText.setVisibility(View.GONE);
				} else {
					holder.greetingText.setVisibility(View.VISIBLE);
					holder.greetingText.setText(room.getGreeting());
				}
				holder.replayText.setVisibility(View.VISIBLE);
				holder.replayText.setText(Utils.formatLocation(room.getLocation()));
				if (room.getLiveStatus() == 3) {
					holder.nickname.setVisibility(View.GONE);
					holder.attentionLayout.setVisibility(View.VISIBLE);
					holder.addressText.setVisibility(View.GONE);
					holder.addressIcon.setVisibility(View.GONE);
					holder.numText.setVisibility(View.VISIBLE);
					holder.numText.setText("回放");
					holder.onlineLayout.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
				} else {
					holder.nickname.setVisibility(View.VISIBLE);
					holder.attentionLayout.setVisibility(View.GONE);
					holder.addressText.setVisibility(View.VISIBLE);
					holder.addressIcon.setVisibility(View.VISIBLE);
					holder.numText.setVisibility(View.VISIBLE);
					holder.onlineLayout.setVisibility(View.VISIBLE);
					if (room.getMemberNum() >= 10000) {
						DecimalFormat df = new DecimalFormat(".0");
						String num = df.format((float) room.getMemberNum()
								/ 10000);
						holder.numText.setText(num + "万");
					} else {
						holder.numText.setText(room.getMemberNum() + "");
					}
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setImageResource(R.anim.video_room_showing);
					AnimationDrawable anim = (AnimationDrawable) holder.statusIcon
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
					anim.start();
				}
				// The last room sits at rooms.size() - 1 here because no header row shifts the
				// indexes.
				if (position == rooms.size() -1) {
					holder.localCityText.setVisibility(View.GONE);
				}
				holder.addressText.setText(Utils.formatLocation(room.getLocation()));
				// Unlike tab 0, this path opens the room through startWithUrl and also passes the
				// verified URL.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AudioShowActivity.startWithUrl(activity, room.getRoomId(), room.getReplayId(), room.getVerifiedUrl(), room.getParams());
					}
				});
			}
		}

		return convertView;
	}
}
