/*
 * Hosts the live-show home screen: a tab strip over a ViewPager with one page per tag, taken from
 * a JSON tag list in ResourceConfig. Node id 8 marks the hall page, which gets white tab text, a
 * white search icon and light status-bar text when it is the first tab. While the pager scrolls,
 * PageChangeListener widens a white background view and blends tab colours toward the dark style.
 * EventBus commands from other components adjust colours, status-bar mode and the selected tab,
 * gated by the shared hallIndex and currentPage. A broadcast sends the pager back to page 0.
 */
package com.alsania.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.TreeNode;
import com.alsania.domain.event.CommandArgs;
import com.alsania.domain.event.KeyValue;
import com.alsania.show.fragment.HallFragment;
import com.alsania.show.fragment.HotRoomFragment;
import com.alsania.show.fragment.NewestFragment;
import com.alsania.show.fragment.RoomTagFragment;
import com.alsania.ui.SearchRoomActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.hall.CategoryRoomListView;
import com.alsania.view.hall.PagerSlidTab;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveShowsFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Tags filled by loadTags in tab order; the adapter reads titles from it and the EventBus
	 * handler matches node ids against it.
	 */
	ArrayList<TreeNode> tags = new ArrayList<TreeNode>();
	/**
	 * Position of the tag with node id 8 (the hall page), or -1 when there is none; if several
	 * tags match, the last one wins.
	 */
	int hallIndex = -1;
	private Activity activity;
	private ImageView searchIcon;
	PagerSlidTab tabs;
	ViewPager pager;
	View emptyView;
	View statusBarView;
	RoomTagPagerAdapter pagerAdapter;
	PageChangeListener pageListener;
	private HotRoomReceiver hotRoomReceiver;
	private View whiteBg;
	/**
	 * Last status-bar mode requested through LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR; onPageSelected
	 * uses it to restore light text when the user returns to the hall.
	 */
	private boolean statusBarLight = true;
	/**
	 * Written only in onPageSelected; the colour and icon EventBus commands are ignored unless it
	 * equals hallIndex.
	 */
	private int currentPage = 0;

	public static LiveShowsFragment newInstance() {
		LiveShowsFragment f = new LiveShowsFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void refreshData() {

	}

	@Override
	protected View createView() {
		View v = View.inflate(getActivity(), R.layout.roomslist_layout, null);
		return v;
	}

	@Override
	protected void initViews() {
		// Registers the hot-room receiver on the host activity, which onDestroy later unregisters,
		// then binds the views. pageListener must exist before loadTags, because loadTags attaches
		// it to the pager.
		activity = getBaseActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.show.ui.updateHotRoom");
		hotRoomReceiver = new HotRoomReceiver();
		activity.registerReceiver(hotRoomReceiver,
				filter);
		searchIcon = (ImageView) findView(R.id.iv_search);
		searchIcon.setOnClickListener(this);
		emptyView = findView(R.id.v_room_list_empty);
		whiteBg = findView(R.id.v_white_bg);
		tabs = (PagerSlidTab) findView(R.id.tabs);
		pager = (ViewPager) findView(R.id.pager);
		RelativeLayout rl_room_list_top = (RelativeLayout) findView(R.id.rl_room_list_top);
		// The top bar covers the status bar plus a fixed 38dp strip for the tabs; the status
		// spacer matches the status-bar height exactly.
		int layoutHeight = StatusBarUtils.getStatusBarHeight() + DensityUtils.dip2px(38.0F);
		rl_room_list_top.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight));
		statusBarView = findView(R.id.v_room_list_status);
		statusBarView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
		pageListener = new PageChangeListener();
		loadTags();
	}

	/**
	 * Drives the header look from pager scrolling. whiteBg is anchored to the right edge and grows
	 * with the swipe when leaving the hall. Tab and search colours blend from the hall list's
	 * scroll percent and the page offset.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Screen width in pixels; a whiteBg this wide means the header is already fully white.
		 */
		private int fullWidth = 0;

		PageChangeListener() {
			fullWidth = DensityUtils.getScreenWidth(ShowSelfApp.getAppContext());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * 页面滑动时
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			// Offsets above 0.99 count as having landed on the next page, so styling snaps to that
			// page. For example, position 2 with offset 0.995 becomes position 3 with offset 0.
			if (positionOffset > 0.99) {
				position = position + 1;
				positionOffset = 0;
				positionOffsetPixels = 0;
			}
			// True while the left-hand page of the swipe is the hall, i.e. while scrolling from
			// the hall toward the next tab.
			boolean showWhiteBg = (position == hallIndex);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) whiteBg.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
			}
			// Once the header is fully white on a non-hall page there is nothing left to update,
			// so the rest is skipped.
			if ((layoutParams.width == fullWidth && !showWhiteBg)) {
				return;
			}
			// When scrolling from the page just before the hall toward it, whiteBg collapses to
			// zero width and the tabs take the dark style.
			if (position + 1 == hallIndex) {
				layoutParams.width = 0;
				applyDarkStyle();
			} else if (showWhiteBg) {
				// The white strip tracks the swipe distance: positionOffsetPixels 540 gives a
				// 540px white strip on the right.
				layoutParams.width = positionOffsetPixels;
			} else {
				layoutParams.width = fullWidth;
			}
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			whiteBg.setLayoutParams(layoutParams);
			whiteBg.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
			if (showWhiteBg) {
				// The hall list is looked up in this fragment's view tree. If it is absent or its
				// percent is NaN, the colours stay as they are.
				CategoryRoomListView crView = (CategoryRoomListView) findView(R.id.lv_store_content_cr);
				if (crView == null) {
					return;
				}
				float percent = crView.getPercent();
				if (Float.valueOf(percent).isNaN()) {
					return;
				}
				// Clamping to 1 keeps the blend from overshooting the dark end colour.
				if (percent > 1) {
					percent = 1;
				}
				// Start colours shift from white toward the dark colours as the hall list scrolls,
				// then are blended again by positionOffset. At offset 1 the tabs reach the full
				// dark colours whatever the percent; at percent 0 and offset 0 they stay white.
				int startTextColor = ColorUtils.blendColors(getResources().getColor(R.color.WhiteColor), getResources().getColor(R.color.color_light_black), percent);
				int selectTextColor = ColorUtils.blendColors(getResources().getColor(R.color.WhiteColor), getResources().getColor(R.color.hall_header_text_grey), percent);
				int endTextColor = getResources().getColor(R.color.color_light_black);
				int endSelectTextColor = getResources().getColor(R.color.hall_header_text_grey);
				tabs.setTextColor(ColorUtils.blendColors(selectTextColor, endSelectTextColor, positionOffset));
				tabs.setSelectTextColor(ColorUtils.blendColors(startTextColor, endTextColor, positionOffset));
				// Past half scroll the icon is already black. The indicator is hidden with
				// strength 2*offset-1 once the offset passes 2*percent-1; for example, percent
				// 0.75 gives threshold 0.5, so offset 0.8 yields strength 0.6.
				if (percent > 0.5) {
					searchIcon.setBackgroundResource(R.drawable.hall_search_black);
					if (percent * 2 - 1 < positionOffset) {
						tabs.setIndicatorState(false, positionOffset * 2 - 1);
					}
				} else {
					// Below half scroll the icon flips from white to black at offset 0.5. While
					// 1-2*percent exceeds the offset, the indicator is shown at 1-2*offset before
					// the midpoint and hidden at 2*offset-1 after it; for example, percent 0.2 and
					// offset 0.3 show it at strength 0.4.
					searchIcon.setBackgroundResource(positionOffset <= 0.5 ? R.drawable.hall_search_white : R.drawable.hall_search_black);
					if (1 - percent * 2 > positionOffset) {
						tabs.setIndicatorState(positionOffset <= 0.5 ? true : false, positionOffset <= 0.5 ? 1 - positionOffset * 2 : positionOffset * 2 - 1);
					}
				}
			} else {
				// Any non-hall page gets dark tabs and dark status-bar text.
				applyDarkStyle();
				StatusBarUtils.setDarkStatusText(getActivity(), statusBarView, R.color.transparent, true);
			}
		}


		/**
		 * 切换页面时
		 */
		@Override
		public void onPageSelected(int position) {
			// Non-hall pages get dark tabs and dark status text. The hall restores light status
			// text only when statusBarLight is set; otherwise it falls through to dark text.
			currentPage = position;
			if (position != hallIndex) {
				applyDarkStyle();
			} else if (statusBarLight) {
				StatusBarUtils.setLightStatusText(getActivity(), statusBarView, R.color.transparent, true);
				return;
			}
			StatusBarUtils.setDarkStatusText(getActivity(), statusBarView, R.color.transparent, true);
		}
	}

	/**
	 * Creates one child fragment per tag through the child fragment manager. Node ids 8, 1 and 4
	 * map to the hall, hot-room and newest fragments; any other id gets a RoomTagFragment built
	 * from its tag.
	 */
	public class RoomTagPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<TreeNode> tags = new ArrayList<TreeNode>();

		public RoomTagPagerAdapter(FragmentManager fm,
								   ArrayList<TreeNode> tags) {
			super(fm);
			this.tags = tags;
		}

		@Override
		public Fragment getItem(int position) {
			int nodeId = tags.get(position).getNodeId();
			if (nodeId == 8) {
				return HallFragment.newInstance();
			} else if (nodeId == 1) {
				return HotRoomFragment.newInstance();
			} else if (nodeId == 4) {
				return NewestFragment.newInstance();
			} else {
				return RoomTagFragment.newInstance(tags.get(position));
			}
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the outer fragment's tags field; loadTags passes that same list to
			// the constructor.
			return LiveShowsFragment.this.tags.get(position).getName();
		}
	}

	/**
	 * Sets the initial header look from colour resource ids: plain tab colour, selected-tab style,
	 * indicator state and search icon. TagListListener calls it as well as loadTags.
	 */
	final void applyTabStyle(int startTextColor, int endTextColor, int searchResId, boolean show, float checkMarkStatusValue) {
		tabs.setTextColor(getResources().getColor(
				startTextColor));
		tabs.setSelectedStyle(getResources().getColor(
				endTextColor), 17);
		tabs.setIndicatorState(show, checkMarkStatusValue);
		searchIcon.setBackgroundResource(searchResId);
	}

	/**
	 * Dark header: grey tabs, a light-black selected tab, a hidden indicator at strength 1 and a
	 * black search icon; the status bar is left untouched.
	 */
	private void applyDarkStyle() {
		tabs.setTextColor(getResources().getColor(
				R.color.hall_header_text_grey));
		tabs.setSelectTextColor(getResources().getColor(
				R.color.color_light_black));
		tabs.setIndicatorState(false, 1);
		searchIcon.setBackgroundResource(R.drawable.hall_search_black);
	}

	/**
	 * Parses the cached tag JSON, an array of objects with id and tagName, into tags. It then
	 * builds the adapter and tab strip, finds hallIndex and styles the header light if the hall is
	 * the first tab, dark otherwise. An empty string only shows a toast and sets up no adapter;
	 * malformed JSON only prints the stack trace.
	 */
	private void loadTags() {
		ArrayList<TreeNode> tagsList = new ArrayList<TreeNode>();
		String tagsJsonStr = ResourceConfig.getLeisiSmallTags();
		if (TextUtils.isEmpty(tagsJsonStr)) {
			Utils.showToast(R.string.get_tag_failed);
			return;
		}
		try {
			JSONArray tagsJson = new JSONArray(tagsJsonStr);
			if (tagsJson.length() > 0) {
				for (int i = 0; i < tagsJson.length(); i++) {
					JSONObject obj = tagsJson.optJSONObject(i);
					TreeNode tree = new TreeNode();
					tree.setNodeId(obj.optInt("id"));
					tree.setName(obj.optString("tagName"));
					tree.setDepth(0);
					tags.add(tree);
				}
			}
			// The empty placeholder is hidden even when the array has no entries.
			emptyView.setVisibility(View.GONE);
			pagerAdapter = new RoomTagPagerAdapter(
					getChildFragmentManager(), tags);
			pager.setAdapter(pagerAdapter);
			pager.setOffscreenPageLimit(0);
			int margin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
							.getDisplayMetrics());
			pager.setPageMargin(margin);
			pager.addOnPageChangeListener(pageListener);
			tabs.setViewPager(pager, tags);
			// If no tag has node id 8, hallIndex stays -1 and the dark branch below runs.
			if (tags != null && tags.size() > 0) {
				for (int i = 0; i < tags.size(); i++) {
					if (tags.get(i).getNodeId() == 8) {
						hallIndex = i;
					}
				}
			}
			if (hallIndex == 0) {
				StatusBarUtils.setLightStatusText(getActivity(), statusBarView, R.color.transparent, true);
				applyTabStyle(R.color.WhiteColor, R.color.WhiteColor, R.drawable.hall_search_white, true, 1);
			} else {
				StatusBarUtils.setDarkStatusText(getActivity(), statusBarView, R.color.transparent, true);
				applyTabStyle(R.color.hall_header_text_grey, R.color.color_light_black, R.drawable.hall_search_black, false, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听eventbus发送的消息
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void getMessage(CommandArgs args) {
		// Runs on the main thread. SELECT_TAB selects each tab whose node id, as a string, equals
		// the value. The icon and text-colour commands apply only while the hall is current.
		// TEXT_COLOR expects args in this order: selected colour, text colour, light flag,
		// indicator strength; it records the flag in statusBarLight. STATUS_BAR_MODE resets
		// non-hall pages to dark; on the hall it posts CATEGORY_UPDATE_STATUSBAR_COLOR and sets
		// light text.
		switch (args.getName()) {
		case "LIVE_SHOW_FRAGMENT_SELECT_TAB":
			if (tags == null || tags.size() == 0) {
				return;
			}
			// The value must be a String, otherwise the cast throws.
			String tagId = (String) args.getValue();
			for (int i = 0; i < tags.size(); i++) {
				if (tagId.equals(String.valueOf(tags.get(i).getNodeId()))) {
					tabs.selectTab(i);
				}
			}
			break;
		case "LIVE_SHOW_FRAGMENT_CHANGE_TOP_IMG_BG":
			if (currentPage != hallIndex) {
				return;
			}
			searchIcon.setBackgroundResource((Integer) args.getValue());
			break;
		case "LIVE_SHOW_FRAGMENT_CHANGE_TEXT_COLOR":
			if (currentPage != hallIndex) {
				return;
			}
			boolean showWhiteBg = (Boolean) args.getArgs()[2];
			tabs.setTextColor((Integer) args.getArgs()[1]);
			tabs.setSelectTextColor((Integer) args.getArgs()[0]);
			tabs.setIndicatorState(showWhiteBg, (Float) args.getArgs()[3]);
			if (showWhiteBg) {
				StatusBarUtils.setLightStatusText(getActivity(), statusBarView, R.color.transparent, true);
				statusBarLight = true;
			} else {
				StatusBarUtils.setDarkStatusText(getActivity(), statusBarView, R.color.transparent, true);
				statusBarLight = false;
			}
			break;
		case "LIVE_SHOW_FRAGMENT_CHANGE_STATUS_BAR_MODE":
			if (currentPage != hallIndex) {
				applyDarkStyle();
				StatusBarUtils.setDarkStatusText(getActivity(), statusBarView, R.color.transparent, true);
				break;
			} else {
				EventBus.getDefault().post(new KeyValue("CATEGORY_UPDATE_STATUSBAR_COLOR", true));
				StatusBarUtils.setLightStatusText(getActivity(), statusBarView, R.color.transparent, true);
				break;
			}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The search icon first offers login; if tryLaunch returns true nothing more happens,
		// otherwise the click is tracked and the room search screen opens.
		int id = v.getId();
		switch (id) {
		case R.id.iv_search:
			if (LoginListDialogActivity.tryLaunch(getActivity())) {
				return;
			}
			Tracker.getInstance().track(TrackEventBuilder.create().withCategory("RoomSearch").withPage("Home").withAction("SearchButton").withType(EventType.Click).getEvent());
			Intent intent = new Intent(getActivity(), SearchRoomActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the activity captured in initViews, so the receiver is removed from the same
		// context it was registered on.
		activity.unregisterReceiver(hotRoomReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * On the update-hot-room broadcast, moves the pager back to the first tab.
	 */
	private class HotRoomReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.show.ui.updateHotRoom")) {
				pager.setCurrentItem(0);
			}
		}
	}
}
