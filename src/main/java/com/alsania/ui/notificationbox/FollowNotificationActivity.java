/*
 * Shows one of four lists picked by tab, plus unread-count badges over the tabs. Every list comes
 * from the same service request, with a type of 1 to 4, 20 rows at a time. A tab click, the
 * broadcast receiver and init all start a header refresh, and onHeaderRefresh empties items and
 * asks for the first page. The scroll listener asks for the next page at offset items.size(). Each
 * reply reaches refresh, which appends rows to the shared items list, sets the adapter mode to
 * currentType and updates the footer, while hasMore and loading decide whether paging may send
 * another request.
 */
package com.alsania.ui.notificationbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.NotificationAttentionAdapter;
import com.alsania.domain.PhotoItem;
import com.alsania.domain.UnreadCounter;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen with four tabs whose list reloads on pull-down, on a "com.alsania.updata_load" broadcast
 * and on reaching the list end; currentType picks both the request type and the adapter mode.
 */
public class FollowNotificationActivity extends BaseActivity implements OnHeaderRefreshListener {
	private Button navLeftButton;
	private TextView titleView;
	private TextView tabView0;
	private TextView tabView1;
	private TextView tabView2;
	private TextView tabView3;
	private NavClickListener navClickListener;
	private ListView listView;
	private NotificationAttentionAdapter adapter;
	private PullToRefreshView refreshView;
	private LoadingMoreView loadMoreFooter;
	private View footerView;
	private List<PhotoItem> items = new ArrayList<PhotoItem>();
	/**
	 * Rows asked for per page; refresh compares the reply size with a literal 20, so the two must
	 * change together.
	 */
	private int pageSize = 20;
	/**
	 * Cleared when a reply brings fewer than 20 rows; only a tab click sets it back to true, since
	 * pull-down and broadcast refreshes leave it as it is.
	 */
	private boolean hasMore = true;
	/** Set while a next page is on its way; any reply clears it. */
	private boolean loading = false;
	/**
	 * Last state reported by onScrollStateChanged; onScroll ignores calls while it is idle, so
	 * only a touch scroll or fling can start a page request.
	 */
	private int scrollState;

	/**
	 * Registered in init and unregistered in onDestroy, so a screen left and returned to still
	 * reloads on the broadcast.
	 */
	FollowUpdateReceiver updateReceiver;
	/**
	 * Left edges of the four tabs, computed in init as multiples of tabWidth and given to the
	 * indicator when a tab is clicked.
	 */
	float tabX0, tabX1, tabX2, tabX3;

	int tabWidth;
	float scrollOffset = 0;
	private ImageView indicatorView;

	private TextView countBadge0, countBadge1, countBadge2, countBadge3;

	/**
	 * Sent as the request type and used as the adapter mode; values 1 to 4 match tabs 0 to 3, and
	 * the screen starts on tab 0.
	 */
	private int currentType = 1;

