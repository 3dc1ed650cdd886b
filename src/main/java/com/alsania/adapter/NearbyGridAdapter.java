/*
 * Shows nearby users as a grid by packing four users into each list row. The constructor sizes
 * square cells from the screen width once. getCount turns the user count into a row count, and
 * getView maps row position p to users 4p to 4p+3, hiding the cells past the end of the list. Each
 * visible cell shows the avatar, a distance label and a colored gender symbol, and a click opens
 * CardActivity with that user's uid. Row views are recycled through a holder stored as the row's
 * tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.NearbyUser;
import com.alsania.ui.CardActivity;
import com.alsania.view.CustomTextView;

import java.util.List;

public class NearbyGridAdapter extends BaseAdapter {
	/**
	 * Flat list of users. Rows are views over this list, so the row count is derived from its size
	 * each time getCount runs.
	 */
	private List<NearbyUser> items;
	private Context context;
	ImageLoader imageLoader;
	/**
	 * Layout for the first cell of a row, which has no left margin.
	 */
	private LinearLayout.LayoutParams leftLayoutparams;
	/**
	 * Layout for cells two to four, which add a left margin as the gap between cells.
	 */
	private LinearLayout.LayoutParams otherLayoutparams;


	public NearbyGridAdapter(Context context, List<NearbyUser> items) {
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);

		// Kept in a field so getView can build rows without looking the inflater up again.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Four cells share the width with three gaps, so the side is (width - 3 * margin) / 4. For
		// example, a 1080 px display with a 12 px margin gives (1080 - 36) / 4 = 261 px, and
		// integer division drops any remainder.
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.album_margin);

		// side length of one of the four square cells in a row
		int screenWidth = ((windowManager.getDefaultDisplay().getWidth() - margin * 3)) / 4;
		// Both cell layouts get the same square size and top margin; only the left margin differs,
		// so four cells plus three gaps fill the row.
		leftLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftLayoutparams.width = screenWidth;
		leftLayoutparams.height = screenWidth;
		leftLayoutparams.topMargin = margin;

		otherLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		otherLayoutparams.width = screenWidth;
		otherLayoutparams.height = screenWidth;
		otherLayoutparams.topMargin = margin;
		otherLayoutparams.leftMargin = margin;
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last row still gets a row: 8 users give 2 rows, 10 users give 3,
		// and an empty list gives 0.
		int count = items.size();
		if (count % 4 == 0) {
			return count / 4;
		} else {
			return (count / 4) + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the views of one row's four cells so a recycled row skips the findViewById lookups.
	 */
	private class NearbyViewHolder {
		ImageView photo1;
		ImageView photo2;
		ImageView photo3;
		ImageView photo4;
		CustomTextView name1;
		CustomTextView gender1;
		CustomTextView name2;
		CustomTextView gender2;
		CustomTextView name3;
		CustomTextView gender3;
		CustomTextView name4;
		CustomTextView gender4;
		RelativeLayout container1;
		RelativeLayout container2;
		RelativeLayout container3;
		RelativeLayout container4;
	}

	/**
	 * The uid is sent to CardActivity as the "id" extra.
	 */
	private class NearbyClickListener implements View.OnClickListener {
		private int uid;

		public NearbyClickListener(int uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			// The uid is fixed when the listener is created, so each bind makes a new listener for
			// the user now in that cell.
			Intent intent = new Intent(context, CardActivity.class);
			intent.putExtra("id", uid);
			context.startActivity(intent);
		}
	}

	/**
	 * Set in the constructor; getView depends on it being non-null.
	 */
	LayoutInflater inflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearbyViewHolder holder;
		if (convertView == null) {
			holder = new NearbyViewHolder();
			convertView = inflater.inflate(R.layout.nearby_lv_item, null);
			holder.photo1 = (ImageView) convertView.findViewById(R.id.iv_card_photo1);
			holder.photo2 = (ImageView) convertView.findViewById(R.id.iv_card_photo2);
			holder.photo3 = (ImageView) convertView.findViewById(R.id.iv_card_photo3);
			holder.photo4 = (ImageView) convertView.findViewById(R.id.iv_card_photo4);
			holder.name1 = (CustomTextView) convertView.findViewById(R.id.tv_user1);
			holder.name2 = (CustomTextView) convertView.findViewById(R.id.tv_user2);
			holder.name3 = (CustomTextView) convertView.findViewById(R.id.tv_user3);
			holder.name4 = (CustomTextView) convertView.findViewById(R.id.tv_user4);
			holder.gender1 = (CustomTextView) convertView.findViewById(R.id.tv_user1_gender);
			holder.gender2 = (CustomTextView) convertView.findViewById(R.id.tv_user2_gender);
			holder.gender3 = (CustomTextView) convertView.findViewById(R.id.tv_user3_gender);
			holder.gender4 = (CustomTextView) convertView.findViewById(R.id.tv_user4_gender);
			holder.container1 = (RelativeLayout) convertView.findViewById(R.id.rl_user1);
			holder.container2 = (RelativeLayout) convertView.findViewById(R.id.rl_user2);
			holder.container3 = (RelativeLayout) convertView.findViewById(R.id.rl_user3);
			holder.container4 = (RelativeLayout) convertView.findViewById(R.id.rl_user4);

			// Square sizes are applied only when a row is first inflated. Recycled rows keep them,
			// since every row uses the same sizes.
			holder.container1.setLayoutParams(leftLayoutparams);
			holder.container2.setLayoutParams(otherLayoutparams);
			holder.container3.setLayoutParams(otherLayoutparams);
			holder.container4.setLayoutParams(otherLayoutparams);

			convertView.setTag(holder);
		} else {
			holder = (NearbyViewHolder) convertView.getTag();
		}

		// Blue colors the male symbol and pink the female one in every cell below.
		int blueckorl = Color.parseColor("#2a92fd");
		int pinkcolor = Color.parseColor("#ff85b6");
		/* 第1个用户的信息 */
		if (position * 4 < items.size()) {
			// Row p starts at user 4p. For 10 users, row 2 holds users 8 and 9, so cells three and
			// four are set to GONE below.
			NearbyUser mUser1 = items.get(position * 4);
			// Set back to VISIBLE on each bind because a recycled row may have had this cell
			// hidden.
			holder.container1.setVisibility(View.VISIBLE);
			imageLoader.displayImage(mUser1.getAvatar(), holder.photo1);
			// Gender 2 shows the female symbol; any other value shows the male symbol. The
			// distance text is the same in both branches.
			if(mUser1.getGender() == 2){
				holder.name1.setText(mUser1.getDistance() +"km "); 
				holder.gender1.setText("♀");
				holder.gender1.setTextColor(pinkcolor);
			}else{
				holder.name1.setText(mUser1.getDistance() +"km "); 
				holder.gender1.setText("♂");
				holder.gender1.setTextColor(blueckorl);
			}
			
			// A fresh listener on each bind replaces the one left by the row's earlier user.
			holder.container1.setOnClickListener(new NearbyClickListener(mUser1.getUid()));
		} else {
			// GONE hides the cell and also frees its space in the row.
			holder.container1.setVisibility(View.GONE);
		}

		/* 第2个用户的信息 */
		if (position * 4 + 1 < items.size()) {
			NearbyUser mUser2 = items.get((position * 4) + 1);
			holder.container2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(mUser2.getAvatar(), holder.photo2);
			if(mUser2.getGender() == 2){
				holder.name2.setText(mUser2.getDistance() +"km "); 
				holder.gender2.setText("♀");
				holder.gender2.setTextColor(pinkcolor);
			}else{
				holder.name2.setText(mUser2.getDistance() +"km "); 
				holder.gender2.setText("♂");
				holder.gender2.setTextColor(blueckorl);
			}
			holder.container2.setOnClickListener(new NearbyClickListener(mUser2.getUid()));
		} else {
			holder.container2.setVisibility(View.GONE);
		}

		/* 第3个用户的信息 */
		if (position * 4 + 2 < items.size()) {
			NearbyUser mUser3 = items.get((position * 4) + 2);
			holder.container3.setVisibility(View.VISIBLE);
			imageLoader.displayImage(mUser3.getAvatar(), holder.photo3);
			if(mUser3.getGender() == 2){
				holder.name3.setText(mUser3.getDistance() +"km "); 
				holder.gender3.setText("♀");
				holder.gender3.setTextColor(pinkcolor);
			}else{
				holder.name3.setText(mUser3.getDistance() +"km "); 
				holder.gender3.setText("♂");
				holder.gender3.setTextColor(blueckorl);
			}
			holder.container3.setOnClickListener(new NearbyClickListener(mUser3.getUid()));
		} else {
			holder.container3.setVisibility(View.GONE);
		}

		/* 第4个用户的信息 */
		if (position * 4 + 3 < items.size()) {
			NearbyUser mUser4 = items.get((position * 4) + 3);
			holder.container4.setVisibility(View.VISIBLE);
			imageLoader.displayImage(mUser4.getAvatar(), holder.photo4);
			if(mUser4.getGender() == 2){
				holder.name4.setText(mUser4.getDistance() +"km "); 
				holder.gender4.setText("♀");
				holder.gender4.setTextColor(pinkcolor);
			}else{
				holder.name4.setText(mUser4.getDistance() +"km "); 
				holder.gender4.setText("♂");
				holder.gender4.setTextColor(blueckorl);
			}
			holder.container4.setOnClickListener(new NearbyClickListener(mUser4.getUid()));
		} else {
			holder.container4.setVisibility(View.GONE);
		}

		return convertView;
	}

}
