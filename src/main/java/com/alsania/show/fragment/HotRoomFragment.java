/*
 * Shows a paged list of hot rooms under a poster pager, fetched with HTTP GET requests of 20 rooms
 * each. loadMoreRooms sends a request, and handleRoomsResponse appends the rooms, sums the online
 * count, rebuilds the poster header and sets hasMore. onScroll asks for the next page when the
 * last row comes into view while the list is moving. A pull-down refresh clears the list and bumps
 * requestSerial, so a reply to an earlier request is dropped. Visibility hints and a broadcast
 * receiver restart the refresh, and tracking events are sent for views, pull-down and paging.
 */
package com.alsania.show.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.AttentionAdapter;
import com.alsania.adapter.BannerPagerAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RoomListRequest;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.RoomItem;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshAnchorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotRoomFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener {
    private Activity activity;
    private int startIndex = 0;
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * Generation counter: each pull-down refresh increments it, and a reply is handled only if the
     * value it captured when sent still matches.
     */
    private int requestSerial = 0;
    /**
     * The last state from onScrollStateChanged. It starts at 0, which is SCROLL_STATE_IDLE, so no
     * page is requested until the list has actually scrolled.
     */
    private int scrollState;
    private PullToRefreshAnchorView refreshView;
    private ListView roomListView;
    private LoadingMoreView footerLoader;
    private View footerView;
    private MyViewPager posterPager;
    private View headerView;
    private ImageView closeButton;
    private AttentionAdapter roomAdapter;
    private ArrayList<View> posterViews = new ArrayList<>();
    /**
     * All rooms loaded since the last refresh; after each non-empty page, startIndex equals its
     * size.
     */
    private List<RoomItem> rooms = new ArrayList<>();
    /**
     * Sum of onlinenum over every page since the last refresh.
     */
    private int onlineCount = 0;
    private RadioGroup indicatorGroup;
    /**
     * Created on the first poster rebuild and shared by every indicator button.
     */
    private RadioGroup.LayoutParams indicatorParams;
    private boolean visibleToUser = false;
    private Context appContext;
    /**
     * Written by GenderLocationReceiver from the broadcast extras.
     */
    private int gender, location;
    private UserInfo dataLoader;
    private GenderLocationReceiver filterReceiver;

    public static HotRoomFragment newInstance() {
        return new HotRoomFragment();
    }

    /**
     * 请求房间数据
     */
    private void loadMoreRooms() {
        // Dropped while a request is in flight. The path always uses sex 1 and goes through
        // BaseHttpRequest.transform, then startindex and recordnum=20 are appended as query
        // parameters.
        if (loading) {
            return;
        }
        loading = true;
        RequestParams params = new RequestParams();
        int sex = 1;
        String url = String.format("v2/homepage/rooms/%s", sex + "");
        url = BaseHttpRequest.transform(url, 1);
        url = url + "&startindex=" + startIndex + "&recordnum=" + 20;
        RoomListRequest request = new RoomListRequest();
        // Captured per request. If a refresh increments requestSerial before this reply arrives,
        // the reply is ignored and onHeaderRefresh has already reset loading.
        final int serial = requestSerial;
        BaseHttpRequest mRequest = new BaseHttpRequest(url, params, request, getBaseActivity());
        mRequest.executeGet(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest baseRequest, Object httpResponse) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> result = (HashMap<Object, Object>) httpResponse;
                if (serial != requestSerial) {
                    return;
                }
                HotRoomFragment.this.handleRoomsResponse(result);
            }
        });
    }

    /**
     * Clears loading and closes the refresh header first, so even a null result frees the next
     * request. Example: a first page of 20 rooms sets startIndex 20 and keeps hasMore. A second
     * page of 7 makes it 27, sets hasMore false and puts the footer in state 3.
     */
    private void handleRoomsResponse(HashMap<Object, Object> result) {
        refreshView.onHeaderRefreshComplete();
        loading = false;
        if (result == null) {
            return;
        }
        int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
        String message = (String) result.get(NetConfig.MessageKey);
        if (statusCode == 0) {
            JSONArray posters = (JSONArray) result.get("poster");
            // The 83 dp header appears only when the reply has posters and
            // ShowSelfApp.notifyEnabled is true. After the close button clears that static flag,
            // later replies keep it collapsed to height 0 while the flag stays false.
            if (posters != null && posters.length() > 0 && ShowSelfApp.notifyEnabled) {
                headerView.getLayoutParams().height = DensityUtils.dpToPxWith(activity, 83.0F);
                closeButton.setVisibility(View.VISIBLE);
                indicatorGroup.setVisibility(View.VISIBLE);
                showPosters(posters);
            } else {
                headerView.getLayoutParams().height = 0;
                closeButton.setVisibility(View.GONE);
                indicatorGroup.setVisibility(View.GONE);
            }
            @SuppressWarnings("unchecked")
            ArrayList<RoomItem> rooms = (ArrayList<RoomItem>) result.get("rooms");
            // onlinenum is added page by page, so the adapter gets the running total since the
            // last refresh.
            if (result.containsKey("onlinenum")) {
                int onlineNum = (Integer) result.get("onlinenum");
                this.onlineCount += onlineNum;
            }
            if (rooms == null || rooms.isEmpty()) {
                hasMore = false;
            } else {
                if (rooms.size() < 20) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                this.rooms.addAll(rooms);
                startIndex = this.rooms.size();
            }
            footerLoader.setLoadState(hasMore ? 0 : 3);
            roomAdapter.updateRooms(onlineCount, this.rooms);
            roomAdapter.notifyDataSetChanged();
        } else {
            Utils.showToast(message);
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onHeaderRefresh(PullToRefreshAnchorView view) {
        // Tracks FlipDown, then resets offset, count and list, redraws the emptied list and
        // increments requestSerial. loading is forced false so the new request goes out even while
        // an older one is in flight; that older reply will fail the serial check.
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Navigation")
                .withPage("Tabs")
                .withAction("RoomList")
                .withType(EventType.FlipDown)
                .withParam("tabName", "1")
                .getEvent());
        this.startIndex = 0;
        this.onlineCount = 0;
        this.rooms.clear();
        roomAdapter.notifyDataSetChanged();
        requestSerial++;
        loading = false;
        loadMoreRooms();
    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.fragment_room_tag, null);
    }

    @Override
    protected void initViews() {
        dataLoader = PreferenceUtils.loadUser(getActivity());
        activity = getBaseActivity();
        this.appContext = activity.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.show.ui.hotRoomFragment");
        filterReceiver = new GenderLocationReceiver();
        // Registered on the activity here and unregistered in onDestroy.
        activity.registerReceiver(filterReceiver, intentFilter);
        headerView = View.inflate(getActivity(), R.layout.live_room_pager, null);
        // ListView rows take AbsListView.LayoutParams; the header's height is later changed in
        // place through getLayoutParams.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        indicatorGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
        closeButton = (ImageView) headerView.findViewById(R.id.iv_pager_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the static flag also keeps the header hidden when later replies carry
                // posters.
                ShowSelfApp.notifyEnabled = false;
                headerView.getLayoutParams().height = 0;
                closeButton.setVisibility(View.GONE);
                indicatorGroup.setVisibility(View.GONE);
            }
        });
        posterPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
        refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
        roomListView = (ListView) findView(R.id.lv_store_content);
        footerLoader = new LoadingMoreView(getActivity());
        footerView = footerLoader.inflateView();
        roomAdapter = new AttentionAdapter(2, getActivity());
        // Header and footer are added before setAdapter, the order ListView supports on older
        // platform versions.
        roomListView.addHeaderView(headerView);
        roomListView.addFooterView(footerView);
        roomListView.setAdapter(roomAdapter);
        roomListView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // If the page became visible before the views existed, the refresh starts here; otherwise
        // setUserVisibleHint starts it.
        if (visibleToUser) {
            refreshView.startHeaderRefresh();
        }
        // The blank strip is 42 dp plus the status bar height tall.
        findView(R.id.v_refrsh_layout_blank).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(42.0F) + StatusBarUtils.getStatusBarHeight()));
    }

    /**
     * 显示广告
     */
    private void showPosters(JSONArray data) {
        // Detaches the adapter and old views so each reply rebuilds the pager from scratch. The
        // caller passes only a non-empty array, which the indicator at index 0 below relies on.
        posterPager.setAdapter(null);
        posterPager.removeAllViews();
        posterViews.clear();
        for (int i = 0; i < data.length(); i++) {
            final JSONObject iter = data.optJSONObject(i);
            View posterView = View.inflate(getActivity(), R.layout.area_board_poster, null);
            ImageView imageView = (ImageView) posterView.findViewById(R.id.iv_poster_bg);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            posterView.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
            ImageLoader.getInstance(getActivity()).displayImage(iter.optString("image"), imageView, R.drawable.viewpager_image);
            posterView.setOnClickListener(posterClickListener);
            // posterClickListener reads the action string from this tag.
            posterView.setTag(iter.optString("action"));
            posterViews.add(posterView);
        }
        // 两三张海报时再添加一遍，便于循环滚动
        if (posterViews.size() == 2 || posterViews.size() == 3) {
            for (int i = 0; i < data.length(); i++) {
                final JSONObject iter = data.optJSONObject(i);
                View posterView = View.inflate(getActivity(), R.layout.area_board_poster, null);
                ImageView imageView = (ImageView) posterView.findViewById(R.id.iv_poster_bg);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                posterView.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
                ImageLoader.getInstance(getActivity()).displayImage(iter.optString("image"), imageView, R.drawable.viewpager_image);
                posterView.setOnClickListener(posterClickListener);
                posterView.setTag(iter.optString("action"));
                posterViews.add(posterView);
            }
        }
        indicatorGroup.removeAllViews();
        if (indicatorParams == null) {
            indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dpToPxWith(appContext, 6.0F), DensityUtils.dpToPxWith(appContext, 6.0F));
        }
        indicatorParams.rightMargin = DensityUtils.dpToPxWith(appContext, 4.0F);
        int count = data.length();
        // One indicator per poster, not per page.
        for (int i = 0; i < count; i++) {
            RadioButton indicator = new RadioButton(this.appContext);
            indicator.setButtonDrawable(new BitmapDrawable());
            indicator.setBackgroundResource(R.drawable.ridao_state);
            indicator.setLayoutParams(indicatorParams);
            indicatorGroup.addView(indicator);
        }
        ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        posterPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

            // Maps any page position to its poster by taking it modulo the poster count; with 3
            // posters, page 3004 checks indicator 1.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) indicatorGroup.getChildAt(position % data.length())).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), posterViews);
        posterPager.setAdapter(adapter);
        // Starts at pages × 500, which is always a multiple of the poster count, so the first
        // indicator matches. With 6 pages that is item 3000, and 3000 mod 3 is 0.
        posterPager.setCurrentItem(posterViews.size() * 500, 1);
        posterPager.startAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        activity.unregisterReceiver(filterReceiver);
    }

    @Override
    public void onResume() {
        // The View event is tracked on resume only for the page currently shown.
        if (visibleToUser) {
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Navigation")
                    .withPage("Tabs")
                    .withAction("RoomList")
                    .withType(EventType.View)
                    .withParam("tabName", "1")
                    .getEvent());
        }
        super.onResume();
    }

    private android.view.View.OnClickListener posterClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            // The tag is the poster's action string, set in showPosters.
            String url = (String) v.getTag();
            DeepLinkIntents.openScheme(getActivity(), url);
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks that arrive while the list is idle, such as after a layout change,
        // never trigger paging.
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // True when the last visible position equals the last adapter position, counting header
        // and footer rows. Example: first 5, 10 visible, 15 total gives 14 == 14. FlipUp is
        // tracked before the page request.
        boolean isLastRow = (firstVisibleItem + visibleItemCount - 1 == (totalItemCount - 1));
        if (isLastRow && this.hasMore && !this.loading) {
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Navigation")
                    .withPage("Tabs")
                    .withAction("RoomList")
                    .withType(EventType.FlipUp)
                    .withParam("tabName", "1")
                    .getEvent());
            loadMoreRooms();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        // Tracks View and starts a header refresh each time the page is shown, once refreshView
        // exists.
        if (isVisibleToUser) {
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Navigation")
                    .withPage("Tabs")
                    .withAction("RoomList")
                    .withType(EventType.View)
                    .withParam("tabName", "1")
                    .getEvent());
            if (refreshView != null) {
                refreshView.startHeaderRefresh();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Handles the action registered in initViews: it stores the gender and location extras (0 when
     * absent) and starts a header refresh.
     */
    private class GenderLocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.show.ui.hotRoomFragment")) {
                gender = intent.getIntExtra("gender", 0);
                location = intent.getIntExtra("location", 0);
                refreshView.startHeaderRefresh();
            }
        }
    }

}
