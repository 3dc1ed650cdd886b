/*
 * Shows one page of the army ranking as a paged ListView with pull-to-refresh, a load-more footer
 * and a header row that appears once the list scrolls. requestList sends a ServiceRequest through
 * the host activity, and the reply comes back through the handler to handleListResult.
 * handleListResult either replaces armyList or appends to it, and updates loadedCount, hasMore and
 * the footer. Resume, pull-down and scrolling to the bottom all share the loading flag, so only
 * one request runs at a time, and loadedCount is the start index for the next page.
 */
package com.alsania.fragment.army;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter2.ArmyHallRankAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ArmyInfo;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ArmyHallPagerFragment extends BaseFragment implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener{

    /**
     * A reply shorter than this ends paging.
     */
    private static int PAGE_SIZE = 20;
    /**
     * rankType comes from newInstance: 1 is reported as ThisWeek and any other value as LastWeek,
     * and the adapter receives rankType - 1.
     */
    private int scrollState, rankType;
    private Context context;
    private ListView listView;
    private View footerView,titleView;
    private LoadingMoreView footerLoader;
    private PullToRefreshView refreshView;
    /**
     * loading is set when a request is sent and cleared when its reply is handled.
     */
    private boolean canLoadMore = true, hasMore, loading = false;

    private ArrayList<ArmyInfo> armyList;
    public ArmyHallRankAdapter adapter;
    /**
     * Count of items received so far; it is sent as the start index, and a value of 0 makes the
     * next reply replace the list instead of extending it.
     */
    private int loadedCount = 0;

    public static ArmyHallPagerFragment newInstance(int rankType) {
        ArmyHallPagerFragment fragment = new ArmyHallPagerFragment();
        fragment.setWeekType(rankType);
        return fragment;
    }

    private void setWeekType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.army_hall_list, null);
    }

    @Override
    protected void initViews() {
        context = getActivity();
        armyList = new ArrayList<>();
        // Starts with an empty list and type 0; the first reply swaps in a new adapter.
        adapter  = new ArmyHallRankAdapter(context, armyList,0);
        listView = (ListView) findView(R.id.viewPager_army_list);
        titleView = findView(R.id.view_title);
        titleView.setVisibility(View.GONE);

        listView.setAdapter(adapter);
        //设置底部的foot
        footerLoader = new LoadingMoreView((Activity) context);
        footerView = footerLoader.inflateView();
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        //滑动到顶部的bar
        refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow_army);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setHeaderBgColor(getResources().getColor(R.color.ranking_list_top));
        refreshView.setHeaderTextColor(R.color.ranking_list_tab_refresh_text_color);
    }

    @Override
    public void onDestroy() {
        // Removes pending replies and nulls the handler, which handleMessage checks, so no reply
        // is processed after destruction.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from index 0 and replaces the list, unless a load is still running.
        if (!loading) loadedCount = 0;
        // enter_refresh is the only refresh type that reportRankList sends an event for.
        requestList(rankType, loadedCount, PAGE_SIZE,"enter_refresh");
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same as a resume but tagged dropdown_refresh, which is not tracked.
        if (!loading) loadedCount = 0;
        requestList(rankType, loadedCount, PAGE_SIZE,"dropdown_refresh");
    }



    //请求部落列表
    private void requestList(int type, int start, int recordNum, String refresh_type) {
        // While a request is running, a new one is dropped and only the pull-to-refresh header is
        // closed.
        if (!loading) {
            loading = true;
            // The footer goes to state 0 for a first page and to state 1 for a later page;
            // handleListResult then sets state 0 or 2.
            if (start == 0) {
                footerLoader.setLoadState(0);
            } else {
                footerLoader.setLoadState(1);
            }
            HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
            hashMap.put("type", type);
            hashMap.put("startindex", start);
            hashMap.put("recordnum", recordNum);
            hashMap.put("refresh_type",refresh_type);
            // The key 20020 is the same key that handleListResult matches in its switch.
            ServiceRequest request = new ServiceRequest(20020, hashMap);
            getBaseActivity().addTask(request, getBaseActivity(),handler);
        } else {
            refreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * Only an enter_refresh reply produces a View event. The ids of the received armies are sent
     * as a JSON array string, e.g. ids 5 and 9 give "[5,9]".
     */
    private void reportRankList(String refreshType,ArrayList<ArmyInfo> list) {
        EventType eventType = null;

        if ("enter_refresh".equals(refreshType)) {
            eventType = EventType.View;
        }

        if (eventType == null) return;

        JSONArray arr = new JSONArray();
        String rankTypeStr = "LastWeek";
        if (rankType == 1) {
            rankTypeStr = "ThisWeek";
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                arr.put(list.get(i).getArmyId());
            }
        }

        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Army")
                .withPage("ArmyRankList")
                .withAction("ArmyList")
                .withType(eventType)
                .withParam("type", rankTypeStr)
                .withParam("armies", arr.toString())
                .getEvent());
    }

    /**
     * Passes what, obj and arg1 to handleListResult as arguments 0 to 2. Any exception from a
     * malformed reply is printed rather than thrown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            try {
                handleListResult(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //处理返回消息
    private void handleListResult(Object... args) {

        // The header is closed and loading cleared before the null check, so a null reply still
        // unlocks further requests.
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int key = (Integer) args[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> resultMap = (HashMap<Object, Object>) args[1];
        if (resultMap == null)
            return;
        int statusCode = (Integer) resultMap.get(NetConfig.StatusCodeKey);
        String message = (String) resultMap.get(NetConfig.MessageKey);
        switch (key) {
            case 20020:
                if (statusCode == 0) {
                    ArrayList<ArmyInfo> list = (ArrayList<ArmyInfo>) resultMap.get("armylist");
                    reportRankList((String) resultMap.get("refresh_type"), list);
                    boolean firstPulse = false;
                    // A reply to a start-from-zero request clears the old rows and binds a new
                    // adapter with rankType - 1.
                    if (loadedCount == 0) {
                        //第一次请求
                        firstPulse =true;
                        armyList.clear();
                        adapter = new ArmyHallRankAdapter(context,list,rankType - 1);
                        listView.setAdapter(adapter);
                    }
                    if (list != null && !list.isEmpty()) {
                        armyList.addAll(list);
                        // Example: 20 items give hasMore true and raise loadedCount to 20, which
                        // is the next start; 7 items give hasMore false and footer state 2.
                        if (list.size() < PAGE_SIZE) hasMore = false;
                        else hasMore = true;
                        loadedCount += list.size();
                    } else hasMore = false;
                    if (hasMore) {
                        footerLoader.setLoadState(0);
                    } else {
                        footerLoader.setLoadState(2);
                    }
                    // The adapter is always refreshed from armyList, which holds every page loaded
                    // so far.
                    adapter.updateData(armyList,rankType - 1);

                    // After a first page, if the list is showing position 18 (PAGE_SIZE - 2) or
                    // later, it jumps back to the top.
                    if (firstPulse&&listView.getLastVisiblePosition() >= PAGE_SIZE - 2 && armyList.size() > 0) {//对表格滚动时listview顶部表头的实现
                        listView.setSelection(0);
                    }

                } else {
                    Utils.showMessage(message);
                }
                break;
            default:
                break;
        }
    }

    //滚动到底自动加载数据
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // More is requested only while the user is scrolling and the last row, counting the
        // footer, is visible; the request starts at loadedCount.
        if (scrollState != SCROLL_STATE_IDLE) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (canLoadMore&&!loading) {
                    requestList(rankType, loadedCount, PAGE_SIZE,"pull_up_loading");
                }
            }
        }
        //对表格滚动时listview顶部表头的实现
        if (listView.getChildAt(0) != null) {
            // The header row shows once the first visible row is partly scrolled above the list's
            // top edge, and hides when that row's top is at or below the edge.
            if (listView.getChildAt(0).getTop() < 0) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    //listview的滚动状态
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // onScroll reads this value to ignore scroll callbacks that arrive while the list is idle.
        this.scrollState = scrollState;
    }

}
