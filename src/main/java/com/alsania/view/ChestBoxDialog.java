/*
 * Builds and runs the treasure-box panel of a live audio room: a paged grid of box items, eight
 * per page, taken from the host activity, with one dot per page marking the visible page. A click
 * is routed by the item's type. Native-code items toggle local or room settings through
 * confirmation dialogs, or open the prop and ticket sub-dialogs. Interaction items download or
 * enter a game, and H5 items open a web page. Server replies come back through HTTP listeners or
 * through a Handler that forwards to handleResponse, while EventBus events update per-game
 * download progress. Many actions end by calling bindViews again, so createView must run first to
 * set dialogView, and unregister must be called to stop EventBus delivery.
 */
package com.alsania.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.StatusResult;
import com.alsania.domain.UserInfo;
import com.alsania.domain.event.FlyScreenEvent;
import com.alsania.domain.game.GameType;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.ChestBoxPagerAdapter;
import com.alsania.show.bean.ShowInfo;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.event.CodeArgsEvent;
import com.alsania.show.event.TaggedArgsEvent;
import com.alsania.show.utils.GameTicketView;
import com.alsania.show.utils.download.GameResourceDownloader;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.prop.PropNumberPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Holds the host activity plus state shared by the pager, the click routing, the Handler and the
 * EventBus subscribers. All of that runs on the main thread.
 */
public class ChestBoxDialog {

    private int userRole;
    /**
     * Guards requestPropList so only one prop-list request is in flight at a time. The listener
     * clears it only when the activity is still present and not exiting.
     */
    private boolean requesting;

    /**
     * Root view from createView. It stays null until createView has run, and callbacks pass it to
     * bindViews to rebuild the grid after a setting changes.
     */
    private View dialogView;
    private AudioShowActivity activity;
    private Context appContext;
    private UserInfo userManager;
    private UserLoginPrefs sessionHelper;
    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    private RadioGroup.LayoutParams itemLayoutParams;

    // 游戏和功能列表
    private ArrayList<BoxItemBean> boxItems = new ArrayList<BoxItemBean>();
    /**
     * Recreated together with propDialog on each showPropDialog call. applyPropList writes into it
     * only while that dialog is showing.
     */
    private PropNumberPanel propPanelAdapter;

    /**
     * Rebuilt on every bindViews call. It holds the same boxItems list that the EventBus handlers
     * index into.
     */
    private ChestBoxPagerAdapter pagerAdapter;
    /**
     * Ceiling of item count divided by eight, computed in bindViews. The page listener uses it as
     * a modulus for the indicator index.
     */
    private int pageCount = 0;
    /**
     * Updated by PageChangeListener. bindViews reapplies it so a rebuild keeps the user on the
     * same page.
     */
    private int currentPage = 0;

    /**
     * Recreated on every showTicketDialog call. The ticket reply and the TaggedArgsEvent handler
     * act on it only while it is showing.
     */
    private PopupDialog ticketDialog;
    private DialogWrapper propDialog;
    /**
     * Created once, on the first ticket request, and then reused inside each new ticketDialog.
     */
    private GameTicketView ticketPanel;


    public ChestBoxDialog(AudioShowActivity ctx) {
        super();
        activity = ctx;
        appContext = activity.getApplicationContext();
        userManager = PreferenceUtils.loadUser(appContext);
        sessionHelper = UserLoginPrefs.getInstance();

        EventBus.getDefault().register(this);
    }

    /**
     * Finds an item by comparing each item's gameCode, as a string, with the event's code string;
     * for example, gameCode 58 matches "58". The returned position also gives the page (i / 8) and
     * the cell on that page (i % 8). It returns -1 when nothing matches.
     */
    private int indexOfGame(String gamecode) {
        if (boxItems != null) {
            for (int i = 0; i < boxItems.size(); i++) {
                if (("" + boxItems.get(i).gameCode).equals(gamecode))
                    return i;
            }
        }
        return -1;
    }

