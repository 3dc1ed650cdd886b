/*
 * Shows the contribution list of one army group in a pull-to-refresh list whose rows open a
 * member's card. init reads the group id and name from the intent, sets up the list and footer,
 * and starts a header refresh. onHeaderRefresh resets the offset and calls loadContributions,
 * which queues service request 20023 with the group id through addTask and the handler. The
 * handler passes each message's what, obj and arg1 to refresh, which handles only action 20023,
 * merges the returned page into contributionList and hands it to the adapter. onDestroy drops the
 * handler so that late replies are ignored.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter2.ArmyContributionAdapter;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ArmyContributionItem;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmyContributionActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * startIndex and armyGroupId belong to each instance of this screen.
     */
    private static int PAGE_SIZE = 20;
    private int startIndex;
    private PullToRefreshView refreshView;
    private ListView listView;
    private Button backButton;
    private TextView titleView;
    private LoadingMoreView loadingFooter;
    private View footerView;
    private boolean hasMore = true;
    private boolean loading = false;
    private int armyGroupId;
    private String armyName;
    private ArmyContributionAdapter adapter;
    private ArrayList<ArmyContributionItem> contributionList = new ArrayList<ArmyContributionItem>();
    /**
     * Exceptions thrown by refresh are printed and swallowed here, so a bad reply does not
     * propagate out of handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // The handler is set to null in onDestroy; a message that arrives after that returns
            // here without touching any views.
            if (handler == null) {
                return;
            }
            try {
                refresh(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        ;

    };
    private int scrollState;

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startIndex = 0;
        loadContributions(armyGroupId, startIndex, PAGE_SIZE);

    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    /**
     * Only armyGroupId goes into the request map; startindex only picks the footer state, 0 for a
     * first load and 1 for a later one.
     */
    private void loadContributions(int armyGroupId, int startindex,
                                   int recordnum) {
        // The loading flag keeps a second request from being queued while one is pending; refresh
        // clears it.
        if (loading) {
            return;
        } else {
            loading = true;
        }

        if (startindex == 0) {
            loadingFooter.setLoadState(0);
        } else {
            loadingFooter.setLoadState(1);
        }
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("armyGroupId", armyGroupId);
        addTask(new ServiceRequest(20023, map),
                this, handler);
    }

    @SuppressWarnings({"unchecked", "static-access"})
    @Override
    public void refresh(Object... param) {
        refreshView.onHeaderRefreshComplete();
        loading = false;
        // param[0] is the message's what and param[1] is its obj, cast to the reply map.
        int action = (Integer) param[0];
        HashMap<Object, Object> response = (HashMap<Object, Object>) param[1];
        if (response != null) {
            int statusCode = (Integer) response.get(NetConfig.StatusCodeKey);
            String message = (String) response.get(NetConfig.MessageKey);
            if (action == 20023) {
                // Success here means a literal status of 0.
                if (statusCode == 0) {
                    ArrayList<ArmyContributionItem> pageContributionList = (ArrayList<ArmyContributionItem>) response
                            .get("armyContribution");

                    if (startIndex == 0) {
                        contributionList.clear();

                    }
                    // A null page leaves the cleared list and the adapter as they were and only
                    // sets the end-of-list footer.
                    if (pageContributionList == null) {
                        loadingFooter
                                .setLoadState(2);

                        return;
                    } else {
                        // Any non-null page ends paging: hasMore becomes false, so onScroll stops
                        // loading and only a header refresh fetches again.
                        hasMore = false;
                        loadingFooter
                                .setLoadState(2);
                        startIndex = startIndex + pageContributionList.size();
                        contributionList.addAll(pageContributionList);
                        adapter.setItems(contributionList);
                    }

                } else {
                    Utils.showToast(this, message);
                }
            }

        }

    }

    @Override
    public void init() {

        armyGroupId = this.getIntent().getIntExtra("jid", 0);
        armyName = this.getIntent().getStringExtra("jname");
        backButton = (Button) findViewById(R.id.btn_nav_left_contribution);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_nav_title_contribution);
        // The title is the army name from the "jname" extra followed by a fixed suffix string.
        titleView.setText(armyName
                + getResources().getString(R.string.title_army_contribution));
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_armycontribution);
        listView = (ListView) findViewById(R.id.lv_activity_contribution);
        adapter = new ArmyContributionAdapter(this);
        listView.setAdapter(adapter);
        loadingFooter = new LoadingMoreView(this);
        footerView = loadingFooter.inflateView();
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new ContributionItemClickListener());
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left_contribution:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_contribution);
        init();
    }

    public class ContributionItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long arg3) {
            if (contributionList != null) {
                Intent intent = new Intent(ArmyContributionActivity.this,
                        CardActivity.class);

                // Rows map to contributionList two places ahead, so position 0 opens the card of
                // the item at index 2. With 10 items, positions 0 to 7 open cards; a list of 3 or
                // fewer items opens nothing.
                if (contributionList.size() > 3) {
                    if (position < contributionList.size() - 2) {
                        intent.putExtra("id",
                                contributionList.get(position + 2).getUid());
                        startActivity(intent);
                    }
                }

            }

        }

    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }
        // 判断是否滚动到底部
        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (!hasMore) {
                return;
            }
            loadContributions(armyGroupId, startIndex, PAGE_SIZE);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        this.scrollState = state;
    }
}
