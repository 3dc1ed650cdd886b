/*
 * Shows the current user's owned goods and money balance, and reloads them on pull-to-refresh.
 * onHeaderRefresh sends a 10083 ServiceRequest of type 2 through addTask with the handler. The
 * handler forwards each Message to refresh as what, obj and arg1. A 10083 success fills the
 * adapter with the props list and current_pid and shows the money. A 10084 result arriving on the
 * same handler dismisses the progress and starts a reload on success. The loading flag keeps at
 * most one 10083 request in flight.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.StoreAdapter;
import com.alsania.domain.GoodsInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * 我的物品
 *
 */
public class MyGoodsBox extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
	private Button navLeftButton;
	private TextView titleView;
	
	private Context appContext;
	private PullToRefreshView refreshView;
	private ListView listView;
	private StoreAdapter adapter;
	private LoadingMoreView emptyView;
	private View emptyViewRoot;
	private List<GoodsInfo> goodsList;
	private TextView moneyView;
	private boolean loading=false;
	
	/**
	 * Reads param[0] as the action and param[1] as the result map. It resets loading and ends the
	 * header animation for every message, whatever the action. A 10083 success returns without a
	 * toast. Failed 10083 results and every 10084 result toast the message, and other actions
	 * return silently.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param){
		loading=false;
		refreshView.completeHeaderRefresh();
		int action = (Integer) param[0];
		HashMap<Object, Object> datamap = (HashMap<Object, Object>) param[1];
		if (datamap != null) {
			Integer resultcode = (Integer) datamap.get(NetConfig.StatusCodeKey);
			String msg = (String) datamap.get(NetConfig.MessageKey);
			switch (action) {
			case 10083:
				if (resultcode == 0) {
					// current_pid is handed to the adapter together with the list; a missing entry
					// would throw when unboxed.
					currentPid=(Integer) datamap.get("current_pid");
					goodsList = (List<GoodsInfo>) datamap.get("props");
					int money = (Integer) datamap.get("money");
					moneyView.setText(""+money);					
					adapter.setData(goodsList, currentPid, 2);
					return;
				}
				break;
			case 10084:
				Utils.dismissProgress(this);
				if(resultcode==0){
					// Restarting the header refresh calls onHeaderRefresh, which loads the list
					// again with the new state.
					refreshView.startHeaderRefresh();
				}
				break;

			default:
				return;
			}

			Utils.showToast(this, msg);
		}
	}
	@Override
	public void init() {
		setContentView(R.layout.activity_store_mygoods);
		navLeftButton = (Button)findViewById(R.id.btn_nav_left);
		titleView = (TextView)findViewById(R.id.tv_nav_title);
		moneyView = (TextView)findViewById(R.id.textView_store_my_money);
		refreshView = (PullToRefreshView)findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_store_content);
		refreshView.setOnHeaderRefreshListener(this);
		// goodsList is still null here; the list arrives later through adapter.setData in refresh.
		adapter=new StoreAdapter(this, goodsList, handler);
		emptyView=new LoadingMoreView(this);
		emptyViewRoot=emptyView.inflateView();
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(emptyViewRoot);
		listView.setAdapter(adapter);

		// Triggers the first load through onHeaderRefresh, so the initial load and pull-down use
		// the same path.
		refreshView.startHeaderRefresh();
		titleView.setText(getResources().getString(R.string.store_title_right_button));
		
		navLeftButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(!loading){
			loading=true;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("type", 2);
			ServiceRequest request = new ServiceRequest(10083, map);
			// appContext is set in onCreate before init runs, so it is non-null here.
			addTask(request, appContext, handler);
		}
	}
	private int currentPid;
	/**
	 * Initialized with the object, before onCreate, so init can pass it to StoreAdapter. refresh
	 * reads only what and obj; arg1 is passed but unused.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before init, because init starts the first request that uses appContext.
		appContext=getApplicationContext();
		init();		
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

}
