/*
 * Displays one gift-ranking slot from a RankListUser: gift picture, count with a 个 suffix,
 * nickname, avatar and level icon. The constructor inflates the layout and caches the child views.
 * setRankBackground picks the frame for places 0 to 2. setData fills the views and installs an
 * avatar click handler. That handler reads category and subCategory only when clicked, so setters
 * called after setData still apply.
 */
package com.alsania.view.rankingList.header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RankListUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.DensityUtils;

/**
 * 排行榜礼物排行 子Item 头像 昵称 等控件
 */
public class RankingListGiftBaseHeader extends RelativeLayout {
	private View avatarFg;
	private ImageView giftImage;
	private ImageView avatar;
	private TextView giftNum;
	private TextView giftName;
	private ImageView levelIcon;
	/**
	 * A copy of getContext taken in initViews and used for the card intent.
	 */
	private Context context;
	private ImageLoader imageLoader;
	private int category;
	private int subCategory;

	public RankingListGiftBaseHeader(Context context) {
		this(context, null);
	}

	public RankingListGiftBaseHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingListGiftBaseHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout();
		initViews();
	}

	private void initViews() {
		context = getContext();
		imageLoader = ImageLoader.getInstance(context);
		avatarFg = findViewById(R.id.view_avatar_fg);
		giftImage = (ImageView) findViewById(R.id.iv_gift_pic);
		avatar = (ImageView) findViewById(R.id.iv_avatar);
		giftNum = (TextView) findViewById(R.id.tv_gift_num);
		giftName = (TextView) findViewById(R.id.iv_gift_name);
		levelIcon = (ImageView) findViewById(R.id.iv_level);
	}

	protected void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_gift_base_layout, this);
	}

	/**
	 * Only ranks 0, 1 and 2 change the frame, and any other rank leaves the current background.
	 * Rank 0 also widens the frame to 75dp.
	 */
	public void setRankBackground(int rank) {
		if (rank == 0) {
			avatarFg.getLayoutParams().width = DensityUtils.dp2px(75);
			avatarFg.setBackgroundResource(R.drawable.ranking_list_gift_runner_up_bg);
		} else if (rank == 1) {
			avatarFg.setBackgroundResource(R.drawable.ranking_list_gift_second_bg);
		} else if (rank == 2) {
			avatarFg.setBackgroundResource(R.drawable.ranking_list_gift_third_bg);
		}
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setSubCategory(int subCategory) {
		this.subCategory = subCategory;
	}

	/**
	 * user must be non-null. Calling this again replaces the click listener with one bound to the
	 * new user.
	 */
	public void setData(final RankListUser user) {
		imageLoader.displayImage(user.getGiftImage(), giftImage);
		// Example: a rank value of 12 shows as 12个.
		giftNum.setText(user.getRankValue() + "个");
		giftName.setText(user.getNickname());
		imageLoader.displayImage(user.getAvatar(), avatar, new BitmapImageListener(avatar));
		imageLoader.displayImage(user.getCreditUrl(), levelIcon);

		avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category 35 enters the user's room. Every other category opens the user's
				// profile card after the login check.
				if (category == 35) {
					Tracker.getInstance().track(
							TrackEventBuilder.create()
									.withCategory("Ranking")
									.withPage("RankingList")
									.withAction("Room")
									.withType(EventType.Click)
									.withParam("rankTypeId", category)
									.withParam("subtype", subCategory)
									.withParam("roomId", user.getRoomId())
									.getEvent());
					AudioShowActivity.launchRoomSimple(getContext(), user.getRoomId(), user.getExtras());
				} else {
					// Returns without tracking or opening anything when tryLaunch returns true.
					// The context must be an Activity for the cast.
					if (LoginListDialogActivity.tryLaunch((Activity) getContext())) return;
					Tracker.getInstance().track(
							TrackEventBuilder.create()
									.withCategory("Ranking")
									.withPage("RankingList")
									.withAction("User")
									.withType(EventType.Click)
									.withParam("rankTypeId", category)
									.withParam("subtype", subCategory)
									.withParam("uid", user.getUid())
									.getEvent());
					Intent intent = new Intent();
					intent.setClass(context, CardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", user.getUid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
	}
}
