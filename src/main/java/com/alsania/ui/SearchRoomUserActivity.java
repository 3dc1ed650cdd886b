/*
 * Searches users by keyword and pages the results into one list with pull-to-refresh and
 * scroll-to-end loading. search sends the keyword with the current offset startIndex, and
 * onUserListLoaded replaces or appends users and updates the footer, title and divider. Each
 * search takes a number from searchSeq, and a response whose number is no longer the latest is
 * dropped, so a new query can start while an older one is still pending. sendFriendTask queues a
 * separate task whose result comes back through messageHandler to refresh.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.leisi.ui.R;
import com.alsania.adapter.RelationPraseAdapter;
import com.alsania.domain.MembersResult;
import com.alsania.domain.UserBrief;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchRoomUserActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener {
    private EditText searchEdit;
    private ListView listView;
    private PullToRefreshView refreshView;
    private LoadingMoreView footer;
    private View footerView;
    private RelationPraseAdapter adapter;
    private TextView tabTitle;
    private TextView divider;
    /**
     * Rows shown by the adapter; cleared only when a response arrives while startIndex is 0.
     */
    private ArrayList<UserBrief> users = new ArrayList<>();
    private boolean hasNext = true;
    private boolean loading = false;
    private int startIndex = 0;
    /**
     * Incremented for each search request; each callback compares its captured value with this one
     * to skip responses from superseded requests.
     */
    private int searchSeq = 0;
    private int currentUserId;

    // Arguments of the most recent friend request
    private int pendingType;
    /**
     * Both pending fields are overwritten on every sendFriendTask call, even when the task is not
     * sent.
     */
    private int pendingArg;

    @Override
    public void init() {
        currentUserId = PreferenceUtils.loadUser(this).getUserId();
        searchEdit = (EditText) findViewById(R.id.et_search_key);
        searchEdit.setHint("输入用户昵称或艾丁ID");
        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFromInput(searchEdit);
                }
                return true;
            }
        });

        tabTitle = (TextView) findViewById(R.id.tv_search_tab);
        divider = (TextView) findViewById(R.id.tv_devider_searchuser);
        // The divider stays hidden until a search succeeds.
        divider.setVisibility(View.GONE);
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        findViewById(R.id.btn_nav_right).setOnClickListener(this);
        findViewById(R.id.search_edit_close).setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_search);
        listView = (ListView) findViewById(R.id.lv_search_content);
        footer = new LoadingMoreView(this);
        footerView = footer.inflateView();
        ((TextView) footerView.findViewById(R.id.tv_search_no_hint)).setText(R.string.search_not_find_anchor);
        listView.addFooterView(footerView);
        adapter = new RelationPraseAdapter(SearchRoomUserActivity.this, this, SearchRoomUserActivity.this, users);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OnScrollListener() {
            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible position is the last item, footer row
                // included, and only after the scroll state has left idle at least once.
                if (scrollState != SCROLL_STATE_IDLE
                        && (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)
                        && hasNext && !loading) {
                    search();
                }
            }
        });
        // No header refresh is started here, so the list stays empty until the user searches.
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_room_user);
        init();
    }

    @Override
    public void onClick(View v) {
        if (Utils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_nav_left:
                onBackPressed();
                break;
            case R.id.btn_nav_right:
                // The button itself provides the window token used to hide the keyboard.
                searchFromInput(v);
                break;
            case R.id.search_edit_close:
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Unlike the room screen, this clears the loading guard directly, so a pull-down starts a
        // new first-page request even while another is pending; the searchSeq check then discards
        // the older response.
        startIndex = 0;
        hasNext = true;
        loading = false;
        search();
    }


    /**
     * Receives messages forwarded by messageHandler, including the reply to the 10052 task queued
     * by sendFriendTask. A null map returns before the footer is updated. A status of
     * NetConfig.DefaultCode or -770 restarts the header refresh, and the message is shown as a
     * toast.
     */
    @Override
    public void refresh(Object... params) {
        loading = false;
        refreshView.onHeaderRefreshComplete();
        int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map == null)
            return;
        int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
        String message = (String) map.get(NetConfig.MessageKey);
        switch (action) {
            case 10052:
                if (statusCode == NetConfig.DefaultCode || statusCode == -770) {
                    refreshView.startHeaderRefresh();
                }
                Utils.showToast(this, message);
                break;
        }
        refreshFooter();
    }

    private void refreshFooter() {
        footer.setLoadState(hasNext ? 0 : 2);
        adapter.notifyDataSetChanged();
    }

    private void search() {
        if (loading) return;

        String key = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            Utils.showToast(this, R.string.content_cannot_benull);
            refreshView.onHeaderRefreshComplete();
            return;
        }

        if (startIndex == 0) {
            footer.setLoadState(0);
        } else {
            footer.setLoadState(1);
        }
        loading = true;
        // Captures this request's number; any later call to search raises searchSeq and makes this
        // response stale.
        final int seq = ++searchSeq;
        RequestParams param = new RequestParams();

        String url = BaseHttpRequest.transform(NetConfig.SearchUserPath, 0);

        MembersResult resultBean = new MembersResult();

        param.putParam("keyword", key);
        param.putParam("type", 1);
        param.putParam("startindex", startIndex);
        param.putParam("recordnum", 20);

        BaseHttpRequest request = new BaseHttpRequest(url, param, resultBean, SearchRoomUserActivity.this);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object t) {
                HashMap<Object, Object> map = (HashMap<Object, Object>) t;
                // A stale response returns without closing the indicator or clearing loading; the
                // newer request's callback does that.
                if (seq != searchSeq) return;
                onUserListLoaded(map);
            }
        });
    }

    /**
     * A null map only closes the indicator and releases the guard. Status 0 shows the title and
     * divider, replaces the list when startIndex is 0 and otherwise appends, and advances the
     * offset by the page size (20, then 40). Any other status shows the empty footer and toasts
     * the message.
     */
    private void onUserListLoaded(HashMap<Object, Object> result) {
        refreshView.onHeaderRefreshComplete();
        loading = false;
        if (result == null) {
            return;
        }

        int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
        String message = (String) result.get(NetConfig.MessageKey);
        if (statusCode == 0) {
            tabTitle.setText("搜索结果");
            divider.setVisibility(View.VISIBLE);
            tabTitle.setVisibility(View.VISIBLE);
            @SuppressWarnings("unchecked")
            List<UserBrief> usersNew = (List<UserBrief>) result.get("members");
            if (startIndex == 0) {
                users.clear();
            }
            if (usersNew != null && !usersNew.isEmpty()) {
                users.addAll(usersNew);
                startIndex += usersNew.size();
            }

            // Expects is_next as a boxed integer; only 1 keeps paging on.
            if ((int) result.get("is_next") == 1) {
                hasNext = true;
            } else {
                hasNext = false;
            }
            if (hasNext) {
                footer.setLoadState(0);
            } else {
                if (users != null && users.size() > 0) {
                    footer.setLoadState(2);
                    divider.setVisibility(View.VISIBLE);
                } else {
                    // An empty final result hides the title but leaves the divider visible, as set
                    // above.
                    tabTitle.setVisibility(View.GONE);
                    footer.showEmpty(R.drawable.fish_nothing, "抱歉，未找到相关用户...", 167);
                }
            }
            adapter.updateAnchors(users);
        } else {
            footer.showEmpty(R.drawable.fish_nothing, "抱歉，未找到相关用户...", 167);
            Utils.showToast(SearchRoomUserActivity.this, message);
        }
    }

    private void searchFromInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // A fresh query always starts at offset 0 and clears the guard, so it may overlap a
        // pending page; the sequence check keeps only the newest response.
        startIndex = 0;
        loading = false;
        search();
    }

    @Override
    public void onDestroy() {
        // Clearing the handler makes handleMessage drop messages delivered after destruction.
        messageHandler = null;
        super.onDestroy();
    }

    /**
     * Queues task 10052 with the target fuid and type through addTask, passing messageHandler for
     * the reply. While a search page is loading it records its arguments and then returns without
     * sending.
     */
    public void sendFriendTask(int type, int fuid, int interchange) {
        this.pendingArg = interchange;
        this.pendingType = type;
        if (loading) {
            return;
        }
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("fuid", fuid);
        map.put("type", type);
        ServiceRequest request = new ServiceRequest(10052, map);
        addTask(request, this, messageHandler);

    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) return;
            // Forwards what, obj and arg1 to refresh as its three params.
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };
}
