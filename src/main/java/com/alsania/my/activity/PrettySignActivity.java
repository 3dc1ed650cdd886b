/*
 * Lists the AdminProp entries of the user whose id arrives in the intent and sends the server
 * requests that change or renew them. onCreate reads that id and the logged-in user, then init
 * wires the views and the adapter and sends request 20112 for the list. Every ServiceRequest goes
 * through addTask with the shared handler, whose messages end in refresh, which branches on the
 * request id. Replies replace prettyNumbers and push it to the adapter, and a successful renewal
 * (request 20111, behind a confirm dialog) triggers a fresh 20112 load. One
 * PrettySignClickListener serves the back button and the row buttons, since the adapter receives
 * it too.
 */
package com.alsania.my.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.AdminProp;
import com.alsania.domain.UserInfo;
import com.alsania.my.card.CardListAdapter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.AlterDialogView;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;

public class PrettySignActivity extends BaseActivity{

    private Button navLeftButton;
    private TextView titleText;
    private ListView prettyListView;
    /**
     * Starts as an empty list so the adapter has cards before the first reply. refresh replaces
     * this reference rather than filling it, so each new list must be pushed again through
     * adapter.setCards.
     */
    private ArrayList<AdminProp> prettyNumbers = new ArrayList<>();
    private UserInfo userInfo;
    private int userId;
    /**
     * Set to 1 only when the viewed id equals the logged-in uid, otherwise it stays 0. It is
     * handed to CardListAdapter in init.
     */
    private int selfFlag = 0;
    private CardListAdapter adapter;
    private  PrettySignClickListener navClickListener;
    private String noPrettyText;

    /**
     * Delivers the replies of tasks queued with addTask: what carries the request id and obj the
     * response map, in the order refresh reads them from params[0] and params[1].
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            int what = msg.what;
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motoring_more_layout);
        // A missing extra gives 0, which matches the logged-in user only if that user's uid is 0.
        userId = getIntent().getIntExtra("id",0);
        userInfo = PreferenceUtils.loadUser(this);
        navClickListener = new PrettySignClickListener();
        noPrettyText = getResources().getText(R.string.tex_no_pretty).toString();
        init();
    }

    @Override
    public void init() {
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        titleText = (TextView) findViewById(R.id.tv_nav_title);
        titleText.setText("我的靓号");
        titleText.setSelected(true);
        navLeftButton.setOnClickListener(navClickListener);
        prettyListView = (ListView) findViewById(R.id.lv_glory_user);
        // This runs before the adapter is built because the int is passed by value to its
        // constructor, so a later change here would not reach the adapter.
        if(userId == userInfo.getUid()){
            selfFlag = 1;
        }
        adapter = new CardListAdapter(this,selfFlag,navClickListener);
        prettyListView.setAdapter(adapter);
        adapter.setCards(prettyNumbers);
        loadPrettyList();
    }


    private void loadPrettyList() {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("uid", userId);
        // The reply to request 20112 is handled in refresh's 20112 case, which also adds the
        // empty-state footer when nothing comes back.
        addTask(new ServiceRequest(20112, hashMap), this, handler);
    }

    private void cancelPrettyNo(AdminProp adminProp) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("adminPropId", adminProp.getAdminPropId());
        addTask(new ServiceRequest(20111, hashMap), this, handler);
    }

    private void usePrettyNo(AdminProp adminProp) {
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("adminPropId", adminProp.getAdminPropId());
        ServiceRequest request = null;
        // A status of 0 selects request 20113 and any other status selects 20114. Both replies
        // share one refresh case that takes the new list from data.
        if (adminProp.getStatus() == 0) {
            request = new ServiceRequest(20113, hashMap);
        } else {
            request = new ServiceRequest(20114, hashMap);
        }
        addTask(request, this, handler);
    }

    /**
     * The confirm action opens the product screen and ignores rapid repeat taps.
     */
    private void showRechargeDialog(String message){
        Utils.showAlertDialog(this, getResources().getString(R.string.sweet_hint),
                message,
                getResources().getString(
                        R.string.get_money_free),
                new AlterDialogView.AlterDialogCallback() {
                    @Override
                    public void onAction() {
                        if(Utils.isFastDoubleClick())
                            return;
                        ProductNavigator.openProducts(PrettySignActivity.this);
                    }
                });
    }

