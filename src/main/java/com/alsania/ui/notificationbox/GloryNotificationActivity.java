/*
 * Lists feed messages for the signed-in user, 20 at a time, using a running offset. The launching
 * intent's "type" extra only picks the title, because the request always sends the type "glory".
 * onCreate reads the extras, runs init and starts a header refresh. Paging then follows the same
 * path: onHeaderRefresh resets the offset, the scroll listener asks for more at the end of the
 * list, refresh appends the rows and advances startIndex, and updateView redraws. A refresh asked
 * for while a page is pending is replayed after that page's reply.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.NotificationAdapter;
import com.alsania.domain.FeedMessage;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GloryNotificationActivity extends BaseActivity implements OnHeaderRefreshListener {
	private Button navLeftButton;
	private TextView titleView;
	private ListView listView;
	private List<FeedMessage> items = new ArrayList<FeedMessage>();
	private NotificationAdapter adapter;
	private PullToRefreshView refreshView;
	/**
	 * Read from the extras in onCreate when the key is present; otherwise it stays 0.
	 */
	private int currentType;
	/**
	 * Null when the intent has no such extra, in which case init leaves the layout's own title
	 * text.
	 */
	private String type;
	private int scrollState;
	private LoadingMoreView loadMoreFooter;
	private View footerView;
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Set when a pull-down arrives during a pending request, and consumed at the end of refresh.
	 */
	private boolean refreshPending = false;

	/**
	 * Runs after each reply: it ends the spinner, sets footer state 0 or 2 from hasMore and
	 * redraws the rows.
	 */
	private void updateView() {
		refreshView.onHeaderRefreshComplete();
		loadMoreFooter.setLoadState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}

	private void requestItems() {
		// Allows one request at a time and none after the end of the list.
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
			// The type is fixed here, whatever the intent's extra says; 10019 is the action that
			// refresh matches.
			parameters.put("type", "glory");
			ServiceRequest request = new ServiceRequest(10019, parameters);
			addTask(request, GloryNotificationActivity.this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (loading) {
			refreshPending = true;
			return;
		}
		// Reset so that the guard in requestItems accepts a refresh even after the list has ended.
		startIndex = 0;
		hasMore = true;
		requestItems();
	}

	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
	}

	@Override
	public void init() {
		navLeftButton = (Button) this.findViewById(R.id.btn_nav_left);
		titleView = (TextView) this.findViewById(R.id.tv_nav_title);
		// Calling equals on the literal avoids a NullPointerException when the extra is missing.
		if ("system".equals(type)) {
			titleView.setText(this.getResources().getString(R.string.system_notification_act_title));
		} else if ("glory".equals(type)) {
			titleView.setText(this.getResources().getString(R.string.glory_notification_act_title));
		}
		navLeftButton.setOnClickListener(navClickListener);
		loadMoreFooter = new LoadingMoreView(this);
		footerView = loadMoreFooter.inflateView();
		refreshView = (PullToRefreshView) this.findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) this.findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);
		adapter = new NotificationAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Idle calls are ignored, so only scrolling can start paging.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					requestItems();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				GloryNotificationActivity.this.scrollState = scrollState;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.system_notification_act);
		// Extras are read before init, which uses type to choose the title.
		type = this.getIntent().getStringExtra("type");
		Bundle bun = this.getIntent().getExtras();
		if (bun != null && bun.containsKey("currentType")) {
			currentType = bun.getInt("currentType");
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
		// Cleared before parsing so that failed replies also release the guard.
		loading = false;
		int action = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> content = (HashMap<String, Object>) params[1];
		if (content != null) {
			int statusCode = (Integer) content.get(NetConfig.StatusCodeKey);
			String reason = (String) content.get(NetConfig.MessageKey);

			switch (action) {
			case 10019:
				if (statusCode == NetConfig.DefaultCode) {
					// The old rows are replaced only when the first page's reply arrives.
					if (startIndex == 0) {
						items.clear();
					}
					@SuppressWarnings("unchecked")
					List<FeedMessage> systems = (List<FeedMessage>) content.get("systems");
					if (systems != null) {
						items.addAll(systems);
						// For example, 20 rows then 5 rows leave startIndex at 25 with hasMore
						// false.
						if (systems.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += systems.size();
					} else {
						// A missing list also ends paging.
						hasMore = false;
					}
				} else {
					// On an error the offset is kept, so the next scroll to the end retries it.
					Utils.showMessage(this, reason);
				}
				break;
			}
		}
		updateView();
		RequestDispatcher.unregisterActivity(this);
		// Runs after this reply is shown, so that loading is already false.
		if (refreshPending) {
			refreshPending = false;
			onHeaderRefresh(refreshView);
		}
	}

	/**
	 * Set at construction, before init attaches it in onCreate.
	 */
	private OnClickListener navClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				GloryNotificationActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
