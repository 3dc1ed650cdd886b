/*
 * Searches users by keyword, loads results a page of pageSize rows at a time, and shows them in a
 * list with a load-more footer and pull-to-refresh. A search starts from the nav-right button or a
 * header pull, which both reset startIndex to 0, or from scrolling to the list's end while more
 * pages remain. search() queues request 1007 through addTask with the handler, and the handler
 * passes each reply to refresh(). refresh() replaces or extends the list, moves startIndex forward
 * and sets hasMore and the footer state. The loading flag allows only one request in flight at a
 * time.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.SearchUserAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    private View footerView;
    private LoadingMoreView loadMoreFooter;
    private SearchUserAdapter adapter;
    private EditText searchKey;
    private TextView searchTab;
    private PullToRefreshView refreshView;
    private ListView listView;
    private ArrayList<ShowInfo> users = new ArrayList<ShowInfo>();
    /**
     * Set false by refresh() once a page returns fewer than pageSize rows or none; the scroll
     * listener only asks for another page while this is true.
     */
    private boolean hasMore = true;
    /**
     * True from the moment search() queues a request until refresh() gets the reply; search()
     * returns at once while it is set, so repeated scroll events cannot send duplicate page
     * requests.
     */
    private boolean loading = false;
    private int pageSize = 20;
    /**
     * Offset of the next page to request. 0 means a new search whose reply replaces the list;
     * after two full pages of 20 rows it is 40.
     */
    private int startIndex = 0;
    private android.os.Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            // The message's what, obj and arg1 become params[0], params[1] and params[2] of
            // refresh(), which reads the first as the request code and the second as the result
            // map.
            refresh(msg.what, msg.obj, msg.arg1);
        }

    };

    private void search() {
        if (loading)
            return;
        String key = searchKey.getText().toString().trim();
        // An empty or whitespace-only keyword shows a toast and ends any pull animation here,
        // because no request is sent and so no reply will call refresh().
        if (TextUtils.isEmpty(key)) {
            com.alsania.utils.Utils.showToast(this, R.string.content_cannot_benull);
            refreshView.onHeaderRefreshComplete();
            return;
        }
        // The footer gets state 0 for a new search and state 1 when a following page is being
        // fetched.
        if (startIndex == 0)
            loadMoreFooter.setLoadState(0);
        else
            loadMoreFooter.setLoadState(1);
        // Set before addTask, so scroll events that arrive before the reply are dropped by the
        // check at the top.
        loading = true;
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // Request code 1007 is the value refresh() switches on to recognise this reply.
        ServiceRequest request = new ServiceRequest(1007, params);
        params.put("recordnum", pageSize);
        params.put("startindex", startIndex);
        params.put("keyword", key);
        addTask(request, this, handler);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts from the first page, so its reply replaces the current
        // list.
        startIndex = 0;
        search();
    }

    @Override
    public void init() {
        searchKey = (EditText) findViewById(R.id.et_search_key);
        searchKey.setHint(R.string.search_hint_user);
        searchTab = (TextView) findViewById(R.id.tv_search_tab);
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        findViewById(R.id.btn_nav_right).setOnClickListener(this);
        findViewById(R.id.search_edit_close).setOnClickListener(this);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_search);
        listView = (ListView) findViewById(R.id.lv_search_content);
        loadMoreFooter = new LoadingMoreView(this);
        footerView = loadMoreFooter.inflateView();
        ((TextView) footerView.findViewById(R.id.tv_search_no_hint)).setText(R.string.search_not_find_user);
        listView.addFooterView(footerView);
        adapter = new SearchUserAdapter(this, users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row comes after the user rows, so a position at or past users.size()
                // is a tap on the footer and is ignored.
                if (users != null && users.size() > 0 && position < users.size()) {
                    int userId = users.get(position).getUid();
                    Intent intent = new Intent();
                    intent.putExtra("id", userId);
                    intent.setClass(SearchUserActivity.this, CardActivity.class);
                    startActivity(intent);
                }
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Starts at 0, the idle value, so onScroll calls made by layout before the user ever
            // scrolls do not load a page.
            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑动到底部时加载下一页
                if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    // The condition above holds when the last visible position is the last item,
                    // footer included; with 20 users plus the footer, totalItemCount is 21 and it
                    // fires once position 20 shows. startIndex is kept, so search() asks for the
                    // next page.
                    if (hasMore && !loading)
                        search();
                }
            }
        });
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_nav_left:
                onBackPressed();
                break;
            case R.id.btn_nav_right:
                // Hides the keyboard before a new search starts from the first page.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                startIndex = 0;
                search();
                break;
            case R.id.search_edit_close:
                // Only clears the text; the list keeps the last results.
                searchKey.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        init();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // Ends the pull animation and clears loading before anything else, so a null result or an
        // error status still lets the next search start.
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int requestCode = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        if (result != null) {
            int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
            String message = (String) result.get(NetConfig.MessageKey);
            switch (requestCode) {
                case 1007:
                    if (statusCode == 0) {
                        searchTab.setVisibility(View.VISIBLE);
                        searchTab.setText("搜索结果");
                        List<ShowInfo> list = (List<ShowInfo>) result.get("friends");
                        // A first-page reply replaces the list and later pages append to it.
                        if (startIndex == 0)
                            users.clear();
                        if (list != null && !list.isEmpty()) {
                            users.addAll(list);
                            // A page shorter than pageSize is the last one: with pageSize 20, a
                            // reply of 13 rows sets hasMore false and moves startIndex forward by
                            // 13.
                            if (list.size() < pageSize)
                                hasMore = false;
                            else
                                hasMore = true;
                            startIndex += list.size();
                        } else {
                            hasMore = false;
                        }
                        // The footer state follows what is left: 0 while more pages remain, 2 when
                        // all results are shown, and 4, with the result heading hidden, when the
                        // search found nobody.
                        if (hasMore == true) {  // 是否还有下一页
                            loadMoreFooter.setLoadState(0);
                        } else if (users != null && users.size() > 0) {
                            loadMoreFooter.setLoadState(2);
                        } else {
                            searchTab.setVisibility(View.GONE);
                            loadMoreFooter.setLoadState(4);
                        }
                        adapter.updateUsers(users);
                    } else {
                        // A non-zero status only shows the server's message; the list and
                        // startIndex stay as they were.
                        com.alsania.utils.Utils.showToast(SearchUserActivity.this, message);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
