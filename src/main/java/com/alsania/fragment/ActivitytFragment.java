/*
 * Shows a paged list of posters fetched with service request 10040, with a pull-to-refresh header
 * and a load-more footer. requestPosters sends the type, offset and page size through the host
 * activity's task queue, and the reply comes back on the handler to handleTaskResult. The fields
 * startIndex, hasMore, loading and refreshPending are shared by the scroll listener, the refresh
 * listener and the result handler, and together they keep at most one request in flight. Tapping a
 * poster logs a click event and opens HtmlDisplayActivity with the poster's title and app URL.
 * refreshData shows the unread total in a badge.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.ActionListAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.Activity2;
import com.alsania.domain.UnreadCounter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.CursorUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitytFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener {
    TextView backButton;
    private BaseActivity activity;
    private TextView notificationNum;
    private ListView listView;
    private ActionListAdapter adapter;
    private PullToRefreshView refreshView;
    private LoadingMoreView loadMoreView;
    private View footerView;
    private int scrollState;
    private Context context;
    /**
     * Sent as the "type" value of every poster request.
     */
    private int type = 1;
    private List<Activity2> posters = new ArrayList<Activity2>();
    /**
     * Offset of the next page. A header refresh resets it to 0, and each reply adds the number of
     * posters it returned, so after two full pages of 20 it is 40.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Becomes false once a page comes back shorter than pageSize or without a list. While it is
     * false, scrolling to the end starts no more requests.
     */
    private boolean hasMore = true;
    /**
     * Set by requestPosters and cleared by handleTaskResult, so it stays true for exactly one
     * outstanding request.
     */
    private boolean loading = false;
    /**
     * Records a header refresh that arrived while a load was running, so it can be replayed after
     * that load's reply.
     */
    private boolean refreshPending = false;
    private static final Map<String, String> params = new HashMap<String, String>();
    /**
     * Receives request replies on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets handler to null, so replies that arrive after destruction are
            // dropped.
            if (handler == null) {
                return;
            }
            int what = msg.what;
            // The message's what becomes the command id and obj becomes the result map, matching
            // the order handleTaskResult reads them.
            handleTaskResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * 点击的监听器
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_activity_list_left:{
                    activity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void refreshData() {
        String total = UnreadCounter.getInstance().getTotalText();
        // A null total hides the badge instead of showing empty text.
        if (total == null) {
            notificationNum.setVisibility(View.GONE);
        } else {
            notificationNum.setVisibility(View.VISIBLE);
            notificationNum.setText(total);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A refresh asked for while a page load is running starts once that load's reply arrives.
        if (loading) {
            refreshPending = true;
            return;
        }
        // With the offset at 0, the reply replaces the list rather than appending to it.
        startIndex = 0;

        requestPosters();
    }

    private class PosterClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The footer row sits at index posters.size(), so clicks on it, or on any index past
            // the data, are ignored.
            if (position >= posters.size()) {
                return;
            }

            Activity2 poster = posters.get(position);
            Tracker.getInstance().track(TrackEventBuilder
                    .create()
                    .withCategory("Poster")
                    .withPage("PosterHome")
                    .withAction("Posters")
                    .withType(EventType.Click)
                    .withParam("posterId", poster.getId())
                    .getEvent());

            Intent intent = new Intent(context, HtmlDisplayActivity.class);
            intent.putExtra("title", poster.getTitle());
            intent.putExtra("url", poster.getAppUrl());
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    /**
     * Ends a load cycle: closes the header, sets the footer state from hasMore (0 when more
     * remain, 2 otherwise) and redraws the list.
     */
    private void finishLoading() {
        refreshView.onHeaderRefreshComplete();
        loadMoreView.setLoadState(hasMore ? 0 : 2);
        adapter.notifyDataSetChanged();
    }

    /**
     * params[0] is the command id and params[1] is the result map or null. loading is cleared
     * first so a pending refresh can issue its own request.
     */
    public void handleTaskResult(Object... params) {
        loading = false;
        // 界面处理
        int cmdId = (Integer) params[0];

        HashMap<?, ?> result = (HashMap<?, ?>) params[1];
        if (result != null) {
            int status = (Integer) result.get(NetConfig.StatusCodeKey);
            String message = (String) result.get(NetConfig.MessageKey);

            switch (cmdId) {
                case 10040:

                    if (status == NetConfig.DefaultCode) {
                        // Offset 0 means this is a first page, so the old posters are dropped
                        // before the new ones are added.
                        if (startIndex == 0) {
                            posters.clear();
                        }
                        List<Activity2> posters = (List<Activity2>) result.get("posters");
                        if (posters != null) {
                            this.posters.addAll(posters);
                            // With pageSize 20, a reply of 12 posters sets hasMore to false and
                            // moves startIndex forward by 12.
                            if (posters.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex += posters.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // A non-default status adds nothing to the list and shows the server's
                        // message instead.
                        Utils.showToast(context, message);
                    }
                    break;
                default:
                    break;
            }
        }

        // A waiting refresh starts now and keeps the header open until its own reply arrives.
        if (refreshPending) {
            refreshPending = false;
            // finishLoading is skipped on this path, so the adapter is notified here to show the
            // posters just received.
            adapter.notifyDataSetChanged();
            // Restarts from offset 0. loading is already false, so the new request goes out and
            // the header stays open until that request's reply.
            onHeaderRefresh(refreshView);
            return;
        }

        // Runs on every other result, including errors and null maps, so the refresh header
        // always closes.
        finishLoading();
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.activity_list_content, null);
    }

    @Override
    protected void initViews() {
        backButton = (TextView) findView(R.id.btn_activity_list_left);
        notificationNum = (TextView) findView(R.id.tv_activity_list_notification_num);

        backButton.setOnClickListener(backClickListener);

        loadMoreView = new LoadingMoreView(activity);
        footerView = loadMoreView.inflateView();

        refreshView = (PullToRefreshView) findView(R.id.refresh_activity_list);
        refreshView.setOnHeaderRefreshListener(this);

        listView = (ListView) findView(R.id.lv_activity_list);
        // The footer is added before setAdapter, so the list wraps the adapter with the footer
        // row.
        listView.addFooterView(footerView);
        // The adapter shares the posters list, so the clear and addAll calls in handleTaskResult
        // appear after notifyDataSetChanged.
        adapter = new ActionListAdapter(context, posters);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PosterClickListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stored so that onScroll ignores callbacks fired while the list is idle, such as
                // those fired after layout or data changes.
                ActivitytFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    return;
                }
                // True when the last visible row is the last row, which is the footer. For
                // example, with 20 posters plus the footer, first 15 and visible 6 give 20 == 20.
                if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
                        && hasMore
                        && !loading) {
                    requestPosters();
                }
            }
        });

        // Starts the header refresh 200 ms after the views are set up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.startHeaderRefresh();
            }
        }, 200);

        backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application context is used for inflating, adapters and intents, so they do not hold
        // the activity.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Makes any later handleMessage call return early.
        handler = null;
        CursorUtils.release(posters);
        super.onDestroy();
    }

    private void requestPosters() {
        // Repeated scroll callbacks cannot start a second request while one is pending.
        if (loading) {
            return;
        }
        loading = true;
        // Footer state 0 is used for a first-page load and 1 for a later page.
        if (startIndex == 0) {
            loadMoreView.setLoadState(0);
        } else {
            loadMoreView.setLoadState(1);
        }

        // This local map, not the static field of the same name, carries the request's arguments.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("type", type);
        params.put("startindex", startIndex);
        params.put("recordnum", pageSize);

        // The reply is delivered to handler and from there to handleTaskResult.
        activity.addTask(new ServiceRequest(10040, params), context, handler);

    }
}
