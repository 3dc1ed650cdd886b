/*
 * Shows a paged list of rooms for one theme, with a collapsible header above it and a loading
 * footer below. The theme id, title and starting offset arrive as intent extras written by
 * newIntent. Each page is queued as a THEME_ROOM task for 20 records from startIndex, and refresh
 * applies each answer by appending to the shared rooms list or replacing it. A pull-down refresh,
 * also started on every onResume, resets the offset to the theme's start and replaces the list,
 * while scrolling to the bottom loads the next page as long as hasMore is true.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.AnchorRoomAdapter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.RoomItem;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RoomListActivity extends BaseActivity implements AbsListView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView refreshView;
    private ListView listView;
    private AnchorRoomAdapter adapter;
    /**
     * The last state reported by onScrollStateChanged; 0 means the list is idle, and onScroll
     * loads more only when it is not.
     */
    private int scrollState;
    private int themeId;
    /**
     * Offset of the next page; it advances by the size of each non-empty page and is reset to
     * themeStartIndex on refresh.
     */
    private int startIndex = 0;
    private LoadingMoreView loadingFooter;
    private View footerView;
    private boolean hasMore = false;
    private boolean loading = false;
    private String title;
    /**
     * Offset the theme's list starts from, taken from the intent; a refresh returns here rather
     * than to 0.
     */
    private int themeStartIndex = 0;
    private View headerView;
    private MyViewPager bannerPager;
    private ArrayList<View> views = new ArrayList<>();
    private ImageView closeButton;
    private ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();
    /**
     * True when the next result should replace the list instead of extending it; it starts true so
     * the first load replaces.
     */
    private boolean refreshing = true;
    /**
     * Request type for theme room pages; refresh ignores results of any other type.
     */
    private static final int THEME_ROOM = 20018;
    /**
     * Forwards each message's what, obj and arg1 to refresh; once onDestroy clears the field,
     * later messages are dropped.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            try {
                refresh(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            String tag = (String) v.getTag();
            DeepLinkIntents.openScheme(RoomListActivity.this, tag);
        }
    };

    /**
     * The extras set here are read back under the same keys in onCreate.
     */
    public static Intent newIntent(Context context, int themeId, String title, int startIndex) {
        Intent intent = new Intent(context, RoomListActivity.class);
        intent.putExtra("theme_id", themeId);
        intent.putExtra("theme_title", title);
        intent.putExtra("theme_start_index", startIndex);
        return intent;
    }

    /**
     * Returns at once while a page is loading; otherwise it marks loading, sets footer state 1 and
     * queues the request. The loading flag stays set until refresh handles a result.
     */
    private void loadNextPage() {
        if (loading) return;
        loading = true;
        loadingFooter.setLoadState(1);
        HashMap<Object, Object> data = new HashMap<>();
        data.put("startindex", startIndex);
        data.put("recordnum", 20);
        data.put("theme_id", themeId);
        addTask(new ServiceRequest(THEME_ROOM, data), this);
    }

    /**
     * Sets refreshing before loading so the answer replaces the current list.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshing = true;
        startIndex = themeStartIndex;
        loadNextPage();
    }

    @Override
    public void init() {
        headerView = View.inflate(this, R.layout.live_room_pager, null);
        closeButton = (ImageView) headerView.findViewById(R.id.iv_pager_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the header to zero height and hides its close button, but leaves the
                // header in the list.
                ShowSelfApp.notifyEnabled = false;
                headerView.getLayoutParams().height = 0;
                closeButton.setVisibility(View.GONE);
            }
        });
        bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (ListView) findViewById(R.id.lv_store_content);
        loadingFooter = new LoadingMoreView(this);
        footerView = loadingFooter.inflateView();

        adapter = new AnchorRoomAdapter(this);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list_layout);
        themeId = getIntent().getIntExtra("theme_id", 0);
        title = getIntent().getStringExtra("theme_title");
        themeStartIndex = getIntent().getIntExtra("theme_start_index", 0);
        // Paging starts at the theme's offset, and hasMore stays false until a full page arrives.
        startIndex = themeStartIndex;
        hasMore = false;
        ((TextView) findViewById(R.id.tv_nav_title)).setText(title);
        findViewById(R.id.btn_nav_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_nav_right).setVisibility(View.GONE);
        findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 实现自动刷新
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 15 with 7 visible rows and 22 in total gives 21 on both
        // sides, so a load is attempted only while the user is scrolling.
        if ((scrollState != 0) && (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)) { // 最后一项可以看到了
            if (hasMore && !loading) {
                refreshing = false;
                loadNextPage();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * params[0] is the request type and params[1] the result map, in the order the handler passes
     * msg.what and msg.obj. The loading flag and the refresh header are reset before the type is
     * checked.
     */
    @Override
    public void refresh(Object... params) {
        Utils.dismissLoading((Context) null);
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int type = (int) params[0];
        HashMap data = (HashMap) params[1];
        if (null != data) {
            int statusCode = (int) data.get(NetConfig.StatusCodeKey);
            String message = (String) data.get(NetConfig.MessageKey);
            if (type == THEME_ROOM) {
                if (statusCode == 0) {
                    ArrayList<RoomItem> rooms = (ArrayList<RoomItem>) data.get("rooms");
                    JSONArray posters = (JSONArray) data.get("poster");
                    if (null == rooms || rooms.isEmpty()) {
                        // 服务器端没有更多的直播
                        hasMore = false;
                    } else {
                        if (refreshing) {
                            this.rooms.clear();
                        }
                        this.rooms.addAll(rooms);
                        // A full page of 20 means more may follow. For example, 20 rooms from
                        // offset 0 move startIndex to 20 and keep hasMore true, and a following
                        // page of 7 moves it to 27 and ends paging.
                        if (rooms.size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        startIndex += rooms.size();
                    }
                    // The footer shows state 0 while more remain and state 2 once the end is
                    // reached.
                    loadingFooter.setLoadState(hasMore ? 0 : 2);
                    adapter.setData(this.rooms,1);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(this, message);
                }
            }
        }
    }
}
