/*
 * Lists recharge products and starts a purchase for the tapped one. onCreate reads the title, a
 * type (default 121) and a category (default 1), builds the list in init and submits task 10075.
 * refresh dispatches on the action code: 10075 fills the adapter, and a successful 10076 opens
 * YBWebviewRecharge with the returned "retmsg" as the page URL and closes this screen. Tapping a
 * row stores its product id, logs a tracking event and submits 10076. Every result ends with
 * RequestDispatcher.unregisterActivity(this).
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
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 用户充值入口界面
 */
public class YBDepositPayActivity extends BaseActivity {
    private ListView addressListView;
    private CityRechargeAdapter rechargeAdapter;
    private List<RechargeInfo> rechargeList;
    private String title;
    /**
     * type and category come from the intent and go unchanged into both requests.
     */
    private int type;
    /**
     * Set from the tapped row just before requestRecharge reads it.
     */
    private int productId;
    private int category;

    private boolean requesting = false;

    private void requestRechargeList() {
        // Asks for the product list; the result arrives in refresh with action 10075.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", type);
        params.put("category", category);
        ServiceRequest task = new ServiceRequest(10075, params);
        addTask(task, this);
    }

    private void requestRecharge() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // The buyer's uid is read from the stored user on each purchase.
        params.put("fuid", PreferenceUtils.loadUser(this).getUid());
        params.put("type", type);
        params.put("category", category);
        params.put("product_id", productId);
        ServiceRequest task = new ServiceRequest(10076, params);
        addTask(task, this);

        requesting = true;
        // The progress dialog is closed at the start of refresh, whatever the result.
        Utils.showProgressDialog(this);
    }

    @Override
    public void init() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_nav_title);
        Button btnBack = (Button) findViewById(R.id.btn_nav_left);
        addressListView = (ListView) findViewById(R.id.lv_live_address_content);

        tvTitle.setText(title);
        btnBack.setOnClickListener(clickListener);

        // The adapter gets clickListener, so row taps reach onClick with their RechargeInfo in the
        // view tag.
        rechargeAdapter = new CityRechargeAdapter(this, clickListener);
        addressListView.setAdapter(rechargeAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recharge_list);

        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 121);
        category = getIntent().getIntExtra("category", 1);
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
        // Dismissed first so the dialog closes even when data is null.
        Utils.dismissProgressDialog(this);

        int action = (Integer) params[0];
        HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
        if(data != null){
            int statusCode = (Integer) data.get(NetConfig.StatusCodeKey);
            String message = (String) data.get(NetConfig.MessageKey);

            switch (action) {
                case 10075: {
                    if (statusCode == NetConfig.DefaultCode) {
                        rechargeList = (List<RechargeInfo>) data.get("recharge_list");
                        // A null or empty list leaves the adapter as it was, with no message.
                        if (rechargeList != null && rechargeList.size() > 0) {
                            rechargeAdapter.setCities(rechargeList);
                        }
                    } else {
                        Utils.showToast(this,message);
                    }
                    break;
                }
                case 10076: {
                    requesting = false;

                    if (statusCode == NetConfig.DefaultCode) {
                        Integer ret = (Integer) data.get("ret");
                        String retmsg = (String) data.get("retmsg");

                        // The purchase response's "retmsg" is used as the URL of the payment page.
                        Intent intent = new Intent(this, YBWebviewRecharge.class);
                        intent.putExtra("url", retmsg);
                        intent.putExtra("title", "充值");
                        startActivity(intent);

                        // Finishing here means leaving the payment page does not return to this
                        // list.
                        finish();
                    } else {
                        Utils.showToast(this, message);
                    }
                }
                default:
                    break;
            }
        }

        // Runs for every result, including a null map, after the action has been handled.
        RequestDispatcher.unregisterActivity(this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                // A product row tap; the tag must hold a RechargeInfo, since its product id is
                // read directly.
                case R.id.tv_local_city_num: {
                    RechargeInfo recharge = (RechargeInfo)v.getTag();
                    productId = recharge.getProductId();

                    // 统计
                    Tracker.getInstance().track(
                            TrackEventBuilder.create()
                                    .withCategory("Bank")
                                    .withPage("ChargeHome")
                                    .withAction("Charge")
                                    .withType(EventType.Click)
                                    .withParam("productId", productId)
                                    .getEvent()
                    );

                    requestRecharge();
                    break;
                }
                default:
                    break;
            }
        }
    };
}
