/*
 * Shows a paged list of users tied to the profile in the "id" extra. Pages come from request 10015
 * with "type" 1, and a row's follow state can be changed through request 10052. onCreate reads the
 * extras, init builds the title, adapter, footer and listeners, and a header refresh then loads
 * the first page. Scrolling to the bottom asks for the next page from startIndex. refresh handles
 * every reply: it appends a page or rewrites one row's relation, redraws the footer, and replays a
 * pull-down that came in mid-load. loading, hasMore, startIndex and refreshPending are shared by
 * these paths and allow one page request at a time.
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
import com.alsania.adapter.RelationFansAdapter;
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

public class RelationFansActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Read from the optional "userId" extra in onCreate; stays 0 when the extra is absent.
     */
    private int userId;
    /**
     * Backing list handed to the adapter. A page at offset 0 replaces it and later pages append,
     * so after each successful page its size equals startIndex.
     */
    private List<ShowInfo> friends = new ArrayList<>();
    private ListView listView;

    private Bundle arguments;
    /**
     * Profile whose fans are listed, from the "id" extra. init compares it with the signed-in user
     * to pick the title and the adapter's last argument.
     */
    private int targetId;
    private TextView titleView;
    private Button backButton;
    private PullToRefreshView refreshView;
    private RelationFansAdapter adapter;
    /**
     * Read from the optional "currentType" extra; left at 0 when absent.
     */
    public int currentType;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. Message 1,
     * posted by refresh after a page is appended, makes the adapter redraw.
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

    /**
     * 加载更多布局
     */
    private LoadingMoreView footerLoader;
    private View footerView;
    /**
     * 滚动状态
     */
    private int scrollState;
    /**
     * 粉丝开始下标
     */
    private int startIndex = 0;
    /**
     * 粉丝每页大小
     */
    private int pageSize = 20;
    /**
     * 粉丝还有更多
     */
    private boolean hasMore = true;
    /**
     * 粉丝正在加载中
     */
    private boolean loading = false;
    /**
     * 粉丝加载中时下拉, 等回复后再刷新
     */
    private boolean refreshPending = false;
    /**
     * 被改变关注状态的下标
     */
    private int position;
    /**
     * 改变关注状态时传送数据
     */
    private int type;


    /**
     * 更新底部布局加载更多状态
     */
    private void updateFooter() {
        // Footer state 0 while more pages remain and 2 once the last page is in; the adapter is
        // notified afterwards.
        if (hasMore) {
            footerLoader.setLoadState(0);
        } else {
            footerLoader.setLoadState(2);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载粉丝
     *
     * @param uid        uid
     * @param startindex 开始下标
     * @param recordnum  每页大小
     */
    private void loadFans(int uid, int startindex, int recordnum) {
        // Only one page request at a time, and none after a short page. refresh clears loading
        // when any reply arrives.
        if (hasMore && !loading) {
            loading = true;
            // Offset 0 is a first load or a refresh and keeps footer state 0; any later offset
            // shows state 1 while that page is fetched.
            if (startindex == 0) {
                footerLoader.setLoadState(0);
            } else {
                footerLoader.setLoadState(1);
            }
            ServiceRequest request = null;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", uid);
            params.put("type", 1);
            params.put("startindex", startindex);
            params.put("recordnum", recordnum);
            // refresh switches on 10015 to find this reply; "type" 1 selects this list, while the
            // follow screen sends 2 with the same action.
            request = new ServiceRequest(10015, params);
            this.addTask(request, this);
        }
    }

    /**
     * 改变关注状态
     *
     * @param type     类型
     * @param fuid     fuid
     * @param position position
     */
    public void changeFollowState(int type, int fuid, int position) {
        // position and type are kept in fields because refresh reads them when the 10052 reply
        // arrives, to find the row and the direction of change.
        this.position = position;
        this.type = type;
        ServiceRequest serviceRequest = null;
        // Nothing is sent while a page request is in flight.
        if (!loading) {
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", fuid);
            params.put("type", type);
            serviceRequest = new ServiceRequest(10052, params);
            this.addTask(serviceRequest, getApplicationContext());
        }
    }

    /**
     * 下拉刷新,初始化数据
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting hasMore lets the load pass its gate even after the last page was reached.
        // While a page is in flight the offset is kept, and the refresh runs once that reply is in.
        if (loading) {
            refreshPending = true;
            return;
        }
        startIndex = 0;
        hasMore = true;
        loadFans(targetId, startIndex, pageSize);
    }

    @Override
    public void init() {
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new BackClickListener());
        // Equal ids mean the signed-in user is viewing their own fans. The title and the adapter's
        // boolean argument follow that.
        if (PreferenceUtils.loadUser(this).getUserId() == targetId) {
            titleView.setText(R.string.my_fans);
            adapter = new RelationFansAdapter(this, friends, this, true);
        } else {
            adapter = new RelationFansAdapter(this, friends, this, false);
            titleView.setText(R.string.ta_fans);
        }
        footerLoader = new LoadingMoreView(this);
        footerView = footerLoader.inflateView();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_fan_relation);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_relation_fan_rank);
        // Added before setAdapter, which older Android versions require for footers; the footer
        // row is also counted in the totalItemCount that onScroll sees.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last row, footer included, and the list
                // is not idle. Example: first 15, visible 6, total 21 gives 20 == 20, so the next
                // page is requested.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    loadFans(targetId, startIndex, pageSize);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Kept so onScroll can ignore layout-time callbacks that arrive while the list is
                // idle.
                RelationFansActivity.this.scrollState = scrollState;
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
        setContentView(R.layout.relation_fans_tab);
        //获取上一个Activity传过来的用户ID
        Intent intent = getIntent();
        arguments = intent.getExtras();
        // Bundle.getInt gives 0 when "id" is missing.
        targetId = arguments.getInt("id");
        if (arguments.containsKey("currentType")) {
            currentType = arguments.getInt("currentType");
        }
        if (arguments.containsKey("userId")) {
            userId = arguments.getInt("userId");
        }
        // init must come first: it assigns refreshView, which the next line uses.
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
        // Done for every reply, including 10052 ones, before the payload is read, so a failed or
        // empty reply still frees the load gate.
        loading = false;
        RequestDispatcher.unregisterActivity(this);
        refreshView.onHeaderRefreshComplete();
        int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> state = (HashMap<String, Object>) params[1];
        if (state != null) {
            // Status code and message are read for both actions; a code other than the expected
            // one only shows the message as a toast.
            int code = (Integer) state.get(NetConfig.StatusCodeKey);
            String message = (String) state.get(NetConfig.MessageKey);
            switch (action) {
                case 10015:
                    if (code == NetConfig.DefaultCode) {
                        // A reply for offset 0 replaces the list, so a refresh does not duplicate
                        // rows.
                        if (startIndex == 0) {
                            friends.clear();
                        }
                        List<ShowInfo> list = (List<ShowInfo>) state.get("friends");
                        if (list != null) {
                            friends.addAll(list);
                            // A short page ends paging. Example: 20 rows keep hasMore true; 7 rows
                            // set it false and footer state 2.
                            if (list.size() < pageSize) {
                                footerLoader.setLoadState(2);
                                hasMore = false;
                            } else {
                                footerLoader.setLoadState(0);
                                hasMore = true;
                            }
                            // The next request starts after the rows already held: 0, then 20,
                            // then 40 for full pages.
                            startIndex += list.size();
                            Message msgs = new Message();
                            msgs.what = 1;
                            handler.sendMessage(msgs);
                        } else {
                            // A success with no "friends" list also ends paging.
                            footerLoader.setLoadState(2);
                            hasMore = false;
                        }
                    } else {
                        Utils.showToast(RelationFansActivity.this, message);
                    }
                    break;
                case 10052:
                    // -770 is handled the same as the default success code here.
                    if (code == NetConfig.DefaultCode || code == -770) {
                        int oldRelation = friends.get(position).getRelation();
                        int newRelation = oldRelation;
                        // type 1 maps relation 1 to 3 and 0 to 2; type 2 maps 3 to 1 and 2 to 0.
                        // Any other pair leaves the value unchanged. Example: type 2 on a row
                        // holding 3 stores 1.
                        switch (type) {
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
        // Runs after either action, so the footer always reflects hasMore as it now stands.
        updateFooter();
        // A pull-down ignored while loading runs now that loading is false, resetting startIndex
        // to 0.
        if (refreshPending) {
            refreshPending = false;
            onHeaderRefresh(refreshView);
        }
    }

}
