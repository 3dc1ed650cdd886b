/*
 * Hosts a two-page ViewPager of fragments under a sliding tab strip with a back button, and passes
 * the "roomid" intent extra to both pages. onCreate sets the layout and calls init, which fills
 * titles and fragments, builds TabPagerAdapter, applies the indicator color and then binds the
 * strip to the pager. TabPagerAdapter reads the outer fragments list by position and takes its
 * count from titles, so the two lists must match in length and order. The Handler and
 * drawableCallback schedule drawable animation frames only on SDK versions below 17.
 */
package com.alsania.ui;

import static android.os.Build.VERSION.SDK_INT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.ui.fragments.PhoneRegFragment;
import com.alsania.ui.fragments.PhoneRegPassWordFragment;
import com.alsania.utils.PathConfig;
import com.alsania.utils.DensityUtils;
import com.alsania.view.PagerSlidingContributionStrip;

import java.util.ArrayList;

public class PhoneRegActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Button backButton;
	private PagerSlidingContributionStrip tabStrip;
	private ViewPager viewPager;
	private final Handler handler = new Handler();

	private int indicatorColor = 0xFFFF0000;
	
	private ArrayList<String> titles = new ArrayList<String>();
	
	private TabPagerAdapter pagerAdapter;
	
	/**
	 * The last layered drawable built by applyIndicatorColor; once set, the next call fades from
	 * it to the new one.
	 */
	private Drawable background = null;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Read from the "roomid" extra (0 if absent) and passed to both fragments.
	 */
	public int roomId;
	
	public class TabPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> titles= new ArrayList<String>();
		public TabPagerAdapter(FragmentManager fm,ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The count comes from titles, so a title with no matching fragment would make getItem
			// read past the end of fragments.
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	} 
	
	@SuppressLint("NewApi")
	private void applyIndicatorColor(final int color) {
		tabStrip.setIndicatorColor(color);
		// Layering runs only from API 11 up; below that, only the strip's indicator and the stored
		// color change.
		if (SDK_INT >= 11) {
			final ColorDrawable colorDrawable = new ColorDrawable(color);
			ColorDrawable bottomBarDrawable = new ColorDrawable(R.drawable.actionbar_bottom);
			LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomBarDrawable});
			if (background == null) {
				// The callback is attached only below API 17, where it sends frame scheduling
				// through handler.
				if (SDK_INT < 17) {
                    ld.setCallback(drawableCallback);
                }
			} else {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{background, ld});
                if (SDK_INT < 17) {
                    td.setCallback(drawableCallback);
                }
				// A 200 ms cross-fade from the previous drawable to the new one.
				td.startTransition(200);
			}
			background = ld;
		}
		indicatorColor = color;
	}
	
	@Override
	public void init() {
		titles.add("验证码登录");
		titles.add("密码登录");
		context = this;
		backButton = (Button)findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
		tabStrip =(PagerSlidingContributionStrip)findViewById(R.id.tab);
		// Each tab gets half of the screen width minus 152dp; on a 1080px screen at 3x density
		// that is (1080 - 456) / 2 = 312px.
		tabStrip.setTabWidth((getWindowManager().getDefaultDisplay().getWidth()-DensityUtils.dp2px(context, 152.0f))/2);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		// The starting color comes from PathConfig.errorCode and replaces the field's default
		// before applyIndicatorColor runs.
		indicatorColor = PathConfig.errorCode;
		tabStrip.setTextSize(DensityUtils.dp2px(context, 16.0f));
		tabStrip.setTextColor(getResources().getColor(R.color.ccapl_black));
		Intent intent = getIntent();
		roomId = intent.getIntExtra("roomid", 0);
		PhoneRegFragment fragment1 = PhoneRegFragment.newInstance(roomId);
		PhoneRegPassWordFragment fragment2 = PhoneRegPassWordFragment.newInstance(roomId);
		fragments.add(fragment1);
		fragments.add(fragment2);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), titles);
		viewPager.setAdapter(pagerAdapter);
		// 0dp converts to 0px, so the pages sit with no gap between them.
		final int pageMargin = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		applyIndicatorColor(indicatorColor);
		// Bound last, after the adapter is set, so the strip can read the page count and titles.
		tabStrip.setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_nav_left:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_reg_activity_layout_copy);
		init();
	}

	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		@SuppressLint("NewApi")
		public void invalidateDrawable(Drawable who) {
		}
		
		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// Frames are posted at the uptime the drawable asks for, which lets the transition
			// animation move forward.
			handler.postAtTime(what, when);
		}
		
		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void refresh(Object... params) {
	}
}
