/*
 * Shows rooms grouped into themes. It loads the theme groups on pull-down refresh, then loads more
 * rooms for the last theme as the user scrolls. loadThemes sends request 20017 and loadMoreRooms
 * sends 20018, and both replies pass through the handler to handleResponse. That method either
 * replaces the themes or appends rooms to the last group, sets startIndex to that group's room
 * count, and sets hasMore from the page size. It then passes every group to the adapter. The
 * loading flag allows one request at a time, and clearing the handler in onDestroy makes later
 * replies be ignored.
 */
package com.galtenix.checkVersion.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ItemGroup;
import com.alsania.show.bean.RoomItem;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 功能说明：主播大厅界面
 */
public class HomeVestHallFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {

    /**
     * Offset for the next 20018 request; after each successful reply it equals the room count of
     * the last theme.
     */
    private int startIndex = 0;
    /**
     * Starts false and turns true only after a non-empty theme list arrives, so loadMoreRooms
     * never runs while themes is empty.
     */
    private boolean hasMore;
    /**
     * True from sending a request until its reply arrives; any load attempted in between is
     * skipped.
     */
    private boolean loading;


    private PullToRefreshAnchorView refreshView;
    private ListView listView;
    private LoadingMoreView loadingFooter;
    private View footerView;
    private RoomThemeAdapter adapter;
    private View statusBarView;
    /**
     * ListView的本次滑动状态
     */
    private int scrollState;

    /**
     * 创建实例
     */
    public static HomeVestHallFragment newInstance() {
        return new HomeVestHallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // loadThemes is called only from here, so every theme request is sent with offset 0.
        startIndex = 0;
        loadThemes();
    }

    @Override
    protected View createView() {
        // Uses the same layout as the follow page; initViews sets the title.
        return View.inflate(getActivity(), R.layout.home_vest_follow_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        statusBarView = findView(R.id.v_status_bar);
        statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
        TextView tvTitle=(TextView)findView(R.id.tv_nav_title);
        tvTitle.setText("大厅");
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.color_light_white));
        listView = (ListView) findView(R.id.lv_store_content);
        listView.setOnScrollListener(this);
        loadingFooter = new LoadingMoreView(getActivity());
        footerView = loadingFooter.inflateView();
        listView.addFooterView(footerView);
        adapter = new RoomThemeAdapter(getActivity());
        // The footer is added before the adapter is set.
        listView.setAdapter(adapter);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();
    }

    public void updateStatusBar() {
        if (statusBarView != null) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
        }
    }

    /**
     * Theme groups shown by the adapter; rooms loaded later are appended to the items of the last
     * group.
     */
    private LinkedList<ItemGroup> themes = new LinkedList<ItemGroup>();
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            try {
                handleResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;
    };

    @SuppressWarnings("unchecked")
    private void handleResponse(Object... obj) {
        // The header is closed and loading cleared for every reply, so a failed or empty reply
        // still allows the next load.
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int action = (int) obj[0];
        HashMap<String, Object> data = (HashMap<String, Object>) obj[1];
        // Each exit path calls Utils.onRequestFinished exactly once, here and in the branches
        // below.
        if (data == null) {
            Utils.onRequestFinished(getActivity());
            return;
        }
        int statusCode = 0;
        String message = "";
        switch (action) {
            case 20017:
                statusCode = (Integer) data.get(NetConfig.StatusCodeKey);
                message = (String) data.get(NetConfig.MessageKey);

                if (statusCode == 0) {
                    LinkedList<ItemGroup> themeList = (LinkedList<ItemGroup>) data.get("themelist");
                    // An empty or missing theme list leaves the old groups and paging state as
                    // they were, but the adapter is still refreshed.
                    if (themeList != null && !themeList.isEmpty()) {
                        themes.clear();
                        themes.addAll(themeList);
                        // The next room page starts after the rooms the last theme already holds;
                        // for example, 12 rooms give startIndex 12.
                        startIndex = themes.get(themes.size() - 1).items.size();
                        hasMore = true;
                        loadingFooter.setLoadState(0);
                    }
                } else {
                    // A failed status shows the message and returns before the adapter is
                    // refreshed.
                    Utils.showToast(getActivity(), message);
                    Utils.onRequestFinished(getActivity());
                    return;
                }
                break;
            case 20018:
                statusCode = (Integer) data.get(NetConfig.StatusCodeKey);
                message = (String) data.get(NetConfig.MessageKey);

                if (statusCode == 0) {
                    ArrayList<RoomItem> roomList = (ArrayList<RoomItem>) data.get("rooms");
                    if (roomList != null && !roomList.isEmpty()) {
                        // A full page of 20 keeps hasMore true. For example, starting from 12
                        // rooms, replies of 20 and then 5 move startIndex to 32 and then 37,
                        // ending with footer state 3.
                        if (roomList.size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }

                        // 新加载的房间追加到最后一个主题中
                        ItemGroup itemGroup = themes.get(themes.size() - 1);
                        itemGroup.items.addAll(roomList);

                        // startIndex follows the size of the group rather than adding the page
                        // size to the old value.
                        startIndex = itemGroup.items.size();
                    } else {
                        hasMore = false;
                    }
                    if (hasMore) {
                        loadingFooter.setLoadState(0);
                    } else {
                        loadingFooter.setLoadState(3);
                    }

                } else {
                    Utils.showToast(getActivity(), message);
                    Utils.onRequestFinished(getActivity());
                    return;
                }
                break;
            default:
                // Unknown codes end the request without touching the adapter.
                Utils.onRequestFinished(getActivity());
                return;
        }
        // The whole group list is passed again after each successful 20017 or 20018 reply.
        adapter.setSections(themes);
        adapter.notifyDataSetChanged();
        Utils.onRequestFinished(getActivity());
    }

    private void loadThemes() {
        if (!loading) {
            loading = true;
            // Theme loads keep footer state 0, while room loads set state 1.
            loadingFooter.setLoadState(0);
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("startindex", startIndex);
            params.put("recordnum", 20);
            params.put("tagid", 8);
            ServiceRequest request = new ServiceRequest(20017, params);
            getBaseActivity().addTask(request, getBaseActivity(), handler);
        }
    }

    private void loadMoreRooms() {
        if (!loading) {
            loading = true;
            loadingFooter.setLoadState(1);
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            // Room requests also carry the app's version name and the last theme's typeId, and
            // their paging keys use different casing from the theme request.
            params.put("ver", Utils.getPackageInfo(ShowSelfApp.getInstance().getApplicationContext()).versionName);
            // themes is not empty here, because hasMore, which onScroll requires, becomes true
            // only after themes has been filled.
            params.put("theme_id", themes.get(themes.size() - 1).typeId);
            params.put("startIndex", startIndex);
            params.put("recordNum", 20);
            ServiceRequest request = new ServiceRequest(20018, params);
            getBaseActivity().addTask(request, getBaseActivity(), handler);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible row is the last row, footer included, when first + visible − 1 equals
        // total − 1; for example, first 15, visible 6 and total 21. A load also needs an active
        // scroll, more rooms and no pending request.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !loading) {
            loadMoreRooms();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
