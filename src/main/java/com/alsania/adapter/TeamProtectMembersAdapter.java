/*
 * Shows OccupyRankItem members in a list. Each row has a circular avatar and grade image, the
 * nickname, the room id, an optional contribution value, a live or resting icon and a divider.
 * getView reuses rows through a holder kept in the view tag, and CircleAvatarListener crops both
 * images to circles once they load. setItems swaps the list and redraws.
 */
package com.alsania.adapter;

import android.content.Context;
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
import com.alsania.show.bean.OccupyRankItem;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class TeamProtectMembersAdapter extends BaseAdapter {

	private ArrayList<OccupyRankItem> items;
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Items must not be null, here or in setItems, since getCount calls size on the list directly.
	 */
	public TeamProtectMembersAdapter(Context context, ArrayList<OccupyRankItem> items) {
		this.items = items;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setItems(ArrayList<OccupyRankItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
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
		MemberViewHolder memberViewHolder;
		if (convertView == null) {
			memberViewHolder = new MemberViewHolder();
			convertView = inflater.inflate(R.layout.team_protect_members_item, null);
			memberViewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_team_protect_anchor_head);
			memberViewHolder.liveView = (ImageView) convertView.findViewById(R.id.iv_team_protect_anchor_live);
			memberViewHolder.gradeView = (ImageView) convertView.findViewById(R.id.iv_team_protect_grade);
			memberViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_team_protect_anchor_name);
			memberViewHolder.contributionView = (TextView) convertView.findViewById(R.id.tv_team_protect_rank_contributions);
			memberViewHolder.roomIdView = (TextView) convertView.findViewById(R.id.tv_team_protect_anchor_room_id);
			memberViewHolder.contributionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_team_protect_rank_contributions);
			memberViewHolder.dividerView = (ImageView) convertView.findViewById(R.id.iv_divide_line);
			convertView.setTag(memberViewHolder);
		} else {
			memberViewHolder = (MemberViewHolder) convertView.getTag();
		}
		
		OccupyRankItem item = items.get(position);
		memberViewHolder.nameView.setText(item.getNickname());
		// Appending an empty string turns the number into a String, because setText with an int
		// would look up a string resource of that id.
		memberViewHolder.roomIdView.setText(item.getRoomId() + "");
		// Each image goes through a listener instead of straight into the view, so the bitmap is
		// circle-cropped before it is shown.
		ImageLoader.getInstance(context).displayImage(item.getAvatar(), memberViewHolder.avatarView, new CircleAvatarListener(memberViewHolder.avatarView));
		ImageLoader.getInstance(context).displayImage(item.getLevelUrl(), memberViewHolder.gradeView, new CircleAvatarListener(memberViewHolder.gradeView));
		// A zero contribution hides its whole layout; any other value, negative included, is shown
		// as text.
		if (item.getConValue() == 0) {
			memberViewHolder.contributionLayout.setVisibility(View.GONE);
		} else {
			memberViewHolder.contributionLayout.setVisibility(View.VISIBLE);
			memberViewHolder.contributionView.setText(item.getConValue()+"");
		}
		if (item.getLiveStatus() == 1) {
			memberViewHolder.liveView.setBackgroundResource(R.drawable.icon_team_protect_live);
		} else {
			memberViewHolder.liveView.setBackgroundResource(R.drawable.icon_team_protect_rest);
		}
		// Only the last row hides its divider. The else branch restores it because a recycled last
		// row may be reused at another position.
		if (position == items.size()-1) {
			memberViewHolder.dividerView.setVisibility(View.GONE);
		} else {
			memberViewHolder.dividerView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Volley可以异步加载圆头像图片
	 */
	public class CircleAvatarListener implements ImageLoader.ImageListener {

		/**
		 * The view this listener draws into; a new listener is made for each load, so each load
		 * draws into its own view.
		 */
		private ImageView imageView;
		
		public CircleAvatarListener(ImageView imageView) {
			this.imageView = imageView;
		}
		
		/**
		 * A failed load changes nothing, so the view keeps whatever it showed before.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}

		/**
		 * Each response replaces the view's image with the result of Utils.circleCrop on the
		 * loaded bitmap.
		 */
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.circleCrop(response.getBitmap(), 0.0F));
		}
	}
	
	class MemberViewHolder {
		ImageView avatarView;
		ImageView liveView;
		TextView nameView;
		TextView contributionView;
		TextView roomIdView;
		ImageView gradeView;
		RelativeLayout contributionLayout;
		ImageView dividerView;
	}

}
