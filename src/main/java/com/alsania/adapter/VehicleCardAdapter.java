/*
 * Turns a list of AnchorDetail cars into list rows that each hold two cards side by side. The
 * caller builds it with an Activity, a display mode and one click listener, then passes the cars
 * to setData, which redraws the list. getCount converts the car count to a row count, and getView
 * maps a row back to list indexes 2n and 2n+1. It fills each slot from getIntro (icon),
 * getSignature (name), getGrade (in-use state) and getRank (valid days). Use and cancel taps go to
 * the shared listener with the car attached as the view tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.utils.MessageSpans;
import com.alsania.utils.UserLoginPrefs;

import java.util.List;

/**
 * Shows the cars two per row, the same way the medal adapter does: row n holds entries 2n and
 * 2n+1.
 */
public class VehicleCardAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Fetched once in the constructor with the application context and reused for every icon in
	 * every row.
	 */
	private ImageLoader imageLoader;
	/**
	 * Only mode 1 shows the use and cancel buttons and the valid-days text. Every other value
	 * hides them.
	 */
	private int mode;//1，显示按钮和有效期；其他，不显示
	private List<AnchorDetail> motoringList;
	/**
	 * Set once at construction and attached to all four buttons of every row on each bind.
	 */
	private View.OnClickListener clickListener;
	
	/**
	 * No list is set here, so until setData is called getCount reports zero rows and getView is
	 * not reached.
	 */
	public VehicleCardAdapter(Activity activity,int mode,View.OnClickListener clickListener){
		this.clickListener = clickListener;
		this.activity = activity;
		this.mode = mode;
		UserLoginPrefs.getInstance();
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
	}
	
	/**
	 * The list is only replaced here. getView reads it without a null check, so a non-null list
	 * must be set before any row is drawn.
	 */
	public void setData(List<AnchorDetail> motoringList){
		// Keeps the caller's list object itself rather than a copy.
		this.motoringList = motoringList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = 0;
		if(motoringList != null){
			size = motoringList.size();
			// Rounds up for an odd count, so 7 cars give 4 rows and 6 cars give 3; a null list
			// gives 0 rows.
			if(size%2 == 0){
				size = size/2;
			}else{
				size = size/2 + 1;
			}
		}
		return size;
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
		ViewHolder holder;
		// A null convertView means a new row must be inflated. Otherwise the list returns a row
		// built earlier by this branch, and its ViewHolder tag is read back instead of repeating
		// the findViewById calls.
		if(convertView == null){
			holder = new ViewHolder();
			view = View.inflate(activity.getApplicationContext(), R.layout.card_show_motoring_list_item, null);
			holder.container1 = (RelativeLayout) view.findViewById(R.id.rl_motoring1);
			holder.icon1 = (ImageView) view.findViewById(R.id.iv_card_motoring_icon1);
			holder.isUserText1 = (TextView) view.findViewById(R.id.tv_isuser_motoring1);
			holder.nameText1 = (TextView) view.findViewById(R.id.rv_card_motoring_name1);
			holder.effectiveText1 = (TextView) view.findViewById(R.id.rv_card_motoring_effective1);
			holder.useButton1 = (TextView) view.findViewById(R.id.user_card_motoring_use1);
			holder.cancelButton1 = (TextView) view.findViewById(R.id.user_card_motoring_cancleuser1);
			holder.container2 = (RelativeLayout) view.findViewById(R.id.rl_motoring2);
			holder.icon2 = (ImageView) view.findViewById(R.id.iv_card_motoring_icon2);
			holder.isUserText2 = (TextView) view.findViewById(R.id.tv_isuser_motoring2);
			holder.nameText2 = (TextView) view.findViewById(R.id.rv_card_motoring_name2);
			holder.effectiveText2 = (TextView) view.findViewById(R.id.rv_card_motoring_effective2);
			holder.useButton2 = (TextView) view.findViewById(R.id.user_card_motoring_use2);
			holder.cancelButton2 = (TextView) view.findViewById(R.id.user_card_motoring_cancleuser2);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
    	
    	// For 7 cars, row 3 gives leftIndex 6 and rightIndex 7. Index 6 exists but 7 does not, so
    	// that row shows one card and hides the right slot.
    	int leftIndex = position*2;
    	if(leftIndex < motoringList.size()){
    		// Set on every bind because a recycled row may have had this slot made INVISIBLE while
    		// showing a shorter last row.
    		holder.container1.setVisibility(View.VISIBLE);
    		AnchorDetail anchor = motoringList.get(leftIndex);
    		// Every view of the slot is written in each branch below, so a reused row never keeps
    		// the look of the car it showed before.
    		holder.isUserText1.setVisibility(View.GONE);
    		// A use status of 1 means the car is in use: the button turns red, shows the cancel
    		// text, and the in-use label is shown. Every other status shows the green use button.
    		if(anchor.getGrade()==1){
    			holder.useButton1.setText("取消");
    			holder.useButton1.setTextColor(Color.parseColor("#fc3d50"));
    			holder.useButton1.setBackgroundResource(R.drawable.user_card_motoring_use_red);
    			holder.isUserText1.setVisibility(View.VISIBLE);
    		}else{
    			holder.isUserText1.setVisibility(View.GONE);
    			holder.useButton1.setText("使用");
    			holder.useButton1.setTextColor(Color.parseColor("#7bb956"));
    			holder.useButton1.setBackgroundResource(R.drawable.user_card_motoring_use_green);
    		}
	    		
    		// The icon URL comes from getIntro and is handed to the shared loader with the target
    		// view.
    		imageLoader.displayImage(anchor.getIntro(), holder.icon1);
    		// A null or empty signature hides the name view rather than leaving an empty text
    		// line.
    		if (!TextUtils.isEmpty(anchor.getSignature())) {
				holder.nameText1.setVisibility(View.VISIBLE);
				holder.nameText1.setText(anchor.getSignature());
			} else {
				holder.nameText1.setVisibility(View.GONE);
			}
    		// Valid days are shown only when they are above zero and only in mode 1. The value is
    		// split into three colored parts, so 30 days becomes the gray label, an orange "30",
    		// then a gray day unit.
    		if(anchor.getRank()>0 && mode == 1){
    			holder.effectiveText1.setVisibility(View.VISIBLE);
        		// The day count becomes the middle part through string concatenation, so a rank of
        		// 15 shows as the text 15 between the label and the unit.
        		SpannableString spanString = MessageSpans.createThreeColorText("有效期: ",  
                     		Color.parseColor("#737373"), anchor.getRank()+"", Color.parseColor("#ff9640"), "天", Color.parseColor("#737373"));
        		holder.effectiveText1.setText(spanString);
    		}else{
    			holder.effectiveText1.setVisibility(View.GONE);
    		}
    		
    		// Both buttons share one listener and carry the car as their tag, so the listener has
    		// to tell the two buttons apart by view id, not by tag.
    		holder.useButton1.setOnClickListener(clickListener);
    		// Tags are rewritten on every bind, so after recycling they refer to the car now shown
    		// rather than the one shown earlier.
    		holder.useButton1.setTag(anchor);
    		
    		holder.cancelButton1.setOnClickListener(clickListener);
    		holder.cancelButton1.setTag(anchor);
    		
    		// Visibility is written in both branches on every bind, so a row never inherits button
    		// state from an earlier bind.
    		if(mode==1){
    			holder.useButton1.setVisibility(View.VISIBLE);
    			holder.cancelButton1.setVisibility(View.VISIBLE);
    		}else{
    			holder.useButton1.setVisibility(View.GONE);
    			holder.cancelButton1.setVisibility(View.GONE);
    		} 
    	}else{
    		// A missing entry uses INVISIBLE rather than GONE, so the empty slot still takes its
    		// space and the row keeps its two-column width.
    		holder.container1.setVisibility(View.INVISIBLE);
    	}
    	// The right slot repeats every step of the left one, using the second set of views and the
    	// next index.
    	int rightIndex = leftIndex + 1;
    	if(rightIndex < motoringList.size()){
    		holder.container2.setVisibility(View.VISIBLE);
    		AnchorDetail anchor = motoringList.get(rightIndex);
    		holder.isUserText2.setVisibility(View.GONE);
    		// Same rule as the left card: only grade 1 gets the cancel styling and the in-use
    		// label.
    		if(anchor.getGrade()==1){
    			holder.useButton2.setText("取消");
    			holder.useButton2.setTextColor(Color.parseColor("#fc3d50"));
    			holder.useButton2.setBackgroundResource(R.drawable.user_card_motoring_use_red);
    			holder.isUserText2.setVisibility(View.VISIBLE);
    		}else{
    			holder.isUserText2.setVisibility(View.GONE);
    			holder.useButton2.setText("使用");
    			holder.useButton2.setTextColor(Color.parseColor("#7bb956"));
    			holder.useButton2.setBackgroundResource(R.drawable.user_card_motoring_use_green);
    		}
    		
    		imageLoader.displayImage(anchor.getIntro(), holder.icon2);
    		if (!TextUtils.isEmpty(anchor.getSignature())) {
				holder.nameText2.setVisibility(View.VISIBLE);
				holder.nameText2.setText(anchor.getSignature());
			} else {
				holder.nameText2.setVisibility(View.GONE);
			}
    		if(anchor.getRank()>0 && mode == 1){
    			holder.effectiveText2.setVisibility(View.VISIBLE);
        		SpannableString spanString = MessageSpans.createThreeColorText("有效期: ",  
                      	Color.parseColor("#737373"), anchor.getRank()+"", Color.parseColor("#ff9640"), "天", Color.parseColor("#737373"));
        		holder.effectiveText2.setText(spanString);
    		}else{
    			holder.effectiveText2.setVisibility(View.GONE);
    		}
    		
    		// The right card's buttons carry the right car, so a tap identifies its card even
    		// though both slots share one listener.
    		holder.useButton2.setOnClickListener(clickListener);
    		holder.useButton2.setTag(anchor);
    		
    		holder.cancelButton2.setOnClickListener(clickListener);
    		holder.cancelButton2.setTag(anchor);
    		
    		if(mode==1){
    			holder.useButton2.setVisibility(View.VISIBLE);
    			holder.cancelButton2.setVisibility(View.VISIBLE);
    		}else{
    			holder.useButton2.setVisibility(View.GONE);
    			holder.cancelButton2.setVisibility(View.GONE);
    		}
    	}else{
    		// The right slot of the last row in an odd-length list stays invisible but still takes
    		// up space.
    		holder.container2.setVisibility(View.INVISIBLE);
    	}
		// The same view object is returned whether new or recycled, now bound to this row's one or
		// two cars.
		return view;
	}
	
	/**
	 * Holds the fourteen views of one row, seven per card; fields ending in 1 belong to the left
	 * slot and those ending in 2 to the right.
	 */
	private class ViewHolder{
		RelativeLayout container1;
		ImageView icon1;
		TextView isUserText1;
		TextView nameText1;
		TextView effectiveText1;
		TextView useButton1;
		TextView cancelButton1;
		
		RelativeLayout container2;
		ImageView icon2;
		TextView isUserText2;
		TextView nameText2;
		TextView effectiveText2;
		TextView useButton2;
		TextView cancelButton2;
	}
}
