/*
 * Shows a pull-to-refresh list with three tabs (ordinary gifts, VIP gifts and props) and lets the
 * user send one item to a target user. A single request (code 10053) loads all three lists
 * together with the user's coin balance. refresh() receives every response by its request code and
 * stores the lists and balance in fields. It then posts message 10 so the handler can update the
 * balance text and rebind the open tab's adapter. Clicking an item runs a VIP-level check and
 * opens a detail dialog whose button sends request 10057. The shared field tabMode decides which
 * list, adapter, dialog text and send type are used.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.GiftGridAdapter;
import com.alsania.adapter.PropGridAdapter;
import com.alsania.domain.Gift;
import com.alsania.domain.GoodsInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.EnCustomTabView;
import com.alsania.view.PopupDialog;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 送礼
 *
 */

public class GiftActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 多功能下拉刷新
     */
    private PullToRefreshView refreshView;
    /**
     * 礼物适配器
     */
    private GiftGridAdapter giftAdapter;
    /**
     * 道具适配器
     */
    private PropGridAdapter propAdapter;

    /**
     * Read from the "from" extra. Any value other than DEFAULT_FROM, including the default 0 when
     * the extra is absent, makes a successful send finish this screen instead of reloading it.
     */
    private int fromType;
    public static int DEFAULT_FROM = 1;
    /**
     * Read from the "gift" extra. Only the value 1 makes a successful send put the chosen item's
     * id, name and image into the result intent.
     */
    private int giftFlag;

    /**
     * 获取礼物ID
     */
    private int giftId;
    /**
     * 礼物名称
     */
    private String giftName;
    /**
     * 礼物图片
     */
    private String giftImage;
    /**
     * 显示我的礼物金币
     */
    private TextView moneyText;
    /**
     * 导航
     */
    private NavClickListener navListener;
    float scale = 0.0f;
    /**
     * One-based tab number, as switchTab expects. init subtracts 1 when handing it to the
     * zero-based tab view.
     */
    int tabIndex = 1;
    /**
     * 普通礼物
     */
    private List<Gift> gifts = new ArrayList<Gift>();
    /**
     * vip礼物
     */
    private List<Gift> vipGifts = new ArrayList<Gift>();
    /**
     * Stays null until the first successful 10053 response replaces it with the server's list.
     */
    private List<GoodsInfo> props;
    /**
     * Paging values sent with every list request. Nothing here changes them, so each refresh asks
     * for the first 20 records.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * 对方ID
     */
    private int targetUserId = 0;
    /**
     * 切换对应的页面
     */
    private int tabMode = 0;

    /**
     * 我的金币
     */
    private int money = 0;
    /**
     * 图片Util
     */
    ImageLoader imageLoader;
    /**
     * Holds string labels keyed "金币" and "性别". The handler overwrites the coin bucket on every
     * balance update.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Created without a Looper during activity construction, so it is bound to the main thread.
     * refresh() posts message 10 here after a successful list response, and UI updates then run on
     * that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    moneyText.setText(getString(R.string.my_money) + money);
                    // Maps the balance to a range label. For example, money 12000 fails the 999
                    // and 9999 checks and passes 49999, giving "10000-49999". The last branch
                    // takes every balance of 1000000 or more.
                    if (money <= 999) {
                        params.put("金币", "0-999");
                    } else if (money <= 9999) {
                        params.put("金币", "1000-9999");
                    } else if (money <= 49999) {
                        params.put("金币", "10000-49999");
                    } else if (money <= 99999) {
                        params.put("金币", "50000-99999");
                    } else if (money <= 499999) {
                        params.put("金币", "100000-499999");
                    } else if (money <= 999999) {
                        params.put("金币", "500000-999999");
                    } else if (1000000 <= money) {
                        params.put("金币", "1000000-");
                    }
                    // Rebinds the adapter of the open tab to the newly received list, because
                    // refresh replaced the list objects it held.
                    if (tabMode == 0) {
                        giftAdapter.setMode(tabMode);
                        giftAdapter.setGifts(gifts);
                    } else if (tabMode == 1) {
                        giftAdapter.setMode(tabMode);
                        giftAdapter.setGifts(vipGifts);
                    } else {
                        propAdapter.updateGifts(props);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化
     */
    @Override
    public void init() {
        TextView titleText = (TextView) findViewById(R.id.tv_nav_title);
        titleText.setText(R.string.card_user_sucess_gift);
        Button backButton = (Button) findViewById(R.id.btn_nav_left);
        navListener = new NavClickListener();
        backButton.setOnClickListener(navListener);
        listView = (ListView) findViewById(R.id.lv_gift_photo);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_gift);
        refreshView.setOnHeaderRefreshListener(this);
        moneyText = (TextView) findViewById(R.id.tv_gift_money);
        // The adapter starts bound to the initial empty gifts list. Later responses replace that
        // field, so the list is handed over again in showTabByKey and the handler.
        giftAdapter = new GiftGridAdapter(gifts, GiftActivity.this);
        listView.setAdapter(giftAdapter);
        giftAdapter.notifyDataSetChanged();

        // Props have not been loaded at this point. The adapter gets the real list through
        // updateGifts, either in showTabByKey or in the handler.
        propAdapter = new PropGridAdapter(this, props);

        PreferenceUtils.loadUser(ShowSelfApp.getInstance()
                .getApplicationContext()).getGender();
        params.put("性别", 0 + "");
        String[] mTitleGift = {"礼物包", "会员包", "道具包"};
        EnCustomTabView customTabView_friend = (EnCustomTabView) findViewById(R.id.custom_tab_view_friend);
        // The tab view counts from 0, so tabIndex 1 selects the first title, "礼物包".
        customTabView_friend.setTabs(mTitleGift, tabIndex - 1);
        customTabView_friend.setTabListener(new EnCustomTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(EnCustomTabView customTabView, int tabIndex) {
                // Converts the tab view's zero-based index back to the one-based number that
                // switchTab maps to a key.
                switchTab(tabIndex + 1);
            }
        });
        // Binds the first tab's adapter before any data arrives, so the list has an adapter while
        // the first load runs.
        switchTab(tabIndex);
    }

    /**
     * 切换菜单
     *
     * @param i
     */
    private void switchTab(int i) {
        // Maps the one-based tab number to the key that showTabByKey matches: 1 is "gift", 2 is
        // "vip" and 3 is "packsack".
        String key = null;
        switch (i) {
            case 1:
                key = "gift";
                break;
            case 2:
                key = "vip";
                break;
            case 3:
                key = "packsack";
                break;
            case 4:
                break;
            default:
                break;
        }
        showTabByKey(key);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift);
        init();
        // Starts the first load. The list request uses only the paging fields, not the extras read
        // below.
        refreshView.startHeaderRefresh();
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getInt returns 0 when "fuid" is absent, so the send request would then carry
        // target 0.
        targetUserId = bundle.getInt("fuid");
        if (bundle.containsKey("from")) {
            fromType = bundle.getInt("from");
        }
        if (bundle.containsKey("gift")) {
            giftFlag = bundle.getInt("gift");
        }
        imageLoader = ImageLoader.getInstance(this);
    }

    /**
     * 获取礼物列表
     */
    private void requestGiftList(int start, int recordCnt) {
        // Sends the paging values as "startindex" and "recordnum". The reply comes back through
        // refresh() under the same code, 10053.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("startindex", start);
        params.put("recordnum", recordCnt);
        ServiceRequest request = new ServiceRequest(10053, params);
        addTask(request, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Empties and drops both gift lists before the base class tears the activity down.
        if (gifts != null) {
            gifts.clear();
            gifts = null;
        }
        if (vipGifts != null) {
            vipGifts.clear();
            vipGifts = null;
        }
        super.onDestroy();
    }

    /**
     * 开始下拉刷新
     *
     * @param view 下拉刷新view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Every pull reloads the first page of all three lists and the balance.
        requestGiftList(startIndex, pageSize);
    }

    /**
     * Handles only the back button, which closes this screen.
     */
    private class NavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_nav_left) {
                finish();
            }

        }
    }

    // 送礼
    private void sendGift(int fuid, String gids, int type, String note) {
        // The type picks the kind of item sent: the dialogs pass 0 for ordinary gifts, 101 for VIP
        // gifts and 102 for props. gids is the item id as text, and note is always empty from the
        // shown callers. The reply is handled in refresh() under code 10057.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", fuid);
        params.put("type", type);
        params.put("gids", gids);
        params.put("note", note);
        ServiceRequest request = new ServiceRequest(10057, params);
        addTask(request, getApplicationContext());
    }

    /**
     * 按关键字切换视图
     *
     * @param key
     */
    private void showTabByKey(String key) {
        // tabMode is set here because the handler, the dialogs and the send buttons all branch on
        // it. Tabs 0 and 1 share giftAdapter, changing only its mode and list. Tab 2 swaps in
        // propAdapter.
        if (key.endsWith("gift")) {
            tabMode = 0;
            listView.setAdapter(giftAdapter);
            giftAdapter.setMode(tabMode);
            giftAdapter.setGifts(gifts);
        } else if (key.endsWith("vip")) {
            tabMode = 1;
            listView.setAdapter(giftAdapter);
            giftAdapter.setMode(tabMode);
            giftAdapter.setGifts(vipGifts);
        } else if (key.endsWith("packsack")) {
            tabMode = 2;
            listView.setAdapter(propAdapter);
            propAdapter.updateGifts(props);
        }
    }

    /**
     * 显示余额不足的对话框
     *
     * @param msg
     */
    private void showSendGiftAlert(String msg) {
        // A positive answer opens the product purchase screen, where the user can top up.
        UserActionListener listener = new UserActionListener() {
            @Override
            public void userAction(boolean result) {
                if (result == true) {
                    ProductNavigator.openProducts(GiftActivity.this);
                }
            }
        };
        Utils.showCustomDialog(this, this.getString(R.string.send_gift_alert),
                msg, getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                listener, true);
    }

    /**
     * 礼物点击事件
     *
     * @param position 位置
     * @param gift     礼物
     */
    public void onGiftItemClick(int position, Gift gift) {
        UserLoginPrefs uinfo = UserLoginPrefs.getInstance();
        if (gift.getGiftId() == 9999) {// 竞拍礼物
            Intent intent = new Intent(getApplicationContext(), AuctionActivity.class);
            intent.putExtra("fuid", targetUserId);
            intent.putExtra("gid", 9999);
            // The image is read from the ordinary gift list at the clicked position and passed to
            // the auction screen together with the target user.
            intent.putExtra("gift_image", gifts.get(position).getImage());
            startActivity(intent);

        } else {
            if (uinfo.getVip() < gift.getVipLevel()) {// vip礼物，vip等级低提示vip等级不够
                UserActionListener listener = new UserActionListener() {
                    @Override
                    public void userAction(boolean result) {
                        if (result == true) {
                            Intent intent = new Intent(getApplicationContext(), VIPActivity.class);
                            startActivity(intent);
                        }

                    }
                };
                Utils.showCustomDialog(this, this.getString(R.string.send_gift_alert),
                        getString(R.string.vip_level_alert1), getString(R.string.negative),
                        getResources().getColor(R.color.custom_dialog_negative),
                        getString(R.string.positive),
                        getResources().getColor(R.color.custom_dialog_positive),
                        listener, true);
                return;
            } else {
                showGiftDialog(gift);
            }
        }

    }

    /**
     * Applies the same VIP-level check as gift clicks, but to a prop. For example, a user at VIP 1
     * clicking goods with vipLevel 2 is offered the VIP page, and no prop dialog opens.
     */
    public void onPropItemClick(int position, GoodsInfo goods) {
        UserLoginPrefs uinfo = UserLoginPrefs.getInstance();
        if (uinfo.getVip() < goods.getVipLevel()) {// vip礼物，vip等级低提示vip等级不够
            UserActionListener listener = new UserActionListener() {
                @Override
                public void userAction(boolean result) {
                    if (result == true) {
                        Intent intent = new Intent(getApplicationContext(), VIPActivity.class);
                        startActivity(intent);
                    }
                }
            };
            Utils.showCustomDialog(this, this.getString(R.string.send_gift_alert),
                    getString(R.string.vip_level_alert1), getString(R.string.negative),
                    getResources().getColor(R.color.custom_dialog_negative),
                    getString(R.string.positive),
                    getResources().getColor(R.color.custom_dialog_positive),
                    listener, true);
        } else {
            showPropDialog(goods);
        }

    }

    /**
     * 礼物说明
     *
     * @param gift
     */
    public void showGiftDialog(final Gift gift) {
        // Reuses the prop dialog layout and hides its renewal and gold views. The description
        // depends on the open tab: ordinary gifts show price, beauty and red-ticket values, while
        // VIP gifts show price and the added service time. In tab 2 the text is left unset.
        final PopupDialog dialog = new PopupDialog();
        View view = View.inflate(this, R.layout.show_prop_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(gift.getImage(), imageView);
        TextView title = (TextView) view.findViewById(R.id.tv_content);
        title.setText(gift.getName());
        TextView tv_renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        TextView tv_gold = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        tv_gold.setVisibility(View.GONE);
        tv_renewals.setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.show_prop_descr);
        if (tabMode == 0) {
            tv.setText("价格:" + gift.getMoney() + "\n美丽+" + gift.getBeautyValue() + "\n红票+" + gift.getWeathValue());
        } else if (tabMode == 1) {
            tv.setText("价格:" + gift.getMoney() + "\n" + getString(R.string.service_time_add) + gift.getDesc());
        }
        tv.setGravity(Gravity.CENTER);
        Button bt = (Button) view.findViewById(R.id.bt_buy);
        bt.setText("赠送");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves id, name and image before sending, because refresh() reads them back for
                // the result intent when the send succeeds.
                if (tabMode == 0) {
                    //普通礼物
                    giftId = gift.getGiftId();
                    giftName = gift.getName();
                    giftImage = gift.getImage();
                    sendGift(targetUserId, giftId + "", 0, "");
                } else if (tabMode == 1) {
                    //vip礼物
                    giftId = gift.getGiftId();
                    giftName = gift.getName();
                    giftImage = gift.getImage();
                    sendGift(targetUserId, giftId + "", 101, "");
                }
                // The dialog closes as soon as the request is queued, whatever the server later
                // answers.
                dialog.cancel();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.showDialogWithOffset(this, view, 1f, Gravity.CENTER,
                R.style.anim_sclae_inout_style);

    }

    /**
     * 道具说明
     *
     * @param goods
     */
    public void showPropDialog(final GoodsInfo goods) {
        // Builds the same dialog for a prop, with a description showing price plus validity period
        // and unit.
        final PopupDialog dialog = new PopupDialog();
        View view = View.inflate(this, R.layout.show_prop_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(goods.getImage(), imageView);
        TextView title = (TextView) view.findViewById(R.id.tv_content);
        title.setText(goods.getName());
        TextView tv_renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        TextView tv_gold = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        tv_gold.setVisibility(View.GONE);
        tv_renewals.setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.show_prop_descr);
        tv.setText("价格:" + goods.getMoney() + "\n" + getString(R.string.service_time_add) +
                goods.getValid() + goods.getUnit());
        tv.setGravity(Gravity.CENTER);
        Button bt = (Button) view.findViewById(R.id.bt_buy);
        bt.setText("赠送");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabMode == 2) {
                    //道具
                    giftId = goods.getAdminPid();
                    giftName = goods.getName();
                    giftImage = goods.getImage();
                    sendGift(targetUserId, giftId + "", 102, "");
                }
                dialog.cancel();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.showDialogWithOffset(this, view, 1f, Gravity.CENTER,
                R.style.anim_sclae_inout_style);

    }

    @Override
    public void refresh(Object... params) {
        // Runs for every response, including send replies, so the pull-to-refresh header is always
        // closed here.
        RequestDispatcher.unregisterActivity(this);
        refreshView.completeHeaderRefresh();
        // params[0] is the request code and params[1] the response map. A null map skips all
        // handling.
        int key = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> object = (HashMap<Object, Object>) params[1];
        if (object != null) {
            int errorCode = (Integer) object.get(NetConfig.StatusCodeKey);
            String errorMsg = (String) object.get(NetConfig.MessageKey);
            switch (key) {
                case 10053:
                    if (errorCode == 0) {
                        // These fields now point to new list objects that the adapters do not yet
                        // hold. The handler rebinds them. HashMap.get gives null for any key the
                        // response lacks.
                        gifts = (List<Gift>) object.get("gifts");
                        vipGifts = (List<Gift>) object.get("vip");
                        props = (List<GoodsInfo>) object.get("props");
                        // The balance is parsed only when a non-empty value is present. Otherwise
                        // the previous balance is kept.
                        if (object.get("money") != null && !TextUtils.isEmpty(object.get("money").toString())) {
                            money = Integer.parseInt((String) object.get("money"));
                        }
                        // Hands the UI update to the main-thread handler, which refreshes the
                        // balance text and the open tab.
                        Message msg = new Message();
                        msg.what = 10;
                        handler.sendMessage(msg);

                    } else {
                        Utils.showToast(this, errorMsg);
                    }
                    break;
                case 10057:
                    if (errorCode == 0) {
                        //发送成功
                        Utils.showToast(this, errorMsg);
                        // Example: opened with from=1, a successful send reloads the lists and
                        // balance. Opened with any other value, it may return the item when
                        // giftFlag is 1, and then closes.
                        if (fromType != DEFAULT_FROM) {
                            if (giftFlag == 1) {
                                Intent i = getIntent();
                                i.putExtra("giftid", giftId);
                                i.putExtra("giftName", giftName);
                                i.putExtra("giftImage", giftImage);
                                setResult(Activity.RESULT_OK, i);
                            }
                            finish();

                        } else {
                            refreshView.startHeaderRefresh();
                        }

                    } else if (errorCode == -300 || errorCode == -310) {// 余额不足
                        // Shows the balance alert, whose positive button leads to the purchase
                        // screen.
                        showSendGiftAlert(errorMsg);
                    } else {
                        Utils.showToast(this, errorMsg);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the lists and balance each time the activity returns from the stopped state.
        refreshView.startHeaderRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
