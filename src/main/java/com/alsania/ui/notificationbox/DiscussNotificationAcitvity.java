/*
 * Shows a paged list of comment notifications. Pulling the header clears the list and asks for the
 * first page with request 10064, scrolling to the footer asks for the next page starting at the
 * current list size, and refresh appends each reply to comments. The loading flag lasts from
 * sending a request until its reply arrives, and hasMore stops paging once a reply brings fewer
 * than 20 items. A successful 10065 reply starts the header refresh again.
 */
package com.alsania.ui.notificationbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.CommentNotifyAdapter;
import com.alsania.domain.PhotoComment;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscussNotificationAcitvity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private Button backButton;
    private TextView titleView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private LoadingMoreView footerHelper;
    private View footerView;
    private CommentNotifyAdapter adapter;
    /**
     * Handed to the adapter; refresh appends to it and onHeaderRefresh clears it.
     */
    private List<PhotoComment> comments = new ArrayList<PhotoComment>();
    private int scrollState;
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True from loadComments until the next refresh call, whatever that reply holds.
     */
    private boolean loading;
    private BackClickListener backListener;

    /**
     * startindex and recordnum carry the paging window of request 10064; the reply comes back
     * through refresh.
     */
    private void loadComments(int startIndex, int pageSize) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("startindex", startIndex);
        params.put("recordnum", pageSize);
        loading = true;
        addTask(new ServiceRequest(10064, params), getApplicationContext());
    }

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(backListener);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.notification_my_discuss);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_notification_discuss);
        refreshView.setOnHeaderRefreshListener(this);
        footerHelper = new LoadingMoreView(this);
        footerView = footerHelper.inflateView();
        listView = (ListView) findViewById(R.id.lv_notification_discuss);
        listView.addFooterView(footerView);
        adapter = new CommentNotifyAdapter(this, comments);
        listView.setAdapter(adapter);
        // The first page is requested by starting the header refresh, not by calling loadComments
        // directly.
        refreshView.startHeaderRefresh();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DiscussNotificationAcitvity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (first + visible - 1 == total - 1) {
                        if (!hasMore || loading) {
                            return;
                        }
                        // Offset is the current list size, so a partly filled last page is not
                        // skipped; no second request is sent while one is pending.
                        loadComments(comments.size(), pageSize);
                        // The footer state is changed here when a page is requested; refresh
                        // changes it again once paging ends.
                        footerHelper.setLoadState(1);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_notification);
        backListener = new BackClickListener();
        init();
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
     * The header spinner and loading flag are reset before the reply is checked, so even a null or
     * failed reply lets the next scroll load again.
     */
    @Override
    public void refresh(Object... paramVarArgs) {
        refreshView.onHeaderRefreshComplete();
        loading = false;
        RequestDispatcher.unregisterActivity(this);
        int id = (Integer) paramVarArgs[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hashMap = (HashMap<String, Object>) paramVarArgs[1];
        if (hashMap == null)
            return;
        int code = (Integer) hashMap.get(NetConfig.StatusCodeKey);
        String message = (String) hashMap.get(NetConfig.MessageKey);
        switch (id) {
            case 10064:
                if (code == 0) {
                    @SuppressWarnings("unchecked")
                    List<PhotoComment> comms = (List<PhotoComment>) hashMap.get("comments");
                    // A null list shows a message but leaves hasMore true, so the next scroll to
                    // the bottom tries again.
                    if (comms == null) {
                        footerHelper.setLoadState(2);
                        Utils.showMessageRes(this, R.string.no_message);
                        return;
                    } else {
                        // A reply of 12 items is shorter than a page, so paging stops and those 12
                        // are still added to the list.
                        if (comms.size() < 20) {
                            hasMore = false;
                            footerHelper.setLoadState(2);
                        }
                    }
                    comments.addAll(comms);
                    adapter.setItems(comments);
                } else {
                    Utils.showMessage(this, message);
                }
                break;
            // A successful 10065 reply reloads the list from the start through the header refresh.
            case 10065:
                if (code == 0) {
                    refreshView.startHeaderRefresh();
                } else {
                    Utils.showMessage(this, message);
                }
                break;
        }
    }

    /**
     * List and paging are reset before the first page is asked for, so the reply replaces the old
     * items instead of extending them.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        comments.clear();
        hasMore = true;
        loadComments(0, pageSize);
    }

    /**
     * Shared back handler that finishes the activity only for the nav-left button's id.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_nav_left) {
                DiscussNotificationAcitvity.this.finish();
            }
        }

    }
}
