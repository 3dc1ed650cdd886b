/*
 * Lists gift notices for one room and anchor in a pull-to-refresh list loaded 20 rows at a time.
 * requestData queues a ServiceRequest with code 20014 and type 2 through the base activity,
 * passing handler as the target for the reply. handler then forwards the message to handleResult.
 * handleResult appends the page to notices, which the adapter was built with, advances startIndex
 * and sets the footer state. A pull refresh resets startIndex to 0, and scrolling to the last row
 * loads the next page while hasMore is true and no request is pending.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.GiftNotificationAdapter;
import com.alsania.show.bean.RankUser;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftsNoticeFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {
	private ListView listView;
	private PullToRefreshView refreshView;
	private GiftNotificationAdapter adapter;
	private LoadingMoreView loadingFooter;
	private View footer;
	private int startIndex = 0;
	private boolean hasMore = true;
	/**
	 * Set while a request is out and cleared in handleResult. requestData does nothing while it is
	 * set.
	 */
	private boolean loading = false;
	private ArrayList<RankUser> notices =
			new ArrayList<RankUser>();
	private int roomId;
	private int anchorUid;
	
	/**
	 * Packs the room and anchor ids under the keys that initViews reads back.
	 */
	public static GiftsNoticeFragment newInstance(int roomid,int anchorUid){
		GiftsNoticeFragment fragment = new GiftsNoticeFragment();
		Bundle args = new Bundle();
		args.putInt("roomid", roomid);
		args.putInt("anchor_uid", anchorUid);
		fragment.setArguments(args);
		return fragment;
	}

	private void handleResult(Object... params) {
		Context applicationContext = null;

		Utils.dismissProgressDialog(applicationContext);
		refreshView.onHeaderRefreshComplete();
		loading = false;
		
		// params[0] is the message's what, the request code, and params[1] is its obj, the parsed
		// reply map.
		int type = (Integer)params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> map = (HashMap<Object, Object>)params[1];

		if (map != null) {
			int stateCode = (Integer) map.get(NetConfig.StatusCodeKey);
			String message = (String) map.get(NetConfig.MessageKey);
			
			switch(type){
			// Only replies to request code 20014 are handled; any other code is ignored.
			case 20014:
				switch(stateCode){
				case 0:
					@SuppressWarnings("unchecked")
					ArrayList<RankUser> items = (ArrayList<RankUser>)map.get("giftnotice");
					
					// An empty page ends paging without touching notices, so the list is cleared
					// only when a non-empty first page arrives.
					if((items == null) || items.isEmpty()){
						hasMore = false;
					} else {
						if(startIndex == 0){
							notices.clear();
						}
						
						notices.addAll(items);
						
						// Fewer than the 20 requested rows marks the last page. Example: pages of
						// 20 and then 13 rows leave startIndex at 33 and hasMore false.
						if(items.size() < 20){
							hasMore = false;
						} else {
							hasMore = true;
						}
						
						startIndex += items.size();
					}
					
					// Footer state 0 lets more pages load, and state 2 marks the end.
					loadingFooter.setLoadState(hasMore ? 0 : 2);
					adapter.notifyDataSetChanged();
					break;
				default:
					Utils.showToast(getActivity(), message);
				}
				break;
			}
		}
	}
	
	private void requestData() {
		if (loading == false) {
			loading = true;
			
			// Footer state 0 for a first page and 1 while a later page loads.
			if(startIndex == 0){
				loadingFooter.setLoadState(0);
			} else {
				loadingFooter.setLoadState(1);
			}
			
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			ServiceRequest request = new ServiceRequest(20014, params);
			params.put("recordnum", 20);
			params.put("startindex", startIndex);
			// Sends type 2 with request code 20014, while the gift pack fragment sends type 1 with
			// the same code.
			params.put("type", 2);
			params.put("roomid",roomId);
			params.put("anchor_uid",anchorUid);
			getBaseActivity().addTask(request, getActivity(), handler);
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread whose Looper this handler was created with, and handleResult
			// updates views from it.
			handleResult(msg.what, msg.obj, msg.arg1);
		}
	};

	@Override
	public void refreshData() {
	}

	@Override
	protected void initViews() {
		roomId = getArguments().getInt("roomid");
		anchorUid = getArguments().getInt("anchor_uid");
		listView = (ListView) findView(R.id.lv_store_content);
		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
		loadingFooter = new LoadingMoreView(getActivity());
		footer = loadingFooter.inflateView();
		listView.addFooterView(footer);
		adapter = new GiftNotificationAdapter(notices, getActivity(),anchorUid);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int scrollState;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible position equals the last adapter position, footer
				// included, and only while the user is scrolling.
				if((scrollState != SCROLL_STATE_IDLE)&&(firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)){
					if(hasMore && (!loading)){
						requestData();
					} 
				}
			}
		});

		refreshView.setOnHeaderRefreshListener(GiftsNoticeFragment.this);
		// The listener is registered before this call so the refresh started here can reach
		// onHeaderRefresh.
		refreshView.startHeaderRefresh();
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.refresh_layout, null);
	}

	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the offset so the next reply replaces the list. requestData sends nothing while
		// an earlier request is still pending.
		startIndex = 0;
		requestData();
	}
}
