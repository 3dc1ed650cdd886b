/*
 * Shows the audience's end-of-live screen: the viewer count, up to two recommended rooms with
 * avatar, name and visitor count, share buttons and a follow button. newInstance packs the values
 * into the arguments Bundle, and initViews reads them back, binds the views and routes every click
 * to one AudienceClickListener. setRoomInfo later overwrites the same fields and views with new
 * values. The host must be an AudioShowActivity, because initViews casts to it and the listener
 * and share helpers call its room, share and exit methods. setRoomInfo uses views found in
 * initViews, so it may only be called after initViews.
 */
package com.alsania.show.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.ShareData;
import com.alsania.fragment.BaseFragment;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.UserLoginPrefs;

/**
 * 观众直播结束
 */
public class LiveStopAudienceFragment extends BaseFragment {
	/**
	 * These values mirror the Bundle keys written in newInstance, and setRoomInfo can replace all
	 * of them once the view exists.
	 */
	private int audienceNum;
	private int room1Id;
	private int room2Id;
	private int room1Visitor;
	private int room2Visitor;
	private String room1Avatar;
	private String room2Avatar;
	private String room2Name;
	private String room1Name;
	private TextView audienceNumText;
	/**
	 * Host activity, cast in initViews; every navigation, share and follow action goes through it.
	 */
	private AudioShowActivity activity;
	private ImageView room1Image;
	private ImageView room2Image;
	private ImageView room1StatusImage;
	private ImageView room2StatusImage;
	private TextView room1NameText;
	private TextView room2NameText;
	private TextView room1VisitorText;
	private TextView room2VisitorText;
	private Button backButton;
	private Button attentionButton;
	private Button closeButton;
	private ImageView weiboShare;
	private ImageView weixinShare;
	private ImageView friendGroupShare;
	private ImageView qqShare;
	private ImageView qzoneShare;
	private RelativeLayout room2Layout;
	private RelativeLayout room1Layout;
	private int yupiao;
	
