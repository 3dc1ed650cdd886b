/*
 * Lists recharge products and pays for the chosen one through the Alipay SDK. onCreate reads
 * title, type (default 116) and category (default 1) from the intent, builds the list and requests
 * it as 10075, and refresh fills the adapter from the answer. Tapping a row reads its RechargeInfo
 * from the view tag, logs a click event and calls payProduct. That method posts to the Alipay
 * channel path and, when ret is 0, hands the returned order text to PayTask.payV2 on a new thread.
 * payHandler receives the outcome on the main thread and finishes or shows a toast; refresh also
 * handles 10076 answers through the text-based pay call.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.leisi.ui.R;
import com.alsania.adapter.CityRechargeAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.domain.PayResult;
import com.alsania.domain.RechargeInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.RequestListener;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值页面
 */
public class AliRechargeActivity extends BaseActivity {

	private CityRechargeAdapter adapter;
	private ListView listView;
	private String title;
	private int type;
	private int category;
	
	private List<RechargeInfo> rechargeList;
	
	private boolean	paying = false;
	
	/**
	 * Holds the product id from the most recent row tap.
	 */
	private int	productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_list);
		title = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 116);
		category = getIntent().getIntExtra("category", 1);
		init();
		loadRechargeList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void init() {
		TextView titleText = (TextView) findViewById(R.id.tv_nav_title);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);
		titleText.setText(title);
		listView = (ListView) findViewById(R.id.lv_live_address_content);
		
		backButton.setOnClickListener(clickListener);
		// The same listener handles the back button and the adapter's rows, so row views with id
		// tv_local_city_num arrive in this switch.
		adapter = new CityRechargeAdapter(this, clickListener);
		listView.setAdapter(adapter);
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.tv_local_city_num:
				// The tag must hold the RechargeInfo the adapter set on the row; the cast fails
				// otherwise.
				RechargeInfo rechargeInfo = (RechargeInfo) v.getTag();
				productId = rechargeInfo.getProductId();
				Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Bank").withPage("ChargeHome").withAction("Charge").withType(EventType.Click).withParam("productId", productId).getEvent());
				payProduct(productId);
				break;
			default:
				break;
			}

		}
	};
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 充值金额列表
	 */
	private void loadRechargeList() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("type", type);
		params.put("category", category);
		ServiceRequest request = new ServiceRequest(10075, params);
		addTask(request, this);
	}
	
	private void payProduct(int productId) {
		
		Utils.showProgress(this);
		
		RequestParams params = new RequestParams();
		// Sends the literal 116 and channel 10006, not the type field read from the intent.
		params.putParam("type", 116);
		params.putParam("productId", productId);
		params.putParam("channelId", 10006);
		
		String url = BaseHttpRequest.transform(NetConfig.AlipayChannelPath, 1);
		ResponseParser parser = new ResponseParser(3);
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
		request.executeTextDefault(new RequestListener() {
			
			@Override
			public void onRequestFinish(BaseHttpRequest request, Object response) {
				Utils.dismissProgress(AliRechargeActivity.this);
		
				// Uses the net package's parser, written out in full because the imported http
				// ResponseParser has the same simple name.
				HashMap<Object, Object> resultMap = com.alsania.net.ResponseParser.parseWxPayResult((String) response);
				int code = (Integer) resultMap.get(NetConfig.StatusCodeKey);
				if (code == NetConfig.DefaultCode) {
					Integer ret = (Integer) resultMap.get("ret");
					final String retMsg = (String) resultMap.get("retMsg");
					// A null or nonzero ret shows retMsg as the error text.
					if (ret != null && ret.intValue() == 0) {
						Runnable payRunnable = new Runnable() {

						    @Override
						    public void run() { 

								PayTask alipay = new PayTask(AliRechargeActivity.this);
								Map<String, String> result = alipay.payV2(retMsg, true);  
								
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result;
								
								payHandler.sendMessage(msg);
						    }
						};

						// payV2 blocks until the payment UI returns, so it runs on its own thread.
						// Its result reaches the UI only through payHandler.
						Thread payThread = new Thread(payRunnable);
						payThread.start();

					} else {
						Utils.showToast(AliRechargeActivity.this, retMsg);
					}
					
				} else {
					Utils.showToast(AliRechargeActivity.this, R.string.pay_failed);
				}
			}
			
		});
	}
	
	/**
	 * The handler is created along with the activity, on the main thread, so handleMessage runs
	 * there and may show toasts and call finish.
	 */
	private Handler payHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// The payV2 path sends the answer as a Map, the pay path as text: both are read as
				// text here.
				PayResult payResult = msg.obj instanceof Map ? new PayResult((Map<String, String>) msg.obj) : null;
				// Turns the map into the same text form the string path gives: a map with status
				// 9000, memo empty and result x becomes resultStatus={9000};memo={};result={x}.
				String resultInfo = payResult != null ? "resultStatus={" + payResult.getResultStatus() + "};memo={" + payResult.getMemo() + "};result={" + payResult.getResult() + "}" : (String) msg.obj;
		    	
			    if(msg.what == 0){ // 同步返回码    
			    	
			    	// Takes the text between "resultStatus={" and "};memo=", so
			    	// "resultStatus={9000};memo={}" yields "9000". If a marker is missing,
			    	// substring throws, the catch below handles it, and no toast or finish
			    	// follows.
			    	String resultStatus = resultInfo.substring(resultInfo.indexOf("resultStatus={") + "resultStatus={".length(), resultInfo.indexOf("};memo=")).trim();
			    	// Success also needs the literal success="true" somewhere in the text. On the
			    	// map path, that text can only come from the result field.
			    	boolean success = resultInfo.contains("success=\"true\"");

			    	if ("9000".equals(resultStatus) && success) {
	
						finish();
						
					} else {
	
						Utils.showToast(AliRechargeActivity.this, R.string.pay_failed);
						
					}
			    	
			    }
	            super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgress(this);
		int requestType = (Integer) params[0];
		HashMap<?, ?> object = (HashMap<?, ?>) params[1];
		if (object != null) {
			int code = (Integer) object.get(NetConfig.StatusCodeKey);
			String message = (String) object.get(NetConfig.MessageKey);
			switch (requestType) {
			case 10075:
				if (code == NetConfig.DefaultCode) {
					// An empty or missing list leaves the adapter's current rows unchanged.
					this.rechargeList = (List<RechargeInfo>) object.get("recharge_list");
					if (rechargeList != null && rechargeList.size() > 0) {
						adapter.setCities(rechargeList);
					}
				} else {
					Utils.showToast(this, message);
				}
				break;
			case 10076:
				paying = false;
				if (code == NetConfig.DefaultCode) {
					Integer ret = (Integer) object.get("ret");
					final String retMsg = (String) object.get("retmsg");
					if (ret != null && ret.intValue() == 0) {
						
						Runnable payRunnable = new Runnable() {

						    @Override
						    public void run() { 
								// The order text arrives URL-encoded and is decoded with the
								// platform default charset before it is passed to pay.
								String orderString = URLDecoder.decode(retMsg);
								
								PayTask alipay = new PayTask(AliRechargeActivity.this);
								String result = alipay.pay(orderString, true);
								
								Message msg = new Message();
								msg.what = 0;
								msg.obj = result;
								
								payHandler.sendMessage(msg);
						    }
						};

						Thread payThread = new Thread(payRunnable);
						payThread.start();

					} else {
						Utils.showToast(this, retMsg);
					}
				} else {
					Utils.showToast(this, message);
				}
				break;
			}
		}
		// Unregisters after every answer, whatever its type.
		RequestDispatcher.unregisterActivity(this);
	}

}
