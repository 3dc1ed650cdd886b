package com.alsania.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter.NotificationAttentionAdapter;
import com.alsania.domain.PhotoItem;
import com.alsania.domain.UnreadCounter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PathConfig;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomTabView;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Notification list with four tabs: uploads, gifts, honors and follows. Each tab loads pages of 20
 * items from request 10063 and clears that tab's unread badge when it is opened.
 */
public class MyFollowFragment extends BaseFragment implements
		PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView refreshView;
	private ListView listView;
	private BaseActivity activity;
	private NotificationAttentionAdapter followAdapter;// 关注类适配器
	private LoadingMoreView loadMoreFooter;
	private Context context;
	private int scrollState; // 滑动状态标识
	RefreshReceiver refreshReceiver;
	private View footerView;
	private EnCustomTabView tabView;
	/**
	 * Tab number from 1 to 4; onCreate pulls anything outside that range back to 1.
	 */
	int tabType = 1;
	private List<PhotoItem> follows = new ArrayList<>();
	private int pageSize = 20;
	private boolean hasMore = true;
	private int currentType = 1;

	@Override
	public void refreshData() {

	}

	@Override
	public void onCreate(Bundle bundle) {
		// The activity is read before super.onCreate, so the fragment must already be attached to
		// a BaseActivity.
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		super.onCreate(bundle);

		if (tabType > 4 || tabType < 1) {
			tabType = 1;
		}
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.follow_notification, null);
		return view;
	}

	@Override
	protected void initViews() {
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.alsania.updata_load");
		activity.registerReceiver(refreshReceiver,intentFilter);
		refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow);
		refreshView.setOnHeaderRefreshListener(this);
		loadMoreFooter = new LoadingMoreView(activity);
		footerView = loadMoreFooter.inflateView();

		listView = (ListView) findView(R.id.lv_notification_follow);
		followAdapter = new NotificationAttentionAdapter(activity, follows);
		listView.addFooterView(footerView);
		listView.setAdapter(followAdapter);
		followAdapter.notifyDataSetChanged();
		// Tab position i maps to tab number i+1. Note that onTabSelected sends 3 to "honor" and 4
		// to "attention", while selectTab maps "attention" to type 3 and "honor" to type 4.
		String[] tab = new String[] { "上传", "礼物", "荣誉", "关注" };

		// the layout's title bar and tab row are FollowNotificationActivity's; this screen shows its own strip
		findView(R.id.rl_follow_title).setVisibility(View.GONE);
		findView(R.id.ll_follow_tabs).setVisibility(View.GONE);
		findView(R.id.iv_follow_indicator).setVisibility(View.GONE);
		tabView = (EnCustomTabView) findView(R.id.custom_tab_view_friend);
		tabView.setVisibility(View.VISIBLE);
		tabView.setTabs(tab, tabType-1);
		tabView.setTabListener(new EnCustomTabView.OnTabSelectListener() {

			@Override
			public void onTabSelected(EnCustomTabView view, int index) {
				MyFollowFragment.this.onTabSelected(index+1);
			}
		});
		onTabSelected(tabType);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				MyFollowFragment.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loading is only triggered by a user-driven scroll, not by the layout pass that
				// first fills the list.
				if (scrollState == SCROLL_STATE_IDLE) {
					return;
				}

				// 判断滚动到底部
				if ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)) {

					switch (currentType) {
					case 1:
						if (!hasMore) {
							return;
						}
						break;
					case 3:
						if (!hasMore) {
							return;
						}
						break;
					case 2:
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


					// The offset is the number of items already loaded, so the next page continues
					// straight after them.
					requestFollows(currentType, follows.size(), pageSize); // 去联网
					loadMoreFooter.setLoadState(1);
				}
			}
		});

		refreshBadges();
		//进入时将未读标记消除
		if (currentType == 1){
			UnreadCounter.getInstance().getCounts().setUploadingCount(0);
			refreshBadges();
		}

	}

	private void requestFollows(int type, int start, int count) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("type", type); // 获取关注列表
		params.put("startindex", start); // 起始id
		params.put("recordnum", count); // 记录条数
		ServiceRequest mServiceRequest = new ServiceRequest(
				10063, params);
		activity.addTask(mServiceRequest, context, handler);
	}

	/**
	 * Resets paging for the chosen tab by clearing its unread count, emptying the list and
	 * requesting the first page. A null title matches no branch and reloads the current type.
	 */
	private void selectTab(String title) {
		hasMore = true;
		if (title.endsWith("uploading")) {
			currentType = 1;
			UnreadCounter.getInstance().getCounts().setUploadingCount(0);
		} else if (title.endsWith("gift")) {
			currentType = 2;
			UnreadCounter.getInstance().getCounts().setGiftCount(0);
		} else if (title.endsWith("attention")) {
			currentType = 3;
			UnreadCounter.getInstance().getCounts().setAttentionCount(0);
		} else if (title.endsWith("honor")) {
			currentType = 4;
			UnreadCounter.getInstance().getCounts().setHonorCount(0);
		}
		refreshBadges();
		follows.clear();
		followAdapter.notifyDataSetChanged();
		requestFollows(currentType, 0, pageSize);
		loadMoreFooter.setLoadState(1);
	}

	private void onTabSelected(int index) {
		String tag = null;
		if (index == 1) {
			tag = "uploading";
		} else if (index == 2) {
			tag = "gift";
		} else if (index == 3) {
			tag = "honor";
		} else if (index == 4) {
			tag = "attention";
		}
		selectTab(tag);

	}

	/**
	 * Each badge is hidden at 0, shows the count up to 99 and "99+" above that. Badge positions: 0
	 * uploads, 1 gifts, 2 honors, 3 follows.
	 */
	private void refreshBadges() {
		int unreadAttentionNumber = UnreadCounter.getInstance().getCounts().getAttentionCount();
		String attBadge = null;
		if (unreadAttentionNumber > 0) {
			if (unreadAttentionNumber > 99) {
				attBadge = "99+";
			} else {
				attBadge = "" + unreadAttentionNumber;
			}
		}
		tabView.setBadge(3, attBadge);
		int unreadGiftNumber = UnreadCounter.getInstance().getCounts().getGiftCount();
		String giftBadge = null;
		if (unreadGiftNumber > 0) {
			if (unreadGiftNumber > 99) {
				giftBadge = "99+";
			} else {
				giftBadge = "" + unreadGiftNumber;
			}
		}
		tabView.setBadge(1, giftBadge);
		int unreadHonorNumber = UnreadCounter.getInstance().getCounts().getHonorCount();
		String hnrBadge = null;
		if (unreadHonorNumber > 0) {
			if (unreadHonorNumber > 99) {
				hnrBadge = "99+";
			} else {
				hnrBadge = "" + unreadHonorNumber;
			}
		}
		tabView.setBadge(2, hnrBadge);
		int unreadUploadingNumber = UnreadCounter.getInstance().getCounts().getUploadingCount();
		String uploadingBadge = null;
		if (unreadUploadingNumber > 0) {
			if (unreadUploadingNumber > 99) {
				uploadingBadge = "99+";
			} else {
				uploadingBadge = "" + unreadUploadingNumber;
			}
		}
		tabView.setBadge(0, uploadingBadge);
		activity.sendBroadcast(new Intent(PathConfig.notificationAction));
	}

	@Override
	public void onDestroy() {
		// A null handler makes any late responses be dropped in handleMessage.
		handler = null;
		if (refreshReceiver != null) {
			activity.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Cleared before the reload so the first page replaces the list instead of being appended.
		follows.clear();
		switch (currentType) {
		case 1:
			requestFollows(currentType, 0, pageSize);

			break;
		case 2:
			requestFollows(currentType, 0, pageSize);
			break;
		case 4:
			requestFollows(currentType, 0, pageSize);
			break;
		case 3:
			requestFollows(currentType, 0, pageSize);
			break;
		}
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshView.startHeaderRefresh();
		}
	}
	
	/**
	 * Network results arrive here; what is the request code and obj is the result map.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			int type = msg.what;
			handleResponse(new Object[] { msg.what, msg.obj, msg.arg1 });
		}
	};
	
	@SuppressWarnings("unchecked")
	public void handleResponse(Object... params) {
		// Every response ends the pull-to-refresh animation, whether it succeeded or failed.
		refreshView.onHeaderRefreshComplete();
		int messageCode = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
			String message = (String) result.get(NetConfig.MessageKey);
			List<PhotoItem> photitem;
			if (messageCode == 10063) {
				if (statusCode == 0) {
					photitem = (List<PhotoItem>) result.get("users");
					if (photitem == null) {
						loadMoreFooter.setLoadState(2);
					} else {
						// A page shorter than 20, the page size, means the server has no more
						// items, so paging stops for this tab.
						if (photitem.size() < 20) {
							hasMore = false;
							loadMoreFooter.setLoadState(2);
						}
						switch (currentType) {
						case 1:
							follows.addAll(photitem);
							followAdapter.setMode(1);
							followAdapter.setItems(follows);
							UnreadCounter.getInstance().getCounts()
									.setUploadingCount(0);
							refreshBadges();
							break;
						case 2:
							follows.addAll(photitem);
							followAdapter.setMode(2);
							followAdapter.setItems(follows);
							break;
						case 4:
							follows.addAll(photitem);
							followAdapter.setMode(4);
							followAdapter.setItems(follows);
							break;
						case 3:
							follows.addAll(photitem);
							followAdapter.setMode(3);
							followAdapter.setItems(follows);
							break;
						}
					}
				} else {
					Utils.showMessage(context, message);
				}
			}
		}
	}
}
