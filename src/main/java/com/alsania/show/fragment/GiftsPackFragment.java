/*
 * Shows the gift pack for one room and anchor in a grid loaded 20 gifts at a time, with null cells
 * used as row padding and as a trailing footer cell. requestData queues a ServiceRequest with code
 * 20014 and type 1, and the reply comes back through handler to handleResult. handleResult clears
 * gifts on a first page, updates hasMore and startIndex, then calls updateGifts to pad the list
 * and set the footer. loadMode records whether a request came from scrolling or from a pull
 * refresh, and only the scroll case removes the old footer cell before appending.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.leisi.ui.R;
import com.alsania.adapter.GiftPacketAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.GiftItem;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftsPackFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {

	private GridView gridView;
	/**
	 * Holds loadMoreType or refreshType, set just before requestData. updateGifts reads it to
	 * decide whether the last cell is the old footer.
	 */
	private int loadMode;
	private GiftPacketAdapter adapter;
	private PullToRefreshView refreshView;
	private final int loadMoreType = 1;
	private final int refreshType = 2;
	private int startIndex = 0;
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Cells for the adapter; null entries are blank padding or the footer cell.
	 */
	private ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();
	private int roomId;
	private int anchorUid;
	
	public static GiftsPackFragment newInstance(int roomid,int anchorUid){
		GiftsPackFragment fragment = new GiftsPackFragment();
		Bundle args = new Bundle();
		args.putInt("roomid", roomid);
		args.putInt("anchor_uid", anchorUid);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Pads and ends the list in place, and has to run after handleResult has cleared gifts for a
	 * first page.
	 */
	private void updateGifts(ArrayList<GiftItem> items){
		if(loadMode == loadMoreType){
			// On a load-more that brings new items, drops the trailing footer cell so the new
			// gifts follow on.
			if(adapter.isFooterVisible() && items != null && !items.isEmpty()){
				gifts.remove(gifts.get(gifts.size() - 1));
			}
		}

		if(items != null && !items.isEmpty()){
			gifts.addAll(items);
			// pad the last row of four with empty cells
			int removeCount = gifts.size() % 4;
			// Example: 9 gifts leave remainder 1, three nulls make 12, and the null after the
			// switch makes 13, the last one being the footer cell.
			switch(removeCount){
			case 1:
				gifts.add(null);
				gifts.add(null);
				gifts.add(null);
				break;
			case 2:
				gifts.add(null);
				gifts.add(null);
				break;
			case 3:
				gifts.add(null);
				break;
			}
			// One extra null after the padding serves as the footer cell.
			gifts.add(null);
		}
		
		// With nothing loaded, a single null still gives the grid its footer cell.
		if(gifts.size() == 0){
			gifts.add(null);
		}
		
		// Footer state 2 marks the end when paging is over or this reply brought no items.
		// Otherwise the state set when the load started is kept.
		adapter.setFooterVisible(true);
		if((hasMore == false)||(items == null)||(items != null && items.isEmpty())){
			adapter.setFooterState(2);
		}

	}
	
	private void handleResult(Object... params) {
		Context applicationContext = null;

		Utils.dismissProgressDialog(applicationContext);
		refreshView.onHeaderRefreshComplete();
		// Cleared before the map check, so a null reply still allows the next request.
		loading = false;
		
		int type = (Integer)params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> map = (HashMap<Object, Object>)params[1];

		if (map != null) {
			int stateCode = (Integer) map.get(NetConfig.StatusCodeKey);
			String message = (String) map.get(NetConfig.MessageKey);
			
			switch(type){
			case 20014:
				switch(stateCode){
				case 0:
					@SuppressWarnings("unchecked")
					ArrayList<GiftItem> items = (ArrayList<GiftItem>)map.get("giftpack");
					
					// An empty first page empties the grid, and updateGifts then leaves a single
					// footer cell.
					if((items == null) || items.isEmpty()){
						hasMore = false;
						if(startIndex == 0){
							gifts.clear();
						}
					} else {
						// The grid is cleared whenever a first page arrives. Updates
						// with no items still run updateGifts for the footer.
						if(startIndex == 0){
							gifts.clear();
						}
												
						// Example: pages of 20 and then 11 gifts move startIndex to 31 and set
						// hasMore false.
						if(items.size() < 20){
							hasMore = false;
						} else {
							hasMore = true;
						}
						
						startIndex += items.size();
					}
					updateGifts(items);
					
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
			
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			ServiceRequest request = new ServiceRequest(20014, params);
			params.put("recordnum", 20);
			params.put("startindex", startIndex);
			// Sends type 1 with request code 20014, while the notice fragment sends type 2.
			params.put("type", 1);
			params.put("roomid",roomId);
			params.put("anchor_uid",anchorUid);
			getBaseActivity().addTask(request, getActivity(), handler);
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Passes what as the request code and obj as the reply map.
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
		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
		gridView = (GridView) findView(R.id.gv_gift_packet);
		adapter = new GiftPacketAdapter(getBaseActivity(),gifts);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int scrollState;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last visible cell, footer included, is the last in the adapter,
				// and only while the user scrolls.
				if((scrollState != SCROLL_STATE_IDLE)&&(firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)){
					if(hasMore && (!loading)){
						// Marks the request as a load-more so updateGifts removes the old footer
						// cell, and shows footer state 1 while the page loads.
						loadMode = loadMoreType;
						adapter.setFooterState(1);
						requestData();
					} 
				}
			}
		});

		refreshView.setOnHeaderRefreshListener(GiftsPackFragment.this);
		refreshView.startHeaderRefresh();
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.fragment_gift_packet, null);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startIndex = 0;
		// A refresh keeps the trailing cell, since handleResult clears the grid for a first page
		// anyway.
		loadMode = refreshType;
		requestData();
	}
}
