/*
 * Shows the user's conversation list by merging entries from the server reply to request 200035
 * with sessions read page by page from the local store on a background thread, sorted by priority
 * and then newest time first. A load thread fills fetchedMessages and posts applyLoaded to the UI
 * thread, which appends the page to cachedMessages, advances offset and calls refreshDisplay;
 * refresh does the same for the server entries kept in serverMessages. The broadcast receiver, a
 * recall event from EventBus and onRestart each reset offset, hasMore and the cached list and
 * reload from page one. Swiping deletes an entry, and a tap opens a notification page, the service
 * chat or a private chat after lowering the unread counters.
 */
package com.alsania.ui.notificationbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.leisi.ui.R;
import com.alsania.adapter.ConversationListAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.domain.RoomMember;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.MyFollowFragment;
import com.alsania.net.NetConfig;
import com.alsania.provider.ChatMessageDao;
import com.alsania.provider.customerservice.CustomerServiceManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.event.ChatEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FindActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.emoji.EmojiPreloader;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMenuActivity extends BaseActivity {

    private Button backButton;
    MessageReceiver receiver;
    private SwipeMenuListView listView;
    private ConversationListAdapter adapter;
    /**
     * The list handed to the adapter, rebuilt by refreshDisplay from serverMessages and
     * cachedMessages; set to null in onDestroy.
     */
    private ArrayList<RoomMember> displayList = new ArrayList<RoomMember>();
    /**
     * Entries from the 200035 reply, replaced as a whole on each successful reply that carries a
     * list.
     */
    private ArrayList<RoomMember> serverMessages = new ArrayList<RoomMember>();
    /**
     * Local sessions loaded so far, page after page; emptied before a reload and again when a page
     * is applied at offset 0.
     */
    private ArrayList<RoomMember> cachedMessages = new ArrayList<RoomMember>();
    private LoadingMoreView footerHelper;
    private View footerView;
    /**
     * Written by the load thread and read by applyLoaded on the UI thread; null when no page is
     * waiting.
     */
    List<RoomMember> fetchedMessages;
    private int pageSize = 20;
    /**
     * Start of the next local page; it grows by pageSize only when a full page came back and is
     * set back to 0 before each reload.
     */
    private int offset;
    private int scrollState;
    private ChatMessageDao messageProvider;
    /**
     * Non-null from the start of a load until applyLoaded runs on the UI thread, which is what
     * stops a second load from starting meanwhile.
     */
    Thread loadThread;
    private boolean hasMore = true;
    private boolean reloadPending;
    private UserInfo currentUser;
    private UnreadCounter unreadCounter = UnreadCounter.getInstance();

    /**
     * Runs on the UI thread after each load. With pageSize 20, a page of 20 at offset 0 clears the
     * cache, keeps hasMore true and moves offset to 20; a following page of 7 sets hasMore false
     * and leaves offset at 20, so no further page is fetched until a reset.
     */
    private Runnable applyLoaded = new Runnable() {
        @Override
        public void run() {
            loadThread = null;
            if (reloadPending) {
                // a reload from page one was asked for while this page was loading
                reloadPending = false;
                fetchedMessages = null;
                // The waiting page belongs to the old offset, so it is dropped and a fresh load
                // starts with the same callback from the offset the caller already reset.
                loadMessages(this);
                return;
            }
            if (fetchedMessages != null) {
                // Only the first page replaces what was cached; later pages append to it.
                if (offset == 0) {
                    cachedMessages.clear();
                }
                if (fetchedMessages.size() < pageSize) {
                    hasMore = false;
                } else {
                    hasMore = true;
                    offset = offset + pageSize;
                }
                cachedMessages.addAll(fetchedMessages);
                fetchedMessages.clear();
                fetchedMessages = null;
                refreshDisplay();
            }

        }
    };

    /**
     * At most one load runs at a time, until its page is applied; a page request made meanwhile is
     * dropped, a reload from page one is run once it finishes, and nothing is fetched once hasMore
     * is false.
     */
    private void loadMessages(final Runnable runnable) {
        if (loadThread != null) {
            // Callers that reload always set offset to 0 first, so only they are remembered; a
            // scroll-triggered page request made now is lost.
            if (offset == 0) {
                reloadPending = true;
            }
            return;
        }
        if (hasMore) {
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchedMessages = null;
                    // Reads up to pageSize sessions starting at offset on this background thread;
                    // the result reaches the UI thread only through the fetchedMessages field.
                    fetchedMessages = messageProvider.getSessions(currentUser.getUserId(), offset, pageSize);
                    for (RoomMember m:fetchedMessages) {
                            // Each name is handed to the emoji preloader here, off the UI thread,
                            // before the rows are shown.
                            EmojiPreloader.prefetch(m.getName());
                    }
                    if (runnable != null) {
                        // The callback runs on the UI thread, where it clears loadThread and
                        // applies the page.
                        runOnUiThread(runnable);
                    }
                }
            });
            loadThread.start();
        }
    }

    /**
     * Rebuilds the shown list from both sources on each call and re-sorts it with
     * MessageComparator, so server and local entries interleave by priority and time; does nothing
     * once onDestroy has nulled displayList.
     */
    protected void refreshDisplay() {
        if (displayList == null) {
            return;
        }
        displayList.clear();
        displayList.addAll(serverMessages);
        displayList.addAll(cachedMessages);
        Collections.sort(displayList, new MessageComparator());
        adapter.setMessages(displayList);
    }

    /**
     * Registers for the message broadcast and EventBus events, builds the swipe list with a
     * loading footer, then starts the first local page load and the 200035 server request, whose
     * results each end in refreshDisplay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        messageProvider = new ChatMessageDao();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.receive_openfiremsg");
        EventBus.getDefault().register(this);
        receiver = new MessageReceiver();
        registerReceiver(receiver, filter);
        backButton = (Button) findViewById(R.id.btn_board_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.sex_btn).setVisibility(View.GONE);
        // Loaded before any load starts, since the load thread, the delete action and every reload
        // use this user's id.
        currentUser = PreferenceUtils.loadUser(getApplicationContext());

        listView = (SwipeMenuListView) findViewById(R.id.lv_system_notification);
        adapter = new ConversationListAdapter(this, displayList, messageProvider);
        footerHelper = new LoadingMoreView(this);
        footerView = footerHelper.inflateView();
        listView.addFooterView(footerView);
        SwipeMenuCreator mMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // Each row gets exactly one swipe item, so index 0 in the click listener below is
                // this delete action.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtils.dp2px(ChatMenuActivity.this, 90f));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(mMenuCreator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes displayList, the same list the adapter draws.
                RoomMember message = displayList.get(position);
                int id = message.getLevel();
                switch (index) {
                case 0:
                    // the fixed notification entries are never deleted from the local store
                    if (id != 1000038 && id != 1000042 && id != 1000048) {
                        cachedMessages.remove(message);
                        if (cachedMessages != null && cachedMessages.contains(message)) {
                            cachedMessages.remove(message);
                        }
                        // After the session is removed from the store, the private unread total is
                        // recounted from the store, so the badge drops by that session's unread
                        // messages.
                        messageProvider.deleteSession(currentUser.getUserId(), id);
                        UnreadCounter.getInstance().setPrivateCount(messageProvider.getUnreadTotal(currentUser.getUserId()));
                    }

                    // Server entries are only removed from memory here; no store call is made for
                    // them.
                    if (serverMessages != null && serverMessages.contains(message)) {
                        serverMessages.remove(message);
                    }
                    // The row is taken out of displayList directly instead of rebuilding through
                    // refreshDisplay, then the adapter redraws.
                    displayList.remove(position);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;

                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads are only asked for while the list is being scrolled, not on layout passes
                // while idle.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // True when the last visible row is the last row, footer included, e.g. first
                    // 10, visible 6, total 16 gives 15 == 15, so showing the footer asks for the
                    // next page.
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        if (hasMore) {
                            loadMessages(applyLoaded);
                        }
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row has position equal to displayList.size() and is ignored.
                if (position < displayList.size()) {
                    Intent intent = new Intent();
                    int f_id = displayList.get(position).getLevel();
                    int count = 0;
                    // The three fixed ids open their own pages; the first two zero their counter
                    // and the third leaves counters as they are.
                    if (f_id == 1000038) {
                        unreadCounter.setShareCount(0);
                        intent.setClass(ChatMenuActivity.this, DiscussNotificationAcitvity.class);
                        startActivity(intent);
                    } else if (f_id == 1000042) {
                        unreadCounter.setPraiseCount(0);
                        intent.setClass(ChatMenuActivity.this, PariseNotificationActivity.class);
                        intent.putExtra("id", currentUser.getUserId());
                        startActivity(intent);
                    } else if (f_id == 1000048) {
                        intent.setClass(ChatMenuActivity.this, FindActivity.class);
                        intent.putExtra("className", MyFollowFragment.class.getName());
                        intent.putExtra("title", "好友动态");
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        if (position < displayList.size()) {
                            if (CustomerServiceManager.isServiceUid(f_id)) {
                                // The unread count of this session is read from the store and
                                // subtracted from the private total before the chat opens.
                                count = messageProvider.getUnreadCount(PreferenceUtils.loadUser(view.getContext())
                                        .getUserId(), adapter.getMessage(position).getLevel());
                                unreadCounter.setPrivateCount(unreadCounter.getPrivateCount() - count);
                                CustomerServiceManager.getInstance().openServiceChat(ChatMenuActivity.this, "");
                            } else {
                                intent.setClass(ChatMenuActivity.this, ChatActivity.class);
                                Bundle bundle = new Bundle();
                                count = messageProvider
                                        .getUnreadCount(PreferenceUtils.loadUser(view.getContext()).getUserId(), adapter
                                                .getMessage(position).getLevel());
                                unreadCounter.setPrivateCount(unreadCounter.getPrivateCount() - count);
                                bundle.putInt("fuid", f_id);
                                bundle.putString("favatar", displayList.get(position).getAvatar());
                                bundle.putInt("relation", displayList.get(position).getGender());
                                bundle.putString("fnickname", displayList.get(position).getNickname());
                                bundle.putInt("f_gender", displayList.get(position).getGender());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            // 类，页面，事件，当前uid，另一方id
                            Tracker.getInstance()
                                    .track(
                                            TrackEventBuilder.create()
                                                    .withCategory("Navigation")
                                                    .withPage("PrivateChat")
                                                    .withAction("UserProfile")
                                                    .withType(EventType.Click)
                                                    .withParam("touid", f_id)
                                                    .withParam("uid", PreferenceUtils.loadUser(ChatMenuActivity.this).getUserId())
                                                    .getEvent());
                        }
                    }
                        // Sent for every tap on a list row, the fixed entries included, after the
                        // target page has been started.
                        sendBroadcast(new Intent(PathConfig.notificationAction));
                }

            }

        });
        // The local load and the server request run side by side; whichever finishes calls
        // refreshDisplay with what has arrived so far.
        loadMessages(applyLoaded);
        // the message box's entries from the server (refresh, 200035)
        addTask(new ServiceRequest(200035, new HashMap<Object, Object>()), this);
    }

    @Override
    public void init() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // displayList is nulled after clearing, so refreshDisplay does nothing after onDestroy.
        if (displayList != null) {
            displayList.clear();
            displayList = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returning to this screen recounts private unread messages and reloads local sessions from
     * page one; if a load is still running, loadMessages only marks reloadPending.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        UnreadCounter.getInstance().setPrivateCount(messageProvider.getUnreadTotal(currentUser.getUserId()));
        cachedMessages.clear();
        offset = 0;
        hasMore = true;
        loadMessages(applyLoaded);
    }

    /**
     * Receives the reply to a task added with addTask: the first argument is the request id and
     * the second the result map, and a null map is ignored.
     */
    @Override
    public void refresh(Object... paramVarArgs) {
        RequestDispatcher.unregisterActivity(this);
        int id = (Integer) paramVarArgs[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> hashMap = (HashMap<String, Object>) paramVarArgs[1];
        if (hashMap == null) {
            return;
        }
        int code = (Integer) hashMap.get(NetConfig.StatusCodeKey);
        String message = (String) hashMap.get(NetConfig.MessageKey);
        switch (id) {
        case 200035:
            if (code == 0) {
                // On success the entries sit under showselfMsg; if that list is missing the
                // previous server entries stay and the display is still rebuilt.
                @SuppressWarnings("unchecked") ArrayList<RoomMember> array = (ArrayList<RoomMember>) hashMap
                        .get("showselfMsg");
                if (array != null) {
                    serverMessages.clear();
                    serverMessages.addAll(array);
                }
                refreshDisplay();
            } else {
                Utils.showMessage(ChatMenuActivity.this, message);
            }
            break;
        }
    }

    /**
     * Runs for the action registered in onCreate; like onRestart it recounts unread messages and
     * reloads local sessions from offset 0.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                UnreadCounter.getInstance().setPrivateCount(messageProvider.getUnreadTotal(currentUser.getUserId()));
                cachedMessages.clear();
                offset = 0;
                hasMore = true;
                loadMessages(applyLoaded);
            }
    }

    /*
    * 每次都时最新信息在前。 同时对聊天和系统信息进行比较
    */
    public class MessageComparator implements Comparator {
        /**
         * Higher priority sorts first; within equal priority newer timestamps come first. Equal
         * timestamps compare as equal.
         */
        public int compareMessages(RoomMember arg0, RoomMember arg1) {
            // With ages 2 for arg0 and 5 for arg1 this returns 3, so the age-5 entry sorts first.
            if (arg0.getAge() != arg1.getAge()) {
                return arg1.getAge() - arg0.getAge();
            } 
            // Times are compared rather than subtracted, so the result is always -1, 0 or 1 with
            // no narrowing or overflow of a large difference.
            if (arg1.getJoinTime() > arg0.getJoinTime()) {
                return 1;
            }
            if (arg1.getJoinTime() < arg0.getJoinTime()) {
                return -1;
            }
            return 0;
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            // The raw Comparator casts both arguments, so any list element that is not a
            // RoomMember throws ClassCastException during sorting.
            return compareMessages((RoomMember) arg0, (RoomMember) arg1);
        }
    }

    /**
     * Delivered on the main thread; only RECALLED_MESSAGE triggers the same recount and reload as
     * the broadcast, and other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ChatEvent event) {
        switch (event.getType()) {
            case RECALLED_MESSAGE:
                UnreadCounter.getInstance().setPrivateCount(messageProvider.getUnreadTotal(currentUser.getUserId()));
                cachedMessages.clear();
                offset = 0;
                hasMore = true;
                loadMessages(applyLoaded);
                break;
            default:
                break;
        }
    }
}
