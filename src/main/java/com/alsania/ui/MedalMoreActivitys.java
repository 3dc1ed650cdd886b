/*
 * Shows a user's medals in two ViewPager tabs, one for user medals and one for anchor medals,
 * loaded from the medal service for the id in the "id" extra. onCreate compares that id with the
 * logged-in user to set viewerType (1 for one's own page, 2 for another's) and isAnchor, then
 * calls init, which builds the tabs and calls loadMedals. handleMedalResponse saves the level
 * numbers and URLs, passes each medal list that is not empty to the fragment that
 * MedalPagerAdapter keeps in userFragment or anchorFragment, and fills the level header.
 * manageMedal sends an action for one medal, and handleMedalUpdate refreshes both fragments from
 * its reply. applyTabColor tints the tab indicator and builds a layered background, and on later
 * calls cross-fades to it from the previous one.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.MedalParser;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.AnchorMedal;
import com.alsania.show.bean.UserMedal;
import com.alsania.show.fragment.AnchorMedalFragment;
import com.alsania.show.fragment.UserMedalFragment;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.Utils;
import com.alsania.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户或主播的勋章
 */
public class MedalMoreActivitys extends BaseActivity {
    private Button backButton;
    private TextView titleView;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private MedalPagerAdapter pagerAdapter;

    /**
     * Comes from the "id" extra with a default of 0; it appears in both request paths and is
     * passed to both fragment factories.
     */
    private int targetUserId;
    private UserInfo loginUser;

    /**
     * The last LayerDrawable built by applyTabColor; while it is null, the next call skips the
     * transition.
     */
    private Drawable background = null;
    /**
     * Runs the animation steps that drawableCallback schedules for the drawables.
     */
    private final Handler handler = new Handler();

    /**
     * Set to true in onCreate only when viewing one's own page; init uses it to choose the title
     * and whether the level header is visible.
     */
    private boolean isAnchor;
    /**
     * Starts as PathConfig.errorCode in init and is updated on every applyTabColor call.
     */
    private int tabColor;
    private int deviceWidth;
    private ArrayList<String> tabTitles = new ArrayList<String>();

    /**
     * The four level numbers below keep their old values (0 at first) whenever a reply leaves out
     * their key.
     */
    private int userMaxShow;
    private int userLevel;
    private int anchorMaxShow;
    private int anchorLevel;
    /**
     * Image URLs for the level header; they stay null until a loadMedals reply provides them.
     */
    private String userLevelUrl, anchorLevelUrl;
    private int viewerType; // 查看自己为1，查看他人为2
    private ArrayList<UserMedal> userMedals;
    private ArrayList<AnchorMedal> anchorMedals;
    /**
     * Both fragments are assigned by MedalPagerAdapter, not by the activity.
     */
    private UserMedalFragment userFragment;
    private AnchorMedalFragment anchorFragment;
    private ImageLoader imageLoader;
    private LinearLayout userMedalLayout;
    //用户勋章等级
    private TextView levelLabel;
    private ImageView levelImage;
    private TextView levelValueView;

    /**
     * Used only below API 17, where applyTabColor attaches it to its drawables by hand; scheduling
     * goes to the handler, and invalidateDrawable does nothing.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        @SuppressLint("NewApi")
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // Drawable frame times use the uptime clock, which is the same base postAtTime
            // expects, so the time can be passed straight through.
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @SuppressLint("NewApi")
    private void applyTabColor(int color) {
        // The indicator color is set on every API level; the layered background is built only on
        // Honeycomb and later.
        tabStrip.setIndicatorColor(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Drawable colorDrawable = new ColorDrawable(color);
            Drawable bottomDrawable = new ColorDrawable(
                    R.drawable.actionbar_bottom);
            // colorDrawable is the bottom layer and bottomDrawable is drawn over it.
            LayerDrawable ld = new LayerDrawable(new Drawable[]{colorDrawable, bottomDrawable});

            // On the first call there is no earlier background to fade from, so the new layer is
            // only kept.
            if (background == null) {
                // API 17 以下需要手动设置回调
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    ld.setCallback(drawableCallback);
            } else {
                // On later calls the old background fades into the new layer over 200 ms.
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{background, ld});

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    td.setCallback(drawableCallback);

                td.startTransition(200);
            }
            // Saved so that the next call fades from this layer.
            background = ld;
        }

        tabColor = color;
    }

    /**
     * 加载数据
     */
    public void loadMedals() {
        // No parameters are sent; the target id goes in the path, so targetUserId 42 gives
        // "v2/medalservice/medals/42" before transform.
        com.alsania.http.RequestParams rp = new com.alsania.http.RequestParams();

        String url = com.alsania.http.BaseHttpRequest.transform(String.format("v2/medalservice/medals/%s", "" + targetUserId), 1);
        // The parser is given viewerType, so the same id can parse differently for the owner and
        // for others.
        MedalParser room = new MedalParser(viewerType);
        BaseHttpRequest httpRequest = new com.alsania.http.BaseHttpRequest(
                url, rp, room, this);
        // Sent as a GET, and the reply goes to handleMedalResponse.
        httpRequest.executeGet(new RequestListener() {
            public void onRequestFinish(BaseHttpRequest request, Object obj) {
                HashMap hashMap = (HashMap) obj;
                handleMedalResponse(hashMap);
            }
        });
    }

