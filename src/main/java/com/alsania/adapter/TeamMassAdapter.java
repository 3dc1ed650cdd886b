/*
 * Lists ConfigInfo records as numbered rally rows from a list fixed at construction. Each bind
 * sets a 1-based rank, a formatted time, HTML text that wraps a coloured url(count) between two
 * string resources, an avatar loaded from the title, and one of two flag images depending on
 * whether the row is last. Tapping a row launches the room through
 * AudioShowActivity.launchRoomSimple with that record's count and params.
 */
package com.alsania.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.ConfigInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DateUtils;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 战队集结令适配器
 * 
 */
public class TeamMassAdapter extends BaseAdapter {
	private Context context;
	private List<ConfigInfo> records;
	ImageLoader imageLoader;

	public TeamMassAdapter(Context context, List<ConfigInfo> records) {
		this.context = context;
		this.records = records;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		// A null or empty list both give zero rows.
		if (records == null || records.size() <= 0) {
			return 0;
		}
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.team_mass_item, parent,false);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_team_mass_icon);
			viewHolder.rankText = (TextView) convertView.findViewById(R.id.tv_team_mass_rank);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_team_mass_time);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_team_mass_text);
			viewHolder.flag1 = (ImageView) convertView.findViewById(R.id.team_mass_fg1);
			viewHolder.flag2 = (ImageView) convertView.findViewById(R.id.team_mass_fg2);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final ConfigInfo info =  records.get(position);
		// Evaluated left to right: position 0 gives (0 + 1) + "" = "1". Turning the number into a
		// String keeps setText from reading it as a resource id.
		viewHolder.rankText.setText(position + 1 + "");
		viewHolder.timeText.setText(DateUtils.formatTime(info.getTimestamp()));
		
		
		// For url "Lobby" and count 42, the middle part becomes <font
		// color="#e53b77">Lobby(42)</font>, and Html.fromHtml turns it into coloured text.
		String str = context.getResources().getString(R.string.army_assemble_at)  
				+ "<font color=\"#e53b77\">"
		        + info.getUrl()
		        + "("
		        + info.getCount()
		        + ")</font>" 
		        + context.getResources().getString(R.string.army_assemble_room);
		        
		viewHolder.contentText.setText(Html.fromHtml(str));
		 
		// The title is used as the avatar source, and AvatarImageListener sets the converted
		// bitmap.
		imageLoader.displayImage(info.getTitle(), viewHolder.icon,new AvatarImageListener(viewHolder.icon));

        // Both flags are set on every bind because recycled rows keep their visibility. With four
        // records, only position 3 shows flag2.
        if(position == records.size() - 1){
        	viewHolder.flag1.setVisibility(View.GONE);
        	viewHolder.flag2.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.flag1.setVisibility(View.VISIBLE);
        	viewHolder.flag2.setVisibility(View.GONE);
        }
        
		
        // The listener is replaced on each bind and captures the final info, so a recycled row
        // launches the room it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				AudioShowActivity.launchRoomSimple(context, info.getCount(),info.getParams());
				
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		ImageView icon ;
		TextView rankText ;
		TextView timeText ;
		TextView contentText ;
		
		ImageView flag1;
		ImageView flag2;
	}

    /**
     * Holds one ImageView and sets each delivered bitmap after Utils.convertBitmap, the same way
     * as in the team list adapter.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {

        private ImageView imageView;
        
        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        	imageView.setImageBitmap(Utils.convertBitmap(response.getBitmap(), 0));
        }

    }

}
