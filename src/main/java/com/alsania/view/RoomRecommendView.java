/*
 * Fills a side panel of rooms for the show given at construction: one GET request returns special,
 * followed and recommended rooms, which go into a vertical list, a second vertical list and a
 * two-column grid. The followed list shows at most four rooms until its toggle button expands it
 * to the full set kept aside. Every item tap goes through enterRoom, which refuses the room
 * already open and the user's own room when it is not live, notifies the supplied click listener,
 * then launches the chosen room. Visitor logins get a cover that sends taps to the login dialog
 * instead.
 */
package com.alsania.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.alsania.adapter.AnchorAdapter;
import com.alsania.adapter.AnchorListAdapter;
import com.alsania.adapter.AnchorListAdapter2;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.domain.HomeRoomsRequest;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.show.bean.RoomListItem;
import com.alsania.show.bean.ShowInfo;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomRecommendView extends RelativeLayout implements View.OnClickListener{
	private AudioShowActivity activity;
	private ShowInfo room;
	/**
	 * Compared in enterRoom so that tapping the room already open only shows a toast.
	 */
	private int currentRoomId;
	/**
	 * Turned into a decimal string and compared with each item's show id to detect the user's own
	 * room.
	 */
	private int userId;
	private LinearLayout anchorRecommendLayout;
	private TextView anchorNameView;
	private RecyclerView anchorRecycler;
	private TextView followCountView;
	private RecyclerView followRecycler;
	private LinearLayout followButtonLayout;
	private TextView followToggleText;
	private ImageView followToggleIcon;
	private TextView recommendTitleView;
	private RecyclerView recommendRecycler;
	private View divider1;
	private View divider2;

	private AnchorListAdapter2 anchorAdapter;
	private AnchorListAdapter followAdapter;
	private AnchorAdapter recommendAdapter;
	/**
	 * Each of anchorRooms, followRooms and recommendRooms is the list its adapter was built on in
	 * initView. They are only refilled in place with clear and addAll followed by
	 * notifyDataSetChanged, so the field and the adapter keep referring to the same instance.
	 */
	private ArrayList<RoomListItem> anchorRooms;//特别推荐
	private ArrayList<RoomListItem> followRooms;//关注主播
	/**
	 * Both lists are built only when more than four followed rooms arrive. The preview holds the
	 * first four, allFollowRooms holds the complete list, and onClick swaps followRooms between
	 * them.
	 */
	private ArrayList<RoomListItem> followRoomsPreview;//关注主播预览
	private ArrayList<RoomListItem> allFollowRooms;//关注主播全部
	private ArrayList<RoomListItem> recommendRooms;//推荐主播
	/**
	 * Called with the tapped item view just before a room launch, and with a null view when the
	 * visitor cover is tapped.
	 */
	private OnClickListener clickListener;

	public RoomRecommendView(AudioShowActivity activity, ShowInfo room, int currentRoomId, int userId, OnClickListener clickListener) {
		super(activity);
		this.activity = activity;
		this.room=room;
		this.currentRoomId = currentRoomId;
		this.userId = userId;
		this.clickListener = clickListener;
		initView();
	}

	private void initView(){
		// Inflating into this view must come first, because every findViewById below searches the
		// inflated children.
		inflate(activity, R.layout.dialog_room_recommend,this);
		anchorRecommendLayout = findViewById(R.id.ll_anchor_recommend);
		anchorNameView = findViewById(R.id.tv_anchor_name);
		anchorRecycler = findViewById(R.id.rv_anchor_recommend);
		followCountView = findViewById(R.id.tv_follow_number);
		followRecycler = findViewById(R.id.rv_user_follow);
		followButtonLayout = findViewById(R.id.ll_user_follow_button);
		followToggleText = findViewById(R.id.tv_open_close);
		followToggleIcon = findViewById(R.id.iv_open_close);
		recommendTitleView = findViewById(R.id.tv_recommend_anchor);
		recommendRecycler = findViewById(R.id.rv_recommend);
		divider1 = findViewById(R.id.view1);
		divider2 = findViewById(R.id.view2);

		anchorNameView.setText(room.getAnchorNickname());
		anchorRooms = new ArrayList<>();
		anchorRecycler.setHasFixedSize(true);
		anchorRecycler.setNestedScrollingEnabled(false);
		anchorRecycler.setLayoutManager(new LinearLayoutManager(activity));
		anchorAdapter = new AnchorListAdapter2(R.layout.recycle_anchor_recommend,anchorRooms);
		anchorRecycler.setAdapter(anchorAdapter);

		followRooms = new ArrayList<>();
		followRecycler.setHasFixedSize(true);
		followRecycler.setNestedScrollingEnabled(false);
		followRecycler.setLayoutManager(new LinearLayoutManager(activity));
		followAdapter = new AnchorListAdapter(R.layout.recycle_anchor_recommend,followRooms);
		followRecycler.setAdapter(followAdapter);

		recommendRooms = new ArrayList<>();
		recommendRecycler.setHasFixedSize(true);
		recommendRecycler.setNestedScrollingEnabled(false);
		// Recommended rooms are laid out two per row.
		recommendRecycler.setLayoutManager(new GridLayoutManager(activity,2));
		recommendAdapter = new AnchorAdapter(R.layout.recycle_recommend,recommendRooms);
		recommendRecycler.setAdapter(recommendAdapter);

		// Only the follow toggle is routed to this view's onClick; item taps use the adapter
		// listeners below.
		followButtonLayout.setOnClickListener(this);
		anchorAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter, View view, int i) {
				// The size check ignores a tap whose position lies outside the current list.
				if (anchorRooms.size() > i) {
					RoomListItem room = anchorRooms.get(i);
					enterRoom(room, view);
				}
			}
		});

		followAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter, View view, int i) {
				if (followRooms.size() > i) {
					RoomListItem item = followRooms.get(i);
					enterRoom(item, view);
					// The event records the current room, the target room and the tapped position
					// as cal_rank. It is sent after enterRoom returns, even when enterRoom refused
					// the room.
					Tracker.getInstance()
							.track(TrackEventBuilder.create().withCategory("RoomSwipeLeft").withPage("MyFollowing").withAction("Room")
							.withType(EventType.Click)
							.withParam("roomId", activity.getRoomId())
							.withParam("toroomId", item.getRoomId())
							.withParam("cal_rank", i).getEvent());
				}
			}
		});

		recommendAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter baseQuickAdapter, View view, int i) {
				if(recommendRooms.size()>i) {
					RoomListItem room = recommendRooms.get(i);
					enterRoom(room,view);
					// Same event shape as the followed list, with a different page and a fixed
					// title name added.
					Tracker.getInstance()
							.track(TrackEventBuilder.create().withCategory("RoomSwipeLeft").withPage("AssumeRoom").withAction("Room")
							.withType(EventType.Click)
							.withParam("roomId", activity.getRoomId())
							.withParam("toroomId", room.getRoomId())
							.withParam("cal_rank", i)
							.withParam("titleName","优质主播").getEvent());
				}
			}
		});

		// The request starts only after all three adapters exist, because its callback refills
		// their lists.
		getSlideRecommendAnchor();

		if (UserLoginPrefs.isVisitorLogin()) {
			View maskView = findViewById(R.id.v_cover);
			maskView.setVisibility(View.VISIBLE);
			maskView.setOnClickListener(this::onCoverClick);
		}
	}

	/**
	 * Passes a null view to the listener, so a listener must not dereference it in this case. It
	 * then opens the login dialog with the current room id.
	 */
	private void onCoverClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(null);
		}
		LoginListDialogActivity.launch(activity, activity.getRoomId());

	}

	/**
	 * Two checks run in order, and either one stops with a toast before anything is launched. A
	 * successful tap notifies the listener and then launches the target room with its replay id
	 * and extras.
	 */
	private void enterRoom(RoomListItem selectRoom, View view){
		int targetRoomId = selectRoom.getRoomId();
		String targetUserId = selectRoom.getShowId();
		int roomLiveStatus = selectRoom.getLiveStatus();
		if (targetRoomId == currentRoomId) {
			Utils.showToast(R.string.already_in_the_current_room);
			return;
		}
		// The user id is made a string to match the show id. For example, userId 42 matches showId
		// "42", and that room is blocked unless its live status is 1.
		if (("" + userId).equals(targetUserId) && roomLiveStatus != 1) {
			Toast.makeText(activity.getApplicationContext(), R.string.cannot_enter_own_room, Toast.LENGTH_LONG).show();
			return;
		}
		if (clickListener != null) {
			clickListener.onClick(view);
		}
		// The listener runs only after both checks pass, and always before the launch.
		AudioShowActivity.launchRoomWithMap(activity, targetRoomId, selectRoom.getReplayId(), selectRoom.getExtras());
	}

	private void showSpecialRooms(ArrayList<RoomListItem> specialRooms){
		// Null or empty input hides the section and its divider and leaves the earlier list
		// contents untouched.
		if (specialRooms ==null||specialRooms.size()==0){
			anchorRecommendLayout.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
		}else{
			anchorRecommendLayout.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			anchorRooms.clear();
			anchorRooms.addAll(specialRooms);
			anchorAdapter.notifyDataSetChanged();
		}
	}

	private void showFollowRooms(ArrayList<RoomListItem> followRooms){
		// The count is formatted before the emptiness check, using 0 for a null list. The
		// parameter shadows the field, so this.followRooms below is the adapter's list.
		followCountView.setText(String.format(activity.getString(R.string.own_follow_anchor_number),""+(followRooms == null ? 0 : followRooms.size())));
		if (followRooms==null||followRooms.size()==0){
			followCountView.setVisibility(View.GONE);
			followButtonLayout.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
		}else {
			// Up to four rooms are shown directly, with no toggle. With more, say seven, the first
			// four become the preview, all seven are kept in allFollowRooms and the toggle
			// appears. Only this branch fills the two lists that onClick relies on.
			if (followRooms.size() <= 4) {
				followCountView.setVisibility(View.VISIBLE);
				followButtonLayout.setVisibility(View.GONE);
				divider2.setVisibility(View.VISIBLE);
				this.followRooms.clear();
				this.followRooms.addAll(followRooms);
			} else {
				followCountView.setVisibility(View.VISIBLE);
				followButtonLayout.setVisibility(View.VISIBLE);
				divider2.setVisibility(View.VISIBLE);
				followRoomsPreview = new ArrayList<>();
				allFollowRooms = new ArrayList<>();
				//获取前4项
				for (int i = 0; i < 4; i++) {
					followRoomsPreview.add(followRooms.get(i));
				}
				//获取全部
				allFollowRooms.addAll(followRooms);
				this.followRooms.clear();
				this.followRooms.addAll(followRoomsPreview);
			}
			followAdapter.notifyDataSetChanged();
		}
	}

	private void showRecommendRooms(ArrayList<RoomListItem> recommendRooms){
		// A null or empty result hides the title and keeps the grid's previous contents.
		if (recommendRooms ==null||recommendRooms.size()==0){
			recommendTitleView.setVisibility(View.GONE);
		}else {
			recommendTitleView.setVisibility(View.VISIBLE);
			this.recommendRooms.clear();
			this.recommendRooms.addAll(recommendRooms);
			recommendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Asks the left-slide endpoint for rooms tied to the current show id, with the show id as a
	 * URL parameter.
	 */
	private void getSlideRecommendAnchor(){
		String ajaxUrl = "v2/homepage/getLeftSlideRooms";
		RequestParams params = new RequestParams();
		HashMap<Object,Object> paramsMap = new HashMap<>();
		paramsMap.put("showid",room.getShowId());
		String url = ServerApi.getInstance().buildUrlWithParams(ajaxUrl, paramsMap);
		HomeRoomsRequest request = new HomeRoomsRequest();
		BaseHttpRequest httpRequest = new BaseHttpRequest(url, params, request , activity.getApplicationContext());
		httpRequest.executeGet(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest httpRequest, Object returnObj) {
				// The map is read only when it is non-null. A status other than
				// NetConfig.DefaultCode shows the server message as a toast, and a null result is
				// ignored. Each of the three display methods accepts a null list.
				HashMap<Object, Object> hashMap = (HashMap<Object, Object>) returnObj;
				if (hashMap!=null){
					int statusCode = (Integer) hashMap.get(NetConfig.StatusCodeKey);
					String message = (String) hashMap.get(NetConfig.MessageKey);
					if (statusCode == NetConfig.DefaultCode){
						ArrayList<RoomListItem> specialRooms = (ArrayList<RoomListItem>) hashMap.get("specialRooms");//特殊主播
						ArrayList<RoomListItem> followRooms = (ArrayList<RoomListItem>) hashMap.get("followRooms");//关注主播
						ArrayList<RoomListItem> recommendRooms = (ArrayList<RoomListItem>) hashMap.get("recommendRooms");//推荐主播
						showSpecialRooms(specialRooms);
						showFollowRooms(followRooms);
						showRecommendRooms(recommendRooms);
					}else {
						Utils.showToastMessage(message);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The toggle state is read from the label text. When the label shows the open string, the
		// list expands to allFollowRooms and the label switches to the close string. Otherwise it
		// collapses back to the four-item preview.
		if (view.getId() == R.id.ll_user_follow_button){
			if (activity.getString(R.string.user_follow_open).equals(followToggleText.getText().toString())){
				followToggleText.setText(R.string.user_follow_close);
				followToggleIcon.setImageResource(R.drawable.user_follow_close);
				followRooms.clear();
				followRooms.addAll(allFollowRooms);
			}else {
				followToggleText.setText(R.string.user_follow_open);
				followToggleIcon.setImageResource(R.drawable.user_follow_open);
				followRooms.clear();
				followRooms.addAll(followRoomsPreview);
			}
			followAdapter.notifyDataSetChanged();
		}
	}
}
