/*
 * Binds a list of Activity2 records to list rows that show an image, a title, a status label with
 * its own background, and a start-end date range. getView inflates a row once and keeps its child
 * views in a holder stored as the view tag; a recycled row only gets the data for its new
 * position. The status picks the label, background and text colours, and formatDate turns the
 * epoch-second start and end values into month/day text.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Activity2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActionListAdapter extends BaseAdapter {
	private List<Activity2> items;
	private Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;

	public ActionListAdapter(Context context, List<Activity2> items) {
		this.items = items;
		this.context = context;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the AdapterView never asks for a row.
		if (items != null)
			return items.size();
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
		ActionViewHolder actionViewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_list_new, null);
			actionViewHolder = new ActionViewHolder();
			actionViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_action_name);
			actionViewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_action_state);
			actionViewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_action_time);
			actionViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_action_icon);
			convertView.setTag(actionViewHolder);
		} else {
			actionViewHolder = (ActionViewHolder) convertView.getTag();
		}

		Activity2 activity = items.get(position);
		// A null entry leaves the row as it was, including content from a recycled row.
		if (null != activity) {
			imageLoader.displayImage(activity.getImage(), actionViewHolder.iconView, R.drawable.larg_image);

			// Statuses 0 and 1 use dark grey text and -1 a lighter grey; any other value sets
			// nothing here, so a recycled row keeps the label and colours it last had.
			switch (activity.getActivityStatus()) {
			case 0:
				actionViewHolder.stateView.setText("未开始");
				actionViewHolder.titleView.setTextColor(Color.parseColor("#404040"));
				actionViewHolder.timeView.setTextColor(Color.parseColor("#404040"));
				actionViewHolder.stateView.setBackgroundResource(R.drawable.icon_action_state_unbegin);
				break;
			case 1:
				actionViewHolder.stateView.setText("进行中");
				actionViewHolder.titleView.setTextColor(Color.parseColor("#404040"));
				actionViewHolder.timeView.setTextColor(Color.parseColor("#404040"));
				actionViewHolder.stateView.setBackgroundResource(R.drawable.icon_action_state_being);
				break;
			case -1:
				actionViewHolder.stateView.setText("已结束");
				actionViewHolder.stateView.setBackgroundResource(R.drawable.icon_action_state_finish);
				actionViewHolder.titleView.setTextColor(Color.parseColor("#ababab"));
				actionViewHolder.timeView.setTextColor(Color.parseColor("#ababab"));
				break;
			}
			actionViewHolder.titleView.setText(activity.getTitle());
			actionViewHolder.timeView.setText(formatDate(activity.getStartDate()) + "-" + formatDate(activity.getEndDate()));
		}
		return convertView;
	}

	private class ActionViewHolder {
		
		private TextView titleView;
		private TextView stateView;
		private TextView timeView;
		private ImageView iconView;
	}

	/**
	 * Takes epoch seconds and scales them to milliseconds, then reads month and day in the
	 * device's default time zone. Both are zero-padded to two digits, so 7 March gives 03/07 and a
	 * row reads like 03/07-03/09; the year is dropped.
	 */
	private String formatDate(long endDate) {
		Date date = new Date(endDate * (long) 1000);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		int month = c.get(Calendar.MONTH) + 1;
		return (month < 10 ? "0" + month : month) + "/" + (day < 10 ? "0" + day : day);
	}
}
