/*
 * Builds a paged, pull-to-refresh list of one category of room users (manageType 1 or 2) for a
 * dialog, where tapping a row expands its action buttons. The call order is the constructor, then
 * createView, which inflates the layout and runs initView. initView wires the list and ends by
 * starting a header refresh. onHeaderRefresh resets paging and calls loadUsers, which queues
 * request 20108 through activity.addTask. The handler passes each reply to handleResult, which
 * appends to users, updates the title and footer and refreshes the adapter. Scrolling to the
 * bottom while the list moves loads the next page from startIndex. loading, hasMore and startIndex
 * are shared by all these paths.
 */
package com.alsania.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.AppInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ViewerInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomManageDialog implements PullToRefreshView.OnHeaderRefreshListener{
	private AudioShowActivity activity;
	private List<ViewerInfo> users = new ArrayList<ViewerInfo>();
	private AppInfo deviceInfo;
	private View dialogView;
	private Context context;
	private TextView titleView;
	private LoadingMoreView footer;
	private PullToRefreshView refreshView;
	private ListView listView;
	private UserListAdapter adapter;
	/**
	 * manageType 1 selects the admin count keys and title; any other value selects the wand keys.
	 * manageType 2 alone sets the guard title and role badges. The value is also sent as the
	 * request's type.
	 */
	private int manageType = 3;
	private int role;
	/**
	 * pageSize rows are requested per page. startIndex counts the rows received so far and is sent
	 * as the next startindex.
	 */
	private int pageSize = 20, startIndex;
	/**
	 * loading blocks overlapping requests. hasMore false makes loadUsers a no-op until
	 * onHeaderRefresh sets it true again.
	 */
	private boolean loading, hasMore = true;
	/**
	 * This holds the last state reported by onScrollStateChanged, which onScroll checks before
	 * paging.
	 */
	private int scrollState;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this dialog, so
	 * handleResult runs there. what, obj and arg1 are packed in that order for handleResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			int what = msg.what;
			Object[] arr = { what, msg.obj, msg.arg1 };
			handleResult(arr);
		}
	};
	
	public RoomManageDialog(AudioShowActivity activity, int manageType, int role) {
		this.activity = activity;
		// The application context is used for inflation, strings, image loading and toasts.
		context = activity.getApplicationContext();
		deviceInfo = PreferenceUtils.loadSystemInfo(activity);
		this.manageType = manageType;
		this.role = role;
	}

	private void initView(View view) {
		// Without roomInfo, no view is wired and no refresh starts.
		if (activity.roomInfo != null) {
			titleView = ((TextView) view.findViewById(R.id.tv_room_manage_title));
			footer = new LoadingMoreView(activity);
			refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_room_manage_view);
			refreshView.setMovePercent(0.6f);
			listView = ((ListView) view.findViewById(R.id.lv_room_manage));
			adapter = new UserListAdapter();
			listView.setAdapter(adapter);
			listView.addFooterView(footer.inflateView());
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// onScroll also fires on layout and data changes. Skipping it while idle means
					// only user scrolling pages the list.
					if (scrollState == SCROLL_STATE_IDLE) {
						// 页面静止不需要加载更多
						return;
					}
					// Every item, including the footer, is visible at the bottom. For example, 20
					// rows plus the footer give totalItemCount 21, reached when first + visible ==
					// 21. Repeated callbacks are absorbed by loadUsers' loading guard.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						loadUsers(activity.getRoomId(), startIndex, pageSize);
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					RoomManageDialog.this.scrollState = scrollState;
				}
			});
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					// getView tags this layout with the row's ViewerInfo.
					LinearLayout action = (LinearLayout) itemView.findViewById(R.id.ll_action);
					if (action == null) {
						return;
					}
					ViewerInfo info = (ViewerInfo)action.getTag();
					// The user's own entry and uid 0 cannot expand, matching the arrow that
					// getView hides for them.
					if (info == null || info.uid == activity.currentUser.getUserId() || info.uid == 0) {
						return;
					}
					if (action.getVisibility() == View.VISIBLE) {
						// The flag is kept on ViewerInfo because row views are recycled; getView
						// restores visibility from it.
						info.expanded = false;
						action.setVisibility(View.GONE);
						itemView.findViewById(R.id.iv_arrow).setBackgroundResource(R.drawable.show_down_arrow);
					} else {
						info.expanded = true;
						action.setVisibility(View.VISIBLE);
						LayoutAnimationController controller = new LayoutAnimationController(
								AnimationUtils.loadAnimation(context,
										R.anim.top_to_bottom));
						action.setLayoutAnimation(controller);
						itemView.findViewById(R.id.iv_arrow).setBackgroundResource(R.drawable.show_up_arrow);
						// This scrolls the tapped row to the top so its newly shown actions are on
						// screen.
						listView.setSelection(position);
					}
				}
	
			});

			refreshView.setOnHeaderRefreshListener(this);
			refreshView.setHeaderTextColor("#5a5a5a");
			startRefresh();
		}
	}
	
	private void updateTitle(String curNum, String total) {
		// A null total gives "(0)"; otherwise the result looks like "(3/10)". For a manageType
		// other than 1 or 2 the title stays null and the TextView shows empty text.
		String numStr = "(0)";
		if (total != null) {
			numStr = String.format("(%s/%s)", curNum, total);
		}
		String title = null;
		if (manageType == 2) {
			title = context.getString(R.string.chestbox_item_room_guard) + numStr;
		} else if (manageType == 1){
			title = context.getString(R.string.chestbox_item_room_manage) + numStr;
		}
		titleView.setText(title);
	}
	
	@SuppressWarnings("unchecked")
	private void handleResult(Object...obj){
		// These resets run before the null check, so the refresh indicator stops and paging
		// unlocks even for a reply without a map.
		loading = false;
		refreshView.completeHeaderRefresh();
		// obj[0] is msg.what, the request id; obj[1] is the response map.
		int id = (Integer) obj[0];
		HashMap<String, Object> map = (HashMap<String, Object>) obj[1];
		if (map == null) {
			return;
		}
		int type = (Integer) map.get(NetConfig.StatusCodeKey);
		String msg = (String) map.get(NetConfig.MessageKey);
		switch (id) {
		case 20108:
			if (type == 0) {
				ArrayList<ViewerInfo> arr = (ArrayList<ViewerInfo>)map.get("user");
				// startIndex 0 marks a first page, so the list is replaced rather than extended.
				if (startIndex == 0) {
					users.clear();
				}
				String curNum = (manageType == 1 ? "admin_num" : "wand_online_num");
				String total = (manageType == 1 ? "total_admin_num" : "wand_num");
				updateTitle(String.valueOf((int) (Integer) map.get(curNum)), String.valueOf((int) (Integer) map.get(total)));
				if (arr != null) {
					users.addAll(arr);
					// A short page ends paging. For example, 13 rows against a pageSize of 20 set
					// hasMore false and move startIndex from 0 to 13.
					if (arr.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					startIndex+=arr.size();
				} else {
					hasMore = false;
				}
				// An empty result shows the footer's empty image and message. Otherwise footer
				// state 0 means more pages and 2 means the end.
				if (users.size() == 0) {
					String emptyMsg = (manageType == 1 ? "该房间还木有场控哟~" : "该房间还木有守护哟~");
					footer.showEmpty(R.drawable.fish_cry, emptyMsg, 50);
				} else {
					footer.setLoadState(hasMore ? 0 : 2);
				}
				
				adapter.notifyDataSetChanged();
			} else {
				// A non-zero status shows the server message and leaves the list as it was.
				Utils.showToast(context, msg);
			}
			break;
		}
		
	}
	public View createView(){
		// The layout is inflated without a parent; the caller attaches the returned view.
		dialogView = View.inflate(context, R.layout.show_room_manage_dialog, null);
		initView(dialogView);
		return dialogView;
	}
	
	@SuppressWarnings("unchecked")
	public void loadUsers(int roomid, int start, int recordcount) {
		// Does nothing while a request is pending or after the last page.
		if (!loading && (this.hasMore)) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("startindex", start);
			params.put("recordnum", recordcount);
			params.put("terminal", deviceInfo.getTerminal());
			params.put("type", manageType);
			params.put("roomid", roomid);
			// 20108 matches the case that handleResult processes.
			ServiceRequest request = new ServiceRequest(20108, params);
			// The handler carries the reply back into handleResult.
			activity.addTask(request, context, handler);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// hasMore must be reset, or an exhausted list could never reload.
		startIndex = 0;
		hasMore = true;
		loadUsers(activity.getRoomId(), startIndex, pageSize);
	}
	
	/**
	 * This is a no-op before createView, because refreshView is still null.
	 */
	public void startRefresh() {
		if (refreshView != null) {
			refreshView.startHeaderRefresh();
		}
	}
	
	private class UserListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the ViewerInfo; getView reads users directly.
			return position;
		}

		@Override
		public long getItemId(int itemId) {
			return itemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder = null;
			// The layout is chosen only on first inflation. Recycled rows keep it, and role and
			// manageType are fixed per dialog.
			if (convertView == null) {
				View.OnClickListener clickListener = activity.clickListener;
				// Role 2 gets the anchor layouts, with the promote button only for manageType 1.
				// Other roles get the plain audience layout with fewer actions, all using the
				// activity's shared click listener.
				if(role == 2){
					if (manageType == 1) {
						convertView = View.inflate(context, R.layout.audience_list_item_anchor, null);
						convertView.findViewById(R.id.ll_promote_manager).setOnClickListener(clickListener);//提升为场控
					} else {
						convertView = View.inflate(context, R.layout.audience_list_item_anchor_guard, null);
					}
					convertView.findViewById(R.id.ll_talkto_other).setOnClickListener(clickListener);//私信
					convertView.findViewById(R.id.ll_kicking_user).setOnClickListener(clickListener);//永久踢出
					convertView.findViewById(R.id.ll_kicking_user_seven).setOnClickListener(clickListener);//7天踢出
					convertView.findViewById(R.id.ll_his_home).setOnClickListener(clickListener);
					convertView.findViewById(R.id.ll_forbid_talk).setOnClickListener(clickListener);//禁言
					convertView.findViewById(R.id.ll_tip_off).setOnClickListener(clickListener);//举报 
				}else{
					convertView = View.inflate(context, R.layout.audience_list_item, null);
					convertView.findViewById(R.id.ll_talkto_other).setOnClickListener(clickListener);//私信
					convertView.findViewById(R.id.ll_his_home).setOnClickListener(clickListener);
					convertView.findViewById(R.id.ll_tip_off).setOnClickListener(clickListener);//举报 
					convertView.findViewById(R.id.ll_forbid_talk).setOnClickListener(clickListener);//禁言
					convertView.findViewById(R.id.ll_kicking_user).setOnClickListener(clickListener);//永久踢出
				}
				holder = new UserViewHolder();
				holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
				holder.actionLayout = (LinearLayout) convertView.findViewById(R.id.ll_action);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.avatarMask = (ImageView) convertView.findViewById(R.id.iv_head_mask);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.sexView = (ImageView) convertView.findViewById(R.id.iv_sex);
				holder.rankView = (ImageView) convertView.findViewById(R.id.iv_rank);
				holder.vipView = (ImageView) convertView.findViewById(R.id.iv_vip);
				holder.managerView = (ImageView) convertView.findViewById(R.id.iv_manager);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}
			ViewerInfo info = users.get(position);
			// This links the row's action layout to its current ViewerInfo for the item click
			// handler.
			holder.actionLayout.setTag(info);
			//勋章和场控
			if (manageType == 2) {
				if (!TextUtils.isEmpty(info.roleUrl)) {
					ImageLoader.getInstance(context).displayShowImage(info.roleUrl, holder.managerView, new BadgeImageListener(holder.managerView, 20));
					holder.managerView.setVisibility(View.VISIBLE);
				} else {
					holder.managerView.setVisibility(View.GONE);
				}
			} else {
				holder.managerView.setVisibility(View.VISIBLE);
				holder.managerView.setBackgroundResource(R.drawable.manage_icon);
			}
			//箭头
			if (info.expanded) {
				holder.actionLayout.setVisibility(View.VISIBLE);
				holder.arrowView.setBackgroundResource(R.drawable.show_up_arrow);
			} else {
				holder.actionLayout.setVisibility(View.GONE);
				holder.arrowView.setBackgroundResource(R.drawable.show_down_arrow);
			}
			if (info.uid == activity.currentUser.getUserId() || info.uid == 0) {
				holder.arrowView.setVisibility(View.GONE);
			} else {
				holder.arrowView.setVisibility(View.VISIBLE);
			}
			// 头像
			ImageLoader.getInstance(context).displayImage(info.avatar, holder.avatar, new BitmapImageListener(holder.avatar));
			holder.avatar.setTag(info);
			holder.avatarMask.setTag(info);
			// Status 2 in either showStatus or liveStatus selects the online mask; any other
			// value shows the offline mask.
			if (info.showStatus == 2 || info.liveStatus == 2) {
				holder.avatarMask.setBackgroundResource(R.drawable.ianchor_avatar_mask);
			} else {
				holder.avatarMask.setBackgroundResource(R.drawable.head_mask_offline);
			}
			holder.nicknameView.setText(info.nickname);
			// Gender 1 shows the male icon; any other value shows the female icon.
			if (info.gender == 1) {
				holder.sexView.setBackgroundResource(R.drawable.sex_man);
			} else {
				holder.sexView.setBackgroundResource(R.drawable.sex_woman);
			}
			if (!TextUtils.isEmpty(info.rankUrl)) {
				ImageLoader.getInstance(context).displayShowImage(info.rankUrl, holder.rankView, new BadgeImageListener(holder.rankView));
				holder.rankView.setVisibility(View.VISIBLE);
			} else {
				holder.rankView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(info.vipUrl)) {
				ImageLoader.getInstance(context).displayShowImage(info.vipUrl, holder.vipView, new BadgeImageListener(holder.vipView));
				holder.vipView.setVisibility(View.VISIBLE);
			} else {
				holder.vipView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	
	/**
	 * This caches the row's child views so recycled rows skip findViewById.
	 */
	private class UserViewHolder {
		ImageView avatar;
		ImageView avatarMask;
		TextView nicknameView;
		ImageView sexView;
		ImageView rankView;
		ImageView vipView;
		ImageView managerView;
		LinearLayout actionLayout;
		ImageView arrowView;
	}
	
	// 勋章图片加载回调，按固定高度等比缩放
	private class BadgeImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;
		/**
		 * Each listener owns one LayoutParams and applies it when a bitmap arrives.
		 */
		private LinearLayout.LayoutParams layoutParams;
		/**
		 * This is the badge height in dp: 15 by default and 20 for role badges.
		 */
		private int maxHeight;
		private int margin;

		public BadgeImageListener(ImageView imageView) {
			this.imageView = imageView;
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			maxHeight = 15;
			margin = 4;
		}
		
		public BadgeImageListener(ImageView imageView, int maxHeight) {
			this.imageView = imageView;
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.maxHeight = maxHeight;
			margin = 4;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			if ((container != null) && (container.getBitmap() != null)) {
				// Width keeps the bitmap's aspect ratio at the fixed height. For example, a 60x30
				// bitmap at maxHeight 15 gives 60*15/30 = 30 dp wide and 15 dp tall, with integer
				// division truncating, plus a 4 dp left margin.
				layoutParams.height = DensityUtils.dipToPx(context, maxHeight);
				layoutParams.width = DensityUtils.dipToPx(context, container.getBitmap()
						.getWidth() * maxHeight / container.getBitmap().getHeight());
				layoutParams.leftMargin = DensityUtils.dipToPx(context, margin);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(container.getBitmap());
			}
		}

	}

}
