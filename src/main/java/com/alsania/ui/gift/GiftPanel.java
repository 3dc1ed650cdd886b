/*
 * Drives a live room's gift-sending UI. It builds two bottom dialogs: a data-bound send dialog
 * with shop tabs, a paged backpack and count and recipient pickers, and a GiftView-based panel.
 * Item, count and click events are routed into a shared GiftPresenter, whose callbacks refresh the
 * balance, backpack pages and banners. After a send, a Handler counts a progress bar down from 100
 * in 30 ms steps and then hides the gift bar; the same Handler also receives request responses.
 * Dialog show and dismiss are announced on the EventBus as DialogEvent heights, and GiftEvent
 * messages arrive on the main thread.
 */
package com.alsania.ui.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.ext.ImageLoader;
import com.peltera.ui.databinding.AbstractShowNewGiftDialogBinding;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ArmyDialogs;
import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.event.NamedValue;
import com.alsania.mvvm.gift.GiftBanner;
import com.alsania.mvvm.gift.GiftPresenter;
import com.alsania.mvvm.gift.GiftCallback;
import com.alsania.mvvm.gift.LiveRoomCallback;
import com.alsania.mvvm.gift.RoomHost;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.GiftPagerAdapter;
import com.alsania.show.adapter.NewGiftPanelPagerAdapter;
import com.alsania.show.bean.BaseUser;
import com.alsania.show.bean.GiftTemplate;
import com.alsania.show.bean.ItemText;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.event.DialogEvent;
import com.alsania.show.event.GiftEvent;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ScreenUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.VisibilityUtils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.GiftCountAndUserView;
import com.alsania.view.PagerSlideGiftTab;
import com.alsania.view.PopupDialog;
import com.alsania.view.ViewDialog;
import com.alsania.view.room.gift.GiftView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GiftPanel {
    /**
     * Static, so shared by every instance; written by onGiftTabSelected and compared with
     * lastSelectedTab in GiftItemCallback to tell a repeated pick from one made in another tab.
     */
    private static int selectedTabIndex;
    /**
     * Static tab name used when a SHOW_DIALOG GiftEvent refreshes the panel; GIFT_CLICK events
     * replace it with the name of the clicked tab.
     */
    public static String currentGiftType = "default";
    /**
     * Gifts per backpack page; initSizes overwrites this static with 4 columns times 2 rows, which
     * is 8, whenever a panel is constructed.
     */
    public static int pageSize = 12;
    private int bannerHeight;
    private int expandedPanelHeight;
    /**
     * dialogShowing and shownPanelHeight remember the last DialogEvent posted by
     * postDialogVisibility, so repeat posts of the same state are skipped.
     */
    private boolean dialogShowing;
    private int shownPanelHeight;
    private ViewPager backpackPager;
    private RadioGroup pageIndicator;
    private View emptyView;
    private GiftPagerAdapter backpackAdapter;
    private PagerAdapter pagerAdapter;
    /**
     * Tab id to preselect when setupBackpackTabs next runs; set by refreshGiftTabAndSelect and
     * cleared to 0 when the send dialog is dismissed.
     */
    private int pendingGiftId;
    private Toast toast;
    public PopupDialog sendDialog;
    private RoomHost dataProvider;
    private int basePanelHeight;
    private PopupDialog giftViewDialog;
    private GiftView giftView;
    /**
     * Set by markGiftSent just before a send; both dismiss listeners read and clear it, tracking
     * CancelSendGift only when it is false.
     */
    private boolean giftSent;
    private AbstractShowNewGiftDialogBinding binding;
    /**
     * Passed as is to GiftView.loadGifts; nothing in this class assigns it.
     */
    private HashMap<String, ArrayList<ShopGift>> pendingGiftsByTab = null;
    private HashMap<String, ArrayList<ShopGift>> giftsByTab = new HashMap<>();
    private int currentGiftId = 0;
    private int giftTemplateId = 0;
    private int giftPage = 1;
    public boolean runwayEnabled = true;
    /**
     * Holds this panel only through a WeakReference; queued messages are removed in onDestroy.
     */
    private Handler timerHandler = new TimerHandler(new WeakReference<>(this));
    private GiftActionCallback sendCallback = new GiftActionCallback();
    private BannerCallback bannerCallback = new BannerCallback();
    private GiftItemCallback giftItemCallback = new GiftItemCallback();
    private GiftCountCallback countUserCallback = new GiftCountCallback();
    private TouchListener touchListener = new TouchListener();
    private GiftClickListener clickListener = new GiftClickListener();
    private GiftPresenter giftModel;
    private GiftBanner giftBanner;
    private AudioShowActivity activity;
    private Context context;
    private int targetUid;
    private ImageLoader imageLoader;
    private RadioGroup.LayoutParams indicatorParams;
    /**
     * Tab index in effect at the last handled item pick; GiftItemCallback uses it to choose the
     * shop tab to refresh and to detect repeat picks.
     */
    private int lastSelectedTab = 0;

    /**
     * Field initializers run first and create TimerHandler through Handler's no-argument
     * constructor, which binds to the current thread's Looper, so the panel must be built on a
     * Looper thread such as the main thread.
     */
    public GiftPanel(AudioShowActivity activity) {
        // Resets the static tab name kept on GiftView before this panel builds any view.
        GiftView.selectedTabName = null;
        this.activity = activity;
        // The application context outlives the activity; it is used for toasts and for the mode
        // check in the click listener.
        this.context = activity.getApplicationContext();
        this.imageLoader = ImageLoader.getInstance(context);
        // Sizes are computed before any dialog exists, since showSendDialog and
        // postDialogVisibility read bannerHeight, basePanelHeight and expandedPanelHeight.
        initSizes();
        this.giftModel = new GiftPresenter(activity, sendCallback);
        this.giftBanner = new GiftBanner(activity, bannerCallback);
        // Paired with the unregister in onDestroy; until that runs, this instance keeps receiving
        // GiftEvents.
        EventBus.getDefault().register(this);
        // Page dots are 5 dp squares spaced 10 dp apart; buildPageIndicator reuses this one params
        // object for every dot.
        indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(5.0F));
        indicatorParams.leftMargin = DensityUtils.dpToPx(10.0F);
    }

    /**
     * Builds a fresh send dialog for recipient uid and opens the tab named tabName. Any dialog
     * already showing is dismissed, and the binding is inflated again, so callbacks always act on
     * the newest views. Template, count and gift are reset to 0, 1 and 0. The dialog is shown at
     * expandedPanelHeight.
     */
    private void showSendDialog(int uid, String tabName) {
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.dismiss();
        }
        giftModel.targetUid = uid;
        sendDialog = new ViewDialog();
        binding = (AbstractShowNewGiftDialogBinding) DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.show_new_gift_dialog, null, false);
        binding.mBannerView.setVisibility(View.VISIBLE);
        binding.topMiddleLayout.setVisibility(View.VISIBLE);
        binding.topMiddleLayout2.setVisibility(View.VISIBLE);
        binding.vippriceText.setVisibility(View.VISIBLE);
        binding.mBannerView.getLayoutParams().height = bannerHeight;
        binding.mBannerView.setRechargeBannerData(giftModel.userCharged);
        binding.mBannerView.setOnClickListener(clickListener);
        binding.mCountView.setData(giftModel.templates, giftModel.recentUsers);
        binding.mCountView.setListener(countUserCallback);
        giftModel.templateId = 0;
        giftModel.giftCount = 1;
        giftModel.giftId = 0;
        binding.vipqiuText.setText("" + giftModel.giftCount);
        binding.vipwaitText.setText("" + giftModel.giftCount);
        // A uid of 0 selects the room anchor, whose nickname is used when anchor info exists;
        // other uids keep the nickname already held by the presenter.
        if (giftModel.targetUid == 0) {
            if (activity.anchorInfo != null) {
                giftModel.nickname = activity.anchorInfo.getNickname();
            }
        }
        binding.wheatText3.setText(abbreviateName(giftModel.nickname));
        binding.wheatText4.setText(giftModel.nickname);
        if (activity.roomInfo3 != null) {
            binding.wheatText.setText(formatBalanceText(activity.roomInfo3.getMoney()));
            binding.wheatText2.setText("" + activity.roomInfo3.getMoney());
        }
        // The switch starts from runwayEnabled, which onDisableResult updates after each toggle.
        binding.translucentLockSwitch.setChecked(runwayEnabled);
        binding.wheatText.setOnClickListener(clickListener);
        binding.wheatText2.setOnClickListener(clickListener);
        binding.vipImage.setOnClickListener(clickListener);
        binding.gridGapView2.setOnClickListener(clickListener);
        binding.wheatTitle.setOnClickListener(clickListener);
        binding.wheatText3.setOnClickListener(clickListener);
        binding.topMiddleLayout2.setOnClickListener(clickListener);
        binding.cancelText.setOnClickListener(clickListener);
        binding.goldButton.setOnClickListener(clickListener);
        binding.wheat_below_view.setOnClickListener(clickListener);
        binding.vipqiuText.setOnClickListener(clickListener);
        binding.topMiddleLayout3.setOnClickListener(clickListener);
        binding.middleImage.setOnClickListener(clickListener);
        binding.rightBagImage.setOnClickListener(clickListener);
        binding.rechargeImage.setOnClickListener(clickListener);
        binding.translucentLockSwitch.setOnClickListener(v -> onRunwayToggleClicked(v));
        ScreenUtils.resetScreenState(activity);
        // Tabs and pagers are wired before the dialog is shown, so they exist when it first lays
        // out.
        setupBackpackTabs(tabName);
        sendDialog.showDialogAt(activity, binding.getRoot(), 1.0F, Gravity.BOTTOM, -1, expandedPanelHeight, 0);
        // On dismiss the pending tab id and presenter selection are cleared. A cancel is tracked
        // unless a send just happened, the dismissal is announced, and the note view is released.
        sendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GiftPanel.this.pendingGiftId = 0;
                GiftPanel.this.giftModel.resetSelection();
                if (GiftPanel.this.giftSent) {
                    GiftPanel.this.giftSent = false;
                } else {
                    GiftPanel.this.trackGiftEvent("CancelSendGift");
                }
                GiftPanel.this.postDialogVisibility(true);
                GiftPanel.this.binding.mNoteView.release();
            }
        });
        // Announces the dialog: expandedPanelHeight if the banner view reports being shown,
        // basePanelHeight otherwise.
        postDialogVisibility(false);
    }

    /**
     * Rebuilds one dot per backpack page. One page or none leaves the group empty, and
     * TabPageListener then finds no children. With more pages, the dot for the pager's current
     * item is checked, which requires backpackPager to be set.
     */
    private void buildPageIndicator(Context context, final RadioGroup pageIndicator, int pageCount) {
        pageIndicator.removeAllViews();
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton radioButton = new RadioButton(context);
                Bitmap bmp = null;
                // A BitmapDrawable without a bitmap draws nothing, so the radio mark is hidden and
                // only the show_gift_radio background appears as the dot.
                radioButton.setButtonDrawable(new BitmapDrawable(context.getResources(), bmp));
                radioButton.setBackgroundResource(R.drawable.show_gift_radio);
                radioButton.setLayoutParams(indicatorParams);
                pageIndicator.addView(radioButton);
            }
            ((RadioButton) pageIndicator.getChildAt(backpackPager.getCurrentItem())).setChecked(true);
        }
    }

    /**
     * Ignores rapid repeat taps, then sends the switch's current state as 1 or 0. onDisableResult
     * later flips the switch and stores runwayEnabled.
     */
    private void onRunwayToggleClicked(View view) {
        if (Utils.isFastClick()) {
            return;
        }
        int runway = binding.translucentLockSwitch.isChecked() ? 1 : 0;
        giftModel.setGiftDisabled(runway);
    }

    /**
     * Handles the send-all confirmation; a declined dialog sends nothing. With useTotal, the
     * requested count exceeded what is owned, so the template is cleared and the whole
     * availableCount is sent. Otherwise the all marker -1 is replaced by availableCount, and any
     * other count is sent unchanged; giftCount -1 with availableCount 5 sends 5.
     */
    private void applyCountSelection(boolean useTotal, boolean confirm) {
        if (confirm) {
            int count = giftModel.giftCount;
            if (useTotal) {
                giftModel.templateId = 0;
                count = giftModel.availableCount;
            } else if (count == -1) {
                count = giftModel.availableCount;
            }
            sendGiftWithCount(count);
        }
    }

    /**
     * Handles a response relayed by TimerHandler: responses[0] is the message code and
     * responses[1] the response map. Every response dismisses the loading indicator and
     * unregisters the activity from the dispatcher. Only code 200058, the one requestGiftSend
     * uses, with status 0 and a data object goes further. The new money value is then stored on
     * the room info, and the panel is reopened with the response's type value, unless the activity
     * is exiting or has no room info.
     */
    private void onGiftSendResponse(Object... responses) {
        Utils.dismissLoading(activity);
        RequestDispatcher.unregisterActivity(activity);
        int responseCode = ((Integer) responses[0]).intValue();
        HashMap response = (HashMap) responses[1];
        if (response != null) {
            int status = ((Integer) response.get(NetConfig.StatusCodeKey)).intValue();
            if (responseCode != 200058 || status != 0) {
                return;
            }
            JSONObject dataObj = (JSONObject) response.get("data");
            if (dataObj != null) {
                int newBalance = dataObj.optInt("money");
                int panelType = ((Integer) response.get("type")).intValue();
                if (!activity.shouldExitActivity() && activity.roomInfo3 != null) {
                    activity.roomInfo3.setMoney(newBalance);
                    openGiftPanel(panelType);
                }
            }
        }
    }

    /**
     * Posts a DialogEvent only when the state changes. A dismissal is posted only after a show,
     * and it resets the stored height to 0. A show is posted unless the same height is already
     * showing, so moving between basePanelHeight and expandedPanelHeight posts again. The height
     * is expandedPanelHeight when the banner view is shown; otherwise, or before any binding
     * exists, it is basePanelHeight.
     */
    private void postDialogVisibility(boolean dismissed) {
        DialogEvent event;
        EventBus instance;
        if (dismissed) {
            if (!dialogShowing) {
                return;
            }
            dialogShowing = false;
            shownPanelHeight = 0;
            instance = EventBus.getDefault();
            event = new DialogEvent(DialogEvent.DialogEventType.DISMISS_DIALOG, new DialogEvent.DialogSize(0, -1));
        } else {
            int panelHeight = binding != null && binding.mBannerView.isShown() ? expandedPanelHeight : basePanelHeight;
            if (dialogShowing && shownPanelHeight == panelHeight) {
                return;
            }
            dialogShowing = true;
            shownPanelHeight = panelHeight;
            instance = EventBus.getDefault();
            event = new DialogEvent(DialogEvent.DialogEventType.SHOW_DIALOG, new DialogEvent.DialogSize(panelHeight, panelHeight));
        }
        instance.post(event);
    }

    /**
     * Shortens balances longer than six digits and hides vipImage, so a binding must exist. For
     * example, 1234567 becomes 123456... with the image gone, while 123456 stays as is and the
     * image shows.
     */
    private String formatBalanceText(int balance) {
        String balanceText = String.valueOf(balance);
        if (balanceText.length() > 6) {
            binding.vipImage.setVisibility(View.GONE);
            return balanceText.substring(0, 6) + "...";
        }
        binding.vipImage.setVisibility(View.VISIBLE);
        return balanceText;
    }

    /**
     * Wires both pagers to the current binding. The shop pager uses giftsByCategory, the backpack
     * pager uses bagGifts, and both report picks to giftItemCallback. All three touch targets
     * share touchListener, so any touch hides the note. The first tab is the one whose name equals
     * tabName, or 0 when tabName is empty or matches nothing.
     */
    private void setupBackpackTabs(String tabName) {
        backpackAdapter = new GiftPagerAdapter(giftModel.giftsByCategory, giftItemCallback);
        binding.slidingupPanel.setAdapter(backpackAdapter);
        backpackPager = (ViewPager) binding.getRoot().findViewById(R.id.backpack_view_pager);
        pagerAdapter = new NewGiftPanelPagerAdapter(activity, giftModel.bagGifts, "背包", giftItemCallback);
        backpackPager.setAdapter(pagerAdapter);
        pageIndicator = (RadioGroup) binding.getRoot().findViewById(R.id.backpack_radio_group);
        backpackPager.addOnPageChangeListener(new TabPageListener(pageIndicator));
        // Needs pageIndicator and backpackPager, which are found just above; updateEmptyState
        // likewise needs emptyView to be found first.
        refreshPageIndicator();
        emptyView = binding.getRoot().findViewById(R.id.ll_backpack_empty_view);
        updateEmptyState();
        PagerSlideGiftTab tabStrip = (PagerSlideGiftTab) binding.getRoot().findViewById(R.id.pager_slide_tab);
        tabStrip.setViewPager(binding.slidingupPanel, giftModel.tabs);
        tabStrip.setOnTabClickListener(tabIndex -> onGiftTabSelected(tabIndex));
        binding.slidingupPanel.setOnTouchListener(touchListener);
        backpackAdapter.setTouchListener(touchListener);
        backpackPager.setOnTouchListener(touchListener);
        int selectedIndex = 0;
        if (!TextUtils.isEmpty(tabName)) {
            for (int i = 0; i < giftModel.tabs.size(); i++) {
                if (tabName.equals(giftModel.tabs.get(i).getTabName())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // a pending gift id overrides the tab chosen by name
        if (pendingGiftId > 0) {
            for (int i = 0; i < giftModel.tabs.size(); i++) {
                if (pendingGiftId == giftModel.tabs.get(i).getTabId()) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        tabStrip.setSelectedPosition(selectedIndex);
    }

    /**
     * Ends the current combo banner at once; passing true also drops a queued countdown message,
     * so it cannot restart the progress.
     */
    private void resetBanner(boolean cancelPending) {
        if (cancelPending) {
            timerHandler.removeMessages(0);
        }
        onBannerFinished();
    }

    /**
     * Keeps the first three characters and appends two dots, so Alexander becomes Ale.. while Amy
     * is unchanged; name must not be null.
     */
    private String abbreviateName(String name) {
        return name.length() > 3 ? name.substring(0, 3) + ".." : name;
    }

    /**
     * Shows the gift bar with the count and icon, then restarts the countdown: any queued what 0
     * message is removed, and one with arg1 100 is sent, which TimerHandler steps down every 30
     * ms. BANNER_MANAGER_ITEM_CLICKABLE false is posted only when the bar was hidden, pairing with
     * the true posted in onBannerFinished.
     */
    private void startBanner(int count) {
        if (!activity.liveFragment.giftBarBg.isShown()) {
            activity.liveFragment.giftBarBg.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new NamedValue("BANNER_MANAGER_ITEM_CLICKABLE", false));
        }
        activity.liveFragment.giftCountText.setText("" + count);
        ImageLoadHelper.loadImage(activity, giftModel.giftImageUrl, activity.liveFragment.giftIcon);
        timerHandler.removeMessages(0);
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = 100;
        timerHandler.sendMessage(msg);
        activity.onEnterBackground();
    }

    /**
     * Asks before sending a whole stack. With customized true, the chosen count exceeds what is
     * owned, and the format gets giftCount, then availableCount. With false, the all count was
     * chosen, and it gets availableCount, then giftCount. The answer goes to applyCountSelection
     * with the same flag.
     */
    private void showSendAllConfirm(boolean customized) {
        String messageFormat;
        Object[] args;
        if (customized) {
            messageFormat = activity.getString(R.string.show_gift_backpack_customized_toast);
            args = new Object[]{giftModel.giftCount, giftModel.availableCount};
        } else {
            messageFormat = activity.getString(R.string.show_gift_backpack_all_in_toast);
            args = new Object[]{giftModel.availableCount, giftModel.giftCount};
        }
        String message = String.format(messageFormat, args);
        Utils.showConfirmDialog(activity, null, message,
                "取消", Utils.getColor(R.color.custom_dialog_negative_btn),
                "全部送出", Utils.getColor(R.color.custom_dialog_positive_btn),
                confirmed -> applyCountSelection(customized, confirmed), true);
    }

    /**
     * Closes both dialogs and sets giftSent, so dismiss listeners that read it afterwards do not
     * track a cancel. It then hands the count to the presenter.
     */
    private void sendGiftWithCount(int count) {
        dismissDialogs();
        markGiftSent();
        giftModel.sendGift(count);
    }

    /**
     * Opens the recipient picker when userPicker is true, or the count picker otherwise, anchored
     * to whichever of the two labels is shown. It does nothing when the list is empty or neither
     * label is shown. In backpack mode with a bag item chosen, availableCount is passed as
     * lastSelectedCount; otherwise -1 is passed.
     */
    private void showGiftCountPicker(boolean userPicker) {
        TextView anchor;
        if (userPicker) {
            if (giftModel.recentUsers.size() == 0) {
                return;
            }
            binding.confirmButton.setBackgroundResource(R.drawable.show_giftcount_pulldown);
            if (binding.wheatText3.isShown()) {
                anchor = binding.wheatText3;
            } else if (binding.wheatText4.isShown()) {
                anchor = binding.wheatText4;
            } else {
                anchor = null;
            }
        } else {
            if (giftModel.templates.size() == 0) {
                return;
            }
            binding.button2.setBackgroundResource(R.drawable.show_giftcount_pulldown);
            if (binding.vipqiuText.isShown()) {
                anchor = binding.vipqiuText;
            } else if (binding.vipwaitText.isShown()) {
                anchor = binding.vipwaitText;
            } else {
                anchor = null;
            }
        }
        if (anchor == null) {
            return;
        }
        int lastSelectedCount = -1;
        if (giftModel.backpackMode && giftModel.bagIndex != -1) {
            lastSelectedCount = giftModel.availableCount;
        }
        binding.mCountView.showPicker(userPicker, anchor, giftModel.backpackMode, lastSelectedCount);
    }

    /**
     * The last tab is the backpack: choosing it hides the shop pager and shows gridGapView, while
     * any other tab shows the shop pager at the same index. With 5 tabs, only index 4 sets
     * backpackMode.
     */
    private void onGiftTabSelected(int tabIndex) {
        selectedTabIndex = tabIndex;
        giftModel.backpackMode = tabIndex == giftModel.tabs.size() - 1;
        if (giftModel.backpackMode) {
            binding.slidingupPanel.setVisibility(View.GONE);
            binding.gridGapView.setVisibility(View.VISIBLE);
        } else {
            binding.slidingupPanel.setVisibility(View.VISIBLE);
            binding.gridGapView.setVisibility(View.GONE);
            binding.slidingupPanel.setCurrentItem(tabIndex);
        }
        trackGiftEvent("GiftTab");
    }

    /**
     * Divides backpack items by pageSize, rounding up: 17 items with pageSize 8 gives (17 + 7) / 8
     * = 3 pages, and 0 items gives 0 pages and no dots.
     */
    private void refreshPageIndicator() {
        int pageCount = (giftModel.bagGifts.size() + pageSize - 1) / pageSize;
        buildPageIndicator(activity, pageIndicator, pageCount);
    }

    /**
     * emptyView is null until setupBackpackTabs runs, so earlier calls do nothing. An empty
     * backpack shows the empty view and hides the pager and dots; any item reverses that.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            emptyView.setVisibility(VisibilityUtils.toVisibility(giftModel.bagGifts.size() == 0));
            backpackPager.setVisibility(VisibilityUtils.toVisibility(giftModel.bagGifts.size() > 0));
            pageIndicator.setVisibility(VisibilityUtils.toVisibility(giftModel.bagGifts.size() > 0));
        }
    }

    /**
     * Derives panel heights from dimension resources. The base height adds the bottom bar, tab row
     * and dot row to two paddings and two item rows. The banner is 90/734 of the screen width
     * minus two left margins, plus one margin: a 1080 px screen with a 20 px margin gives 1040 *
     * 90 / 734, about 127.6, plus 20, truncated to 147.
     */
    private void initSizes() {
        int columns = 4;
        int rows = 2;
        // Overwrites the static pageSize with 8 for all instances.
        pageSize = columns * rows;
        Resources resources = activity.getResources();
        float baseHeight = resources.getDimension(R.dimen.room_gift_bottom_bar_height)
                + resources.getDimension(R.dimen.room_gift_tab_height)
                + resources.getDimension(R.dimen.room_gift_radio_group_height);
        float verticalPadding = resources.getDimension(R.dimen.room_gift_vertical_padding);
        int verticalInset = 2;
        float itemHeight = resources.getDimension(R.dimen.room_gift_item_height);
        basePanelHeight = (int) (baseHeight + verticalPadding * verticalInset + itemHeight * verticalInset);
        float bannerWidth = Utils.getScreenWidth()
                - Utils.getAppResources().getDimension(R.dimen.room_gift_banner_left_margin) * verticalInset;
        float bannerAspect = 734.0f;
        float bannerPaddingBase = 90.0f;
        bannerHeight = (int) (bannerWidth * bannerPaddingBase / bannerAspect
                + Utils.getAppResources().getDimension(R.dimen.room_gift_banner_left_margin));
        expandedPanelHeight = basePanelHeight + bannerHeight;
    }

    /**
     * Both methods read from dataProvider, so setDataProvider must be called before openGiftPanel
     * or updateGiftInfo reaches them.
     */
    private HashMap<String, ArrayList<ShopGift>> getGiftsByTab() {
        return dataProvider.getGiftsByCategory();
    }

    private ArrayList<GiftTemplate> getBackpackItems() {
        return dataProvider.getGiftTemplates();
    }

    /**
     * Hides any open gift note and sets the flag the dismiss listeners check.
     */
    private void markGiftSent() {
        binding.mNoteView.hideNote();
        giftSent = true;
    }

    /**
     * Runs when the countdown reaches zero or a banner is reset. It hides the bar, re-enables
     * banner clicks, and clears the count text and progress. When the free_flower_switch
     * preference is on and the activity is not active, onLeaveBackground is also called.
     */
    public void onBannerFinished() {
        if (activity.liveFragment != null) {
            activity.liveFragment.giftBarBg.setVisibility(View.GONE);
            EventBus.getDefault().post(new NamedValue("BANNER_MANAGER_ITEM_CLICKABLE", true));
            activity.liveFragment.giftCountText.setText("");
            activity.liveFragment.liansongBar.setProgress(0);
        }
        if (PreferenceUtils.getLehaiOtherSwitch(activity, "free_flower_switch")) {
            if (!activity.active) {
                activity.onLeaveBackground();
            }
        }
    }

    /**
     * Queues request 200058 with the argument as its type parameter, passing timerHandler as the
     * handler; nonzero codes reaching that handler go to onGiftSendResponse.
     */
    public void requestGiftSend(int giftCount) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("type", giftCount);
        ServiceRequest request = new ServiceRequest(200058, params);
        activity.addTask(request, dataProvider.getContext(), timerHandler);
    }

    /**
     * Tracks combo state for the GiftView panel. A gift id different from the last one resets the
     * banner and drops its countdown. For the single-send ids, the template comes from the first
     * backpack item, which needs a non-empty list, and the shown count returns to 1. The tip is
     * shown whenever a GiftView exists.
     */
    public void updateGiftInfo(int giftId, int roomId, String giftName, String tipMessage, String desc, int price, View view, String extra) {
        if (currentGiftId != giftId) {
            resetBanner(true);
        }
        currentGiftId = giftId;
        // these gift ids can only be sent one at a time
        if (currentGiftId == 408 || currentGiftId == 410) {
            giftTemplateId = getBackpackItems().get(0).id;
            if (giftView != null) {
                giftPage = 1;
                giftView.setGiftCount("" + giftPage);
            }
        }
        if (giftView != null) {
            giftView.showLuckTip(tipMessage);
        }
    }

    /**
     * Must be set before openGiftPanel, requestGiftSend and updateGiftInfo run, since they use it
     * without a null check.
     */
    public void setDataProvider(RoomHost dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Clears recent recipients, asks the presenter to load the named tab and requests the balance.
     */
    public void refreshGiftTab(String tabName) {
        giftModel.resetRecentUsers();
        giftModel.sendGiftByType(tabName);
        giftModel.requestBalance();
    }

    /**
     * Like refreshGiftTab, but also stores pendingGiftId so the next setupBackpackTabs selects the
     * tab with that id.
     */
    public void refreshGiftTabAndSelect(String tabName, int pendingGiftId) {
        giftModel.resetRecentUsers();
        giftModel.sendGiftByType(tabName);
        giftModel.requestBalance();
        this.pendingGiftId = pendingGiftId;
    }

    /**
     * Like refreshGiftTab, but adds the recipient to recent users instead of clearing them.
     */
    public void refreshGiftTabWithRecord(String tabName, BaseUser recipient) {
        giftModel.addRecentUser(recipient);
        giftModel.sendGiftByType(tabName);
        giftModel.requestBalance();
    }

    /**
     * Posts a SHOW_DIALOG height directly: true gives basePanelHeight and false gives
     * expandedPanelHeight. It leaves dialogShowing alone, so postDialogVisibility may later post
     * the same state again.
     */
    public void postShowDialog(boolean visible) {
        int panelHeight = visible ? basePanelHeight : expandedPanelHeight;
        EventBus.getDefault().post(new DialogEvent(DialogEvent.DialogEventType.SHOW_DIALOG, new DialogEvent.DialogSize(panelHeight, panelHeight)));
    }

    /**
     * These checks run in order, and each one stops the send: no gift chosen; a priced gift while
     * the ArmyDialogs mode check returns true; sending to oneself; the all count -1, which asks
     * for confirmation or shows a message when nothing is owned; and a count larger than what is
     * owned, which asks for confirmation. A price that is empty or 0 skips the mode check. Only
     * after all checks is chat input hidden and the count sent.
     */
    public void sendSelectedGift() {
        if (giftModel.giftId == 0) {
            Utils.showToast(context, "请选择礼物！");
            return;
        }
        if (!StringUtils.isEmpty(giftModel.giftPrice) && !giftModel.giftPrice.equals("0") && ArmyDialogs.checkPatriarchalMode((Context) activity)) {
            return;
        }
        if (giftModel.targetUid == activity.currentUser.getUid()) {
            Utils.showToast(context, activity.getString(R.string.toast_text_anchor_send_gift_to_herself));
            return;
        }
        if (giftModel.giftCount == -1) {
            if (giftModel.availableCount > 0) {
                showSendAllConfirm(false);
            } else {
                Utils.showMessage("请选择礼物！");
            }
            return;
        }
        if (giftModel.availableCount > 0 && !giftModel.hasEnoughCount(giftModel.giftCount)) {
            showSendAllConfirm(true);
            return;
        }
        if (activity.inputFragment != null) {
            activity.inputFragment.hideChatInput();
        }
        sendGiftWithCount(giftModel.giftCount);
    }

    /**
     * Opens the GiftView panel for targetUid. If it is already showing for the same uid, nothing
     * happens; for another uid it is dismissed and rebuilt. Banner, template and current gift are
     * reset before loading. setLiveState receives the gift view height on show and 0 on dismiss.
     */
    public void openGiftPanel(int targetUid) {
        if (activity.isFinishing()) {
            return;
        }
        if (activity == null || activity.roomInfo3 == null) {
            return;
        }
        if (giftViewDialog != null && giftViewDialog.isShowing()) {
            if (this.targetUid == targetUid) {
                return;
            } else {
                giftViewDialog.dismiss();
            }
        }
        activity.hidePopupDialog();
        resetBanner(true);
        this.targetUid = targetUid;
        giftViewDialog = new PopupDialog();
        giftTemplateId = 0;
        ScreenUtils.resetScreenState(activity);
        currentGiftId = 0;
        giftView = new GiftView(dataProvider.getContext());
        giftView.updateMoneyAndReceiver(activity.roomInfo3.getMoney(), dataProvider.getUserInfo().getNickname());
        giftView.loadGifts(dataProvider.getInputFragment(), targetUid, pendingGiftsByTab, giftsByTab, getGiftsByTab(), dataProvider.getPropsByCategory(), dataProvider.getPendingAction());
        giftView.setClickListener(clickListener);
        // Switching tabs clears currentGiftId, so the next updateGiftInfo counts as a new gift;
        // tab index 1 also ends the banner.
        giftView.setGiftViewListener(new GiftView.GiftViewListener() {
            @Override
            public void onTabChanged(int tabIndex, int tabType) {
                GiftPanel.this.currentGiftId = 0;
                if (tabIndex == 1) {
                    GiftPanel.this.resetBanner(true);
                }
            }

            @Override
            public void onGiftSelected(String giftName) {
            }
        });
        activity.setLiveState(true, activity.getResources().getDimensionPixelSize(R.dimen.gift_view_height));
        giftViewDialog.showDialogWithStyle(activity, giftView, 1.0F, Gravity.BOTTOM, -1, -2, 0, R.style.dialog_transparent);
        // Tracks CancelSendGift with this panel's giftTemplateId unless giftSent is set, and
        // leaves the flag false either way.
        giftViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GiftPanel.this.activity.onFollowDialogDismiss();
                if (GiftPanel.this.giftSent) {
                    GiftPanel.this.giftSent = false;
                } else {
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Gift")
                            .withPage("RoomGift")
                            .withAction("CancelSendGift")
                            .withType(EventType.Click)
                            .withParam("roomId", Integer.valueOf(GiftPanel.this.activity.getRoomId()))
                            .withParam("giftId", Integer.valueOf(GiftPanel.this.giftModel.giftId))
                            .withParam("giftTemplateId", Integer.valueOf(GiftPanel.this.giftTemplateId))
                            .getEvent());
                }
                GiftPanel.this.activity.setLiveState(false, 0);
            }
        });
    }

    /**
     * Sends a click event with room, gift and the presenter's template id under the given action
     * name.
     */
    public void trackGiftEvent(String action) {
        Tracker.getInstance().track(TrackEventBuilder.create()
                .withCategory("Gift")
                .withPage("RoomGift")
                .withAction(action)
                .withType(EventType.Click)
                .withParam("roomId", Integer.valueOf(activity.getRoomId()))
                .withParam("giftId", Integer.valueOf(giftModel.giftId))
                .withParam("giftTemplateId", Integer.valueOf(giftModel.templateId))
                .getEvent());
    }

    /**
     * Closes whichever dialogs are showing; each dismiss runs that dialog's listener.
     */
    public void dismissDialogs() {
        if (giftViewDialog != null && giftViewDialog.isShowing()) {
            giftViewDialog.dismiss();
        }
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.dismiss();
        }
    }

    /**
     * Removes every Handler message, so the countdown and queued responses stop. It also closes
     * the GiftView panel and unregisters from the EventBus; the send dialog is not dismissed here.
     */
    public void onDestroy() {
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (giftViewDialog != null && giftViewDialog.isShowing()) {
            giftViewDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    public void clearGiftSelection() {
        giftModel.clearAllChecks();
    }

    public void hideSendDialog() {
        if (sendDialog != null && sendDialog.isShowing()) {
            sendDialog.dismiss();
        }
    }

    /**
     * Runs on the main thread. SHOW_DIALOG refreshes the stored currentGiftType and records
     * data.getGift() as a recent recipient. GIFT_CLICK treats data.getCount() as a tab index,
     * which must be in range, and stores that tab's name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftEvent(GiftEvent event) {
        GiftEvent.GiftData data = event.getData();
        switch (event.getType()) {
            case SHOW_DIALOG:
                refreshGiftTabWithRecord(currentGiftType, data.getGift());
                break;
            case INIT_GIFT_DATA:
                giftModel.loadGiftResources(DefaultResourceProvider.getInstance());
                break;
            case HIDE_DIALOG:
                hideSendDialog();
                break;
            case GIFT_CLICK:
                currentGiftType = giftModel.tabs.get(data.getCount()).getTabName();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the views of both dialogs and dispatched on view id.
     */
    class GiftClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Recharge targets stop when the mode check returns true. Otherwise chat input is
                // hidden, both dialogs close and the products screen opens.
                case R.id.bt_show_prop_bt:
                case R.id.iv_recharge:
                case R.id.iv_show_gift_recharge:
                case R.id.tv_show_gift_money:
                case R.id.tv_show_gift_recharge_tag:
                    if (ArmyDialogs.checkPatriarchalMode(context)) {
                        return;
                    } else {
                        if (activity != null && activity.inputFragment != null) {
                            activity.inputFragment.hideChatInput();
                        }
                        dismissDialogs();
                        ProductNavigator.openProducts(activity);
                        break;
                    }
                // Send buttons track SendGift, with the switch state, before sendSelectedGift runs
                // its checks, so the event is logged even when the send is refused. Reading the
                // switch requires a binding.
                case R.id.bt_show_send_bt:
                case R.id.bt_show_send_bt_def:
                    Tracker.getInstance().track(TrackEventBuilder.create()
                            .withCategory("Gift").withPage("RoomGift")
                            .withAction("SendGift").withType(EventType.Click)
                            .withParam("roomId", Integer.valueOf(activity.getRoomId()))
                            .withParam("giftId", Integer.valueOf(giftModel.giftId))
                            .withParam("status", Boolean.valueOf(binding.translucentLockSwitch.isChecked()))
                            .withParam("uid", Integer.valueOf(PreferenceUtils.loadUser(activity).getUid()))
                            .withParam("subtype", "直播间送礼")
                            .withParam("giftTemplateId", Integer.valueOf(giftTemplateId))
                            .getEvent());
                    sendSelectedGift();
                    break;
                case R.id.rl_gift_changeP_def:
                case R.id.tv_show_gift_personP:
                    showGiftCountPicker(true);
                    break;
                // The single-send ids force the first template and show a one-only tip instead of
                // opening the count picker.
                case R.id.rl_gift_count_def:
                case R.id.tv_show_giftcount:
                    if (giftModel.giftId == 408 || giftModel.giftId == 410) {
                        if (giftModel.templates != null && giftModel.templates.size() > 0) {
                            giftModel.templateId = giftModel.templates.get(0).id;
                        }
                        Utils.showToast(R.string.show_gift_num_one_tip);
                        break;
                    } else {
                        showGiftCountPicker(false);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    private class GiftActionCallback implements GiftCallback {
        @Override
        public void onBagExhausted() {
        }

        /**
         * The room balance is always stored. The labels are refreshed only while the send dialog
         * shows, and the recharge banner only when no gift is selected.
         */
        @Override
        public void onMoneyUpdated(int money) {
            if (activity.roomInfo3 != null) {
                activity.roomInfo3.setMoney(money);
            }
            if (sendDialog != null && sendDialog.isShowing()) {
                binding.wheatText.setText(formatBalanceText(money));
                binding.wheatText2.setText("" + money);
                if (giftModel.giftId == 0) {
                    binding.mBannerView.setRechargeBannerData(giftModel.userCharged);
                }
            }
        }

        /**
         * On success, the backpack empty state, pages and dots follow the new item list, and with
         * no gift selected the banner is reset and hidden. On failure, the send dialog is rebuilt
         * for the same recipient, with note used as the tab name.
         */
        @Override
        public void onGiftSent(boolean success, String note) {
            if (success) {
                updateEmptyState();
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                    refreshPageIndicator();
                }
                if (giftModel.giftId == 0) {
                    binding.mBannerView.setRechargeBannerData(giftModel.userCharged);
                    binding.mBannerView.hideBanner();
                }
            } else {
                showSendDialog(giftModel.targetUid, note);
            }
        }

        /**
         * Starts the countdown bar with the count just sent.
         */
        @Override
        public void onSendFinished() {
            startBanner(giftModel.giftCount);
        }

        /**
         * Flips the switch, replaces any visible toast with a short one stating the new state, and
         * stores that state in runwayEnabled, which the next send dialog applies.
         */
        @Override
        public void onDisableResult(int status) {
            binding.translucentLockSwitch.setChecked(!binding.translucentLockSwitch.isChecked());
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(context, "", 0);
            toast.setText(binding.translucentLockSwitch.isChecked() ? "送礼上跑道" : "送礼不上跑道");
            toast.show();
            runwayEnabled = binding.translucentLockSwitch.isChecked();
        }

        /**
         * A presenter refresh ends the banner and drops its countdown.
         */
        @Override
        public void onGiftRefresh() {
            resetBanner(true);
        }
    }

    /**
     * Applies banner text only while the send dialog shows; results arriving for a closed dialog
     * are dropped.
     */
    public class BannerCallback {
        public void onGiftBanner(ItemText bannerText) {
            if (sendDialog != null && sendDialog.isShowing()) {
                binding.mBannerView.setGiftBannerData(bannerText);
            }
        }
    }

    // what == 0 drives the banner progress countdown; other codes are request responses
    private static class TimerHandler extends Handler {
        WeakReference<GiftPanel> ownerRef;

        TimerHandler(WeakReference<GiftPanel> ownerRef) {
            this.ownerRef = ownerRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // The panel may already have been collected; messages after that are ignored.
            if (ownerRef.get() == null) {
                return;
            }
            if (msg.what != 0) {
                ownerRef.get().onGiftSendResponse(msg.what, msg.obj, msg.arg1);
            } else {
                // While the gift bar is hidden, the same remaining value is reposted every 30 ms
                // with progress 100 - (remaining - 1), so the countdown waits. While it is shown,
                // each step decrements: remaining 100 shows 0, remaining 1 shows 99, and 0 ends
                // the banner, about 3 s after the start.
                final int remaining = msg.arg1;
                if (ownerRef.get().activity.liveFragment.giftBarBg == null
                        || !ownerRef.get().activity.liveFragment.giftBarBg.isShown()) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = remaining;
                    ownerRef.get().activity.liveFragment.liansongBar.setProgress(100 - (remaining - 1));
                    sendMessageDelayed(message, 30);
                } else if (remaining > 0) {
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = remaining - 1;
                    sendMessageDelayed(message, 30);
                    ownerRef.get().activity.liveFragment.liansongBar.setProgress(100 - remaining);
                } else {
                    ownerRef.get().onBannerFinished();
                }
            }
        }
    }

    /**
     * Handles a gift picked in either pager. A pick of the same gift id, in the same mode and tab,
     * is ignored. Otherwise the note is shown, the adapters are refreshed, the presenter records
     * the selection, and the banner for the new gift is loaded.
     */
    private class GiftItemCallback implements LiveRoomCallback {
        @Override
        public void onRoomAction(View view, String giftName, String imageUrl, int giftId, String price, int subcategory, int bannerTemplateId, int giftNum, String category, String note, boolean fromBag, int position, String bagGiftId) {
            if (fromBag == giftModel.backpackMode && giftId == giftModel.giftId && lastSelectedTab == selectedTabIndex) {
                return;
            }
            binding.mNoteView.showNote(view, note, position);
            // -1 is the all count; a shop pick resets it to 1 on both labels.
            if (!fromBag && giftModel.giftCount == -1) {
                giftModel.giftCount = 1;
                binding.vipqiuText.setText("1");
                binding.vipwaitText.setText("1");
            }
            // The backpack adapter refreshes when the pick came from the bag or the backpack tab
            // is active. The shop adapter, for the previous pick's tab, refreshes unless both
            // point to the bag.
            if (fromBag || giftModel.backpackMode) {
                pagerAdapter.notifyDataSetChanged();
            }
            if (!fromBag || !giftModel.backpackMode) {
                backpackAdapter.refreshAdapters(giftModel.tabs.get(lastSelectedTab).getTabName(), category);
            }
            giftModel.selectGift(category, giftId, imageUrl, price, subcategory, giftName, fromBag, position, bagGiftId, giftNum);
            // Checked after selectGift, so it sees the new gift id; the single-send ids force
            // count 1 and the first template.
            if (giftModel.giftId == 408 || giftModel.giftId == 410) {
                if (giftModel.templates != null && giftModel.templates.size() > 0) {
                    giftModel.templateId = giftModel.templates.get(0).id;
                }
                if (binding.vipqiuText != null) {
                    giftModel.giftCount = 1;
                    binding.vipqiuText.setText("1");
                }
            }
            giftBanner.loadBanner(giftModel.giftId, bannerTemplateId);
            trackGiftEvent("Gift");
            if (!TextUtils.isEmpty(imageUrl)) {
                imageLoader.displayImage(imageUrl, binding.middleImage);
                binding.middleImage.setVisibility(View.VISIBLE);
            }
            // Stored last, so the repeat check above compares against the previous pick's tab.
            lastSelectedTab = selectedTabIndex;
        }
    }

    private class GiftCountCallback implements GiftCountAndUserView.CountUserCallback {
        /**
         * true turns the recipient arrow, confirmButton, up and false turns the count arrow,
         * button2, up, mirroring the pulldown set in showGiftCountPicker.
         */
        @Override
        public void onPickerToggled(boolean showing) {
            (showing ? binding.confirmButton : binding.button2)
                    .setBackgroundResource(R.drawable.show_giftcount_pullup);
        }

        @Override
        public void onCountChanged(int count) {
            giftModel.giftCount = count;
        }

        /**
         * Sets the recipient for the next send and updates both name labels.
         */
        @Override
        public void onUserChanged(int uid, String nickname) {
            binding.wheatText3.setText(abbreviateName(nickname));
            binding.wheatText4.setText(nickname);
            giftModel.targetUid = uid;
        }

        /**
         * -1 is the all marker and shows ALL_COUNT_LABEL; sendSelectedGift asks for confirmation
         * before sending it.
         */
        @Override
        public void onCountAndUserChanged(int templateId, int count) {
            giftModel.templateId = templateId;
            giftModel.giftCount = count;
            String label = count == -1 ? GiftCountAndUserView.ALL_COUNT_LABEL : "" + count;
            binding.vipqiuText.setText(label);
            binding.vipwaitText.setText(label);
        }

        /**
         * Applies only while the send dialog shows; it also closes the picker.
         */
        @Override
        public void onPanelVisibilityChanged(int visibility) {
            if (sendDialog != null && sendDialog.isShowing()) {
                sendDialog.getContentView().setVisibility(visibility);
                binding.mCountView.hidePicker();
            }
        }
    }

    private class TouchListener implements View.OnTouchListener {
        /**
         * Returns false, so touches still reach the pagers for scrolling and clicks; it only hides
         * the note.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            binding.mNoteView.hideNote();
            return false;
        }
    }

    private class TabPageListener extends ViewPager.SimpleOnPageChangeListener {
        private RadioGroup indicator;

        public TabPageListener(RadioGroup indicator) {
            this.indicator = indicator;
        }

        /**
         * Moves the checked dot with the backpack page. The modulo keeps the index within the dot
         * count, and with one page there are no dots, so nothing is checked.
         */
        @Override
        public void onPageSelected(int position) {
            if (indicator.getChildCount() > 0) {
                ((RadioButton) indicator.getChildAt(position % indicator.getChildCount())).setChecked(true);
            }
        }
    }
}