    /*
     *
     * @param medalId 勋章id
     * @param type 操作类型
     */
    public void manageMedal(int medalId, int type) {
        // Sends the medal id and the action code as parameters to the path with "/manage" added,
        // for example "v2/medalservice/medals/42/manage" for id 42.
        com.alsania.http.RequestParams rp = new com.alsania.http.RequestParams();
        rp.putParam("medalId", medalId);
        rp.putParam("action", type);
        String url = com.alsania.http.BaseHttpRequest.transform(String.format("v2/medalservice/medals/%s", this.targetUserId + "/manage"), 1);
        MedalParser room = new MedalParser(viewerType);
        BaseHttpRequest httpRequest = new com.alsania.http.BaseHttpRequest(
                url, rp, room, this);
        // The reply goes to handleMedalUpdate, which updates the fragments but not the level
        // header.
        httpRequest.executeTextDefault(new RequestListener() {
            public void onRequestFinish(BaseHttpRequest request, Object obj) {
                HashMap hashMap = (HashMap) obj;
                handleMedalUpdate(hashMap);
            }
        });
    }

    /**
     * 处理所有勋章的返回报文
     */
    private void handleMedalResponse(HashMap<Object, Object> hashMap) {
        // A null map leaves every field and view unchanged.
        if (hashMap == null)
            return;

        int code = (Integer) hashMap.get(NetConfig.StatusCodeKey);
        String message = (String) hashMap.get(NetConfig.MessageKey);

        if (code == NetConfig.DefaultCode) {
            // Each of these values is overwritten only when its key is present, so a partial reply
            // keeps the earlier values.
            if (hashMap.get("user_max_show") != null) {
                userMaxShow = (Integer) hashMap.get("user_max_show");
            }
            if (hashMap.get("user_level") != null) {
                userLevel = (Integer) hashMap.get("user_level");
            }
            if (hashMap.get("anchor_max_show") != null) {
                anchorMaxShow = (Integer) hashMap.get("anchor_max_show");
            }
            if (hashMap.get("anchor_level") != null) {
                anchorLevel = (Integer) hashMap.get("anchor_level");
            }
            if (hashMap.get("user_level_url") != null) {
                userLevelUrl = (String) hashMap.get("user_level_url");
            }
            if (hashMap.get("anchor_level_url") != null) {
                anchorLevelUrl = (String) hashMap.get("anchor_level_url");
            }
            // Both lists are replaced even when null, but a fragment is updated only when its list
            // has items, so an empty list leaves what that tab showed before.
            userMedals = (ArrayList<UserMedal>) hashMap.get("medal_user");
            anchorMedals = (ArrayList<AnchorMedal>) hashMap.get("medal_anchor");
            // 用户勋章
            if (userMedals != null && userMedals.size() > 0) {
                // Fragments are assigned in the pager adapter's instantiateItem; if the pager has
                // not attached them yet this call throws, so the reply must arrive after the pages
                // exist.
                userFragment.updateMedals(userMedals, viewerType);
            }
            // 主播勋章
            if (anchorMedals != null && anchorMedals.size() > 0) {
                // Depends on anchorFragment already being set, in the same way as userFragment
                // above.
                anchorFragment.updateMedals(anchorMedals, viewerType);
            }
            //这里先显示用户等级
            showUserLevel();
        } else {
            // Any status other than NetConfig.DefaultCode only shows the server message; fields
            // and fragments stay as they were.
            Utils.showMessage(this, message);
        }
    }

    /**
     * 处理勋章管理的返回报文
     */
    private void handleMedalUpdate(HashMap<Object, Object> hashMap) {
        // Follows the same steps as handleMedalResponse, except that it does not read the level
        // URLs or call showUserLevel.
        if (hashMap == null)
            return;

        int code = (Integer) hashMap.get(NetConfig.StatusCodeKey);
        String message = (String) hashMap.get(NetConfig.MessageKey);

        // The level numbers set here appear only when the header is next redrawn, since this
        // method does not refresh it.
        if (code == NetConfig.DefaultCode) {
            if (hashMap.get("user_max_show") != null) {
                userMaxShow = (Integer) hashMap.get("user_max_show");
            }
            if (hashMap.get("user_level") != null) {
                userLevel = (Integer) hashMap.get("user_level");
            }
            if (hashMap.get("anchor_max_show") != null) {
                anchorMaxShow = (Integer) hashMap.get("anchor_max_show");
            }
            if (hashMap.get("anchor_level") != null) {
                anchorLevel = (Integer) hashMap.get("anchor_level");
            }
            userMedals = (ArrayList<UserMedal>) hashMap.get("medal_user");
            anchorMedals = (ArrayList<AnchorMedal>) hashMap.get("medal_anchor");
            // 用户勋章
            if (userMedals != null && userMedals.size() > 0) {
                userFragment.updateMedals(userMedals, viewerType);
            }
            // 主播勋章
            if (anchorMedals != null && anchorMedals.size() > 0) {
                anchorFragment.updateMedals(anchorMedals, viewerType);
            }
        } else {
            Utils.showMessage(this, message);
        }
    }

