/*
 * Shows a paged list of army groups the user can apply to join, and lets them start creating one.
 * A pull-down refresh resets startIndex to 0 and calls getArmyGroupList, which posts the user id,
 * the start index and a page size of 20. handleTeamList appends the returned RatedItem list,
 * advances startIndex and uses the page size to decide whether scrolling to the bottom should
 * fetch more. The list fetch and the create-eligibility check share the isLoading flag, so neither
 * starts while the other is pending.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.TeamGroupAdapter;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.domain.ArmyGroupListResult;
import com.alsania.domain.ResultStatusParser;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.RatedItem;
import com.alsania.ui.room.ArmyGroupChecker;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinTeamGroupActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView refreshView;
    private ListView lvTeamGroupList;
    /**
     * Offset of the next page to request; reset to 0 on pull-down refresh and advanced by the size
     * of each non-empty page received.
     */
    private int startIndex = 0;
    /**
     * True only when the last page was full (20 items), so more records may exist; onScroll
     * fetches the next page only while this is set.
     */
    private boolean ishasFooter = false;
    /**
     * Last value reported to onScrollStateChanged; onScroll ignores positions reached while the
     * list is idle.
     */
    private int scrollState;
    private LoadingMoreView loadingView;
    private View footerView;
    private UserInfo userInfo;
    /**
     * Set when a list fetch or create check starts and cleared in its handler; guards against
     * overlapping requests from refresh, scrolling and the create button.
     */
    private boolean isLoading = false;
    
    /**
     * Kept as a field so the check callback can test it; onResult returns early when it is null.
     */
    private ArmyGroupChecker createGroupChecker; 
    
    private ArrayList<RatedItem> dataList = new ArrayList<RatedItem>();
    private TeamGroupAdapter adapter;
    //创建军团页面的requestCode
    private int requestCodeCreateArmy = 1000;

	@Override
	public void refresh(Object... obj) {

	}

    /**
     * Requests up to 20 groups starting at startIndex. While the request runs, the footer shows
     * state 0 for the first page and state 1 for later pages. Returns at once if another request
     * holds isLoading.
     */
    private void getArmyGroupList() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        if(startIndex ==0){
            loadingView.setLoadState(0);
        }else{
            loadingView.setLoadState(1);
        }
        RequestParams params = new RequestParams();
        params.putParam("uid", userInfo.getUserId());
        params.putParam("startindex", startIndex);
        params.putParam("recordnum", 20);
        String baseUrl = BaseHttpRequest.transform("armyservice/armygroupinfo/getarmygrouplist.do", 1);
        ArmyGroupListResult result = new ArmyGroupListResult();
        BaseHttpRequest http = new BaseHttpRequest(baseUrl, params, result, JoinTeamGroupActivity.this);
        http.executeTextDefault(new RequestListener() {
			@Override
			public void onRequestFinish(final BaseHttpRequest executor, Object obj) {
				// The listener receives the parsed result as a map, or null, which handleTeamList
				// treats as nothing to show.
				HashMap<Object,Object> ihm = (HashMap)obj;
				handleTeamList(ihm);
			}
        });
    }
    
    /*申请加入军团组织请求*/
    private void joinTeamGroup(int armyGroupId){
    	RequestParams params = new RequestParams();
        params.putParam("uid", userInfo.getUserId());
        params.putParam("armyGroupId", armyGroupId);
        String baseUrl = BaseHttpRequest.transform("armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do", 1);
        ResultStatusParser result = new ResultStatusParser();
        BaseHttpRequest http = new BaseHttpRequest(baseUrl, params, result, JoinTeamGroupActivity.this);
        http.executeTextDefault(new RequestListener() {
        	
			@Override
			public void onRequestFinish(final BaseHttpRequest executor, Object obj) {
				HashMap<Object,Object> ihm = (HashMap)obj;
				handleTeamOperationResult(ihm);
			}
        });
    	
    }
    
    /*处理申请加入军团结果*/
    private void handleTeamOperationResult(HashMap<Object, Object> hm) {
    	if(hm == null) return;
		int statuscode = (Integer) hm.get(NetConfig.StatusCodeKey);
		String message = (String) hm.get(NetConfig.MessageKey);
		
		// Status 0 replaces the server message with the local success text; any other status shows
		// the server message as given.
		if (statuscode == 0) {
			/*弹出申请成功提示*/
			message = getResources().getString(R.string.army_team_apply_success_tip);
		} 
		Utils.showToast(this, message);
    }

    private void handleTeamList(HashMap<Object, Object> hm) {
    	// Ending the refresh and clearing isLoading come before the null check, so a failed
    	// request still stops the animation and allows another fetch.
    	refreshView.onHeaderRefreshComplete();
    	isLoading = false;
        if (hm == null) {
            return;
        }
        int statuscode = (Integer) hm.get(NetConfig.StatusCodeKey);
        String message = (String) hm.get(NetConfig.MessageKey);
        
        if (statuscode == NetConfig.DefaultCode) {
        	
        	ArrayList<RatedItem> list = (ArrayList<RatedItem>)hm.get("armyGroupList");
        	// A fresh refresh (startIndex 0) replaces the list instead of appending to it.
        	if(startIndex == 0){
        		dataList.clear();
        	}
        	if(list == null || list.isEmpty()){
        		ishasFooter = false;
        	}else{
		        dataList.addAll(list);
		        // A page shorter than 20 marks the end; e.g. startIndex 40 and 13 items gives
		        // startIndex 53 and stops further loading.
		        if (list.size() < 20) {
		            ishasFooter = false;
		        } else {
		            ishasFooter = true;
		        }
		        startIndex += list.size();
        	}
            // Footer state 0 when more pages may follow, state 2 when the list is complete.
            if (ishasFooter) {
                loadingView.setLoadState(0);
            } else {
               loadingView.setLoadState(2);
            }
            // The adapter gets the whole accumulated list, not just the new page.
            adapter.setData(dataList);
        } else {
            Utils.showToast(this,message);
        }
    }

    /**
     * Asks ArmyGroupChecker whether the user may create a group before opening the create screen.
     */
    private void checkCanCreateTeam() {
        // The progress dialog is shown after the isLoading check, so a rejected call opens no
        // dialog. Only handleCheckCreateResponse dismisses it.
        if (isLoading) {
            return;
        }
        Utils.showProgressDialog(this);
        isLoading = true;
        createGroupChecker = new ArmyGroupChecker();
        createGroupChecker.checkCreate(this, new ArmyGroupChecker.CheckCreateCallback() {
            @Override
            public void onResult(HashMap<Object, Object> map) {
                if (createGroupChecker == null) {
                    return;
                }
                handleCheckCreateResponse(map);
            }
        });
    }

    /**
     * Dismisses the dialog and clears isLoading before the null check, so a failed check does not
     * block later requests. On DefaultCode it opens ArmyCreateActivity for a result; otherwise it
     * shows the server message.
     */
    private void handleCheckCreateResponse(HashMap<Object, Object> map) {
        Utils.dismissProgressDialog(this);
        isLoading = false;
        if (map == null) {
            return;
        }
        int statuscode = (Integer) map.get(NetConfig.StatusCodeKey);
        String message = (String) map.get(NetConfig.MessageKey);
        if (statuscode == NetConfig.DefaultCode) {
            Intent intent = new Intent(this, ArmyCreateActivity.class);
            startActivityForResult(intent,requestCodeCreateArmy);
        } else {
            Utils.showGlobalToast(message);
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // While another request runs, the pull gesture is ended at once instead of starting a
        // second fetch.
        if (isLoading) {
            refreshView.onHeaderRefreshComplete();
            return;
        }
        startIndex =0;
        getArmyGroupList();
    }

	@Override
	public void init() {
		 View leftButton = this.findViewById(R.id.btn_nav_left);
		 leftButton.setOnClickListener(this);
		 TextView title = (TextView) this.findViewById(R.id.tv_nav_title);
	     title.setText(getResources().getString(R.string.join_team));
	        
		 TextView rightButton = (TextView) this.findViewById(R.id.tv_nav_right);
		 rightButton.setTextSize(13);
		 rightButton.setText(R.string.found_army);
		 rightButton.setVisibility(View.VISIBLE);
		 rightButton.setOnClickListener(this);
		 
	    refreshView = (PullToRefreshView) this.findViewById(R.id.refresh_activity);
	    lvTeamGroupList = (ListView) this.findViewById(R.id.lv_store_content);
		loadingView = new LoadingMoreView(this);
		footerView = loadingView.inflateView();
		// The footer is added before setAdapter, which older Android versions require; it shows
		// the load states set by the fetch methods.
		lvTeamGroupList.addFooterView(footerView);
        adapter = new TeamGroupAdapter(this,this,this);
        lvTeamGroupList.setAdapter(adapter);
        lvTeamGroupList.setOnScrollListener(this); 
        refreshView.setOnHeaderRefreshListener(this);
        // The listener is registered first, so it is in place when the refresh starts.
        refreshView.startHeaderRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == requestCodeCreateArmy){
			//军团创建成功
			this.finish();
		} 
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_team_group_join:
			// Join buttons carry their RatedItem as the view tag; its getCount() value is sent as
			// the group id.
			RatedItem item = (RatedItem)v.getTag();
			joinTeamGroup(item.getCount());
			break;
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.tv_nav_right:
			checkCanCreateTeam();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_manager_layout);
        // userInfo must be set before any list or join request, since those read its user id.
        userInfo = PreferenceUtils.loadUser(this);
        init();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        // True when the last row, footer included, is visible during a touch scroll or fling; e.g.
        // first 15, 6 visible, total 21 gives 20 == 20.
        if(scrollState != SCROLL_STATE_IDLE&&(firstVisibleItem  + visibleItemCount-1) == totalItemCount-1){
            // Loads only when the last page was full and no request is pending.
            if (ishasFooter&&!isLoading) {
                getArmyGroupList();
            }
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}
