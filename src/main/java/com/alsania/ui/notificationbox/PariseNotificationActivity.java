/*
 * Shows a paged list of praise notifications for the logged-in user, fetched from the server in
 * pages of pageSize through request 10018. loadData sends one request at a time, guarded by
 * loading and hasMore. refresh takes the reply, replaces or appends items, advances startIndex and
 * updates the footer. A pull-down resets paging to the first page, and scrolling onto the footer
 * asks for the next one. startIndex, hasMore, loading and refreshPending hold the paging state
 * these steps share.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.PariseNotificationAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PariseNotificationActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;
	private PullToRefreshView refreshView;
	private View footerView;
	private LoadingMoreView footerHelper;
	private PariseNotificationAdapter adapter;
	private List<ShowInfo> items = new ArrayList<ShowInfo>();
	private Button backButton;

	private TextView titleView;
	private int scrollState;
	/**
	 * Offset of the next page; it equals the number of items loaded since the last reset.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Set when a pull-down comes during a load, so that load's reply is dropped and the first page
	 * is asked for again.
	 */
	private boolean refreshPending = false;

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			}
		}
	};

	private void updateFooter() {
		// Runs after every reply, whether it succeeded, failed or had no list, so the header
		// refresh is always completed.
		refreshView.onHeaderRefreshComplete();
		// footer state 2 marks that nothing more can be loaded
		footerHelper.setLoadState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}

	private void loadData() {
		// Only one request is in flight at a time; a call made before refresh clears loading does
		// nothing.
		if (hasMore && !loading) {
			loading = true;
			// Footer state 0 is shown for the first page and 1 while a later page loads.
			if (startIndex == 0) {
				footerHelper.setLoadState(0);
			} else {
				footerHelper.setLoadState(1);
			}
			HashMap<Object, Object> parame = new HashMap<Object, Object>();
			parame.put("fuid", PreferenceUtils.loadUser(this).getUserId());
			parame.put("startindex", startIndex);
			parame.put("recordnum", pageSize);
			parame.put("type", "praisephoto");
			ServiceRequest request = new ServiceRequest(10018, parame);
			addTask(request, this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down during a page load waits for that reply, which is then dropped.
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		hasMore = true;
		loadData();
	}

	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);

		titleView.setText(getResources().getString(R.string.prase_me));

		backButton.setOnClickListener(backClickListener);

		footerHelper = new LoadingMoreView(this);
		footerView = footerHelper.inflateView();

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);

		listView = (ListView) findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);

		adapter = new PariseNotificationAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				PariseNotificationActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Acts only while the user is scrolling, so layout passes alone never start a
				// load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}
				// True when the last visible row is the last row, which is the footer; e.g. with
				// rows 15 to 21 visible out of 22, 15+7-1 equals 21.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					loadData();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_act);
		init();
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
		// Cleared first so that the restart below and later scrolls are allowed to load again.
		loading = false;
		if (refreshPending) {
			refreshPending = false;
			RequestDispatcher.unregisterActivity(this);
			onHeaderRefresh(refreshView);
			return;
		}
		// params[0] carries the request key and params[1] the parsed reply map, as these casts
		// expect.
		int key = (Integer) params[0];
		HashMap<String, Object> jsonMap = (HashMap<String, Object>) params[1];
		if (jsonMap != null) {
			int code = (Integer) jsonMap.get(NetConfig.StatusCodeKey);
			String msg = (String) jsonMap.get(NetConfig.MessageKey);
			switch (key) {

			case 10018:
				if (code == NetConfig.DefaultCode) {
					// A reply for offset 0 replaces the list rather than adding to it.
					if (startIndex == 0) {
						items.clear();
					}
					List<ShowInfo> list = (List<ShowInfo>) jsonMap.get("friends");
					if (list != null) {
						items.addAll(list);
						// Example: with pageSize 20, a full page of 20 moves startIndex from 0 to
						// 20 and keeps hasMore; a following page of 7 makes it 27 and blocks
						// further loads until a pull-down.
						if (list.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += list.size();
					} else {
						hasMore = false;
					}
				} else {
					// On an error code the list and paging state stay as they were, and the
					// server's message is shown.
					Utils.showToast(PariseNotificationActivity.this,msg);
				}
				break;
			}
		}
		updateFooter();
		RequestDispatcher.unregisterActivity(this);
	}
}
