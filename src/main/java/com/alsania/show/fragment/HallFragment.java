/*
 * Shows a themed room list under a poster header; requests go through the activity's task queue,
 * and replies come back on the fragment's Handler. requestThemes replaces the whole theme list
 * (function 20017). loadMoreRooms pages further rooms into the last theme (function 20018). Both
 * replies pass through handler into onTaskResult, which numbers rooms with running ranks, updates
 * the footer and feeds the adapter. The shared loading flag lets only one request run at a time,
 * and startIndex, hasMore and roomIndex carry paging state from one reply to the next. Visibility,
 * lifecycle and scroll-idle events drive exposureTracker, and EventBus messages steer the header's
 * auto-scroll and title bar.
 */
package com.alsania.show.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.event.KeyValue;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ItemGroup;
import com.alsania.show.bean.RoomItem;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.hall.HallHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 分类房间
 */
public class HallFragment extends BaseFragment implements PullToRefreshAnchorView.OnHeaderRefreshListener {
    private RoomThemeAdapter roomAdapter;
    private View whiteBgView;
    private CategoryRoomListView categoryRoomList;
    private PullToRefreshAnchorView refreshView;
    private LoadingMoreView footerLoader;
    private View footerView;
    private RelativeLayout categoryLayout;
    /**
     * Created in initViews around categoryRoomList; setUserVisibleHint null-checks it because a
     * visibility hint can arrive before the views exist.
     */
    private HallPlayerManager exposureTracker;
    /**
     * Offset for the next page request: the number of rooms already in the last theme group. It is
     * reset to 0 before every full reload.
     */
    private int startIndex = 0;
    /**
     * Becomes true only after a reload has filled themeList or a page came back full.
     * loadMoreRooms reads the last theme group, so staying false until then keeps paging away from
     * an empty list.
     */
    private boolean hasMore = false;
    /**
     * Set when a request is sent and cleared at the start of onTaskResult, so a refresh or page
     * request made while one is in flight is dropped, not queued.
     */
    private boolean loading = false;
    /**
     * Theme groups in display order; paged rooms are appended to the last group only.
     */
    private LinkedList<ItemGroup> themeList = new LinkedList<>();
    /**
     * Running rank counter across all groups. A reload restarts it at 0, and each page continues
     * from where the previous one stopped.
     */
    private int roomIndex;
    /**
     * Lets the first poster's colour be applied only on the first successful reload, so later
     * reloads keep whatever colour the poster scroll listener last set.
     */
    private boolean firstLoad = true;
    /**
     * Read in onResume so the tracker is refreshed only while this page is the one shown.
     */
    private boolean userVisible;

    public HallFragment() {
    }

    /**
     * Each time the page becomes visible it reloads from offset 0 as "enter_refresh" and updates
     * the tracker; when hidden it resets the tracker. refreshView is null until initViews runs,
     * and initViews sends the first request itself, so an early hint sends nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (refreshView != null) {
                startIndex = 0;
                requestThemes("enter_refresh");
            }
            if (exposureTracker != null) {
                exposureTracker.updateVideo();
            }
        } else {
            if (exposureTracker != null) {
                exposureTracker.resetPlayer();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public static HallFragment newInstance() {
        return new HallFragment();
    }

    /**
     * 请求房间
     */
    private void requestThemes(String refreshType) {
        // Reloads all themes and is ignored while another request is running. The reply arrives as
        // function 20017 in onTaskResult, which reads "refresh_type" from the result map to pick
        // the tracking event.
        if (this.loading) {
            return;
        }
        this.loading = true;
        footerLoader.setLoadState(0);
        HashMap<Object, Object> mRequestParam = new HashMap<>();
        // The tagid 8 matches the tabName "8" sent with this page's tracking events.
        mRequestParam.put("tagid", 8);
        mRequestParam.put("refresh_type", refreshType);
        ServiceRequest mServiceRequest = new ServiceRequest(20017, mRequestParam);
        getBaseActivity().addTask(mServiceRequest, getBaseActivity(), handler);
    }

