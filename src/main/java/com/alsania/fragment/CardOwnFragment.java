package com.alsania.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.event.ChatEvent;
import com.alsania.show.profile.FollowCallback;
import com.alsania.show.profile.FollowPresenter;
import com.alsania.ui.CardActivity;
import com.alsania.ui.CardAlbumActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.MedalMoreActivitys;
import com.alsania.ui.MotoringMoreActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.notificationbox.ChatMenuActivity;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.alsania.view.CardFragmentProfileItem;
import com.alsania.view.ObservableScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人名片<br>
 */
public class CardOwnFragment extends BaseFragment implements
        FollowCallback, ObservableScrollView.OnScrollChangedListener {

    /**
     * context, activity, userSession, userId and fromCardActivity are set in onCreate; the views
     * are bound later in initViews.
     */
    private Context context;
    private Activity activity;
    private ObservableScrollView scrollView;
    private CardOwnClickListener clickListener;
    private CardAchievementOwnFragment achievementFragment;
    private FollowPresenter presenter;
    private int userId;
    private UserInfo userSession;
    private boolean fromCardActivity;

    private View cardBgView, profileBgView;
    private CardFragmentProfileItem profileItem;
    private View titleBar, navLeftWhiteView, navLeftBlackView, navRightWhiteView,
            navRightBlackView, dividerLine;
    private TextView navTitleView;

    /**
     * Buffers reused by getLocationOnScreen on every scroll callback.
     */
    private int[] titleLocation = new int[2];
    private int[] profileBgLocation = new int[2];

    /**
     * Title fade position, clamped to 0..1. It is 1 while the profile background sits a full
     * scrollDistance or more below the title bar, and 0 once it reaches or passes the bar.
     */
    private float scrollRatio;

    private TextView msgNumberView;
    private View immersiveTitleBar;

    /**
     * Base span of the title fade is 44dp. initViews adds the status bar height when translucent
     * bars are supported, e.g. 132 px + 72 px = 204 px on a 3x screen with a 72 px status bar.
     */
    int scrollDistance = DensityUtils.dip2px(44f);

    /**
     * 查找子view
     */
    private void initTitleBar() {
        scrollView = (ObservableScrollView) findView(R.id.scroll_view);
        scrollView.setScrollListener(this);
        titleBar = findView(R.id.rl_title_bar);
        navTitleView = (TextView) findView(R.id.tv_nav_title);
        navLeftWhiteView = findView(R.id.view_nav_left_white);
        navLeftBlackView = findView(R.id.view_nav_left_black);
        navRightWhiteView = findView(R.id.view_nav_right_white);
        navRightBlackView = findView(R.id.view_nav_right_black);
        // Only the white icons take clicks; the black copies only fade in and out.
        navLeftWhiteView.setOnClickListener(clickListener);
        navRightWhiteView.setOnClickListener(clickListener);
        dividerLine = findView(R.id.view_divider_line);

        // Inside CardActivity the left icon acts as back (see the click listener), so it gets the
        // card back drawables.
        if (fromCardActivity) {
            navLeftWhiteView.setBackgroundResource(R.drawable.naviback_imageitem_image_white_card);
            navLeftBlackView.setBackgroundResource(R.drawable.naviback_imageitem_image_black_card);
        }

        // The start state matches scrollRatio 1 (unscrolled), with white icons opaque and black
        // ones hidden, until the first scroll callback.
        navLeftWhiteView.getBackground().setAlpha(255);
        navLeftBlackView.getBackground().setAlpha(0);
        navRightWhiteView.getBackground().setAlpha(255);
        navRightBlackView.getBackground().setAlpha(0);
    }

    /**
     * 状态栏样式随滑动比例改变
     */
    private void updateImmersiveBar() {
        // Skipped until initViews has found the bar.
        if (immersiveTitleBar != null) {
            // Status bar style switches at the halfway point of the fade.
            if (scrollRatio <= 0.5) {
                StatusBarUtils.setStatusBarLightColor(getActivity(), immersiveTitleBar, R.color.transparent, true);
            } else {
                StatusBarUtils.setStatusBarDarkColor(getActivity(), immersiveTitleBar, R.color.transparent, true);
            }
        }
    }

    private class CardOwnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A click that Utils.isFastClick reports as a rapid repeat is dropped.
            if (Utils.isFastClick()) {
                return;
            }
            Intent intent;
            switch (view.getId()) {
                case R.id.view_nav_left_white:
                    // From CardActivity this is a back button; elsewhere it opens settings.
                    if (fromCardActivity) {
                        activity.finish();
                    } else {
                        intent = new Intent(activity, FragmentContainerActivity.class);
                        intent.putExtra("className", SettingFragment.class.getName());
                        startActivity(intent);
                    }
                    break;
                case R.id.view_nav_right_white:
                    intent = new Intent();
                    intent.setClass(activity, ProfileActivity.class);
                    Bundle profileArgs = new Bundle();
                    profileArgs.putInt("id", userId);
                    intent.putExtras(profileArgs);
                    // On return, request code 4 makes onActivityResult call
                    // presenter.changeRelation(1).
                    startActivityForResult(intent, 4);
                    break;
                case R.id.ll_photo:
                    intent = new Intent(activity, CardAlbumActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_vehicle:
                    intent = new Intent();
                    if (ResourceConfig.isVehicleH5Enabled()) {
                        intent.setClass(context, HtmlDisplayActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("noTitleBar", true);
                        // The page URL is the stored web address plus SeatSelfPath filled with the
                        // app versionName.
                        intent.putExtra("url", PreferenceUtils.getWebAddress(activity) + String.format(NetConfig.SeatSelfPath, Utils.getPackageInfo(activity).versionName));
                    } else {
                        intent.setClass(context, MotoringMoreActivity.class);
                        intent.putExtra("id", userId);
                    }
                    // 1032 has bit 8 set, so on return only achievementFragment.handleFlags(8)
                    // gets a non-zero value.
                    startActivityForResult(intent, 1032);
                    break;
                case R.id.ll_medal:
                    intent = new Intent(context, MedalMoreActivitys.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", userId);
                    intent.putExtras(bundle);
                    // Code 8 is shared with ll_message; both reach
                    // achievementFragment.handleFlags(8) on return.
                    startActivityForResult(intent, 8);
                    break;
                case R.id.ll_cloth:
                    intent = new Intent(context, HtmlDisplayActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("noTitleBar", true);
                    intent.putExtra("url", PreferenceUtils.getWebAddress(activity)
                            + String.format("/fashion?uid=%d&isMyself=%d&terminal=2", userId,
                            0));
                    // 512 makes onActivityResult call presenter.loadClothes() and
                    // handleFlags(512).
                    startActivityForResult(intent, 512);
                    break;
                case R.id.ll_message:
                    intent = new Intent();
                    intent.setClass(context, ChatMenuActivity.class);
                    startActivityForResult(intent, 8);
                    break;
            }
        }
    }


    @Override
    public void onFollowChanged(FollowEvent event, Object data) {
        switch (event) {
            case USER_INFO:
                // The achievement section is shown only when getIsAnchor() is 1. A null payload
                // changes nothing.
                UserPageInfo userInfo = (UserPageInfo) data;
                if (userInfo != null) {
                    profileItem.setData(userInfo);
                    achievementFragment.setVisible(userInfo.getIsAnchor() == 1);
                }
                break;
            case CLOTH:
                // CLOTH carries a String payload, not a UserPageInfo.
                profileItem.setData((String) data);
                break;
        }
    }

    /**
     * Bit masks are tested in this order by onActivityResult. 1 and 2 come first because a match
     * on them ends the dispatch.
     */
    private int[] requestCodes = {1, 2, 4, 8, 16, 512,
            32, 64, 128, 256};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 includes bit 1 (111 = 64+32+8+4+2+1). It is caught before the loop, which would
        // otherwise send it to profileItem and return.
        if (requestCode == 111) {
            presenter.uploadPhoto();
            return;
        }
        // 请求码按位组合，逐位分发
        for (int i = 0; i < requestCodes.length; i++) {
            // Example: for 1032, mask 8 gives 8 and every other mask gives 0. So handleFlags runs
            // nine times with 0 and once with 8.
            switch (requestCode & requestCodes[i]) {
                case 1:
                case 2:
                    // Bits 1 and 2 go to profileItem and stop the loop; later masks and
                    // handleFlags are skipped for this result.
                    profileItem.handleActivityResult(requestCode, resultCode, data);
                    return;
                case 4:
                    presenter.changeRelation(1);
                    break;
                case 512:
                    presenter.loadClothes();
                    break;
            }
            achievementFragment.handleFlags(requestCode & requestCodes[i]);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Both actions only refresh the unread badge.
            if (PathConfig.notificationAction.equals(intent.getAction())) {
                refreshData();
            } else if ("com.alsania.receive_openfiremsg".equals(intent.getAction())) {
                refreshData();
            }
        }
    };

    private void registerMessageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PathConfig.notificationAction);
        filter.addAction("com.alsania.receive_openfiremsg");
        // Registered in onCreate and unregistered in onDestroy on the same context; the pair must
        // stay balanced.
        context.registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void refreshData() {
        String unreadCount = UnreadCounter.getInstance().getChatCountText();
        // The receiver and EventBus are live from onCreate, before initViews binds the badge, so
        // early calls return here.
        if (msgNumberView == null) {
            return;
        }
        // The badge is hidden when there is no unread text or the MESSAGE item is disabled.
        if (TextUtils.isEmpty(unreadCount)
                || PersonalItems.isDisabled(PersonalItems.ItemType.MESSAGE
                .getKey())) {
            msgNumberView.setVisibility(View.GONE);
        } else {
            msgNumberView.setText(unreadCount);
            msgNumberView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getContext();
        activity = getActivity();
        userSession = PreferenceUtils.loadUser(context);
        clickListener = new CardOwnClickListener();
        // userId comes from the stored session, so this card always loads the logged-in user.
        userId = userSession.getUserId();
        presenter = new FollowPresenter(getBaseActivity(), this, userId);
        registerMessageReceiver();
        // Read by initTitleBar and the click listener to choose between back and settings.
        if (activity instanceof CardActivity) {
            fromCardActivity = true;
        }
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.card_fragment_own, null);
    }

    @Override
    protected void initViews() {
        if (StatusBarUtils.isTranslucentSupported()) {
            // Extends the fade span by the status bar height when translucent status bars are
            // supported.
            scrollDistance += StatusBarUtils.getStatusBarHeight();
        }
        immersiveTitleBar = findView(R.id.view_immersive_title_bar);
        immersiveTitleBar.setBackgroundColor(getResources().getColor(R.color.BlackColor));
        // The bar is sized to exactly the status bar height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight());
        immersiveTitleBar.setLayoutParams(layoutParams);
        updateImmersiveBar();

        cardBgView = findView(R.id.view_bg);
        // The header background and the profile block are both pushed down by the status bar
        // offset.
        cardBgView.getLayoutParams().height = DensityUtils.dip2px(187f) + Utils.getStatusBarOffset();
        profileBgView = findView(R.id.view_profile_bg);
        profileItem = (CardFragmentProfileItem) findView(R.id.rl_profile);
        profileItem.setFragment(this);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) profileItem.getLayoutParams();
        param.topMargin = DensityUtils.dip2px(26f) + Utils.getStatusBarOffset();

        initTitleBar();
        // Every tab gets the click listener; tabs whose item type is disabled are also hidden.
        for (int i = 0; i < tabViewIds.length; i++) {
            findView(tabViewIds[i]).setOnClickListener(clickListener);
            if (PersonalItems.isDisabled(tabTypes[i].getKey())) {
                findView(tabViewIds[i]).setVisibility(View.GONE);
            }
        }
        msgNumberView = (TextView) findView(R.id.tv_msg_number);
        achievementFragment = CardAchievementOwnFragment.newInstance(userSession.getUserId());
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, achievementFragment).commitAllowingStateLoss();
        // Relation and clothes data load up front. The same calls run again after returning with
        // request codes 4 and 512.
        presenter.changeRelation(1);
        presenter.loadClothes();
        refreshData();
    }

    /**
     * tabViewIds and tabTypes are parallel: index i in one must match index i in the other, so
     * reorder them together.
     */
    private int[] tabViewIds = {R.id.ll_medal, R.id.ll_vehicle, R.id.ll_cloth,
            R.id.ll_photo, R.id.ll_message};
    private PersonalItems.ItemType[] tabTypes = {PersonalItems.ItemType.MEDAL,
            PersonalItems.ItemType.VEHICLE, PersonalItems.ItemType.CLOTH,
            PersonalItems.ItemType.ALBUM, PersonalItems.ItemType.MESSAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded because profileItem handles its own permission results.
        profileItem.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void refreshOnShow() {
        updateImmersiveBar();
        presenter.changeRelation(1);
        // Flags 0 carries no result bits to the achievement child.
        achievementFragment.handleFlags(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches registerMessageReceiver in onCreate.
        context.unregisterReceiver(refreshReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 由ObservableScrollView回调
     */
    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        titleBar.getLocationOnScreen(titleLocation);
        profileBgView.getLocationOnScreen(profileBgLocation);

        // Example: with scrollDistance 204 px and the profile background 102 px below the title,
        // the ratio is 0.5. A negative gap (scrolled past) clamps to 0.
        scrollRatio = (profileBgLocation[1] - titleLocation[1]) * 1.0f / scrollDistance;

        if (scrollRatio < 0) {
            scrollRatio = 0;
        } else if (scrollRatio > 1) {
            scrollRatio = 1;
        }
        // At ratio 1 the bar is white with alpha 0; at ratio 0 it is opaque white.
        titleBar.setBackgroundColor(Color.argb((int) (255 * (1 - scrollRatio)), 0xff, 0xff, 0xff));
        navTitleView.setTextColor(ColorUtils.blendColors(0xffffffff, getResources().getColor(R.color.card_fragment_medium_black_color), 1 - scrollRatio));
        // Crossfade: at ratio r the white icons get alpha 255*r and the black ones 255*(1-r).
        navLeftWhiteView.getBackground().setAlpha((int) (255 * scrollRatio));
        navLeftBlackView.getBackground().setAlpha((int) (255 * (1 - scrollRatio)));
        navRightWhiteView.getBackground().setAlpha((int) (255 * scrollRatio));
        navRightBlackView.getBackground().setAlpha((int) (255 * (1 - scrollRatio)));
        // The divider shows only when nearly fully scrolled, at a ratio of 0.1 or less.
        if (scrollRatio <= 0.1) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
        updateImmersiveBar();

    }

    /**
     * 监听到聊天消息
     *
     * @param chatEvent 聊天事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(ChatEvent chatEvent) {
        // Only a recalled message changes the unread count here; other chat events are ignored.
        switch (chatEvent.getType()) {
            case RECALLED_MESSAGE:
                // 监听到撤回操作
                refreshData();
                break;
            default:
                break;
        }
    }
}
