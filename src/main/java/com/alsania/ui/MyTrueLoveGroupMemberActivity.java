/*
 * Lists an anchor's true-love group members page by page. onCreate reads the anchor id and calls
 * init, which sets up the list, pull-to-refresh and load-more, then asks for the first page.
 * loadMembers posts REQUEST_MEMBERS with the current startIndex. The reply comes back through the
 * handler into refresh, which appends the page and moves startIndex to the list size. The loading
 * flag allows at most one request at a time, shared by the first load, refresh and load-more.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.alsania.adapter.TrueLoveMemberAdapter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.FriendItem;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The members of an anchor's true-love group (the anchor's id in the "id" extra), twenty a page.
 */
public class MyTrueLoveGroupMemberActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_MEMBERS = 200047;
	private static final int PAGE_SIZE = 20;

	private SmartRefreshLayout refreshLayout;
	private TrueLoveMemberAdapter adapter;
	private ArrayList<FriendItem> members;
	private int anchorId;
	/**
	 * Offset of the next page, sent as startIndex. After each page that arrives it equals
	 * members.size(), for example 40 after two full pages.
	 */
	private int startIndex;
	/**
	 * True from when a request is sent until refresh handles its reply, so refresh and load-more
	 * cannot start overlapping requests.
	 */
	private boolean loading;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) return;
			// Passes what, obj and arg1 as refresh's params, in that order; refresh reads only the
			// first two.
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};

	@Override
	public void init() {
		Button navLeftButton = findViewById(R.id.btn_nav_left);
		TextView titleText = findViewById(R.id.tv_nav_title);
		RecyclerView recyclerView = findViewById(R.id.rv_true_love_group);
		refreshLayout = findViewById(R.id.refreshLayout);
		titleText.setText(R.string.true_love_group_members);
		navLeftButton.setOnClickListener(this);

		members = new ArrayList<>();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new TrueLoveMemberAdapter(R.layout.recycle_member, members);
		recyclerView.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A pull while a page is still loading does nothing, so the list is not cleared
				// under a reply that is about to append to it.
				if (!loading) {
					members.clear();
					adapter.notifyDataSetChanged();
					// Back to 0 so loadMembers asks for the first page again.
					startIndex = 0;
					loadMembers();
				}
			}
		});
		refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				loadMembers();
			}
		});
		loadMembers();
	}

	private void loadMembers() {
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<>();
			params.put("uid", anchorId);
			params.put("startIndex", startIndex);
			params.put("recordnum", PAGE_SIZE);
			addTask(new ServiceRequest(REQUEST_MEMBERS, params), this, handler);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_true_love_group);
		// Defaults to 0 when the extra is missing, and is sent as the uid parameter.
		anchorId = getIntent().getIntExtra("id", 0);
		init();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removes messages already queued, so no queued reply reaches refresh after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		int type = (Integer) params[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		if (type != REQUEST_MEMBERS) return;
		// Both spinners are stopped before the null and status checks, so a failed reply still
		// ends the pull or load-more gesture.
		loading = false;
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
		if (result == null) return;
		int code = (Integer) result.get(NetConfig.StatusCodeKey);
		if (code != NetConfig.DefaultCode) {
			Utils.showToast((String) result.get(NetConfig.MessageKey));
			return;
		}
		ArrayList<FriendItem> page = (ArrayList<FriendItem>) result.get("allMember");
		if (page != null) {
			members.addAll(page);
			// The next offset is the count now held, for example 20 after the first full page.
			startIndex = members.size();
		}
		// A short page, say 13 of 20, or a missing one turns load-more off. A full page leaves it
		// on, and a refresh that gets a full first page turns it on again.
		refreshLayout.setEnableLoadMore(page != null && page.size() >= PAGE_SIZE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_nav_left) {
			finish();
		}
	}
}
