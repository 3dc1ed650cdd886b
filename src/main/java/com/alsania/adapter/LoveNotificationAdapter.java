/*
 * Fills one list row per ShowInfo, showing avatar, name, an age badge coloured by gender,
 * constellation, time, intro and a beauty change value. The list is given at construction and read
 * directly by getCount and getView. Rows reuse inflated views through a holder stored in the
 * view's tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.ShowInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.List;

public class LoveNotificationAdapter extends BaseAdapter {

	/**
	 * Held by reference with no setter, so new data shows only after the caller changes this same
	 * list and calls notifyDataSetChanged.
	 */
	private List<ShowInfo> users;
	private Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	
	public LoveNotificationAdapter(Context context, List<ShowInfo> users){
		this.context = context;
		this.users =users;
		this.imageLoader = ImageLoader.getInstance(context);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// A null list yields no rows rather than an exception.
		if(users != null)
			return users.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LoveNotificationViewHolder holder = null;
		// Inflates the cell once and caches its seven child views in the tag; recycled views fetch
		// them back from there.
		if(convertView == null){
			view = inflater.inflate(R.layout.love_notification_cell, null);
			holder = new LoveNotificationViewHolder();
			holder.avatarView = (ImageView) view.findViewById(R.id.iv_love_notification_avatar);
			holder.nameView = (TextView) view.findViewById(R.id.tv_love_notification_name);
			holder.ageGenderView = (TextView) view.findViewById(R.id.tv_love_notification_age_gender);
			holder.constellationView = (TextView) view.findViewById(R.id.tv_love_notification_constellation);
			holder.introView = (TextView) view.findViewById(R.id.tv_love_notification_intro);
			holder.datelineView = (TextView) view.findViewById(R.id.tv_love_notification_dateline);
			holder.beautyView = (TextView) view.findViewById(R.id.tv_love_notification_beauty);
			view.setTag(holder);
		}else{
			view = convertView;
			holder =(LoveNotificationViewHolder) view.getTag();
		}
		// Binding happens only for a position inside the list.
		if(users != null&&users.size()>0&&position<users.size()){
			ShowInfo showInfo = users.get(position);
			imageLoader.displayImage(showInfo.getAvatar(), holder.avatarView);
			holder.nameView.setText(showInfo.getNickname());
			// Only the female constant picks the female badge; every other gender value falls to
			// the male badge. The text is the age computed from the birthday, then a space and the
			// sign, e.g. 23 followed by the female sign.
			if(showInfo.getGender() == AppPrefs.GENDER_FEMALE){
				holder.ageGenderView.setBackgroundResource(R.drawable.female_age_bg);
				holder.ageGenderView.setText(String.format("%d %s", Utils.getAge(showInfo.getBirthday()), AppPrefs.FEMALE_SIGN));
			}else{
				holder.ageGenderView.setBackgroundResource(R.drawable.male_age_bg);
				holder.ageGenderView.setText(String.format("%d %s", Utils.getAge(showInfo.getBirthday()), AppPrefs.MALE_SIGN));
			}
			holder.constellationView.setText(Utils.getConstellation(showInfo.getBirthday()));
			holder.datelineView.setText(Utils.formatDateline(showInfo.getDateline()));
			holder.introView.setText(showInfo.getIntro());
			// The string resource is joined to a %d pattern before formatting, so a change of 5
			// prints the resource's text followed directly by 5.
			holder.beautyView.setText(String.format(context.getString(R.string.beauty_add)+"%d", showInfo.getBeautyChange()));
		}
		return view;
	}
	
	private class LoveNotificationViewHolder{
		private ImageView avatarView;
		private TextView nameView;
		private TextView ageGenderView;
		private TextView constellationView;
		private TextView introView;
		private TextView datelineView;
		private TextView beautyView;
	}

}
