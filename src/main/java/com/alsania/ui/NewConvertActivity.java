/*
 * Exchanges a chosen amount of one of two currencies for the account's coin balance, working from
 * option lists and balances passed in the launching intent. onCreate parses two JSON option lists
 * into parallel arrays per currency (label, id, count, price), reads the balances, then init wires
 * the views and opens the picker for the default currency. The segment listener switches
 * currencyType, clears the pick and reopens the picker. submitExchange checks the picked count
 * against the balance and sends only the option id as request 20011; refresh applies the returned
 * balances and shows the server message. currencyType decides which arrays, balance and views
 * every one of these steps uses.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomSegmentView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 对秀币进行充值，使用秀钻/元宝按照比例充值
 */
public class NewConvertActivity extends BaseActivity implements OnClickListener {

    private TextView selectedAmountView, selectedPriceView, moneyView, balanceView, exchangeView, ruleView;
    private EnCustomSegmentView segmentView;
    /**
     * Only the values 1 and 2 are ever assigned; showPicker and refreshBalanceViews do nothing for
     * any other value, while submitExchange treats anything but 1 as the second currency.
     */
    private int currencyType = 1; //当前兑换币种，默认是秀钻
    /**
     * These start from intent extras and are replaced by server values in refresh; wealthGrade is
     * only used as the grade parameter of the rule page.
     */
    private int money, jewel, goldingot,wealthGrade;//当前账户秀币数
    private String[] diamondLabels, goldingotLabels;//两种币种的所有可兑换金额
    /**
     * Index i of the labels, ids, counts and prices arrays of one currency describes the same
     * option, and the dialog's item position is used as that index.
     */
    private int[] diamondCounts, goldingotCounts;
    private int[] diamondIds, goldingotIds;
    private int[] diamondPrices, goldingotPrices;
    /**
     * The two counts are kept apart and only the current currency's count is checked; zero means
     * nothing is picked. resetSelection leaves selectedCId as is, but submitExchange never sends
     * it while the current count is zero.
     */
    private int selectedDiamonds, selectedGoldingots, selectedCId;



