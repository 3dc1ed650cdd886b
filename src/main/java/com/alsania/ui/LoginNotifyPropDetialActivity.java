/*
 * Shows one prop's details and a list of PropUser rows, loaded by request 10086 keyed on the
 * admin_pid extra. Tapping a row's buy button sends request 10084 with that row's id as fuid.
 * onCreate and onRestart call startHeaderRefresh on the view whose header listener is
 * onHeaderRefresh, which resets startIndex and queues the load. refresh handles both replies,
 * clears the flag that keeps a single request in flight, and rebinds the header and list. When
 * stock is zero, the buy button opens the store page instead.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.PropUser;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * 道具详情预览
 */
public class LoginNotifyPropDetialActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    private TextView propNameView;
    private TextView propSellView;
    private ImageView propImage;
    private RelativeLayout detailLayout;
    ImageLoader imageLoader;
    private ImageView vipImage;
    private TextView attentionView;
    private ListView userListView;
    private View footerView;
    private LoadingMoreView footerLoader;

    private GoodsInfo propInfo;
    private List<PropUser> personList;
    /**
     * Reset to 0 by onHeaderRefresh and sent as start_index.
     */
    private int startIndex;
    /**
     * Sent as record_num and compared with the reply's list size to decide hasMore.
     */
    private int recordNum;
    /**
     * Shared guard for giftProp and loadPropUsers. While a request is pending, a second call is
     * dropped; refresh clears it first.
     */
    private boolean loading;
    private UserInfo currentUser;
    /**
     * From the "admin_pid" extra (0 when absent). It is the key for both requests.
     */
    private int adminPid;
    private PullToRefreshView refreshView;
    /**
     * Starts true and is recomputed from each 10086 reply. bindPropDetail uses it to pick footer
     * state 2 or 0.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prop_detial_login_notify);
        adminPid = getIntent().getIntExtra("admin_pid", 0);
        currentUser = PreferenceUtils.loadUser(getApplicationContext());
        init();
        // Obtained before the first refresh starts, because bindPropDetail and getView draw with
        // it.
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        refreshView.startHeaderRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * getCount returns 0 while personList is null, so the list can be attached before data
     * arrives. Recycled rows reuse their ViewHolder, and listeners are reassigned on each bind so
     * a reused row acts on its current item.
     */
    private BaseAdapter propUserAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return personList == null ? 0 : personList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {
            ViewHolder holder = null;
            View view = v;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.prop_login_list_item, null);
                holder.image = (ImageView) view.findViewById(R.id.iv_prop_image);
                holder.name = (TextView) view.findViewById(R.id.tv_prop_name);
                holder.sell = (TextView) view.findViewById(R.id.tv_prop_sell);
                holder.buyButton = (Button) view.findViewById(R.id.btn_buy);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final PropUser prop = personList.get(position);

            // Tapping the row image opens CardActivity with that row's id.
            imageLoader.displayImage(prop.getImageUrl(), holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(), CardActivity.class);
                    intent.putExtra("id", prop.getId());
                    startActivity(intent);
                }
            });
            holder.name.setText(prop.getName());
            // Text is the remaining-label string followed by the remaining number and the row's
            // unit.
            holder.sell.setText(getString(R.string.product_info_remain) + prop.getRemainNum() + prop.getUnit());

            holder.buyButton.setOnClickListener(new BuyClickListener(prop.getId()));

            return view;
        }

        class ViewHolder {
            ImageView image;
            TextView name, sell;
            Button buyButton;
        }
    };

    @Override
    public void init() {
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.product_info);

        Button backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        detailLayout = (RelativeLayout) findViewById(R.id.rl_prop_detial);
        propImage = (ImageView) findViewById(R.id.iv_prop_image);
        vipImage = (ImageView) findViewById(R.id.iv_prop_vip);
        propNameView = (TextView) findViewById(R.id.tv_prop_name);
        propSellView = (TextView) findViewById(R.id.tv_prop_sell);
        attentionView = (TextView) findViewById(R.id.tv_attention_users);
        userListView = (ListView) findViewById(R.id.lv_prop_users);
        footerLoader = new LoadingMoreView(this);
        footerView = footerLoader.inflateView();

        userListView.addFooterView(footerView);

        userListView.setAdapter(propUserAdapter);

        propNameView.setTextColor(getResources().getColor(R.color.ccapl_black));
        propSellView.setTextColor(getResources().getColor(R.color.ccapl_black));
        attentionView.setTextColor(getResources().getColor(R.color.ccapl_black));
    }

    /**
     * Runs only when a 10086 reply carries a non-null prop. It shows the header and attention
     * label that start hidden, loads the VIP badge only for a nonzero level, and refreshes the
     * list.
     */
    private void bindPropDetail() {
        imageLoader.displayImage(propInfo.getImage(), propImage);
        propNameView.setText(propInfo.getName());
        propSellView.setText(getString(R.string.product_info_remain) + propInfo.getOwnNum() + getString(R.string.unit_a));
        detailLayout.setVisibility(View.VISIBLE);
        attentionView.setVisibility(View.VISIBLE);
        if (propInfo.getVipLevel() != 0) {
            imageLoader.displayImage(FoxMessageDao.getInstance().getChatReplay(propInfo.getVipLevel(), 0), vipImage);
        }
        propUserAdapter.notifyDataSetChanged();
        // Footer state 2 means more rows may follow; 0 means the last reply returned a short page.
        if (hasMore) {
            footerLoader.setLoadState(2);
        } else {
            footerLoader.setLoadState(0);
        }
    }

    /**
     * Keeps the row's id. The stock check reads propInfo at click time, so the latest reply
     * decides between the no-stock dialog and the gift request.
     */
    private class BuyClickListener implements View.OnClickListener {
        int propId;

        public BuyClickListener(int pid) {
            propId = pid;
        }

        @Override
        public void onClick(View v) {
            if (propInfo.getOwnNum() <= 0) {//如果没有库存，提示购买
                showNoStockDialog();
            } else {
                giftProp(propId);
            }
        }
    }

    /**
     * Sends admin_pid, the current uid and the row's id as fuid under code 10084. Ignored while
     * another request is pending.
     */
    private void giftProp(int propId) {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> parameters = new HashMap<>();
            parameters.put("admin_pid", adminPid);
            parameters.put("uid", currentUser.getUid());
            parameters.put("fuid", propId);
            ServiceRequest mServiceRequest = new ServiceRequest(10084, parameters);
            addTask(mServiceRequest, this);
        }
    }

    /**
     * The listener opens the store page with the current propInfo without checking the confirmed
     * flag.
     */
    private void showNoStockDialog() {
        Utils.showCustomDialog(this, null, getString(R.string.product_info_none), null, 0, getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

                    @Override
                    public void userAction(boolean confirmed) {
                        Intent intent = new Intent(getApplicationContext(), StorePropDetialActivity.class);
                        intent.putExtra("prop", propInfo);
                        startActivity(intent);
                    }
                }, true);
    }

    /**
     * Reloads when the screen comes back, for example after the store page.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshView.startHeaderRefresh();
    }

    private void loadPropUsers() {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> parameters = new HashMap<>();
            parameters.put("admin_pid", adminPid);
            parameters.put("start_index", startIndex);
            parameters.put("record_num", recordNum);
            ServiceRequest mServiceRequest = new ServiceRequest(10086, parameters);
            addTask(mServiceRequest, this);
        }
    }

    /**
     * Every reply clears loading, unregisters from RequestDispatcher and ends the header
     * animation. A successful 10086 returns before the toast. A successful 10084 starts another
     * refresh and still shows the server message. Failures toast, and unknown codes return
     * silently.
     */
    @Override
    public void refresh(Object... params) {
        loading = false;

        RequestDispatcher.unregisterActivity(this);
        refreshView.completeHeaderRefresh();
        int what = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        // The result map is cast without a null check, unlike LoadingActivity.refresh.
        int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
        String msg = (String) result.get(NetConfig.MessageKey);
        switch (what) {
            case 10086:
                if (statusCode == 0) {
                    propInfo = (GoodsInfo) result.get("prop");
                    personList = (List<PropUser>) result.get("persons");
                    // For example, with recordNum 20, a reply of 20 rows gives hasMore true, 12
                    // rows gives false, and a null list gives false.
                    if (personList != null && personList.size() >= recordNum) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    if (propInfo != null) {
                        bindPropDetail();
                    }
                    return;
                }
                break;
            case 10084:
                if (statusCode == 0) {
                    refreshView.startHeaderRefresh();
                }
                break;

            default:
                return;
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always restarts from index 0, so each refresh replaces personList with the first page.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startIndex = 0;
        loadPropUsers();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
