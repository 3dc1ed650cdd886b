/*
 * Lets the user exchange one of several offers of red tickets for red diamonds. onCreate parses
 * the offers from the "jsonArray" intent extra into four parallel arrays and reads the current
 * balances from the "money" and "jewel" extras. init then wires the buttons and opens the picker
 * straight away. Picking an offer stores its c_id and ticket cost. action checks that cost against
 * the jewel balance and sends request 20011 with the c_id, and refresh shows the balances returned
 * for it.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红钻兑换
 */
public class ConvertActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Parallel arrays indexed by picker position: arr holds the label shown, itemIds the c_id sent
     * to the server, diamonds the ticket cost and moneys the amount received. All four are sized
     * from the same JSON array in onCreate.
     */
    private String[] arr = null;
    private int[] itemIds = null;
    private int[] diamonds = null;
    private int[] moneys = null;
    /**
     * c_id is the chosen offer's id and selectItem its ticket cost. selectItem stays 0 until the
     * user picks an offer, and action treats 0 as no selection.
     */
    private int c_id = 0;
    private int selectItem = 0;

    private TextView show_jewel1;
    private TextView show_jewel2;
    private TextView my_money;
    private TextView my_jewel;
    /**
     * Balances shown by initMyValue. They start from the intent extras and are replaced by each
     * successful 20011 reply.
     */
    private int money ;
    private int jewel ;

    private void initMyValue(){
        my_money.setText(getString(R.string.my_money) + ":" +money);
        my_jewel.setText(getString(R.string.my_jewel) + ":" + jewel);
    }

    /**
     * 弹出数字选择框
     *
     */
    private void showItemPicker(){
        // The dialog's which index addresses all four parallel arrays, so they must stay in the
        // same order as the arr labels.
        new AlertDialog.Builder(ConvertActivity.this).setItems(arr, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                c_id = itemIds[which];
                show_jewel1.setText(diamonds[which]+ "");
                selectItem = diamonds[which];
                show_jewel2.setText(moneys[which] + "");
            }
        }).show();
    }

    /**
     * 换钻
     */
    private void action(){
            // Both checks run before any request is sent. No pick, or a cost above the balance
            // (for example cost 50 with 30 held), stops with a toast.
            if (selectItem == 0) {
                Utils.showToast(this, "请选择兑换数量");
                return;
            }
            if(selectItem > jewel){
                Utils.showToast(this, "您的红票数量不够");
                return;
            }
            // The progress dialog opened here is dismissed in refresh when the reply arrives.
            Utils.showProgressDialog(this);
            HashMap<Object, Object> parameter =  new HashMap<Object, Object>();
            parameter.put("c_id", c_id);
            ServiceRequest request = new ServiceRequest(20011, parameter);
            addTask(request, this);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_nav_left){
            ConvertActivity.this.onBackPressed();
        }else if(id == R.id.bt_selecter){
            showItemPicker();
        }else if(id == R.id.bt_action){
            action();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_layout);
        Intent intent = getIntent();
        try {
            String s = intent.getStringExtra("jsonArray");
            // A malformed extra throws a JSONException, which the catch below swallows, leaving
            // all four arrays null.
            JSONArray arr = new JSONArray(s);
            // An empty array also leaves the four fields null.
            if(arr.length()>0)
            {
                this.arr=new String[arr.length()];
                this.itemIds=new int[arr.length()];
                this.diamonds=new int[arr.length()];
                this.moneys=new int[arr.length()];
                for(int i=0;i<arr.length();i++)
                {
                    JSONObject obj=arr.optJSONObject(i);
                    // The label joins the raw strings, so diamond 100 and money 10 read as "100
                    // 红票兑换 10 红钻".
                    this.arr[i]=obj.optString("diamond")+" 红票兑换 "+obj.optString("money")+" 红钻";
                    this.itemIds[i]=obj.optInt("c_id");
                    this.moneys[i] = obj.optInt("money");
                    this.diamonds[i] = obj.optInt("diamond");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Balances default to 0 when the extras are absent, so any nonzero cost then fails the
        // balance check in action.
        money = intent.getIntExtra("money", 0);
        jewel = intent.getIntExtra("jewel", 0);
        this.init();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(R.string.convert_money);
        findViewById(R.id.bt_selecter).setOnClickListener(this);
        findViewById(R.id.bt_action).setOnClickListener(this);
        show_jewel1 = (TextView) findViewById(R.id.tv_show_jewel1);
        show_jewel2 = (TextView) findViewById(R.id.tv_show_jewel2);
        my_money = (TextView) findViewById(R.id.tv_product_my_money);
        my_jewel = (TextView) findViewById(R.id.tv_product_my_jewel);

        // The picker opens as soon as the views are bound, before the balances are drawn.
        showItemPicker();
        initMyValue();
    }

    @Override
    public void refresh(Object... params) {
        // Dismissing the dialog and unregistering happen first, whatever the action id or payload.
        Utils.dismissProgressDialog((Context) null);
        RequestDispatcher.unregisterActivity(this);
        // params[0] must be the action id as an Integer and params[1] the response map; the casts
        // rely on that.
        int actionId = (Integer) params[0];
        HashMap<String, Object> values = (HashMap<String, Object>) params[1];

        if (values != null) {
            switch (actionId) {
                case 20011:{
                    int code = (Integer) values.get(NetConfig.StatusCodeKey);
                    String message = (String) values.get(NetConfig.MessageKey);
                    // Balances change only on the success code, but the server message is toasted
                    // either way. This reply reports tickets under "diamonds".
                    if (NetConfig.DefaultCode == code) {
                        money = (Integer) values.get("money");
                        jewel = (Integer) values.get("diamonds");
                        initMyValue();
                    }
                    Utils.showToast(this, message);
                    break;
                }
                default:
                    break;
            }
        }

    }
}