    @Override
    public void refresh(Object... params) {
        // params[0] must be the Integer request id and params[1] the response map, and a null map
        // returns without feedback. The map must hold an Integer under StatusCodeKey, because
        // unboxing a missing one throws.
        int requestId = (Integer) params[0];
        HashMap<String, Object> httpResponse = (HashMap<String, Object>) params[1];
        if (httpResponse == null) {
            return;
        }
        int statuscode = (Integer) httpResponse.get(NetConfig.StatusCodeKey);
        String message = (String) httpResponse.get(NetConfig.MessageKey);
        switch (requestId) {
            case 20112:
                if (statuscode == 0) {
                    if (httpResponse.get("data") != null) {
                        prettyNumbers = (ArrayList<AdminProp>) httpResponse.get("data");
                        adapter.setCards(prettyNumbers);
                    }
                } else {
                    Utils.showToast(this, message);
                }
                // This runs after both success and failure. For example, a failed first load
                // leaves the initial empty list, so the footer with noPrettyText appears.
                if(prettyNumbers == null || prettyNumbers.size() == 0){
                    LoadingMoreView moreView = new LoadingMoreView(this);
                    prettyListView.addFooterView(moreView.inflateView());
                    moreView.showEmpty(R.drawable.fish_nothing, noPrettyText, 175);
                }
                break;
            case 20111:
                if (statuscode == 0) {
                    Utils.showToast(this, message);
                    // On success the whole list is reloaded with request 20112 rather than the row
                    // being edited in place.
                    loadPrettyList();
                } else if (statuscode == -300) { // 余额不足
                    showRechargeDialog(message);
                }
                else {
                    Utils.showToast(this, message);
                }
                break;
            case 20113:
            case 20114:
                if (statuscode == 0) {
                    if (httpResponse.get("data") != null) {
                        prettyNumbers = (ArrayList<AdminProp>) httpResponse.get("data");
                        adapter.setCards(prettyNumbers);
                    }
                } else {
                    Utils.showToast(this, message);
                }
                break;
        }

    }

    private class PrettySignClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every tap, including back, is dropped when Utils.isFastDoubleClick reports a rapid
            // repeat.
            if(Utils.isFastDoubleClick())
                return;
            switch (v.getId()) {
                case R.id.user_card_motoring_use1:
                case R.id.user_card_motoring_use2:
                    // Each row button must carry its AdminProp as the view tag. The paired ids
                    // ending in 1 and 2 share one action.
                    AdminProp tag = (AdminProp) v.getTag();
                    usePrettyNo(tag);
                    break;
                case R.id.user_card_motoring_cancleuser1:
                case R.id.user_card_motoring_cancleuser2: {
                    // When this returns true, the flow stops here before any dialog is shown.
                    if (ArmyDialogs.checkPatriarchalMode(PrettySignActivity.this))
                        return;
                    final AdminProp adminProp = (AdminProp) v.getTag();
                    // The dialog shows the item's name and duration. Request 20111 is sent only
                    // from the confirm callback, which has its own double-tap guard.
                    Utils.showConfirmDialog(PrettySignActivity.this, "确定续费靓号 ",
                            adminProp.getName(),
                            "" + adminProp.getDuration(),
                            new AlterDialogView.AlterDialogCallback() {
                                @Override
                                public void onAction() {
                                    if(Utils.isFastDoubleClick())
                                        return;
                                    cancelPrettyNo(adminProp);
                                }
                            },
                            null);
                    break;
                }
                case R.id.btn_nav_left:
                    finish();
                    break;
                default:
                    break;
            }

        }
    }
}
