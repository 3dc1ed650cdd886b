/*
 * Builds one row of the user card for live-related items: live time span, identity verification or
 * true-love group members. The icon and title come from tables, picked by the type's position in
 * ProgressInfo.types. setData shows the item's value text, formatting seconds for the live-span
 * row and colouring the verification row. A tap, identified by the ItemType tag, opens a web page,
 * asks the owning fragment for camera permission, or opens the member list.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.fragment.CardAchievementOwnFragment;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.PersonalItems.ItemType;
import com.alsania.show.bean.ProgressInfo;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.MyTrueLoveGroupMemberActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

public class CardLiveView extends RelativeLayout {

	private Activity activity;
	private LiveClickListener clickListener;
	private View iconView;
	private StrokeTextView titleView;
	private TextView actionView;
	private int typeIndex;
	/**
	 * Set only by the four-argument constructor; the VERIFY click calls through it, so
	 * verification rows need that constructor.
	 */
	private CardAchievementOwnFragment ownerFragment;
	private int userId;

	/**
	 * Both tables follow ProgressInfo.types order and are indexed by typeIndex, which stays 0 when
	 * the type is not found.
	 */
	private static final int[] liveIcons = {
			R.drawable.card_fragment_show_span, R.drawable.card_fragment_verfication,
			R.drawable.card_fragment_true_love_group_member };
	private static final int[] liveTitles = { R.string.card_fragment_live_span,
			R.string.identification_usercard,
			R.string.card_fragment_true_love_group_member };

	public CardLiveView(Context context, ItemType type,int userId) {
		super(context);
		this.userId = userId;
		initView(type);
	}
	public CardLiveView(CardAchievementOwnFragment fragment, Context context, ItemType type,int userId) {
		super(context);
		this.ownerFragment = fragment;
		this.userId = userId;
		initView(type);
	}

	/**
	 * Only LIVE_SPAN values are treated as seconds; e.g. "45" gives "45秒", "125" gives minute 2
	 * and second 5, so "2分钟5秒", and "0", negatives or an empty string give "". A non-numeric value
	 * makes parseInt throw NumberFormatException.
	 */
	private String formatSpan(String value, ItemType type) {
		if (type != ItemType.LIVE_SPAN) {
			return value;
		}
		if (!TextUtils.isEmpty(value)) {
			int second = Integer.parseInt(value);
			if (second > 0 && second < 60) {
				return new StringBuilder().append(second).append("秒")
						.toString();
			}
			// Reached only with second at 0 or below, which shows nothing.
			if (second < 60) {
				return "";
			}
			int minute = second / 60;
			second %= 60;
			return new StringBuilder().append(minute).append("分钟")
					.append(second).append("秒").toString();
		}
		return "";
	}

	private void initView(ItemType type) {
		activity = (Activity) getContext();
		inflate(activity, R.layout.card_fragment_live_item, this);
		iconView = findViewById(R.id.icon_item_type);
		titleView = (StrokeTextView) findViewById(R.id.tv_item_type);
		actionView = (TextView) findViewById(R.id.tv_action);
		for (int i = 0; i < ProgressInfo.types.length; i++) {
			
			if (type == ProgressInfo.types[i]) {
				typeIndex = i;
				break;
			}
		}
		iconView.setBackgroundResource(liveIcons[typeIndex]);
		titleView.setText(Utils.getString(liveTitles[typeIndex]));
		clickListener = new LiveClickListener();
		setTag(type);
		setOnClickListener(clickListener);
		if (PersonalItems.isDisabled(type.getKey())) {
			setVisibility(View.GONE);
		}
	}

	
	
	public void setData(ProgressInfo args) {
		if (args == null) {
			return;
		}
		actionView.setText(formatSpan(args.getValue(), args.getType()));
		// The verification colour arrives as hex digits without "#"; a value Color.parseColor
		// rejects is caught and logged, leaving the previous colour.
		if (args.getType() == ItemType.VERIFY) {
			try {
				actionView.setTextColor(Color.parseColor("#" + args.getColor()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class LiveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unboxes the tag set in initView; the constructors call initView, so the tag is
			// always an ItemType.
			switch ((ItemType) v.getTag()) {
			// 直播时长
			case LIVE_SPAN:
				Intent intent = new Intent(activity,
						HtmlDisplayActivity.class);
				intent.putExtra("title",
						getResources().getString(R.string.show_mouth_showtime_num));
				String path = PreferenceUtils.getWebAddress(activity);
				String urlString = "/userInfo/tongji";
				path += urlString;
				intent.putExtra("url",path);
				activity.startActivity(intent);
				break;
			// 实名认证
			case VERIFY:
				ownerFragment.requestCameraPermission();
				break;
			// 情侣团成员
			case TRUE_LOVE_GROUP_MEMBER:
				Intent mintent = new Intent(activity, 	MyTrueLoveGroupMemberActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", userId);
				mintent.putExtras(bundle);
				// Uses request code 20, the same code CardItemView uses for its true-love group
				// row.
				activity.startActivityForResult(mintent,20);
				break;
			default:
				break;
			}
		}
	}

}
