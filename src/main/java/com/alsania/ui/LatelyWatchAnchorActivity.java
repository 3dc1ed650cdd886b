/*
 * Shows the user's recently viewed rooms in a pull-to-refresh list with a load-more footer.
 * refresh receives an action id and a result map, appends the returned RoomItem list to rooms,
 * adds any onlinenum value to onlineCount, and passes both to the adapter. A page shorter than 100
 * items marks the end of the list. onHeaderRefresh resets the counters and clears rooms, so the
 * next result starts a fresh list.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.AttentionAdapter;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.RoomItem;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class LatelyWatchAnchorActivity extends BaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView mPullToRefreshView;
    private ListView listView;
    private UserInfo userInfo;

    /**
     * Size of rooms after the last non-empty result.
     */
    private int loadedCount =0;
    private ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();

    private LoadingMoreView loadingView;
    private View footerView;
    // 是否正在加载
    private boolean isLoading = false;

    // 是否还有足够的记录可指示再加载
    private boolean ishasFooter = false;
    /**
     * Running sum of onlinenum values across results since the last header refresh; handed to the
     * adapter together with the rooms.
     */
    private int onlineCount;
    private AttentionAdapter roomAdapter;
    private TextView mTitle;


    /**
     * Only resets state; the refresh animation is ended later by refresh when a result arrives.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        loadedCount = 0;
        onlineCount = 0;
        rooms.clear();

    }

    @Override
    public void init() {
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (ListView) findViewById(R.id.lv_store_content);
        mTitle = (TextView) findViewById(R.id.tv_nav_title);
        mTitle.setText("最近浏览");
        View leftButton = this.findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        loadingView = new LoadingMoreView(this);
        footerView = loadingView.inflateView();

        roomAdapter=new AttentionAdapter(2,this);
        // The footer is added before setAdapter, which older Android versions require.
        listView.addFooterView(footerView);
        listView.setAdapter(roomAdapter);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.startHeaderRefresh();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.latelywatch_anchor);
        userInfo = PreferenceUtils.loadUser(LatelyWatchAnchorActivity.this);
        init();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * params[0] is an action id and params[1] the result map. The animation and isLoading are
     * reset before the null check, so a failed request still ends the refresh.
     */
    @Override
    public void refresh(Object... params) {

        mPullToRefreshView.onHeaderRefreshComplete();
        isLoading = false;

        int actionId = (Integer) params[0];

        HashMap<Object, Object> recommendHashMap = (HashMap<Object, Object>) params[1];
        if (recommendHashMap == null) {
            return;
        }
        int statuscode = (Integer) recommendHashMap
                .get(NetConfig.StatusCodeKey);
        String message = (String) recommendHashMap.get(NetConfig.MessageKey);

        // On status 0 the page is merged; any other status shows the empty view and the server
        // message.
        if (statuscode == 0) {
            ArrayList<RoomItem> roomlist = (ArrayList<RoomItem>) recommendHashMap
                    .get("rooms");
            if(recommendHashMap.containsKey("onlinenum")){
                int onlinenum = (Integer) recommendHashMap.get("onlinenum");
                onlineCount += onlinenum;
            }
            if (roomlist == null || roomlist.isEmpty()) {
                ishasFooter = false;
            } else {
                // A page of fewer than 100 means no more records; e.g. a page of 100 then one of
                // 37 gives loadedCount 137 and footer state 3.
                if (roomlist.size() < 100) {
                    ishasFooter = false;
                } else {
                    ishasFooter = true;
                }
                rooms.addAll(roomlist);
                loadedCount =rooms.size();
            }

            // The empty view is shown whenever no rooms have accumulated, whatever ishasFooter
            // says.
            if (rooms.isEmpty()) {
                loadingView.showEmpty(R.drawable.fish_normal, "世界之美与您只有一步之遥，快去看直播吧~",
                        167);
            } else {
                if (ishasFooter) {
                    loadingView.setLoadState(0);
                } else {
                    loadingView
                            .setLoadState(3);
                }

            }
            // The adapter receives the whole accumulated list and the summed online count.
            roomAdapter.updateRooms(onlineCount, rooms);
            roomAdapter.notifyDataSetChanged();
        } else {
            loadingView.showEmpty(R.drawable.fish_normal,
                    "世界之美与您只有一步之遥，快去看直播吧~", 167);
            Utils.showToast(this,message);
        }

    }
}
