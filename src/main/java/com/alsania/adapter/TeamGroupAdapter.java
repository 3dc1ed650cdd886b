/*
 * Shows RatedItem records as team rows. The data arrives through setData, and until then the count
 * is zero. Each bind fills the row with a two-coloured nickname, a total/page-size figure, a level
 * badge, a commander label and an avatar that AvatarImageListener converts before display. The
 * Join button carries its RatedItem as its tag and uses the click listener given to the
 * constructor. Tapping the row itself opens TeamPersonActivity.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.RatedItem;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.MessageSpans;
import com.alsania.utils.Utils;
import com.alsania.view.army.ArmyBadgeView;

import java.util.List;

/**
 * 战队列表适配器
 * 
 */
public class TeamGroupAdapter extends BaseAdapter {
	private Context context;
	private View.OnClickListener clickListener ;
	ImageLoader imageLoader;
    private List<RatedItem> teamGroups;

	public TeamGroupAdapter(Context context,Activity activity,
                            View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	/**
	 * Replaces the list reference outright, without copying or merging, and asks attached views to
	 * rebind against it.
	 */
	public void setData(List<RatedItem> data){
		teamGroups = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Covers both a missing list and an empty one, so the view draws no rows before setData
		// runs.
		if (teamGroups == null || teamGroups.size() <= 0) {
			return 0;
		}
		return teamGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return teamGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int p, View convertView, ViewGroup parent) {
		final	 int position = p;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating against the parent with attach false gives the row the parent's layout
			// params and leaves attaching to the list view.
			convertView = LayoutInflater.from(context).inflate(R.layout.team_group_item, parent,false);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_team_group_icon);
			viewHolder.badgeIcon = (ImageView) convertView.findViewById(R.id.iv_team_bade_icon);
			viewHolder.levelBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_team_group_level);
			viewHolder.nickNameText = (TextView) convertView.findViewById(R.id.tv_team_group_nickName);
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.tv_team_group_number);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_team_group_name);
			viewHolder.joinButton = (TextView) convertView.findViewById(R.id.tv_team_group_join);
					
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final RatedItem item = teamGroups.get(position) ;
		String head = item.getContent();
		// The rating is wrapped in brackets; a rating of 5 gives "(5)", placed after the content.
		String tail = "(" + item.getRating() + ")";

		SpannableString str = null;
		// Head and tail go to MessageSpans.createTwoColorText with separate parsed colours, so the
		// bracketed rating is coloured apart from the content.
		str = MessageSpans.createTwoColorText(head,Color.parseColor("#616161"), tail,Color.parseColor("#e22f5a"));
		viewHolder.nickNameText.setText(str);

		// Shows total over page size; total 12 and page size 50 give "12/50".
		viewHolder.numberText.setText(item.getTotal() + "/"+ item.getPageSize());
				
		viewHolder.levelBadge.setBadgeInfo(item.getSortOrder(), item.getContent(), item.getTag());
		
		// The commander label from resources is joined to the name directly, with no separator
		// added here.
		viewHolder.nameText.setText(context.getResources().getString(R.string.army_team_commander) + item.getName());

		// The item's description is passed as the image source. The listener writes the converted
		// bitmap rather than the raw one.
		imageLoader.displayImage(item.getDescription(), viewHolder.icon,new AvatarImageListener(viewHolder.icon));
        viewHolder.joinButton.setText(context.getResources().getString(R.string.join));
		// The tag is reset on every bind, so the shared listener reads the item the recycled row
		// now shows.
		viewHolder.joinButton.setTag(item);
        viewHolder.joinButton.setOnClickListener(clickListener);
        
        // A fresh listener replaces the old one on each bind, and it captures the final item. A
        // recycled row therefore opens the person screen for its current item and not an earlier
        // one.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,TeamPersonActivity.class);
				// The item's count value travels as the "jid" extra.
				intent.putExtra("jid", item.getCount());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		ImageView icon ;
		ImageView badgeIcon;
		TextView nickNameText ;
		TextView numberText;
		TextView nameText ;
		TextView joinButton;
		ArmyBadgeView levelBadge;
	}

    /**
     * Receives load results for one ImageView and passes each bitmap through Utils.convertBitmap
     * before setting it.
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
