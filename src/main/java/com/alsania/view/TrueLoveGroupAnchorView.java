/*
 * Builds the anchor's panel for a group, showing its avatar, name and member count, letting the
 * anchor rename it, page through its members and open an intro web page. createView inflates the
 * layout, and initViews wires the views and asks for the group info. Every request goes through
 * activity.addTask with the shared handler, and each reply is routed by its request code in
 * handleResponse. The home, intro and member panels share one root and are switched by visibility.
 * The members list, startIndex, loading and hasMore hold the paging state shared by the refresh
 * callbacks, loadMembers and the list reply.
 */
package com.alsania.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.alsania.adapter.TrueLoveMemberAdapter2;
import com.alsania.config.ImageLoadHelper;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.FriendItem;
import com.alsania.show.bean.ShowInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 爱情团队--主播视角。
 */

public class TrueLoveGroupAnchorView implements View.OnClickListener {

    private View rootView;
    private RelativeLayout homeLayout;
    private LinearLayout introLayout;
    private LinearLayout memberLayout;
    private ImageView anchorAvatar;
    private ImageView introButton;
    private TextView groupNameText;
    private EditText nameInput;
    private TextView confirmButton;
    private RelativeLayout numberLayout;
    private TextView numberText;
    private ImageView introBackButton;
    private X5WebView introWebView;
    private ImageView memberBackButton;
    private RecyclerView memberList;
    private SmartRefreshLayout refreshLayout;

    private Context context;
    private AudioShowActivity activity;
    private ShowInfo userSession;

    private ArrayList<FriendItem> members;
    private TrueLoveMemberAdapter2 memberAdapter;
    private DividerItemDecoration itemDecoration;
    /**
     * Offset of the next member page: 0 after a reset, otherwise members.size() after the last
     * non-empty page.
     */
    private int startIndex = 0;

    /**
     * loading is set in loadMembers and cleared only when the 200047 reply arrives, so only one
     * list request is in flight at a time; hasMore is true only when the last page came back full.
     */
    private boolean loading, hasMore;

    public TrueLoveGroupAnchorView(AudioShowActivity activity, ShowInfo userSession) {
        this.activity = activity;
        // The application context is used to inflate the layout and read strings, while the
        // activity is kept for the RecyclerView setup, the layout inflater and the user-card
        // calls.
        this.context = this.activity.getApplicationContext();
        this.userSession = userSession;
    }

    public View createView() {
        rootView = View.inflate(context, R.layout.dialog_true_love_group_anchor, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {
        // With no roomInfo3, no view is looked up and no request is sent, so the fields stay null
        // and the returned root has no listeners.
        if (activity.roomInfo3 == null) return;
        homeLayout = (RelativeLayout) root.findViewById(R.id.rl_true_love_group_home);
        introLayout = (LinearLayout) root.findViewById(R.id.ll_true_love_group_introduction);
        memberLayout = (LinearLayout) root.findViewById(R.id.ll_true_love_group_member);
        anchorAvatar = (ImageView) root.findViewById(R.id.iv_anchor_avatar);
        introButton = (ImageView) root.findViewById(R.id.iv_introduction);
        groupNameText = (TextView) root.findViewById(R.id.tv_true_love_group_name);
        nameInput = (EditText) root.findViewById(R.id.et_enter_name);
        confirmButton = (TextView) root.findViewById(R.id.tv_confirm);
        numberLayout = (RelativeLayout) root.findViewById(R.id.rl_true_love_group_number);
        numberText = (TextView) root.findViewById(R.id.tv_true_love_group_number);
        introBackButton = (ImageView) root.findViewById(R.id.iv_introduction_back);
        introWebView = (X5WebView) root.findViewById(R.id.wv_true_love_group_introduction);
        memberBackButton = (ImageView) root.findViewById(R.id.iv_member_back);
        memberList = (RecyclerView) root.findViewById(R.id.rv_member);
        refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.refreshLayout);

        // The adapter holds this same list, so every later clear or addAll must be followed by
        // notifyDataSetChanged.
        members = new ArrayList<>();
        memberList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        memberList.setLayoutManager(new LinearLayoutManager(activity));
        memberAdapter = new TrueLoveMemberAdapter2(R.layout.recycle_member, members);
        itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider));
        memberList.addItemDecoration(itemDecoration);
        memberList.setAdapter(memberAdapter);

