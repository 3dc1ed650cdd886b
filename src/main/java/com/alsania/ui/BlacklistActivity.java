/*
 * Lists the user's blocked contacts in pages of ten and lets them unblock one entry by long press,
 * or every entry through the right navigation button. Every request goes through addTask and
 * returns to refresh, which tells replies apart only by pendingAction: 0 for a page load (request
 * 10058), 1 for a single unblock and 2 for unblock-all (both request 10059). Page loads append to
 * blockedUsers and advance startIndex; pull-down refresh resets both, and scrolling to the end
 * loads the next page. updateEmptyView runs after every reply to end the pull animation, choose
 * the footer state and redraw the list.
 */
package com.alsania.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.BlockedUser;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 黑名单页面
 */
public class BlacklistActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView refreshView;
	/**
	 * Turns false when a page returns fewer than pageSize rows or no list; pull-down sets it true
	 * again.
	 */
	private boolean hasMore = true;
	/**
	 * Set when a page request is queued and cleared at the top of refresh, so scrolling cannot
	 * queue overlapping page loads.
	 */
	private boolean loading = false; // 正在请求保护
	private List<BlockedUser> blockedUsers = new ArrayList<BlockedUser>();
	private ListView listView;
	/**
	 * Number of rows already loaded, sent as the offset of the next page.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	private int scrollState;
	private View footerView;
	private LoadingMoreView emptyView;
	private BlacklistAdapter adapter;
	/**
	 * loadBlacklist resets this to 0 on every call, even when hasMore or loading stop it from
	 * sending a request.
	 */
	private int pendingAction; // 加载列表时为0，单个解除时为1，一键解除时为2
	private int pendingPosition; // 长按选中的成员位置
	/**
	 * Counts replies during unblock-all; refresh compares it with blockedUsers.size() to spot the
	 * last reply.
	 */
	private int pendingResponses;

	/**
	 * An empty list shows the placeholder; otherwise the footer shows state 0 while more pages
	 * exist and state 2 when none do (onScroll sets state 1 while a page loads).
	 */
	private void updateEmptyView() {
		refreshView.onHeaderRefreshComplete();
		if (blockedUsers.size() == 0) {
			emptyView.showEmpty(R.drawable.fish_nothing,
					"空空如也...", 178);
		} else {
			if (hasMore) {
				emptyView.setLoadState(0);
			} else {
				emptyView.setLoadState(2);
			}
		}
		adapter.notifyDataSetChanged();
	}

	// 长按条目弹出解除拉黑对话框
	private class ItemLongClickListener implements View.OnLongClickListener {

		/**
		 * Row index captured when the row is bound, used to pick the user to unblock.
		 */
		int position;

		// 构造方法
		public ItemLongClickListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {
			// Kept so refresh removes this row when the unblock reply arrives.
			pendingPosition = position;
			Utils.showCustomDialog(BlacklistActivity.this, null,
					getString(R.string.delete_black_alert), getString(R.string.negative),
					getResources().getColor(R.color.custom_dialog_negative),
					getString(R.string.positive),
					getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

						@Override
						public void userAction(boolean positive) {
							if (positive) {
								pendingAction = 1;
								pendingResponses = 0;
								unblockUser(blockedUsers.get(position).getUid());
								Utils.showProgressDialog(BlacklistActivity.this);
							}
						}
					}, true);
			// Returning false leaves the long click unconsumed.
			return false;
		}

	}

	// 黑名单adapter
	private class BlacklistAdapter extends BaseAdapter {

		ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
		private ViewHolder holder;

		// 内部holder类
		private class ViewHolder {
			ImageView avatarView;
			TextView nameView, ageView, starView, timeView;
		}

		// beseAdapter中的方法
		@Override
		public int getCount() {
			return blockedUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return blockedUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final BlockedUser user = blockedUsers.get(position);
			int id = user.getUid();
			View view = convertView;

			if (view == null) {
				view = View.inflate(getApplicationContext(), R.layout.setting_blacklist_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) view.findViewById(R.id.iv_setting_blacklist_avatar);
				holder.nameView = (TextView) view.findViewById(R.id.tv_setting_blacklist_name);
				holder.ageView = (TextView) view.findViewById(R.id.tv_setting_blacklist_age);
				holder.starView = (TextView) view.findViewById(R.id.tv_setting_blacklist_star);
				holder.timeView = (TextView) view.findViewById(R.id.tv_setting_blacklist_time);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// A new listener is set on every bind so a recycled row carries its current position.
			view.setOnLongClickListener(new ItemLongClickListener(position)); // 长按解除拉黑

			imageLoader.displayImage(user.getAvatar(), holder.avatarView);
			
			// 点击头像跳转card
			holder.avatarView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), CardActivity.class);
					intent.putExtra("id", user.getUid());
					startActivity(intent);
				}
			});
			
			holder.nameView.setText(user.getNickname());
			int age = Utils.getAge(user.getBirthday());// 通过方法求出年龄
			String star = Utils.getConstellation(user.getBirthday());// 通过该方法求出星座
			String logoutTime = Utils.formatTime(user.getCreateTime());
			// Gender 2 gets the female symbol and background; any other value gets the male one.
			if (user.getGender() == 2) {
				holder.ageView.setText(age + " " + "♀");
				holder.ageView.setBackgroundResource(R.drawable.female_age_bg);
			} else {
				holder.ageView.setText(age + " " + "♂");
				holder.ageView.setBackgroundResource(R.drawable.male_age_bg);
			}

			holder.starView.setText(star);
			holder.timeView.setText(logoutTime);

			return view;
		}
	}

	// 解除对单个用户的拉黑
	private void unblockUser(int id) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fuid", id);
		params.put("type", 2);
		addTask(new ServiceRequest(10059, params), this);
	}

	// 加载黑名单调用方法
	private void loadBlacklist() {
		pendingAction = 0;
		if (hasMore && !loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("startIndex", startIndex);
			params.put("recordNum", pageSize);
			addTask(new ServiceRequest(10058, params), this);
		}
	}

	private Button clearAllButton;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Restarting at offset 0 makes refresh clear the old list before adding the first page.
		startIndex = 0;
		hasMore = true;
		loadBlacklist();
	}

	@Override
	public void init() {
		TextView tView = (TextView) findViewById(R.id.tv_nav_title);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);
		clearAllButton = (Button) findViewById(R.id.btn_nav_right);
		clearAllButton.setVisibility(View.VISIBLE);
		clearAllButton.setText(R.string.unlock_black);
		clearAllButton.setTextColor(Color.parseColor("#ff7747"));
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_activity_rank);

		tView.setText(R.string.blacklist);

		backButton.setOnClickListener(this);
		clearAllButton.setOnClickListener(this);

		refreshView.setOnHeaderRefreshListener(this);

		emptyView = new LoadingMoreView(BlacklistActivity.this);
		footerView = emptyView.inflateView();
		listView.addFooterView(footerView);
		adapter = new BlacklistAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 当滚动状态发生变化时触发
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				BlacklistActivity.this.scrollState = scrollState;
			}

			// 当滚动可视区域的项目编号变化时触发
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState != SCROLL_STATE_IDLE) {
					// Fires when the last visible index equals the last item index; the footer
					// counts as an item, e.g. ten rows plus footer gives 11 items and first 5 with
					// 6 visible gives 5+6-1 = 10.
					if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
						if (hasMore) {
							loadBlacklist();
							emptyView.setLoadState(1);
						}
					}

				}
			}
		});

	}

	// 装入监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right: // 一键解除
			Utils.showCustomDialog(BlacklistActivity.this, null,
					getString(R.string.clear_black_list), getString(R.string.negative),
					getResources().getColor(R.color.custom_dialog_negative),
					getString(R.string.positive),
					getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

						@Override
						public void userAction(boolean positive) {
							if (positive) {
								// With no rows there is nothing to send, so no progress dialog is
								// shown.
								if (blockedUsers.size() <= 0) {
									return;
								}

								// Mode and counter are set before the loop, which sends one
								// request per user, so each reply is counted toward
								// blockedUsers.size().
								pendingAction = 2;
								pendingResponses = 0;
								Utils.showProgressDialog(BlacklistActivity.this);
								for (BlockedUser user : blockedUsers) {
									unblockUser(user.getUid());
									
								}

							}
						}
					}, true);

			break;
		default:
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_blacklist);
		init();
		refreshView.startHeaderRefresh();

	}

	@Override
	public void refresh(Object... params) {

		// Cleared for every reply, including unblock replies.
		loading = false;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (null != result) {
			Integer status = (Integer) result.get(NetConfig.StatusCodeKey);
			String message = (String) result.get(NetConfig.MessageKey);
			if (status.intValue() == 0) {
				if (pendingAction == 0) {
					if (startIndex == 0) {
						blockedUsers.clear();
					}
					List<BlockedUser> list = (List<BlockedUser>) result.get("blockusers");
					if (list != null) { // 当本次刷新有数据时
						blockedUsers.addAll(list);
						// A full page of 10 keeps hasMore true and moves startIndex to 10; a page
						// of 4 ends paging.
						if (list.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex += list.size();
					} else {
						hasMore = false;
					}
					if (blockedUsers.size() > 0 && !clearAllButton.isShown()) {
						clearAllButton.setVisibility(View.VISIBLE);
					}
				} else if (pendingAction == 1) {// 移除单个成员时
					// Removes the row chosen at long press; the list is not reloaded.
					blockedUsers.remove(pendingPosition);
					Utils.dismissProgressDialog(this);
				} else if (pendingAction == 2) {// 一键解除时
					pendingResponses++;
					// With three users, the third reply closes the dialog and empties the list.
					if (pendingResponses == blockedUsers.size()) {
						Utils.dismissProgressDialog(this);
						blockedUsers.clear();
					}
				}
			} else {
				// Failed unblock replies are counted too, so the dialog still closes after the
				// last reply.
				if (pendingAction == 2) {
					pendingResponses++;
					if (pendingResponses == blockedUsers.size()) {
						Utils.dismissProgressDialog(this);
						blockedUsers.clear();
					}
				}
				Utils.showToastMessage(getApplicationContext(), message);
			}
		}
		updateEmptyView();
		// During unblock-all, partial counts such as 1 of 3 leave the activity registered so the
		// remaining replies still reach refresh.
		if (pendingResponses == 0 || pendingResponses == blockedUsers.size()) {
			RequestDispatcher.unregisterActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		return;
	}

	@Override
	protected void onStop() {
		super.onStop();
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties and drops the list when the screen is destroyed.
		if (blockedUsers != null) {
			blockedUsers.clear();
			blockedUsers = null;
		}
	}

}
