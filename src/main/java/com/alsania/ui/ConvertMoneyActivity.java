/*
 * Shows a list of exchange offers and exchanges one when its row control is tapped. init binds the
 * list to an adapter holding ExchangeClickListener, then calls getProduct to send request 1008
 * with paging and platform parameters. refresh handles both replies. A 1008 reply loads the
 * balances and the "convert" JSON array into the adapter. A 20011 reply updates the balances after
 * an exchange that action sent with the tapped row's coin id. The loading flag keeps a second
 * product request from going out while one is pending.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.ConvertMoneyAdapter;
import com.alsania.domain.RechargeItem;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 红钻兑换
 */
public class ConvertMoneyActivity extends BaseActivity implements View.OnClickListener{

    private int money;
    private int jewel;
    /**
     * Sent as startindex and recordnum. Nothing in this class changes them, so every product
     * request asks for records from index 0, 20 at a time.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    private TextView myMoneyTv;
    private TextView myJewelTv;
    private ListView listview;
    private ConvertMoneyAdapter adapter;
    private ExchangeClickListener itemClickListener;
    private ArrayList<RechargeItem> list = new ArrayList<RechargeItem>();
    /**
     * Last offer array received. It is kept between replies, so a successful reply without
     * "convert" reparses the previous array.
     */
    private JSONArray convert;//红钻数组
    /**
     * Set when a product request is sent and cleared at the top of refresh, for any action id.
     */
    private boolean loading = false;

    private class ExchangeClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The tapped view's tag must be a RechargeItem; its coin id becomes the c_id of the
            // exchange request.
            if(id == R.id.tv_local_city_num){
                Object obj = v.getTag();
                RechargeItem ri = (RechargeItem)obj;
                //兑换
                ConvertMoneyActivity.this.action(ri.getCoinId());
            }
        }
    }
    private void initMyValue(){
        myMoneyTv.setText(getString(R.string.my_money) + " " +money);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
        // width and height before it is placed on the left.
        Drawable top = getResources().getDrawable(R.drawable.tv_user_ticket_icon);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        myJewelTv.setCompoundDrawables(top, null, null, null);
        myJewelTv.setText(getString(R.string.my_jewel) + " " + jewel);
    }


    /**
     * 换钻
     */
    private void action(int c_id){
        // The request goes out without a local balance check. Its outcome and message come back
        // through refresh under id 20011.
        Utils.showProgressDialog(this);
        HashMap<Object, Object> parameter =  new HashMap<Object, Object>();
        parameter.put("c_id", c_id);
        ServiceRequest request = new ServiceRequest(20011, parameter);
        addTask(request, this);
    }

    private void getProduct(){
        // Skips the call while a product request is pending, so repeated calls send only one
        // request.
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("type", "IAP");
            params.put("startindex", startIndex);
            params.put("recordnum", pageSize);
            params.put("subcategory", "android");
            ServiceRequest request = new ServiceRequest(1008, params);
            this.addTask(request, this);
        }
    }

    @Override
    public void init() {
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(R.string.exchange);
        Button backBtn = (Button)findViewById(R.id.btn_nav_left);
        backBtn.setOnClickListener(this);

        myMoneyTv = (TextView) findViewById(R.id.tv_product_my_money);
        myJewelTv = (TextView) findViewById(R.id.tv_product_my_jewel);

        listview= (ListView) findViewById(R.id.lv_live_address_content);
        itemClickListener = new ExchangeClickListener();
        adapter= new ConvertMoneyAdapter(this,itemClickListener);
        listview.setAdapter(adapter);
        getProduct();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_nav_left){
            ConvertMoneyActivity.this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_money_layout);
        this.init();
    }

    @Override
    public void refresh(Object... params) {
        // This runs for every reply, so a 20011 reply also clears loading.
        Utils.dismissProgressDialog((Context) null);
        loading = false;
        RequestDispatcher.unregisterActivity(this);
        int actionId = (Integer) params[0];
        HashMap<String, Object> values = (HashMap<String, Object>) params[1];

        if (values != null) {
            // The status code is unboxed before the switch for both action ids, so every reply map
            // must carry it.
            int code = (Integer) values.get(NetConfig.StatusCodeKey);
            String message = (String) values.get(NetConfig.MessageKey);
            switch (actionId) {
                case 1008:
                    if(code == NetConfig.DefaultCode){
                        // The product reply reports tickets under "diamond", while the exchange
                        // reply below uses "diamonds".
                        money = (Integer)values.get("money");
                        jewel = (Integer)values.get("diamond");
                        Object obj = values.get("convert");
                        if(obj!=null){
                            convert = (JSONArray)obj;
                        }
                        // The list is rebuilt from convert on every success; if no array has ever
                        // arrived, parseList receives null.
                        list = RechargeItem.parseList(convert);
                        adapter.setItems(list);
                        initMyValue();
                    }
                    break;
                case 20011:{
                    if (NetConfig.DefaultCode == code) {
                        money = (Integer) values.get("money");
                        jewel = (Integer) values.get("diamonds");
                        initMyValue();
                    }
                    // The message is toasted for success and failure alike. Balances change only
                    // on the success code.
                    Utils.showToast(this, message);
                    break;
                }
                default:
                    break;
            }
        }

    }
}
