/*
 * Shows the discussion thread of one activity, pages its comments from the server and lets the
 * user post new ones. onCreate reads the activity id, title and rule URL from extras, wires the
 * views in init and starts the header refresh. onHeaderRefresh and the scroll listener feed
 * loadComments, which sends request 10048, while the send button posts request 10049. Both answers
 * come back through refresh, which updates the shared comments list, the hasMore and loading flags
 * and the footer. Paging uses the id of the last loaded comment as the next start index, and the
 * loading flag stops a second page request from starting while one is pending.
 */
package com.alsania.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter.ChatListAdapter;
import com.alsania.domain.ActivityRecord;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.MarqueeTextView;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动讨论
 */
public class ActivityDiscussActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private Button backButton;// 关闭按钮
    private MarqueeTextView nameView;
    private Button ruleButton;
    private Button keyboardButton;// 键盘按钮
    private EditText contentEdit;// 文本输入框
    private Button sendButton;// 发送按钮
    private PullToRefreshView refreshView;
    private ListView listView;
    /**
     * Last state reported to onScrollStateChanged; onScroll does no paging while it is
     * SCROLL_STATE_IDLE.
     */
    private int scrollState;
    private LoadingMoreView footer;
    private View footerView;
    private ChatListAdapter adapter;

    /**
     * Fallback values used when the launching Intent lacks the aid, aname or ruleUrl extra;
     * ruleUrl then stays empty.
     */
    private int aid = 203;// 活动ID
    private String title = "[色女郎]第2季C组";
    private String ruleUrl = "";
    /**
     * Backing list handed to ChatListAdapter in init; refresh clears it, appends to it or inserts
     * at its head, then notifies the adapter.
     */
    private List<ActivityRecord> comments = new ArrayList<ActivityRecord>();// 讨论列表数据
    /**
     * Zero asks for the first page; otherwise it holds the id of the last loaded comment, set by
     * the scroll listener just before a page request.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Set in refresh from the size of the last page: a page shorter than pageSize, or no list at
     * all, turns it off.
     */
    private boolean hasMore = true;// 是否还有数据
    /**
     * Set by loadComments and cleared by every refresh call, whatever the request key.
     */
    private boolean loading = false;// 是否正在加载

    /**
     * 加载更多和没有更多
     */
    private void updateFooter() {
        // Runs after every server answer: ends the pull-to-refresh animation, puts the footer in
        // state 2 once hasMore is false and 0 otherwise, and redraws the list.
        refreshView.onHeaderRefreshComplete();
        footer.setLoadState(hasMore ? 0 : 2);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载讨论数据
     */
    private void loadComments() {
        // Ignores the call while an earlier page request is still pending.
        if (loading)
            return;
        loading = true;
        // Footer state 0 for a first-page load, 1 while appending a further page.
        if (startIndex == 0) {
            footer.setLoadState(0);
        } else {
            footer.setLoadState(1);
        }
        // Request 10048 carries the activity id, the start index and the page size of 20.
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("aid", aid);
        map.put("startindex", startIndex);
        map.put("recordnum", pageSize);
        ServiceRequest request = new ServiceRequest(10048, map);
        // The answer arrives later through refresh with key 10048.
        addTask(request, this);
    }

    /**
     * 发送讨论
     */
    private void sendComment() {
        // Trimmed text, so input of only spaces becomes empty and is rejected with a toast before
        // anything is sent.
        String str = contentEdit.getText().toString().trim();
        if ((str != null) && ("".equals(str))) {
            Utils.showToast(this, R.string.content_cannot_benull);
            return;
        }
        // The dialog is closed at the top of refresh.
        Utils.showProgressDialog(this);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("note", str);
        map.put("aid", aid);
        // Request 10049 posts the note for this activity; refresh then adds the new comment
        // locally instead of reloading the list.
        ServiceRequest request = new ServiceRequest(10049, map);
        addTask(request, this);
    }

    /**
     * 唤起键盘
     */
    private void toggleKeyboard() {
        Context context = contentEdit.getContext();
        InputMethodManager m = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the soft keyboard between shown and hidden.
        m.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 打开规则
     */
    private void openRule() {
        // Hands the rule title and ruleUrl to HtmlDisplayActivity; ruleUrl is empty when no
        // ruleUrl extra was passed.
        Intent intent = new Intent();
        intent.setClass(this, HtmlDisplayActivity.class);
        intent.putExtra("title", getString(R.string.activity_rule));
        intent.putExtra("url", ruleUrl);
        startActivity(intent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all four buttons, dispatching on the view id.
            switch (v.getId()) {
                case R.id.btn_activity_discuss_back:
                    finish();
                    break;
                case R.id.btn_activity_discuss_rule:
                    openRule();
                    break;
                case R.id.btn_activity_discuss_keyboard:
                    toggleKeyboard();
                    break;
                case R.id.btn_activity_discuss_send:
                    sendComment();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull always restarts from the first page; refresh replaces the comments when it sees
        // startIndex 0.
        startIndex = 0;
        loadComments();
    }

    @Override
    public void addTask(ServiceRequest request, Context responseContext) {
        super.addTask(request, responseContext);
    }

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_activity_discuss_back);// 关闭按钮
        nameView = (MarqueeTextView) findViewById(R.id.tv_activity_discuss_name);
        // A marquee text view only scrolls a long title while it is selected.
        nameView.setSelected(true);
        ruleButton = (Button) findViewById(R.id.btn_activity_discuss_rule);

        nameView.setText(title);
        ruleButton.setText(R.string.activity_rule);

        backButton.setOnClickListener(clickListener);
        ruleButton.setOnClickListener(clickListener);
        ruleButton.setBackgroundDrawable(null);

        keyboardButton = (Button) findViewById(R.id.btn_activity_discuss_keyboard);// 键盘按钮
        contentEdit = (EditText) findViewById(R.id.et_activity_discuss_context);// 文本输入框
        sendButton = (Button) findViewById(R.id.btn_activity_discuss_send);// 发送按钮

        keyboardButton.setOnClickListener(clickListener); // 唤起键盘
        sendButton.setOnClickListener(clickListener); // 发送

        // The footer row is added to the list, so it counts in totalItemCount inside onScroll.
        footer = new LoadingMoreView(this);
        footerView = footer.inflateView();

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_discuss);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_activity_discuss);
        listView.addFooterView(footerView);
        adapter = new ChatListAdapter(this, comments);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ActivityDiscussActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging is only triggered while the list is being scrolled or flung.
                if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
                    return;
                // Example: firstVisibleItem 15 and visibleItemCount 6 give 20, which equals
                // totalItemCount 21 minus 1 when 20 comments plus the footer are shown, so the
                // footer is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount - 1;
                if (lastInScreen == (totalItemCount - 1)) {
                    // Needs more data, no pending request and at least one comment, because the
                    // cursor is taken from the last comment.
                    if (hasMore && (!loading) && comments.size() > 0) {
                        ActivityRecord lastData = comments.get(comments.size() - 1);
                        // The next page starts at the id of the last loaded comment, not at a row
                        // count.
                        startIndex = lastData.getId();
                        loadComments();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_act);

        // Extras are optional here; each missing key keeps the field default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("aid")) {
            aid = bundle.getInt("aid");
        }
        if (bundle != null && bundle.containsKey("aname")) {
            title = bundle.getString("aname");
        }
        if (bundle != null && bundle.containsKey("ruleUrl")) {
            ruleUrl = bundle.getString("ruleUrl");
        }

        init();
        // Comments are loaded only through onHeaderRefresh or the scroll listener, never directly
        // from onCreate.
        refreshView.startHeaderRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void refresh(Object... params) {
        // Runs for every answer, so the dialog opened by sendComment is closed whichever request
        // came back.
        Utils.dismissProgressDialog(this);
        loading = false;
        // params[0] is the request key and params[1] the response map, which can be null; a null
        // map goes straight to the footer update.
        int key = (Integer) params[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map != null) {
            // The status code has to be present, since it is unboxed into an int.
            int ret = (Integer) map.get(NetConfig.StatusCodeKey);
            String msg = (String) map.get(NetConfig.MessageKey);
            switch (key) {
                case 10048:
                    if (ret == NetConfig.DefaultCode) {
                        // startIndex 0 means a fresh first page, so old comments are replaced
                        // rather than kept.
                        if (startIndex == 0) {
                            comments.clear();
                        }
                        List<ActivityRecord> list = (List<ActivityRecord>) map.get("comment");
                        if (list != null) {
                            comments.addAll(list);
                            // Example: 20 comments returned equals pageSize, so hasMore stays true
                            // and scrolling asks for more; 7 returned ends paging.
                            if (list.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Utils.showToast(this, msg);
                    }
                    break;
                case 10049:
                    if (ret == NetConfig.DefaultCode) {
                        // Builds the posted comment locally from the saved user, the returned mid
                        // as its id and join_flag, and puts it at the head of the list instead of
                        // reloading.
                        UserInfo user = PreferenceUtils.loadUser(this);
                        int joinFlag = (Integer) map.get("join_flag");
                        int mid = (Integer) map.get("mid");
                        ActivityRecord info = new ActivityRecord();
                        info.setActId(aid);
                        info.setId(mid);
                        info.setUid(user.getUid());
                        info.setAvatar(user.getAvatar());
                        info.setJoinFlag(joinFlag);
                        info.setNickname(user.getNickname());
                        // The note is read back from the input box just before it is cleared.
                        info.setNote(contentEdit.getText().toString().trim());
                        comments.add(0, info);
                        contentEdit.setText("");
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(this, msg);
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached even with a null map or a failed status, so the header refresh always ends; the
        // activity is then unregistered from RequestDispatcher after each answer.
        updateFooter();
        RequestDispatcher.unregisterActivity(this);
    }

}
