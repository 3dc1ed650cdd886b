/*
 * Shows a paged list of system notices for the logged-in user, fetched in pages of pageSize
 * through request 10019 and read from the systems key of the reply. The title comes from the type
 * intent extra, which onCreate reads before init uses it. loadData sends one request at a time.
 * refresh merges the reply into notices, advances startIndex and updates the footer. A pull-down
 * restarts from the first page, and scrolling onto the footer asks for the next one. startIndex,
 * hasMore, loading and refreshPending hold the paging state these steps share.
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
import com.alsania.adapter.SystemNoticeAdapter;
import com.alsania.domain.Notice;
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

public class SystemNotificationActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;
	private PullToRefreshView refreshView;
	private View footerView;
	private LoadingMoreView footerHelper;
	private SystemNoticeAdapter adapter;
	private List<Notice> notices = new ArrayList<Notice>();
	private Button backButton;
	private TextView titleView;
	/**
	 * Copied from the intent in onCreate; here it only chooses the title.
	 */
	private String type;
	/**
	 * Taken from the extras when the key is present, otherwise left at 0.
	 */
	private int currentType;
	private int scrollState;
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * True while a reply is still owed to a load that a pull-down has made stale.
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

	/**
	 * Runs after every reply, including error replies and replies with no map, so the header
	 * refresh is always completed.
	 */
	private void updateFooter() {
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
			if (startIndex == 0) {
				footerHelper.setLoadState(0);
			} else {
				footerHelper.setLoadState(1);
			}
			HashMap<Object, Object> parame = new HashMap<Object, Object>();
			parame.put("fuid", PreferenceUtils.loadUser(this).getUserId());
			parame.put("startindex", startIndex);
			parame.put("recordnum", pageSize);
			// The request asks for type system in every case; only the title follows the extra.
			parame.put("type", "system");
			ServiceRequest request = new ServiceRequest(10019, parame);
			addTask(request, this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A page still on its way is dropped when it arrives, then the first page is asked for.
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
		// A type other than system or glory leaves the title text unchanged.
		if ("system".equals(type)) {
			titleView.setText(getResources().getString(R.string.system_notification_act_title));
		} else if ("glory".equals(type)) {
			titleView.setText(getResources().getString(R.string.glory_notification_act_title));
		}

		backButton.setOnClickListener(backClickListener);

		footerHelper = new LoadingMoreView(this);
		footerView = footerHelper.inflateView();

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);

		listView = (ListView) findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);

		adapter = new SystemNoticeAdapter(this, notices);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				SystemNotificationActivity.this.scrollState = scrollState;
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Acts only while the user is scrolling, so layout passes alone never start a
				// load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}
				// True when the last visible row is the footer; e.g. with rows 15 to 21 visible
				// out of 22, 15+7-1 equals 21.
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
		// Read before init, which needs it to choose the title.
		type = getIntent().getStringExtra("type");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("currentType")) {
			currentType = bundle.getInt("currentType");
		}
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
		loading = false;
		// onHeaderRefresh runs with loading already false, so the first page is requested at once.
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
			case 10019:
				if (code == NetConfig.DefaultCode) {
					// A reply for offset 0 replaces the list rather than appending to it.
					if (startIndex == 0) {

						notices.clear();
					}
					List<Notice> tempNotices = (List<Notice>) jsonMap.get("systems");
					if (tempNotices != null) {
						notices.addAll(tempNotices);
						// Example: with pageSize 20, a full page moves startIndex from 0 to 20 and
						// keeps hasMore; a later page of 5 makes it 25 and blocks further loads
						// until a pull-down.
						if (tempNotices.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += tempNotices.size();
					} else {
						hasMore = false;
					}
				} else {
					// On an error code the notices and paging state stay as they were, and the
					// server's message is shown.
					Utils.showToast(SystemNotificationActivity.this,msg);
				}
				break;
			}
		}
		updateFooter();
		RequestDispatcher.unregisterActivity(this);
	}
}
