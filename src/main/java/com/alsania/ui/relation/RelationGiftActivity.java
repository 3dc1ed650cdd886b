/*
 * Shows two paged lists for the profile in the "id" extra: gift senders and gifts. Both are
 * fetched with request 10017, senders with "type" 1 and gifts with "type" 3. A two-item segment
 * view switches between them by swapping the adapter on one ListView. Each list keeps its own
 * offset, has-more and loading flags, while the footer, the scroll state and the pull-down refresh
 * are shared and act on the tab in tabIndex. Each request queues its tab in pendingTabs. refresh
 * matches a reply to a tab, updates that tab's list and flags, and unregisters from
 * RequestDispatcher once nothing is awaited. Tapping a sender row opens CardActivity for that
 * sender.
 */
package com.alsania.ui.relation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter.GiftAdapter;
import com.alsania.adapter.GiftRankAdapter;
import com.alsania.domain.Gift;
import com.alsania.domain.PrivateMessage;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomSegmentView;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RelationGiftActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Read from the optional "userId" extra; stays 0 when absent.
     */
    private int userId;
    /**
     * Sender rows for tab 1, shown by personAdapter and used by the item click handler to find the
     * tapped sender.
     */
    private List<PrivateMessage> persons = new ArrayList<PrivateMessage>();
    /**
     * Gift rows for tab 2; refresh also hands this list to giftAdapter through setGifts after each
     * page.
     */
    private ArrayList<Gift> gifts = new ArrayList<Gift>();
    private ListView listView;

    private Bundle arguments;
    private int targetId;
    private Button backButton;
    private PullToRefreshView refreshView;
    private GiftAdapter personAdapter;
    private GiftRankAdapter giftAdapter;
    /**
     * Messages 1 and 2 stamp the last-updated time and then redraw the sender or the gift adapter.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    refreshView.updateLastUpdatedTime(System.currentTimeMillis());
                    personAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    refreshView.updateLastUpdatedTime(System.currentTimeMillis());
                    giftAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };
    private LoadingMoreView footerLoader;
    private View footerView;
    /**
     * 滚动状态
     */
    private int scrollState;
    /**
     * 送礼人偏移下标
     */
    private int personStartIndex = 0;
    /**
     * Offset of the next gift page, kept apart from personStartIndex so each tab resumes its own
     * list after a switch.
     */
    private int giftStartIndex = 0;
    /**
     * 每页大小
     */
    private int pageSize = 20;
    /**
     * 还有更多送礼人
     */
    private boolean personHasMore = true;
    /**
     * 正在加载送礼人
     */
    private boolean personLoading = false;
    /**
     * Gift-tab counterparts of personHasMore and personLoading; loadGifts sets giftLoading and
     * refresh clears it on a gift reply.
     */
    private boolean giftHasMore = true;
    private boolean giftLoading = false;
    private float alpha = 0;
    /**
     * True until the gift tab is first selected; only that first selection starts a header
     * refresh.
     */
    private boolean firstGiftTabLoad = true;
    /**
     * 当前的tab
     */
    private int tabIndex = 1;
    /**
     * Tabs of requests sent but not yet answered, oldest first. A tab is added only when its
     * loading flag turns true and removed when that flag is cleared, so each tab appears at most
     * once.
     */
    private LinkedList<Integer> pendingTabs = new LinkedList<Integer>();

    /**
     * 选项卡切换
     */
    private EnCustomSegmentView.OnSegmentSelectListener tabSelectListener = new EnCustomSegmentView.OnSegmentSelectListener() {

        @Override
        public void onSegmentSelected(int index) {
            // Segment index 0 maps to tabIndex 1 (senders) and index 1 to tabIndex 2 (gifts).
            switch (index) {
                case 0:
                    tabIndex = 1;
                    // Swapping adapters keeps the footer row.
                    listView.setAdapter(personAdapter);
                    break;
                case 1:
                    tabIndex = 2;
                    listView.setAdapter(giftAdapter);
                    // Later selections show the gifts already loaded without a new request.
                    if (firstGiftTabLoad) {
                        refreshView.startHeaderRefresh();
                    }
                    firstGiftTabLoad = false;
                    break;
            }
        }
    };

    /**
     * 加载更多
     */
    private void loadPersons(int uid, int startindex, int recordnum) {
        // One sender request at a time. personLoading is cleared in refresh() when the sender
        // reply arrives.
        if (personHasMore && !personLoading) {
            personLoading = true;
            // Queued with the request so refresh can credit a reply without a list key to the
            // oldest awaited tab.
            pendingTabs.add(1);
            if (startindex == 0) {
                footerLoader.setLoadState(0);
            } else {
                footerLoader.setLoadState(1);
            }
            ServiceRequest request = null;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", uid);
            params.put("type", 1);
            params.put("startindex", startindex);
            params.put("recordnum", recordnum);
            // Same action 10017 for both tabs; "type" 1 here and 3 in loadGifts set the requests
            // apart.
            request = new ServiceRequest(10017, params);
            this.addTask(request, this);
        }
    }

    /**
     * 加载更多
     */
    private void loadGifts(int uid, int startindex, int recordnum) {
        // One gift request at a time. giftLoading is cleared in refresh() when the gift reply
        // arrives.
        if (giftHasMore && !giftLoading) {
            giftLoading = true;
            // Queues tab 2 for refresh to match, as loadPersons does with 1.
            pendingTabs.add(2);
            if (startindex == 0) {
                footerLoader.setLoadState(0);
            } else {
                footerLoader.setLoadState(1);
            }
            ServiceRequest request = null;
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", uid);
            params.put("type", 3);
            params.put("startindex", startindex);
            params.put("recordnum", recordnum);
            request = new ServiceRequest(10017, params);
            this.addTask(request, this);
        }
    }

    /**
     * 下拉刷新,下标从0开始
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Only the visible tab is reset. The load gate still applies, so nothing is sent while
        // that tab's request is in flight.
        if (tabIndex == 1) {
            personStartIndex = 0;
            personHasMore = true;
            loadPersons(targetId, personStartIndex, pageSize);
        } else {
            giftStartIndex = 0;
            giftHasMore = true;
            loadGifts(targetId, giftStartIndex, pageSize);
        }
    }

    /**
     * 添加并绑定各种事件
     */
    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_profile_value_leftButton);
        backButton.setOnClickListener(new BackClickListener());
        footerLoader = new LoadingMoreView(this);
        footerView = footerLoader.inflateView();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_relation_gift);
        listView = (ListView) findViewById(R.id.lv_relation_gift_rank);
        listView.addFooterView(footerView);
        refreshView.setOnHeaderRefreshListener(this);
        // Both adapters are built at once so a tab switch can swap them in directly; persons
        // starts visible, matching the initial tabIndex of 1.
        personAdapter = new GiftAdapter(this, persons);
        giftAdapter = new GiftRankAdapter(this, gifts);
        listView.setAdapter(personAdapter);
        personAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new PersonItemClickListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same last-row test as the other list screens, but the page is requested for
                // whichever tab is visible. Example: first 12, visible 9, total 21 gives 20 == 20.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    if (tabIndex == 1) {
                        loadPersons(targetId, personStartIndex, pageSize);
                    } else {
                        loadGifts(targetId, giftStartIndex, pageSize);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                RelationGiftActivity.this.scrollState = scrollState;
            }
        });
        // Label order matches the segment indexes handled in tabSelectListener; the second label
        // is a literal string rather than a resource.
        String[] strings = new String[2];
        strings[0] = getString(R.string.gift_ranking);
        strings[1] = "礼物包";
        EnCustomSegmentView segmentView = (EnCustomSegmentView) findViewById(R.id.cs_relation_gift_tab_segment);
        // Starts with segment 0 selected, which is the sender tab.
        segmentView.setItems(strings, tabSelectListener, 0);
    }

    /**
     * 返回按钮事件监听
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btn_profile_value_leftButton) {
                finish();

            }
        }
    }

    /**
     * 礼物榜
     */
    private class PersonItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (tabIndex == 1) {
                // The size test keeps a tap on the footer row, whose position equals
                // persons.size(), from reading past the list.
                if (persons != null && persons.size() > 0 && position < persons.size()) {
                    PrivateMessage privateMessage = persons.get(position);
                    Intent intent = new Intent(RelationGiftActivity.this, CardActivity.class);
                    // Passes the sender id under "id", the same key this activity reads for its
                    // own target.
                    intent.putExtra("id", privateMessage.getSender());
                    startActivity(intent);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relation_gift_tab);
        Intent intent = getIntent();
        arguments = intent.getExtras();
        // Bundle.getInt returns 0 when "id" is missing.
        targetId = arguments.getInt("id");
        if (arguments.containsKey("userId")) {
            userId = arguments.getInt("userId");
        }
        // init assigns refreshView, so it has to run before the header refresh is started.
        init();
        refreshView.startHeaderRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void refresh(Object... params) {
        // Replies are routed by the tab that sent the request, so a reply arriving after a tab
        // switch still goes to its own tab: a page by the list it holds, any other reply to the
        // oldest request still awaited.
        HashMap<String, Object> state = (HashMap<String, Object>) params[1];
        // A reply with no pending entry falls back to the visible tab. Example: pendingTabs [2, 1]
        // with no list key gives 2.
        int replyTab = pendingTabs.isEmpty() ? tabIndex : pendingTabs.peek();
        if (state != null && state.containsKey("giftpersons")) {
            // A list key in the reply wins over the queue order, since it shows which request the
            // reply answers.
            replyTab = 1;
        } else if (state != null && state.containsKey("gifts")) {
            replyTab = 2;
        }
        // Integer.valueOf selects remove(Object), removing the tab value instead of the entry at
        // that index. With [1, 2] and replyTab 1 the queue becomes [2], whereas remove(1) would
        // drop the 2.
        pendingTabs.remove(Integer.valueOf(replyTab));
        // Only the answered tab's gate reopens; the other tab's request may still be in flight.
        if (replyTab == 1) {
            personLoading = false;
        } else {
            giftLoading = false;
        }
        int action = (Integer) params[0];
        if (state != null) {
            int code = (Integer) state.get(NetConfig.StatusCodeKey);
            String message = (String) state.get(NetConfig.MessageKey);
            switch (action) {
                case 10017:
                    if (code == NetConfig.DefaultCode) {
                        if (replyTab == 1) {
                            // Offset 0 means a first load or a refresh, so earlier senders are
                            // replaced.
                            if (personStartIndex == 0) {
                                persons.clear();
                            }
                            List<PrivateMessage> list = (List<PrivateMessage>) state.get("giftpersons");
                            if (list == null) {
                                footerLoader.setLoadState(2);
                                personHasMore = false;
                            } else {
                                persons.addAll(list);
                                // Example: 20 senders keep paging on and move the offset to 20; 5
                                // senders set personHasMore false and footer state 2.
                                if (list.size() < pageSize) {
                                    footerLoader.setLoadState(2);
                                    personHasMore = false;
                                } else {
                                    footerLoader.setLoadState(0);
                                    personHasMore = true;
                                }
                                personStartIndex += list.size();
                                Message msgs = new Message();
                                msgs.what = 1;
                                handler.sendMessage(msgs);
                            }
                        } else {
                            if (giftStartIndex == 0) {
                                gifts.clear();
                            }
                            ArrayList<Gift> list = (ArrayList<Gift>) state.get("gifts");
                            // A success without a "gifts" list ends gift paging.
                            if (list == null) {
                                footerLoader.setLoadState(2);
                                giftHasMore = false;
                            } else {
                                gifts.addAll(list);
                                // The adapter is given the list and redrawn here. Message 2 then
                                // stamps the update time and redraws it again on the handler.
                                giftAdapter.setGifts(gifts);
                                giftAdapter.notifyDataSetChanged();
                                if (list.size() < pageSize) {
                                    footerLoader.setLoadState(2);
                                    giftHasMore = false;
                                } else {
                                    footerLoader.setLoadState(0);
                                    giftHasMore = true;
                                }
                                giftStartIndex += list.size();
                                // obtainMessage reuses a pooled Message already targeted at this
                                // handler.
                                Message msgs = handler.obtainMessage();
                                msgs.what = 2;
                                handler.sendMessage(msgs);
                            }
                        }
                    } else {
                        Utils.showToast(RelationGiftActivity.this, message);
                    }
                    break;
                default:
                    break;

            }
        }
        // Stamped for every reply, failures included. The dispatcher registration is dropped last,
        // once no reply of either tab is still awaited.
        refreshView.updateLastUpdatedTime(System.currentTimeMillis());
        if (pendingTabs.isEmpty()) {
            RequestDispatcher.unregisterActivity(this);
        }
    }
}
