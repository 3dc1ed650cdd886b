/*
 * Serves as the restricted home screen while supervision mode is on: a paged list of rooms for the
 * configured tag, plus a usage timer that enforces allowed hours and a limit in minutes. Room
 * pages are requested by loadRooms through addTask, and results come back through handler into
 * refresh, which appends them and tracks startIndex and hasMore. updateTimerState adds one minute
 * of recorded usage for the user every minute and shows a dialog once the allowed hours end or the
 * recorded period reaches SupervisionConfig.getMaxMinutes(). EventBus events can finish this
 * activity or restart the timer, and the back key is replaced by an exit prompt.
 */
package com.alsania.ui.juvenile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.AnchorRoomAdapter;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.RoomItem;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.mode.JuvenileDialogs;
import com.alsania.ui.juvenile.mode.JuvenileEvent;
import com.alsania.ui.juvenile.mode.SupervisionConfig;
import com.alsania.ui.juvenile.mode.SupervisionRecords;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JuvenileHallActivity extends BaseActivity implements AbsListView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private UserInfo userSettings;
    private TextView exitView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private LoadingMoreView footerView;
    private AnchorRoomAdapter roomAdapter;
    private TextView emptyView;

    /**
     * Last reported scroll state; onScroll only triggers paging while it is not idle, so a call
     * that arrives while the list is idle does not load further pages.
     */
    private int scrollState;

    // 是否正在加载数据
    private boolean loading;
    // 读取记录开始索引
    private int startIndex = 0;
    // 是否还有更多可加载
    private boolean hasMore = true;
    // 房间列表
    private ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();

    // 定时器
    private Timer timer;

    /**
     * Receives ServiceRequest results queued by addTask and forwards what, obj and arg1 to
     * refresh. It is set to null in onDestroy, and the null check drops any message handled
     * afterwards; exceptions from refresh are printed, not rethrown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null) {
                // Activity已经销毁
                return;
            }
            try {
                refresh(msg.what, msg.obj, msg.arg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juvenile_hall_activity_layout);
        // Registered before init and unregistered in onDestroy, so onEvent only runs while the
        // screen exists.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stopping the timer ends the per-minute usage counting for this screen; the handler is
        // nulled last so later messages are dropped by handleMessage.
        stopTimer();
        JuvenileDialogs.dismissDialog();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JuvenileEvent event) {
        switch (event.getEventType()) {
            // Posted by JuvenileChangeStateActivity after supervision is turned off.
            case FINISH_ACTIVITY:
                JuvenileHallActivity.this.finish();
                break;

            case START_TIMER:
                // Re-evaluates the limits; a running timer is left as it is, so repeated events do
                // not stack timers.
                updateTimerState();
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Index of the last visible row; when it is the last row of the list, another page is
            // requested unless the previous page marked the end or a load is in flight.
            int lastItem = firstVisibleItem + visibleItemCount - 1;
            if (lastItem == totalItemCount - 1 && hasMore && !loading) {
                loadRooms();
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }


    @Override
    public void init() {
        exitView = (TextView) findViewById(R.id.tv_exit);
        exitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(JuvenileHallActivity.this, JuvenileStateActivity.class);
                startActivity(intent);
            }
        });
        listView = (ListView) findViewById(R.id.lv_content);
        footerView = new LoadingMoreView(JuvenileHallActivity.this);
        // The footer is added before setAdapter and shows the paging state set in loadRooms and
        // refresh.
        listView.addFooterView(footerView.inflateView());
        roomAdapter = new AnchorRoomAdapter(JuvenileHallActivity.this);
        listView.setAdapter(roomAdapter);
        listView.setOnScrollListener(this);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        emptyView.setVisibility(View.GONE);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startHeaderRefresh();

        // userSettings must be loaded before updateTimerState, which reads its user id to look up
        // and extend the recorded usage period.
        userSettings = PreferenceUtils.loadUser(this);
        updateTimerState();
    }

    @Override
    public void refresh(Object... params) {
        // Runs for every result, successful or not: it clears the progress dialog, ends the header
        // refresh and clears loading, so a failed page can be retried by scrolling or pulling.
        Utils.dismissProgressDialog((Context) null);
        refreshView.onHeaderRefreshComplete();
        loading = false;
        int action = (Integer) params[0];
        HashMap<String, Object> data = (HashMap<String, Object>) params[1];
        if (data != null) {
            // data must carry an Integer under NetConfig.StatusCodeKey; the cast and unboxing rely
            // on it.
            final int code = (Integer) data.get(NetConfig.StatusCodeKey);
            final String message = (String) data.get(NetConfig.MessageKey);
            switch (action) {
                case 200091:
                    if (code == 0) {
                        // 获取房间列表成功
                        ArrayList<RoomItem> roomList = (ArrayList<RoomItem>) data.get("rooms");
                        // A first page replaces the list and decides between the empty view and
                        // the list container; later pages only append.
                        if (startIndex == 0) {
                            rooms.clear();
                            if (roomList == null || roomList.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                                refreshView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                refreshView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (roomList == null || roomList.isEmpty()) {
                            hasMore = false;
                        } else {
                            rooms.addAll(roomList);
                            // A page shorter than the requested 20 marks the end. Example: pages
                            // of 20 and then 7 move startIndex from 0 to 20 to 27 and leave
                            // hasMore false; when the total is an exact multiple of 20, one more,
                            // empty, response is needed to find the end.
                            if (roomList.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex += roomList.size();
                        }
                        if (hasMore) {
                            // Footer state 0 while more pages may follow and 2 once the list is
                            // complete; loadRooms sets 1 while a page after the first is in
                            // flight.
                            footerView.setLoadState(0);
                        } else {
                            footerView.setLoadState(2);
                        }
                        // The adapter receives the whole accumulated list each time, together with
                        // the configured tag id.
                        roomAdapter.setData(rooms, SupervisionConfig.getTagId());
                        roomAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showMessage(JuvenileHallActivity.this, message);
                    }
                    break;
                default:
                    break;
            }
        }
        Utils.handleRequestEnd(JuvenileHallActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This key press is consumed and replaced with a confirmation dialog; every other key goes
        // to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == 4)) {
            Utils.showCustomDialog(JuvenileHallActivity.this,
                    null, getString(R.string.juvenile_hall_exit_prompt),
                    getString(R.string.shutdown_alert3),
                    getResources().getColor(R.color.custom_dialog_negative),
                    getString(R.string.shutdown_alert4),
                    getResources().getColor(R.color.custom_dialog_positive),
                    new UserActionListener() {

                        @Override
                        public void userAction(boolean ok) {
                            // Only the choice reported as ok == false leaves: the device home
                            // screen is brought up first, then BaseActivity.exit runs 500 ms later
                            // through the exit view's message queue.
                            if (!ok) {
                                try {
                                    Intent intent = new Intent();
                                    intent.addCategory("android.intent.category.HOME");
                                    intent.setAction("android.intent.action.MAIN");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                exitView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        BaseActivity.exit();
                                    }
                                }, 500);
                            }
                        }

                    }, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the next page of up to 20 rooms starting at startIndex for the configured tag, with
     * request id 200091, which refresh matches. The loading flag stays set until refresh runs, so
     * further calls from scrolling or pulling are ignored in the meantime.
     */
    private void loadRooms() {
        if (loading) {
            return;
        }
        loading = true;
        if (startIndex == 0) {
            footerView.setLoadState(0);
        } else {
            footerView.setLoadState(1);
        }
        HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
        paramMap.put("startindex", startIndex);
        paramMap.put("recordnum", 20);
        paramMap.put("tag_id", SupervisionConfig.getTagId());
        ServiceRequest request = new ServiceRequest(200091, paramMap);
        addTask(request, JuvenileHallActivity.this, handler);
    }

    /**
     * 根据可用时间段和已用时长更新定时器状态
     */
    private void updateTimerState() {
        // Checked in this order: time of day first, then the recorded minutes; the timer only
        // starts when both allow use. Either dialog is shown 300 ms later through the handler.
        if (JuvenileDialogs.isOutsideAllowedHours()) {
            // 不是可用时间段，显示关闭提示
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 关闭未成年人模式
                    JuvenileDialogs.showCloseJuvenileDialog();
                }
            }, 300);
        } else if (SupervisionRecords.getPeriod(userSettings.getUserId()) >= SupervisionConfig.getMaxMinutes()) {
            // 使用时间超过限制，显示提示
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    JuvenileDialogs.showTimeLimitDialog();
                }
            }, 300);
        } else {
            // Only one timer exists at a time; stopTimer clears the field so a later START_TIMER
            // event can create a new one.
            if (timer == null) {
                timer = new Timer();
                // Fires immediately and then every 60 seconds, so one minute is recorded as soon
                // as the timer starts. Example: with a limit of 40 and 38 minutes recorded, the
                // first tick makes 39, and the tick a minute later makes 40, which shows the
                // time-limit dialog and stops the timer.
                timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        SupervisionRecords.addToPeriod(userSettings.getUserId(), 1);
                        // The counter is updated on the timer thread, but the checks and dialogs
                        // run on the main thread through handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (JuvenileDialogs.isOutsideAllowedHours()) {
                                    // 关闭定时器
                                    stopTimer();
                                    JuvenileDialogs.showCloseJuvenileDialog();
                                } else {
                                    if (SupervisionRecords.getPeriod(userSettings.getUserId()) >= SupervisionConfig.getMaxMinutes()) {
                                        JuvenileDialogs.showTimeLimitDialog();
                                        // 关闭定时器
                                        stopTimer();
                                    }
                                }
                            }
                        });
                    }
                }, 0, 60 * 1000);
            }
        }
    }

    /**
     * 关闭定时器
     */
    private void stopTimer() {
        // Does nothing when no timer is running, so both the timer checks and onDestroy can call
        // it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Restarting at 0 makes refresh clear the list and reconsider the empty view when the
        // response arrives.
        startIndex = 0;
        loadRooms();
    }
}