    /**
     * Adds one dot per page only when there are two or more pages, so a single page or an empty
     * list shows no dots. Setting a blank BitmapDrawable as the button hides the radio circle, so
     * only the background selector shows. itemLayoutParams must already be set, which bindViews
     * does first.
     */
    private void addIndicators(int count) {
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = new RadioButton(appContext);
                radioButton.setButtonDrawable(new BitmapDrawable());
                radioButton.setBackgroundResource(R.drawable.show_chestbox_radio);
                radioButton.setLayoutParams(itemLayoutParams);
                indicatorGroup.addView(radioButton);
            }
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Rebuilds the whole grid from current activity state. If roomInfo is null it returns before
     * touching any view, which leaves the previous content in place.
     */
    private void bindViews(View parent) {
        if (activity.roomInfo == null)
            return;
        // 绑定视图
        viewPager = parent.findViewById(R.id.vp_show_gift_scroll);
        indicatorGroup = parent.findViewById(R.id.radioGroup);

        // Each dot is a 5dp square with a 5dp right margin as its gap. The params object is shared
        // by every dot added in addIndicators.
        itemLayoutParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(appContext, 5), DensityUtils.dip2px(appContext, 5));
        itemLayoutParams.rightMargin = DensityUtils.dip2px(appContext, 5);
        userRole = activity.roomInfo.getRole();
        // Clears the old dots first, because bindViews is called again after toggles; otherwise
        // each rebuild would append another set of dots.
        indicatorGroup.removeAllViews();

