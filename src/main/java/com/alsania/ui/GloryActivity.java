/*
 * Shows a paged list of auction records (request 10062). Pull-to-refresh reloads from the first
 * record, and scrolling to the end fetches the next page. The scroll listener, header refresh and
 * refresh() share startIndex, hasMore and loading. The loading flag stops overlapping requests,
 * and refresh() appends each page and advances startIndex. The footer shows load state 0 when more
 * pages remain, 1 while loading and 2 when the end is reached.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.GloryAdapter;
import com.alsania.domain.AuctionRecord;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 竞拍光荣榜
 */
public class GloryActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    private Button leftButton;
    private Button rightButton;
    private TextView titleText;
    private ListView userListView;
    private PullToRefreshView refreshView;
    private GloryAdapter userAdapter;//竞拍适配器
    private List<AuctionRecord> users = new ArrayList<AuctionRecord>();//竞拍用户列表
    private LoadingMoreView loadMoreFooter;//上拉加载更多
    private View footerView;//上拉加载更多View
    private boolean hasMore = true;//是否有更多用户
    private boolean loading = false;//是否加载中
    private int startIndex = 0;//开始索引
    private int pageSize = 20;//每页记录数
    /**
     * Last scroll state reported. onScroll loads more only while this is not idle, so layout
     * passes at rest do not trigger a page load.
     */
    private int scrollState;

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setBackgroundResource(R.drawable.glory_help_icon);
        rightButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_nav_title);
        titleText.setText(R.string.bright_crown);
        titleText.setSelected(true);
        leftButton.setOnClickListener(new NavClickListener());
        rightButton.setOnClickListener(new NavClickListener());
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_glory_user);
        refreshView.setOnHeaderRefreshListener(this);
        userListView = (ListView) findViewById(R.id.lv_glory_user);
        loadMoreFooter = new LoadingMoreView(this);
        footerView = loadMoreFooter.inflateView();
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        userListView.addFooterView(footerView);
        userAdapter = new GloryAdapter(this, users, 2);
        userListView.setAdapter(userAdapter);
        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Fires when the last visible position equals the last item index, with the footer
                // counted. Example: first 15, visible 6, total 21 gives 15+6-1 = 20, which equals
                // 21-1, so a load starts.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore) {
                    loadUsers();//加载数据
                    loadMoreFooter.setLoadState(1);
                }
            }
        });
        // The help button is hidden after setup. Its click listener stays attached, so making it
        // visible again restores the help action.
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glory_users);
        init();
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to 0 makes refresh() replace the list instead of appending to it.
        startIndex = 0;
        hasMore = true;
        loadMoreFooter.setLoadState(0);
        loadUsers();//加载数据
    }

    @Override
    public void refresh(Object... params) {
        // Cleared first, even for error replies, so the next page can always be requested.
        loading = false;
        int id = (Integer) params[0];
        HashMap<Object, Object> object = (HashMap<Object, Object>) params[1];
        if (object != null) {
            Integer errorCode = (Integer) object.get(NetConfig.StatusCodeKey);
            String errorMsg = (String) object.get(NetConfig.MessageKey);
            if (id == 10062) {
                if (errorCode == 0) {
                    if (startIndex == 0) {
                        users.clear();
                    }
                    List<AuctionRecord> auctionList = (List<AuctionRecord>) object.get("auctionlist");
                    if (auctionList != null) {
                        users.addAll(auctionList);
                        // Example with pageSize 20: a full page of 20 keeps hasMore true and moves
                        // startIndex to 20. A later page of 7 sets hasMore false and startIndex
                        // 27.
                        if (auctionList.size() < pageSize) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        startIndex += auctionList.size();
                    } else {
                        hasMore = false;
                    }
                } else {
                    Utils.showToast(this, errorMsg);
                }
            }
        }
        // Runs for every response, including errors and a null map, so the header and footer
        // always settle.
        userAdapter.updateList(users);
        finishRefresh();
        RequestDispatcher.unregisterActivity(this);
    }

    /**
     * 加载用户数据
     */
    private void loadUsers() {
        // Does nothing while a request is in flight or after the last page. This stops repeated
        // scroll events from sending duplicate requests.
        if (hasMore && !loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("startindex", startIndex);
            params.put("recordnum", pageSize);
            ServiceRequest request = new ServiceRequest(10062, params);
            addTask(request, this);
        }
    }

    /**
     * 结束刷新
     */
    private void finishRefresh() {
        refreshView.completeHeaderRefresh();
        // Footer state 0 means more pages can load, and 2 means the end of the list.
        if (hasMore) {
            loadMoreFooter.setLoadState(0);
        } else {
            loadMoreFooter.setLoadState(2);
        }
        userAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 导航栏点击事件处理类
     */
    private class NavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back closes the screen. The right button opens HtmlDisplayActivity with a help
            // title, currentType 2 and a fixed url extra.
            int id = v.getId();
            if (id == R.id.btn_nav_left) {
                finish();
            } else if (id == R.id.btn_nav_right) {
                Intent intent = new Intent();
                intent.setClass(GloryActivity.this, HtmlDisplayActivity.class);
                intent.putExtra("title", GloryActivity.this.getString(R.string.menu_help));
                intent.putExtra("currentType", 2);
                intent.putExtra("url", "www.help-portal.example");
                startActivity(intent);
            }
        }
    }
}
