/*
 * Shows a list of AnchorMedal items two per row, with each row inflated from one layout that has a
 * left cell and a right cell. setData swaps the list and the display mode and asks the list to
 * redraw. getCount turns the medal count into a row count, and getView maps row position p to
 * medals 2p and 2p+1. Mode 1 shows an action button and the remaining time for each medal, while
 * mode 2 shows only a status badge on taller cells. Rows are recycled through a ViewHolder kept in
 * the view tag, so each bind resets what it needs, and button clicks go to the listener passed to
 * the constructor with the medal as the button's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.AnchorMedal;

import java.util.List;

public class MedalCardAdapter extends BaseAdapter{
	private Activity activity;
	private int mode;//1，显示佩戴按钮和剩余时间；2，只显示勋章状态
	private List<AnchorMedal> medals;
	private View.OnClickListener clickListener;
	/**
	 * Read once at construction and final, so the cell widths derived from it are not recomputed
	 * later.
	 */
	private final int screenWidth;
	private final ImageLoader imageLoader;
	/**
	 * One params object per side, shared by the matching cell of every row; the left width is 6
	 * pixels less than half the screen, e.g. a 1080-pixel screen gives 534 for the left and 540
	 * for the right.
	 */
	private final LinearLayout.LayoutParams leftItemParams;
	private final LinearLayout.LayoutParams rightItemParams;
	
	/**
	 * The mode given here is replaced by each setData call; medals stays null until setData, so
	 * getCount reports zero rows until then.
	 */
	public MedalCardAdapter(Activity activity, int mode, View.OnClickListener clickListener){
		this.activity = activity;
		this.mode = mode;
		this.clickListener = clickListener;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
		leftItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rightItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		leftItemParams.width = screenWidth/2 - 6;
		rightItemParams.width = screenWidth/2;
	}
	
	/**
	 * Replaces the list and the mode together, then calls notifyDataSetChanged so visible rows are
	 * rebound under the new mode; the list reference is stored as given, not copied.
	 */
	public void setData(List<AnchorMedal> medals, int mode){
		this.mode = mode;
		this.medals = medals;
		notifyDataSetChanged();
	}

	/**
	 * Returns the row count, the medal count divided by two and rounded up: 4 medals give 2 rows,
	 * and 5 give 3 with the last row holding one medal; a null list gives 0.
	 */
	@Override
	public int getCount() {
		int size = 0;
		if(medals != null){
			size = medals.size();
			if(size%2 == 0){
				size = size/2;
			}else{
				size = size/2 + 1;
			}
		}
		return size;
	}

	/**
	 * Returns the position itself rather than a medal; the medals for a row sit at indices
	 * 2*position and 2*position+1.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row, then fills the left cell from medals[2*position] and the right cell
	 * from medals[2*position+1], hiding the right cell when that index is past the end of the
	 * list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A fresh row inflates the layout, caches its child views in a ViewHolder stored as the
		// view tag, and applies the two cell widths; a recycled row just reads the holder back.
		if(convertView == null){
			holder = new ViewHolder();
			view = View.inflate(activity.getApplicationContext(), R.layout.card_show_medal_list_item, null);
			holder.container1 = (RelativeLayout) view.findViewById(R.id.rl_motoring1);
			holder.icon1 = (ImageView) view.findViewById(R.id.iv_card_motoring_icon1);
			holder.effectiveText1 = (TextView) view.findViewById(R.id.rv_card_motoring_effective1);
			holder.useButton1 = (TextView) view.findViewById(R.id.user_card_motoring_use1);
			holder.descText1 = (TextView) view.findViewById(R.id.tv_medal_gift_desc1);
			holder.adornText1 = (TextView) view.findViewById(R.id.iv_medal_adorn1);
			holder.timeText1 = (TextView) view.findViewById(R.id.tv_medal_gift_time1);
			holder.timeLayout1 = (RelativeLayout) view.findViewById(R.id.rl_medal_time1);
			holder.container2 = (RelativeLayout) view.findViewById(R.id.rl_motoring2);
			holder.icon2 = (ImageView) view.findViewById(R.id.iv_card_motoring_icon2);
			holder.icon2 = (ImageView) view.findViewById(R.id.iv_card_motoring_icon2);
			holder.useButton2 = (TextView) view.findViewById(R.id.user_card_motoring_use2);
			holder.descText2 = (TextView) view.findViewById(R.id.tv_medal_gift_desc2);
			holder.adornText2 = (TextView) view.findViewById(R.id.iv_medal_adorn2);
			holder.timeText2 = (TextView) view.findViewById(R.id.tv_medal_gift_time2);
			holder.timeLayout2 = (RelativeLayout) view.findViewById(R.id.rl_medal_time2);
			// Every row's left cell gets the same leftItemParams instance, and every right cell
			// gets rightItemParams.
			holder.container1.setLayoutParams(leftItemParams);
			holder.container2.setLayoutParams(rightItemParams);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
    	
    	// For any position below getCount, leftIndex is within the list: with 5 medals the last
    	// position is 2, giving leftIndex 4, which is below 5, so the left cell is never hidden.
    	int leftIndex = position*2;
    	if(leftIndex < medals.size()){
    		holder.container1.setVisibility(View.VISIBLE);
    		AnchorMedal anchor = medals.get(leftIndex);
    		holder.descText1.setText(anchor.getDesc());
    		// Mode 1 first makes the time area and button visible, because the expired and
    		// not-owned branches below, or an earlier mode 2 bind of this recycled row, may have
    		// hidden them.
    		if(mode == 1){
    			holder.timeLayout1.setVisibility(View.VISIBLE);
    			holder.useButton1.setVisibility(View.VISIBLE);
    			// Status 1 means owned, and among owned medals a remaining time of 0 or less
    			// counts as expired; status 0 means not owned. Status or adorn values other than 0
    			// and 1 leave the button and badge as the previous bind left them.
    			if(anchor.getStatus() == 1){//已拥有
    				if(anchor.getRemainingTime() <= 0){//过期了
    					holder.adornText1.setVisibility(View.INVISIBLE);
    					holder.useButton1.setText(activity.getString(R.string.medal_have_expired));
        				holder.useButton1.setTextColor(activity.getResources().getColor(R.color.no_medal));
        				holder.useButton1.setBackgroundResource(R.drawable.dotted_line_gray);
        				holder.timeLayout1.setVisibility(View.INVISIBLE);
    				}else{//有效期内
    					if(anchor.getAdornStatus() == 1){//已佩戴
        					holder.useButton1.setText(activity.getString(R.string.medal_cancel_adorn));
        					holder.useButton1.setTextColor(activity.getResources().getColor(R.color.medal_adorn));
        					holder.useButton1.setBackgroundResource(R.drawable.dotted_line_red);
        					// The remaining time is shown as the bare number, e.g. 12 becomes
        					// "12", with no unit added here.
        					holder.timeText1.setText(anchor.getRemainingTime()+"");
        					holder.timeText1.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
        					holder.adornText1.setVisibility(View.VISIBLE);
        					holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
        					holder.adornText1.setText("佩戴中");
        				}else if(anchor.getAdornStatus() == 0){//未佩戴
        					holder.useButton1.setText(activity.getString(R.string.medal_adorn));
        					holder.useButton1.setTextColor(activity.getResources().getColor(R.color.medal_no_adorn));
        					holder.useButton1.setBackgroundResource(R.drawable.dotted_line_orange);
        					holder.timeText1.setText(anchor.getRemainingTime()+"");
        					holder.timeText1.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
        					holder.adornText1.setVisibility(View.INVISIBLE);
        				}
    				}
    			}else if(anchor.getStatus() == 0){//未拥有勋章
    				holder.useButton1.setText(activity.getString(R.string.medal_not_get));
    				holder.timeLayout1.setVisibility(View.INVISIBLE);
    				holder.useButton1.setTextColor(activity.getResources().getColor(R.color.no_medal));
    				holder.useButton1.setBackgroundResource(R.drawable.dotted_line_gray);
    				holder.adornText1.setVisibility(View.INVISIBLE);
    			}
    		}else if(mode == 2){
    			// In mode 2 the cell height becomes one fifth of the screen height, e.g. 1920
    			// pixels gives 384; the params object read here is the shared leftItemParams, so
    			// this height applies to the left cell of every row.
    			ViewGroup.LayoutParams params1 = holder.container1.getLayoutParams();
    			params1.height = activity.getResources().getDisplayMetrics().heightPixels/5;
    			holder.container1.setLayoutParams(params1);
    			// The button and time area are GONE rather than INVISIBLE so they take no space,
    			// and the badge is shown with one of four labels: wearing, expired, obtained or
    			// not obtained.
    			holder.useButton1.setVisibility(View.GONE);
    			holder.timeLayout1.setVisibility(View.GONE);
    			holder.adornText1.setVisibility(View.VISIBLE);
    			if(anchor.getStatus() == 1){//已拥有
    				if(anchor.getRemainingTime() <= 0){//过期了
    					holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_over_icon);
    					holder.adornText1.setText("已过期");
    				}else{//有效期内
    					if(anchor.getAdornStatus() == 1){//已佩戴
    						holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
        					holder.adornText1.setText("佩戴中");
        				}else if(anchor.getAdornStatus() == 0){//未佩戴
        					holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_haved_icon);
        					holder.adornText1.setText("已获得");
        				}
    				}
    			}else if(anchor.getStatus() == 0){//未拥有勋章
    				holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_no_have_icon);
    				holder.adornText1.setText("未获得");
    				holder.timeLayout1.setVisibility(View.GONE);
    			}
    		}
    		// The icon is requested on every bind, so a recycled row loads this medal's URL into
    		// its image view.
    		imageLoader.displayImage(anchor.getIconUrl(), holder.icon1);
    		// Only owned medals in mode 1 get the click listener, with the medal as the button tag
    		// so the shared listener can tell which medal was tapped; this test ignores remaining
    		// time, so expired owned medals also qualify. In every other case both are cleared, so
    		// a recycled button cannot report a medal from an earlier bind.
    		if(mode == 1  && anchor.getStatus() == 1){
    			holder.useButton1.setOnClickListener(clickListener);
    			holder.useButton1.setTag(anchor);
    		}else{
    			holder.useButton1.setOnClickListener(null);
    			holder.useButton1.setTag(null);
    		}
    	}
    	// The right cell repeats the left cell's rules on the second set of views.
    	int rightIndex = leftIndex + 1;
    	if(rightIndex < medals.size()){
    		holder.container2.setVisibility(View.VISIBLE);
    		AnchorMedal anchor = medals.get(rightIndex);
    		holder.descText2.setText(anchor.getDesc());
    		if(mode == 1){
    			holder.useButton2.setVisibility(View.VISIBLE);
    			holder.timeLayout2.setVisibility(View.VISIBLE);
    			if(anchor.getStatus() == 1){//已拥有
    				if(anchor.getRemainingTime() <= 0){//过期了
    					holder.adornText2.setVisibility(View.INVISIBLE);
    					holder.useButton2.setText(activity.getString(R.string.medal_have_expired));
        				holder.useButton2.setTextColor(activity.getResources().getColor(R.color.no_medal));
    					holder.useButton2.setBackgroundResource(R.drawable.dotted_line_gray);
    					holder.timeLayout2.setVisibility(View.INVISIBLE);
    				}else{//有效期内
    					if(anchor.getAdornStatus() == 1){//已佩戴
    						holder.useButton2.setText(activity.getString(R.string.medal_cancel_adorn));
    						holder.useButton2.setTextColor(activity.getResources().getColor(R.color.medal_adorn));
    						holder.useButton2.setBackgroundResource(R.drawable.dotted_line_red);
    						holder.timeText2.setText(anchor.getRemainingTime()+"");
    						holder.timeText2.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
    						holder.adornText2.setVisibility(View.VISIBLE);
    						holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
    						holder.adornText2.setText("佩戴中");
    					}else if(anchor.getAdornStatus() == 0){//未佩戴
    						holder.useButton2.setText(activity.getString(R.string.medal_adorn));
    						holder.useButton2.setTextColor(activity.getResources().getColor(R.color.medal_no_adorn));
    						holder.useButton2.setBackgroundResource(R.drawable.dotted_line_orange);
    						holder.timeText2.setText(anchor.getRemainingTime()+"");
    						holder.timeText2.setTextColor(activity.getResources().getColor(R.color.medal_have_time));
    						holder.adornText2.setVisibility(View.INVISIBLE);
    					}
    				}
    			}else if(anchor.getStatus() == 0){//未拥有勋章
    				holder.useButton2.setText(activity.getString(R.string.medal_not_get));
    				holder.timeLayout2.setVisibility(View.INVISIBLE);
    				holder.useButton2.setTextColor(activity.getResources().getColor(R.color.no_medal));
    				holder.useButton2.setBackgroundResource(R.drawable.dotted_line_gray);
    				holder.adornText2.setVisibility(View.INVISIBLE);
    			}
    		}else if(mode == 2){
    			// Same one-fifth height as the left cell, here written to the shared
    			// rightItemParams.
    			ViewGroup.LayoutParams params1 = holder.container2.getLayoutParams();
    			params1.height = activity.getResources().getDisplayMetrics().heightPixels/5;
    			holder.container2.setLayoutParams(params1);
    			holder.useButton2.setVisibility(View.GONE);
    			holder.timeLayout2.setVisibility(View.GONE);
    			holder.adornText2.setVisibility(View.VISIBLE);
    			if(anchor.getStatus() == 1){//已拥有
    				if(anchor.getRemainingTime() <= 0){//过期了
    					holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_over_icon);
    					holder.adornText2.setText("已过期");
    				}else{//有效期内
    					if(anchor.getAdornStatus() == 1){//佩戴中
    						holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
        					holder.adornText2.setText("佩戴中");
        				}else if(anchor.getAdornStatus() == 0){
        					holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_haved_icon);
        					holder.adornText2.setText("已获得");
        				}
    				}
    			}else if(anchor.getStatus() == 0){//未拥有勋章
    				holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_no_have_icon);
    				holder.adornText2.setText("未获得");
    				holder.timeLayout2.setVisibility(View.GONE);
    			}
    		}
    		imageLoader.displayImage(anchor.getIconUrl(), holder.icon2);
    		// Same listener and tag rule as the left button.
    		if(mode == 1 && anchor.getStatus() == 1){
    			holder.useButton2.setOnClickListener(clickListener);
    			holder.useButton2.setTag(anchor);
    		}else{
    			holder.useButton2.setOnClickListener(null);
    			holder.useButton2.setTag(null);
    		}
    	}else{
    		// Only the last row of an odd-length list reaches here: with 5 medals, position 2
    		// gives rightIndex 5, which is not below 5.
    		holder.container2.setVisibility(View.GONE);
    	}
		return view;
	}
	
	/**
	 * Caches one row's child views: fields ending in 1 belong to the left cell and fields ending
	 * in 2 to the right cell.
	 */
	private class ViewHolder{
		RelativeLayout container1;
		ImageView icon1;
		TextView effectiveText1;	//剩余有效时间
		TextView useButton1;//佩戴按钮
		
		TextView descText1;//勋章描述
		TextView adornText1;//佩戴勋章
		TextView timeText1;//勋章剩余时间
		/**
		 * Holds the time text; getView hides this container rather than the text when no time
		 * applies.
		 */
		RelativeLayout timeLayout1;
		
		RelativeLayout container2;
		ImageView icon2;
		TextView useButton2;
		
		TextView descText2;
		TextView adornText2;
		TextView timeText2;
		RelativeLayout timeLayout2;
	}
	
}