	/**
	 * Puts the data in the arguments Bundle rather than in fields, so the values are kept if the
	 * system recreates the fragment and can be read back in initViews. The names are put with
	 * putSerializable and read with getString; this works because the stored object is a String.
	 */
	public static LiveStopAudienceFragment newInstance(int audienceNum, int room1Id, int room2Id, String room1Avatar, String room2Avatar, int room1Visitor, int room2Visitor, String room1Name,String room2Name,int yupiao) {
		LiveStopAudienceFragment liveStopAudienceFragment = new LiveStopAudienceFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("yupiao", yupiao);
		bundle.putInt("audienceNum", audienceNum);
		bundle.putInt("room1_roomid", room1Id);
		bundle.putInt("room2_roomid", room2Id);
		bundle.putString("room1_avatar", room1Avatar);
		bundle.putString("room2_avatar", room2Avatar);
		bundle.putInt("room1_visitor", room1Visitor);
		bundle.putInt("room2_visitor", room2Visitor);
		bundle.putSerializable("room1_name", room1Name);
		bundle.putSerializable("room2_name", room2Name);
		liveStopAudienceFragment.setArguments(bundle);
		return liveStopAudienceFragment;
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.fragment_stop_live_audience, null);
	}

	@Override
	protected void initViews() {
		activity = (AudioShowActivity) getActivity();
		// Each recommended tile is square, half of the display width left after taking away 60 dp.
		// For example, if dip2px gives 180 px on a 1080 px wide display, itemW is (1080 - 180) / 2
		// = 450 px.
		int realWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int itemW = (realWidth - DensityUtils.dip2px(activity, 60.0F)) / 2;
		AudienceClickListener audienceClickListener = new AudienceClickListener();
		yupiao = getArguments().getInt("yupiao");
		audienceNum = getArguments().getInt("audienceNum");
		room1Id = getArguments().getInt("room1_roomid");
		room2Id = getArguments().getInt("room2_roomid");
		room1Avatar = getArguments().getString("room1_avatar");
		room2Avatar = getArguments().getString("room2_avatar");
		room1Visitor = getArguments().getInt("room1_visitor");
		room2Visitor = getArguments().getInt("room2_visitor");
		room1Name = getArguments().getString("room1_name");
		room2Name = getArguments().getString("room2_name");
		
		audienceNumText = (TextView) findView(R.id.tv_audience_num);
		backButton = (Button) findView(R.id.btn_back);
		closeButton = (Button) findView(R.id.btn_stop_close);
		attentionButton = (Button) findView(R.id.btn_attention);
		friendGroupShare=(ImageView) findView(R.id.iv_share_friend_group);
		qqShare=(ImageView) findView(R.id.iv_share_qq);
		qzoneShare=(ImageView) findView(R.id.iv_share_qzone);
		weiboShare=(ImageView) findView(R.id.iv_share_weibo);
		weixinShare=(ImageView) findView(R.id.iv_share_weixin);

		room1NameText = (TextView) findView(R.id.tv_recommend_name1);// 主播名字
		room2NameText = (TextView) findView(R.id.tv_recommend_name2);
		room1VisitorText = (TextView) findView(R.id.tv_recommend_num1);
		room2VisitorText = (TextView) findView(R.id.tv_recommend_num2);
		room1Image = (ImageView) findView(R.id.iv_recommend_room1);
		room2Image = (ImageView) findView(R.id.iv_recommend_room2);
		room2Layout= (RelativeLayout) findView(R.id.rl_recommend_room2);
		room1Layout = (RelativeLayout) findView(R.id.rl_recommend_room1);
		
		// Joining with an empty string turns the int into text; setText(int) would instead treat
		// the number as a string resource id.
		audienceNumText.setText("" + audienceNum);
		room1NameText.setText(room1Name);
		room2NameText.setText(room2Name);
	// The status icons are only looked up here; setRoomInfo starts their animation.
	room1StatusImage=(ImageView)findView(R.id.iv_room_list_anchor_status1);
	room2StatusImage=(ImageView)findView(R.id.iv_room_list_anchor_status2);

		room1VisitorText.setText("" + room1Visitor);
		room2VisitorText.setText("" + room2Visitor);

		backButton.setOnClickListener(audienceClickListener);

		friendGroupShare.setOnClickListener(audienceClickListener);
		qqShare.setOnClickListener(audienceClickListener);
		qzoneShare.setOnClickListener(audienceClickListener);
		weiboShare.setOnClickListener(audienceClickListener);
		weixinShare.setOnClickListener(audienceClickListener);
		attentionButton.setOnClickListener(audienceClickListener);

		room2Layout.setOnClickListener(audienceClickListener);
		room1Layout.setOnClickListener(audienceClickListener);
		closeButton.setOnClickListener(audienceClickListener);

	
		// Both tiles take the square size computed above, whether or not the room has an avatar.
		room1Layout.getLayoutParams().height = itemW;
		room1Layout.getLayoutParams().width = itemW;
		room2Layout.getLayoutParams().height = itemW;
		room2Layout.getLayoutParams().width = itemW;

		// A tile is only made visible when its room has an avatar URL. An empty or null avatar
		// leaves the tile's visibility as the layout set it, and nothing here hides a tile again.
		if (!TextUtils.isEmpty(room1Avatar)) {
			ImageLoader.getInstance(activity).displayImage(room1Avatar, room1Image);
			room1Layout.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(room2Avatar)) {
			ImageLoader.getInstance(activity).displayImage(room2Avatar, room2Image);
			room2Layout.setVisibility(View.VISIBLE);
		}
		/**
		 * 房间模式
		 */
		switch (activity.getRoomMode()) {
			// Room modes 2 and 3 never show the follow button. In any other mode it is hidden for
			// a visitor login and shown otherwise.
			case 2:
			case 3:
				attentionButton.setVisibility(View.GONE);
				break;
			default:
				int i = UserLoginPrefs.isVisitorLogin() ? View.GONE : View.VISIBLE;
				attentionButton.setVisibility(i);
				break;
		}
	}
	
	/**
	 * Nothing to reload here: all data arrives through the arguments or setRoomInfo.
	 */
	@Override
	public void refreshData() {

	}

	/**
	 * 监听
	 */
	public class AudienceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back and the second recommended room build an Intent and break out to the shared
			// startActivity call. Every other case acts directly and returns, and unknown ids do
			// nothing.
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_back:
				intent = new Intent(activity, HomeActivity.class);
				break;
			case R.id.iv_share_weixin:
				shareWeixin();
				return;
			case R.id.iv_share_friend_group:
				shareFriendGroup();
				return;
			case R.id.iv_share_qq:
				shareQq();
				return;
			case R.id.iv_share_qzone:
				shareQzone();
				return;
			case R.id.iv_share_weibo:
				shareWeibo();
				return;
			case R.id.btn_stop_close:
				activity.exitRoom();
				return;
			case R.id.btn_attention:
				// The button is hidden right after the follow request is sent, so it cannot be
				// tapped a second time; the outcome of the request is not waited for here.
				activity.requestSubscription(1, true, true);
				attentionButton.setVisibility(View.GONE);
				return;
			case R.id.rl_recommend_room1:
				// The first room opens through AudioShowActivity.enterRoom, while the second
				// starts the activity directly with a roomid extra.
				AudioShowActivity.enterRoom(activity,room1Id,null);
				return;
			case R.id.rl_recommend_room2:
				intent = new Intent(activity, AudioShowActivity.class);
				intent.putExtra("roomid", room2Id);
				break;
			default:
				return;
			}
			activity.startActivity(intent);
		}
	}

	/**
	 * The share data describes the room the viewer was just in, using the host's anchor info and
	 * room id, not either recommended room.
	 */
	private ShareData buildShareInfo() {
		ShareData shareData = ShareUtils.buildRoomShareData(activity, activity.anchorInfo.getNickname(),
				activity.anchorInfo.getUid(), activity.getRoomId(), activity.anchorInfo.getAvatar());
		return shareData;
	}

	/** 分享到微博 */
	private void shareWeibo() {
		ShareData shareData = buildShareInfo();
		// The second argument selects the target platform; the five share helpers differ only in
		// this code.
		activity.shareContent(shareData, 3);
	}

	/** 分享到微信 */
	private void shareWeixin() {
		ShareData shareData = buildShareInfo();
		activity.shareContent(shareData, 2);
	}

	/** 分享到朋友圈 */
	private void shareFriendGroup() {
		ShareData shareData = buildShareInfo();
		activity.shareContent(shareData, 22);
	}

	/** 分享到QQ */
	private void shareQq() {
		ShareData shareData = buildShareInfo();
		activity.shareContent(shareData, 1);
	}

	/** 分享到QQ空间 */
	private void shareQzone() {
		ShareData shareData = buildShareInfo();
		activity.shareContent(shareData, 11);
	}

	/**
	 * Lint's resource-type check is suppressed because an animation resource is passed to
	 * setImageResource.
	 */
	@SuppressLint("ResourceType")
	public void setRoomInfo(int audienceNum, int room1_roomid, int room2_roomid, String room1_avatar,
							String room2_avatar, int room1_visitor, int room2_visitor, String room1_name,String room2_name,int yupiao) {
		// Refreshes the screen in place with new values. Every view used here is found in
		// initViews, so calling this before initViews fails with a null reference.
		this.yupiao = yupiao;
		this.audienceNum = audienceNum;
		room1Id = room1_roomid;
		room2Id = room2_roomid;
		room1Avatar = room1_avatar;
		room2Avatar = room2_avatar;
		room1Visitor = room1_visitor;
		room2Visitor = room2_visitor;
		room1Name = room1_name;
		room2Name = room2_name;
		audienceNumText.setText("" + this.audienceNum);
		room1NameText.setText(room1Name);
		room2NameText.setText(room2Name);

		room1VisitorText.setText("" + room1Visitor);
		room2VisitorText.setText("" + room2Visitor);

		// The animation resource must yield an AnimationDrawable, or the cast fails. A running
		// animation is stopped first because start does nothing on an AnimationDrawable that is
		// already running, so this makes each call begin the animation again.
		room1StatusImage.setImageResource(R.anim.video_room_showing);
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) room1StatusImage.getDrawable();
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		mAnimationDrawable.start();
		room2StatusImage.setImageResource(R.anim.video_room_showing);
		AnimationDrawable mAnimationDrawable1 = (AnimationDrawable) room2StatusImage.getDrawable();
		if (mAnimationDrawable1.isRunning()) {
			mAnimationDrawable1.stop();
		}
		mAnimationDrawable1.start();

		// Same visibility rule as in initViews: a tile is only ever made visible here, never
		// hidden.
		if (!TextUtils.isEmpty(room1Avatar)) {
			ImageLoader.getInstance(activity).displayImage(room1Avatar, room1Image);
			room1Layout.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(room2Avatar)) {
			ImageLoader.getInstance(activity).displayImage(room2Avatar, room2Image);
			room2Layout.setVisibility(View.VISIBLE);
		}
		switch (activity.getRoomMode()) {
			case 2:
			case 3:
				attentionButton.setVisibility(View.GONE);
				break;
			default:
				int i = UserLoginPrefs.isVisitorLogin() ? View.GONE : View.VISIBLE;
				attentionButton.setVisibility(i);
				break;
		}
	}
}