        bindListeners();
        requestGroupInfo();
    }

    private void bindListeners() {
        introButton.setOnClickListener(this);
        anchorAvatar.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        numberLayout.setOnClickListener(this);
        introBackButton.setOnClickListener(this);
        memberBackButton.setOnClickListener(this);
        memberAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The list can be cleared by a refresh before a click is delivered, so the
                // position is checked against the current size.
                if (members.size() > position) {
                    activity.liveFragment.showUserCard(members.get(position).getFuid());
                }
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // A pull-to-refresh restarts from offset 0 with an empty list; while a page is
                // loading, the pull is ignored and the pending reply finishes the refresh
                // indicator.
                if (!loading) {
                    startIndex = 0;
                    members.clear();
                    memberAdapter.notifyDataSetChanged();
                    loadMembers();
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                if (!loading) loadMembers();
            }
        });
    }

    /**
     * Receives the replies queued by addTask: msg.what carries the request code and msg.obj the
     * response map.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            int requestType = msg.what;
            handleResponse(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * obj[0] is the request code and obj[1] the response map; a null rootView means createView was
     * never called.
     */
    private void handleResponse(Object... obj) {
        if (rootView == null) {
            return;
        }
        int requestType = (Integer) obj[0];
        int statusCode;
        String message;
        HashMap<Object, Object> res = (HashMap<Object, Object>) obj[1];
        if (res != null) {
            statusCode = (Integer) res.get(NetConfig.StatusCodeKey);
            message = (String) res.get(NetConfig.MessageKey);
        } else {
            return;
        }
        switch (requestType) {
            // Example: a first page of 20 gives hasMore true and startIndex 20; a next page of 7
            // gives hasMore false and startIndex 27, and load-more is turned off. An empty first
            // page leaves startIndex 0 and shows the empty placeholder.
            case 200047://获取列表
                loading = false;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (NetConfig.DefaultCode == statusCode) {
                    ArrayList<FriendItem> item = (ArrayList<FriendItem>) res.get("allMember");
                    if (item == null || item.isEmpty()) {
                        hasMore = false;
                    } else {
                        // 20 matches recordnum in loadMembers, so only a full page suggests there
                        // may be more.
                        if (item.size() < 20) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }
                        members.addAll(item);
                        startIndex = members.size();
                    }
                    if (hasMore) refreshLayout.setEnableLoadMore(true);
                    else {
                        if (startIndex == 0) showEmptyMembers();
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    memberAdapter.notifyDataSetChanged();
                } else {
                    // On failure the empty placeholder is set and load-more is disabled, whatever
                    // pages were loaded before.
                    showEmptyMembers();
                    Utils.showToast(message);
                }
                break;
            case 200055: //获取爱情团队信息
                if (NetConfig.DefaultCode == statusCode) {
                    updateGroupInfo(res);
                } else {
                    Utils.showToast(message);
                }
                break;
            case 200053: //修改名字
                // The server message is shown on success and on failure; only on success does the
                // label take the name echoed back in the reply.
                Utils.showToast(message);
                if (NetConfig.DefaultCode == statusCode) {
                    groupNameText.setText((String) res.get("name"));
                }
                break;
        }
    }

    // 显示加载爱情团队信息
    private void updateGroupInfo(HashMap<Object, Object> res) {
        // Fills the home panel from a 200055 reply and fills memberCount into the count string
        // resource.
        String name = (String) res.get("name");
        ImageLoadHelper.loadImageCircleNoCache(rootView.getContext(),
                (String) res.get("avatar"), anchorAvatar);
        numberText.setText(String.format(context.getString(R.string.true_love_group_number),
                "" + (Integer) res.get("memberCount")));
        groupNameText.setText(name);
        // The input is prefilled only with a custom name, so the default group name from resources
        // is never put into the field for editing; the cursor is placed at its end.
        if (!TextUtils.isEmpty(name) && !activity.getString(R.string.true_love_group).equals(name)) {
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }
    }

    // 请求获取爱情团队信息
    private void requestGroupInfo() {
        // Called at startup and again each time the anchor leaves the intro or member panel, so
        // the name and count are re-read.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("uid", userSession.getUid());
        activity.addTask(
                new ServiceRequest(200055, params),
                context, handler);
    }

    // 改爱情团队名字
    private void submitName() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Utils.showToastRes(R.string.empty_true_love_group);
            return;
        }
        // Only names of 2 or 3 chars pass; for example "AB" is sent, while "A" and "ABCD" are
        // rejected. length counts UTF-16 units, so a surrogate pair counts as two.
        if (name.length() < 2 || name.length() > 3) {
            Utils.showToastRes(R.string.name_format_incorrect);
            return;
        }
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("name", name);
        ServiceRequest request = new ServiceRequest(200053, params);
        activity.addTask(request, activity, handler);
    }

    private void showIntroduction() {
        anchorAvatar.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        introLayout.setVisibility(View.VISIBLE);
        // The page address is the stored web base address plus a fixed path.
        String uri = PreferenceUtils.getWebAddress(context) + "/traditional/trueLoveGroup/trueLoveGroup.html";
        introWebView.loadUrl(uri);

    }

    private void showMembers() {
        anchorAvatar.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.VISIBLE);
        // The paging is reset and the list emptied before the first page is requested; the adapter
        // is redrawn only when the reply arrives.
        startIndex = 0;
        members.clear();
        loadMembers();
    }

    private void showEmptyMembers() {
        // The divider is removed so no line is drawn over the empty placeholder, and load-more is
        // disabled.
        memberList.removeItemDecoration(itemDecoration);
        refreshLayout.setEnableLoadMore(false);
        View emptyView = activity.getLayoutInflater().inflate(R.layout.layout_empty, memberList, false);
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.tv_empty);
        emptyTextView.setText(R.string.true_love_group_member_empty);
        memberAdapter.setEmptyView(emptyView);
    }

    public void loadMembers() {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("uid", userSession.getUid());
            // startIndex and recordnum request one page of 20 members, starting at the current
            // offset.
            params.put("startIndex", startIndex);
            params.put("recordnum", 20);
            activity.addTask(new ServiceRequest(200047, params),
                    context, handler);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_introduction:
                showIntroduction();
                break;
            case R.id.iv_anchor_avatar:
                activity.liveFragment.showUserCard(userSession.getUid());
                break;
            case R.id.tv_confirm:
                submitName();
                break;
            case R.id.rl_true_love_group_number:
                showMembers();
                break;
            case R.id.iv_introduction_back:
                // Returning from a sub-panel restores the home panel and the avatar, then reloads
                // the group info.
                anchorAvatar.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.VISIBLE);
                introLayout.setVisibility(View.GONE);
                requestGroupInfo();
                break;
            case R.id.iv_member_back:
                anchorAvatar.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.VISIBLE);
                memberLayout.setVisibility(View.GONE);
                requestGroupInfo();
                break;
        }
    }
}
