/*
 * Shows the recharge products for one type and category and hands the chosen one to
 * RechargeActivity. onCreate reads the intent extras, init binds the title bar and a
 * CityRechargeAdapter, and requestRechargeList sends request 10075. refresh puts the returned
 * recharge_list into the adapter, and tapping an entry tracks a click event and starts the card
 * entry screen with that entry's amount and product id.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.CityRechargeAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.domain.RechargeInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class RechargePayActivity extends BaseActivity {
	
	private String title;
	private int rechargeType;
	private String noHint, pwHint;
	private ListView listView;
	private List<RechargeInfo> rechargeList;
	private CityRechargeAdapter adapter;
	private int vipProductId;
	private int realValue;
	private int productId;
	private int category;
	private String prompt;
	
	/**
	 * Serves the back button and, through the adapter, each list entry; an entry view must carry
	 * its RechargeInfo as its tag.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Tracker tracker = null;
        	Intent intent = null;
        	switch(v.getId()){
        	case R.id.btn_nav_left:
        		finish();
        		break;
        	case R.id.tv_local_city_num:
        		RechargeInfo info = (RechargeInfo) v.getTag();
        		productId = info.getProductId();
        		// 构建点击事件并上报
        		tracker = Tracker.getInstance();
        		// Reports a click event carrying the chosen product id before the next screen
        		// opens.
        		tracker.track(TrackEventBuilder.create()
        				.withCategory("Bank")
        				.withPage("ChargeHome")
        				.withAction("Charge")
        				.withType(EventType.Click)
        				.withParam("productId", Integer.valueOf(productId))
        				.getEvent());
        		// The item's money becomes the amount there; category is fixed at 1, so no prompt
        		// shows, the hints are the same strings for every type, and vip_productid is not
        		// passed, so it defaults to 0.
        		intent = new Intent(RechargePayActivity.this, RechargeActivity.class);
    			intent.putExtra("title", getString(R.string.telecom_card));
    			intent.putExtra("type", rechargeType);
    			intent.putExtra("nohint", getString(R.string.unicom_card_hint1));
    			intent.putExtra("pwhint", getString(R.string.unicom_card_hint2));
    			intent.putExtra("category", 1);
    			intent.putExtra("value", info.getMoney());
    			intent.putExtra("product_id", productId);
    			startActivity(intent);
        		break;
        	}
        }
    };
	
	private boolean loaded=false;
	
	/**
	 * Asks for the products of the current type and category as request 10075; the reply arrives
	 * in refresh.
	 */
	private void requestRechargeList(){
		HashMap<Object, Object> request = new HashMap<Object, Object>();
		request.put("type", rechargeType);
		request.put("category", category);
		ServiceRequest s = new ServiceRequest(10075, request);
        addTask(s, this);
	}
	
	@Override
	public void init() {
		TextView titleView = (TextView)findViewById(R.id.tv_nav_title);
		Button leftButton = (Button) findViewById(R.id.btn_nav_left);
		listView = (ListView) findViewById(R.id.lv_live_address_content);
		titleView.setText(title);
		leftButton.setOnClickListener(clickListener);
		// The adapter gets the click listener so taps on entries land in the same switch.
		adapter = new CityRechargeAdapter(this, clickListener);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_list);
		title=getIntent().getStringExtra("title");
		rechargeType=getIntent().getIntExtra("type", 103);
		noHint = getIntent().getStringExtra("nohint");
		pwHint = getIntent().getStringExtra("pwhint");
		category = getIntent().getIntExtra("category", 1);
		vipProductId = getIntent().getIntExtra("vip_productid", 0);
		prompt = getIntent().getStringExtra("prompt");
		realValue = getIntent().getIntExtra("realvalue", 0);
		// init runs before the request so the adapter exists when the list reply comes back.
		init();
		requestRechargeList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
    }

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(this);
		int key = (Integer) params[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		if (result != null) {
            int statusCode = (Integer) result.get(NetConfig.StatusCodeKey); // retrieve status code
            String msg = (String) result.get(NetConfig.MessageKey); // retrieve message
            switch (key) {
            case 10075:
            	// A failure status shows the server message; a null or empty list leaves the
            	// adapter unchanged.
            	if(statusCode==NetConfig.DefaultCode){
            		rechargeList = (List<RechargeInfo>) result.get("recharge_list");
            		if(rechargeList!=null&&rechargeList.size()>0){
            			adapter.setCities(rechargeList);
            		}
            	}else {
            		Utils.showToast(this, msg);
            	}
            	break;
           }
		}
		// Reached after every reply, including one with a null result.
		RequestDispatcher.unregisterActivity(this);
	}

}
