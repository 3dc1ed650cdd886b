/*
 * Shows the top three of a ranking in fixed slots, each with an avatar, nickname, level and room
 * id. The constructor inflates the layout through the overridable inflateLayout. initViews then
 * looks up the slot views through the parallel id arrays, with userMode deciding whether room-id
 * views are collected. setData fills slots up to the smaller of the item count and three. It
 * attaches per-slot click handlers that either open a user card or enter the user's room, each
 * logging a tracking event with category and subCategory.
 */
package com.alsania.view.rankingList.header;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.alsania.domain.RankData;
import com.alsania.domain.RankListUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜主播Header
 */
public class RankingListAnchorHeader extends RelativeLayout {
	/**
	 * Read by initViews, which runs in the constructor right after inflateLayout, so
	 * enableUserMode only takes effect when called from an inflateLayout override.
	 */
	private boolean userMode;

	/**
	 * Indexes 0 to 2 are first to third place, and all four id arrays must stay in this order.
	 */
	private int[] avatarIds = {R.id.iv_ranking_list_champion_avatar, R.id.iv_ranking_list_runner_up_avatar, R.id.iv_ranking_list_third_winner_avatar};
	private int[] nicknameIds = {R.id.tv_ranking_list_champion_nickname, R.id.tv_ranking_list_runner_up_nickname, R.id.tv_ranking_list_third_winner_nickname};
	private int[] levelIds = {R.id.iv_ranking_list_champion_level, R.id.iv_ranking_list_runner_up_level, R.id.iv_ranking_list_third_winner_level};
	private int[] roomIdIds = {R.id.tv_ranking_list_champion_roomid, R.id.tv_ranking_list_runner_up_roomid, R.id.tv_ranking_list_third_winner_roomid};
	private ArrayList<ImageView> avatarViews = new ArrayList<>();
	private ArrayList<TextView> nicknameViews = new ArrayList<>();
	private ArrayList<ImageView> levelViews = new ArrayList<>();
	private ArrayList<TextView> roomIdViews = new ArrayList<>();
	private int category = 0;
	private int subCategory;
	private List<RankData> items = new ArrayList<>();
	private ImageLoader imageLoader;

	public RankingListAnchorHeader(Context context) {
		this(context, null);
	}

	public RankingListAnchorHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RankingListAnchorHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout();
		initViews();
	}

	private void initViews() {
		Bitmap bg = BitmapFactory.decodeResource(ShowSelfApp.getInstance().getResources(), R.drawable.ranking_list_anchor_bg);
		// The corner radius scales with bitmap width using integer division. A 1080px-wide bitmap
		// gives 1080/360*13 = 39px, and any width under 360px gives 0.
		Bitmap desBitmap = Utils.roundCorners(bg, bg.getWidth() / 360 * 13);
		findViewById(R.id.ranking_list_bg).setBackground(new BitmapDrawable(desBitmap));

		RelativeLayout.LayoutParams layoutParams = (LayoutParams) ((RelativeLayout) findViewById(R.id.rl_anchor_header_root)).getLayoutParams();
		// The header height is 274dp less the status bar height, set on the existing params
		// object.
		layoutParams.height = DensityUtils.dp2px(274) - StatusBarUtils.getStatusBarHeight();

		for (int id : avatarIds) {
			avatarViews.add((ImageView) findViewById(id));
		}
		for (int id : nicknameIds) {
			nicknameViews.add((TextView) findViewById(id));
		}
		for (int id : levelIds) {
			levelViews.add((ImageView) findViewById(id));
		}
		// In user mode roomIdViews stays empty, so every access to it is also guarded by userMode.
		if (!userMode) {
			for (int i = 0; i < nicknameIds.length; i++) {
				roomIdViews.add((TextView) findViewById(roomIdIds[i]));
			}
		}

		imageLoader = ImageLoader.getInstance(getContext());
	}

	protected void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_anchor_header, this);
	}

	protected void enableUserMode() {
		userMode = true;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setSubCategory(int subCategory) {
		this.subCategory = subCategory;
	}

	public void setData(List<RankData> items) {
		this.items.clear();
		if (items != null) this.items.addAll(items);

		// On null or empty input the stored list is cleared, but the slots keep whatever they
		// showed before.
		if (items == null || items.size() <= 0) return;
		for (int i = 0; i < items.size() && i < avatarViews.size(); i++) {
			final RankListUser user = items.get(i).getMain();
			avatarViews.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Category 30 or a room id of 0 opens the profile card. Otherwise the click is
					// tracked and enters the room.
					if (category == 30 || user.getRoomId() == 0) {
						openUserCard(user);
					} else {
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
					}
				}
			});
			// Each setData replaces the slot's click listener, so clicks act on the latest user
			// for that slot.
			imageLoader.displayImage(user.getAvatar(), avatarViews.get(i), new BitmapImageListener(avatarViews.get(i)));
			nicknameViews.get(i).setText(user.getNickname());
			imageLoader.displayImage(user.getCreditUrl(), levelViews.get(i));
			if (!userMode) {
				roomIdViews.get(i).setText(String.valueOf(user.getRoomId()));
			}
		}
	}

	/**
	 * Returns early when tryLaunch returns true. The view's context must be an Activity for the
	 * cast, and the card screen receives the uid under the key "id".
	 */
	private void openUserCard(RankListUser user) {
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
		intent.setClass(getContext(), CardActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", user.getUid());
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}
}
