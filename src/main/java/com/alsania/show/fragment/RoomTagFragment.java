/*
 * Shows a paged list of rooms for one tag below a header of sub-tag tabs and posters, fetching 20
 * rooms per request with request id 200091 through the activity's task queue. First entry,
 * pull-down and tab clicks restart from index 0, while scrolling to the last row appends the next
 * page. Responses return as messages to a weakly referenced handler that calls onDataResult; a
 * restart asked for during a load is kept in pendingRefreshType and sent when that load returns,
 * discarding its result. Each successful page is also reported to the analytics tracker.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.adapter.AnchorRoomAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.TreeNode;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.RoomItem;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.hall.roomTag.TagHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class RoomTagFragment extends BaseFragment
        implements AbsListView.OnScrollListener,
        PullToRefreshAnchorView.OnHeaderRefreshListener {

    private PullToRefreshAnchorView refreshView;
    private int tagId;
    private AnchorRoomAdapter adapter;
    private LoadingMoreView loadMoreFooter;
    private int scrollState;
    private TagHeader tagHeader;
    /**
     * Offset of the next page; 0 means the next result replaces the list instead of appending.
     */
    private int startIndex = 0;
    /**
     * False once a page returns fewer than 20 rooms or none, which stops onScroll from loading
     * more.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Latest restart type queued while a load was running; null when nothing is queued.
     */
    private String pendingRefreshType;
    private Handler handler = new MessageHandler(new WeakReference<>(this));
    private ArrayList<RoomItem> rooms = new ArrayList<>();

    /**
     * initViews reads the node back from the "tagPerson" argument.
     */
    public static RoomTagFragment newInstance(TreeNode treeNode) {
        RoomTagFragment fragment = new RoomTagFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tagPerson", treeNode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        startIndex = 0;
        loadRooms("dropdown_refresh");
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.fragment_room_tag, null);
    }

    /**
     * With child nodes, tabs are bound and the first child's id is loaded; otherwise the node's
     * own id. A null node returns before the list is set up.
     */
    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        TreeNode personnel = (TreeNode) bundle.getSerializable("tagPerson");
        tagHeader = new TagHeader(getContext());
        if (null == personnel) {
            return;
        }
        if (null != personnel.getChildren() && personnel.getChildren().size() > 0) {
            tagHeader.bindTabs(personnel.getChildren());
            personnel = personnel.getChildren().get(0);
        }
        tagId = personnel.getNodeId();
        tagHeader.setTabClickCallBack(new TagHeader.TabClickCallback() {
            @Override
            public void onTabClick(int id) {
                // A tab click during an in-flight load is queued by loadRooms(). The in-flight
                // response is then discarded and the new tag is loaded.
                tagId = id;
                startIndex = 0;
                loadRooms("dropdown_refresh");
            }
        });
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        ListView listView = (ListView) findView(R.id.lv_store_content);
        listView.addHeaderView(tagHeader);
        loadMoreFooter = new LoadingMoreView(getActivity());
        listView.addFooterView(loadMoreFooter.inflateView());
        adapter = new AnchorRoomAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        startIndex = 0;
        loadRooms("enter_refresh");
        // Width -1 is MATCH_PARENT; the spacer height is 42 dp plus the status bar height.
        findView(R.id.v_refrsh_layout_blank).setLayoutParams(
                new RelativeLayout.LayoutParams(-1, DensityUtils.dp2px(42.0F) + StatusBarUtils.getStatusBarHeight()));
    }

    /**
     * While loading, a restart from index 0 is remembered with the latest type winning, and a page
     * request is simply dropped.
     */
    private void loadRooms(String refreshType) {
        // 已经在加载中，就不要重复加载了
        if (loading) {
            if (startIndex == 0) {
                pendingRefreshType = refreshType;
            }
            return;
        }
        loading = true;
        if (startIndex == 0) {
            loadMoreFooter.setLoadState(0);
        } else {
            loadMoreFooter.setLoadState(1);
        }
        HashMap<Object, Object> param = new HashMap<>();
        param.put("startindex", startIndex);
        // Page size of 20, matched by the hasMore check in onDataResult.
        param.put("recordnum", 20);
        param.put("tag_id", tagId);
        param.put("refresh_type", refreshType);
        ServiceRequest request = new ServiceRequest(200091, param);
        getBaseActivity().addTask(request, getBaseActivity(), handler);
    }

    /**
     * resultObj holds the request id from msg.what and the result map from msg.obj. A queued
     * restart takes priority: this response is discarded unread and the queued type is loaded from
     * index 0.
     */
    private void onDataResult(Object... resultObj) {
        Utils.dismissProgressDialog((Context) null);
        refreshView.onHeaderRefreshComplete();
        loading = false;
        if (pendingRefreshType != null && null != getContext()) {
            String refreshType = pendingRefreshType;
            pendingRefreshType = null;
            startIndex = 0;
            Utils.finishRequest(getActivity());
            loadRooms(refreshType);
            return;
        }
        int flag = (Integer) resultObj[0];
        HashMap<String, Object> result = (HashMap<String, Object>) resultObj[1];
        if (null != result) {
            int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
            String message = (String) result.get(NetConfig.MessageKey);
            if (flag == 200091) {
                if (statusCode == 0) {
                    ArrayList<RoomItem> arrayList = (ArrayList<RoomItem>) result.get("rooms");
                    trackRoomList((String) result.get("refresh_type"), arrayList);
                    // Tracking above has already been sent, so it happens even when the fragment
                    // is detached.
                    if (null == getContext()) {
                        return;
                    }
                    tagHeader.bindPosters((JSONArray) result.get("poster"));
                    if (startIndex == 0) {
                        rooms.clear();
                    }
                    if (null == arrayList || arrayList.isEmpty()) {
                        hasMore = false;
                    } else {
                        rooms.addAll(arrayList);
                        // Only a full page can have more; with startIndex 40 and 13 rooms,
                        // startIndex becomes 53 and the footer shows state 2.
                        hasMore = arrayList.size() < 20 ? false : true;
                        startIndex += arrayList.size();
                    }
                    if (hasMore) {
                        loadMoreFooter.setLoadState(0);
                    } else {
                        loadMoreFooter.setLoadState(2);
                    }
                    adapter.setData(rooms, tagId);
                    adapter.notifyDataSetChanged();
                } else {
                    Utils.showToast(getActivity(), message);
                }
            }
        }
        Utils.finishRequest(getActivity());
    }

    /**
     * Maps the three refresh types to analytics event types and sends nothing for any other type;
     * room ids keep the response order, and tabName is the current tagId field.
     */
    private void trackRoomList(final String refreshType, final ArrayList<RoomItem> rooms) {
        EventType eventType = null;
        if ("enter_refresh".equals(refreshType)) {
            eventType = EventType.View;
        } else if ("dropdown_refresh".equals(refreshType)) {
            eventType = EventType.FlipDown;
        } else if ("pull_up_loading".equals(refreshType)) {
            eventType = EventType.FlipUp;
        }

        if (eventType == null) {
            return;
        }
        final JSONArray roomIds = new JSONArray();
        if (rooms != null && rooms.size() > 0) {
            for (int i = 0; i < rooms.size(); i++) {
                roomIds.put(rooms.get(i).getRoomId());
            }
        }
        Tracker.getInstance().track(TrackEventBuilder
                .create()
                .withCategory("Navigation")
                .withPage("Tabs")
                .withAction("RoomList")
                .withType(eventType)
                .withParam("tabName", tagId)
                .withParam("rooms", roomIds.toString()).getEvent());
    }

    /**
     * Drops queued result messages and the reference so later results are not delivered through
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Only while a scroll is in progress: when the last visible position is the last item, header
     * and footer rows included, the next page loads if more exist and none is loading. Example:
     * first 5, visible 10, total 15 gives 14 on both sides.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // 如果是自动加载,可以在这里放置异步加载数据的代码
        if (scrollState != SCROLL_STATE_IDLE) {
            // 如果之前停下的位置加上可见的个数等于totalItemCount，说明滚动到最底部了
            if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                // 判断是否在加载数据
                if (hasMore && !loading) {
                    loadRooms("pull_up_loading");
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    //Static Inner Class => AVOID Leak.
    private static class MessageHandler extends Handler {
        /**
         * Weak so a queued message does not keep a destroyed fragment alive.
         */
        private WeakReference<RoomTagFragment> fragmentRef;

        MessageHandler(WeakReference<RoomTagFragment> fragmentRef) {
            this.fragmentRef = fragmentRef;
        }

        /**
         * Messages arriving after the fragment is collected are dropped; msg.arg1 is passed but
         * onDataResult reads only the first two values.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().onDataResult(msg.what, msg.obj, msg.arg1);
        }
    }
}
