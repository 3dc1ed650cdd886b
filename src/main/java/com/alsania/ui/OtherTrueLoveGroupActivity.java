/*
 * Shows a pull-to-refresh list of the groups tied to the id passed in the "id" intent extra, and
 * opens a room when an entry is tapped. onCreate stores the id and calls init, which binds views,
 * gives the groups list to the adapter, wires listeners and sends the first request. requestGroups
 * queues request type 200046 through addTask with handler, and the handler passes each reply
 * message on to refresh. refresh clears the loading flag, stops the spinner, and then either
 * appends the returned entries or shows an empty view. The loading flag is the only thing that
 * keeps requests from overlapping.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.alsania.adapter.OtherTrueLoveGroupAdapter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.FollowUser;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.DensityUtils;
import com.alsania.view.TrueLoveGroupIntroView;
import com.alsania.view.DialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherTrueLoveGroupActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLayout;
    private Button navLeftButton;
    private TextView titleText;
    private ImageView navRightIcon;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private OtherTrueLoveGroupAdapter adapter;
    /**
     * The list given to the adapter when it is built; the code changes this same list and then
     * calls notifyDataSetChanged, so it should not be swapped for a new list.
     */
    private ArrayList<FollowUser> groups;
    /**
     * True while a request of type 200046 is in flight; requestGroups and pull-to-refresh both do
     * nothing while it is set, and refresh clears it when the reply arrives.
     */
    private boolean loading;

    /**
     * Read from the "id" intent extra (0 if absent) and sent as the "uid" request parameter.
     */
    private int groupId;

    /**
     * Created with the thread's default looper; it hands what, obj and arg1 to refresh, which
     * reads them as type, result map and an unused extra.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) return;
            int token = msg.what;
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };

    @Override
    public void init() {
        titleLayout = findViewById(R.id.btn_title_relative);
        navLeftButton = findViewById(R.id.btn_nav_left);
        titleText = findViewById(R.id.tv_nav_title);
        navRightIcon = findViewById(R.id.iv_nav_right);
        recyclerView = findViewById(R.id.rv_true_love_group);
        refreshLayout = findViewById(R.id.refreshLayout);

        titleLayout.setBackgroundResource(R.color.WhiteColor);
        titleText.setText(R.string.other_true_love_group);
        navRightIcon.setVisibility(View.VISIBLE);
        navRightIcon.setImageResource(R.drawable.true_love_group_introduction);

        groups = new ArrayList<>();

        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OtherTrueLoveGroupAdapter(R.layout.recycle_other_true_love_group, groups);
        recyclerView.setAdapter(adapter);
        // The request carries no paging parameter and all of allGroup is appended at once, so only
        // pull-down refresh is enabled.
        refreshLayout.setEnableLoadMore(false);

        setListeners();

        // The first load runs here, so groupId must already be set, which onCreate does before
        // calling init.
        requestGroups();
    }

    private void setListeners() {
        navLeftButton.setOnClickListener(this);
        navRightIcon.setOnClickListener(this);

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The bounds check ignores a tap that lands after a refresh has cleared groups but
                // before the list has redrawn.
                if (groups.size() > position) {
                    FollowUser group = groups.get(position);
                    enterAudioShow(group);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull during a running request is ignored; the spinner then keeps turning until
                // that request's reply calls finishRefresh.
                if (!loading) {
                    // Clearing before the request makes the reply replace the old rows instead of
                    // adding to them.
                    groups.clear();
                    adapter.notifyDataSetChanged();
                    requestGroups();
                }
            }
        });
    }

    private void enterAudioShow(FollowUser group) {
        AudioShowActivity.launchRoomSimple(this, group.getRoomId(), group.getExtras());
    }

    private void requestGroups() {
        if (!loading) {
            // Set before the request is queued, so a second call made before the reply comes back
            // is dropped.
            loading = true;
            HashMap<Object, Object> params = new HashMap<>();
            params.put("uid", groupId);
            ServiceRequest request = new ServiceRequest(200046, params);
            addTask(request, this, handler);
        }
    }

    private void showEmpty() {
        // Inflated against the RecyclerView for layout params but not attached; the adapter shows
        // it when it has no items.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_empty, recyclerView, false);
        TextView empty = emptyView.findViewById(R.id.tv_empty);
        empty.setText(R.string.ta_no_join_true_love_group);
        adapter.setEmptyView(emptyView);
    }

    private void showIntroDialog() {
        // Shows the intro view as a bottom-anchored dialog 292dp tall with a transparent style.
        new DialogWrapper().show(this,
                new TrueLoveGroupIntroView(this).createView(),
                1.0f,
                Gravity.BOTTOM,
                -1,
                DensityUtils.dp2px(292.0f),
                0,
                R.style.dialog_transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_true_love_group);
        groupId = getIntent().getIntExtra("id", 0);
        init();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any pending reply message of type 200046 so refresh does not run after the
            // activity is gone.
            handler.removeMessages(200046);
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // params arrive in the handler's order: the type, the result map, and then arg1, which is
        // not used here.
        int type = (Integer) params[0];
        HashMap<String, Object> result = (HashMap<String, Object>) params[1];
        // A null result still clears loading and ends the spinner, so later refreshes can run.
        if (result == null) {
            if (type == 200046) {
                loading = false;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
            return;
        }
        int code = (Integer) result.get(NetConfig.StatusCodeKey);
        String message = (String) result.get(NetConfig.MessageKey);
        if (type == 200046) {
            loading = false;
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // On success, an empty or missing allGroup shows the empty view; any other code shows
            // it too and adds the server message as a toast. For example, a pull that cleared 3
            // rows followed by a success with 2 entries leaves 2 rows.
            if (NetConfig.DefaultCode == code) {
                ArrayList<FollowUser> groups = (ArrayList<FollowUser>) result.get("allGroup");
                if (groups != null && !groups.isEmpty()) {
                    this.groups.addAll(groups);
                } else {
                    showEmpty();
                }
                adapter.notifyDataSetChanged();
            } else {
                showEmpty();
                Utils.showToast(message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.iv_nav_right:
                showIntroDialog();
                break;
        }
    }
}