        // 设置数据源
        boxItems.clear();
        // Runs after boxItems is cleared, so repeated rebuilds do not duplicate entries.
        loadBoxItems();
        // Ceiling division by eight cells per page. For example, 17 items give 17 / 8 = 2 with
        // remainder 1, so 3 pages, while 16 items give exactly 2. An empty list gives 0 pages.
        pageCount = boxItems.size() % 8 == 0 ? boxItems.size() / 8 : (boxItems.size() / 8) + 1;
        addIndicators(pageCount);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Passes onItemClicked as the adapter's click callback through a method reference matching
        // ChestItemListener.
        pagerAdapter = new ChestBoxPagerAdapter(activity, boxItems, this::onItemClicked);
        viewPager.setAdapter(pagerAdapter);
        // Restores the last selected page after a rebuild instead of jumping back to the first
        // page.
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this dialog.
     * toggleAnonymous, the prop panel and showTicketDialog all hand it over, so replies arrive
     * here with the request code in what, the response map in obj and arg1 forwarded as
     * responseCode.
     */
    private Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) { // handle message
            if (messageHandler == null)
                return;
            handleResponse(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Acts on an interaction item by its downloadState. At 0 it marks the item as 1, redraws its
     * cell, starts the download and leaves the popup open. At 1 it ignores the click. At 2 it
     * enters or resumes a game. Any state other than 0 or 1 ends by hiding the popup.
     */
    private void handleItemAction(BoxItemBean item) {

        switch (item.downloadState) {
            case 0:
                item.downloadState = 1;

                // Uses the pager child at the current page index as the page that holds the
                // clicked cell. The cell position is the item's list index modulo eight; for
                // example, index 10 becomes cell 2.
                View view = viewPager.getChildAt(currentPage);
                if (view instanceof RecyclerView) {
                    RecyclerView gvGift = (RecyclerView) view;
                    gvGift.getAdapter().notifyItemChanged(boxItems.indexOf(item) % 8);
                }
                GameResourceDownloader.getInstance().download(item, activity.getRoomId(), false, true);
                return;
            case 1:
                return;
            default:
                break;
        }

        switch (item.downloadState) {
            case 2:
                // When a game mode is already active, the same game code resumes that game through
                // pauseLiveShow, while a different code only shows a warning prompt. With no
                // active game, the clicked game is entered.
                if (activity.gameMode != GameType.NONE) {
                    if (activity.gameCode == item.gameCode) { // 回到游戏界面
                        activity.pauseLiveShow();
                    } else {
                        Utils.showPromptDialog(activity, Utils.getString(R.string.prompt), "您还有游戏未结束！", "",
                                Utils.getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive_btn), null, true);
                    }
                } else {
                    activity.enterGame(item.gameCode);
                }

                break;
        }

        activity.hidePopupWindow();
    }

    /**
     * Callback for the open-poster confirmation. A declined dialog does nothing. A confirmed one
     * sends the poster request and logs a click with an empty status.
     */
    private void onPosterConfirm(BoxItemBean item, TextView tvAction, ImageView ivAction, boolean confirmable) {
        if (confirmable) {
            requestPoster(item, tvAction, ivAction);
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("TreasureBox")
                    .withPage("TreasureBoxPage")
                    .withAction("Poster")
                    .withType(EventType.Click)
                    .withParam("roomId", activity.getRoomId())
                    .withParam("status", "")
                    .getEvent());
        }
    }

    /**
     * Callback for the close-poster confirmation. It sends the same request as onPosterConfirm but
     * logs the status "off".
     */
    private void onPosterDecline(BoxItemBean item, TextView tvAction, ImageView ivAction, boolean confirmable) {
        if (confirmable) {
            requestPoster(item, tvAction, ivAction);
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("TreasureBox")
                    .withPage("TreasureBoxPage")
                    .withAction("Poster")
                    .withType(EventType.Click)
                    .withParam("roomId", activity.getRoomId())
                    .withParam("status", "off")
                    .getEvent());
        }
    }

    /**
     * Asks the server to set poster display to the opposite of activity.isLiveStarted; for
     * example, when it is false the request sends true. The StatusResult parser turns the reply
     * into a map, which applyPosterResult applies to the activity and to the clicked cell's icon
     * and label.
     */
    private void requestPoster(final BoxItemBean item, final TextView tvAction, final ImageView ivAction) {
        RequestParams params = new RequestParams();
        params.putParam("type", 15);
        params.putParam("roomposter_display", Boolean.valueOf(!activity.isLiveStarted));
        String url = BaseHttpRequest.transform(NetConfig.RoomSettingPath, 0);
        StatusResult parser = new StatusResult();
        new BaseHttpRequest(url, params, parser, appContext).executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                HashMap<Object, Object> m = (HashMap<Object, Object>) result;
                applyPosterResult(m, item, tvAction, ivAction);
            }

        });
    }

    /**
     * Uses the result only when it arrived as a JSONObject. Its text is parsed again for a
     * prop_list map, and the map is applied only when it is non-empty and propDialog is still
     * showing, so a reply that arrives after the dialog closed is dropped.
     */
    private void applyPropList(Object result) {
        if (result instanceof JSONObject) {
            HashMap<Object, Object> m = com.alsania.net.ResponseParser.parsePropList(result.toString());
            if (m != null && m.containsKey("prop_list")) {
                LinkedHashMap propMap = (LinkedHashMap) m.get("prop_list");
                if (propMap != null && propMap.size() > 0 && propDialog != null && propDialog.isShowing())
                    propPanelAdapter.setPropData(propMap);
            }
        }
    }

    /**
     * A status of 0 flips activity.isLiveStarted locally, to match the value requestPoster sent,
     * and refreshes the activity. The clicked cell's icon and label change only when the item has
     * appearances. The server message is shown as a toast on success and on failure.
     */
    private void applyPosterResult(HashMap<Object, Object> m, BoxItemBean item, TextView tvAction, ImageView ivAction) {
        if (m == null)
            return;
        int code = (Integer) m.get(NetConfig.StatusCodeKey);
        final String msg = (String) m.get(NetConfig.MessageKey);
        if (code == 0) {
            activity.isLiveStarted = !activity.isLiveStarted;
            activity.refreshPosterState();
            if (item.appearances.size() != 0) {
                if (activity.isLiveStarted) {
                    ivAction.setImageResource(R.drawable.liveshow_poster_open);
                    tvAction.setText(activity.getString(R.string.chestbox_item_army_poster_close));
                } else {
                    ivAction.setImageResource(R.drawable.liveshow_poster_close);
                    tvAction.setText(activity.getString(R.string.chestbox_item_army_poster_show));
                }
            }
        }
        Utils.showToast(activity, msg);
    }

    /**
     * Every reply first dismisses the loading indicator and unregisters the activity from
     * RequestDispatcher. A success for 20004 with action 55, which toggleAnonymous sends, flips
     * the anonymous flag. A success for 20116 fills the ticket panel. Other successes return
     * silently, except 20111, which falls through to the final toast. The failure 20111 with -300
     * opens a dialog, and other failures show a toast.
     */
    private void handleResponse(final int requestCode, final Object response, final int responseCode) {
        Utils.dismissLoading(activity);
        RequestDispatcher.unregisterActivity(activity);
        HashMap<Object, Object> m = (HashMap<Object, Object>) response;
        if (m == null)
            return;
        int code = (Integer) m.get(NetConfig.StatusCodeKey);
        String msg = (String) m.get(NetConfig.MessageKey);
        if (code == 0) {
            if (requestCode == 20004) {
                int action = (Integer) m.get("action");
                // Only replies carrying action 55, the action toggleAnonymous sends, are applied;
                // any other action is ignored without a toast.
                if (action != 55)
                    return;
                if (activity.roomInfo == null) return;
                Utils.showToast(appContext, msg);
                // Flips the local anonymous flag to mirror the server change. The anonymous name
                // is stored only when switching to 1, and the rebind then redraws item 17's
                // displayState.
                if (activity.roomInfo.getAnonymous() == 1) {
                    activity.roomInfo.setAnonymous(0);
                } else {
                    activity.roomInfo.setAnonymous(1);
                    activity.roomInfo.setAnonymousName((String) m.get("anonyname"));
                }
                bindViews(dialogView);
                return;
            }
            // A success for 20111 skips this block and reaches the toast at the end; a success for
            // any other code returns here.
            if (requestCode != 20111) {
                if (requestCode == 20116) {
                    // The ticket list is applied only while ticketDialog is showing. Otherwise the
                    // reply is dropped silently by the return below.
                    List list = (List) m.get("ticket");
                    if (ticketDialog != null && ticketDialog.isShowing()) {
                        ticketPanel.setTickets(list);
                        return;
                    }
                }
                return;
            }
        } else if (requestCode == 20111 && code == -300) {
            // The positive button opens the product screen through ProductNavigator; it does
            // nothing on decline and ignores fast repeat taps.
            Utils.showCustomDialog(activity, null, msg, activity.getString(R.string.negative), activity.getResources().getColor(R.color.custom_dialog_negative), activity.getString(R.string.get_money_free), activity.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                @Override
                public void userAction(boolean isSuccess) {
                    if (isSuccess) {
                        if (Utils.isFastDoubleClick())
                            return;
                        ProductNavigator.openProducts(activity);
                    }
                }
            }, true);
            return;
        }
        // Reached for a successful 20111 reply and for every failure not handled above.
        Utils.showToast(appContext, msg);
    }

    // 加载宝箱 配置数据
    private void loadBoxItems() {
        // Copies the enabled entries of activity.boxItems into boxItems and gives each a
        // displayState of 1 or 2 based on current settings. A null or empty source leaves boxItems
        // empty and skips the download state update.
        if (activity.boxItems == null || activity.boxItems.size() <= 0) {
            return;
        }

        for (int i = 0; i < activity.boxItems.size(); i++) {
            int key = activity.boxItems.get(i).codeKey;
            boolean isRoom = activity.boxItems.get(i).enabled;
            // This is the same object held in the activity's list, so the displayState set below
            // also changes the activity's entry.
            BoxItemBean boxItem = activity.boxItems.get(i);

            // Defaults every item to 1; the cases below set 2 where their setting is on.
            boxItem.displayState = 1;

            // Items whose enabled flag is false are never added to the grid.
            if (isRoom) {
                switch (key) {
                    case 12: //大礼物特效
                        if (PreferenceUtils.isGiftEffectShown(userManager.getUserId()))
                            boxItem.displayState = 2; //open mode
                        else
                            boxItem.displayState = 1;
                        break;
                    case 13: //进场特效
                        if (PreferenceUtils.isVehicleEffectShown(userManager.getUserId()))
                            boxItem.displayState = 2; //open mode
                        else
                            boxItem.displayState = 1;
                        break;
                    case 17: //匿名模式
                        // The anonymous mapping is inverted compared with the other switches: a
                        // room anonymous value of 1 gives state 1, and any other value gives 2.
                        if (activity.roomInfo.getAnonymous() == 1)
                            boxItem.displayState = 1;
                        else
                            boxItem.displayState = 2;
                        break;
                    case 24://房间海报
                        if (activity.isLiveStarted)
                            boxItem.displayState = 2;
                        else
                            boxItem.displayState = 1;
                        break;
                    case 1:
                        // Key 1 is listed only while activity.active is false, and key 4130 only
                        // while it is true. The continue statements skip the add at the end of the
                        // loop.
                        if (!activity.active)
                            break;
                        else
                            continue;
                    // Keys 4, 18 and 4127 are always skipped, so they never appear in the grid.
                    case 4:
                    case 18:
                    case 4127:
                        continue;
                    case 4128://全服飞屏
                        if (activity.canShow) {
                            boxItem.displayState = 2; //open mode
                        } else {
                            if (!activity.canShow) {
                                boxItem.displayState = 1;
                            }
                        }
                        break;
                    case 4130:
                        if (activity.active)
                            break;
                        else
                            continue;
                    default:
                        break;
                }
                boxItems.add(boxItem);
            }
        }

        // Hands the filtered list to GameResourceDownloader before bindViews builds the adapter,
        // so download states are set before the cells are drawn.
        GameResourceDownloader.getInstance().updateDownloadStates(boxItems);
    }

    // 启用/禁用匿名
    private void toggleAnonymous() {
        // Requests the opposite of the current anonymous value; for example, 0 becomes 1. The
        // reply returns through messageHandler as code 20004, and the local flag changes only
        // there, after the server succeeds.
        int def_anonymous = activity.roomInfo.getAnonymous() == 0 ? 1 : 0;
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", activity.getRoomId());
        params.put("action", 55);
        params.put("def_anonymous", def_anonymous);
        ServiceRequest request = new ServiceRequest(20004, params);
        activity.addTask(request, this.appContext, this.messageHandler);
    }

    /**
     * Closes any prop dialog still showing, then builds a new wrapper and a new panel. The panel
     * shares messageHandler. The dialog sits at the bottom and is 328dp tall. Closing it tells the
     * activity through onFollowDialogDismiss, and the prop list is fetched afterwards.
     */
    private void showPropDialog() {
        if (propDialog != null && propDialog.isShowing()) {
            propDialog.dismiss();
        }

        propDialog = new DialogWrapper();
        propPanelAdapter = new PropNumberPanel(activity, propDialog, messageHandler);
        propDialog.showDialogWithStyle(activity, propPanelAdapter.createView(), 1, Gravity.BOTTOM, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(activity, 328), 0, R.style.dialog_transparent);
        propDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onFollowDialogDismiss();
            }

        });

        requestPropList();
    }

    private void requestPropList() {
        // The requesting flag makes repeat calls no-ops while a fetch is pending.
        if (requesting)
            return;
        activity.hidePopupDialog();
        requesting = true;
        RequestParams params = new RequestParams();
        String url = BaseHttpRequest.transform(NetConfig.ProfileInfoPath, 1);
        ResponseParser responseParser = new ResponseParser(1);
        // Uses the application-wide context for the request. The listener drops the result if the
        // activity is gone or exiting, and in that case requesting is left set.
        new BaseHttpRequest(url, params, responseParser, ShowSelfApp.getInstance().getApplicationContext()).executeGet(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                if (activity == null || activity.shouldExitActivity())
                    return;
                requesting = false;
                applyPropList(result);
            }

        });
    }

    /**
     * Reuses the ticket panel but always creates a new PopupDialog, closing any one still showing.
     * The dialog is full width (-1 is MATCH_PARENT) and 320dp tall at the bottom. The 20116
     * request for the user's tickets is then answered in handleResponse.
     */
    private void showTicketDialog() {
        if (ticketPanel == null)
            ticketPanel = new GameTicketView(activity);
        if (ticketDialog != null && ticketDialog.isShowing())
            ticketDialog.dismiss();
        ticketDialog = new PopupDialog();
        ticketDialog.showDialogWithStyle(activity, ticketPanel.getView(), 1, Gravity.BOTTOM, -1, DensityUtils.dip2px(activity, 320), 0, R.style.dialog_transparent);
        ticketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.onFollowDialogDismiss();
            }

        });

        HashMap<Object, Object> params = new HashMap<>();
        params.put("uid", userManager.getUserId());
        ServiceRequest request = new ServiceRequest(20116, params);
        RequestDispatcher.startRequest(request, activity, messageHandler);
    }

    /**
     * Must be called before any action that calls bindViews(dialogView). It inflates with the
     * application context and no parent, so the caller attaches the returned view itself.
     */
    public View createView() {

        dialogView = View.inflate(appContext, R.layout.show_chestbox_dialog, null);
        bindViews(dialogView);
        return dialogView;
    }

    /**
     * Click callback for a grid cell. It passes the cell's label and icon views so handlers can
     * update them after a request finishes.
     */
    public interface ChestItemListener {
        void onChestItemClicked(BoxItemBean item, TextView tvAction, ImageView ivAction);
    }


    /**
     * Ignores fast repeat clicks, then routes by item.type. For native items, keys 12, 13, and 24
     * while the poster is on fill in the shared confirmation dialog shown at the end. Every other
     * native key handles its own action and returns, and unlisted keys go to the input fragment.
     */
    public void onItemClicked(final BoxItemBean item, final TextView tvAction, final ImageView ivAction) {
        if (Utils.isFastDoubleClick())
            return;
        if (item.type.equals("NativeCode")) {
            String title = "";
            String note = "";
            String negative = "";
            int negativeColor = 0;
            String positive = "";
            int positiveColor = 0;
            AudioShowActivity context = null;
            UserActionListener listener = null;
            if (item.codeKey == 12) { //大礼物特效
                activity.hidePopupWindow();
                // The current state is read once when the item is clicked. The listener saves its
                // inverse and rebinds, so the cell shows the new state.
                boolean isOn = PreferenceUtils.isGiftEffectShown(userManager.getUserId());
                title = isOn ? activity.getString(R.string.gift_effects_close_title) : activity.getString(R.string.gift_effects_open_title);
                note = isOn ? activity.getString(R.string.gift_effects_close_note) : activity.getString(R.string.gift_effects_open_note);
                final int tip = isOn ? R.string.gift_effects_close_succeed_note : R.string.gift_effects_open_succeed_note;
                context = activity;
                negative = activity.getString(R.string.negative);
                negativeColor = activity.getResources().getColor(R.color.custom_dialog_negative);
                positive = activity.getString(R.string.positive);
                positiveColor = activity.getResources().getColor(R.color.custom_dialog_positive);
                listener = new UserActionListener() {

                    @Override
                    public void userAction(boolean isSuccess) {
                        if (isSuccess) {
                            if (isOn) {
                                // The remove-animation dispatch runs only when turning the effect
                                // off.
                                activity.dispatchRemoveAnimation(1);
                                Tracker.getInstance().track(TrackEventBuilder.create()
                                        .withCategory("TreasureBox")
                                        .withPage("TreasureBoxPage")
                                        .withAction("Effect")
                                        .withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId())
                                        .withParam("Effect", "giftEffect")
                                        .withParam("status", "")
                                        .getEvent());
                            } else {
                                Tracker.getInstance().track(TrackEventBuilder.create()
                                        .withCategory("TreasureBox")
                                        .withPage("TreasureBoxPage")
                                        .withAction("Effect")
                                        .withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId())
                                        .withParam("Effect", "giftEffect")
                                        .withParam("status", "")
                                        .getEvent());
                            }
                            PreferenceUtils.saveGiftEffectSwitch(userManager.getUserId(), !isOn);
                            Utils.showToastRes(appContext, tip);
                            bindViews(dialogView);
                        }
                    }
                };
            } else if (item.codeKey == 13) {//进场特效
                activity.hidePopupWindow();
                boolean isOn = PreferenceUtils.isVehicleEffectShown(userManager.getUserId());
                title = isOn ? activity.getString(R.string.vehicle_effects_close_title) : activity.getString(R.string.vehicle_effects_open_title);
                note = isOn ? activity.getString(R.string.vehicle_effects_close_note) : activity.getString(R.string.vehicle_effects_open_note);
                final int tip = isOn ? R.string.vehicle_effects_close_succeed_note : R.string.vehicle_effects_open_succeed_note;
                context = activity;
                negative = activity.getString(R.string.negative);
                negativeColor = activity.getResources().getColor(R.color.custom_dialog_negative);
                positive = activity.getString(R.string.positive);
                positiveColor = activity.getResources().getColor(R.color.custom_dialog_positive);
                listener = new UserActionListener() {

                    @Override
                    public void userAction(boolean isSuccess) {
                        if (isSuccess) {
                            if (isOn) {
                                // Same pattern as the gift effect, but with dispatch value 2 and
                                // the vehicle effect preference.
                                activity.dispatchRemoveAnimation(2);
                                Tracker.getInstance().track(TrackEventBuilder.create()
                                        .withCategory("TreasureBox")
                                        .withPage("TreasureBoxPage")
                                        .withAction("Effect")
                                        .withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId())
                                        .withParam("Effect", "enterEffect")
                                        .withParam("status", "")
                                        .getEvent());
                            } else {
                                Tracker.getInstance().track(TrackEventBuilder.create()
                                        .withCategory("TreasureBox")
                                        .withPage("TreasureBoxPage")
                                        .withAction("Effect")
                                        .withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId())
                                        .withParam("Effect", "enterEffect")
                                        .withParam("status", "")
                                        .getEvent());
                            }
                            PreferenceUtils.saveVehicleEffectSwitch(userManager.getUserId(), !isOn);
                            Utils.showToastRes(appContext, tip);
                            bindViews(dialogView);
                        }
                    }
                };
            } else if (item.codeKey == 17) {//匿名模式
                activity.hidePopupWindow();
                toggleAnonymous();
                return;
            } else if (item.codeKey == 24) { //房间海报
                activity.hidePopupWindow();
                // With the poster off, a dedicated dialog calls onPosterConfirm directly and
                // returns. With it on, the shared dialog below calls onPosterDecline.
                if (!activity.isLiveStarted) {
                    Utils.showCustomDialog(activity, activity.getString(R.string.room_post_open_title), activity.getString(R.string.room_post_open_note), activity.getString(R.string.negative), activity.getResources().getColor(R.color.custom_dialog_negative), activity.getString(R.string.positive), activity.getResources().getColor(R.color.custom_dialog_positive), confirmed -> onPosterConfirm(item, tvAction, ivAction, confirmed), true);
                    return;
                } else {
                    context = activity;
                    title = activity.getString(R.string.room_post_close_title);
                    note = activity.getString(R.string.room_post_close_note);
                    negative = activity.getString(R.string.negative);
                    negativeColor = activity.getResources().getColor(R.color.custom_dialog_negative);
                    positive = activity.getString(R.string.positive);
                    positiveColor = activity.getResources().getColor(R.color.custom_dialog_positive);
                    listener = confirmed -> onPosterDecline(item, tvAction, ivAction, confirmed);
                }
            } else if (item.codeKey == 4128) {/* 飞屏特效 */
                // Builds and shows its own dialog with the *_btn colors instead of the shared one,
                // then returns.
                String mTitle = activity.canShow ? appContext.getString(R.string.room_fly_screen_close_title) : appContext.getString(R.string.room_fly_screen_open_title);
                String mNote = activity.canShow ? appContext.getString(R.string.room_fly_screen_close_note) : appContext.getString(R.string.room_fly_screen_open_note);
                AudioShowActivity mContext = activity;
                String mNegative = appContext.getString(R.string.negative);
                int mNegativeColor = appContext.getResources().getColor(R.color.custom_dialog_negative_btn);
                String mPositive = appContext.getString(R.string.positive);
                int mPositiveColor = appContext.getResources().getColor(R.color.custom_dialog_positive_btn);
                UserActionListener mListener = new UserActionListener() {

                    @Override
                    public void userAction(boolean isSuccess) {
                        if (isSuccess) {
                            // canShow is flipped before the event is posted, so subscribers read
                            // the new value. The rebind then redraws item 4128 from it.
                            activity.canShow = !activity.canShow;
                            EventBus.getDefault().post(new FlyScreenEvent(FlyScreenEvent.FlyScreenAction.SET_VISIBILITY));
                            bindViews(dialogView);

                            if (activity.canShow) {
                                Tracker.getInstance().track(TrackEventBuilder.create()
                                        .withCategory("TreasureBox")
                                        .withPage("TreasureBoxPage")
                                        .withAction("Flyscreen")
                                        .withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId())
                                        .withParam("status", "")
                                        .getEvent());
                            } else {
                                Tracker.getInstance().track(TrackEventBuilder.create()
                                        .withCategory("TreasureBox")
                                        .withPage("TreasureBoxPage")
                                        .withAction("Flyscreen")
                                        .withType(EventType.Click)
                                        .withParam("roomId", activity.getRoomId())
                                        .withParam("status", "")
                                        .getEvent());
                            }

                        }
                    }
                };
                Utils.showCustomDialog(mContext, mTitle, mNote, mNegative, mNegativeColor, mPositive, mPositiveColor, mListener, true);
                return;
            } else if (item.codeKey == 4129) {
                // A true result from checkPatriarchalMode blocks the prop dialog. The check uses
                // the context of the clicked view.
                if (ArmyDialogs.checkPatriarchalMode(tvAction.getContext()))
                    return;
                showPropDialog();
                return;
            } else if (item.codeKey == 4127) {
                return;
            } else if (item.codeKey == 5130) {/* 电子门票 */
                activity.hidePopupDialog();
                showTicketDialog();
                return;
            } else {
                // Any other native key goes to the input fragment unchanged.
                activity.inputFragment.onFunctionSelected(item.codeKey);
                return;
            }
            // Reached only for keys 12 and 13, and for 24 while the poster is on. Each of those
            // branches has set every argument above.
            Utils.showCustomDialog(context, title, note, negative, negativeColor, positive, positiveColor, listener, true);

        } else if (item.type.equals("Interaction")) {
            // The click is logged before the mode check, so a blocked click is still recorded.
            Tracker.getInstance().track(TrackEventBuilder.create()
                    .withCategory("Game")
                    .withPage("GamePage")
                    .withAction("Game")
                    .withType(EventType.Click)
                    .withParam("gameCode", item.gameCode)
                    .getEvent());
            if (ArmyDialogs.checkPatriarchalMode(tvAction.getContext()))
                return;
            handleItemAction(item);
            // remove red dot
            if (item.gameCode == 58) {
                // The red-dot preference is cleared only for gameCode 58, after handleItemAction
                // has run.
                UserLoginPrefs.getInstance().setChestDot(false);
            }
        } else if (item.type.equals("H5Page")) {
            activity.hidePopupWindow();
            // A failure while building or loading the URL is printed and swallowed, so the
            // tracking below still runs.
            try {
                String url = item.url;
                activity.loadActivityWeb(Utils.buildWebUrl(appContext, url));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (item.codeKey == 41) {
                Tracker.getInstance().track(TrackEventBuilder.create()
                        .withCategory("TreasureBox")
                        .withPage("TreasureBoxPage")
                        .withAction("Mall")
                        .withType(EventType.Click)
                        .withParam("roomId", activity.getRoomId())
                        .getEvent());
            }

        }
    }


    /**
     * Must be called when the owner is finished with this dialog; until then EventBus holds a
     * reference to it and keeps delivering events.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Download progress update, delivered on the main thread. args[0] is the game code as a string
     * and args[1] an Integer progress. The item is marked as downloading (1) and only its cell is
     * redrawn; for example, index 10 is page 1, cell 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(CodeArgsEvent event) {
        final int i = indexOfGame((String) event.args[0]);
        if (i >= 0) {
            final BoxItemBean item = boxItems.get(i);
            if (item != null) {
                int progress = (Integer) event.args[1];
                item.downloadState = 1; //downloading
                item.progress = progress;

                View view = viewPager.getChildAt(i / 8);
                if (view != null && view instanceof RecyclerView) {
                    RecyclerView gvGift = (RecyclerView) view;
                    gvGift.getAdapter().notifyItemChanged(i % 8);
                }
            }
        }
    }

    /**
     * args[2] is a boolean and args[3] a room id. A true flag for this room closes a ticket dialog
     * that is showing. The matched item then becomes 2, so the next click enters the game, or 0,
     * so the next click downloads again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(TaggedArgsEvent event) {

        Object[] args = event.args;
        if ((boolean) args[2]) {
            if ((int) args[3] == activity.getRoomId() && ticketDialog != null && ticketDialog.isShowing())
                ticketDialog.dismiss();
        }
        int i = indexOfGame((String) args[0]);
        if (i >= 0) {
            final BoxItemBean item = boxItems.get(i);
            if (item != null) {
                item.downloadState = ((boolean) args[2]) ? 2 : 0;

                View view = viewPager.getChildAt(i / 8);
                if (view != null && view instanceof RecyclerView) {
                    RecyclerView gvGift = (RecyclerView) view;
                    gvGift.getAdapter().notifyItemChanged(i % 8);
                }
            }
        }
    }

    /**
     * Only onPageSelected does work. It saves currentPage for the next rebuild and checks the dot
     * at the selected index modulo pageCount.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            currentPage = arg0;
            ((RadioButton) indicatorGroup.getChildAt(arg0 % pageCount)).setChecked(true);
        }

    }


}
