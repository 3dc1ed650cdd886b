/*
 * Shows a paged, pull-to-refresh list of users for a given user id, fetched with request type 2 in
 * pages of 20. Page requests (command 10015) are queued on the host activity, and their answers,
 * like follow-change answers (command 10052), come back through the handler to handleResponse.
 * handleResponse clears the loading flag, appends or replaces rows, and redraws the footer.
 * startIndex, hasMore and loading together gate paging, so only one page request runs at a time.
 */
package com.alsania.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.leisi.ui.R;
import com.alsania.adapter.FollowAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener{
	private PullToRefreshView refreshView;
	private BaseActivity activity;
	private FollowAdapter adapter;
	private ListView listView;
	private LoadingMoreView footer;
	private View footerView;
	private int scrollState;
	private int fuid;
	private int position;
	private int type;
	private List<ShowInfo> fans = new ArrayList<ShowInfo>();
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	
	public static FollowFragment newInstance(int fuid){
		FollowFragment fragment = new FollowFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fuid", fuid);
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * Messages are dropped once onDestroy has set this field to null; msg.what is the command id
	 * and msg.obj the response map.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			handleResponse(msg.what, msg.obj, msg.arg1);
		}

	};
	private void refreshFooter(){
		// Footer state 2 once the last page has arrived, 0 otherwise; the adapter notify also
		// shows rows added by the response.
		footer.setLoadState(hasMore?0:2);
		adapter.notifyDataSetChanged();
	}
	private void loadFollows(int fuid,int startindex,int pagesize){
		// Ignored while a request runs or after the last page; loading is set before sending, so
		// repeated scroll events cannot queue duplicate requests.
		if(hasMore&&!loading){
			loading = true;
			// Footer state 0 for a first-page load, 1 for a further page.
			if(startindex==0){
				footer.setLoadState(0);
			}else{
				footer.setLoadState(1);
			}
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", fuid);
			map.put("type", 2);
			map.put("startindex", startindex);
			map.put("recordnum", pagesize);
			activity.addTask(new ServiceRequest(10015, map), activity, handler);
			
		}
	}
	
	@SuppressWarnings("unchecked")
	private  void handleResponse(Object... param){
		// Runs for every message, even with a null response, so a failed request still ends the
		// loading state and the header refresh.
		loading = false;
		refreshView.onHeaderRefreshComplete();
		RequestDispatcher.unregisterActivity(activity);

		int cmdId = (Integer) param[0];
		HashMap<String, Object> response = (HashMap<String, Object>) param[1];
		if (response != null) {
			int stateCode = (Integer) response.get(NetConfig.StatusCodeKey);
			String hint = (String) response.get(NetConfig.MessageKey);
			switch (cmdId) {
			case 10015:
				if (stateCode == NetConfig.DefaultCode) {
					// An answer arriving while startIndex is 0 counts as a fresh load and replaces
					// the old rows.
					if(startIndex==0){
						fans.clear();
					}
					List<ShowInfo> list = (List<ShowInfo>) response.get("friends");
					if (list != null) {
						fans.addAll(list);
						// Example: pages of 20, 20 and 3 rows move startIndex to 20, 40 and 43;
						// the short last page sets hasMore false and stops further scroll loads.
						if (list.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex = startIndex + list.size();
					} else {
						hasMore = false;
					}
				} else {
					Utils.showMessage(activity, hint);
				}
				break;

			case 10052:
				if (stateCode == NetConfig.DefaultCode || stateCode == -770) {
					// adjust the cached relation of the changed item
					int relation = fans.get(position).getRelation();
					switch (type) {
					case 1:
						if (relation == 1) {
							relation = 3;
						} else if (relation == 0) {
							relation = 2;
						}
						break;

					case 2:
						if (relation == 3) {
							relation = 1;
						} else if (relation == 2) {
							relation = 0;
						}
						break;
					}
					fans.get(position).setRelation(relation);
				}
				Utils.showMessage(activity, hint);
			default:
				break;
			}
		}
		refreshFooter();
	}
	
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// loadFollows sends nothing while loading is true, so a pull made during a page request
		// sends no new request of its own.
		startIndex = 0;
		hasMore = true;
		loadFollows(fuid, 0, pageSize);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fuid = getArguments().getInt("fuid");
		View view = inflater.inflate(R.layout.refresh_layout, null,false);
		refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.lv_store_content);
		// The adapter's last flag is true only when the logged-in user's id equals the fuid being
		// shown.
		if(PreferenceUtils.loadUser(activity).getUserId()==fuid){
			adapter = new FollowAdapter(activity, getContext(), fans,true);
		}else{
			adapter = new FollowAdapter(activity, getContext(), fans,false);
		}
		footer = new LoadingMoreView(activity);
		footerView = footer.inflateView();
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				FollowFragment.this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads only while the list is moving (state 0 is idle) and the footer, the last
				// row, is visible. Example: first 15, visible 6, total 21 gives 20 == 20.
				if(scrollState!=0&&firstVisibleItem+visibleItemCount-1==totalItemCount-1){
					loadFollows(fuid, startIndex, pageSize);
				}
			}
		});
		// The first page is not requested directly here; this header refresh, posted 200 ms later
		// on the same handler, starts it.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshView.startHeaderRefresh();
			}
		}, 200);
		return view;
	}
	
	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}
	private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The size check keeps a tap on the footer row, whose index equals fans.size(), from
			// reading past the list.
			if(fans!=null&&fans.size()>0&&position<fans.size()){
				ShowInfo showInfo = fans.get(position);
				Intent intent = new Intent(activity, CardActivity.class);
				intent.putExtra("id", showInfo.getUid());
				startActivity(intent);
			}
		}
		
	}
	
}