    //显示用户等级
    public void showUserLevel() {
        // The header shows the count, not the level: userMaxShow 5 appears as "5" next to the
        // image from userLevelUrl.
        imageLoader.displayImage(userLevelUrl, levelImage);
        levelValueView.setText(userMaxShow + "");
        levelLabel.setText(getResources().getString(R.string.medal_more_user_level));
    }

    //显示主播等级
    public void showAnchorLevel() {
        // Shows the same header with the anchor values and the star-level label.
        imageLoader.displayImage(anchorLevelUrl, levelImage);
        levelValueView.setText(anchorMaxShow + "");
        levelLabel.setText(getResources().getString(R.string.medal_more_star_level));
    }

    /*
     * 初始化(non-Javadoc)
     * @see com.alsania.ui.BaseActivity#init()
     */
    @Override
    public void init() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        backButton = (Button) findViewById(R.id.btn_nav_left);
        userMedalLayout = (LinearLayout) findViewById(R.id.ll_user_medal);
        levelLabel = (TextView) findViewById(R.id.tv_medal_more_level);
        levelImage = (ImageView) findViewById(R.id.iv_medal_level);
        levelValueView = (TextView) findViewById(R.id.tv_medal_num);
        // This initial color is what the first applyTabColor call below uses.
        tabColor = PathConfig.errorCode;
        deviceWidth = ScreenSize.getScreenWidth();
        // isAnchor must already be set, which onCreate does before it calls init.
        if (isAnchor) {
            // 展示主播勋章的
            titleView.setText(getResources().getString(R.string.anchor_medal_tip));
            userMedalLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(getResources().getString(R.string.user_medal_tip));
            userMedalLayout.setVisibility(View.GONE);
        }

        // Two titles make getCount return 2, so the pager has exactly pages 0 and 1.
        tabTitles.add("用户勋章");
        tabTitles.add("蕾丝勋章");
        pagerAdapter = new MedalPagerAdapter(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Paired with setActiveState(0, this) in onDestroy.
        tabStrip.setActiveState(1, this);
        // background is still null at this point, so this first call builds the layer without a
        // transition.
        applyTabColor(tabColor);
        // The adapter must already be on the pager before the strip is linked to it, so that the
        // strip can read the page count and titles.
        tabStrip.setViewPager(viewPager, this, deviceWidth);
        tabStrip.notifyDataSetChanged();
        tabStrip.setDividerStyle(1);
        tabStrip.setIndicatorColor(tabColor);
        viewPager.setCurrentItem(0);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MedalMoreActivitys.this.finish();
            }
        });
        // Runs last, after the pager and the header views exist.
        loadMedals();
    }

    /*
     * 重写父类方法(non-Javadoc)
     * @see com.alsania.ui.BaseActivity#refresh(java.lang.Object[])
     */
    @Override
    public void refresh(Object... params) {

    }

    /*
     * (non-Javadoc)
     * @see com.alsania.ui.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medal_more_layout);
        // Defaults to 0 when the extra is missing.
        targetUserId = getIntent().getIntExtra("id", 0);
        imageLoader = ImageLoader.getInstance(MedalMoreActivitys.this);
        loginUser = PreferenceUtils.loadUser(MedalMoreActivitys.this);
        // PreferenceUtils.loadUser must return a user here, or the id comparison fails.
        if (loginUser.getUserId() == targetUserId) {
            viewerType = 1;
            isAnchor = true;
        } else {
            // isAnchor keeps its default of false.
            viewerType = 2;
        }
        init();
    }

    /*
     * (non-Javadoc)
     * @see com.alsania.ui.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Undoes the active state set in init before the activity is torn down.
        tabStrip.setActiveState(0, this);
        super.onDestroy();
    }

    /**
     * 勋章分页适配器
     */

    public class MedalPagerAdapter extends FragmentPagerAdapter {
        /**
         * The constructor replaces this list with the activity's tabTitles, so the two share one
         * list.
         */
        private ArrayList<String> titles = new ArrayList<String>();

        public MedalPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is only called when a page is first created; instantiateItem below keeps
            // these fields on the fragment instance the pager uses, built or restored.
            if (position == 0) {
                // 默认显示用户勋章
                userFragment = UserMedalFragment.createWithUserId(MedalMoreActivitys.this.targetUserId);
                return userFragment;
            } else {
                anchorFragment = AnchorMedalFragment.newInstance(MedalMoreActivitys.this.targetUserId);
                return anchorFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast by position relies on getItem returning UserMedalFragment for position 0
            // and AnchorMedalFragment for every other position.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                userFragment = (UserMedalFragment) item;
            } else {
                anchorFragment = (AnchorMedalFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // With the two titles added in init, this returns 2.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