	private class NavClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Resets paging so the next end-of-list scroll may request again. The back button closes
			// the screen; a tab becomes currentType (tab 0 is type 1), takes the indicator and
			// reloads the list from its first page.
			hasMore = true;
			switch (view.getId()) {
			case R.id.btn_nav_left:
				finish();
				return;
			case R.id.tv_follow_tab0:
				currentType = 1;
				indicatorView.setX(tabX0);
				break;
			case R.id.tv_follow_tab1:
				currentType = 2;
				indicatorView.setX(tabX1);
				break;
			case R.id.tv_follow_tab2:
				currentType = 3;
				indicatorView.setX(tabX2);
				break;
			case R.id.tv_follow_tab3:
				currentType = 4;
				indicatorView.setX(tabX3);
				break;
			}
			refreshView.startHeaderRefresh();
			updateCountBadges();
		}
	}

	class FollowUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshView.startHeaderRefresh();
		}
	};

	/**
	 * 更新未读信息的显示
	 */
	private void updateCountBadges() {
		// Reads the four counts from the UnreadCounter singleton; badges 0 to 3 show the follow,
		// fans, visit and friend counts. A badge shows its number only when the count is above
		// zero; at zero or below it is set to GONE, so it takes no layout space.
		int followCount, fanCount, visitCount, friendCount;
		followCount = UnreadCounter.getInstance().getCounts().getFollowCount();
		fanCount = UnreadCounter.getInstance().getCounts().getFansCount();
		visitCount = UnreadCounter.getInstance().getCounts().getVisitCount();
		friendCount = UnreadCounter.getInstance().getCounts().getFriendCount();
		if (followCount > 0) {
			countBadge0.setText("" + followCount);
			countBadge0.setVisibility(View.VISIBLE);
		} else {
			countBadge0.setVisibility(View.GONE);
		}
		if (fanCount > 0) {
			countBadge1.setText("" + fanCount);
			countBadge1.setVisibility(View.VISIBLE);
		} else {
			countBadge1.setVisibility(View.GONE);
		}

		if (visitCount > 0) {
			countBadge2.setText("" + visitCount);
			countBadge2.setVisibility(View.VISIBLE);
		} else {
			countBadge2.setVisibility(View.GONE);
		}

		if (friendCount > 0) {
			countBadge3.setText("" + friendCount);
			countBadge3.setVisibility(View.VISIBLE);
		} else {
			countBadge3.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one page request in which startindex is the offset of the first row wanted and
	 * recordnum is the page size; 10063 is also the action that refresh matches on the reply. The
	 * task gets the application context rather than the activity.
	 */
	private void requestList(int type, int startIndx, int number) {
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("type", type);
		parameters.put("startindex", startIndx);
		parameters.put("recordnum", number);
		ServiceRequest request = new ServiceRequest(10063, parameters);
		addTask(request, getApplicationContext());
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Emptied before the request so that the first-page rows, which refresh appends, replace
		// the old tab's rows; a currentType outside 1 to 4 leaves the list empty and sends
		// nothing.
		items.clear();
		switch (currentType) {
		case 1:
		case 2:
		case 3:
		case 4:
			requestList(currentType, 0, pageSize);
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		navLeftButton = (Button) this.findViewById(R.id.btn_nav_left);
		navLeftButton.setOnClickListener(navClickListener);
		titleView = (TextView) this.findViewById(R.id.tv_nav_title);
		titleView.setText("我的关注");
		tabView0 = (TextView) this.findViewById(R.id.tv_follow_tab0);
		tabView1 = (TextView) this.findViewById(R.id.tv_follow_tab1);
		tabView2 = (TextView) this.findViewById(R.id.tv_follow_tab2);
		tabView3 = (TextView) this.findViewById(R.id.tv_follow_tab3);
		indicatorView = (ImageView) this.findViewById(R.id.iv_follow_indicator);
		countBadge0 = (TextView) this.findViewById(R.id.tv_follow_count0);
		countBadge1 = (TextView) this.findViewById(R.id.tv_follow_count1);
		countBadge2 = (TextView) this.findViewById(R.id.tv_follow_count2);
		countBadge3 = (TextView) this.findViewById(R.id.tv_follow_count3);
		tabView0.setOnClickListener(navClickListener);
		tabView1.setOnClickListener(navClickListener);
		tabView2.setOnClickListener(navClickListener);
		tabView3.setOnClickListener(navClickListener);

		updateReceiver = new FollowUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alsania.updata_load");
		registerReceiver(updateReceiver, filter);

		refreshView = (PullToRefreshView) this.findViewById(R.id.refresh_notification_follow);
		refreshView.setOnHeaderRefreshListener(this);
		loadMoreFooter = new LoadingMoreView(this);
		footerView = loadMoreFooter.inflateView();
		listView = (ListView) this.findViewById(R.id.lv_notification_follow);
		adapter = new NotificationAttentionAdapter(this, items);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Starts the first load for tab 0 only after the list, adapter and refresh listener are in
		// place.
		refreshView.startHeaderRefresh();
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}

				// True when the last row, the footer included, is visible: with first 15, 6
				// visible and 21 total, 15 + 6 - 1 = 20 = 21 - 1.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					// Each tab stops at its end once hasMore is false, and an unknown type never
					// pages.
					switch (currentType) {
					case 1:
						if (!hasMore) {
							return;
						}
						break;
					case 2:
						if (!hasMore) {
							return;
						}
						break;
					case 3:
						if (!hasMore) {
							return;
						}
						break;
					case 4:
						if (!hasMore) {
							return;
						}
                        break;
                    default:
                        return;
					}
					// The offset is the number of items already held; a page already on its way
					// isn't asked for again.
					if (loading) {
						return;
					}
					loading = true;
					requestList(currentType, items.size(), pageSize);
					// The footer stays in load state 1 until refresh changes it.
					loadMoreFooter.setLoadState(1);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				FollowNotificationActivity.this.scrollState = scrollState;
			}
		});
		// Each tab is a quarter of the display width: on a 1080-pixel-wide screen tabWidth is 270
		// and the tabs start at 0, 270, 540 and 810.
		tabWidth = getWindowManager().getDefaultDisplay().getWidth() / 4;
		indicatorView.getLayoutParams().width = tabWidth;
		tabX0 = 0;
		tabX1 = tabX0 + tabWidth;
		tabX2 = tabX1 + tabWidth;
		tabX3 = tabX2 + tabWidth;
		updateCountBadges();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.follow_notification);
		// Created before init, which hands this one listener to the back button and all four tabs.
		navClickListener = new NavClickListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The null check and the reset mean the receiver is unregistered at most once;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		if (updateReceiver != null) {
			this.unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void refresh(Object... params) {
		// Runs for every reply, page replies included, and loading is cleared before anything else
		// so that a failed reply still lets the next page be requested.
		refreshView.onHeaderRefreshComplete();
		loading = false;
		int action = (Integer) params[0];
		HashMap<String, Object> content = (HashMap<String, Object>) params[1];
		if (content != null) {
			// Status 0 is success; any other code shows the server's message and leaves the rows
			// unchanged.
			int statusCode = (Integer) content.get(NetConfig.StatusCodeKey);
			String reason = (String) content.get(NetConfig.MessageKey);

			switch (action) {
			case 10063:
				if (statusCode == 0) {
					@SuppressWarnings("unchecked")
					List<PhotoItem> infos = (List<PhotoItem>) content.get("users");
					// A reply without a users list is treated as the end of the list: the footer
					// goes to state 2, a no-message toast appears and the method returns early.
					if (infos == null) {
						loadMoreFooter.setLoadState(2);
						Utils.showMessageRes(this, R.string.no_message);
						return;
					}
					// A short page, for example 13 rows, ends paging; a full page of 20 leaves
					// hasMore as it was.
					if (infos.size() < 20) {
						hasMore = false;
						loadMoreFooter.setLoadState(2);
					}
					// currentType is read when the reply arrives, not when the request was sent.
					// Rows are appended, so a second page fetched at offset 20 grows the list to
					// 40.
					switch (currentType) {
					case 1:
						items.addAll(infos);
						adapter.setMode(1);
						adapter.setItems(items);
						// Only a type 1 reply resets an unread count, the fans count, and then
						// redraws the badges.
						UnreadCounter.getInstance().getCounts().setFansCount(0);
						updateCountBadges();
						break;
					case 2:
						items.addAll(infos);
						adapter.setMode(2);
						adapter.setItems(items);
						break;
					case 3:
						items.addAll(infos);
						adapter.setMode(3);
						adapter.setItems(items);
						break;
					case 4:
						items.addAll(infos);
						adapter.setMode(4);
						adapter.setItems(items);
						break;
					default:
						break;
					}
				} else {
					Utils.showMessage(this, reason);
				}
				break;
			}
		}
		// Reached after success and failure alike, except for the early return above.
		RequestDispatcher.unregisterActivity(this);
	}
}
