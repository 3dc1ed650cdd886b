/*
 * Lists the signed-in user's true-love groups and handles the actions on them. onCreate sets the
 * layout and calls init, which wires up the list, its click handlers and pull-to-refresh, then
 * loads the list. Every request is sent with addTask and answered through handler, which passes
 * what, obj and arg1 to refresh, and refresh sorts the reply by request type. A renewal or a
 * default change is never applied locally; a successful reply triggers a new REQUEST_GROUPS so the
 * screen shows the server's list.
 */
package com.alsania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alsania.adapter.TrueLoveGroupAdapter;
import com.alsania.config.ResourceConfig;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.FollowUser;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;
import com.alsania.view.RenewTrueLoveGroupView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The true-love groups the signed-in user has joined: each can be renewed (joined again for the
 * group's price) or made the default one, and a tap opens the anchor's room.
 */
public class MyTrueLoveGroupActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_GROUPS = 200046;
	private static final int REQUEST_RENEW = 200048;
	private static final int REQUEST_SET_DEFAULT = 200052;

	private RecyclerView recyclerView;
	private SmartRefreshLayout refreshLayout;
	private TrueLoveGroupAdapter adapter;
	/**
	 * Shared with the adapter, and refresh changes it in place so the adapter sees the new rows.
	 */
	private ArrayList<FollowUser> groups;
	/**
	 * True while a group list request is out; requestGroups ignores calls until the reply clears
	 * it.
	 */
	private boolean loading;
	/** The group whose renewal dialog is open. */
	private FollowUser renewGroup;
	private Dialog renewDialog;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) return;
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};

	@Override
	public void init() {
		Button navLeftButton = findViewById(R.id.btn_nav_left);
		TextView titleText = findViewById(R.id.tv_nav_title);
		recyclerView = findViewById(R.id.rv_true_love_group);
		refreshLayout = findViewById(R.id.refreshLayout);
		titleText.setText(R.string.my_true_love_group);
		navLeftButton.setOnClickListener(this);

		groups = new ArrayList<>();
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new TrueLoveGroupAdapter(R.layout.recycle_my_true_love_group, groups);
		recyclerView.setAdapter(adapter);
		refreshLayout.setEnableLoadMore(false);

		adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
				// The size check drops a tap on a position the list no longer has.
				if (groups.size() > position) {
					FollowUser group = groups.get(position);
					AudioShowActivity.launchRoomSimple(MyTrueLoveGroupActivity.this, group.getRoomId(), group.getExtras());
				}
			}
		});
		adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
				if (groups.size() <= position) return;
				FollowUser group = groups.get(position);
				if (view.getId() == R.id.tv_renew) {
					showRenewDialog(group);
				} else if (view.getId() == R.id.tv_set_default) {
					HashMap<Object, Object> params = new HashMap<>();
					params.put("uid", group.getUid());
					// Toggles the flag: a default group (1) is sent 0 to unset it, and any other
					// value is sent 1.
					params.put("isDefault", group.getIsDefault() == 1 ? 0 : 1);
					addTask(new ServiceRequest(REQUEST_SET_DEFAULT, params), MyTrueLoveGroupActivity.this, handler);
				}
			}
		});
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				requestGroups();
			}
		});
		requestGroups();
	}

	private void requestGroups() {
		// A pull-to-refresh during a running load sends nothing, and the running load's reply
		// still ends the refresh spinner.
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<>();
			params.put("uid", PreferenceUtils.loadUser(this).getUserId());
			addTask(new ServiceRequest(REQUEST_GROUPS, params), this, handler);
		}
	}

	private void showRenewDialog(FollowUser group) {
		// Kept so that renew, called later from onClick, knows which group to pay for.
		renewGroup = group;
		renewDialog = new DialogWrapper().show(this, new RenewTrueLoveGroupView(this, group).createView(), 1.0f, Gravity.BOTTOM);
	}

	/** Renewal is joining the group again for its price. */
	private void renew() {
		if (renewGroup == null) return;
		int price;
		try {
			// A non-numeric or null price both throw NumberFormatException, and the renewal is
			// then sent with costMoney 0.
			price = Integer.parseInt(ResourceConfig.getFansGroupPriceAmount());
		} catch (NumberFormatException e) {
			price = 0;
		}
		HashMap<Object, Object> params = new HashMap<>();
		params.put("uid", renewGroup.getUid());
		params.put("roomid", renewGroup.getRoomId());
		params.put("costMoney", price);
		addTask(new ServiceRequest(REQUEST_RENEW, params), this, handler);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_true_love_group);
		init();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Dropping queued messages keeps replies that are still waiting from reaching refresh
			// after destruction.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		int type = (Integer) params[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		// The loading flag and the spinner are reset before the null check, so a failed or empty
		// reply still lets the next load go out.
		if (type == REQUEST_GROUPS) {
			loading = false;
			refreshLayout.finishRefresh();
		}
		if (result == null) return;
		int code = (Integer) result.get(NetConfig.StatusCodeKey);
		String message = (String) result.get(NetConfig.MessageKey);
		// Any code other than DefaultCode shows the server's message and changes nothing on
		// screen.
		if (code != NetConfig.DefaultCode) {
			Utils.showToast(message);
			return;
		}
		if (type == REQUEST_GROUPS) {
			ArrayList<FollowUser> list = (ArrayList<FollowUser>) result.get("allGroup");
			groups.clear();
			// A reply with no allGroup list leaves the screen empty rather than showing stale
			// rows.
			if (list != null) {
				groups.addAll(list);
			}
			adapter.notifyDataSetChanged();
		} else if (type == REQUEST_RENEW) {
			// renewGroup is kept after this and is replaced the next time a renewal dialog opens.
			if (renewDialog != null) renewDialog.dismiss();
			Utils.showToast(getString(R.string.true_love_group_renewed));
			requestGroups();
		} else if (type == REQUEST_SET_DEFAULT) {
			requestGroups();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.tv_renew_true_love_group:
				renew();
				break;
		}
	}
}
