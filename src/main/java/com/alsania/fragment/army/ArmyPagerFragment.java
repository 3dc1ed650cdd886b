/*
 * A fragment showing a paged ranking list of armies for one rank type, with a poster carousel
 * header that stays collapsed unless ShowSelfApp.shakeEnabled is on. Loads start from onResume,
 * pull-to-refresh and scrolling to the bottom, and all go through requestArmyList, which allows
 * one request at a time by using isLoading. Replies arrive on messageHandler and go to
 * handleResponse, which clears isLoading, resets the list when dataOffset is 0, appends the page,
 * advances dataOffset and sets the footer state. A poster reply (code 20024) fills the carousel,
 * where the page index is mapped back onto one dot per original poster.
 */
package com.alsania.fragment.army;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.BannerPagerAdapter;
import com.alsania.adapter2.ArmyRankAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ArmyInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArmyPagerFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener {

	private ListView listView;

	public ArmyRankAdapter adapter;

	private Context hostContext;
	private UserInfo currentUser;

	private PullToRefreshView refreshView;

	private RelativeLayout posterLayout;
	private MyViewPager posterPager;

	/**
	 * Holds the latest state from onScrollStateChanged; onScroll uses it to ignore position
	 * changes while the list is idle.
	 */
	private int scrollState;

	private ArrayList<ArmyInfo> armyList;
	/**
	 * The number of rows already loaded, sent as startindex; a value of 0 means the next reply
	 * replaces the list.
	 */
	private int dataOffset = 0;
	/**
	 * The page size is also the threshold for "more pages": a reply shorter than 20 rows marks the
	 * end.
	 */
	private static int pageSize = 20;
	private boolean canLoadMore = true;
	/**
	 * True from the moment a request is queued until handleResponse runs; a second request is
	 * refused in the meantime.
	 */
	private boolean isLoading = false;

	private View footerView;
	private boolean hasMore;
	private LoadingMoreView loadingFooter;

	private Button closeButton;
	private RadioGroup dotGroup;

	private View headerView;

	private ArrayList<View> posterViews = new ArrayList<View>();
	private RadioGroup.LayoutParams dotLayoutParams;

	/**
	 * Sent as the request type. Reporting treats 1 as this week and any other value as last week,
	 * and the adapter receives rankType - 1.
	 */
	private int rankType;

	@Override
	public void refreshData() {
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.army_list, null);
	}

	@Override
	protected void initViews() {
		hostContext = getActivity();
		armyList = new ArrayList<ArmyInfo>();
		adapter = new ArmyRankAdapter(hostContext, armyList, 0);

		listView = (ListView) findView(R.id.viewPager_army_list);

		headerView = View.inflate(getActivity(), R.layout.army_fragment_pager_and_tab_list_head, null);

		posterLayout = (RelativeLayout) headerView.findViewById(R.id.rl_poster);
		posterPager = (MyViewPager) headerView.findViewById(R.id.viewpager_army);
		closeButton = (Button) headerView.findViewById(R.id.imageButton_army_image_close);
		dotGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
		closeButton.setOnClickListener(this);

		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		ShowSelfApp.shakeEnabled = false;
		// The poster area starts collapsed with zero height, and the shake flag is turned off, so
		// posters stay hidden until the flag is enabled again.
		posterLayout.getLayoutParams().height = 0;
		posterLayout.setVisibility(View.GONE);

		loadingFooter = new LoadingMoreView((Activity) hostContext);
		footerView = loadingFooter.inflateView();

		// The footer shows the loading state set in handleResponse (0 while more pages exist, 2 at
		// the end).
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);

		refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow_army);
		refreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The close button collapses the poster area and turns the shared flag off, which also
		// keeps later replies from showing posters.
		if (id == R.id.imageButton_army_image_close) {
			ShowSelfApp.shakeEnabled = false;
			posterLayout.getLayoutParams().height = 0;
			posterLayout.setVisibility(View.GONE);
		}
	}

	private void setRankType(int type) {
		rankType = type;
	}

	public static ArmyPagerFragment newInstance(int rankType) {
		ArmyPagerFragment fragment = new ArmyPagerFragment();
		// The rank type is set on the new instance before it is attached, so initViews and
		// onResume already have it.
		fragment.setRankType(rankType);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume restarts from the first page, so the list is reloaded rather than appended,
		// unless a load is still running.
		if (!isLoading) {
			dataOffset = 0;
		}
		requestArmyList(rankType, dataOffset, pageSize, "enter_refresh");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads only during an active scroll, when the last visible row is the last row and no
		// load is running. For example, first=10, visible=8 and total=18 gives 17 == 17, which
		// triggers the next page.
		if (this.scrollState == SCROLL_STATE_IDLE // 定格状态
				|| firstVisibleItem + visibleItemCount - 1 != totalItemCount - 1 // 未显示到底部
				|| !canLoadMore || isLoading) {
			return;
		}
		requestArmyList(rankType, dataOffset, pageSize, "pull_up_loading");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// As in onResume, a pull resets to the first page unless a load is still running.
		if (!isLoading) {
			dataOffset = 0;
		}
		requestArmyList(rankType, dataOffset, pageSize, "dropdown_refresh");
	}

	private void requestArmyList(int rankType, int startIndex, int recordNum, String refreshType) {
		// When a request is already running, nothing is sent, but the pull-to-refresh header is
		// still closed so its spinner does not stay open.
		if (!isLoading) {
			isLoading = true;
			currentUser = PreferenceUtils.loadUser(this.getActivity());
			HashMap<Object, Object> requestData = new HashMap<Object, Object>();
			requestData.put("type", rankType);
			requestData.put("startindex", startIndex);
			requestData.put("recordnum", recordNum);

			// Request code 20020 is matched in handleResponse; replies come back through
			// messageHandler.
			final ServiceRequest request = new ServiceRequest(20020,
					requestData);
			getBaseActivity().addTask(request, getBaseActivity(), messageHandler);
		} else {
			refreshView.onHeaderRefreshComplete();
		}
	}

	private void reportArmyListStat(String refresh_type, ArrayList<ArmyInfo> armylist) {
		EventType eventType = null;
		// Only replies tagged "enter_refresh" are tracked; pull-down and pull-up loads return
		// early with no event.
		if ("enter_refresh".equals(refresh_type)) {
			eventType = EventType.View;
		}
		if (eventType == null) {
			return;
		}
		JSONArray ja = new JSONArray();
		String type = "ThisWeek";
		if (rankType == 1) {
			type = "ThisWeek";
		} else {
			type = "LastWeek";
		}
		if (armylist != null && armylist.size() > 0) {
			for (int i = 0; i < armylist.size(); ++i) {
				// Each army is serialized with toJson and sent as one JSON array string under
				// "armies".
				JSONObject jo = armylist.get(i).toJson();
				ja.put(jo);
			}
		}
		Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Army").withPage("ArmyRankList").
				withAction("ArmyList").withType(eventType).withParam("type", type).withParam("armies", ja.toString()).getEvent());
	}

	private void showPosters(JSONArray data) {
		// The old adapter and views are dropped first, so repeated poster replies rebuild the
		// carousel from scratch.
		posterPager.setAdapter(null);
		posterPager.removeAllViews();
		posterViews.clear();

		for (int i = 0; i < data.length(); i++) {
			JSONObject obj = data.optJSONObject(i);
			View view = View.inflate(getActivity(), R.layout.area_board_poster, null);
			ImageView posterIv = (ImageView) view.findViewById(R.id.iv_poster_bg);
			posterIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance(getActivity()).displayImage(obj.optString("image"), posterIv,
					R.drawable.viewpager_image);

			view.setOnClickListener(posterClickListener);
			view.setTag(obj.optString("actUrl"));
			posterViews.add(view);
		}
		
	    // With two or three posters the set is added twice, so the pager holds 4 or 6 views while
	    // the dots below still count only the original posters.
	    if (posterViews.size() == 2 || posterViews.size() == 3) {
	    	for (int i = 0; i < data.length(); i++) {
	    		JSONObject obj = data.optJSONObject(i);
				View view = View.inflate(getActivity(), R.layout.area_board_poster, null);
	    		ImageView posterIv = (ImageView) view.findViewById(R.id.iv_poster_bg);
				posterIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance(getActivity()).displayImage(obj.optString("image"), posterIv,
						R.drawable.viewpager_image);
				view.setOnClickListener(posterClickListener);
				view.setTag(obj.optString("actUrl"));
				posterViews.add(view);
	    	}
	    }

		dotGroup.removeAllViews();
		
		if (dotLayoutParams == null) {
			dotLayoutParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(hostContext, 8),
					DensityUtils.dip2px(hostContext, 8));
		}
		dotLayoutParams.rightMargin = DensityUtils.dip2px(hostContext, 4);

		// One dot is made per original poster (data.length()), not per pager view.
		int size = data.length();

		for (int i = 0; i < size; i++) {
			RadioButton dot = new RadioButton(hostContext);
			@SuppressWarnings("deprecation")
			BitmapDrawable d = new BitmapDrawable();
			dot.setButtonDrawable(d);
			dot.setBackgroundResource(R.drawable.ridao_state);
			dot.setLayoutParams(dotLayoutParams);
			dotGroup.addView(dot);
		}
		// 默认选中第一个小原点
		((RadioButton) dotGroup.getChildAt(0)).setChecked(true);

		posterPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// 海报可能被复制过，小圆点按原始数量取模
				int dotCount = dotGroup.getChildCount();
				// For example, with 3 posters doubled to 6 views, page 4 gives 4 % 3 = 1 and
				// checks the second dot.
				if (dotCount > 0 && dotGroup.getChildAt(arg0 % dotCount) != null) {
					((RadioButton) dotGroup.getChildAt(arg0 % dotCount)).setChecked(true);
				}
	
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		BannerPagerAdapter bannerAdapterl = new BannerPagerAdapter(getActivity(), posterViews);
		// The start index below is a multiple of the view count, so it maps to the first poster
		// and to dot 0: for example, 4 views × 500 = 2000, and 2000 % 4 = 0.
		posterPager.setAdapter(bannerAdapterl);
		// 直接从中间位置切入
		posterPager.setCurrentItem(posterViews.size() * 500, 1);
		// 启动循环
		posterPager.startAutoScroll();
	}

	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Rapid repeated taps are ignored; the poster's actUrl, stored as the view tag, is
			// opened as a deep link.
			if (Utils.isFastDoubleClick())
				return;
			final String url = (String) view.getTag();
			DeepLinkIntents.openScheme(getActivity(), url);
		}
	};
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (messageHandler == null) {
				return;
			}
			try {
				// The message's what is the request code, obj is the response map, and arg1 is
				// passed along but not read.
				handleResponse(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@SuppressWarnings("unchecked")
	private void handleResponse(Object... args) {
		// The header is closed and isLoading is cleared for every reply, including a null
		// response, so loading can start again.
		refreshView.onHeaderRefreshComplete();
		isLoading = false;
		int requestType = (Integer) args[0];
		HashMap<String, Object> response = (HashMap<String, Object>) args[1];
		ArrayList<ArmyInfo> armylist = null;
		if (response != null) {
			// While the shake flag is off, every non-null reply keeps the poster area collapsed.
			if (!ShowSelfApp.shakeEnabled) {
				posterLayout.getLayoutParams().height = 0;
				posterLayout.setVisibility(View.GONE);
			}
			int statusCode = (Integer) response.get(NetConfig.StatusCodeKey);
	        String message = (String) response.get(NetConfig.MessageKey);
	        switch (requestType) {
			case 20020:
				if (statusCode == 0) {
					armylist = (ArrayList<ArmyInfo>) response.get("armylist");
					String refresh_type = (String)response.get("refresh_type");
					reportArmyListStat(refresh_type, armylist);
					// A first-page reply replaces the adapter. For example, after a pull-down
					// refresh resets the offset to 0, the old rows are cleared, the new 20 are
					// appended and dataOffset becomes 20.
					if (dataOffset == 0) {
						armyList.clear();
						adapter = new ArmyRankAdapter(hostContext, armylist, rankType - 1);
						listView.setAdapter(adapter);
					}
					if (armylist == null || armylist.isEmpty()) {
						hasMore = false;
					} else {
						armyList.addAll(armylist);
						// A short page, such as 12 rows when pageSize is 20, means the end has
						// been reached, so hasMore turns false.
						if (armylist != null && armylist.size() < pageSize) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						dataOffset += armylist.size();
					}
					int state = 0;
					if (hasMore) {
						state = 0;
						loadingFooter.setLoadState(state);
					} else {
						state = 2;
						loadingFooter.setLoadState(state);
					}

					// The adapter is refreshed with the full accumulated list, not just the page
					// that arrived.
					adapter.updateData(armyList, rankType - 1);
				} else {
					Utils.showToast(hostContext, message);
				}
				break;
			case 20024:
                if (statusCode == 0) {
                	JSONArray postData = (JSONArray) response.get("poster");
                	// Posters are shown only when the reply has at least one entry and the shake
                	// flag is on; the area is then opened to 60 dp.
                	if (postData != null && postData.length() > 0 && ShowSelfApp.shakeEnabled) {
                		posterLayout.getLayoutParams().height = DensityUtils.dip2px(hostContext, 60);
                		showPosters(postData);
                	}
                } else {
                    Utils.showToast(getActivity(), message);
                }
				break;
			default:
				break;
			}
		}
	}

}
