/*
 * Shows another user's profile card: a header with the profile item, a title bar that fades in as
 * the page scrolls, three tabs backed by child fragments, and a chat, follow and gift bar.
 * onCreate reads the uid argument and builds a FollowPresenter with this fragment as its callback.
 * initViews binds the views and then calls the presenter, and results come back through
 * onFollowChanged, which stores userInfo and relation, picks the first tab and updates the follow
 * button. Every click on the nav bar, the bottom bar and the tabs goes through one
 * TabClickListener. Scroll events set scrollRatio, which drives both the title bar and the status
 * bar style.
 */
package com.alsania.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leisi.ui.R;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.UserPageInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.profile.FollowCallback;
import com.alsania.show.profile.FollowPresenter;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.CardFragmentProfileItem;
import com.alsania.view.ObservableScrollView;

/**
 * Receives presenter events through FollowCallback and scroll events from the ObservableScrollView
 * set up in initNavViews.
 */
public class CardOtherFragment extends BaseFragment implements FollowCallback,
        ObservableScrollView.OnScrollChangedListener {
    /**
     * One listener instance serves the back icon, the bottom bar and every tab text; it is created
     * in onCreate so it exists before initViews attaches it.
     */
    private TabClickListener clickListener;
    private Context context;
    private Activity activity;
    private FollowPresenter presenter;
    private FragmentManager childFragmentManager;
    private UserPageInfo userInfo;
    private int uid;
    /**
     * Index of the shown tab, 0 to 2; it defaults to 0, and the click handler ignores clicks on
     * the tab with this index.
     */
    private int currentTab;
    /**
     * The distance in pixels over which the title bar fades, so 44dp of scrolling takes it from
     * transparent to opaque.
     */
    int titleBarHeight = DensityUtils.dp2px(44.0f);
    /**
     * Buffers reused by getLocationOnScreen on every scroll event, so no arrays are allocated
     * while scrolling.
     */
    int[] titleLocation = new int[2];
    int[] profileLocation = new int[2];
    private View immersiveTitleBar; // 沉浸式状态栏
    private View bgView;
    private CardFragmentProfileItem profileItem;
    private View profileBgView;
    private View titleBar;
    private ObservableScrollView scrollView;
    private TextView titleText;
    private View navLeftWhite;
    private View navLeftBlack;
    private View navRightWhite;
    private View navRightBlack;
    private View dividerLine;
    /**
     * Clamped to 0..1: 1 while the profile background sits a full title bar height or more below
     * the title bar, 0 once it reaches it.
     */
    private float scrollRatio;

    /**
     * Parallel arrays indexed by tab position: 0 achievement, 1 album, 2 profile.
     * createTabFragment and the casts to CardAlbumFragment at index 1 depend on this order.
     */
    private int[] tabViewIds = {R.id.tv_tab_achievement, R.id.tv_tab_album, R.id.tv_tab_profile};
    private int[] tabIndicatorIds = {R.id.tab_indicator_achievement, R.id.tab_indicator_album,
            R.id.tab_indicator_profile};
    private TextView[] tabTexts = new TextView[3];
    private View[] tabIndicators = new View[3];
    /**
     * Filled lazily by selectTab, so a tab never opened stays null.
     */
    private Fragment[] tabFragments = new Fragment[3];
    private View chatLayout, followLayout, giftLayout;
    private View followDivider;
    private TextView followText;
    /**
     * Relation code: 0 or 1 shows the follow action, and 2 or 3 shows the followed state (2 with
     * text, 3 with an empty label).
     */
    private int relation;

    /**
     * The uid is passed through the arguments under "uid", which onCreate reads back.
     */
    public static CardOtherFragment newInstance(int uid) {
        CardOtherFragment fragment = new CardOtherFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void refreshData() {
    }

    /**
     * Styles the chosen tab bold at 16sp with its indicator shown and the others at 14sp with
     * indicators gone, then shows its fragment and hides the rest. Example: going from tab 0 to 1
     * the first time hides fragment 0, adds a new fragment 1 and skips fragment 2 because it is
     * still null.
     */
    private void selectTab(int index) {
        // Out-of-range indexes leave both the views and currentTab unchanged.
        if (index < 0 || index >= tabViewIds.length) {
            return;
        }
        for (int i = 0; i < tabTexts.length; i++) {
            if (i == index) {
                tabTexts[i].setTextSize(16);
                tabTexts[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabIndicators[i].setVisibility(View.VISIBLE);
            } else {
                tabTexts[i].setTextSize(14);
                tabTexts[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabIndicators[i].setVisibility(View.GONE);
            }
        }
        // Each fragment gets its own transaction and commit; a tab's fragment is added the first
        // time and only shown after that.
        for (int i = 0; i < tabFragments.length; i++) {
            FragmentTransaction transaction;
            if (i == index) {
                if (tabFragments[index] == null) {
                    tabFragments[index] = createTabFragment(index);
                    transaction = childFragmentManager.beginTransaction().add(R.id.fragment_container, tabFragments[index]);
                } else {
                    transaction = childFragmentManager.beginTransaction().show(tabFragments[index]);
                }
            } else {
                if (tabFragments[i] == null) continue;
                transaction = childFragmentManager.beginTransaction().hide(tabFragments[i]);
            }
            transaction.commit();
        }
        currentTab = index;
    }

    /**
     * Tabs 0 and 1 read userInfo, so this is only reached once userInfo is set. Any index outside
     * 0..2 returns null, which selectTab's bounds check keeps from happening.
     */
    private Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                return CardAchievementOtherFragment.newInstance(uid, userInfo.getIsAnchor() == 1);
            case 1:
                return CardAlbumFragment.newInstance(uid, userInfo.getRelation(), userInfo.getNickname(), userInfo
                    .getLevel(), userInfo.getAvatar());
            case 2:
                return CardProfileFragment.newInstance(uid);
        }
        return null;
    }

    /**
     * The start state matches scrollRatio 1: the white back icon is opaque, the black one is
     * transparent, the right icons and the divider are hidden, and the title is empty.
     */
    private void initNavViews() {
        scrollView = (ObservableScrollView) findView(R.id.scroll_view);
        scrollView.setScrollListener(this);
        titleBar = findView(R.id.rl_title_bar);
        titleText = (TextView) findView(R.id.tv_nav_title);
        titleText.setText("");
        navLeftWhite = findView(R.id.view_nav_left_white);
        navLeftBlack = findView(R.id.view_nav_left_black);
        navLeftWhite.setBackgroundResource(R.drawable.naviback_imageitem_image_white_card);
        navLeftBlack.setBackgroundResource(R.drawable.naviback_imageitem_image_black_card);
        navLeftWhite.setOnClickListener(clickListener);
        navLeftWhite.getBackground().setAlpha(255);
        navLeftBlack.getBackground().setAlpha(0);
        navRightWhite = findView(R.id.view_nav_right_white);
        navRightBlack = findView(R.id.view_nav_right_black);
        navRightWhite.setVisibility(View.GONE);
        navRightBlack.setVisibility(View.GONE);
        dividerLine = findView(R.id.view_divider_line);
        dividerLine.setVisibility(View.GONE);
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Both positions are read in screen coordinates, so their difference is how far the
        // profile background still is below the title bar.
        titleBar.getLocationOnScreen(titleLocation);
        profileBgView.getLocationOnScreen(profileLocation);
        // 0 when the profile background reaches the title bar, 1 when it is a title bar height below
        scrollRatio = (profileLocation[1] - titleLocation[1]) * 1.0f / titleBarHeight;
        // Example: with titleBarHeight 132px (44dp at 3x density) and the profile background 66px
        // below the title bar, the ratio is 0.5. The title bar alpha is (int)(0.5 * 255) = 127,
        // and the text color is halfway between white and the dark color.
        if (scrollRatio < 0) {
            scrollRatio = 0;
        } else if (scrollRatio > 1.0f) {
            scrollRatio = 1f;
        }
        titleBar.setBackgroundColor(Color.argb((int) ((1.0f - scrollRatio) * 255.0f), 255, 255, 255));
        titleText.setTextColor(ColorUtils.blendColor(Color.WHITE, getResources().getColor
                (R.color.card_fragment_medium_black_color), 1.0f - scrollRatio));
        // The white and black icons cross-fade: their alphas always add up to about 255, with
        // white fully shown at ratio 1 and black at ratio 0.
        navLeftWhite.getBackground().setAlpha((int) (scrollRatio * 255f));
        navLeftBlack.getBackground().setAlpha((int) ((1.0f - scrollRatio) * 255f));
        navRightWhite.getBackground().setAlpha((int) (scrollRatio * 255f));
        navRightBlack.getBackground().setAlpha((int) ((1.0f - scrollRatio) * 255f));
        // The divider appears only when the header has almost reached the title bar (ratio 0.1 or
        // less).
        if (scrollRatio <= 0.1) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
        updateTitleBarColor();
        // Reaching the exact bottom means y equals the content height minus the viewport height;
        // only the album tab then asks its fragment to load more.
        if (currentTab == 1 && y == scrollView.getChildAt(0).getMeasuredHeight() - scrollView
                .getMeasuredHeight()) {
            ((CardAlbumFragment) tabFragments[1]).loadMoreIfNeeded();
        }

    }

    /**
     * At ratio 0.5 or below the status bar gets a transparent color, and above it the dark-text
     * style. initViews calls this before any scroll, while scrollRatio is still 0, so the first
     * branch runs then.
     */
    private void updateTitleBarColor() {
        if (immersiveTitleBar != null) {
            if (scrollRatio <= 0.5) {
                StatusBarUtils.setStatusBarColor(getActivity(), immersiveTitleBar, R.color
                        .transparent, true);
            } else {
                StatusBarUtils.setStatusBarTextDark(getActivity(), immersiveTitleBar, R.color
                        .transparent, true);
            }
        }
    }

    @Override
    public void onFollowChanged(FollowCallback.FollowEvent result, Object obj) {
        switch (result) {
            case SUBSCRIBE:
                // The subscribe only goes ahead if the user confirms the reminder dialog.
                ArmyDialogs.showSubscribeReminder(activity, new UserActionListener() {
                    @Override
                    public void userAction(boolean confirm) {
                        if (confirm) {
                            presenter.subscribeAnchor();
                        }
                    }
                });
                break;
            case USER_INFO:
                // userInfo is assigned before selectTab because createTabFragment reads it. Gender
                // 2 opens on the album tab, and any other value opens on achievements. A null
                // payload is ignored.
                UserPageInfo userPageInfo = (UserPageInfo) obj;
                if (userPageInfo != null) {
                    profileItem.setData(userPageInfo);
                    userInfo = userPageInfo;
                    if (userInfo.getGender() == 2) {
                        selectTab(1);
                    } else {
                        selectTab(0);
                    }
                    relation = userInfo.getRelation();
                    updateFollowButton();
                }
                break;
            case CLOTH:
                profileItem.setData((String) obj);
                break;
            case FOLLOW:
                // The new relation code arrives as an Integer and is copied into the field,
                // userInfo and the album fragment if it exists, so all three agree.
                relation = (Integer) obj;
                userInfo.setRelation(relation);
                updateFollowButton();
                if (tabFragments[1] != null) {
                    ((CardAlbumFragment) tabFragments[1]).setRelation(relation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until user info has arrived. Relation 2 shows the followed text in dark color,
     * 3 shows an empty label, and any other value shows the follow text in the positive color with
     * its divider.
     */
    private void updateFollowButton() {
        if (userInfo == null) return;
        if (relation == 2 || relation == 3) {
            followDivider.setVisibility(View.GONE);
            followText.setText(relation == 2 ? getString(R.string.affinity_followed) : "");
            followText.setTextColor(getResources().getColor(R
                    .color.card_fragment_medium_black_color));
        } else {
            followDivider.setVisibility(View.VISIBLE);
            followText.setText(getString(R.string.card_user_follow));
            followText.setTextColor(getResources().getColor(R.color.custom_dialog_positive));
        }
    }

    /**
     * Opens a small popup above the follow button; tapping its text asks the presenter to change
     * the follow state.
     */
    private void showCancelFollowPopup() {
        View contentView = View.inflate(context, R.layout.cancel_focus_on, null);
        TextView tvCancelFocusOn = (TextView) contentView.findViewById(R.id.tv_cancel_focus_on);
        // Measuring with unspecified specs gives the popup height before it is shown, which the y
        // offset below needs.
        contentView.measure(0, 0);
        int popHeight = contentView.getMeasuredHeight();
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        tvCancelFocusOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The relation is checked again because it may change while the popup is open;
                // taps are ignored once it is no longer 2 or 3.
                if (relation == 2 || relation == 3) {
                    presenter.setFollowState(relation);
                    popupWindow.dismiss();
                }
            }
        });
        int[] location = new int[2];
        followLayout.getLocationInWindow(location);
        followLayout.measure(0, 0);
        popupWindow.setClippingEnabled(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.dancer_popwindow_anim_style);
        // The popup sits just above the follow button and overlaps it by 3dp. Example: button top
        // 1800px, popup 120px, 3dp = 9px, so y = 1689.
        popupWindow.showAtLocation(followLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] - popHeight + DensityUtils.dp2px(context, 3.0f));
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(R.layout.card_fragment_other, null);
    }

    /**
     * Sets the header sizes and then binds every view before calling the presenter, since
     * onFollowChanged writes to the profile item, the tabs and the follow views.
     */
    @Override
    protected void initViews() {
        immersiveTitleBar = findView(R.id.view_immersive_title_bar);
        immersiveTitleBar.setBackgroundColor(getResources().getColor(R.color.BlackColor));
        // The immersive bar is exactly as tall as the status bar. The background and the profile
        // top margin add the same height, so the header content starts below it.
        immersiveTitleBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        updateTitleBarColor();
        bgView = findView(R.id.view_bg);
        bgView.getLayoutParams().height = DensityUtils.dp2px(187.0f) + Utils.getStatusBarHeight();
        profileItem = (CardFragmentProfileItem) findView(R.id.rl_profile);
        profileItem.setFragment(this);
        profileBgView = findView(R.id.view_profile_bg);
        ((RelativeLayout.LayoutParams) profileItem.getLayoutParams()).topMargin = DensityUtils
                .dp2px(26.0f) + Utils.getStatusBarHeight();
        initNavViews();
        for (int i = 0; i < tabViewIds.length; i++) {
            tabTexts[i] = (TextView) findView(tabViewIds[i]);
            tabIndicators[i] = findView(tabIndicatorIds[i]);
            // The Integer tag lets the click listener's default branch map a tab view to its
            // index.
            tabTexts[i].setTag(i);
            tabTexts[i].setOnClickListener(clickListener);
        }

        if(PersonalItems.isDisabled(PersonalItems.ItemType.ALBUM.getKey()))
            tabTexts[1].setVisibility(View.GONE);

        chatLayout = findView(R.id.ll_chat);
        followLayout = findView(R.id.ll_follow);
        giftLayout = findView(R.id.ll_gift);
        followDivider = findView(R.id.view_follow);
        followText = (TextView) findView(R.id.tv_tab_follow);
        chatLayout.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);
        giftLayout.setOnClickListener(clickListener);
        // The chat entry and its divider are hidden whenever the same ALBUM key is disabled.
        if(PersonalItems.isDisabled(PersonalItems.ItemType.ALBUM.getKey())){
            chatLayout.setVisibility(View.GONE);
            findView(R.id.view_chat_divider).setVisibility(View.GONE);
        }
        presenter.changeRelation(1);
        presenter.loadClothes();
    }

    /**
     * Ignores rapid repeat clicks. Each case may build an intent and a bundle, and the launch at
     * the end starts whichever was built. Chat and gift both open ChatActivity, with skip_type 1
     * and 2.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (Utils.isFastClick())
                return;
            int viewId = v.getId();
            Intent intent = null;
            Bundle bundle = null;
            switch (viewId) {
                case R.id.view_nav_left_white:
                    activity.finish();
                    break;
                case R.id.view_nav_right_white:
                    intent = new Intent();
                    intent.setClass(context, ProfileActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("", uid);
                    break;
                case R.id.ll_chat:
                    if (userInfo == null) return;
                    intent = new Intent();
                    intent.setClass(context, ChatActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("fuid", uid);
                    bundle.putString("favatar", userInfo.getAvatar());
                    bundle.putInt("relation", userInfo.getRelation());
                    bundle.putString("fnickname", userInfo.getNickname());
                    bundle.putInt("f_gender", userInfo.getGender());
                    bundle.putInt("skip_type", 1);
                    break;
                case R.id.ll_follow:
                    if (userInfo == null) return;
                    // Relation 0 or 1 changes the state at once, while 2 or 3 needs confirmation
                    // through the popup; other values do nothing.
                    if (relation == 0 || relation == 1) {
                        presenter.setFollowState(relation);
                        break;
                    } else if (relation == 2 || relation == 3) {
                        showCancelFollowPopup();
                        break;
                    } else {
                        break;
                    }
                case R.id.ll_gift:
                    if (userInfo == null) return;
                    intent = new Intent();
                    intent.setClass(context, ChatActivity.class);
                    bundle = new Bundle();
                    // The gift intent takes the uid from userInfo, while the chat intent uses the
                    // uid field.
                    bundle.putInt("fuid", userInfo.getUid());
                    bundle.putString("favatar", userInfo.getAvatar());
                    bundle.putInt("relation", userInfo.getRelation());
                    bundle.putString("fnickname", userInfo.getNickname());
                    bundle.putInt("f_gender", userInfo.getGender());
                    bundle.putInt("skip_type", 2);
                    break;
                default:
                    // Tab texts carry Integer tags. Tabs stay locked until user info arrives,
                    // because the tab fragments are built from it.
                    if (v.getTag() instanceof Integer) {
                        int index = (Integer) v.getTag();
                        if (currentTab == index) {
                            return;
                        }
                        if (userInfo == null) return;
                        selectTab(index);
                    }
                    break;
            }
            if (intent != null) {
                if (bundle != null)
                    intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Replaces the whole album tab label with the given count text.
     */
    public void setAlbumCount(int count) {
        tabTexts[1].setText("" + count + ")");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles request 12 with result 212: it applies the returned relation, keeping the
        // current one if the extra is missing, and then always refreshes the album fragment.
        if (requestCode == 12 && resultCode == 212) {
            if (data != null) {
                relation = data.getIntExtra("relation", relation);
                userInfo.setRelation(relation);
                ((CardAlbumFragment) tabFragments[1]).setRelation(relation);
                updateFollowButton();
            }
            ((CardAlbumFragment) tabFragments[1]).refresh();
        }
    }

    /**
     * Caches the context, activity, child fragment manager, listener, uid and presenter before any
     * view exists, since initViews and the callbacks rely on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
        childFragmentManager = getChildFragmentManager();
        clickListener = new TabClickListener();
        uid = getArguments().getInt("uid");
        presenter = new FollowPresenter(getBaseActivity(), this, uid);
    }
}
