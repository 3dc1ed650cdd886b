/*
 * Shows the dance-partner list of the user given by the "fuid" extra, with a header comparing the
 * current user to that user, and lets the current user invite that user or cancel the relation.
 * Paging works through startIndex and pageSizeValue. loadPersons sends request 10120 with the
 * offset, and refresh appends the page, moves startIndex forward and sets hasMore only when a full
 * page came back. The loading flag lets only one request run at a time, whether a list load or a
 * relation request (10118). A pull-to-refresh during a load is noted in refreshPending and
 * restarted when the answer arrives. A successful relation change reloads from the top and
 * broadcasts an update action.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.FriendListAdapter;
import com.alsania.domain.UserCard;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 舞伴列表
 */
public class AllDancerPartnerActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Set before each request is sent and cleared first in refresh. Scroll loads and relation
	 * clicks check it, so their requests never overlap.
	 */
	private boolean loading;
	/**
	 * Records a pull-to-refresh that arrived while a request was running, so refresh can restart
	 * it.
	 */
	private boolean refreshPending;
	private View footerView;
	private LoadingMoreView loadingFooter;
	private View headerView;
	private PullToRefreshView refreshView;
	private ListView listView;
	
	private FriendListAdapter adapter;
	private int scrollState;
	
	private int fuid;
	/**
	 * A value of 0 also marks a first-page load: the header is updated and the list is cleared on
	 * the answer.
	 */
	private int startIndex;//开始坐标
	private boolean hasMore = true;
	private List<UserCard> persons = new ArrayList<UserCard>();
	
	private ImageLoader imageLoader;
	
	private UserInfo currentUser;
	private String avatarUrl;
	private int isMyself;
	
	private int followStatus;
	private int dpStatus;
	private String intimate;
	private String categoryDesc;
	private int pageSizeValue = 20;//每页数目
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_member);
		fuid = getIntent().getIntExtra("fuid", 0);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		currentUser = PreferenceUtils.loadUser(getApplicationContext());
		init();
	}

	
	
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// While an invitation is pending (dpStatus 1) the button is hidden, so that status
				// has no case here.
				if (dpStatus == 0) {
					if (followStatus == 2 || followStatus == 3) {	//	被我关注  双方关注  可以发出邀请
						sendRelationRequest(1);
					} else {
						Utils.showToast(getApplicationContext(), R.string.please_follow_frist);
					}
				} else if (dpStatus == 2) {	
					confirmCancelDp();
				}
				break;
			case R.id.iv_avatar_me://我
				intent = new Intent(getApplicationContext(), CardActivity.class);
				int uid = currentUser.getUid();
				intent.putExtra("id", uid);
				startActivity(intent);
				break;
			case R.id.iv_avatar_you://对方
				intent = new Intent(getApplicationContext(), CardActivity.class);
				intent.putExtra("id", fuid);
				startActivity(intent);
				break;
			}
		}
		
	};
	
	private void confirmCancelDp() {
		Utils.showCustomDialog(this, getString(R.string.prompt),
				getString(R.string.dp_cancle_alert), getString(R.string.negative),
				getResources().getColor(R.color.custom_dialog_negative),
				getString(R.string.positive),
				getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {
			@Override
			public void userAction(boolean actionPositive) {
				if (actionPositive) {
					sendRelationRequest(2);
				}
			}
		}, true);
	}
	
	private void sendRelationRequest(int type) {
		// A click during a running request is dropped with no message.
		if (!loading) {
			loading = true;

			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", fuid);
			params.put("type", type);
			ServiceRequest request = new ServiceRequest(10118, params);
			addTask(request, getApplicationContext());
			
			Utils.showProgress(this);
		}
	}
	
	private ImageView meAvatar, youAvatar, relationIcon;
	private TextView statusText, intimateText;
	private Button inviteButton;

	private void updateHeader() {
		// Only the first page touches the header; later pages just hand the list to the adapter.
		if (startIndex == 0) {	//	首次加载时才展示
			if (isMyself == 1) {		//	如果是自己，隐藏头部
				listView.removeHeaderView(headerView);
			} else {
				headerView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(currentUser.getAvatar(), meAvatar);
				imageLoader.displayImage(avatarUrl, youAvatar);
				
				meAvatar.setOnClickListener(clickListener);
				youAvatar.setOnClickListener(clickListener);
				
				if (dpStatus == 0) {	//	未建立关系
					relationIcon.setBackgroundResource(R.drawable.friend_dp_norelation_status);
					statusText.setText(categoryDesc);
					intimateText.setText(getString(R.string.intimacy) + intimate);
					
					inviteButton.setText(R.string.invite_dp);
					inviteButton.setVisibility(View.VISIBLE);
					
				} else if (dpStatus == 1) {	//	邀请中
					relationIcon.setBackgroundResource(R.drawable.friend_dp_waiting_status);
					statusText.setText(categoryDesc);
					intimateText.setText(getString(R.string.intimacy) + intimate);
					
					inviteButton.setVisibility(View.GONE);
				} else if (dpStatus == 2) {	//	已经建立关系
					relationIcon.setBackgroundResource(R.drawable.friend_dp_isdp_status);
					statusText.setText(categoryDesc);
					intimateText.setText(getString(R.string.intimacy) + intimate);
					
					inviteButton.setText(R.string.dp_cancle);
					inviteButton.setVisibility(View.VISIBLE);
				}
				inviteButton.setOnClickListener(clickListener);
			}
		}
		// This is called before the new page is appended, so it passes the list as it stands.
		// refreshFooter notifies the adapter after the append.
		adapter.setFriends(persons);
	}

	private void loadPersons() {
		// Does nothing during a load or after the last page. The footer shows state 0 for a
		// first-page load and 1 for a later page.
		if (!loading && hasMore) {
			loading = true;
			if (startIndex == 0) {
				loadingFooter.setLoadState(0);
			} else {
				loadingFooter.setLoadState(1);
			}
			
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("fuid", fuid);
			params.put("type", 2);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSizeValue);
			ServiceRequest request = new ServiceRequest(10120, params);
			addTask(request, getApplicationContext());
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull during a load is deferred instead of starting a second request.
		if (loading) {
			refreshPending = true;
			return;
		}
		// Resets hasMore too, otherwise loadPersons would stay blocked after the last page was
		// reached.
		startIndex = 0;
		hasMore = true;
		loadPersons();
	}
	
	@Override
	public void init() {

		Button navLeft = (Button) findViewById(R.id.btn_nav_left);
		navLeft.setOnClickListener(clickListener);
		
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(R.string.all_dancing_partner);
		
		inviteButton = (Button) findViewById(R.id.btn_nav_right);
		
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		
		listView = (ListView) findViewById(R.id.lv_family_member);
		
		// The header starts hidden and is added before setAdapter, which ListView required before
		// API 19. updateHeader shows it or removes it once the first answer arrives.
		headerView = View.inflate(getApplicationContext(), R.layout.friend_all_dp_list_header, null);
		headerView.setVisibility(View.GONE);
		
		meAvatar = (ImageView) headerView.findViewById(R.id.iv_avatar_me);			//	双方头像
		youAvatar = (ImageView) headerView.findViewById(R.id.iv_avatar_you);
		
		relationIcon = (ImageView) headerView.findViewById(R.id.iv_relation);		//	关系背景
		statusText = (TextView) headerView.findViewById(R.id.tv_dp_status);			//	关系
		intimateText = (TextView) headerView.findViewById(R.id.tv_dp_intimate);		//	亲密度

		listView.addHeaderView(headerView);			//	头部

		loadingFooter = new LoadingMoreView(this);
		footerView = loadingFooter.inflateView();
		listView.addFooterView(footerView);
		
		adapter = new FriendListAdapter(this, persons);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				AllDancerPartnerActivity.this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row, which counts header and footer, is visible. For example,
				// first 15, visible 6, total 21 gives 20 == 20, so it loads. An idle scroll state
				// is skipped, so layout passes alone do not load.
				if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					loadPersons();
				}
			}
		});
		
		// The first page is requested by starting a header refresh, not by calling loadPersons
		// directly.
		refreshView.startHeaderRefresh();
	}
	

	
	@Override
	protected void onDestroy() {
		if (persons != null) {
			persons.clear();
			persons = null;
		}
		super.onDestroy();
	}

	private void refreshFooter() {
		// The footer shows state 0 when more pages may follow and 2 at the end.
		loadingFooter.setLoadState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void refresh(Object... params) {
		// Cleared before anything else so that the startHeaderRefresh calls below can send a new
		// load.
		loading = false;
		RequestDispatcher.unregisterActivity(this);
		refreshView.onHeaderRefreshComplete();
		Utils.dismissProgress(this);
		int requestType = (Integer) params[0];
		HashMap<?, ?> object = (HashMap<?, ?>) params[1];
		// When a refresh is pending, it restarts and a 10120 answer is dropped as stale. A 10118
		// answer is still handled so its toast and broadcast are not lost.
		if (refreshPending) {
			refreshPending = false;
			refreshView.startHeaderRefresh();
			if (requestType == 10120) {
				return;
			}
		}
		if (object != null) {
			int code = (Integer) object.get(NetConfig.StatusCodeKey);
			String message = (String) object.get(NetConfig.MessageKey);
			if (requestType == 10118) {
				Utils.showToast(this, message);
				if (code == NetConfig.DefaultCode) {
					// loading is already false, so this refresh can start a reload at once.
					refreshView.startHeaderRefresh();
					//	发送更新广播
					Intent intent = new Intent();
					intent.setAction("com.alsania.updata");
					sendBroadcast(intent);	
				}
			} else if (requestType == 10120) {
				if (code == 0) {
					avatarUrl = (String) object.get("avatar");
					isMyself = (Integer) object.get("is_myself");
					followStatus = (Integer) object.get("follow_relation_status");
					dpStatus = (Integer) object.get("dp_relation_status");
					intimate = (String) object.get("intimate");
					categoryDesc = (String) object.get("category_desc");
					
					List<UserCard> user = (List<UserCard>) object.get("persons");
					updateHeader();
					if (user != null && user.size() > 0) {
						if (startIndex == 0) {	//	首次加载时清空列表，重新刷新
							persons.clear();
						}	
						persons.addAll(user);
						// For example, a 20-row first page moves startIndex from 0 to 20 and keeps
						// hasMore true. A following 7-row page moves it to 27 and ends paging.
						startIndex += user.size();
						if (user.size() >= pageSizeValue) {
							hasMore = true;
						} else {
							hasMore = false;
						}
					} else {
						// An empty or missing page also ends paging.
						hasMore = false;
					}
				} else {
					Utils.showToast(getApplicationContext(), message);
				}
				// Runs for error codes too, but not when the answer map is null.
				refreshFooter();
			}
		}
	}
	
}