    // 币种切换监听
    private EnCustomSegmentView.OnSegmentSelectListener segmentListener = new EnCustomSegmentView.OnSegmentSelectListener() {
        @Override
        public void onSegmentSelected(int selectIndex) {
            // Tapping the segment that is already active returns early, so the current pick is
            // kept and no picker opens. Otherwise the pick is cleared before the new picker opens,
            // so values from the other currency never show next to its options.
            switch (selectIndex) {
                case 0:
                    if (currencyType == 1){
                        return;
                    }else {
                        currencyType = 1;
                        resetSelection();
                        showPicker();
                        refreshBalanceViews();
                        break;
                    }
                case 1:
                    if (currencyType == 2) {
                        return;
                    } else {
                        currencyType = 2;
                        resetSelection();
                        showPicker();
                        refreshBalanceViews();
                        break;
                    }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Routes the back, picker and submit buttons; the picker button reopens the list for the
        // current currency.
        switch (v.getId()) {
            case R.id.btn_nav_left:
                onBackPressed();
                break;
            case R.id.bt_selecter:
                showPicker();
                break;
            case R.id.bt_action:
                submitExchange();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_layout2);
        Intent intent = getIntent();
        // Any failure while parsing either list is caught and printed; the balances below are
        // still read and init still runs.
        try {
            JSONArray jsonArrayDiamond = new JSONArray(
                    intent.getStringExtra("jsonArray"));
            JSONArray jsonArrayGoldingot = new JSONArray(
                    intent.getStringExtra("jsonArray_goldingot"));
            // The arrays are built when at least one list is non-empty; an empty list leaves
            // only its own currency without options.
            if (jsonArrayDiamond.length() > 0 || jsonArrayGoldingot.length() > 0) {
                diamondLabels = new String[jsonArrayDiamond.length()];
                diamondIds = new int[jsonArrayDiamond.length()];
                diamondCounts = new int[jsonArrayDiamond.length()];
                diamondPrices = new int[jsonArrayDiamond.length()];

                goldingotLabels = new String[jsonArrayGoldingot.length()];
                goldingotIds = new int[jsonArrayGoldingot.length()];
                goldingotCounts = new int[jsonArrayGoldingot.length()];
                goldingotPrices = new int[jsonArrayGoldingot.length()];

                // For an entry {"diamond":10,"money":100,"c_id":5} the label is "10", the exchange
                // text, "100" and the coin text; the id is 5, the count 10 and the price 100.
                for (int i = 0; i < jsonArrayDiamond.length(); i++) {
                    JSONObject mObject = jsonArrayDiamond.optJSONObject(i);
                    diamondLabels[i] = mObject.optString("diamond") + getResources().getString(R.string.exchange_xiuzuan_toxiubi2)
                            + mObject.optString("money") + getResources().getString(R.string.showself_coin);
                    diamondIds[i] = mObject.optInt("c_id");
                    diamondPrices[i] = mObject.optInt("money");
                    diamondCounts[i] = mObject.optInt("diamond");
                }

                for (int i = 0; i < jsonArrayGoldingot.length(); i++) {
                    JSONObject mObject = jsonArrayGoldingot.optJSONObject(i);
                    goldingotLabels[i] = mObject.optString("goldingot") + getResources().getString(R.string.exchange_yuanbao_toxiubi2)
                            + mObject.optString("money") + getResources().getString(R.string.showself_coin);
                    goldingotIds[i] = mObject.optInt("c_id");
                    goldingotPrices[i] = mObject.optInt("money");
                    goldingotCounts[i]=mObject.optInt("goldingot");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each balance falls back to 0 when its extra is absent, so a missing balance makes any
        // pick fail the balance check.
        money = intent.getIntExtra("money", 0);
        goldingot = intent.getIntExtra("goldingot", 0);
        jewel = intent.getIntExtra("jewel", 0);
        wealthGrade = intent.getIntExtra("wealthgrade", 0);
        init();
    }

    // 页面初始化
    @Override
    public void init() {
        // Segment index 0 maps to currency 1 and index 1 to currency 2, matching segmentListener;
        // selecting index 0 at start matches the default currencyType.
        String[] segmentList = new String[]{getString(R.string.exchange_xiuzuan_toxiubi), getString(R.string.exchange_yuanbao_toxiubi)};
        segmentView = (EnCustomSegmentView) findViewById(R.id.cs_activity_list_top_segment);
        segmentView.setItems(segmentList, segmentListener, 0);
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        findViewById(R.id.bt_selecter).setOnClickListener(this);
        findViewById(R.id.bt_action).setOnClickListener(this);

        selectedAmountView = (TextView) findViewById(R.id.tv_show_jewel1);
        selectedPriceView = (TextView) findViewById(R.id.tv_show_jewel2);
        moneyView = (TextView) findViewById(R.id.tv_product_my_money);
        balanceView = (TextView) findViewById(R.id.tv_product_my_jewel);
        exchangeView = (TextView) findViewById(R.id.exchange);
        ruleView = (TextView) findViewById(R.id.textView_rule);

        // The picker opens right away on entry, before the balances are drawn.
        showPicker();
        refreshBalanceViews();
    }

    private void showPicker() {
        if (currencyType == 1) {
            showDiamondPicker();
        } else if (currencyType == 2) {
            showGoldingotPicker();
        }
    }

    /**
     * Rebuilds the balance row for the current currency. setBounds is needed because
     * setCompoundDrawables draws nothing for a drawable without bounds. The rule link is shown
     * only for the second currency, and a new click listener is set on each refresh.
     */
    private void refreshBalanceViews() {
        moneyView.setText(getString(R.string.my_money) + " " + money);
        if (currencyType == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.jewel_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            balanceView.setCompoundDrawables(drawable, null, null, null);
            balanceView.setText(getString(R.string.my_jewel) + " " + jewel);
            exchangeView.setText(getString(R.string.exchange_number_jewel));
            ruleView.setVisibility(View.GONE);
        } else if (currencyType == 2) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_goldingot);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            balanceView.setCompoundDrawables(drawable, null, null, null);
            balanceView.setText(getString(R.string.my_goldingot) + " " + goldingot);
            exchangeView.setText(getString(R.string.exchange_number_goldingot));
            ruleView.setVisibility(View.VISIBLE);
            ruleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ruleIntent = new Intent(getApplicationContext(), HtmlDisplayActivity.class);
                    ruleIntent.putExtra("title", getResources().getString(R.string.goldingot_rule_title));
                    // The rule page is opened with the user's wealthGrade appended as the grade
                    // query value.
                    ruleIntent.putExtra("url", "https://www.app.example/help/ingotapp.html?grade="+wealthGrade);
                    startActivity(ruleIntent);
                }
            });
        }
    }

