/*
 * Shows the members of one team in a pull-to-refresh list, loading them 20 at a time from the
 * server and appending further pages when the user scrolls to the bottom. The team id comes from
 * the "jid" intent extra, and the current user is loaded from preferences in onCreate before init
 * starts the first refresh. Row buttons open chat or card screens, fetch a reward list for a
 * reward dialog, or post role changes and kicks. A role change that succeeds triggers a fresh
 * header refresh. One shared loading flag lets only one members or reward request run at a time.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter2.TeamManagerAdapter;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.domain.ArmyGroupParser;
import com.alsania.domain.ArmyRewardRequest;
import com.alsania.domain.ResultStatusParser;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.GameInfo;
import com.alsania.show.bean.LayoutInfo;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.DialogWrapper;
import com.alsania.view.PopupDialog;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.army.ArmyRewardDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamManagerActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView refreshView;
	private ListView listView;
	private TeamManagerAdapter adapter;
	private MemberClickListener itemClickListener;
	private LoadingMoreView footer;
	private View footerView;
	private TextView titleText;
	/**
	 * Read from the "jid" intent extra, defaulting to 0 when it is absent, and sent as armyGroupId
	 * in every request.
	 */
	private int teamId;
	/**
	 * Offset of the next page to request; it is reset to 0 by a header refresh and grows by each
	 * page's size, so after pages of 20 and 7 it is 27.
	 */
	private int startIndex = 0;
	/**
	 * Set only in onMembersLoaded: true when the last page came back full (20 items), which lets
	 * onScroll ask for another page.
	 */
	private boolean hasMore = false;
	/**
	 * Guard shared by loadMembers and requestRewardList: while either request is in flight, both
	 * methods return at once without sending anything.
	 */
	private boolean loading = false;
	// 当前 ListView 滚动的状态
	private int scrollState;
	private UserInfo userInfo;
	/**
	 * Backing list handed to the adapter; it is cleared only when a first page (startIndex 0)
	 * arrives, and otherwise later pages are appended.
	 */
	private ArrayList<LayoutInfo> members = new ArrayList<LayoutInfo>();
	private GameInfo teamInfo;
	private String teamName;
	/**
	 * Role action that onRoleUpdated reads to pick its toast: 0 and 1 come from the undo button
	 * and 3 from kicking.
	 */
	private int actionType;

	/**
	 * Fetches the reward list (startindex and recordnum both 0) for the member chosen in the click
	 * handler; onRewardListLoaded builds the dialog and clears the loading flag.
	 */
	private void requestRewardList() {
		if (!loading) {
			loading = true;
		} else {
			return;
		}
		RequestParams params = new RequestParams();
		params.putParam("armyGroupId", teamId);
		params.putParam("startindex", 0);
		params.putParam("recordnum", 0);
		String url = BaseHttpRequest.transform("armyservice/custarmygroupreward/custarmygrouprewardlist.do", 1);
		ArmyRewardRequest rewardRequest = new ArmyRewardRequest();
		BaseHttpRequest httpRequest = new BaseHttpRequest(url, params,
				rewardRequest, this);
		httpRequest.executeTextDefault(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest httpRequest, Object ojb) {
				HashMap<Object, Object> resultMap = (HashMap<Object, Object>) ojb;
				onRewardListLoaded(resultMap);
			}
		});
	}


	/** 修改军团成员角色 */
	private void updateMemberRole(int actionType, int uid, int disposeUid) {
		// Sends the target member as "uids", the new value as "armyRole" and the acting user as
		// "disposeUid"; this request does not touch the loading flag.
		RequestParams params = new RequestParams();
		params.putParam("uids", uid);
		params.putParam("armyRole", actionType);
		params.putParam("disposeUid", disposeUid);
		String url = BaseHttpRequest.transform("armyservice/armygroupmemberinfo/updatearmygroupmemberarmyrole.do", 1);
		ResultStatusParser parser = new ResultStatusParser();
		BaseHttpRequest httpRequest = new BaseHttpRequest(url, params, parser, this);
		httpRequest.executeTextDefault(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest httpRequest, Object obj) {
				HashMap<Object, Object> resultMap = (HashMap<Object, Object>) obj;
				onRoleUpdated(resultMap);
			}
		});
	}

	/** 从服务器获取成员列表 */
	private void loadMembers() {
		if (!loading) {
			loading = true;
		} else {
			return;
		}
		// The footer gets state 0 for a first page and 1 for a later page while the request is
		// running.
		if (startIndex == 0) {
			footer.setLoadState(0);
		} else {
			footer.setLoadState(1);
		}
		RequestParams params = new RequestParams();
		params.putParam("armyGroupId", teamId);
		params.putParam("uid", userInfo.getUid());
		params.putParam("startindex", startIndex);
		params.putParam("recordnum", 20);
		String url = BaseHttpRequest.transform("armyservice/armygroupmemberinfo/listandconvalue",
				1);
		ArmyGroupParser armyGroupParser = new ArmyGroupParser();
		BaseHttpRequest httpRequest = new BaseHttpRequest(url, params, armyGroupParser, this);
		httpRequest.executeTextDefault(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest httpRequest, Object ojb) {
				HashMap<Object, Object> resultMap = (HashMap<Object, Object>) ojb;
				onMembersLoaded(resultMap);
			}
		});
	}

	/**
	 * A null map shows nothing. A status of 0 shows a toast chosen by the actionType field, so
	 * that field must already hold the action that was sent, and then starts the header refresh to
	 * reload the list.
	 */
	private void onRoleUpdated(HashMap<Object, Object> resultMap) {
		if(resultMap != null) {
			int statusCode = ((Integer) resultMap.get(NetConfig.StatusCodeKey)).intValue();
			String statusMessage = (String) resultMap.get(NetConfig.MessageKey);
			if(statusCode == 0) {
				if(actionType == 0){
					Utils.showToast(this, getResources().getString(R.string.delete_manaaer_army_succeed));
				}else if(actionType == 1){
					Utils.showToast(this, getResources().getString(R.string.add_manmager_army_succeed));
				}else if(actionType == 3){
					Utils.showToast(this, getResources().getString(R.string.kicker_army_succeed));
				}
				refreshView.startHeaderRefresh();
			}else {
				Utils.showToast(this, statusMessage);
			}
		}
	}

	private void onMembersLoaded(HashMap<Object, Object> resultMap) {
		// The refresh indicator is stopped and the loading flag cleared before the result is
		// checked, so a failed or null response still allows later requests.
		refreshView.onHeaderRefreshComplete();
		loading = false;
		if(resultMap != null) {
			int statusCode = ((Integer) resultMap.get(NetConfig.StatusCodeKey)).intValue();
			String statusMessage = (String) resultMap.get(NetConfig.MessageKey);
			if(statusCode == NetConfig.DefaultCode) {
				@SuppressWarnings("unchecked")
				ArrayList<LayoutInfo> list = (ArrayList<LayoutInfo>) resultMap.get("memberList");
				teamInfo = (GameInfo)resultMap.get("teamperson");
				// The title is built from the team object's link URL followed by the family-users
				// string.
				titleText.setText(teamInfo.getLinkUrl() + getResources().getString(R.string.family_users));
				if(startIndex == 0) {
					members.clear();
				}
				if(list != null && !list.isEmpty()) {
					members.addAll(list);
					// A page shorter than the requested 20 is the last one: 20 items keep hasMore
					// true, 7 items set it false. An empty or null list also ends paging without
					// moving startIndex.
					if(list.size() < 20) {
						hasMore = false;
					}else {
						hasMore = true;
					}
					startIndex += list.size();
				}else hasMore = false;
				// State 0 when more pages remain, 2 when none do.
				footer.setLoadState(hasMore ? 0 : 2);
				adapter.setData(members, teamInfo);
			}else {
				Utils.showToast(this, statusMessage);
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull always restarts from the first page; onMembersLoaded then clears the old rows
		// before adding new ones.
		startIndex = 0;
		loadMembers();
	}

	/**
	 * Member chosen from a gift button, held until the reward list arrives so the dialog can be
	 * aimed at that user.
	 */
	private int targetUid;
	private String targetNickname;

	/**
	 * 管理界面的列表 Item 事件监听
	 */
	class MemberClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_team_manager_id:
				// Only the tapped row is enabled, and tapping a row that is already enabled
				// disables it as well. For example, tapping index 2 while it is enabled leaves
				// every row disabled.
				int id = v.getTag() == null ? v.getId() : (Integer) v.getTag();
				for (int index = 0; index < members.size(); index++) {
					LayoutInfo temp = members.get(index);
					if (id == index && !temp.isEnabled()) {
						temp.setEnabled(true);
					} else
						temp.setEnabled(false);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.team_sendgift_btn1:
				case R.id.team_sendgift_btn4:
					LayoutInfo temp = (LayoutInfo) v.getTag();
					targetNickname = temp.getIconUrl();
					// The member's getHeight value is used as the user id here and in the chat,
					// card and role requests.
					targetUid = temp.getHeight();
					requestRewardList();
				break;
			case R.id.team_message_btn1:
				case R.id.team_message_btn2:
				case R.id.team_message_btn3:
					temp = (LayoutInfo) v.getTag();
					Intent intent = new Intent(TeamManagerActivity.this,
							ChatActivity.class);
					intent.putExtra("fuid", temp.getHeight());
					intent.putExtra("favatar", temp.getLinkUrl());
					intent.putExtra("fnickname", temp.getIconUrl());
					intent.putExtra("f_gender", temp.getPadding());
					startActivity(intent);
				break;
			case R.id.team_home_btn1:
				case R.id.team_home_btn2:
				case R.id.team_home_btn3:
					temp = (LayoutInfo) v.getTag();
					intent = new Intent(TeamManagerActivity.this,
							CardActivity.class);
					intent.putExtra("id", temp.getHeight());
					startActivity(intent);
				break;
			case R.id.team_undo_btn1:
				final LayoutInfo member = (LayoutInfo) v.getTag();
				int uids = -1;
				// Role toggling only happens when the team object's getTotal() is 2. A getSpacing
				// of 1 sends action 0 and a getSpacing of 0 sends action 1; any other case returns
				// without a request.
				if (teamInfo.getTotal() == 2 && member.getSpacing() == 1) {
					// 取消管理员
					actionType = 0;
					uids = member.getHeight();
				} else if (teamInfo.getTotal() == 2 && member.getSpacing() == 0){
					// 设置管理员
					actionType = 1;
					uids = member.getHeight();
				}else{
					return;
				}
				updateMemberRole(actionType, uids, userInfo.getUid());
				break;
			case R.id.team_kicked_btn1:
				case R.id.team_kicked_btn2:
					final LayoutInfo kickedMember = (LayoutInfo) v.getTag();
					// Kicking is allowed only when getTotal() is 1 or 2. actionType is set before
					// the confirm dialog opens, and the callback reads that field again when it
					// runs.
					if (teamInfo.getTotal() == 2 || teamInfo.getTotal() == 1){
						// 踢出军团
						actionType = 3;
					}else{
						return;
					}
					Utils.showCustomDialog(TeamManagerActivity.this, null,
							getString(R.string.army_whether_to_kick),
							getString(R.string.negative),
							R.color.custom_dialog_negative,
							getString(R.string.army_kick),
							R.color.custom_dialog_positive, new UserActionListener() {
								@Override
								public void userAction(boolean isPositive) {
									if(isPositive) {
										// 踢出该成员
										updateMemberRole(actionType, kickedMember.getHeight(), userInfo.getUid());
									}
								}
							}, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_manager_layout);
		userInfo = PreferenceUtils.loadUser(this);
		// The "name" extra is stored in teamName, but the title is later set from the server's
		// team data.
		teamId = getIntent().getIntExtra("jid", 0);
		teamName = getIntent().getStringExtra("name");
		init();
	}

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_store_content);
		footer = new LoadingMoreView(this);
		footerView = footer.inflateView();
		// The footer is added before setAdapter, and the loading-more view then sits as the list's
		// last item.
		listView.addFooterView(footerView);
		itemClickListener = new MemberClickListener();
		adapter = new TeamManagerAdapter(TeamManagerActivity.this,
				itemClickListener);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		// Starts the first load; the list stays empty until the header refresh runs.
		refreshView.startHeaderRefresh();
	}

	@Override
	public void refresh(Object... obj) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 阻止未滚动到底部就自动加载
		if (scrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// True when the last item, which is the footer, is visible. For example, first 15,
			// visible 6 and total 21 give 20 == 20. The check is skipped while the list is idle,
			// so only a scroll in progress loads the next page.
			if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
				if (hasMore && !loading) {
					loadMembers();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
	/**
	 * The loading flag is cleared before the null check so that later requests can run. On success
	 * the dialog gets the reward list, the stored target, the current user and the team id, and is
	 * shown at the bottom at full width.
	 */
	protected void onRewardListLoaded(HashMap<Object, Object> resultMap) {
		loading = false;
		if (resultMap != null) {
			int statusCode = ((Integer) resultMap
					.get(NetConfig.StatusCodeKey)).intValue();
			String statusMessage = (String) resultMap
					.get(NetConfig.MessageKey);
			if (statusCode == NetConfig.DefaultCode) {
				ArrayList rewardlist = (ArrayList) resultMap
						.get("rewardlist");
				DialogWrapper dialog = new DialogWrapper();
				ArmyRewardDialog armyRewardDialog = new ArmyRewardDialog(this,dialog,rewardlist,targetNickname,targetUid,userInfo.getUid(),teamId);
				View rewardView = armyRewardDialog.createView();
				dialog.showDialogAt(this, rewardView, 1.0f,
						Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, 0);
			} else {
				Utils.showToast(this, statusMessage);
			}
		}
	}

}
