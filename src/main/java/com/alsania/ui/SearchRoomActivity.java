/*
 * Lets the user search live rooms by keyword, and before any search shows a paged list of rooms
 * fetched without a keyword. Both lists share one adapter, one footer row, the paging offset
 * startIndex, the hasNext flag and the loading guard. searchMode records which loader ran last, so
 * pull-to-refresh and scroll-to-end fetch the matching list. search sends a GET with the keyword
 * and parses the JSON in its own callback, while loadEnterRooms hands its parsed map to
 * onEnterRoomsLoaded. Search terms are kept in a persisted history panel above the list, and
 * messages posted to messageHandler are forwarded to refresh.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.leisi.ui.R;
import com.alsania.adapter.SearchAnchorAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.context.ContextStack;
import com.alsania.domain.RecommendRoomsResult;
import com.alsania.domain.UserBrief;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.show.view.MSearchHistoryView;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRoomActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener {
    private EditText searchEdit;
    private PullToRefreshView refreshView;
    private LoadingMoreView footer;
    private SearchAnchorAdapter adapter;
    private TextView tabTitle;
    /**
     * Accumulates keyword results page by page; this is the list given to the adapter at
     * construction, and it is cleared only when a response arrives while startIndex is 0.
     */
    private ArrayList<UserBrief> searchRooms = new ArrayList<>();
    /**
     * Accumulates the keyword-less room list the same way, kept apart from searchRooms so rows
     * from the two modes never mix in one list.
     */
    private ArrayList<UserBrief> enterRooms = new ArrayList<>();
    /**
     * Set from each response's is_next; while false, scroll-to-end stops fetching and the footer
     * shows its end state.
     */
    private boolean hasNext = true;
    /**
     * Keeps requests from overlapping: it is set before a request is sent and cleared in the
     * request's callback or in refresh, and search and loadEnterRooms return at once while it is
     * true.
     */
    private boolean loading = false;
    /**
     * True after search has issued a request, false after loadEnterRooms has; it decides which
     * loader pull-to-refresh and scroll-to-end call.
     */
    private boolean searchMode = false;
    /**
     * Offset of the next page, shared by both modes and advanced by the size of each page
     * received. Example: a first page of 20 rows makes it 20, so the next request asks for
     * startindex=20 with recordnum=20.
     */
    private int startIndex = 0;
    /**
     * The trimmed text of the last keyword that passed the empty check in search.
     */
    public String keyword;

    private MSearchHistoryView searchHistoryView;
    private ImageView clearHistoryButton;
    private RelativeLayout historyLayout;
    /**
     * Replaced in init by the persisted history and used there only to fill the history view.
     */
    private List<String> historyList = new ArrayList<>();

    @Override
    public void init() {
        searchEdit = (EditText) findViewById(R.id.et_search_key);
        searchEdit.setHint(R.string.search_hint_anchor_or_room);
        // The keyboard's search action takes the same path as the search button: hide the
        // keyboard, search from offset 0, then record history. Returning true consumes every
        // editor action, not only search.
        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFromInput(searchEdit);
                }
                return true;
            }
        });

        tabTitle = (TextView) findViewById(R.id.tv_search_tab);

        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        findViewById(R.id.btn_nav_right).setOnClickListener(this);
        findViewById(R.id.search_edit_close).setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_search);
        ListView listView = (ListView) findViewById(R.id.lv_search_content);
        // The footer row is part of the list, so it counts in totalItemCount in the scroll check
        // below, and it shows the loading, end and empty states.
        footer = new LoadingMoreView(this);
        View footerView = footer.inflateView();
        ((TextView) footerView.findViewById(R.id.tv_search_no_hint)).setText(R.string.search_not_find_anchor);
        listView.addFooterView(footerView);
        adapter = new SearchAnchorAdapter(SearchRoomActivity.this, this, SearchRoomActivity.this, searchRooms);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OnScrollListener() {
            // Starts at SCROLL_STATE_IDLE (0), so onScroll calls made before the user first
            // scrolls, such as those from layout, never trigger a page load.
            int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fetches the next page when the last visible position is the last item, footer
                // included. Example: first 15, 6 visible and 21 items (20 rows plus footer) gives
                // 15+6-1 = 20 = 21-1, so a load starts if hasNext is set and nothing is loading.
                if (scrollState != SCROLL_STATE_IDLE
                        && (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)
                        && hasNext && !loading) {
                    if (searchMode) {
                        search();
                    } else {
                        loadEnterRooms();
                    }
                }
            }
        });
        refreshView.setOnHeaderRefreshListener(this);
        // Starts a header refresh as soon as the screen opens; searchMode is still false here, so
        // a refresh handled by onHeaderRefresh loads the keyword-less list from offset 0.
        refreshView.startHeaderRefresh();

        searchHistoryView = (MSearchHistoryView) findViewById(R.id.m_search_view);
        // Tapping a history entry fills the box, moves the cursor to the end and searches; the
        // entry is already in history, so nothing is added.
        searchHistoryView.setMyOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = ((TextView) v).getText().toString();
                searchEdit.setText(content);
                searchEdit.setSelection(content.length());
                // The offset is reset only when idle. During a load, search returns at once
                // anyway, and resetting then would make the pending response look like a first
                // page and clear the list.
                if (!loading) startIndex = 0;
                search();
            }
        });
        historyLayout = (RelativeLayout) findViewById(R.id.rlv_room_search_history);
        clearHistoryButton = (ImageView) findViewById(R.id.iv_clear_history);
        clearHistoryButton.setOnClickListener(this);

        // Shows the history panel only when persisted history has at least one entry; a null or
        // empty history hides it.
        historyList = PreferenceUtils.getSearchHistory();
        if (historyList != null && historyList.size() > 0) {
            searchHistoryView.setData(historyList);
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_room);
        init();
    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are ignored, as judged by Utils.isFastClick.
        if (Utils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.btn_nav_right:
                if (!loading) startIndex = 0;
                // The search runs first. Then the untrimmed box text is added to history unless an
                // equal entry is already persisted, and the history panel is made visible.
                search();

                String historyStr = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(historyStr)) {
                    if (historyLayout.getVisibility() != View.VISIBLE) {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    List<String> searchList = PreferenceUtils.getSearchHistory();
                    boolean canAddHistory = true;
                    if (searchList != null && searchList.size() > 0) {
                        // Exact, case-sensitive comparison with each stored entry; any match
                        // blocks the add.
                        for (int i = 0; i < searchList.size(); i++) {
                            String item = searchList.get(i);
                            if (historyStr.equals(item)) {
                                canAddHistory = false;
                            }
                        }
                    }
                    if (canAddHistory) {
                        searchHistoryView.addHistory(searchEdit.getText().toString());
                    }
                }
                break;
            case R.id.btn_nav_left:
                Tracker.getInstance().track(TrackEventBuilder.create()
                        .withCategory("RoomSearch")
                        .withPage("Search")
                        .withAction("Cancel")
                        .withType(EventType.Click)
                        .getEvent());
                onBackPressed();
                break;
            case R.id.search_edit_close:
                // Clears only the text; the current results and mode stay as they are.
                searchEdit.setText("");
                break;
            case R.id.iv_clear_history:
                // Hides the panel and clears both the persisted history and the entries in the
                // view.
                historyLayout.setVisibility(View.GONE);
                PreferenceUtils.clearSearchHistory();
                searchHistoryView.clearHistory();
                break;
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Ignored while a request is in flight so that page keeps its offset; otherwise the
        // current mode reloads from offset 0 with paging re-enabled.
        if (loading) return;
        startIndex = 0;
        hasNext = true;
        if (searchMode) {
            search();
        } else {
            loadEnterRooms();
        }
    }


    /**
     * Receives messages forwarded by messageHandler: params[0] is the action id, params[1] the
     * result map, and params[2] is not read. A null map returns before the footer is updated. For
     * action 10052, a status of NetConfig.DefaultCode or -770 restarts the header refresh, and the
     * server message is shown as a toast.
     */
    @Override
    public void refresh(Object... params) {
        loading = false;
        refreshView.onHeaderRefreshComplete();
        int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
        if (map == null)
            return;
        // The map must hold an Integer under StatusCodeKey; unboxing a missing value throws
        // NullPointerException.
        int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
        String message = (String) map.get(NetConfig.MessageKey);
        switch (action) {
            case 10052:
                if (statusCode == NetConfig.DefaultCode || statusCode == -770) {
                    refreshView.startHeaderRefresh();
                }
                Utils.showToast(this, message);
                break;
        }
        refreshFooter();
    }

    /**
     * Sets footer state 0 while more pages remain and 2 once paging has ended, then redraws the
     * list.
     */
    private void refreshFooter() {
        footer.setLoadState(hasNext ? 0 : 2);
        adapter.notifyDataSetChanged();
    }

    private void search() {
        // A call made while loading is dropped, so at most one page request runs at a time.
        if (loading) return;

        String key = searchEdit.getText().toString().trim();
        // Whitespace-only input counts as empty: the user is told, the pull-down indicator is
        // closed, and no request is sent and the mode does not change.
        if (TextUtils.isEmpty(key)) {
            Utils.showToast(this, R.string.content_cannot_benull);
            refreshView.onHeaderRefreshComplete();
            return;
        }
        keyword = key;

        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("RoomSearch")
                .withPage("Search")
                .withAction("SearchButton")
                .withType(EventType.Click)
                .withParam("keyword", key)
                .getEvent());


        // State 1 is used only while a later page is fetched; a fresh search resets the footer to
        // state 0.
        if (startIndex == 0) {
            footer.setLoadState(0);
        } else {
            footer.setLoadState(1);
        }
        loading = true;
        // Query parameters: the stored user's access token, the trimmed keyword, the current
        // offset and a page size of 20.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("accessToken", PreferenceUtils.loadUser(this).getAccessToken());
        params.put("keyword", key);
        params.put("startindex", startIndex);
        params.put("recordnum", 20);
        String requestUrl = ServerApi.getInstance().buildUrlWithParams2(NetConfig.SearchRoomPath, params);
        ResponseParser parser = new ResponseParser(1);
        new BaseHttpRequest(requestUrl, null, parser, SearchRoomActivity.this).executeGet(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object t) {
                // The callback closes the indicator and releases the loading guard before parsing;
                // a result that is not a JSONObject changes nothing else.
                refreshView.onHeaderRefreshComplete();
                loading = false;
                if (t instanceof JSONObject) {
                    JSONObject json = (JSONObject) t;
                    int statusCode = json.optInt("statuscode");
                    String message = json.optString("message");
                    // Success needs statuscode 0 and a data object; optInt gives 0 for a missing
                    // statuscode, so the data object decides then. On failure the empty footer is
                    // shown and the server message toasted, and searchRooms is left untouched.
                    if (statusCode == 0 && json.optJSONObject("data") != null) {
                        JSONObject jsonData = json.optJSONObject("data");
                        JSONArray jsonArray = jsonData.optJSONArray("rooms");
                        tabTitle.setText("搜索结果");
                        tabTitle.setVisibility(View.VISIBLE);

                        ArrayList<UserBrief> rooms = UserBrief.parseList(jsonArray, ContextStack.parseContext(json));
                        reportRoomList(rooms, "search_refresh");
                        // Reads startIndex when the response arrives, so only a page requested at
                        // offset 0 replaces the list; later pages append and advance the offset by
                        // their size.
                        if (startIndex == 0) {
                            searchRooms.clear();
                        }
                        if (rooms != null && !rooms.isEmpty()) {
                            searchRooms.addAll(rooms);
                            startIndex += rooms.size();
                        }
                        // A missing is_next reads as 0, which ends paging.
                        int isNext = Integer.valueOf(jsonData.optInt("is_next"));
                        hasNext = (isNext == 1);

                        // With no more pages, a non-empty list gets end state 2; an empty one
                        // hides the title and shows the empty footer.
                        if (hasNext) {
                            footer.setLoadState(0);
                        } else {
                            if (searchRooms != null && searchRooms.size() > 0) {
                                footer.setLoadState(2);
                            } else {
                                tabTitle.setVisibility(View.GONE);
                                footer.showEmpty(R.drawable.fish_nothing, "抱歉，未找到相关主播...", 167);
                            }
                        }
                        adapter.updateAnchors(searchRooms);
                    } else {
                        footer.showEmpty(R.drawable.fish_nothing, "抱歉，未找到相关主播...", 167);
                        Utils.showToast(SearchRoomActivity.this, message);
                    }
                }
            }
        });

        // Marks keyword mode once a request has been issued; the early returns above leave the
        // previous mode in place.
        searchMode = true;
    }

    /**
     * Handles the parsed map for the keyword-less list the same way search handles its JSON. A
     * null map only closes the indicator and releases the guard. Status 0 replaces or appends
     * enterRooms by the same offset rule, and any other status shows the empty footer without a
     * toast.
     */
    private void onEnterRoomsLoaded(HashMap<Object, Object> result) {
        refreshView.onHeaderRefreshComplete();
        loading = false;
        if (result == null) {
            return;
        }

        int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
        if (statusCode == 0) {
            tabTitle.setText("优质主播");
            tabTitle.setVisibility(View.VISIBLE);

            @SuppressWarnings("unchecked")
            List<UserBrief> rooms = (List<UserBrief>) result.get("members");
            reportRoomList(rooms, "enter_refresh");
            if (startIndex == 0) {
                enterRooms.clear();
            }
            if (rooms != null && !rooms.isEmpty()) {
                enterRooms.addAll(rooms);
                startIndex += rooms.size();
            }

            // Expects is_next as a boxed integer in the map; only 1 keeps paging on.
            hasNext = ((int) result.get("is_next") == 1);

            if (hasNext) {
                footer.setLoadState(0);
            } else {
                if (enterRooms != null && enterRooms.size() > 0) {
                    footer.setLoadState(2);
                } else {
                    tabTitle.setVisibility(View.GONE);
                    footer.showEmpty(R.drawable.fish_nothing, "抱歉，未找到相关主播...", 167);
                }
            }
            adapter.updateAnchors(enterRooms);
        } else {
            footer.showEmpty(R.drawable.fish_nothing, "抱歉，未找到相关主播...", 167);
        }
    }

    /**
     * Hides the keyboard using the given view's window token, then runs the same
     * search-and-record-history steps as the search button.
     */
    private void searchFromInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        if (!loading) startIndex = 0;
        search();

        String historyStr = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(historyStr)) {
            if (historyLayout.getVisibility() != View.VISIBLE) {
                historyLayout.setVisibility(View.VISIBLE);
            }
            List<String> searchList = PreferenceUtils.getSearchHistory();
            boolean canAddHistory = true;
            if (searchList != null && searchList.size() > 0) {
                for (int i = 0; i < searchList.size(); i++) {
                    String item = searchList.get(i);
                    if (historyStr.equals(item)) {
                        canAddHistory = false;
                    }
                }
            }
            if (canAddHistory) {
                searchHistoryView.addHistory(searchEdit.getText().toString());
            }
        }
    }

    /**
     * Sends one view event per page received, carrying the uids of its rooms as a JSON array
     * string; a null or empty list sends "[]". A type other than the two known ones maps to no
     * area and sends nothing.
     */
    private void reportRoomList(List<UserBrief> list, String type) {
        String area = "";
        if ("enter_refresh".equals(type)) {
            area = "Default";
        } else if ("search_refresh".equals(type)) {
            area = "SearchResult";
        }

        if (TextUtils.isEmpty(area)) {
            return;
        }

        JSONArray array = new JSONArray();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i).getUid());
            }
        }

        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("RoomSearch")
                .withPage("Search")
                .withAction("RoomList")
                .withType(EventType.View)
                .withParam("type", area)
                .withParam("users", array.toString())
                .getEvent());
    }

    @Override
    public void onDestroy() {
        // Clearing the handler makes handleMessage drop any message delivered after destruction,
        // so refresh never runs on released views.
        messageHandler = null;
        super.onDestroy();
    }

    /**
     * Loads the keyword-less list with the same guard, footer and offset handling as search. The
     * request carries no keyword, only type=1, isRoom=1, the offset and a page size of 20, and the
     * parsed map goes to onEnterRoomsLoaded.
     */
    private void loadEnterRooms() {
        if (loading) return;

        if (startIndex == 0) {
            footer.setLoadState(0);
        } else {
            footer.setLoadState(1);
        }
        loading = true;
        RequestParams param = new RequestParams();

        String url = BaseHttpRequest.transform(NetConfig.SearchUserPath, 0);

        RecommendRoomsResult roomsItem = new RecommendRoomsResult();

        param.putParam("type", 1);
        param.putParam("isRoom", 1);
        param.putParam("startindex", startIndex);
        param.putParam("recordnum", 20);

        BaseHttpRequest request = new BaseHttpRequest(url, param, roomsItem, SearchRoomActivity.this);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object t) {
                // The result object passed to the request is expected to deliver a HashMap;
                // onEnterRoomsLoaded handles null.
                HashMap<Object, Object> map = (HashMap<Object, Object>) t;
                onEnterRoomsLoaded(map);
            }
        });

        searchMode = false;
    }

    /**
     * Forwards each message's what, obj and arg1 to refresh as its three params.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) return;
            refresh(msg.what, msg.obj, msg.arg1);
        }
    };
}
