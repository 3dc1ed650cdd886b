/*
 * Lists the voters of one activity in two tabs, paging them from the server into a list where
 * tapping a row opens that person's card. The tab buttons set tabType and call updateTabs, which
 * restyles the tabs and starts a header refresh; onHeaderRefresh and the scroll listener both go
 * through loadVoters, which sends request 10044 with the tab, activity id, target user and start
 * index. refresh appends each page, moves startIndex forward by the rows received and updates
 * hasMore. The loading and reloadPending flags keep one request in flight: a refresh pulled during
 * a load waits for that load to return, drops it and starts again from the first page.
 */
package com.alsania.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter.VoterAdapter;
import com.alsania.domain.PartnerInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.PathConfig;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动投票列表页
 */
public class ActivityVoterActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    private Button leftButton;// 回退按钮
    private Button allButton;// 总榜单
    private Button lastButton;
    private PullToRefreshView refreshView;
    private ListView listView;
    private int scrollState;
    private LoadingMoreView footer;
    private View footerView;
    private VoterAdapter adapter;

    private int tabType = 1;// 1：全部(默认)，2：lastButton 对应列表
    private List<PartnerInfo> voters = new ArrayList<PartnerInfo>();
    /**
     * Row offset of the next page: 0 for the first, then advanced by the size of each page
     * received.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    private int aid = 0;// 活动ID
    /**
     * Taken from the fuid extra and sent with every request.
     */
    private int targetUid;

    private boolean hasMore = true;
    private boolean loading = false;
    private boolean reloadPending = false;// 加载中刷新时，待当前请求返回后从第一页重新加载

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the tab already shown does nothing; switching changes tabType before
            // updateTabs starts the reload.
            switch (v.getId()) {
                case R.id.btn_activity_voters_left:
                    finish();
                    break;
                case R.id.btn_activity_voters_all:
                    if (tabType == 1)
                        return;
                    tabType = 1;
                    updateTabs();
                    break;
                case R.id.btn_activity_voters_last:
                    if (tabType == 2)
                        return;
                    tabType = 2;
                    updateTabs();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateTabs() {
        // The selected tab gets its select drawable and PathConfig.errorCode as text color, the
        // other one its deselect drawable and white text.
        if (tabType == 1) {
            allButton.setBackgroundResource(R.drawable.top_item_left_select);
            allButton.setTextColor(PathConfig.errorCode);
            lastButton.setBackgroundResource(R.drawable.top_item_right_deselect);
            lastButton.setTextColor(Color.WHITE);
        } else {
            allButton.setBackgroundResource(R.drawable.top_item_left_deselect);
            allButton.setTextColor(Color.WHITE);
            lastButton.setBackgroundResource(R.drawable.top_item_right_select);
            lastButton.setTextColor(PathConfig.errorCode);
        }
        // Every tab change, and the first call from onCreate, reloads the list through the header
        // refresh.
        refreshView.startHeaderRefresh();
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past voters.size() belong to the footer row and are ignored.
            if (position < voters.size()) {
                PartnerInfo info = voters.get(position);
                Intent intent = new Intent();
                intent.setClass(ActivityVoterActivity.this, CardActivity.class);
                intent.putExtra("id", info.getPartnerId());
                startActivity(intent);
            }
        }
    }

    private void finishLoading() {
        // Called after every handled answer: ends the header animation, sets footer state 0 while
        // more pages exist and 2 when not, and redraws the list.
        refreshView.onHeaderRefreshComplete();
        if (hasMore) {
            footer.setLoadState(0);
        } else {
            footer.setLoadState(2);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadVoters() {
        // The hasMore check lives here, so the scroll listener can call this without checking it.
        if (!hasMore || loading)
            return;
        loading = true;
        if (startIndex == 0) {
            footer.setLoadState(0);
        } else {
            footer.setLoadState(1);
        }
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("type", tabType);
        map.put("aid", aid);
        map.put("fuid", targetUid);
        map.put("startindex", startIndex);
        map.put("recordnum", pageSize);
        ServiceRequest request = new ServiceRequest(10044, map);
        addTask(request, this);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Paging state is reset first so that the reload, immediate or deferred, starts at offset
        // 0 with hasMore allowing it.
        startIndex = 0;
        hasMore = true;
        // A load is pending: mark the reload and let refresh start it when that answer arrives.
        if (loading) {
            reloadPending = true;
            return;
        }
        loadVoters();
    }

    @Override
    public void addTask(ServiceRequest request, Context responseContext) {
        super.addTask(request, responseContext);
    }

    @Override
    public void refresh(Object... params) {
        // Cleared first so that the deferred loadVoters below is not blocked.
        loading = false;
        int key = (Integer) params[0];
        // A 10044 answer arriving while a reload is pending was requested before the reset, so it
        // is dropped unread and the first page is requested again; finishLoading and unregistering
        // wait for the answer of that new request.
        if (key == 10044 && reloadPending) {
            reloadPending = false;
            loadVoters();
            return;
        }
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map != null) {
            int ret = (Integer) map.get(NetConfig.StatusCodeKey);
            String msg = (String) map.get(NetConfig.MessageKey);
            if (key == 10044) {
                if (ret == NetConfig.DefaultCode) {
                    // Offset 0 means a first page, so it replaces the list.
                    if (startIndex == 0) {
                        voters.clear();
                    }
                    List<PartnerInfo> list = (List<PartnerInfo>)map.get("voters");
                    if (list != null) {
                        voters.addAll(list);
                        // Example: 20 rows keep hasMore true and move startIndex from 0 to 20; a
                        // following page of 7 sets hasMore false and startIndex to 27.
                        if (list.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        startIndex += list.size();
                    } else {
                        hasMore = false;
                    }
                } else {
                    Utils.showToast(this, msg);
                }
            }
        }
        // Also reached with a null map or a failed status, so the header animation always stops.
        finishLoading();
        RequestDispatcher.unregisterActivity(this);
    }

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_activity_voters_left);
        allButton = (Button) findViewById(R.id.btn_activity_voters_all);
        lastButton = (Button) findViewById(R.id.btn_activity_voters_last);

        leftButton.setOnClickListener(tabClickListener);
        allButton.setOnClickListener(tabClickListener);
        lastButton.setOnClickListener(tabClickListener);

        footer = new LoadingMoreView(this);
        footerView = footer.inflateView();

        refreshView = (PullToRefreshView)findViewById(R.id.refresh_activity_voter);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView)findViewById(R.id.lv_activity_voter);
        // The footer row counts in totalItemCount, so scrolling it into view triggers loadVoters.
        listView.addFooterView(footerView);
        adapter = new VoterAdapter(this, voters);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ActivityVoterActivity.this.scrollState = scrollState;
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
                    return;
                int lastInScreen = firstVisibleItem + visibleItemCount - 1;
                // When the last visible row is the last item, loadVoters decides whether a fetch
                // is allowed.
                if (lastInScreen == (totalItemCount - 1)) {
                    loadVoters();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voters_act);

        // Expects the launching Intent to carry extras; aid and targetUid keep 0 when their keys
        // are absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("aid")) {
            aid = bundle.getInt("aid");
        }
        if (bundle.containsKey("fuid")) {
            targetUid = bundle.getInt("fuid");
        }
        init();
        // Styles tab 1 and starts the first load through the header refresh.
        updateTabs();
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
