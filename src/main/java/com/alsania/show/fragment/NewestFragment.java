/*
 * Shows a paged list of rooms with an optional poster header, loading 20 rooms per request and
 * tracking each load. initViews builds the list, adds the footer and starts the first load.
 * Scrolling to the end calls loadRooms for the next page, and a pull-down refresh clears the list
 * and starts over. onRoomsLoaded handles each response: it appends the rooms, advances startIndex,
 * sets hasMore and the footer state, and reports the page to Tracker. The loading flag and
 * requestSerial together make sure only the latest load's response is applied.
 */
package com.alsania.show.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.adapter.NewestRoomAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.domain.room.RoomListTask;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.RoomItem;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.hall.HallBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewestFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshAnchorView.OnHeaderRefreshListener{
	private PullToRefreshAnchorView refreshView;
	private HallBannerView posterHeader;
	private ListView listView;
	private NewestRoomAdapter adapter;
	private LoadingMoreView footerView;
	private int startIndex = 0;
	private int scrollState;
	private boolean hasMore = false;
	private boolean loading = false;
	/**
	 * Increased by each refresh; a response is only applied if the serial captured when its
	 * request was made still matches.
	 */
	private int requestSerial = 0;
	private List<RoomItem> rooms = new ArrayList<>();
	/**
	 * Set once the poster header is added, so later responses never add a second header.
	 */
	private boolean headerAdded;

	private View.OnClickListener itemClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Rapid repeat taps are ignored. The tapped view's tag must be the poster JSONObject,
			// and its action string is opened as a deep link.
			if (Utils.isFastDoubleClick()) return;
			JSONObject poster = (JSONObject) view.getTag();
			DeepLinkIntents.openScheme(getActivity(), poster.optString("action"));
		}
	};

	/**
	 * Loads one page of 20 rooms from startIndex. The loading flag drops new calls while a request
	 * is in flight and is cleared in onRoomsLoaded, or by a refresh that supersedes the request.
	 */
	private void loadRooms(final String refreshType){
		if(!loading){
			loading = true;
			RequestParams requestParams = new RequestParams();
			// Path segment 4 matches tabName 4 in the tracking event. startindex is the number of
			// rooms already held, and recordnum is the page size of 20.
			final String url = BaseHttpRequest.transform(String.format("v2/homepage/rooms/%s", 4 + ""), 1) + "&startindex=" + startIndex + "&recordnum=" + 20;
			RoomListTask task = new RoomListTask();
			BaseHttpRequest request = new BaseHttpRequest(url,requestParams,task,getBaseActivity());
			final int serial = requestSerial;

			request.executeGet(new RequestListener() {
				@Override
				public void onRequestFinish(BaseHttpRequest request, Object jsonObject) {
					if (serial != requestSerial) {
						return;
					}
					HashMap<Object,Object> stablestable = (HashMap<Object,Object>) jsonObject;
					onRoomsLoaded(stablestable,refreshType);
				}
			});
		}
	}

	/**
	 * Only the three known load types are tracked, as View, FlipDown and FlipUp; any other type
	 * sends nothing. The page's rooms, which may be none, are sent as a JSON array string.
	 */
	private void reportRoomList(String type, ArrayList<RoomItem> rooms) {
		EventType eventType = null;
		if ("enter_refresh".equals(type)) {
			eventType = EventType.View;
		} else if ("dropdown_refresh".equals(type)) {
			eventType = EventType.FlipDown;
		} else if ("pull_up_loading".equals(type)) {
			eventType = EventType.FlipUp;
		}
		if (eventType == null) {
			return;
		}

		JSONArray roomArray = new JSONArray();
		if (rooms != null && rooms.size() > 0) {
			for (int i = 0; i < rooms.size(); i++) {
				roomArray.put(rooms.get(i).toJson());
			}
		}
		Tracker.getInstance().track(TrackEventBuilder.create()
				.withCategory("Navigation")
				.withPage("Tabs")
				.withAction("RoomList")
				.withType(eventType)
				.withParam("tabName", "4")
				.withParam("rooms", roomArray.toString())
				.getEvent());
	}

	private void onRoomsLoaded( HashMap<Object,Object> stable,String refreshType){
		// The refresh indicator and the loading flag are reset before the response is checked, so
		// a null map or an error status still lets the next load start.
		refreshView.onHeaderRefreshComplete();
		loading = false;
        if(stable!=null){
            int  statusCode=  (Integer) stable.get(NetConfig.StatusCodeKey);
            String msg = (String) stable.get(NetConfig.MessageKey);
            if(statusCode==0){
                ArrayList<RoomItem> roomItems = (ArrayList<RoomItem>) stable.get("rooms");
                JSONArray jsonArray = (JSONArray) stable.get("poster");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // A poster view is built for each response that has posters, but only the
                    // first one is added as a header.
                    View posterView = posterHeader.buildView(getContext(), null, 3, 82, 4, jsonArray);
                    if (!headerAdded) {
                        listView.addHeaderView(posterView);
                        headerAdded = true;
                    }
                }

				reportRoomList(refreshType, roomItems);

                if (roomItems == null || roomItems.isEmpty()) {
                    hasMore = false;
                } else {
                    // A full page of 20 means more may follow. For example, a page of 20 and then
                    // a page of 7 leave startIndex at 27 and hasMore false, so the footer shows
                    // state 3 and scrolling loads no more.
                    hasMore = roomItems.size() >= 20;
                    rooms.addAll(roomItems);
                    startIndex = rooms.size();
                }

                if(this.hasMore){
                    footerView.setLoadState(0);
                }else{
                    footerView.setLoadState(3);
                }
                adapter.setRoomList(rooms);
                adapter.notifyDataSetChanged();
            }else{
                Utils.showTextToast(msg);
            }
        }
	}

	public static NewestFragment newInstance() {
		return new NewestFragment();
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshAnchorView view) {
		// A refresh restarts paging from zero. A load that is still running is superseded, and its
		// response is dropped.
		startIndex = 0;
		rooms.clear();
		adapter.setRoomList(rooms);
		adapter.notifyDataSetChanged();
		requestSerial++;
		loading = false;
		loadRooms("dropdown_refresh");
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.fragment_room_tag, null);
	}

	@Override
	protected void initViews() {
		posterHeader = new HallBannerView();
		posterHeader.setRefreshNeeded(true);
		posterHeader.setClickListener(itemClickListener);
		refreshView = (PullToRefreshAnchorView) findView(R.id.refresh_activity);
		listView = (ListView) findView(R.id.lv_store_content);
		footerView = new LoadingMoreView(getActivity());
		adapter = new NewestRoomAdapter(getActivity());
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		listView.addFooterView(footerView.inflateView());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		startIndex = 0;
		rooms.clear();
		loadRooms("enter_refresh");

		RelativeLayout.LayoutParams blankLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The blank view's height is 42 dp plus the status bar height.
		blankLp.height = DensityUtils.dipToPx(42.0F) + StatusBarUtils.getStatusBarHeight();
		findView(R.id.v_refrsh_layout_blank).setLayoutParams(blankLp);
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires only while the list is scrolling (state not 0) and the last visible position is
		// the last item, with header and footer counted. For example, first 10 with 8 visible out
		// of 18 gives 17 == 17, and a load starts if more pages exist and none is running.
		if (scrollState != 0 && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore && !loading)  {
				loadRooms("pull_up_loading");
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		scrollState = i;
	}
}
