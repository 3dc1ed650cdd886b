/*
 * Renders one row per team member, choosing which action panel, arrow, badges and section header
 * show from the viewer's role and the listed member's own code. setData must run before rows
 * appear: it stores the member list and the team record, caches the role from that record and
 * refreshes the list. getView compares each row's getHeight() with the user loaded from
 * preferences at construction to tell the viewer's own row apart. It tags each action button with
 * the row's LayoutInfo and the header area with the row position, and routes every click to the
 * one listener passed in. IconLoadListener resizes level icons once they load.
 */
package com.alsania.adapter2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.GameInfo;
import com.alsania.show.bean.LayoutInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the team member list, showing per row the actions the viewer's role allows toward that
 * member. role comes from GameInfo.getTotal(): 0 member, 1 manager, 2 captain, per the row
 * comments; the same codes appear in LayoutInfo.getSpacing() for the listed member.
 */
public class TeamManagerAdapter extends BaseAdapter{
	/**
	 * Supplies the role in setData and the two section counts used for headers in getView.
	 */
	private GameInfo armyInfo;
	/**
	 * Stays null until setData, so getCount reports 0 and getView is never reached before then.
	 */
	private List<LayoutInfo> items;
	private Activity activity;
	/**
	 * Read once here, so a user change saved to preferences later is not seen by this adapter.
	 */
	private UserInfo userInfo;
	/**
	 * Shared by the header area and all eleven action buttons; it must tell them apart by view and
	 * read the tag type each one carries.
	 */
	private View.OnClickListener clickListener;
	private int role;

	public TeamManagerAdapter(Activity activity, View.OnClickListener clickListener) {
		this.activity=activity;
		this.clickListener = clickListener;
		// The user is loaded at construction and compared by id in every getView call.
		userInfo = PreferenceUtils.loadUser(this.activity);
	}

	/**
	 * armyInfo must be non-null because getTotal() is called on it directly.
	 */
	public void setData(ArrayList<LayoutInfo> items ,GameInfo armyInfo) {
		this.armyInfo = armyInfo;
		this.items=items;
		// The role is cached so every row is judged against the same value until the next setData.
		role = this.armyInfo.getTotal();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}

