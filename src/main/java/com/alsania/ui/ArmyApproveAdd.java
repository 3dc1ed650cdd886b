/*
 * Shows the pending join requests for one army group in a paged, pull-to-refresh list and lets the
 * user accept or reject each one. onCreate loads the user, reads the group id from the "jid" extra
 * and builds the adapter over applyList before init wires the views and starts a header refresh.
 * onHeaderRefresh and onScroll both go through loadApplies, and onApplyListResult merges each
 * returned page into applyList. Accept and reject taps reach onClick and send the decision through
 * updateApplyStatus. On success a fresh header refresh reloads the list from the start.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter2.ArmyApproveAdapter;
import com.alsania.domain.ParamsRequestTwo;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserMapper;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.show.bean.ArmyApplyItem;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述:添加成员申请
 * 修改说明: 同意或拒绝
 */
public class ArmyApproveAdd extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Number of requests asked for per page; a page shorter than this marks the end of the list.
     */
    private static int PAGE_SIZE = 20;
    /**
     * Offset of the next page to fetch. Because it is static, it is one value for the class rather
     * than one per screen. onApplyListResult reads and advances this field, not the parameter of
     * loadApplies.
     */
    private static int startIndex;
    private boolean hasMore = true;
    /**
     * Set while a page request is in flight, so scroll events that fire repeatedly at the bottom
     * send only one request.
     */
    private boolean loading = false;
    private ListView memberListView;
    private PullToRefreshView refreshView;
    private ArrayList<ArmyApplyItem> applyList = new ArrayList<ArmyApplyItem>();
    private Context context;
    private int armyGroupId;
    private UserInfo userInfo;
    private TextView titleView;
    private Button leftButton;
    private ArmyApproveAdapter adapter;
    private LoadingMoreView loadingFooter;
    private View footerView;
    private int scrollState;

    /**
     * Fetches one page starting at the given offset. The parameter shadows the static field of the
     * same name, so it only chooses the footer state and the offset sent to the server.
     */
    private void loadApplies(int startIndex, int armyGroupId) {
        if (loading) {
            return;
        } else {
            loading = true;
        }

        // Footer state 0 is used for a first page and 1 while further rows load.
        if (startIndex == 0) {
            loadingFooter.setLoadState(0);
        } else {
            loadingFooter.setLoadState(1);
        }

        RequestParams request = new RequestParams();

        request.putParam("uid", userInfo.getUid());
        request.putParam("armyGroupId", armyGroupId);
        request.putParam("startindex", startIndex);
        request.putParam("recordnum", PAGE_SIZE);

        String url = ServerApi.getInstance().buildUrl(
                "armyservice/custarmygroupmemberapply/armyGroupMemberApply.do");
        UserMapper mapper = new UserMapper();
        BaseHttpRequest http = new BaseHttpRequest(url, request, mapper, this);

        http.executeTextDefault(new RequestListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onRequestFinish(BaseHttpRequest httpRequest, Object rObj) {
                HashMap<Object, Object> response = (HashMap<Object, Object>) rObj;
                onApplyListResult(response);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onApplyListResult(HashMap<Object, Object> response) {
        // The header spinner and the loading flag are reset first, so they clear even when the
        // reply is null or an error.
        refreshView.onHeaderRefreshComplete();
        loading = false;

        if (response != null) {
            int statusCode = (Integer) response.get(NetConfig.StatusCodeKey);
            String message = (String) response.get(NetConfig.MessageKey);

            if (statusCode == NetConfig.DefaultCode) {
                ArrayList<ArmyApplyItem> pageApplyList = (ArrayList<ArmyApplyItem>) response
                        .get("armyapproveadd");

                // A reply for offset 0 replaces the list instead of appending to it.
                if (startIndex == 0) {
                    applyList.clear();

                }

                // 无数据
                if (pageApplyList == null) {
                    loadingFooter.setLoadState(2);
                    adapter.setItems(applyList);

                    return;
                } else {
                    // 有数据  pageApplyList != null
                    if (pageApplyList.size() < PAGE_SIZE) {
                        hasMore = false;
                        loadingFooter
                                .setLoadState(2);
                    } else {
                        loadingFooter
                                .setLoadState(0);
                        hasMore = true;
                    }

                    startIndex = startIndex + pageApplyList.size();

                    applyList.addAll(pageApplyList);
                    adapter.setItems(applyList);
                }

            } else {
                Utils.showToast(this, message);
            }
        }

    }

    /**
     * Sends the decision for the applicant's uid, with this user recorded as the one who handled
     * it; the yes button sends status 1 and the no button sends 2.
     */
    private void updateApplyStatus(int uids, int status) {
        RequestParams params = new RequestParams();

        params.putParam("armyGroupId", armyGroupId);
        params.putParam("uids", uids);
        params.putParam("status", status);
        params.putParam("disposeUid", userInfo.getUid());

        String url = ServerApi
                .getInstance()
                .buildUrl(
                        "armyservice/custarmygroupmemberapply/updatearmygroupmemberapplystatus.do");
        ParamsRequestTwo paramsRequest = new ParamsRequestTwo();
        BaseHttpRequest http = new BaseHttpRequest(url, params, paramsRequest,
                context);
        http.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object rObj) {
                HashMap<Object, Object> response = (HashMap<Object, Object>) rObj;
                onUpdateStatusResult(response);
            }
        });
    }

    private void onUpdateStatusResult(HashMap<Object, Object> response) {
        if (response != null) {
            int status = (Integer) response.get(NetConfig.StatusCodeKey);
            String message = (String) response.get(NetConfig.MessageKey);

            if (status == NetConfig.DefaultCode) {
                // The header-refresh listener set in init is onHeaderRefresh, which resets the
                // offset and reloads the list so the handled request drops out of it.
                refreshView.startHeaderRefresh();

                Utils.showToast(
                        context,
                        getResources().getString(
                                R.string.army_team_update_success_tip));
            } else {
                Utils.showToast(context, message);
            }

        }

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Loads start only while the list is being scrolled, not from layout passes while it is
        // idle.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }

        // 判断是否滚动到底部
        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (!hasMore) {
                return;
            }

            loadApplies(startIndex, armyGroupId);
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startIndex = 0;

        loadApplies(startIndex, armyGroupId);
    }

    @Override
    public void init() {
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_army_approveadd);
        memberListView = (ListView) findViewById(R.id.listView_army_approveadd);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(getResources().getString(
                R.string.army_approved_title));
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        leftButton.setOnClickListener(this);

        // The adapter is created in onCreate before init runs, so it is non-null here; the footer
        // is added to the list afterwards.
        memberListView.setAdapter(adapter);

        loadingFooter = new LoadingMoreView(this);
        footerView = loadingFooter.inflateView();
        memberListView.addFooterView(footerView);
        refreshView.setOnHeaderRefreshListener(this);
        memberListView.setOnScrollListener(this);
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onClick(View view) {// 同意或拒绝
        switch (view.getId()) {
            case R.id.button_item_army_approveadd_yes:
                ArmyApplyItem item = (ArmyApplyItem) view.getTag();
                updateApplyStatus(item.getUserUid(),
                        1);
                break;

            case R.id.button_item_army_approveadd_no:
                ArmyApplyItem applyItem = (ArmyApplyItem) view.getTag();
                updateApplyStatus(applyItem.getUserUid(),
                        2);
                break;

            case R.id.btn_nav_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_approveadd);
        userInfo = PreferenceUtils.loadUser(this);
        context = this;
        // A missing "jid" extra leaves the group id at 0.
        armyGroupId = this.getIntent().getIntExtra("jid", 0);

        adapter = new ArmyApproveAdapter(context, applyList, this);
        init();
    }

    @Override
    public void refresh(Object... vals) {
    }
}
