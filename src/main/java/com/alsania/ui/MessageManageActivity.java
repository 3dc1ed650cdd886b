/*
 * Shows the logged-in user's paged list of push subscriptions together with a master push switch.
 * Every request goes through addTask as a ServiceRequest with a numeric type, and every reply
 * comes back through refresh(type, map). A single loading flag allows only one request at a time.
 * A pull while busy is saved in refreshPending, a switch change while busy is saved in
 * pendingPushSwitch, and a per-item change while busy is dropped. refresh clears the flag and
 * sends any saved switch change before it handles the reply. A pull resets paging, and scrolling
 * to the bottom asks for the next page of ten.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.MessageManageAdapter;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserProfile;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageManageActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;
	private PullToRefreshView refreshView;
	private View footerView;
	private LoadingMoreView footer;
	private SlipButton pushSwitch;
	/**
	 * Cleared when a page comes back shorter than pageSize or the master switch is off; a pull
	 * sets it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * The offset of the next page, which equals the number of items received since the last reset.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	/**
	 * Holds the last state reported by onScrollStateChanged, so onScroll can ignore layout passes
	 * while the list is idle.
	 */
	private int scrollState;
	/**
	 * Set just before each addTask and cleared first thing in refresh.
	 */
	private boolean loading = false;
	/**
	 * Records a pull made while a request was running, so it can be started again after the list
	 * reply.
	 */
	private boolean refreshPending = false;
	/**
	 * null means nothing is waiting; if several toggles happen while busy, only the last one is
	 * kept.
	 */
	private Boolean pendingPushSwitch;
	private MessageManageAdapter adapter;
	private ArrayList<UserProfile> messages;
	private UserInfo loginUser;

	private void loadMessages() {
		// 判断是否在加载，是否还有更多数据
		if (hasMore && !loading) {
			loading = true;
			HashMap<Object, Object> args = new HashMap<Object, Object>();
			args.put("startIndex", startIndex);
			args.put("recordNum", pageSize);
			args.put("type", 4);
			args.put("fuid", loginUser.getUserId());
			addTask(new ServiceRequest(200037, args), this);
		}
	}
	
	/**
	 * 设置推送开关
	 */
	private void setPushSwitch(boolean isOpenPush) {
		// The flag is inverted for the server: an open switch sends 0 and a closed one sends 1.
		int push = isOpenPush ? 0 : 1;
		if (!loading) {
			loading = true;
			HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
			hashMap.put("push_switch", push);
			addTask(new ServiceRequest(200039, hashMap), this);
		} else {
			// Sent later, from the start of refresh.
			pendingPushSwitch = isOpenPush;
		}
	}

	private void refreshMessageList() {
		refreshView.onHeaderRefreshComplete();
		// An empty list shows the empty-state image and text; otherwise the footer shows state 0
		// while more pages remain and state 2 at the end.
		if (messages.size() == 0) {
			footer.showEmpty(R.drawable.fish_nothing, "暂时木有推送，快去关注主播吧~", 120);
		} else {
			footer.setLoadState(hasMore ? 0 : 2);
		}
		// init already creates the adapter, so normally the else branch runs and only hands over
		// the list.
		if (adapter == null) {
			adapter = new MessageManageAdapter(MessageManageActivity.this, messages);
			listView.setAdapter(adapter);
		} else {
			adapter.setMessages(messages);
		}
	}

	public void setMessagePush(int fuid, int push, int type) {
		// Unlike setPushSwitch, a call made while busy is dropped, not saved.
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", fuid);
			params.put("push", push);
			params.put("type", type);
			addTask(new ServiceRequest(200038, params), this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Defers the pull and returns at once.
		if (loading) {
			refreshPending = true;
			return;
		}
		// A start index of 0 makes the reply replace the list instead of adding to it.
		startIndex = 0;
		hasMore = true;
		loadMessages();
	}

	@Override
	public void init() {
		loginUser = PreferenceUtils.loadUser(MessageManageActivity.this);
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);
		listView = (ListView) findViewById(R.id.lv_message_manage);
		titleView.setText("推送管理");
		backButton.setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		pushSwitch = (SlipButton) findViewById(R.id.slipbutton_manage_all);
		footer = new LoadingMoreView(MessageManageActivity.this);
		footerView = footer.inflateView();
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		pushSwitch.setOnClickListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		messages = new ArrayList<UserProfile>();
		adapter = new MessageManageAdapter(MessageManageActivity.this, messages);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == SCROLL_STATE_IDLE) {
					return;
				}
				// True when the last visible row is the last row: 5 rows starting at 6 in a list
				// of 11 give 10 == 10.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					if (hasMore) {
						loadMessages();
						// The footer shows state 1 even when loadMessages returned without a
						// request because another one was running.
						footer.setLoadState(1);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				MessageManageActivity.this.scrollState = scrollState;
			}
		});
		pushSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void onChanged(boolean isSwitcherOpen) {
				setPushSwitch(isSwitcherOpen);
			}
		});
	}

	@Override
	public void refresh(Object... obj) {
		// Cleared before anything else so that the saved switch change and any reload below can
		// send requests.
		loading = false;
		if (pendingPushSwitch != null) {
			boolean isOpenPush = pendingPushSwitch;
			pendingPushSwitch = null;
			// If this sends a request, loading is set again, so a list load started later in this
			// same call is skipped.
			setPushSwitch(isOpenPush);
		}
		// obj[0] holds the request type and obj[1] holds the parsed reply map.
		int type = (Integer) obj[0];
		HashMap<Object, Object> bundle = (HashMap<Object, Object>) obj[1];
		if (bundle == null)
			return;
		int code = (Integer) bundle.get(NetConfig.StatusCodeKey);
		String message = (String) bundle.get(NetConfig.MessageKey);
		switch (type) {
		case 200037:
			if (code == 0) {
				// The server's push_switch sets the master switch: 0 turns it off and any other
				// value turns it on.
				int push = (Integer) bundle.get("push_switch");
				ArrayList<UserProfile> list = (ArrayList<UserProfile>) bundle.get("members");
				if (push==0) {
					pushSwitch.setState(false);
				}else{
					pushSwitch.setState(true);
				}
				// 判断总开关状态
				if (!pushSwitch.getState()) {
					list = null;
					if (messages != null) {
						messages.clear();
					}
				}
				if (list != null) {
					if (messages == null) {
						messages = new ArrayList<UserProfile>();
					}
					// A reply for offset 0 replaces the whole list.
					if (startIndex == 0) {
						messages.clear();
					}
					messages.addAll(list);
					// A full page means more may follow: 10 items leave hasMore true and move
					// startIndex to 10, while 7 items end paging.
					if (list.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					startIndex += list.size();
				} else {
					hasMore = false;
				}
				refreshMessageList();
			}else {
				// On failure the list stays as it was; only the refresh header and the footer
				// state are reset.
				Utils.showMessage(MessageManageActivity.this, message);
				refreshView.onHeaderRefreshComplete();
				footer.setLoadState(hasMore ? 0 : 2);
			}
			// Starts again a pull that arrived while this load was running.
			if (refreshPending) {
				refreshPending = false;
				refreshView.startHeaderRefresh();
			}
			break;
		case 200038:
			// Whatever the result code, the list is reloaded from the first page so the item's new
			// push state is shown.
			startIndex = 0;
			hasMore = true;
			loadMessages();
			break;
		case 200039:
			if (code == 0) {
				// A successful switch change reloads through the header, and the reply brings the
				// new switch state back.
				refreshView.startHeaderRefresh();
			}else{
				Utils.showMessage(MessageManageActivity.this, message);
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_manage);
		init();
		// Called after init, so the header refresh listener is already registered.
		refreshView.startHeaderRefresh();
	}

}