    /**
     * Picking an item stores its id and count and shows its count and price; dismissing the dialog
     * without a pick leaves the previous selection in place.
     */
    private void showDiamondPicker() {
        new AlertDialog.Builder(NewConvertActivity.this).setItems(diamondLabels,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedCId = diamondIds[which];
                        selectedAmountView.setText(diamondCounts[which] + "");
                        selectedDiamonds = diamondCounts[which];
                        selectedPriceView.setText(diamondPrices[which] + "");
                    }
                }).show();
    }

    private void showGoldingotPicker() {
        new AlertDialog.Builder(NewConvertActivity.this).setItems(goldingotLabels,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedCId = goldingotIds[which];
                        selectedAmountView.setText(goldingotCounts[which] + "");
                        selectedGoldingots = goldingotCounts[which] ;
                        selectedPriceView.setText(goldingotPrices[which] + "");
                    }
                }).show();
    }

    //两种币种的兑换提交
    private void submitExchange() {
        // Example: with jewel at 50, picking a 100 option shows the lack toast and nothing is
        // sent; with nothing picked the count is 0 and the reminder toast shows instead.
        if (currencyType == 1) {
            if (selectedDiamonds == 0) {
                Utils.showToast(this, getResources().getString(R.string.exchange_coin_reminder_number));
                return;
            }
            if (selectedDiamonds > jewel) {
                Utils.showToast(this, getResources().getString(R.string.exchange_lack_jewel));
                return;
            }
        } else {
            if (selectedGoldingots == 0) {
                Utils.showToast(this, getResources().getString(R.string.exchange_coin_reminder_number));
                return;
            }
            if (selectedGoldingots > goldingot) {
                Utils.showToast(this, getResources().getString(R.string.exchange_lack_goldingot));
                return;
            }
        }
        // The loading dialog is dismissed in refresh. Only the option id goes in the request;
        // count and price are not sent.
        Utils.showLoadingDialog(this);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("c_id", selectedCId);
        ServiceRequest mServiceRequest = new ServiceRequest(
                20011, map);
        addTask(mServiceRequest, this);
    };

    //重置钱币选择
    private void resetSelection() {
        // Clearing both counts makes submitExchange refuse to send until a new option is picked.
        selectedAmountView.setText("");
        selectedPriceView.setText("");
        selectedDiamonds = 0;
        selectedGoldingots = 0;
    }

    @Override
    public void refresh(Object... params) {
        // params[0] holds the request id and params[1] the result map; the dialog is dismissed and
        // the activity unregistered even when the map is null and the method returns early.
        Utils.dismissProgressDialog((Context) null);
        RequestDispatcher.unregisterActivity(this);
        int mehtodId = (Integer) params[0];
        HashMap<String, Object> mHashMap = (HashMap<String, Object>) params[1];
        if (mHashMap == null)
            return;
        if (mehtodId == 20011) {
            int statusCode = (Integer) mHashMap
                    .get(NetConfig.StatusCodeKey);
            String message = (String) mHashMap
                    .get(NetConfig.MessageKey);
            // On the success code, money and only the current currency's balance are replaced; the
            // message toast is shown on success and failure alike.
            if (NetConfig.DefaultCode == statusCode) {
                money = (Integer) mHashMap.get("money");
                if (currencyType == 1) {
                    jewel = (Integer) mHashMap.get("diamonds");
                } else if (currencyType == 2) {
                    goldingot = (Integer) mHashMap.get("goldingot");
                }
                refreshBalanceViews();
            }
            Utils.showToast(this, message);
        }
    }


}
