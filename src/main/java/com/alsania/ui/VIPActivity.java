/*
 * Shows the VIP screen, a header with the user's VIP description, info and owned VIP rows above a
 * list of VIP entries. Both are filled from the reply to request 10078, sent with the user's
 * gender on every header refresh. Every reply goes through refresh, which switches on the request
 * code in params[0] and reads the result map in params[1]. Besides the list load, refresh handles
 * a purchase confirmation (10079, sent from showBuyConfirm), a reply carrying type, retmsg and vip
 * (10080), and one whose retmsg is handed to the Alipay PayTask on a worker thread (10076).
 * payHandler brings the payment outcome back to the main thread and turns its resultStatus into a
 * success or failure toast.
 */
package com.alsania.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.VipBoardAdapter;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VipOwnItem;
import com.alsania.domain.VipInfo;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.PullToRefreshView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VIPActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener {

    private Button backButton;

    private PullToRefreshView refreshView;
    /**
     * Set by onHeaderRefresh and cleared at the top of refresh for a reply of any request code,
     * not only 10078.
     */
    private boolean loading;

    private UserInfo currentUser;

    private ListView vipListView;
    /**
     * This is the same list object given to vipAdapter, so filling it and then notifying the
     * adapter updates the rows.
     */
    private List<VipInfo> vips = new ArrayList<VipInfo>();
    private VipBoardAdapter vipAdapter;
    /**
     * Added as the list header and kept GONE until a successful 10078 reply makes it visible.
     */
    private LinearLayout headerView;

    private TextView descView;
    private TextView infoView;
    private LinearLayout myVipContainer;

    /**
     * Used only by fillVipInfo: the value from iconUrlProvider.getChatReplay(vipId, 0) is passed
     * to imageLoader.displayImage for each owned row's icon.
     */
    ImageLoader imageLoader;
    FoxMessageDao iconUrlProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_content);
        this.init();

    }

    @Override
    public void init() {
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        iconUrlProvider = FoxMessageDao.getInstance();

        TextView titleTextView = (TextView) findViewById(R.id.tv_nav_title);
        titleTextView.setText(getString(R.string.vip_service));
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VIPActivity.this.finish();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        vipListView = (ListView) findViewById(R.id.lv_vip_content);
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.vip_content_header, null);
        headerView.setVisibility(View.GONE);
        vipListView.addHeaderView(headerView);
        vipAdapter = new VipBoardAdapter(this, vips, null);
        vipListView.setAdapter(vipAdapter);

        descView = (TextView) headerView.findViewById(R.id.tv_vip_desc);
        infoView = (TextView) headerView.findViewById(R.id.tv_vip_info);
        myVipContainer = (LinearLayout) headerView
                .findViewById(R.id.ll_vip_content_myvip);

        // The user must be loaded before startHeaderRefresh, because onHeaderRefresh reads its
        // gender.
        currentUser = PreferenceUtils.loadUser(this);
        refreshView.startHeaderRefresh();
    }

    /**
     * vips is set to null here, so any refresh() that arrives late skips the list update.
     */
    @Override
    protected void onDestroy() {
        if (vips != null) {
            vips.clear();
            vips = null;
        }
        // The adapter is released after its backing list has been emptied and detached.
        if (vipAdapter != null)
            vipAdapter.release();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each time the activity returns from the stopped state, the header and list are requested
        // again.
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

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // While a list request is pending, further pulls do nothing, because refresh clears the
        // flag only when a reply arrives.
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("gender", currentUser.getGender());
            ServiceRequest request = new ServiceRequest(
                    10078, params);
            // The reply comes back through refresh with what equal to 10078.
            addTask(request, this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // These three steps run for every reply, before the null check, so any reply ends the
        // refresh indicator and the loading dialog.
        loading = false;
        refreshView.onHeaderRefreshComplete();
        Utils.dismissLoading(this);
        int what = (Integer) params[0];
        HashMap<Object, Object> resultMap = (HashMap<Object, Object>) params[1];
        // A null result map skips every branch, leaving only the reset steps above.
        if (resultMap != null) {
            Integer statusCode = (Integer) resultMap
                    .get(NetConfig.StatusCodeKey);
            String message = (String) resultMap.get(NetConfig.MessageKey);
            switch (what) {
                case 10078:
                    if (statusCode == 0) {
                        fillVipInfo(resultMap);

                        // The local vips shadows the field. The adapter's cachedViews are cleared
                        // together with the list, so rows are rebuilt for the new entries.
                        List<VipInfo> vips = (List<VipInfo>) resultMap.get("vips");
                        if (vips != null && this.vips != null) {
                            this.vips.clear();
                            vipAdapter.cachedViews.clear();
                            this.vips.addAll(vips);
                        }
                        // The header is shown and the adapter notified even when the reply carries
                        // no vips list.
                        headerView.setVisibility(View.VISIBLE);
                        vipAdapter.notifyDataSetChanged();
                    } else
                        Utils.showToast(this, message);
                    break;
                case 10080:
                    if (statusCode == 0) {
                        // With status 0 and type 1, the data is reloaded, the returned vip value
                        // is stored in UserLoginPrefs and a toast is shown. Any other type shows
                        // retmsg in a prompt that can open the product screen. A non-zero status
                        // shows nothing.
                        int type = (Integer) resultMap.get("type");
                        String val = (String) resultMap.get("retmsg");
                        int vip = (Integer) resultMap.get("vip");
                        if (type == 1) {
                            refreshView.startHeaderRefresh();
                            UserLoginPrefs.getInstance().setVip(vip);
                            Utils.showToast(this, getString(R.string.buy_success));
                        } else {
                            showPromptDialog(val);
                        }
                    }
                    break;
                case 10079:
                    // The server message is toasted whatever the status. Only status 0 reloads the
                    // header and list so they reflect the purchase.
                    Utils.showToast(this, message);
                    if (statusCode == 0) {
                        refreshView.startHeaderRefresh();
                    }
                    break;
                case 10076:
                    // The flag is cleared on any 10076 reply. ret 0 starts the payment; any other
                    // or missing ret shows retmsg in a recharge alert, and a non-zero status
                    // toasts the server message instead.
                    isPaying = false;
                    if (statusCode == 0) {
                        Integer ret = (Integer) resultMap.get("ret");
                        final String retMsg = (String) resultMap.get("retmsg");
                        if (ret != null && ret == 0) {
                            // PayTask.pay blocks until the payment flow ends, so it runs on a new
                            // thread and reports back through payHandler.
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // 构造PayTask 对象
                                    String note = URLDecoder.decode(retMsg);
                                    PayTask alipay = new PayTask(
                                            VIPActivity.this);
                                    // 调用支付接口
                                    String result = alipay.pay(note, true);

                                    // what = 1 matches the only case payHandler handles.
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            // Any earlier progress dialog is closed first, and the new one is
                            // stored so payHandler can dismiss it when the result arrives.
                            dismissProgressDialog();
                            progressDialog = showProgressDialog(
                                    VIPActivity.this, null,
                                    getString(R.string.paying), false, true);
                            return;
                        } else {
                            showRechargeAlert(retMsg);
                        }
                    } else
                        Utils.showToast(this, message);
                    break;
            }
        }
    }

    /**
     * buyDesc is only the dialog's message text. The positive button sends request 10079 with the
     * item id, and refresh handles its reply.
     */
    private void showBuyConfirm(String buyDesc, final int vid) {
        Utils.showDialog(this, getString(R.string.prompt), buyDesc,
                getString(R.string.negative), getResources().getColor(
                        R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(
                        R.color.custom_dialog_positive), new UserActionListener() {

                    @Override
                    public void userAction(boolean positiveAction) {
                        if (positiveAction) {
                            HashMap<Object, Object> params = new HashMap<Object, Object>();
                            params.put("vid", vid);
                            ServiceRequest request = new ServiceRequest(
                                    10079, params);
                            addTask(request, VIPActivity.this);
                        }
                    }
                }, true);
    }

    /**
     * Reads curr_desc, info, owns and btn_show from a successful 10078 reply and fills the header
     * views with them.
     */
    private void fillVipInfo(HashMap<Object, Object> resultMap) {
        descView.setText((String) resultMap.get("curr_desc"));
        infoView.setText((String) resultMap.get("info"));
        @SuppressWarnings("unchecked")
        List<VipOwnItem> vipItems = (List<VipOwnItem>) resultMap.get("owns");
        int buttonShowType = (Integer) resultMap.get("btn_show");

        // Rows are rebuilt only for a non-empty owns list, and the container is emptied first so
        // repeated refreshes do not stack duplicates. An empty or absent list leaves the previous
        // rows in place.
        if (vipItems != null && vipItems.size() > 0) {
            myVipContainer.removeAllViews();
            int size = vipItems.size();
            for (int i = 0; i < size; i++) {
                View view = View.inflate(this, R.layout.vip_mine_item, null);
                ImageView iconView = (ImageView) view
                        .findViewById(R.id.iv_vip_content_vip_icon);
                TextView descView = (TextView) view
                        .findViewById(R.id.tv_vip_content_desc);
                TextView buyButton = (TextView) view.findViewById(R.id.tv_vip_btn);
                // vipId and payCode are final so the click listener can use them. payCode becomes
                // the confirmation text in showBuyConfirm.
                final int vipId = vipItems.get(i).getId();
                imageLoader.displayImage(iconUrlProvider.getChatReplay(vipId, 0),
                        iconView);
                descView.setText(vipItems.get(i).getDescription());
                final String payCode = vipItems.get(i).getPayCode();
                // btn_show 1 shows the buy button with the item's button text, and 2 hides it. Any
                // other value leaves the button as the layout defines it.
                if (buttonShowType == 1) {
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setText(vipItems.get(i).getButtonText());
                    buyButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showBuyConfirm(payCode, vipId);
                        }
                    });
                } else if (buttonShowType == 2) {
                    buyButton.setVisibility(View.GONE);
                }
                myVipContainer.addView(view);
            }
        }
    }

    /**
     * Cleared whenever a 10076 reply reaches refresh.
     */
    boolean isPaying;

    /**
     * Confirming opens the product screen through ProductNavigator with the application context;
     * cancelling does nothing.
     */
    private void showPromptDialog(String content) {
        Utils.showDialog(this, getString(R.string.prompt), content,
                getString(R.string.negative), getResources().getColor(
                        R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(
                        R.color.custom_dialog_positive), new UserActionListener() {

                    @Override
                    public void userAction(boolean positiveAction) {
                        if (positiveAction) {
                            ProductNavigator.openProducts(getApplicationContext());
                        }
                    }
                }, true);
    }

    /**
     * Shows only a positive button, with no negative text and a null listener.
     */
    private void showRechargeAlert(String content) {
        Utils.showDialog(this, getString(R.string.recharge_alert), content,
                null, 0, getString(R.string.positive), getResources()
                        .getColor(R.color.custom_dialog_positive), null, true);
    }

    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.obj holds the raw string returned by PayTask.pay on the worker thread.
                String result = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        dismissProgressDialog();
                        // 判断resultStatus 为“9000”则代表支付成功
                        String resultStatus = result.substring(
                                result.indexOf("resultStatus={")
                                        + "resultStatus={".length(),
                                result.indexOf("};memo=")).trim();
                        boolean success = result.contains("success=\"true\"");
                        if ("9000".equals(resultStatus) && success) {
                            Utils.showToast(VIPActivity.this,
                                    getString(R.string.recharge_success));
                        } else {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                            Utils.showToast(VIPActivity.this,
                                    getString(R.string.recharge_fail));
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The one progress dialog tracked during a payment. It is set in the 10076 branch and closed
     * by dismissProgressDialog.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Builds and shows a new dialog each call and returns it without storing it, so the caller
     * must keep the reference for later dismissal.
     */
    public ProgressDialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                             boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing when no dialog is tracked, and clears the reference after dismissing so a
     * second call is harmless. Exceptions from dismiss are logged rather than thrown.
     */
    void dismissProgressDialog() {
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
