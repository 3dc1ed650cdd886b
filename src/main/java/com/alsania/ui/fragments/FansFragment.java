/*
 * Shows a paged, pull-to-refresh list of users for a given user id, fetched with request type 1 in
 * pages of 20, and lets the adapter ask for follow changes. Page requests (command 10015) and
 * follow changes (command 10052) are queued on the host activity. Both answers come back through
 * the handler to handleResponse, which clears the loading flag, merges the page or updates the
 * cached relation, and redraws the footer. startIndex, hasMore and loading together gate paging. A
 * pull made while a request is running is kept in refreshPending and replayed once the answer
 * lands.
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
import com.alsania.adapter.PraiseAdapter;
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

public class FansFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener{
	private BaseActivity activity;
	private List<ShowInfo> fans = new ArrayList<ShowInfo>();
	private PullToRefreshView refreshView;
	private ListView listView;
	private PraiseAdapter adapter;
	private LoadingMoreView footer;
	private View footerView;
	private int scrollState;
	private int fuid;
	private int position;
	private int type;
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	private boolean refreshPending = false;
	
	public static FansFragment newInstance(int fuid){
		FansFragment fragment = new FansFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fuid", fuid);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Messages are dropped once onDestroy has set this field to null; msg.what carries the command
	 * id and msg.obj the response map passed on to handleResponse.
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
		// Footer state 2 once hasMore is false, 0 otherwise; notifying the adapter here also shows
		// rows added or relations changed by the response just handled.
		footer.setLoadState(hasMore?0:2);
		adapter.notifyDataSetChanged();
	}
	private  void handleResponse(Object... param) {
		
		// These steps run for every message, even one with a null response, so a failed request
		// still ends the loading state and the header refresh.
		loading = false;
		refreshView.onHeaderRefreshComplete();
		RequestDispatcher.unregisterActivity(activity);

		int cmdId = (Integer) param[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> response = (HashMap<String, Object>) param[1];
		if (response != null) {
			int stateCode = (Integer) response.get(NetConfig.StatusCodeKey);
			String hint = (String) response.get(NetConfig.MessageKey);
			switch (cmdId) {
			case 10015:
				if (stateCode == NetConfig.DefaultCode) {
					// A page requested at startIndex 0 is a fresh load, so it replaces the old
					// rows instead of being appended to them.
					if(startIndex==0){
						fans.clear();
					}
					@SuppressWarnings("unchecked")
					List<ShowInfo> showInfos = (List<ShowInfo>) response.get("friends");
					if (showInfos != null) {
						fans.addAll(showInfos);
						// Example: with pageSize 20, a page of 20 rows keeps hasMore true and
						// moves startIndex from 0 to 20; a following page of 7 sets hasMore false
						// and startIndex to 27, so later scroll loads send nothing.
						if (showInfos.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						startIndex = startIndex + showInfos.size();
					} else {
						hasMore = false;
					}

				} else {
					Utils.showMessage(activity, hint);
				}
				break;

			case 10052:
				// -770 is handled the same as the default success code; position and type are
				// whatever the latest changeFollow call stored.
				if (stateCode == NetConfig.DefaultCode || stateCode == -770) {
					// adjust the cached relation of the changed item
					int relation = fans.get(position).getRelation();
					// Example: type 1 turns relation 1 into 3 and 0 into 2; type 2 turns 3 into 1
					// and 2 into 0; any other relation or type leaves the value unchanged.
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
		// A pull that arrived while loading is replayed here as a fresh first-page load, after
		// whichever response came in, including one for a follow change.
		if(refreshPending){
			refreshPending = false;
			startIndex = 0;
			hasMore = true;
			loadFans(fuid, startIndex, pageSize);
		}
		
	}
	private void loadFans(int fuid,int startindex,int recordnum){
		// Calls made while a request is in flight or after the last page are ignored, so the
		// stream of scroll events starts at most one page request at a time.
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
			map.put("type", 1);
			map.put("startindex", startindex);
			map.put("recordnum", recordnum);
			// fuid and startindex here are the parameters, which shadow the fields of the same
			// names.
			activity.addTask(new ServiceRequest(10015, map), activity.getApplicationContext(), handler);
			
		}
	}
	
	/**
	 * Skipped while a page request runs; it does not set the loading flag itself, so a scroll or
	 * pull can start a page request while this change is pending.
	 */
	public void changeFollow(int tag, int uid, int position) {
		this.position = position;  
		this.type = tag;
		if(!loading){
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", uid);  
			map.put("type", tag);
			ServiceRequest request = new ServiceRequest(10052, map);
			activity.addTask(request, activity.getApplicationContext(), handler);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting startIndex while a page is in flight would make that page's answer clear the
		// list as if it were the first page, so the refresh is deferred instead.
		if(loading){
			refreshPending = true;
			return;
		}
		startIndex = 0;
		hasMore = true;
		loadFans(fuid, startIndex, pageSize);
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
			adapter = new PraiseAdapter(activity, fans, this,true);
		}else{
			adapter = new PraiseAdapter(activity, fans, this,false);
		}
		footer = new LoadingMoreView(activity);
		footerView = footer.inflateView();
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				FansFragment.this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads only while the list is moving (state 0 is idle) and the last visible row
				// is the last row, the footer. Example: first 15, visible 6, total 21 gives 20 ==
				// 20.
				if(scrollState!=0&&firstVisibleItem+visibleItemCount-1==totalItemCount-1){
					loadFans(fuid, startIndex, pageSize);
				}
			}
		});
		// The first page is not requested directly in this method; this delayed header refresh,
		// posted 200 ms later on the same handler, is what starts it.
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
