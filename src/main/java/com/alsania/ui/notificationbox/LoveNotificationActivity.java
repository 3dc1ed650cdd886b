/*
 * Lists love notifications for the signed-in user, 20 at a time, and opens CardActivity for the
 * user of a tapped row. onCreate runs init and starts a header refresh; onHeaderRefresh resets the
 * offset and calls requestFriends, and the scroll listener calls it again at the end of the list.
 * refresh appends each reply's rows, advances startIndex and calls updateView. Unlike the gift and
 * glory screens, a refresh asked for while a page is pending makes refresh throw that page's reply
 * away unread and start again from offset 0.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.LoveNotificationAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoveNotificationActivity extends BaseActivity implements OnHeaderRefreshListener {
	private Button navLeftButton;
	private TextView titleView;
	private ListView listView;
	private List<ShowInfo> items = new ArrayList<ShowInfo>();
	private LoveNotificationAdapter adapter;
	private PullToRefreshView refreshView;
	private int scrollState;
	private LoadingMoreView loadMoreFooter;
	private View footerView;
	/**
	 * Offset of the next page; it grows by the number of rows each reply returns.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	/**
	 * Becomes false after a short or missing page, and a refresh sets it back to true.
	 */
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Makes refresh discard the next reply and restart from offset 0.
	 */
	private boolean refreshPending = false;

	/**
	 * Ends the spinner, sets the footer to state 0 or 2 from hasMore and redraws the rows.
	 */
	private void updateView() {
		refreshView.onHeaderRefreshComplete();
		loadMoreFooter.setLoadState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}

	private void requestFriends() {
		// Nothing is sent once the end is known or while a request is pending.
		if (hasMore && !loading) {
			loading = true;
			if (startIndex == 0) {
				loadMoreFooter.setLoadState(0);
			} else {
				loadMoreFooter.setLoadState(1);
			}
			HashMap<Object, Object> parameters = new HashMap<>();
			parameters.put("fuid", PreferenceUtils.loadUser(this).getUserId());
			parameters.put("startindex", startIndex);
			parameters.put("recordnum", pageSize);
			// The type "love" and action 10018 are fixed; refresh matches the same action.
			parameters.put("type", "love");
			ServiceRequest request = new ServiceRequest(10018, parameters);
			addTask(request, LoveNotificationActivity.this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (loading) {
			refreshPending = true;
			return;
		}
		// Resetting hasMore lets a refresh past the end of the list go through the guard.
		startIndex = 0;
		hasMore = true;
		requestFriends();
	}

	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
	}

    @Override
	public void init() {
		navLeftButton = (Button) this.findViewById(R.id.btn_nav_left);
		titleView = (TextView) this.findViewById(R.id.tv_nav_title);
		titleView.setText(this.getResources().getString(R.string.love_notification_act_title));
		navLeftButton.setOnClickListener(navClickListener);
		loadMoreFooter = new LoadingMoreView(this);
		footerView = loadMoreFooter.inflateView();
		refreshView = (PullToRefreshView) this.findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) this.findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);
		adapter = new LoveNotificationAdapter(this, items);
		listView.setAdapter(adapter);
		// Positions map directly onto items because the list has a footer row but no header rows.
		listView.setOnItemClickListener(new FriendItemClickListener());
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Idle calls are ignored, so only a user scroll starts paging.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}
				// True when the footer row is visible; the guard in requestFriends drops calls
				// while a page is pending.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					requestFriends();
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LoveNotificationActivity.this.scrollState = scrollState;
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.system_notification_act);
		init();
		// The first load runs after init has set up refreshView.
		refreshView.startHeaderRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// Cleared before the pending check so that the replayed onHeaderRefresh passes its own
		// loading check.
		loading = false;
		// A waiting refresh discards this reply without reading it, so rows asked for before the
		// pull-down never reach the list; updateView is skipped here and runs when the restarted
		// request's reply arrives.
		if (refreshPending) {
			refreshPending = false;
			RequestDispatcher.unregisterActivity(this);
			onHeaderRefresh(refreshView);
			return;
		}
		int action = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> content = (HashMap<String, Object>) params[1];
		if (content != null) {
			int statusCode = (Integer) content.get(NetConfig.StatusCodeKey);
			String reason = (String) content.get(NetConfig.MessageKey);

			switch (action) {
			case 10018:
				if (statusCode == NetConfig.DefaultCode) {
					// The old rows are replaced only when the first page's reply arrives.
					if (startIndex == 0) {
						items.clear();
					}
					@SuppressWarnings("unchecked")
					List<ShowInfo> systems = (List<ShowInfo>) content.get("friends");
					if (systems != null) {
						items.addAll(systems);
						// For example, 20 rows then 12 rows leave startIndex at 32 with hasMore
						// false; a total that is an exact multiple of 20 ends paging with an empty
						// reply.
						if (systems.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += systems.size();
					} else {
						// A missing list ends paging without changing the rows.
						hasMore = false;
					}
				} else {
					// On an error code the offset is kept, so scrolling to the end again retries
					// the same page.
					Utils.showMessage(this, reason);
				}
				break;
			}
		}
		updateView();
		RequestDispatcher.unregisterActivity(this);
	}

	private OnClickListener navClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				LoveNotificationActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private class FriendItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no rows the only item that can be tapped is the footer, so the tap does
			// nothing.
			if (items == null || items.size() <= 0) {
				return;
			}
			// The footer sits at position items.size(), so this check stops a footer tap from
			// reading past the list; with 20 rows the footer is at position 20.
			if (position < items.size()) {
				ShowInfo friendInfo = items.get(position);
				Intent _Intent = new Intent();
				_Intent.setClass(LoveNotificationActivity.this, CardActivity.class);
				// The row's uid is passed to CardActivity in the "id" extra.
				_Intent.putExtra("id", friendInfo.getUid());
				startActivity(_Intent);
			}
		}
	}

}
