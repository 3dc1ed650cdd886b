/*
 * Shows one ranking list: it requests ranking records in pages of 20, puts the first three into a
 * header view and the rest into the list adapter, and appends further pages as the user scrolls.
 * Loads start from onResume, from pull-down refresh and from scrolling to the end. Each load goes
 * through requestData, and its reply comes back through the handler into onRequestResult. The
 * fields dataOffset, hasMore and isLoad are shared by these paths: isLoad lets only one request
 * run at a time, and a dataOffset of 0 marks a load that replaces the list. The views used there
 * are created in initViews, so no request may start before it.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter.RankListAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RankData;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.rankingList.header.RankingListAnchorHeader;
import com.alsania.view.rankingList.header.RankingListUserHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 排行榜-主播列表视图.<br>
 */
public class AnchorListFragment extends BaseFragment implements AbsListView.OnScrollListener,
        PullToRefreshAnchorView.OnHeaderRefreshListener {
    /**
     * 上下文环境
     */
    private Context context;
    /**
     * activity实例
     */
    private BaseActivity activity;
    /**
     * 下拉刷新视图
     */
    private PullToRefreshAnchorView refreshView;
    /**
     * ListView视图
     */
    private ListView listView;
    /**
     * 列表头部视图
     */
    private RankingListAnchorHeader header;
    /**
     * 列表底部加载控制
     */
    private LoadingMoreView footerLoader;
    /**
     * 列表底部加载视图
     */
    private View footer;
    /**
     * 标题视图
     */
    private View titleView;
    /**
     * 列表适配器
     */
    private RankListAdapter adapter;
    /**
     * 排行榜类型
     */
    private int category;
    /**
     * 排行榜子类型
     */
    private int subcategory;
    /**
     * 偏移量
     */
    private int dataOffset = 0;
    /**
     * 是否还有下一页数据
     */
    private boolean hasMore = true;
    /**
     * 是否正在加载
     */
    private boolean isLoad = false;
    /**
     * 数据记录
     */
    private List<RankData> rankingItems = new ArrayList<>();
    /**
     * 滚动状态
     */
    private int scrollState;

    /**
     * 处理网络消息
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets handler to null, so a message delivered after that is dropped here
            // instead of touching views.
            if (handler == null) {
                return;
            }
            // A cast or view call that fails inside onRequestResult is printed here rather than
            // thrown out of handleMessage.
            try {
                onRequestResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both values go into the arguments bundle, which initViews reads back into the fields of the
     * same names.
     */
    public static AnchorListFragment newInstance(int category, int subcategory) {
        AnchorListFragment fragment = new AnchorListFragment();
        Bundle args = new Bundle();
        args.putInt("category", category);
        args.putInt("subcategory", subcategory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 请求数据接口.<br>
     *
     * @param subcategory 排行榜子类型
     * @param offset      偏移量
     * @param limit       限制数量
     * @param type        请求刷新类型 "enter_refresh":进入页面
     *                    "dropdown_refresh":下拉刷新 "pull_up_loading":上拉加载
     */
    private void requestData(int subcategory, int offset, int limit, String type) {
        // Only one request runs at a time: a call made while isLoad is true is ignored, and
        // onRequestResult clears the flag when the reply arrives.
        if (!isLoad) {
            isLoad = true;
            // The first page puts the footer in state 0 and later pages in state 1;
            // onRequestResult sets state 2 once no more data is expected.
            if (offset == 0) {
                footerLoader.setLoadState(0);
            } else {
                footerLoader.setLoadState(1);
            }
            // startindex and recordnum carry the offset and page size; category comes from the
            // field while subcategory is the argument; city and type are always sent as 0.
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("startindex", offset);
            map.put("recordnum", limit);
            map.put("category", category);
            map.put("subcategory", subcategory);
            map.put("city", 0);
            map.put("type", 0);
            // onRequestResult reads "refresh_type" from the result map to choose the analytics
            // event in reportRefresh.
            map.put("refresh_type", type);
            // 1002 is the request type that onRequestResult checks in args[0].
            ServiceRequest request = new ServiceRequest(1002, map);
            activity.addTask(request, context, handler);
        }
    }

    @Override
    public void refreshData() {
    }

    /**
     * Resetting the offset to 0 makes the reply replace the whole list rather than append to it.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        dataOffset = 0;
        requestData(subcategory, dataOffset, 20, "dropdown_refresh");
    }

    /**
     * 数据请求回调接口.<br>
     *
     * @param args args[0]:请求类型;args[1]:请求的结果;args[2]:消息参数.
     */
    public void onRequestResult(Object... args) {
        // The loading flag and the pull-down header are reset before any check, so even a null or
        // failed reply lets the next request start.
        isLoad = false;
        refreshView.onHeaderRefreshComplete();
        int ptype = (Integer) args[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) args[1];
        if (map == null) {
            return;
        }
        int code = (Integer) map.get(NetConfig.StatusCodeKey);
        String msg = (String) map.get(NetConfig.MessageKey);
        // Replies of other request types are ignored; a non-zero status code only shows the server
        // message as a toast.
        if (ptype == 1002) {
            if (code == 0) {
                @SuppressWarnings("unchecked")
                ArrayList<RankData> temp = (ArrayList<RankData>) map.get("items");
                // A success without an items list marks the footer as finished but leaves hasMore
                // and the shown data as they were.
                if (temp == null) {
                    footerLoader.setLoadState(2);
                } else {
                    reportRefresh((String)map.get("refresh_type"),temp);
                    boolean scrollTop = false;
                    // An offset of 0 means this reply is a first page, from entry or pull-down, so
                    // the old records are dropped and the list may jump to the top.
                    if (dataOffset == 0) {
                        rankingItems.clear();
                        scrollTop = true;
                    }
                    // The offset counts records received, not pages: a full first page gives 20,
                    // and a following page of 7 gives 27.
                    dataOffset += temp.size();
                    // A page shorter than 20 is taken as the last one; in the example above the
                    // 7-record page sets hasMore to false, which stops onScroll from asking for
                    // more.
                    if (temp.size() < 20) {
                        hasMore = false;
                        footerLoader.setLoadState(2);
                    } else {
                        footerLoader.setLoadState(0);
                        hasMore = true;
                    }
                    rankingItems.addAll(temp);
                    List<RankData> headItems = null;
                    List<RankData> items = null;
                    // With 27 records the header gets indexes 0 to 2 and the adapter the other 24;
                    // with three or fewer the adapter gets null. Both lists are subList views over
                    // rankingItems, not copies.
                    if (rankingItems.size() <= 3) {
                        headItems = rankingItems.subList(0, rankingItems.size());
                    } else {
                        headItems = rankingItems.subList(0, 3);
                        items = rankingItems.subList(3, rankingItems.size());
                    }
                    header.setData(headItems);
                    adapter.setRankItems(items);
                    // The position from getLastVisiblePosition counts the header view as position
                    // 0.
                    if (scrollTop) {
                        // 当前页面数据较少，不至于滑动到底部时不用滚动到顶部
                        if (listView.getLastVisiblePosition() >= 18 && rankingItems.size() > 0) {
                            listView.setSelection(0);
                        }
                    }
                }
            } else {
                Utils.showToast(context, msg);
            }
        }
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.anchor_list_fragment, null);
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        category = bundle.getInt("category");
        subcategory = bundle.getInt("subcategory");
        // Requests and toasts use the application context, not the activity.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();

        // The title bar stays hidden until onScroll sees the first child scrolled above the top.
        titleView = findView(R.id.view_title);
        titleView.setVisibility(View.GONE);

        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_notification_follow);
        refreshView.setHeaderTextColor(R.color.ranking_list_tab_refresh_text_color);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.ranking_list_top));
        listView = (ListView) findView(R.id.lv_notification_follow);
        // Category 30 gets the user header; the same value makes reportRefresh send user ids
        // instead of room ids.
        header = (category == 30) ? new RankingListUserHeader(
                activity) : new RankingListAnchorHeader(activity);
        header.setCategory(category);
        header.setSubCategory(subcategory);
        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);
        footerLoader = new LoadingMoreView(activity);
        footer = footerLoader.inflateView();
        adapter = new RankListAdapter(activity, category, subcategory);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);

    }

    @Override
    public void onDestroy() {
        // Queued messages are removed and the field cleared, so handleMessage returns early for
        // anything still delivered.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the start; if a load is still running, requestData ignores
        // this call.
        dataOffset = 0;
        requestData(subcategory, dataOffset, 20, "enter_refresh");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // More data is requested only while the user is scrolling, when the last visible position
        // equals the last position (header and footer included), more data is expected and nothing
        // is loading. Example: first 15, visible 10, total 25 gives 24 == 24 and starts a load;
        // first 0 gives 9 and does not.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !isLoad) {
                requestData(subcategory, dataOffset, 20, "pull_up_loading");
            }
        }
        // The title appears once the first visible child has moved above the list's top edge and
        // hides again when it is back.
        if (listView.getChildAt(0) != null) {
            if (listView.getChildAt(0).getTop() < 0) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    private void reportRefresh(String refreshType,ArrayList<RankData> items){
        // Only entry and pull-down refreshes are reported; "pull_up_loading" and any other type
        // leave eventType null and return.
        EventType eventType = null;
        if("enter_refresh".equals(refreshType)){
            eventType = EventType.View;
        }else if("dropdown_refresh".equals(refreshType)){
            eventType = EventType.FlipDown;
        }
        if(eventType == null){
            return;
        }

        // The ids come from the newly received page only; null entries or null main objects are
        // skipped, and category 30 reports uid values under "users" while other categories report
        // room ids under "rooms".
        JSONArray listIDs = new JSONArray();
        String paramKey = category == 30 ? "users":"rooms";
        if(items !=null && items.size() > 0){
            for(int i = 0 ; i < items.size() ; i++){
                if(items.get(i) != null && items.get(i).getMain() != null){
                    listIDs.put(category == 30 ? items.get(i).getMain().getUid():items.get(i).getMain().getRoomId());
                }
            }
        }
        // The id array is sent as its JSON string together with the category and subcategory.
        Tracker.getInstance().track(TrackEventBuilder.create().
                withCategory("Ranking").
                withPage("RankingList").
                withAction("RoomList").
                withType(eventType).
                withParam("rankTypeId",category).
                withParam("subtype",subcategory).
                withParam(paramKey,listIDs.toString()).
                getEvent());
    }
}
