/*
 * Lists gift notifications for the signed-in user, 20 at a time, using a running offset. onCreate
 * runs init and then starts a header refresh. onHeaderRefresh resets the offset and calls
 * requestGifts, and the scroll listener calls requestGifts again whenever the end of the list
 * comes into view. refresh handles each reply: the first page replaces items, later pages are
 * appended, startIndex and hasMore move forward and updateView redraws. The loading flag allows
 * one request at a time, and a refresh asked for in the meantime waits in refreshPending.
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
import com.alsania.adapter.GiftNotificationAdapter;
import com.alsania.domain.Gift;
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

public class GiftNotificationActivity extends BaseActivity implements OnHeaderRefreshListener {
	private Button navLeftButton;
	private TextView titleView;
	private ListView listView;
	private List<Gift> items = new ArrayList<Gift>();
	private GiftNotificationAdapter adapter;
	private PullToRefreshView refreshView;
	private int scrollState;
	private LoadingMoreView loadMoreFooter;
	private View footerView;
	/**
	 * Offset of the next page, advanced by the number of rows each reply actually returns rather
	 * than by pageSize.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	/**
	 * True from the moment a request is sent until its reply reaches refresh.
	 */
	private boolean loading = false;
	private boolean refreshPending = false;

	/**
	 * Called after every reply: it ends the pull-down spinner, puts the footer in state 0 while
	 * more pages may come and in state 2 at the end, and redraws the rows.
	 */
	private void updateView() {
		refreshView.onHeaderRefreshComplete();
		loadMoreFooter.setLoadState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}

	private void requestGifts() {
		// Keeps pages in order: nothing is sent once the end is known, and no second request for
		// the same offset goes out while one is pending.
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
			// Type 0 and action 10020 are fixed, and refresh matches the same 10020.
			parameters.put("type", 0);
			ServiceRequest request = new ServiceRequest(10020, parameters);
			addTask(request, GiftNotificationActivity.this);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A refresh asked for while a page is pending runs once that page's reply has come.
		if (loading) {
			refreshPending = true;
			return;
		}
		// Reset before requestGifts, whose guard would otherwise refuse a refresh once the list
		// has ended.
		startIndex = 0;
		hasMore = true;
		requestGifts();
	}

	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
	}

    @Override
	public void init() {
		navLeftButton = (Button) this.findViewById(R.id.btn_nav_left);
		titleView = (TextView) this.findViewById(R.id.tv_nav_title);
		titleView.setText(this.getResources().getString(R.string.gift_notification_act_title));
		navLeftButton.setOnClickListener(navClickListener);
		loadMoreFooter = new LoadingMoreView(this);
		footerView = loadMoreFooter.inflateView();
		refreshView = (PullToRefreshView) this.findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) this.findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);
		adapter = new GiftNotificationAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Idle calls are ignored, so only a user scroll or fling can start paging.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}
				// True when the footer row is visible; repeated calls while a page is pending are
				// dropped by the guard in requestGifts.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					requestGifts();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				GiftNotificationActivity.this.scrollState = scrollState;
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.system_notification_act);
		init();
		// The first load needs init to have run so that refreshView and its listener exist.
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
		// Cleared first so that the footer state and a replayed refresh both treat the request as
		// finished, even when the reply failed.
		loading = false;
		int action = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> content = (HashMap<String, Object>) params[1];
		if (content != null) {
			int statusCode = (Integer) content.get(NetConfig.StatusCodeKey);
			String reason = (String) content.get(NetConfig.MessageKey);

			switch (action) {
			case 10020:
				if (statusCode == NetConfig.DefaultCode) {
					// Clearing only when the first page's reply arrives keeps the old rows on
					// screen during a pull-down.
					if (startIndex == 0) {
						items.clear();
					}
					@SuppressWarnings("unchecked")
					List<Gift> systems = (List<Gift>) content.get("gifts");
					if (systems != null) {
						items.addAll(systems);
						// Pages of 20, 20 and 7 leave startIndex at 47 and hasMore false; a total
						// that is an exact multiple of 20 needs one more reply, an empty one, to
						// end paging.
						if (systems.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += systems.size();
					} else {
						hasMore = false;
					}
				} else {
					// After an error code, startIndex and hasMore are unchanged, so the next
					// scroll to the end retries the same offset.
					Utils.showMessage(this, reason);
				}
				break;
			}
		}
		updateView();
		RequestDispatcher.unregisterActivity(this);
		// The waiting refresh runs last, after this reply's rows are shown and loading is false,
		// so onHeaderRefresh gets past its check.
		if (refreshPending) {
			refreshPending = false;
			onHeaderRefresh(refreshView);
		}
	}

	/**
	 * Field initializers run before onCreate calls init, so the listener already exists when init
	 * attaches it.
	 */
	private OnClickListener navClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				GiftNotificationActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
