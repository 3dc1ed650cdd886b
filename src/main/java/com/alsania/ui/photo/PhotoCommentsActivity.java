/*
 * Shows a paged, pull-to-refresh list of comments on a photo and opens the add-comment screen. A
 * header refresh resets startIndex to 0 and calls loadComments, scrolling onto the footer while
 * hasMore holds loads the next page, and refresh appends each page to the comments list the
 * adapter shows. The loading flag lets one request run at a time; a header refresh that arrives
 * mid-request is stored in reloadPending and replayed after the reply. Leaving by the left button
 * or the back key returns result 202 with the number of loaded comments.
 */
package com.alsania.ui.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.PhotoCommentAdapter;
import com.alsania.domain.Friendship;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoCommentsActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
	private Button leftNavButton;
	private Button rightNavButton;
	private PullToRefreshView refreshView;
	private ListView commentList;
	private LoadingMoreView loadingFooter;
	private PhotoCommentAdapter commentAdapter;
	private View footerView;
	private int pid = 0;
	private int fuid = 0;
	private int type = 0;
	private int currentType;
	private int scrollState;
	private String imageUrl = "";
	private String fromNickname = "";
	/**
	 * Stays true until a page comes back shorter than pageSize or with no list; it gates loading
	 * on scroll and picks the footer state.
	 */
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Set when a header refresh arrives while a request is running, so refresh can rerun the first
	 * page once that request ends.
	 */
	private boolean reloadPending = false;
	/**
	 * The same list object is handed to the adapter, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<Friendship> comments = new ArrayList<>();
	/**
	 * Offset of the next page, equal to the items appended since the last reset, e.g. two full
	 * pages of 20 give 40.
	 */
	private int startIndex = 0;
	private int pageSize = 20;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btn_nav_left:
					Intent intent = new Intent();
					// Counts only the comments loaded here; pages not yet fetched are not
					// included.
					intent.putExtra("commentNum", comments.size());
					setResult(202, intent);
					finish();
					break;
				case R.id.btn_nav_right:
					openAddComment();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Runs after every reply: ends the header refresh, sets footer state 0 when more pages may
	 * exist and 2 otherwise, and redraws the list.
	 */
	private void updateFooter() {
		refreshView.onHeaderRefreshComplete();
		loadingFooter.setLoadState(hasMore ? 0 : 2);
		commentAdapter.notifyDataSetChanged();
	}

	private void loadComments() {
		if (!loading) {
			loading = true;
			// The footer gets state 0 for a first-page load and 1 for a later page.
			if (startIndex == 0) {
				loadingFooter.setLoadState(0);
			} else {
				loadingFooter.setLoadState(1);
			}
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("pid", pid);
			params.put("type", type);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			// Asks for pageSize items from startIndex; request code 10050 matches the case in
			// refresh.
			addTask(new ServiceRequest(10050, params), this);
		}
	}

	private void openAddComment() {
		Intent intent = new Intent(PhotoCommentsActivity.this, AddPhotoCommentActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("type", type);
		intent.putExtra("fuid", fuid);
		// buid gets the same value as fuid, and bnickname is fromNickname.
		intent.putExtra("buid", fuid);
		intent.putExtra("bnickname", fromNickname);
		startActivity(intent);
	}

	@Override
	public void addTask(ServiceRequest request, Context context) {
		super.addTask(request, context);
	}

	@Override
	public void init() {
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(R.string.notification_discuss);
		leftNavButton = (Button) findViewById(R.id.btn_nav_left);
		leftNavButton.setOnClickListener(clickListener);
		rightNavButton = (Button) findViewById(R.id.btn_nav_right);
		rightNavButton.setText(R.string.add_commont);
		rightNavButton.setVisibility(View.VISIBLE);
		rightNavButton.setOnClickListener(clickListener);
		loadingFooter = new LoadingMoreView(this);
		footerView = loadingFooter.inflateView();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_photo_comment);
		refreshView.setOnHeaderRefreshListener(this);
		commentList = (ListView) findViewById(R.id.lv_photo_comment);
		commentList.addFooterView(footerView);
		// Built once with the shared list and ids, before any data has loaded.
		commentAdapter = new PhotoCommentAdapter(this, comments, pid, fuid, type);
		commentList.setAdapter(commentAdapter);
		commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 判断滚动到底部
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
									&& (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) && hasMore
									&& !loading) {
					// The last visible position equals the last position, footer included: with 20
					// rows and the footer, total is 21, and first 15 with 6 visible gives 15+6-1 =
					// 20, so the next page loads.
					loadComments();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int mscrollState) {
				// Stored so onScroll ignores calls made while the list is idle.
				scrollState = mscrollState;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_comments_act);
		Bundle bundle = getIntent().getExtras();
		// Extras are optional; any missing key keeps its field default.
		if (bundle != null) {
			if (bundle.containsKey("pid")) {
				pid = bundle.getInt("pid");
			}
			if (bundle.containsKey("fuid")) {
				fuid = bundle.getInt("fuid");
			}
			if (bundle.containsKey("type")) {
				type = bundle.getInt("type");
			}
			if (bundle.containsKey("fnickname")) {
				fromNickname = bundle.getString("fnickname");
			}
			if (bundle.containsKey("imageurl")) {
				imageUrl = bundle.getString("imageurl");
			}
			if (bundle.containsKey("currentType")) {
				currentType = bundle.getInt("currentType");
			}
		}
		init();
		// Starts the header refresh on first open; onRestart repeats it when the screen returns.
		refreshView.startHeaderRefresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same 202 result as the left button before the superclass handles the back key.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("commentNum", comments.size());
			setResult(202, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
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
		// Clears loading at the start, so a load started later in this handler is not blocked.
		RequestDispatcher.unregisterActivity(this);
		loading = false;
		int key = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			int status = (Integer) result.get(NetConfig.StatusCodeKey);
			String feedback = (String) result.get(NetConfig.MessageKey);
			switch (key) {
				case 10050:
					// A 10050 reply counts as success when status equals NetConfig.DefaultCode,
					// while a 10065 reply below compares against 0.
					if (status == NetConfig.DefaultCode) {
						// A first page replaces the list; later pages append to it.
						if (startIndex == 0) {
							comments.clear();
						}
						List<Friendship> loadmessages = (List<Friendship>) result.get("messages");
						if (loadmessages != null) {
							comments.addAll(loadmessages);
							// A short page means the end was reached, e.g. pages of 20 then 7 set
							// hasMore false and startIndex to 27.
							if (loadmessages.size() < pageSize) {
								hasMore = false;
							} else {
								hasMore = true;
							}
							startIndex += loadmessages.size();
						} else {
							hasMore = false;
						}
					} else {
						Utils.showToast(PhotoCommentsActivity.this, feedback);
					}
					break;
				// A 10065 reply with status 0 reloads the list through the header.
				case 10065:
					if (status == 0) {
						refreshView.startHeaderRefresh();
					} else {
						Utils.showToast(PhotoCommentsActivity.this, feedback);
					}
					break;
				default:
					break;
			}
		}
		updateFooter();
		// The deferred reload runs after updateFooter and resets startIndex so the first page is
		// fetched again.
		if (reloadPending) {
			reloadPending = false;
			startIndex = 0;
			loadComments();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// loadComments would ignore a call while loading, so the request is deferred rather than
		// lost.
		if (loading) {
			reloadPending = true;
			return;
		}
		startIndex = 0;
		loadComments();
	}

}
