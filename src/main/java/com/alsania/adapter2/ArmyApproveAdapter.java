/*
 * Binds army membership applications to list rows, one ArmyApplyItem per row, and caches each
 * row's views in a holder stored in the row's tag. For each row, the item's status first chooses
 * between the yes/no buttons and a pass or refuse result line. The item's type then sets the state
 * label and its color, and can override those visibility choices. Both buttons carry the bound
 * item as their tag and share the listener passed to the constructor, so the caller tells approve
 * and reject clicks apart by reading the clicked view's tag.
 */
package com.alsania.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.ArmyApplyItem;
import com.alsania.utils.DateUtils;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * 军团审核适配器
 */
public class ArmyApproveAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ArmyApplyItem> items;
	/**
	 * Text form of the logged-in user's id, taken from the user loaded from preferences at
	 * construction.
	 */
	private String currentUserId;
	private UserInfo bindingHolder;
	private View.OnClickListener clickListener;

	public ArmyApproveAdapter(Context context, ArrayList<ArmyApplyItem> items,
			View.OnClickListener listener) {
		super();
		this.context = context;
		this.items = items;
		// The next line calls getUserId on this result, so a null user here would throw inside the
		// constructor.
		this.bindingHolder = PreferenceUtils.loadUser(context);
		this.currentUserId = String.valueOf(bindingHolder.getUserId());
		this.clickListener = listener;
	}

	/**
	 * Keeps the caller's list reference as given and redraws all rows from it.
	 */
	public void setItems(ArrayList<ArmyApplyItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Unlike getItem, this has no null check, so items must be non-null whenever the list asks
		// for a count.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items != null) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApproveViewHolder viewHoler;
		// A null convertView means a fresh row, so the layout is inflated and its views are cached
		// in a holder; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			viewHoler = new ApproveViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_army_approveadd, parent, false);
			viewHoler.manager = (TextView) convertView
					.findViewById(R.id.textView_item_army_approveadd_manager);
			viewHoler.name = (TextView) convertView
					.findViewById(R.id.textView_item_army_approveadd_name);
			viewHoler.state = (TextView) convertView
					.findViewById(R.id.textView_item_army_approveadd_state);
			viewHoler.time = (TextView) convertView
					.findViewById(R.id.textView_item_army_approveadd_time);
			viewHoler.result = (TextView) convertView
					.findViewById(R.id.textViewitem_army_approveadd_result);
			viewHoler.noButton = (Button) convertView
					.findViewById(R.id.button_item_army_approveadd_no);
			viewHoler.yesButton = (Button) convertView
					.findViewById(R.id.button_item_army_approveadd_yes);
			viewHoler.avatar = (ImageView) convertView
					.findViewById(R.id.imageView_item_army_approveadd);
			viewHoler.logImage = (ImageView) convertView
					.findViewById(R.id.imageView_item_army_approveadd_log);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ApproveViewHolder) convertView.getTag();
		}
		ArmyApplyItem item = items.get(position);
		// Tags and listeners are reset on every bind because a recycled row may still point at the
		// item it showed before.
		viewHoler.noButton.setTag(item);
		viewHoler.yesButton.setTag(item);
		viewHoler.noButton.setOnClickListener(clickListener);
		viewHoler.yesButton.setOnClickListener(clickListener);
		// Status 0 shows the decision buttons, 1 shows the pass text and 2 shows the refuse text.
		// Any other value leaves visibility as the recycled row last had it.
		switch (item.getStatus()) {
		case 0:
			viewHoler.yesButton.setVisibility(View.VISIBLE);
			viewHoler.noButton.setVisibility(View.VISIBLE);
			viewHoler.result.setVisibility(View.GONE);
			viewHoler.manager.setVisibility(View.GONE);
			break;
		case 1:
			viewHoler.result.setVisibility(View.VISIBLE);
			viewHoler.yesButton.setVisibility(View.GONE);
			viewHoler.noButton.setVisibility(View.GONE);
			viewHoler.result.setText(context.getResources().getString(
					R.string.army_approved_pass));
			viewHoler.manager.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHoler.result.setVisibility(View.VISIBLE);
			viewHoler.yesButton.setVisibility(View.GONE);
			viewHoler.noButton.setVisibility(View.GONE);
			viewHoler.result.setText(context.getResources().getString(
					R.string.army_approved_refuse));
			viewHoler.manager.setVisibility(View.VISIBLE);
			break;
		}
		// The manager text is filled in even when the status switch has hidden the view, so it is
		// ready if a later bind shows it.
		viewHoler.manager.setText(context.getResources().getString(
				R.string.army_approved_manager)
				+ item.getManagerNickName());
		viewHoler.name.setText(item.getUserNickName());
		viewHoler.time.setText(context.getResources().getString(
				R.string.army_approved_time)
				+ DateUtils.formatDay(item.getApplyDate()));
		ImageLoadHelper.loadImageCircleNoCache(context, item.getAvatar(), viewHoler.avatar);
		ImageLoadHelper.loadImage(context, item.getNormalImage(), viewHoler.logImage);

		// This switch runs after the status switch and can undo its visibility settings. For
		// example, status 1 with type 3 hides the result line, shows the manager line and replaces
		// the time with the dispose date.
		switch (item.getType()) {
		case 1:
			viewHoler.state.setText(context.getResources().getString(
					R.string.army_approved_state1));
			viewHoler.state.setTextColor(Color.GRAY);
			break;
		case 2:
			viewHoler.state.setText(context.getResources().getString(
					R.string.army_approved_state2));
			viewHoler.state.setTextColor(context.getResources().getColor(R.color.army_approved_state2_color));
			viewHoler.result.setVisibility(View.GONE);
			viewHoler.manager.setVisibility(View.GONE);
			break;
		case 3:
			viewHoler.state.setText(context.getResources().getString(
					R.string.army_approved_state3));
			viewHoler.state.setTextColor(context.getResources().getColor(R.color.army_approved_state3_color));
			viewHoler.result.setVisibility(View.GONE);
			viewHoler.manager.setVisibility(View.VISIBLE);
			viewHoler.time.setText(context.getResources().getString(
					R.string.army_approved_time_manager)
					+ DateUtils.formatDay(item.getDisposeDate()));
			break;
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView skips findViewById on recycled rows.
	 */
	class ApproveViewHolder {
		TextView name;
		TextView state;
		TextView time;
		TextView manager;
		TextView result;
		Button noButton;
		Button yesButton;
		ImageView avatar;
		ImageView logImage;
	}

}
