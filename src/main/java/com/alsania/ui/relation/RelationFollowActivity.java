/*
 * Shows a paged list of the users that the profile in the "id" extra follows. Pages are fetched
 * with request 10015 and "type" 2, and the reply also handles 10052 relation changes. onCreate
 * reads the extras, runs init to wire the title, PraiseAdapter, footer and scroll listener, then
 * starts a header refresh for the first page. Scrolling to the bottom requests the page at
 * startIndex. refresh, called with each reply, appends the page or updates a row and then replays
 * any pull-down deferred during loading. The flags loading, hasMore and refreshPending keep at
 * most one page request in flight.
 */
package com.alsania.ui.relation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.PraiseAdapter;
import com.alsania.domain.ShowInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelationFollowActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Rows shown by the adapter. It is cleared only by a reply for offset 0 and grows by each
     * page, so startIndex follows its size.
     */
    private List<ShowInfo> friends = new ArrayList<>();
    private ListView listView;
    private PraiseAdapter adapter;
    private int userId;

    private Bundle arguments;
    /**
     * Profile whose follows are listed, from the "id" extra; matching the signed-in user switches
     * title and adapter mode.
     */
    private int targetId;
    private TextView titleView;
    private Button backButton;
    private PullToRefreshView refreshView;
    /**
     * Message 1 is posted by refresh after rows are added, and the adapter redraws on this
     * handler's looper.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };
    private LoadingMoreView footerLoader;
    private View footerView;
    /**
     * 滚动状态
     */
    private int scrollState;
    /**
     * 关注偏移下标
     */
    private int startIndex = 0;
    /**
     * 关注每页大小
     */
    private int pageSize = 20;
    /**
     * 还有更多关注
     */
    private boolean hasMore = true;
    /**
     * 正在加载关注
     */
    private boolean loading = false;
    /**
     * 关注加载中时下拉, 等回复后再刷新
     */
    private boolean refreshPending = false;
    /**
     * 被改变关注状态的下标
     */
    private int position;
    /**
     * 修改关注状态的类型
     */
    private int changeType;

    /**
     * 加载更多
     */
    private void loadFollows(int uid, int startindex, int recordnum) {
        // Gate shared by scrolling and pull-down. loading stays true until refresh receives a
        // reply.
        if (hasMore && !loading) {
            loading = true;
            // Footer state 0 for the first page, state 1 while a later page loads.
            if (startindex == 0) {
                footerLoader.setLoadState(0);
            } else {
                footerLoader.setLoadState(1);
            }
            ServiceRequest request = null;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", uid);
            // "type" 2 asks for followed users under the same action 10015 that the fans screen
            // uses with type 1.
            params.put("type", 2);
            params.put("startindex", startindex);
            params.put("recordnum", recordnum);
            request = new ServiceRequest(10015, params);
            this.addTask(request, this);
        }
    }


    /**
     * 下拉刷新,下标从0开始
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting hasMore lets a refresh reload after the last page was reached.
        // While a page is in flight the offset is kept, and the refresh runs once that reply is in.
        if (loading) {
            refreshPending = true;
            return;
        }
        startIndex = 0;
        hasMore = true;
        loadFollows(targetId, startIndex, pageSize);
    }

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new BackClickListener());
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        // When the viewed profile is the signed-in user, "my follow" is shown and the adapter gets
        // true; otherwise it gets false.
        if (PreferenceUtils.loadUser(this).getUserId() == targetId) {
            titleView.setText(R.string.my_follow);
            adapter = new PraiseAdapter(this, friends, this, true);
        } else {
            titleView.setText(R.string.ta_follow);
            adapter = new PraiseAdapter(this, friends, this, false);
        }
        footerLoader = new LoadingMoreView(this);
        footerView = footerLoader.inflateView();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_relation_follow);
        listView = (ListView) findViewById(R.id.lv_relation_follow_rank);
        // The footer goes in before setAdapter so it is part of the list, and it counts toward
        // totalItemCount in onScroll.
        listView.addFooterView(footerView);
        refreshView.setOnHeaderRefreshListener(this);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible position equals the last position while the list is
                // moving. Example: first 0, visible 21, total 21 gives 20 == 20 and requests the
                // page at startIndex.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    loadFollows(targetId, startIndex, pageSize);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saved so onScroll only loads during a touch scroll or fling, not while the list
                // is idle.
                RelationFollowActivity.this.scrollState = scrollState;
            }
        });
    }

    /**
     * 按钮事件
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_nav_left) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relation_follow_tab);
        //获取上一个Activity传过来的用户ID
        Intent intent = getIntent();
        arguments = intent.getExtras();
        // Defaults to 0 when the "id" extra is absent.
        targetId = arguments.getInt("id");
        if (arguments.containsKey("userId")) {
            userId = arguments.getInt("userId");
        }
        // refreshView is assigned inside init, so init must run before the refresh is started.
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

    @Override
    public void refresh(Object... params) {
        // Cleared for every reply of either action, together with ending the header animation and
        // unregistering from RequestDispatcher.
        loading = false;
        refreshView.onHeaderRefreshComplete();
        RequestDispatcher.unregisterActivity(this);
        int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> state = (HashMap<String, Object>) params[1];
        if (state != null) {
            int code = (Integer) state.get(NetConfig.StatusCodeKey);
            String message = (String) state.get(NetConfig.MessageKey);
            switch (action) {
                case 10015:
                    // On any other code the toast shows the server message and the list is left as
                    // it was.
                    if (code == NetConfig.DefaultCode) {
                        // Offset 0 means a first load or a refresh, so the old rows are replaced
                        // instead of appended.
                        if (startIndex == 0) {
                            friends.clear();
                        }
                        List<ShowInfo> list = (List<ShowInfo>) state.get("friends");
                        if (list != null) {
                            friends.addAll(list);
                            // Fewer than pageSize rows means the end was reached: footer state 2
                            // and no further loads until a refresh resets hasMore.
                            if (list.size() < pageSize) {
                                footerLoader.setLoadState(2);
                                hasMore = false;
                            } else {
                                footerLoader.setLoadState(0);
                                hasMore = true;
                            }
                            // Advances by the rows received, for example 20 after one full page,
                            // so the next request continues from there.
                            startIndex += list.size();
                            Message msgs = new Message();
                            msgs.what = 1;
                            handler.sendMessage(msgs);
                        } else {
                            // A success without a "friends" list is treated as the end of the
                            // list.
                            footerLoader.setLoadState(2);
                            hasMore = false;
                        }
                    } else {
                        Utils.showToast(RelationFollowActivity.this, message);
                    }
                    break;
                case 10052:
                    // Both the default code and -770 apply the local relation change.
                    if (code == NetConfig.DefaultCode || code == -770) {
                        int oldRelation = friends.get(position).getRelation();
                        int newRelation = oldRelation;
                        // changeType 1 turns relation 1 into 3 and 0 into 2; changeType 2 turns 3
                        // into 1 and 2 into 0. Other values stay the same.
                        switch (changeType) {
                            case 1:
                                switch (oldRelation) {
                                    case 1:
                                        newRelation = 3;
                                        break;
                                    case 0:
                                        newRelation = 2;
                                        break;
                                }
                                break;
                            case 2:
                                switch (oldRelation) {
                                    case 3:
                                        newRelation = 1;
                                        break;
                                    case 2:
                                        newRelation = 0;
                                        break;
                                }
                                break;
                        }
                        friends.get(position).setRelation(newRelation);
                        adapter.notifyDataSetChanged();

                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
        // Runs a pull-down that came in while a page was loading, now that the gate is open again.
        if (refreshPending) {
            refreshPending = false;
            onHeaderRefresh(refreshView);
        }
    }

}
