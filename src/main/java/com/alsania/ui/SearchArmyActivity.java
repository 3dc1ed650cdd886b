/*
 * Lists armies in two modes that share one paged list. Before the first search it shows a hot list
 * (10 records, searchtype 0); after the right nav button is pressed it searches for the typed
 * keyword (20 records, searchtype 1). searchArmy builds and sends each request, and showResult
 * applies the answer to the armies list and the adapter. Pull-to-refresh and a new search reset
 * startIndex to 0, and reaching the bottom of the list asks for the next page. A serial number
 * tags each request so that only the latest answer is applied.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.StringUtils;
import com.leisi.ui.R;
import com.alsania.adapter2.ArmySearchAdapter;
import com.alsania.domain.ArmySearchResult;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.ContributorInfo;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchArmyActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    private EditText keywordInput;
    private TextView closeButton;
    private TextView tipView;
    private TextView noResultView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private LoadingMoreView loadingFooter;
    private View footerView;
    private ArmySearchAdapter adapter;
    private int startIndex = 0;
    private int scrollState;
    private boolean hasMore = false;
    private boolean loading = false;
    private UserInfo userInfo;
    /**
     * False until the right nav button is pressed, then stays true. It selects the request size
     * and type, the header text and the empty-keyword check.
     */
    private boolean searching = false;
    /**
     * Incremented for each request; a callback whose captured serial no longer matches is
     * discarded.
     */
    private int requestSerial = 0;

    private ArrayList<ContributorInfo> armies = new ArrayList<ContributorInfo>();

    private void searchArmy() {
        // An empty keyword is rejected only in search mode; in hot-list mode the field's text is
        // sent even when it is empty.
        if (searching && StringUtils.isEmptyString(keywordInput.getText().toString())) {
            Utils.showToast(this, getResources().getString(R.string.input_keyword_text_search_tip));
            refreshView.onHeaderRefreshComplete();
            return;
        }
        // A first-page request (startIndex 0) may start even while another is loading, and the
        // older answer is then dropped by the serial check. Only next-page loads are blocked while
        // a request is busy.
        if (loading && startIndex != 0) {
            return;
        }
        loading = true;
        // Captured by the callback so it can tell whether a newer request was sent in the
        // meantime.
        final int serial = ++requestSerial;
        if (startIndex == 0) {
            loadingFooter.setLoadState(0);
        } else {
            loadingFooter.setLoadState(1);
        }

        RequestParams requestParams = new RequestParams();
        requestParams.putParam("uid", userInfo.getUid());
        requestParams.putParam("startindex", startIndex);
        requestParams.putParam("searchtext", keywordInput.getText().toString());
        if (!searching) {
            requestParams.putParam("recordnum", 10);
            requestParams.putParam("searchtype", 0);
        } else {
            requestParams.putParam("recordnum", 20);
            requestParams.putParam("searchtype", 1);
        }

        String url = BaseHttpRequest.transform("armyservice/armygroupinfo/searcharmygroup.do", 1);
        final ArmySearchResult result=new ArmySearchResult();
        BaseHttpRequest favorReq = new BaseHttpRequest(
                url, requestParams, result, this);
        favorReq.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest httpReq, Object result) {
                if (serial != requestSerial) {
                    return;
                }
                HashMap hashMap=(HashMap)result;
                showResult(hashMap);
            }
        });

    }

    /**
     * Runs only for the latest request. Status DefaultCode replaces or extends the list. Status
     * -4100 shows the server's message in place of the list and empties it. Any other status shows
     * a toast and leaves the adapter untouched.
     */
    private void showResult(HashMap<Object, Object> data) {
        refreshView.onHeaderRefreshComplete();
        loading = false;
        tipView.setText(searching ? getResources().getString(R.string.search_result) : getResources().getString(R.string.hot_army));
        noResultView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        if (null != data) {
            int statusCode = (int) data.get(NetConfig.StatusCodeKey);
            String message = (String) data.get(NetConfig.MessageKey);
            if (statusCode == NetConfig.DefaultCode) {
                ArrayList<ContributorInfo> result = (ArrayList<ContributorInfo>) data.get("searchArmy");
                // A first page replaces the list even when it comes back empty.
                if (startIndex == 0) {
                    armies.clear();
                }
                if (null == result || result.isEmpty()) {
                    // 服务器端没有更多的数据
                    hasMore = false;
                } else {
                    armies.addAll(result);
                    // A hot-list page asks for only 10 records, so unless the server returns 20 or
                    // more it ends paging. In search mode, 20 results from offset 0 move
                    // startIndex to 20 and keep hasMore true.
                    if (result.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    startIndex += result.size();
                }
                loadingFooter.setLoadState(hasMore ? 0 : 2);
            } else if (statusCode == -4100) {
                noResultView.setText(message);
                noResultView.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
                armies.clear();
            } else {
                Utils.showToast(this, message);
                return;
            }
            // Also reached after -4100, so the adapter shows the emptied list.
            adapter.setItems(armies);
        }
    }

    /**
     * Keeps the current mode, so a pull in search mode repeats the keyword search from the start.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        startIndex = 0;
        searchArmy();
    }

    @Override
    public void init() {
        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        findViewById(R.id.btn_nav_right).setOnClickListener(this);
        keywordInput = (EditText) findViewById(R.id.et_search_army);
        closeButton = (TextView) findViewById(R.id.search_army_close);
        closeButton.setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tv_search_army_tip);
        noResultView = (TextView) findViewById(R.id.tv_search_no_army_tip);
        noResultView.setVisibility(View.GONE);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (ListView) findViewById(R.id.lv_store_content);
        loadingFooter = new LoadingMoreView(this);
        footerView = loadingFooter.inflateView();
        listView.addFooterView(footerView);
        adapter = new ArmySearchAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        // Started after setOnHeaderRefreshListener, so the listener is already in place for this
        // initial refresh.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_nav_right:
                // 隐藏输入法
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Search mode is set before searchArmy runs, so the request uses the search size
                // and type and goes through the empty-keyword check.
                searching = true;
                startIndex = 0;
                searchArmy();
                break;
            case R.id.search_army_close:
                // Clears only the text field; the list and the mode stay as they are.
                keywordInput.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_army_layout);
        userInfo = PreferenceUtils.loadUser(this);
        init();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // The next page uses the current mode and startIndex, and it is requested only while
        // scrolling and while no other request is loading.
        if ((scrollState != 0) && (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)) { // 最后一项可以看到了
            if (hasMore && !loading) {
                searchArmy();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void refresh(Object... params) {

    }
}