	/**
	 * Returns the boxed index, not the row's LayoutInfo, so callers must index the list
	 * themselves.
	 */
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
		// Rows are recycled, so each view's visibility below has to be set on every bind or it
		// keeps the previous row's state.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity.getApplicationContext(), R.layout.team_manager_view, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.team_manager_icon);
			holder.armyRole = (TextView) convertView.findViewById(R.id.team_manager_armyrole);
			holder.level = (ImageView) convertView.findViewById(R.id.team_manager_level);
			holder.arrow = (ImageView) convertView.findViewById(R.id.team_manager_arrow);
			holder.titleFg = (ImageView) convertView.findViewById(R.id.iv_team_title_fg);
			holder.sign = (ImageView) convertView.findViewById(R.id.team_manager_sign);
			holder.name = (TextView) convertView.findViewById(R.id.team_manager_name);
			holder.title = (TextView) convertView.findViewById(R.id.team_manager_title);
			holder.undoIcon = (TextView) convertView.findViewById(R.id.team_manager_undo_icon);
			holder.undoName = (TextView) convertView.findViewById(R.id.team_manager_undo_name);
			holder.managerId = (RelativeLayout) convertView.findViewById(R.id.rl_team_manager_id);
			holder.undoBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_undo_btn1);
			holder.kickedBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_kicked_btn1);
			holder.messageBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_message_btn1);
			holder.homeBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_home_btn1);
			holder.sendGiftBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_sendgift_btn1);
			holder.sendGiftBtn4 = (RelativeLayout) convertView.findViewById(R.id.team_sendgift_btn4);
			holder.kickedBtn2 = (RelativeLayout) convertView.findViewById(R.id.team_kicked_btn2);
			holder.messageBtn2 = (RelativeLayout) convertView.findViewById(R.id.team_message_btn2);
			holder.homeBtn2 = (RelativeLayout) convertView.findViewById(R.id.team_home_btn2);
			holder.messageBtn3 = (RelativeLayout) convertView.findViewById(R.id.team_message_btn3);
			holder.homeBtn3 = (RelativeLayout) convertView.findViewById(R.id.team_home_btn3);
			holder.authority1 = (LinearLayout) convertView.findViewById(R.id.team_manager_authority1);
			holder.authority2 = (LinearLayout) convertView.findViewById(R.id.team_manager_authority2);
			holder.authority3 = (LinearLayout) convertView.findViewById(R.id.team_manager_authority3);
			holder.authority4 = (LinearLayout) convertView.findViewById(R.id.team_manager_authority4);
			holder.contributeValue = (TextView) convertView.findViewById(R.id.tv_team_contribu_value);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LayoutInfo info = items.get(position);
		// A row with isEnabled() false shows the down arrow and hides all four authority panels; a
		// true row shows the up arrow and at most one panel.
		if(!info.isEnabled()) {
			if(info.getHeight() == userInfo.getUserId() && (role == 0 || role == 1)){    // 团员、执事不显示自己ID前面的箭头
				holder.arrow.setVisibility(View.INVISIBLE);
			}else{
				holder.arrow.setVisibility(View.VISIBLE);
			}
			holder.arrow.setBackgroundResource(R.drawable.showself_team_down);
			holder.authority1.setVisibility(View.GONE);
			holder.authority2.setVisibility(View.GONE);
			holder.authority3.setVisibility(View.GONE);
			holder.authority4.setVisibility(View.GONE);
		}else{
			// For someone else's row the panel depends on role and the member's getSpacing(): role
			// 0 always gets authority3, role 1 gets authority2 only toward spacing 0, and role 2
			// gets authority1 or authority4. Example: a manager (role 1) opening a captain's row
			// (spacing 2) gets authority3, the same panel a plain member sees.
			if(info.getHeight() != userInfo.getUserId()) {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.arrow.setBackgroundResource(R.drawable.showself_team_up);
				if (role == 0){
					holder.authority1.setVisibility(View.GONE);
					holder.authority2.setVisibility(View.GONE);
					holder.authority3.setVisibility(View.VISIBLE);
					holder.authority4.setVisibility(View.GONE);
				}else if(role == 1 && info.getSpacing() == 0) {    // 执事
					holder.authority1.setVisibility(View.GONE);
					holder.authority2.setVisibility(View.VISIBLE);
					holder.authority3.setVisibility(View.GONE);
					holder.authority4.setVisibility(View.GONE);
				} else if((role == 1 && info.getSpacing() == 1) ||
						(role == 1 && info.getSpacing() == 2)){  // 执事不能踢执事、团长
					holder.authority1.setVisibility(View.GONE);
					holder.authority2.setVisibility(View.GONE);
					holder.authority3.setVisibility(View.VISIBLE);
					holder.authority4.setVisibility(View.GONE);
				} else if(role == 2 && info.getSpacing() == 0){   // 团长能踢执事，且设置/取消执事
					holder.authority1.setVisibility(View.VISIBLE);
					holder.authority2.setVisibility(View.GONE);
					holder.authority3.setVisibility(View.GONE);
					holder.authority4.setVisibility(View.GONE);
					holder.undoIcon.setBackgroundResource(R.drawable.showself_team_set_btn);
					holder.undoName.setText(activity.getResources().getString(R.string.team_add_manager));
				} else if(role == 2 && info.getSpacing() == 1){   // 团长能踢执事，且设置/取消执事
					holder.authority1.setVisibility(View.VISIBLE);
					holder.authority2.setVisibility(View.GONE);
					holder.authority3.setVisibility(View.GONE);
					holder.authority4.setVisibility(View.GONE);
					holder.undoIcon.setBackgroundResource(R.drawable.showself_team_undo_btn);
					holder.undoName.setText(activity.getResources().getString(R.string.team_remove_manager));
				} else if(role == 2 && info.getSpacing() == 2){   // 不能踢团长，不能设置/取消执事
					holder.authority1.setVisibility(View.GONE);
					holder.authority2.setVisibility(View.GONE);
					holder.authority3.setVisibility(View.GONE);
					holder.authority4.setVisibility(View.VISIBLE);
				}
			}else {
				// On the viewer's own open row only a captain gets the up arrow and authority4.
				if(info.getHeight() == userInfo.getUserId() && role == 2){
					holder.arrow.setVisibility(View.VISIBLE);
					holder.arrow.setBackgroundResource(R.drawable.showself_team_up);
				}else{
					holder.arrow.setBackgroundResource(R.drawable.showself_team_down);
					holder.arrow.setVisibility(View.INVISIBLE);
				}
				holder.authority1.setVisibility(View.GONE);
				holder.authority2.setVisibility(View.GONE);
				holder.authority3.setVisibility(View.GONE);
				holder.authority4.setVisibility(role == 2 ? View.VISIBLE : View.GONE);
			}
		}
		// The avatar is loaded as a circle with no caching.
		ImageLoadHelper.loadImageCircleNoCache(activity, info.getLinkUrl(), holder.icon);
		holder.icon.setVisibility(View.VISIBLE);
		holder.name.setText(info.getIconUrl());
		holder.armyRole.setVisibility(View.VISIBLE);
		// The role badge follows the listed member's spacing; any code other than 1 or 2 clears
		// and hides it.
		if(info.getSpacing() == 1) {  // 执事
			holder.armyRole.setText(activity.getResources().getString(R.string.army_guard_manager));
			holder.armyRole.setBackgroundResource(R.drawable.showself_team_admin_back);
		} else if(info.getSpacing() == 2) {  // 团长
			holder.armyRole.setText(activity.getResources().getString(R.string.army_guard_captain));
			holder.armyRole.setBackgroundResource(R.drawable.showself_team_commander_back);
		}else {
			holder.armyRole.setText("");
			holder.armyRole.setVisibility(View.GONE);
		}
		holder.level.setVisibility(View.VISIBLE);
		// A new listener per bind carries this row's level ImageView, so its size is set once the
		// bitmap arrives.
		ImageLoader.getInstance(activity).displayImage(info.getTitle(),holder.level, new IconLoadListener(holder.level));
		if(info.getSortOrder() == 1) {
			holder.sign.setVisibility(View.VISIBLE);
		}else{
			holder.sign.setVisibility(View.GONE);
		}
		// Captains and managers see every row's contribution; a member sees only their own.
		// INVISIBLE keeps the row's layout from shifting, and the text is still set below.
		if(role == 2 || role == 1 || info.getHeight() == userInfo.getUserId()) {
			holder.contributeValue.setVisibility(View.VISIBLE);
		}else {
			holder.contributeValue.setVisibility(View.INVISIBLE);
		}
		holder.contributeValue.setText(String.format(activity.getString(R.string.army_contribute_head), info.getTimestamp()));
		// For another member's row this is true only when a captain views a spacing-2 row; for the
		// viewer's own row it is always true. It overrides the arrow chosen above, so the own
		// row's arrow ends hidden even for a captain.
		if(info.getHeight() != userInfo.getUserId() ? (role == 2 && info.getSpacing() == 2) : info.getHeight() == userInfo.getUserId()) {
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.managerId.setOnClickListener(null);
		}else{
			holder.arrow.setVisibility(View.VISIBLE);
			// The header area carries the position, while the action buttons below carry the
			// LayoutInfo itself.
			holder.managerId.setTag(position);
			holder.managerId.setOnClickListener(clickListener);
		}
		// Every button is tagged and wired on each bind, even inside hidden panels, so a recycled
		// button never holds another row's LayoutInfo.
		holder.undoBtn1.setTag(info);
		holder.undoBtn1.setOnClickListener(clickListener);
		holder.kickedBtn1.setTag(info);
		holder.kickedBtn1.setOnClickListener(clickListener);
		holder.kickedBtn2.setTag(info);
		holder.kickedBtn2.setOnClickListener(clickListener);
		holder.homeBtn1.setTag(info);
		holder.homeBtn1.setOnClickListener(clickListener);
		holder.homeBtn2.setTag(info);
		holder.homeBtn2.setOnClickListener(clickListener);
		holder.homeBtn3.setTag(info);
		holder.homeBtn3.setOnClickListener(clickListener);
		holder.messageBtn1.setTag(info);
		holder.messageBtn1.setOnClickListener(clickListener);
		holder.messageBtn2.setTag(info);
		holder.messageBtn2.setOnClickListener(clickListener);
		holder.messageBtn3.setTag(info);
		holder.messageBtn3.setOnClickListener(clickListener);
		holder.sendGiftBtn1.setTag(info);
		holder.sendGiftBtn1.setOnClickListener(clickListener);
		holder.sendGiftBtn4.setTag(info);
		holder.sendGiftBtn4.setOnClickListener(clickListener);

		// Two sections are marked: row 0 opens the first, titled with getMinCount(), and row
		// getMinCount() opens the second, titled with getMaxCount(). Example: getMinCount() 3 puts
		// headers on rows 0 and 3. With getMinCount() 0, row 0 takes the first branch, so no
		// second header shows.
		if(position == 0) {
			holder.titleFg.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(activity.getResources().getString(R.string.army_guard_member_and_manager)+"("+armyInfo.getMinCount()+"人)");
		}
		else if(position == armyInfo.getMinCount()) {
			holder.titleFg.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(activity.getResources().getString(R.string.army_guard_member)+"("+armyInfo.getMaxCount()+"人)");
		}else{
			// Clears a header a recycled view may still show from an earlier row.
			holder.titleFg.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, stored as its tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private class ViewHolder{
		TextView contributeValue;    //贡献值
		ImageView icon;    //头像
		TextView armyRole; //团内身份 团长，执事，团员
		ImageView level;   //等级图标
		ImageView arrow;   //箭头
		ImageView titleFg;   //直线
		ImageView sign;    //标志
		TextView name;     //用户昵称
		TextView title;    //标记
		TextView undoIcon; //取消执事图标
		TextView undoName; //设置/取消执事
		RelativeLayout managerId; //ID及身份和箭头
		RelativeLayout undoBtn1;
		RelativeLayout kickedBtn1;//踢出部落
		RelativeLayout messageBtn1;//私信
		RelativeLayout homeBtn1;  //个人主页
		RelativeLayout sendGiftBtn1;   // 送礼物
		RelativeLayout sendGiftBtn4;
		RelativeLayout kickedBtn2;
		RelativeLayout messageBtn2;
		RelativeLayout homeBtn2;
		RelativeLayout messageBtn3;
		RelativeLayout homeBtn3;
		LinearLayout authority1;// 团长管理
		LinearLayout authority2;// 执事管理
		LinearLayout authority3;
		LinearLayout authority4;// 团长
	}

	/**
	 * Sizes the level icon to its bitmap once the image loader delivers it.
	 */
	private class IconLoadListener implements ImageLoader.ImageListener {
		private ImageView imageView;
		/**
		 * One LayoutParams per listener, so each row's icon gets its own width.
		 */
		private LinearLayout.LayoutParams lp;

		IconLoadListener(ImageView imageView) {
			this.imageView = imageView;
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// A response without a bitmap leaves the view as it was.
			if (response != null && response.getBitmap() != null) {
				lp.height = DensityUtils.dipToPx(activity, 15);
				// 按图片宽高比缩放到 15dp 高
				lp.width = DensityUtils.dipToPx(activity, response.getBitmap().getWidth()*15/response.getBitmap().getHeight());
				lp.rightMargin = DensityUtils.dipToPx(activity, 4);
				imageView.setLayoutParams(lp);
				imageView.setImageBitmap(response.getBitmap());
			}
		}
	}
}
