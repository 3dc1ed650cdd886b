/*
 * Shows a paged list of rooms that grows as the user scrolls and starts over on pull-down refresh.
 * loadRooms sends request 200091 for 20 rooms from startIndex, and the loading flag stops a second
 * request while one is pending. The reply reaches handleResponse through the handler. There the
 * page is appended, or it replaces the list when startIndex is 0; startIndex then advances, and
 * hasMore is set from the page size. onHeaderRefresh resets startIndex, onScroll asks for the next
 * page at the end of the list, and clearing the handler in onDestroy makes later replies be
 * ignored.
 */
package com.galtenix.checkVersion.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.adapter.AnchorRoomAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.RoomItem;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注页
 */
public class HomeVestFollowFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {
    private View statusBarView;
    private PullToRefreshAnchorView refreshView;
    private AnchorRoomAdapter adapter;
    private ListView listView;
    private LoadingMoreView loadingFooter;
    private View footerView;
    /**
     * The last state from onScrollStateChanged; it starts at 0, the idle state, so onScroll loads
     * nothing until the user scrolls.
     */
    private int scrollState;
    /**
     * Offset of the next page, equal to the number of rooms received since the last reset.
     */
    private int startIndex = 0;
    /**
     * True while the last page was full; false stops scroll-triggered loads.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    /**
     * Rooms shown so far; they are handed to the adapter after every 200091 reply.
     */
    private ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            // An exception while handling a reply is printed instead of ending the app.
            try {
                handleResponse(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;
    };

    private void handleResponse(Object... obj) {
        Utils.dismissProgressDialog((Context) null);
        // The refresh header is closed on every reply, even one without data.
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int action = (int) obj[0];
        HashMap<String, Object> data = (HashMap<String, Object>) obj[1];
        if (data != null) {
            int statusCode = (Integer) data.get(NetConfig.StatusCodeKey);
            String message = (String) data.get(NetConfig.MessageKey);
            switch (action) {


                case 200091:
                    if (statusCode == 0) {
                        ArrayList<RoomItem> roomList = (ArrayList<RoomItem>) data.get("rooms");
                        // A reply for offset 0 replaces the list instead of adding to it, so a
                        // refresh drops the old rows.
                        if (startIndex == 0) {
                            rooms.clear();
                        }
                        if (roomList != null && !roomList.isEmpty()) {
                            rooms.addAll(roomList);
                            // A full page of 20 means more may follow. For example, pages of 20
                            // and then 7 give startIndex 20 and then 27, with hasMore true and
                            // then false.
                            if (roomList.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex += roomList.size();
                        } else {
                            hasMore = false;
                        }
                        // Footer state 2 is set only when rooms exist and no further page is
                        // expected.
                        if (rooms == null || rooms.size() == 0 || hasMore) {
                            loadingFooter.setLoadState(0);
                        } else {
                            loadingFooter.setLoadState(2);
                        }
                    } else {
                        Utils.showToast(getActivity(), message);
                    }
                    // The adapter is attached on the first reply, including a failed one, so the
                    // list always shows the current rooms.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                    adapter.setData(rooms, 2);
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
        // Runs for every reply, whether or not it carried data.
        Utils.onRequestFinished(getActivity());
    }


    public static HomeVestFollowFragment newInstance() {
        return new HomeVestFollowFragment();
    }


    private void loadRooms() {
        if (!loading) {
            loading = true;
            // The footer shows state 0 for a first page and state 1 for a following page.
            if (startIndex == 0) {
                loadingFooter.setLoadState(0);
            } else {
                loadingFooter.setLoadState(1);
            }
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("startindex", startIndex);
            params.put("recordnum", 20);
            // The fixed tag_id 2 matches the tabName 2 sent in this fragment's tracking events.
            params.put("tag_id", 2);
            ServiceRequest request = new ServiceRequest(200091, params);
            getBaseActivity().addTask(request, getBaseActivity(), handler);
        }
    }

    @Override
    public void refreshData() {
    }


    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // Resetting before loadRooms makes the request start at 0, so its reply replaces the list.
        startIndex = 0;
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Navigation").withPage("Tabs").withAction("RoomList")
                .withType(EventType.FlipUp)
                .withParam("tabName", 2)
                .getEvent());
        loadRooms();
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.home_vest_follow_fragment_layout, null);
    }

    @Override
    protected void initViews() {
        statusBarView = findView(R.id.v_status_bar);
        statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.color_light_white));
        listView = (ListView) findView(R.id.lv_store_content);
        // The footer is added before any adapter is set; the adapter itself is attached on the
        // first reply.
        loadingFooter = new LoadingMoreView(getActivity());
        footerView = loadingFooter.inflateView();
        adapter = new AnchorRoomAdapter(getActivity());
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        // The listener is registered before the header refresh is started.
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();
    }

    public void updateStatusBar() {
        if (statusBarView != null) {
            StatusBarUtils.setStatusBarColor(getActivity(), statusBarView, R.color.WhiteColor, true);
        }
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last visible row is the last row, footer included, when first + visible − 1 equals
        // total − 1; for example, first 15, visible 6 and total 21. A load also needs an active
        // scroll, more pages and no pending request.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !loading) {
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Navigation").withPage("Tabs").withAction("RoomList")
                    .withType(EventType.FlipDown)
                    .withParam("tabName", 2)
                    .getEvent());
            loadRooms();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

}
