/*
 * Shows a contribution ranking for one user id and one subcategory as a pull-to-refresh list
 * loaded 20 rows at a time, with the first three contributors also drawn in a header. onResume
 * starts a header refresh each time, onHeaderRefresh resets the offset and calls requestData, and
 * scrolling to the last row calls requestData again for the next page. requestData posts the id,
 * subcategory and startIndex, and handleResponse appends the parsed contributors, advances
 * startIndex, sets the footer state and fills the three header slots. The loading flag and
 * requestSeq together keep one request in flight and drop replies that a newer request has
 * superseded.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.ContributeAdapter;
import com.alsania.domain.UserListParser;
import com.alsania.domain.Contributor;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贡献界面
 */
public class ContributeSingleFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;
	private PullToRefreshView refreshView;
	private LoadingMoreView loadingFooter;
	private ContributeAdapter adapter;
	/**
	 * Set before a request goes out and cleared in handleResponse, so scrolling cannot start a
	 * second request while one is pending. A pull refresh supersedes a pending request.
	 */
	private boolean loading = false;
	/**
	 * Numbers each request, and the reply callback compares its captured number with this one so
	 * only the latest request's reply is handled. Example: a pull refresh while request 1 is
	 * pending sends request 2, and when request 1's reply arrives 1 != 2, so it is dropped.
	 */
	private int requestSeq = 0;
	/**
	 * Becomes false once a page returns fewer than 20 rows or none, and handleResponse uses it to
	 * pick the footer state.
	 */
	private boolean hasMore = true;
	/**
	 * Checked together with loading in onScroll before a scroll can start a load.
	 */
	private boolean loadMoreEnabled = true;
	/**
	 * Backing rows for the adapter and the header slots. The header click listeners read this list
	 * when clicked, not when they are created.
	 */
	private ArrayList<Contributor> contributors = new ArrayList<Contributor>();
	/**
	 * Offset of the next page, sent as startindex. Zero means the next reply replaces the list
	 * instead of appending to it.
	 */
	private int startIndex = 0;
	private int subcategory;
	private int contributeId;
	private BaseActivity activity;
	private Context context;
	private ImageLoader imageLoader;
	private FrameLayout headerView;
	private ImageView im_ranked_second ;
	private ImageView im_ranked_first ;
	private ImageView im_ranked_thrid ;
	private ImageView im_sex_second ;
	private ImageView im_sex_first ;
	private ImageView im_sex_thrid ;
	private ImageView im_level_second ;
	private ImageView im_level_first ;
	private ImageView im_level_thrid ;
	private TextView tv_name_ranked_second ;
	private TextView tv_name_ranked_first ;
	private TextView tv_name_ranked_thrid ;
	private TextView tv_num_ranked_first ; 
	private TextView tv_num_ranked_second ; 
	private TextView tv_num_ranked_thrid ; 

	private View footer;
	
	/**
	 * Stores the subcategory and user id under the keys that initViews reads back. The id is later
	 * sent as fuid.
	 */
	public static ContributeSingleFragment newInstance(int subCategory, int fuid){
		ContributeSingleFragment fragment = new ContributeSingleFragment();

		Bundle args = new Bundle();
		args.putInt("subcategory", subCategory);
		args.putInt("id", fuid);
		fragment.setArguments(args);

		return fragment;
	}

	private void requestData(){
		if(loading ==false){
			loading = true;
			// Captured per request so the callback can tell whether it is still the latest
			// request.
			final int seq = ++requestSeq;
			
			// Footer state 0 for a first page and 1 while a further page loads. handleResponse
			// sets 0 or 2 when the reply arrives.
			if(startIndex == 0){
				loadingFooter.setLoadState(0);
			} else {
				loadingFooter.setLoadState(1);
			}
			
			RequestParams params = new RequestParams();
			params.putParam("fuid", contributeId);
			params.putParam("category", 1);
			params.putParam("subcategory", subcategory);
			params.putParam("startindex", startIndex);
			// Page size 20; handleResponse treats any shorter page as the last one.
			params.putParam("recordnum", 20);
			
			String url = BaseHttpRequest.transform(NetConfig.FansContributionPath,0);
			
			UserListParser parser = new UserListParser();
			BaseHttpRequest taskNotice = new BaseHttpRequest(url, params, parser, context);
			taskNotice.executeTextDefault(new RequestListener() {

				@Override
				public void onRequestFinish(BaseHttpRequest request, Object result) {
					// A newer request has started since this one, and only that newer reply may
					// update the list.
					if(seq != requestSeq){
						return;
					}
					HashMap<Object, Object> map = (HashMap<Object, Object>)result;
					handleResponse(map);
				}
			});

		}
	}

	@Override
	public void refreshData() {
	}

	/**
	 * Reads the fragment arguments, so the fragment has to be built through newInstance. The
	 * header and footer both count as list rows, which the end-of-list test in onScroll includes.
	 */
	@Override
	protected void initViews() {
		Bundle bundle = getArguments();
		subcategory = bundle.getInt("subcategory");
		contributeId = bundle.getInt("id");
		activity = (BaseActivity)getActivity();
		// The application context serves the request, the inflation and the image loader, while
		// the activity is kept for starting CardActivity.
		context = activity.getApplicationContext();
		imageLoader = ImageLoader.getInstance(context);
		refreshView = (PullToRefreshView)findView(R.id.refresh_notification_follow);
		listView = (ListView)findView(R.id.lv_notification_follow);
		headerView = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.contribution_top,null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
		im_ranked_second = (ImageView)headerView.findViewById(R.id.iv_ranked_second);
		im_ranked_first = (ImageView)headerView.findViewById(R.id.iv_ranked_first);
		im_ranked_thrid = (ImageView)headerView.findViewById(R.id.iv_ranked_thrid);
		im_sex_second = (ImageView)headerView.findViewById(R.id.im_sex_second);
		im_sex_first = (ImageView)headerView.findViewById(R.id.im_sex_first);
		im_sex_thrid = (ImageView)headerView.findViewById(R.id.im_sex_thrid);
		im_level_second = (ImageView)headerView.findViewById(R.id.im_level_second);
		im_level_first = (ImageView)headerView.findViewById(R.id.im_level_first);
		im_level_thrid = (ImageView)headerView.findViewById(R.id.im_level_thrid);
		tv_name_ranked_second = (TextView)headerView.findViewById(R.id.tv_name_ranked_second);
		tv_name_ranked_first = (TextView)headerView.findViewById(R.id.tv_name_ranked_first);
		tv_name_ranked_thrid = (TextView)headerView.findViewById(R.id.tv_name_ranked_thrid);
		tv_num_ranked_first = (TextView)headerView.findViewById(R.id.tv_num_ranked_first);
		tv_num_ranked_second = (TextView)headerView.findViewById(R.id.tv_num_ranked_second);
		tv_num_ranked_thrid = (TextView)headerView.findViewById(R.id.tv_num_ranked_thrid);
		loadingFooter = new LoadingMoreView(activity);
		footer = loadingFooter.inflateView();
		adapter = new ContributeAdapter(activity,contributors);
		listView.addHeaderView(headerView);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a header refresh on every resume, not only the first one.
		refreshView.startHeaderRefresh();
	}
	
	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.contribute_list_fragment, null);
	}

	private int scrollState;

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible position equals the last adapter position, header and footer
		// included. Example: firstVisibleItem 10 and visibleItemCount 8 give 17, which matches
		// totalItemCount 18 minus 1. The idle check limits loading to actual scrolling.
		if((scrollState != SCROLL_STATE_IDLE)&&(firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1)){
			if(loadMoreEnabled && (!loading)){
				requestData();
			} 
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Kept for onScroll, which needs the current scroll state but is not given it.
		this.scrollState = scrollState;
	}

	/**
	 * 下拉刷新监听
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Empties the visible list before the new first page arrives.
		if(contributors.size()>0){
			contributors.clear();
			adapter.notifyDataSetChanged();
		}
		startIndex = 0;
		// requestData then bumps requestSeq, so the superseded request's reply is discarded by its
		// callback.
		loading = false;
		requestData();
	}

	protected void handleResponse(HashMap<Object, Object> map) {
		// The flag is cleared and the refresh indicator stopped before the map is checked, so a
		// null reply still ends loading.
		loading = false;
		refreshView.onHeaderRefreshComplete();
		if(map != null){
			int stateCode = (Integer)map.get(NetConfig.StatusCodeKey);
			String message = (String)map.get(NetConfig.MessageKey);
			// Status 0 means success. Any other code shows the server message as a toast and
			// leaves the list unchanged.
			switch(stateCode){
			case 0:
				ArrayList<Contributor> items = null;
				// Each subcategory reads a different key of the parsed map. A value outside 0 to 3
				// leaves items null, which ends paging.
				switch(subcategory){
				case 0:
					items = (ArrayList<Contributor>)map.get("user");
					break;
				case 1:
					items = (ArrayList<Contributor>)map.get("userW");
					break;
				case 2:
					items = (ArrayList<Contributor>)map.get("userM");
					break;
				case 3:
					items = (ArrayList<Contributor>)map.get("userA");
					break;
				}
				
				// A first-page reply replaces the list even when it brings no rows.
				if(startIndex == 0){
					contributors.clear();
				}
				
				if(items == null || items.isEmpty()){
					hasMore = false;
				} else {
					contributors.addAll(items);
					
					// Example: 20 rows move startIndex from 0 to 20 and keep hasMore true. A later
					// page of 7 moves it to 27 and sets hasMore false.
					if(items.size() < 20){
						hasMore = false;
					} else {
						hasMore = true;
					}

					startIndex += items.size();
				}
				
				// State 0 while more pages remain, 2 once paging has ended.
				if(hasMore){
					loadingFooter.setLoadState(0);
				} else {
					loadingFooter.setLoadState(2);
				}
				
				// Fills the first header slot from row 0. The two blocks below do the same for
				// rows 1 and 2 only when the list is long enough, and a slot without a row is left
				// untouched.
				if(contributors !=null && contributors.size()>0 &&contributors.get(0) !=null){
					imageLoader.displayImage(contributors.get(0).getAvatar(), im_ranked_first, new BitmapImageListener(im_ranked_first));
					// The listener reads row 0 at click time, so it opens the card of whoever is
					// first then.
					im_ranked_first.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(contributors !=null && contributors.size()>0 ){
								Intent intent = new Intent(activity, CardActivity.class);
								intent.putExtra("id", contributors.get(0).getUid());
								activity.startActivity(intent);
							}
						}
					});
					imageLoader.displayImage(contributors.get(0).getCreditUrl(), im_level_first);
					// The tv_num view receives the nickname and the tv_name view receives the
					// contribution text.
					tv_num_ranked_first.setText(contributors.get(0).getNickname());
					// The contribution count is wrapped in a white font tag inside the fixed
					// label.
					tv_name_ranked_first.setText(Html.fromHtml("贡献<font color=\"#ffffff\">"+contributors.get(0).getContribute()+"</font>红票"));
					// Gender 2 picks the female badge; every other value picks the male one.
					if(contributors.get(0).getGender() == 2){//女
						im_sex_first.setBackgroundResource(R.drawable.female_age);
					} else {//男
						im_sex_first.setBackgroundResource(R.drawable.male_age);
					}
				}
				
				if(contributors !=null && contributors.size()>1 &&contributors.get(1) !=null){
					imageLoader.displayImage(contributors.get(1).getAvatar(), im_ranked_second, new BitmapImageListener(im_ranked_second));
					im_ranked_second.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(contributors !=null && contributors.size()>1 ){
								Intent intent = new Intent(activity, CardActivity.class);
								intent.putExtra("id", contributors.get(1).getUid());
								activity.startActivity(intent);
							}
						}
					});
					imageLoader.displayImage(contributors.get(1).getCreditUrl(), im_level_second);
					tv_num_ranked_second.setText(contributors.get(1).getNickname());
					// Unlike the other two slots, this label also puts a size attribute on the
					// font tag.
					tv_name_ranked_second.setText( Html.fromHtml("贡献<font color=\"#ffffff\" size = \"7\">"+contributors.get(1).getContribute()+"</font>红票"));
					if(contributors.get(1).getGender() == 2){//女
						im_sex_second.setBackgroundResource(R.drawable.female_age);
					} else {//男
						im_sex_second.setBackgroundResource(R.drawable.male_age);
					}
				}
				
				if(contributors !=null && contributors.size()>2 &&contributors.get(2) !=null){
					imageLoader.displayImage(contributors.get(2).getAvatar(), im_ranked_thrid, new BitmapImageListener(im_ranked_thrid));
					im_ranked_thrid.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(contributors !=null && contributors.size()>2 ){
								Intent intent = new Intent(activity, CardActivity.class);
								intent.putExtra("id", contributors.get(2).getUid());
								activity.startActivity(intent);
							}
						}
					});
					imageLoader.displayImage(contributors.get(2).getCreditUrl(), im_level_thrid);
					tv_num_ranked_thrid.setText(contributors.get(2).getNickname());
					tv_name_ranked_thrid.setText( Html.fromHtml("贡献<font color=\"#ffffff\">"+contributors.get(2).getContribute()+"</font>红票"));
					if(contributors.get(2).getGender() == 2){//女
						im_sex_thrid.setBackgroundResource(R.drawable.female_age);
					} else {//男
						im_sex_thrid.setBackgroundResource(R.drawable.male_age);
					}
				}
				
				// Hands the same shared list back to the adapter before redrawing.
				adapter.setItems(contributors);
				adapter.notifyDataSetChanged();
				break;
			default:
				Utils.showToast(context, message);
			}
			
		}
	}
	
	/**
	 * Rounds each loaded avatar with Utils.toRoundBitmap before setting it on the ImageView it was
	 * built for. Load errors are ignored and leave the view as it was.
	 */
	public class BitmapImageListener implements ImageLoader.ImageListener {  
		
		private ImageView imageView;
		
        public BitmapImageListener(ImageView imageView) {  
        	this.imageView = imageView;
        }  
  
        @Override  
        public void onErrorResponse(VolleyError arg0) {  
        }  
  
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(),0f));
		}
    }  
}
