/*
 * Shows the store screen: the user's money and a pager of vehicle and VIP pages built from one
 * store request. initViews asks for task 200025 with the user's uid and registers a broadcast
 * receiver that repeats the request. Results come back through the handler to handleTaskResult,
 * which shows the money, keeps the four returned lists, builds the pages and then binds the pager
 * and tab strip. onCreate must run first, since it sets the activity, application context, user
 * and the two tab titles that the request and pager use. onDestroy unregisters the receiver from
 * the same activity it was registered on.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VipInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.PropDetail;
import com.alsania.show.bean.TitledItem;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.fragments.StoreFragment;
import com.alsania.ui.fragments.VehicleFragment;
import com.alsania.ui.fragments.VipFragment;
import com.alsania.ui.fragments.WardFragment;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.PagerSlidingAnchorRankStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreShowFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	private TextView notificationNum;
	private BaseActivity activity;
	private Context appContext;
    private Button navLeftButton;


	private ViewPager viewPager;
	private PagerSlidingAnchorRankStrip tabStrip;
	private TabPagerAdapter pagerAdapter;
	private UserInfo userInfo;
	private ArrayList<String> tabTitles = new ArrayList<String>();
	private int indicatorColor = Color.RED;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int currentItem;
	private Drawable background = null;
	public TextView myMoneyText;
	private List<GoodsInfo> props = new ArrayList<GoodsInfo>();
	private List<PropDetail> vehicleProps = new ArrayList<PropDetail>();
	private List<TitledItem> wardProps = new ArrayList<TitledItem>();
	private List<VipInfo> vips = new ArrayList<VipInfo>();
	// A purchase in the store's pages or the prop detail sends this, and the money is loaded again.
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestStoreData();
		}
	};
	
	public static StoreShowFragment newInstance(int currentItem){
		StoreShowFragment fragment = new StoreShowFragment();
		Bundle args = new Bundle();
		args.putInt("currentItem", currentItem);
		fragment.setArguments(args);
		return fragment;
	}

    private View.OnClickListener navClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id=view.getId();
            // Only the left nav button is handled; it closes the whole host activity.
            if(id==R.id.btn_nav_left){
                activity.finish();
            }
        }
    };
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * Forwards drawable animation scheduling to the fragment's handler; postAtTime takes the
	 * uptime the drawable passes as when, and unscheduling removes that same runnable.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {

		@SuppressLint("NewApi")
		@Override
		public void invalidateDrawable(Drawable who) {
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Sets the tab strip's indicator colour and, on API 11 and up, layers the colour over a second
	 * ColorDrawable. From the second call on, the last layer held in background cross-fades to the
	 * new one over 200 ms. Below API 17 the drawables get drawableCallback so their frames run on
	 * the handler. indicatorColor keeps the colour for later calls.
	 */
	@SuppressLint("NewApi")
	private void applyIndicatorColor(int color) {
		tabStrip.setIndicatorColor(color);
		if (Build.VERSION.SDK_INT >= 11) {
			ColorDrawable colorDrawable = new ColorDrawable(color);
			ColorDrawable tabIndicator = new ColorDrawable(R.drawable.actionbar_bottom);
			LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
					colorDrawable, tabIndicator });
			if (background == null) {
				if (Build.VERSION.SDK_INT < 17)
					layerDrawable.setCallback(drawableCallback);
			} else {

				TransitionDrawable td = new TransitionDrawable(
						new Drawable[] { background, layerDrawable });
				if (Build.VERSION.SDK_INT < 17)
					td.setCallback(drawableCallback);
				td.startTransition(200);

			}

			background = layerDrawable;
		}

		indicatorColor = color;
	}

	private void requestStoreData() {
		// Needs userInfo and activity from onCreate; the handler delivers the reply to
		// handleTaskResult with the task id as the message's what.
		HashMap<Object, Object> values = new HashMap<Object, Object>();
		values.put("uid", userInfo.getUid());
		ServiceRequest mTask = new ServiceRequest(
				200025, values);
		activity.addTask(mTask, appContext, handler);
	}

	@Override
	public void refreshData() {
		// A null total means no unread count, and the badge is hidden rather than showing empty
		// text.
		String totalText = UnreadCounter.getInstance().getTotalText();
		if (totalText == null) {
			notificationNum.setVisibility(View.GONE);
		} else {
			notificationNum.setText(totalText);
			notificationNum.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	public void handleTaskResult(Object... result) {
		// result[0] is the task id and result[1] the result map, in the order the handler passes
		// them.
		int taskId = (Integer) (result[0]);
		HashMap<String, Object> httpResult = (HashMap<String, Object>) result[1];
		// Returns early on a null result or a fragment no longer added, because the resources and
		// child fragment manager used below are gone once it is removed or destroyed.
		if (httpResult == null || !isAdded()) {
			return;
		}
		// The map must carry the status code, since it is unboxed for the compare below.
		Integer statusCode = (Integer) httpResult
				.get(NetConfig.StatusCodeKey);
		String message = (String) httpResult.get(NetConfig.MessageKey);
		switch (taskId) {
		case 200025:
			if (statusCode == 0) {
				int myMoney = (Integer) httpResult.get("money");
				myMoneyText.setText(""+ myMoney);
				// On success the four lists are replaced; on failure the previous lists, which
				// stay empty until a load succeeds, are used for the pages below.
				props = (List<GoodsInfo>) httpResult.get("props");
				vehicleProps = (List<PropDetail>) httpResult.get("vehiclePropsBean");
				vips = (List<VipInfo>) httpResult.get("vips");
				wardProps = (List<TitledItem>) httpResult.get("wardPropsBean");
			} else {
				Utils.showMessage(appContext, message);				
			}
			VehicleFragment vehicleFragment = new VehicleFragment(vehicleProps,this);
			VipFragment vipFragment = new VipFragment(vips,this);
			StoreFragment storeFragment = new StoreFragment(props,this);
			WardFragment wardFragment = new WardFragment(wardProps,this);
			fragments.add(vehicleFragment);
			fragments.add(vipFragment);			
			// tabTitles gets its two titles in onCreate, cars then VIP. This is the same order in
			// which vehicleFragment and vipFragment are added, so page and title line up by index.
			if (tabTitles.size() > 0) {
				pagerAdapter = new TabPagerAdapter(getChildFragmentManager(),
						tabTitles);
				viewPager.setAdapter(pagerAdapter);
				// 4 dp turned into pixels for the current density, e.g. 8 px at a density of 2.0.
				final int pageMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
								.getDisplayMetrics());
				viewPager.setPageMargin(pageMargin);
				applyIndicatorColor(indicatorColor);
				tabStrip.setViewPager(viewPager);
				// Opens on the page given to newInstance, 0 by default.
				viewPager.setCurrentItem(currentItem);
			}
			break;
		}

	}

	/**
	 * Titles set the page count while pages come from the outer fragments list, so that list must
	 * hold at least as many entries as titles.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> titles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(handler == null){
				return;
			}
			int what = msg.what;
			// what is the task id and obj the result map; arg1 is passed along as a third value
			// that handleTaskResult does not read.
			handleTaskResult(msg.what, msg.obj, msg.arg1);
		};
	};

	@Override
	protected View createView() {
		return LayoutInflater.from(appContext).inflate(R.layout.store_content, null);
	}

	@Override
	protected void initViews() {
		notificationNum = (TextView) findView(R.id.tv_notification_num);
		navLeftButton = (Button) findView(R.id.btn_nav_left);
		myMoneyText = (TextView)findView(R.id.textView_store_my_money);
		TextView title = ((TextView) findView(R.id.tv_nav_title));
		title.setText(getResources().getString(R.string.store_title_right));
		navLeftButton.setOnClickListener(navClickListener);
		tabStrip = (PagerSlidingAnchorRankStrip)findView(R.id.tab);
		viewPager = (ViewPager) findView(R.id.viewpager);
		indicatorColor = PathConfig.errorCode;
		tabStrip.setTextColor(getResources().getColor(R.color.ccapl_gray_font));
		requestStoreData();
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver is
		// registered on the activity so onDestroy can unregister it there.
		ContextCompat.registerReceiver(activity, refreshReceiver, new IntentFilter("com.alsania.refresh.stor"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}


	public void setCurrentPage(int index){
		viewPager.setCurrentItem(index);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		currentItem = arguments.getInt("currentItem",0);
		activity=(BaseActivity)getActivity();
		// The application context is used for the request, for inflating the layout and for
		// messages.
		appContext=activity.getApplicationContext();
		tabTitles.add(getResources().getString(R.string.store_tab_cars));
		tabTitles.add(getResources().getString(R.string.store_tab_vip));
		userInfo = PreferenceUtils.loadUser(appContext);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Removes the pager's page views before the receiver is unregistered. Unregistering a
		// receiver that was never registered throws, so this expects initViews to have run.
		viewPager.removeAllViews();
		activity.unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
