/*
 * Shows a paged, pull-to-refresh list of the members returned for the armyId in the launching
 * Intent, and lets a viewer whose armyRole is 2 swipe a row to kick that member. init wires the
 * views and starts a header refresh. onHeaderRefresh resets startIndex and calls loadMembers,
 * whose reply lands in responseHandler; the handler either replaces or extends members and decides
 * hasMore. onScroll asks loadMembers for the next page when the last row is reached during a
 * scroll, and the loading flag keeps a second list request from starting. A confirmed kick goes
 * through updateMemberRole and handleUpdateResult, which restarts the header refresh on success.
 */
package com.alsania.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.TeamProtectMembersAdapter;
import com.alsania.domain.ResultStatusParser;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.OccupyRankItem;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamProtectMemberActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private Button leftButton;
    private TextView titleText;

    private PullToRefreshView refreshView;
    private SwipeMenuListView memberList;
    private TeamProtectMembersAdapter memberAdapter;

    private UserInfo currentUser;

    private LoadingMoreView footerHelper;
    /**
     * Set by loadMembers and cleared first thing in responseHandler, so a scroll or refresh during
     * a request does not send a second one.
     */
    private boolean loading = false;
    private ArrayList<OccupyRankItem> members = new ArrayList<>();

    /**
     * Offset of the next page: reset to 0 by onHeaderRefresh and advanced by the number of rows
     * received. For example, it becomes 20 after a full page and 27 after a following page of 7.
     */
    private int startIndex = 0;
    /**
     * True only when the last page came back full (20 rows). onScroll checks it before asking for
     * another page.
     */
    private boolean hasMore = false;
    private View footerView;
    private int armyId;
    private int armyRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_protect_layout);
        this.init();
    }

    @Override
    public void init() {
        currentUser = PreferenceUtils.loadUser(this);
        // Both extras fall back to 0 when the Intent lacks them, and a role of 0 gets no swipe
        // menu.
        armyId = getIntent().getIntExtra("armyId", 0);
        armyRole = getIntent().getIntExtra("armyRole", 0);
        memberList = (SwipeMenuListView) this.findViewById(R.id.lv_protect_content);
        leftButton = (Button) this.findViewById(R.id.btn_nav_left);
        titleText = (TextView) this.findViewById(R.id.tv_nav_title);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setIsSwipeSlide(true);
        titleText.setText("护卫的主播");
        leftButton.setOnClickListener(this);

        memberAdapter = new TeamProtectMembersAdapter(this, members);

        // The footer comes from LoadingMoreView and is added to the list before setAdapter runs at
        // the end of init. responseHandler later switches its load state.
        footerHelper = new LoadingMoreView(TeamProtectMemberActivity.this);
        footerView = footerHelper.inflateView();
        memberList.addFooterView(footerView);
        memberList.setOnScrollListener(this);
        // Only armyRole 2 gets a creator and a menu listener, so for every other role rows cannot
        // be swiped to kick.
        if (armyRole == 2) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem rejectItem = new SwipeMenuItem(
                            getApplicationContext());
                    rejectItem.setBackground(new ColorDrawable(Color.rgb(
                            0xF9, 0x3F, 0x25)));
                    // The button width is given as 90dp and converted to pixels for the current
                    // screen density.
                    rejectItem.setWidth(DensityUtils.dpToPx(
                            TeamProtectMemberActivity.this, 90.0F));
                    rejectItem.setTitleSize(18);
                    rejectItem.setTitleColor(Color.WHITE);
                    rejectItem.setTitle("踢出");
                    menu.addMenuItem(rejectItem);
                }
            };
            memberList.setMenuCreator(creator);
            memberList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public void onMenuItemClick(int position, SwipeMenu menu,
                                            int index) {
                    // The swipe position indexes members directly. The menu holds a single item,
                    // so index 0 is the only case.
                    final OccupyRankItem rankItem = members.get(position);
                    switch (index) {
                        case 0:
                            Utils.showDialog(TeamProtectMemberActivity.this,
                                    null,
                                    getString(R.string.army_whether_to_kick),
                                    getString(R.string.negative),
                                    R.color.custom_dialog_negative,
                                    getString(R.string.army_kick),
                                    R.color.custom_dialog_positive,
                                    new UserActionListener() {
                                        @Override
                                        public void userAction(boolean positiveAction) {
                                            // Only the positive button sends the request, with
                                            // role 3, the swiped member's uid, and the current
                                            // user's id as the acting user.
                                            if (positiveAction)
                                                updateMemberRole(3,
                                                        rankItem.getUid(),
                                                        currentUser.getUserId());
                                        }
                                    }, true);
                            break;
                    }
                }
            });
        }

        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps beyond the data, such as the footer row, are ignored. For example, with 20
                // members a footer tap at position 20 gives 19 < 20 and returns.
                if (members.size() - 1 < position)
                    return;
                OccupyRankItem rankItem = members.get(position);
                // The user is loaded again from preferences on each tap. Tapping your own entry
                // shows a toast instead of opening the room.
                if (rankItem.getUid() != PreferenceUtils.loadUser(
                        TeamProtectMemberActivity.this).getUserId()) {
                    AudioShowActivity.launchRoomSimple(TeamProtectMemberActivity.this,
                            rankItem.getRoomId(), rankItem.getExtras());
                } else {
                    Utils.showToast(R.string.enter_room_failed_desc);
                }
            }
        });
        // The first page is requested through the header refresh path (onHeaderRefresh) rather
        // than by a direct loadMembers call.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 请求（编辑）任命军团角色
     */
    private void updateMemberRole(int role, int uid, int disposeUid) {
        // The single uid goes under "uids", and armyRole carries the new role. The endpoint path
        // is resolved through BaseHttpRequest.transform with argument 1 before the text request is
        // sent.
        RequestParams params = new RequestParams();
        params.putParam("uids", uid);
        params.putParam("armyRole", role);
        params.putParam("disposeUid", disposeUid);
        String url = BaseHttpRequest
                .transform(
                        "armyservice/armygroupmemberinfo/updatearmygroupmemberarmyrole.do",
                        1);
        ResultStatusParser parser = new ResultStatusParser();
        new BaseHttpRequest(url, params, parser, this)
                .executeTextDefault(new RequestListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onRequestFinish(BaseHttpRequest request,
                                                Object result) {
                        // The parsed result is cast to a map and passed on even when null, because
                        // handleUpdateResult ignores a null map.
                        HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                        handleUpdateResult(resultMap);
                    }
                });
    }

    private void handleUpdateResult(HashMap<Object, Object> resultMap) {
        if (resultMap != null) {
            int statusCode = (Integer) resultMap.get(NetConfig.StatusCodeKey);
            String message = (String) resultMap.get(NetConfig.MessageKey);
            // Status 0 shows the success toast and restarts the header refresh, which reloads from
            // the first page so the kicked member leaves the list. Any other status shows the
            // server's message.
            if (statusCode == 0) {
                Utils.showToast(this, this.getResources().getString(R.string.kicker_army_succeed));
                refreshView.startHeaderRefresh();
            } else {
                Utils.showToast(this, message);
            }
        }

    }

    /**
     * Holds the latest value from onScrollStateChanged. It starts at 0, which is
     * SCROLL_STATE_IDLE, so the onScroll calls made during layout before any user scroll never
     * load a page.
     */
    private int scrollState;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore && !loading) {
                loadMembers();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

    }

    private Handler responseHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag and the refresh indicator are reset before any check, so a null or failed
            // reply still ends the request and allows the next one.
            loading = false;
            refreshView.onHeaderRefreshComplete();
            if (msg.obj != null) {
                HashMap<Object, Object> returnMap = (HashMap<Object, Object>) msg.obj;
                if (returnMap != null) {
                    int statusCode = (Integer) returnMap
                            .get(NetConfig.StatusCodeKey);
                    String message = (String) returnMap
                            .get(NetConfig.MessageKey);
                    if (statusCode == NetConfig.DefaultCode) {
                        ArrayList<OccupyRankItem> items = (ArrayList<OccupyRankItem>) returnMap
                                .get("anchorMemberList");
                        // A startIndex of 0 marks the reply as the first page of a refresh, so the
                        // old rows are dropped; later pages only append.
                        if (startIndex == 0) {
                            members.clear();
                        }
                        if (items != null && !items.isEmpty()) {
                            members.addAll(items);
                            // The threshold must match the recordnum of 20 sent by loadMembers.
                            // For example, a page of 20 keeps paging on, while a page of 7 ends
                            // it.
                            if (items.size() < 20) {// 记录大小少于20，说明加载完最后一页数据
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex = startIndex + items.size();
                        } else
                            hasMore = false;
                        // The footer shows state 0 while more pages remain and state 2 once the
                        // end is reached. An empty page also ends paging.
                        if (hasMore)
                            footerHelper
                                    .setLoadState(0);
                        else
                            footerHelper
                                    .setLoadState(2);

                        // The adapter is handed the same members list after every change, so its
                        // rows follow each refresh and page.
                        memberAdapter.setItems(members);
                    } else {
                        Utils.showToast(TeamProtectMemberActivity.this, message);
                    }
                }
            }
        }
    };

    /**
     * Builds request 200030 with the army id, the current offset and a page size of 20. It passes
     * responseHandler to addTask together with the request.
     */
    public void loadMembers() {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("armyGroupId", armyId);
            params.put("startindex", startIndex);
            params.put("recordnum", 20);
            ServiceRequest request = new ServiceRequest(
                    200030, params);
            this.addTask(request, this, responseHandler);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting the offset makes the reply clear the old rows (see responseHandler) instead of
        // appending to them.
        startIndex = 0;
        loadMembers(); // 刷新操作从第1页重新加载
    }

    @Override
    public void refresh(Object... params) {
    }
}
