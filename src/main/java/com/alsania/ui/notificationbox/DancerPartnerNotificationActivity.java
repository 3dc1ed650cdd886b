package com.alsania.ui.notificationbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.NotifBoxAdapter;
import com.alsania.domain.TrendItem;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GiftActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged list of dancer-partner trend notifications with pull-to-refresh and accept or decline
 * actions on each item.
 */
public class DancerPartnerNotificationActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private Button backButton;
    private TextView titleView;
    private ListView listView;
    private NotifBoxAdapter adapter;
    private List<TrendItem> items = new ArrayList<TrendItem>();
    private PullToRefreshView refreshView;
    private int scrollState;
    private LoadingMoreView footerHelper;
    private View footerView;
    private int startIndex = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Shared guard for both the list request and action requests: only one request is in flight at
     * a time, and refresh clears it whatever the outcome.
     */
    private boolean loading = false;
    private boolean refreshPending = false;

    @Override
    public void init() {
        backButton = (Button)findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.dp_activity);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DancerPartnerNotificationActivity.this.finish();
            }
            
        });
        footerHelper = new LoadingMoreView(this);
        footerView = footerHelper.inflateView();
        refreshView = (PullToRefreshView)findViewById(R.id.refresh_system_notification);
        refreshView.setOnHeaderRefreshListener(this);
        
        listView = (ListView)findViewById(R.id.lv_system_notification);
        listView.addFooterView(footerView);
        adapter = new NotifBoxAdapter(getApplicationContext(), items, itemClickListener);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DancerPartnerNotificationActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible,
                    int total) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // True when the last row, the footer included, is visible during a scroll or
                    // fling.
                    if (first + visible - 1 == total - 1) {
                        loadTrends();
                    }
                }
            }
            
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notification_act);
        init();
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
    
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each clickable view carries its TrendItem as a tag under the btn_action key, set by
            // the adapter.
            TrendItem item = (TrendItem) v.getTag(R.id.btn_action);
            int category = item.getCategory();
            Intent intent = null;
            switch (v.getId()) {
                case R.id.iv_avatar:
                    intent = new Intent(getApplicationContext(), CardActivity.class);
                    intent.putExtra("id", item.getFuid());
                    break;
                case R.id.btn_enable:
                    sendTrendAction(item.getFuid(), item.getTrendId(), 1);
                    break;
                case R.id.btn_disable:
                    // The same button either declines (type 2) for category 1 or opens the gift
                    // screen for categories 4 and 5; other categories do nothing.
                    if (category == 1) {
                        sendTrendAction(item.getFuid(), item.getTrendId(), 2);
                    } else if (category == 4) {
                        intent = new Intent(getApplicationContext(), GiftActivity.class);
                        intent.putExtra("fuid", item.getFuid());
                    } else if (category == 5) {
                        intent = new Intent(getApplicationContext(), GiftActivity.class);
                        intent.putExtra("fuid", item.getFuid());
                    }
                    break;
                case R.id.iv_small_avatar:
                    intent = new Intent(getApplicationContext(), CardActivity.class);
                    intent.putExtra("id", item.getOtherId());
                    break;
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
        
    };
    
    /**
     * Footer state 0 is used on the first page and 1 while appending; a request is sent only if
     * more data is expected and none is pending.
     */
    private void loadTrends() {
        if (hasMore && !loading) {
            loading = true;
            if (startIndex == 0) {
                footerHelper.setLoadState(0);
            } else {
                footerHelper.setLoadState(1);
            }
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", PreferenceUtils.loadUser(this).getUserId());
            params.put("startindex", startIndex);
            params.put("recordnum", pageSize);
            addTask(new ServiceRequest(10122, params), this);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull-down while a request is pending runs once that reply has come.
        if (loading) {
            refreshPending = true;
            return;
        }
        startIndex = 0;
        hasMore = true;
        loadTrends();
    }
    
    /**
     * Dropped if any request is in flight; on success the list is refreshed so the item's new
     * state is shown.
     */
    private void sendTrendAction(int fuid, int trendId, int type) {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", fuid);
            params.put("trend_id", trendId);
            params.put("type", type);
            addTask(new ServiceRequest(10123, params), this);
        }
    }

    private void updateFooter() {
        if (hasMore) {
            footerHelper.setLoadState(0);
        } else {
            footerHelper.setLoadState(2);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(Object... paramVarArgs) {
        // Cleared before any checks so a failed or empty reply does not leave paging blocked.
        loading = false;
        RequestDispatcher.unregisterActivity(this);
        refreshView.onHeaderRefreshComplete();
        int id = (Integer) paramVarArgs[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hashMap = (HashMap<String, Object>) paramVarArgs[1];
        if (hashMap != null) {
            int code = (Integer) hashMap.get(NetConfig.StatusCodeKey);
            String message = (String) hashMap.get(NetConfig.MessageKey);
            switch (id) {
                case 10123:
                    if (code == NetConfig.DefaultCode) {
                        refreshView.startHeaderRefresh();
                    } else {
                        Utils.showMessage(getApplicationContext(), message);
                    }
                    break;
                case 10122:
                    if (code == NetConfig.DefaultCode) {
                        if (startIndex == 0) {
                            items.clear();
                        }
                        @SuppressWarnings("unchecked")
                        List<TrendItem> list = (List<TrendItem>) hashMap.get("trends");
                        if (list != null) {
                            items.addAll(list);
                            if (list.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            // startIndex advances by the number received, e.g. 20 items from 40
                            // gives 60; a short page also ends paging.
                            startIndex += list.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Utils.showMessage(this, message);
                    }
                    break;
            }
        }
        // Runs after every reply, error or not, so the footer always leaves its loading state.
        updateFooter();
        if (refreshPending) {
            refreshPending = false;
            if (!loading) {
                onHeaderRefresh(refreshView);
            }
        }
    }
}
