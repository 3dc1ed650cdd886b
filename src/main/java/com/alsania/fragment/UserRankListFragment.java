/*
 * Loads a ranking list in pages of 60 through task 1002, shows the first three entries in a gift
 * header and the rest in an expandable list, and reports an exposure event for each loaded page.
 * onResume and pull-to-refresh restart from offset 0 through reloadFromStart. Scrolling to the
 * bottom during a scroll asks for the next page at the current offset. The loading flag keeps one
 * request in flight; a restart asked for meanwhile waits in pendingRefreshType and is sent when
 * the reply arrives, and handleTaskResult replaces rankItems at offset 0 and appends otherwise.
 */
package com.alsania.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.leisi.ui.R;
import com.alsania.adapter.StarRankAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.domain.RankData;
import com.alsania.domain.RankListUser;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.rankingList.header.RankingListGiftHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class UserRankListFragment extends BaseFragment implements AbsListView.OnScrollListener,PullToRefreshView.OnHeaderRefreshListener{
    private int category;
    private BaseActivity activity;
    private Context appContext;
    private PullToRefreshView refreshView;
    private ExpandableListView listView;
    private View titleView;
    private int scrollState;
    private int subCategory;
    private LoadingMoreView loadingFooter;
    private boolean loading;
    private boolean hasMore = true;
    private int offset=0;
    private ArrayList<RankData> rankItems = new ArrayList<RankData>();
    private RankingListGiftHeader giftHeader;
    private StarRankAdapter listAdapter;
    private String pendingRefreshType;
    public static UserRankListFragment newInstance(int category, int subCategory) {
        UserRankListFragment fragment = new UserRankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putInt("subcategory", subCategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestRankList(String refreshType) {
        // A call while a request is pending is dropped, so repeated scroll events at the bottom
        // send one request.
        if(loading){
            return;
        }
        loading =true;
        if(offset==0){
            loadingFooter.setLoadState(0);
        }else{
            loadingFooter.setLoadState(1);
        }
        HashMap<Object, Object> values = new HashMap<Object, Object>();
        values.put("startindex", offset);
        // Page size; keep in step with the 60 in handleTaskResult, which ends paging when a reply
        // is shorter.
        values.put("recordnum", 60);
        values.put("category", category);
        values.put("subcategory", subCategory);
        values.put("city", 0);
        values.put("type", 0);
        // Sent as the reason for the load; handleTaskResult reads refresh_type from the result map
        // to pick the exposure event.
        values.put("refresh_type", refreshType);
        ServiceRequest mTask = new ServiceRequest(1002, values);
        activity.addTask(mTask, appContext, handler);
    }

    /**
     * 曝光埋点
     **/
    private void trackRankExposure(String res, ArrayList<RankData> items) {

        // Any exception here is swallowed, so a failure in tracking does not break loading.
        try {
			EventType event = null;

			// Maps the refresh type to an event; a null or unknown type matches nothing and
			// nothing is tracked.
			if ("enter_refresh".equals(res)) {
				event = EventType.View;
			} else if ("dropdown_refresh".equals(res)) {
				event = EventType.FlipDown;
			} else if ("pull_up_loading".equals(res)) {
				event = EventType.FlipUp;
			}
			if(event==null){
				return;
			}

			JSONArray roomIds=new JSONArray();
			// category 35 reports room ids, every other category reports user ids
			String key = category!=35?"users":"rooms";
			// Collects the main entry's id and every sub-rank's id of each item, skipping nulls;
			// e.g. two items with one sub-rank each give four ids, sent as a JSON array string.
			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					RankData data = items.get(i);
					if (data != null) {
						RankListUser userInfo=items.get(i).getMain();
						if (userInfo != null) {
							roomIds.put(category == 35 ? userInfo.getRoomId() : userInfo.getUid());
						}
						ArrayList<RankListUser> subRanks=items.get(i).getSubRanks();
						if(subRanks!=null&&subRanks.size()>0) {
							if (subRanks != null && subRanks.size() > 0) {
								for (int j = 0; j < subRanks.size(); j++) {
									RankListUser subRankUser = subRanks.get(j);
									if (subRankUser != null) {
										roomIds.put(category == 35 ? subRankUser.getRoomId() : subRankUser.getUid());
									}
								}
							}
						}
					}
				}
			}
			Tracker.getInstance().track(TrackEventBuilder.create()
					.withCategory("Ranking")
					.withPage("RankingList")
					.withAction("RoomList")
					.withType(event)
					.withParam("rankTypeId", category)
					.withParam("subtype", subCategory)
					.withParam(key, roomIds.toString())
					.getEvent());
		}catch (Exception e){

		}
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        reloadFromStart("dropdown_refresh");
    }

    private void reloadFromStart(String refreshType) {
        // While loading, only the latest type is kept; the request goes out when the current reply
        // arrives.
        if (loading) {
            pendingRefreshType = refreshType;
            return;
        }
        offset =0;
        requestRankList(refreshType);
    }

    public void handleTaskResult(Object... result) {
        loading =false;
        // A pending restart wins: this reply is discarded and a new request starts at offset 0.
        // The header refresh is not marked complete until a reply is actually used.
        if (pendingRefreshType != null) {
            String refreshType = pendingRefreshType;
            pendingRefreshType = null;
            offset = 0;
            requestRankList(refreshType);
            return;
        }
        refreshView.onHeaderRefreshComplete();

        int taskId = (Integer) (result[0]);
        HashMap<String, Object> httpResult = (HashMap<String, Object>) result[1];
        if (httpResult != null) {
            int statusCode = (Integer) httpResult.get(NetConfig.StatusCodeKey);
            String message = (String) httpResult.get(NetConfig.MessageKey);
            switch (taskId) {
                case 1002:
                    if (statusCode == 0) {
                        ArrayList<RankData> list = (ArrayList<RankData>) httpResult.get("items");
                        if (list == null) {
                            loadingFooter.setLoadState(2);
                            return;
                        }
						trackRankExposure((String)httpResult.get("refresh_type"),list);
                        // A short page ends paging, e.g. 45 items set hasMore false; a full 60
                        // keeps it true.
                        if (list.size() < 60) {
                            hasMore = false;
                            loadingFooter.setLoadState(2);
                        }else{
							hasMore=true;
                        }
						boolean toTop=false;
						if (offset == 0) {
                            rankItems.clear();
                            toTop=true;
						}
						rankItems.addAll(list);
						// offset counts loaded entries and is the next startindex, e.g. 60 after
						// one full page.
						offset +=list.size();
						List<RankData> headerDatas = null;
						List<RankData> dataList = null;
						// Splits into header and list: with 10 entries the header gets indexes 0
						// to 2 and the adapter 3 to 9; with 3 or fewer the header gets all and the
						// adapter gets null. Both are views backed by rankItems, not copies, and
						// are handed over again after each change.
						if(rankItems.size()<=3){
							headerDatas = rankItems.subList(0, rankItems.size());
						}else{
							headerDatas = rankItems.subList(0, 3);
							dataList = rankItems.subList(3, rankItems.size());
						}
						giftHeader.setData(headerDatas);
						listAdapter.setData(dataList,subCategory);
						if(toTop){
							// After a restart, jumps back to the top only when the list was
							// scrolled down to position 58 or beyond.
							if (listView.getLastVisiblePosition() >= 58 && rankItems.size()>0) {
								listView.setSelection(0);
							}
						}
                    } else {
                        Utils.showMessage(appContext, message);
                    }
                    break;
            }
        }
    }





    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.userrank_list_fragment,null);
    }

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        category = arguments.getInt("category");
        subCategory = arguments.getInt("subcategory");
        activity = (BaseActivity)getActivity();
        appContext=activity.getApplicationContext();
        refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow);
        refreshView.setHeaderTextColor(R.color.ranking_list_tab_refresh_text_color);
        refreshView.setHeaderBgColor( getResources().getColor(R.color.ranking_list_top));
        titleView=findView(R.id.view_title);
        titleView.setVisibility(View.GONE);
        listView = (ExpandableListView) findView(R.id.lv_notification_follow);
        giftHeader = new RankingListGiftHeader(activity);
        giftHeader.setSubCategory(subCategory);
        giftHeader.setCategory(category);
        // Header and footer are added before setAdapter, which older platform versions require.
        listView.addHeaderView(giftHeader);

        loadingFooter = new LoadingMoreView(activity);
        listAdapter = new StarRankAdapter(activity,subCategory,category);
        listView.addFooterView(loadingFooter.inflateView());
        listView.setAdapter(listAdapter);
        listView.setGroupIndicator(null);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View views, int groupPosition, long id) {
                // isGroupExpanded still gives the state before the click, so the arrow is set for
                // the coming toggle; returning false lets the list expand or collapse the group
                // itself.
                try {
					if (expandableListView.isGroupExpanded(groupPosition)) {
						views.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_sel);
					} else {
						views.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_dissel);
					}
				}catch(Exception e){
					e.printStackTrace();
                }
                return false;
            }
        });
    }
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // onDestroy sets handler to null and clears its queue, so a reply posted after that is
            // dropped here.
            if (handler == null) {
                return;
            }
            try {
                handleTaskResult(msg.what, msg.obj, msg.arg1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };


    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the start and is tracked as an entry exposure.
        reloadFromStart("enter_refresh");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Check if the last view is visible
        if ( scrollState != SCROLL_STATE_IDLE) {
            // True when the last visible index is the last item index, e.g. first 5, 10 visible,
            // 15 total gives 14 == 14; totalItemCount includes the header and footer.
            if ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)) {
                if (hasMore) {
                    requestRankList("pull_up_loading");
                }
            }
        }
        // The title bar shows once the first visible child is scrolled partly off the top.
        if(listView.getChildAt(0)!=null){
            titleView.setVisibility(listView.getChildAt(0).getTop()<0?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