    /**
     * 请求更多房间
     */
    private void loadMoreRooms() {
        // Asks for 20 more rooms from startIndex under the last theme's typeId, answered as
        // function 20018. It is called only from the load-more callback when hasMore is true,
        // which means themeList is non-empty here.
        if (this.loading) {
            return;
        }
        this.loading = true;
        footerLoader.setLoadState(1);
        HashMap<Object, Object> mRequestParam = new HashMap<>();
        mRequestParam.put("startindex", startIndex);
        mRequestParam.put("recordnum", 20);
        mRequestParam.put("theme_id", themeList.get(themeList.size() - 1).typeId);
        ServiceRequest mServiceRequest = new ServiceRequest(20018, mRequestParam);
        getBaseActivity().addTask(mServiceRequest, getBaseActivity(), handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy nulls handler, so a message dispatched after that point is dropped instead
            // of touching destroyed views.
            if (handler == null) {
                return;
            }
            // A failed cast or view call in onTaskResult is printed here instead of propagating
            // out of handleMessage.
            try {
                onTaskResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * results holds the function ID, the result map and arg1, in the order handleMessage passes
     * them. The refresh header is closed and loading cleared before anything else, so a null
     * result or an unknown ID still frees the fragment for the next request.
     */
    private void onTaskResult(Object... results) {
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int funcID = (Integer) results[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> result = (HashMap<Object, Object>) results[1];
        if (result != null) {
            int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
            String message = (String) result.get(NetConfig.MessageKey);
            switch (funcID) {
                //请求房间分类
                case 20017:
                    if (statusCode == 0) {
                        JSONArray posters = (JSONArray) result.get("poster");
                        JSONArray topPosters = null;
                        // Keeps only configured top posters whose poster_position is 0, and skips
                        // any entry that fails to read. With no configured list, topPosters stays
                        // null and that null goes to the header.
                        JSONArray posterList = ResourceConfig.getTopPosters();
                        if (posterList != null) {
                            topPosters = new JSONArray();
                            for (int i = 0; i < posterList.length(); i++) {
                                try {
                                    JSONObject poster = posterList.getJSONObject(i);
                                    if (poster.getInt("poster_position") == 0) {
                                        topPosters.put(poster);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (firstLoad) {
                            firstLoad = false;
                            applyPosterColor(topPosters);
                        }
                        categoryRoomList.setUpHeaderDates(topPosters);
                        LinkedList<ItemGroup> itemGroups = (LinkedList<ItemGroup>) result.get("themelist");
                        reportRoomListEvent((String) result.get("refresh_type"), itemGroups);
                        // An empty or missing theme list leaves the previous themeList, ranks and
                        // paging state untouched.
                        if (itemGroups != null && !itemGroups.isEmpty()) {
                            themeList.clear();
                            themeList.addAll(itemGroups);
                            // Example: groups of 3 and 5 rooms give startIndex 5, ranks 0–2 and
                            // 3–7, and roomIndex 8 for the next page.
                            startIndex = themeList.get(themeList.size() - 1).items.size();
                            roomIndex = 0;
                            for (int i = 0; i < themeList.size(); i++) {
                                ItemGroup itemGroup = themeList.get(i);
                                // Null groups or room lists are skipped without using up rank
                                // numbers.
                                if (itemGroup == null) {
                                    continue;
                                }
                                ArrayList<RoomItem> roomlist = itemGroup.items;
                                if (roomlist == null) {
                                    continue;
                                }
                                for (int j = 0; j < roomlist.size(); j++) {
                                    RoomItem roomItem = roomlist.get(j);
                                    roomItem.setRank(roomIndex + j);
                                }
                                roomIndex += roomlist.size();
                            }
                            // A successful reload always re-enables paging; a later short page
                            // turns it off.
                            hasMore = true;
                            footerLoader.setLoadState(0);
                        }
                        // The adapter receives the whole result map, with poster2 removed and
                        // poster3 replaced by the configured middle posters.
                        result.remove("poster2");
                        result.put("poster3", ResourceConfig.getMidPosters());
                        roomAdapter.setPosterData(result, posterClickListener);
                        roomAdapter.setSections(themeList);
                        roomAdapter.notifyDataSetChanged();
                        //尝试触发视屏上报
                        if (this.handler != null) {
                            handler.postDelayed(this::reportVisibleRooms, 100);
                        }
                    } else {
                        Utils.showMessage(getActivity(), message);
                    }
                    break;
                //请求房间内容
                case 20018:
                    if (statusCode == 0) {
                        ArrayList<RoomItem> rooms = (ArrayList<RoomItem>) result.get("rooms");
                        reportFlipUpEvent(rooms);
                        // A page of 20 keeps paging on, and fewer ends it. Example: with roomIndex
                        // 8 and 20 rooms returned, ranks 8–27 are set and roomIndex becomes 28.
                        // The last group grows from 5 to 25 rooms, so startIndex is 25.
                        if (rooms != null && !rooms.isEmpty()) {
                            if (rooms.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            if (rooms != null) {
                                for (int i = 0; i < rooms.size(); i++) {
                                    RoomItem roomItem = rooms.get(i);
                                    roomItem.setRank(roomIndex + i);
                                }
                                roomIndex += rooms.size();
                            }
                            ItemGroup itemGroup = themeList.get(themeList.size() - 1);
                            itemGroup.items.addAll(rooms);
                            startIndex = itemGroup.items.size();
                        } else {
                            // An empty page ends paging, and the footer goes to state 3.
                            hasMore = false;
                        }
                        footerLoader.setLoadState(hasMore ? 0 : 3);
                        roomAdapter.setSections(themeList);
                        roomAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showMessage(getActivity(), message);
                    }
                    break;
            }
        }
        // Runs for every reply that reaches this point, including one with a null result.
        Utils.dismissLoading(getActivity());
    }


    @Override
    public void refreshData() {
    }

    /**
     * 刷新
     */
    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // Pull-down restarts from offset 0; the request is dropped if another one is still
        // running.
        startIndex = 0;
        requestThemes("dropdown_refresh");
    }

    /**
     * "enter_refresh" maps to View and "dropdown_refresh" maps to FlipDown; any other type,
     * including null, reports nothing. The room IDs of all groups are flattened in order into one
     * JSON array string.
     */
    private void reportRoomListEvent(String refreshType, LinkedList<ItemGroup> itemGroups) {
        EventType event = null;
        if ("enter_refresh".equals(refreshType)) {
            event = EventType.View;
        } else if ("dropdown_refresh".equals(refreshType)) {
            event = EventType.FlipDown;
        }
        if (event == null) {
            return;
        }
        JSONArray roomIds = new JSONArray();
        if (itemGroups != null && itemGroups.size() > 0) {
            for (int i = 0; i < itemGroups.size(); i++) {
                ArrayList<RoomItem> rooms = itemGroups.get(i).items;
                if (rooms != null && rooms.size() > 0) {
                    for (int j = 0; j < rooms.size(); j++) {
                        RoomItem roomItem = rooms.get(j);
                        roomIds.put(roomItem.getRoomId());
                    }
                }
            }
        }
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Navigation")
                .withPage("Tabs")
                .withAction("RoomList")
                .withType(event)
                .withParam("tabName", "8")
                .withParam("rooms", roomIds.toString())
                .getEvent());
    }

    /**
     * 上报当前显示房间
     */
    private void reportVisibleRooms() {
        // Runs 100 ms after a successful reload, unless cancelled by onDestroy.
        exposureTracker.updateVideo();
    }

    /**
     * 统计上拉刷新
     */
    private void reportFlipUpEvent(ArrayList<RoomItem> rooms) {
        // Sent for every successful page reply, with an empty array when the page has no rooms.
        JSONArray roomIds = new JSONArray();
        if (rooms != null && rooms.size() > 0) {
            for (int i = 0; i < rooms.size(); i++) {
                roomIds.put(rooms.get(i).getRoomId());
            }
        }
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Navigation")
                .withPage("Tabs")
                .withAction("RoomList")
                .withType(EventType.FlipUp)
                .withParam("tabName", "8")
                .withParam("rooms", roomIds.toString())
                .getEvent());
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.fragment_category_room, null);
    }

    @Override
    protected void initViews() {
        whiteBgView = findView(R.id.v_white_bg);
        // The white strip is 42 dp plus the status bar height tall.
        whiteBgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(42.0F) + StatusBarUtils.getStatusBarHeight()));
        categoryLayout = (RelativeLayout) findView(R.id.rl_category);
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        categoryRoomList = (CategoryRoomListView) findView(R.id.lv_store_content_cr);
        footerLoader = new LoadingMoreView(getActivity());
        footerView = footerLoader.inflateView();
        roomAdapter = new RoomThemeAdapter(getActivity());
        // Load-more is guarded both here and in loadMoreRooms; the hasMore check keeps paging from
        // starting before a reload has filled themeList.
        categoryRoomList.initialize(footerView, roomAdapter, whiteBgView, new CategoryRoomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore && !loading) {
                    loadMoreRooms();
                }
            }
        });
        // Swiping header posters recolours the background and the refresh header.
        categoryRoomList.setOnPosterScrollListener(new HallHeader.OnPosterScrollListener() {
            @Override
            public void onPosterSelected(int selectPosition, String backColor) {
                applyBackgroundColor(backColor);
            }
        });
        refreshView.setHeaderTextColor(R.color.hall_refresh_text_color);
        // Touch down or move keeps the header posters auto-scrolling; on release or cancel they
        // stop unless a request is still loading. Returning false leaves the touch to the refresh
        // view's own handling.
        refreshView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        categoryRoomList.startHeaderAutoScroll();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (!loading) {
                            categoryRoomList.stopHeaderAutoScroll();
                        }
                        break;
                }
                return false;
            }
        });
        refreshView.setOnHeaderRefreshListener(this);
        exposureTracker = new HallPlayerManager(categoryRoomList);
        startIndex = 0;
        // The first reload is sent here; later reloads come from visibility changes and pull-down.
        requestThemes("enter_refresh");
        categoryRoomList.setOnScrollStateIdleListener(
                this::reportScrollIdle
        );

    }

    /**
     * 上报滑动结束
     */
    private void reportScrollIdle() {
        exposureTracker.updateVideo();
    }


    /**
     * Delivered on the main thread. The poster key's value must be a Boolean, or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(KeyValue keyValue) {
        switch (keyValue.getName()) {
            case "CATEGORY_ROOM_FRAGMENT_ITEM_CONTROL_POSTER":
                boolean autoScroll = (boolean) keyValue.getValue();
                if (autoScroll) {
                    categoryRoomList.startHeaderAutoScroll();
                } else {
                    categoryRoomList.stopHeaderAutoScroll();
                }
                break;
            case "CATEGORY_UPDATE_STATUSBAR_COLOR":
                refreshRoomList();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Clearing queued messages and nulling handler keeps late replies and the delayed exposure
        // report from running after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
        exposureTracker.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        // The header auto-scroll is paused while the fragment is paused and restarted in onResume.
        categoryRoomList.stopHeaderAutoScroll();
        super.onPause();
    }

    @Override
    public void onResume() {
        categoryRoomList.startHeaderAutoScroll();
        super.onResume();
        if (userVisible) {
            // Only the page currently shown refreshes its tracker on resume.
            exposureTracker.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        exposureTracker.stop();
    }

    /**
     * 刷新状态栏
     */
    private void refreshRoomList() {
        // Guarded because EventBus registration in onCreate comes before the views are created.
        if (categoryRoomList != null) {
            categoryRoomList.updateTitleBar();
        }
    }

    /**
     * Uses the backColor of the first top poster. With no posters the colour is an empty string,
     * which applyBackgroundColor ignores.
     */
    private void applyPosterColor(JSONArray topPosters) {
        String poster1BackColor = "";
        if (topPosters != null && topPosters.length() > 0) {
            poster1BackColor = topPosters.optJSONObject(0).optString("backColor");
        }
        applyBackgroundColor(poster1BackColor);
    }

    /**
     * An empty colour changes nothing. A string Color.parseColor rejects, such as "abc", falls
     * back to white backgrounds with the gray header text colour.
     */
    private void applyBackgroundColor(String poster1BackColor) {
        if (!TextUtils.isEmpty(poster1BackColor)) {
            try {
                categoryLayout.setBackgroundColor(Color.parseColor(poster1BackColor));
                refreshView.setHeaderBgColor(Color.parseColor(poster1BackColor));
                refreshView.setHeaderTextColor(R.color.hall_refresh_text_color);
            } catch (Exception e) {
                categoryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                refreshView.setHeaderBgColor(Color.parseColor("#ffffff"));
                refreshView.setHeaderTextColor(R.color.hall_refresh_text_color_gray);
            }
        }
    }

    /**
     * Expects the view's tag to be a poster JSONObject; its action is tracked and then opened.
     * Fast clicks are ignored, and the click stops there when the login launcher returns true.
     */
    private View.OnClickListener posterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            if (LoginListDialogActivity.tryLaunchWithEventBus((Activity) getContext(), true)) {
                return;
            }
            JSONObject poster = (JSONObject) v.getTag();
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Banner")
                    .withPage("Home")
                    .withAction("Poster")
                    .withType(EventType.Click)
                    .withParam("url", poster.optString("action"))
                    .getEvent());
            DeepLinkIntents.openSchemeForType(getActivity(), poster.optString("action"), 1);
        }
    };
}
