/*
 * Shows rooms in a list with three room cells per row. Each cell shows a cover, a shaded bottom
 * overlay, an optional corner-mark image and either a member count or a replay label. setRoomList
 * stores the list and precomputes the row count that getCount returns, so the caller must call it
 * before display and then call notifyDataSetChanged, which is not called here. getView maps row p
 * to rooms 3p to 3p+2 and makes the unused cells of the last row invisible. Clicking a cover
 * records a tracking event and then opens the room through AudioShowActivity.launchRoom.
 */
package com.alsania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.RoomItem;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.hall.RCRelativeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewestRoomAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list so getView works before setRoomList is called. setRoomList replaces
	 * the reference rather than copying the list.
	 */
	private List<RoomItem> roomList = new ArrayList<RoomItem>();
	private Context context;

	ImageLoader imageLoader;
	/**
	 * Row count, kept in step with roomList only by setRoomList.
	 */
	private int itemCount = 0;

	public NewestRoomAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
	}

	public void setRoomList(List<RoomItem> roomList) {
		this.roomList = roomList;
		// Null or empty input gives zero rows. Otherwise the size is divided by three, rounding
		// up, so 7 rooms give 3 rows and 9 rooms also give 3.
		if (this.roomList != null && this.roomList.size() > 0) {
			int size = roomList.size();
			this.itemCount = size % 3 == 0 ? (size / 3) : (size / 3 + 1);
		} else {
			this.itemCount = 0;
		}
	}

	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the views of one row's three cells so recycled rows skip the lookups.
	 */
	private class NewestViewHolder {
		ImageView newestIcon1;
		ImageView newestIcon2;
		ImageView newestIcon3;

		ImageView shade1;
		ImageView shade2;
		ImageView shade3;

		TextView memberNum1;
		TextView memberNum2;
		TextView memberNum3;

		ImageView onlineBadge1;
		ImageView onlineBadge2;
		ImageView onlineBadge3;

		ImageView cover1;
		ImageView cover2;
		ImageView cover3;

		ImageView tag1;
		ImageView tag2;
		ImageView tag3;

		RCRelativeLayout container1;
		RCRelativeLayout container2;
		RCRelativeLayout container3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewestViewHolder holder;
		if (convertView == null) {
			holder = new NewestViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating against parent without attaching keeps the row's layout parameters from
			// its XML and leaves adding the view to the list.
			convertView = inflater.inflate(R.layout.newest_item, parent, false);

			holder.newestIcon1 = (ImageView) convertView.findViewById(R.id.iv_newest_icon1);
			holder.newestIcon2 = (ImageView) convertView.findViewById(R.id.iv_newest_icon2);
			holder.newestIcon3 = (ImageView) convertView.findViewById(R.id.iv_newest_icon3);

			holder.shade1 = (ImageView) convertView.findViewById(R.id.iv_shade1);
			holder.shade2 = (ImageView) convertView.findViewById(R.id.iv_shade2);
			holder.shade3 = (ImageView) convertView.findViewById(R.id.iv_shade3);

			holder.memberNum1 = (TextView) convertView.findViewById(R.id.iv_room_list_anchor_member_num1);
			holder.memberNum2 = (TextView) convertView.findViewById(R.id.iv_room_list_anchor_member_num2);
			holder.memberNum3 = (TextView) convertView.findViewById(R.id.iv_room_list_anchor_member_num3);

			holder.onlineBadge1 = (ImageView) convertView.findViewById(R.id.iv_attention_onlive1);
			holder.onlineBadge2 = (ImageView) convertView.findViewById(R.id.iv_attention_onlive2);
			holder.onlineBadge3 = (ImageView) convertView.findViewById(R.id.iv_attention_onlive3);

			holder.cover1 = (ImageView) convertView.findViewById(R.id.iv_newest_icon1);
			holder.cover2 = (ImageView) convertView.findViewById(R.id.iv_newest_icon2);
			holder.cover3 = (ImageView) convertView.findViewById(R.id.iv_newest_icon3);

			holder.container1 = (RCRelativeLayout) convertView.findViewById(R.id.rl_newest1);
			holder.container2 = (RCRelativeLayout) convertView.findViewById(R.id.rl_newest2);
			holder.container3 = (RCRelativeLayout) convertView.findViewById(R.id.rl_newest3);

			holder.tag1 = (ImageView) convertView.findViewById(R.id.iv_room_list_anchor_tag1);
			holder.tag2 = (ImageView) convertView.findViewById(R.id.iv_room_list_anchor_tag2);
			holder.tag3 = (ImageView) convertView.findViewById(R.id.iv_room_list_anchor_tag3);

			convertView.setTag(holder);
		} else {
			holder = (NewestViewHolder) convertView.getTag();
		}

		// With an empty list nothing is bound; getCount is zero in that case anyway.
		if (this.roomList.size() > 0) {
			// The first cell shows room 3p. For 7 rooms, row 2 has only room 6, so cells two and
			// three are made invisible below.
			if (position * 3 < this.roomList.size()) {
				holder.container1.setVisibility(View.VISIBLE);
				// The cover is loaded with a 4 dp value and the default room drawable passed for
				// both drawable arguments. The shade overlay uses the same 4 dp value.
				ImageLoadHelper.loadImageStyled(convertView.getContext(), roomList.get(position * 3).getBigAvatar(), DensityUtils.dpToPx(4.0f), R.drawable.default_room_avatar, R.drawable.default_room_avatar, holder.newestIcon1);
				ImageLoadHelper.loadResImageSized(convertView.getContext(), R.drawable.newwsr_item_bottom_cover, DensityUtils.dpToPx(4.0f), holder.shade1);

				// loadTagImage shows or hides this room's corner mark.
				loadTagImage(holder.tag1, roomList.get(position * 3));
				// Live status 3 shows a fixed label in place of the member count.
				if (roomList.get(position * 3).liveStatus == 3) {
					holder.memberNum1.setText("回放");
				} else {
					// From 10000 members up, the count is shown in units of ten thousand with one
					// decimal place. For example, 12345 becomes 1.2345, which the ".0" pattern
					// formats as "1.2" before the unit character is appended.
					if (roomList.get(position * 3).getMemberNum() >= 10000) {
						DecimalFormat decimalFormat = new DecimalFormat(".0");
						float memberNum = roomList.get(position * 3).getMemberNum() / 10000.0f;
						String format = decimalFormat.format(memberNum);
						holder.memberNum1.setText(format + "万");
					} else {
						// Smaller counts are shown as the plain integer.
						holder.memberNum1.setText(roomList.get(position * 3).getMemberNum() + "");
					}
				}
				// The listener reads roomList at click time using the captured position, so a
				// click after setRoomList uses the room at that index in the new list. Tracking
				// runs before the launch.
				holder.newestIcon1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trackRoomClick(roomList.get(position * 3).getRoomId());
						AudioShowActivity.launchRoom(context, roomList.get(position * 3).getRoomId(), roomList.get(position
								* 3).getReplayId(), roomList.get(position * 3).getBigAvatar(), roomList.get(position * 3).getParams());
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space in the row.
				holder.container1.setVisibility(View.INVISIBLE);
			}
			// The second and third cells repeat the same binding at offsets 3p+1 and 3p+2.
			if (position * 3 + 1 < this.roomList.size()) {
				holder.container2.setVisibility(View.VISIBLE);
				ImageLoadHelper.loadImageStyled(convertView.getContext(), roomList.get(position * 3 + 1).getBigAvatar(), DensityUtils.dpToPx(4.0f), R.drawable.default_room_avatar, R.drawable.default_room_avatar, holder.newestIcon2);
				ImageLoadHelper.loadResImageSized(convertView.getContext(), R.drawable.newwsr_item_bottom_cover, DensityUtils.dpToPx(4.0f), holder.shade2);

				loadTagImage(holder.tag2, roomList.get(position * 3 + 1));
				if (roomList.get(position * 3 + 1).liveStatus == 3) {
					holder.memberNum2.setText("回放");
				} else {
					if (roomList.get(position * 3 + 1).getMemberNum() >= 10000) {
						DecimalFormat decimalFormat = new DecimalFormat(".0");
						float memberNum = roomList.get(position * 3 + 1).getMemberNum() / 10000.0f;
						String format = decimalFormat.format(memberNum);
						holder.memberNum2.setText(format + "万");
					} else {
						holder.memberNum2.setText(roomList.get(position * 3 + 1).getMemberNum() + "");
					}
				}
				holder.newestIcon2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trackRoomClick(roomList.get(position * 3 + 1).getRoomId());
						AudioShowActivity.launchRoom(context, roomList.get(position * 3 + 1).getRoomId(), roomList.get(position
								* 3 + 1).getReplayId(), roomList.get(position * 3 + 1).getBigAvatar(), roomList.get(position * 3 + 1).getParams());
					}
				});
			} else {
				holder.container2.setVisibility(View.INVISIBLE);
			}
			if (position * 3 + 2 < this.roomList.size()) {
				holder.container3.setVisibility(View.VISIBLE);
				ImageLoadHelper.loadImageStyled(convertView.getContext(), roomList.get(position * 3 + 2).getBigAvatar(), DensityUtils.dpToPx(4.0f), R.drawable.default_room_avatar, R.drawable.default_room_avatar, holder.newestIcon3);
				ImageLoadHelper.loadResImageSized(convertView.getContext(), R.drawable.newwsr_item_bottom_cover, DensityUtils.dpToPx(4.0f), holder.shade3);

				loadTagImage(holder.tag3, roomList.get(position * 3 + 2));
				if (roomList.get(position * 3 + 2).liveStatus == 3) {
					holder.memberNum3.setText("回放");
				} else {
					if (roomList.get(position * 3 + 2).getMemberNum() >= 10000) {
						DecimalFormat decimalFormat = new DecimalFormat(".0");
						float memberNum = roomList.get(position * 3 + 2).getMemberNum() / 10000.0f;
						String format = decimalFormat.format(memberNum);
						holder.memberNum3.setText(format + "万");
					} else {
						holder.memberNum3.setText(roomList.get(position * 3 + 2).getMemberNum() + "");
					}
				}
				holder.newestIcon3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						trackRoomClick(roomList.get(position * 3 + 2).getRoomId());
						AudioShowActivity.launchRoom(context, roomList.get(position * 3 + 2).getRoomId(), roomList.get(position
								* 3 + 2).getReplayId(), roomList.get(position * 3 + 2).getBigAvatar(), roomList.get(position * 3 + 2).getParams());
					}
				});
			} else {
				holder.container3.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Sends one click event under the Navigation category and Tabs page. Its params are the fixed
	 * tabName "4" and the clicked roomId.
	 */
	private void trackRoomClick(int roomId) {
		Tracker.getInstance().track(TrackEventBuilder.create()
				.withCategory("Navigation")
				.withPage("Tabs")
				.withAction("Room")
				.withType(EventType.Click)
				.withParam("tabName", "4")
				.withParam("roomId", roomId)
				.getEvent());
	}

	/**
	 * 设置加载角标图
	 */
	private void loadTagImage(ImageView imageView, RoomItem mRoomItem) {
		// The corner mark id is turned into a string and looked up by name. A null or empty url
		// hides the tag with INVISIBLE; otherwise the image is loaded without cache and shown.
		String url = ResourceConfig.getCornMarkByName(String.valueOf(mRoomItem.getCornerMarkId()));
		if (!TextUtils.isEmpty(url)) {
			imageView.setVisibility(View.VISIBLE);
			ImageLoadHelper.loadImageNoCache(context, url, imageView);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}
}
