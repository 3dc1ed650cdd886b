package com.alsania.show.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ext.ImageLoader;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.leisi.ui.R;
import com.media.beauty.effect.EffectLoadRequest;
import com.alsania.adapter.PublicMsgAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.NetworkHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.Activity2;
import com.alsania.domain.DataItem;
import com.alsania.domain.LiveMessage;
import com.alsania.domain.MediaItem;
import com.alsania.domain.PkData;
import com.alsania.domain.PkResult;
import com.alsania.domain.ShareData;
import com.alsania.domain.StyledText;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.domain.event.ActionArgs;
import com.alsania.domain.event.EventArgs;
import com.alsania.domain.event.SizedItem;
import com.alsania.fragment.ShowBaseFragment;
import com.alsania.h5notice.NewsClickEvent;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.mvvm.gift.AudioShowPresenter;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.IdTextPair;
import com.alsania.show.bean.RoomConfig;
import com.alsania.show.bean.ShowInfo;
import com.alsania.show.event.DialogEvent;
import com.alsania.show.event.PkEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.gift.AnchorGradeProgress;
import com.alsania.show.gift.OneKeyGiftPanel;
import com.alsania.show.gift.PkBarController;
import com.alsania.show.gift.PkScoreView;
import com.alsania.show.gift.ViewerDialogController;
import com.alsania.show.gift.VipSeatsView;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.utils.KeyboardVisibilityHelper;
import com.alsania.show.utils.pk.PkController;
import com.alsania.ui.ContributionActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.room.ArmyLevelController;
import com.alsania.ui.room.GlobalMsgEffect;
import com.alsania.ui.room.GlobalMsgEffectManager;
import com.alsania.ui.room.PosterBanner;
import com.alsania.ui.room.PosterController;
import com.alsania.ui.room.VehicleDialogController;
import com.alsania.ui.room.flower.FreeFlowerController;
import com.alsania.ui.room.flower.SortedItemController;
import com.alsania.ui.gift.GiftPanel;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.FileNameUtils;
import com.alsania.provider.RegionDatabase;
import com.alsania.utils.HeightAnimation;
import com.alsania.utils.MessageSpans;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.SmoothScrollLayoutManager;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.audio.AudioPlayer;
import com.alsania.utils.Utils;
import com.alsania.view.CustomShowMessageView;
import com.alsania.view.CustomViewPager;
import com.alsania.view.FloatView;
import com.alsania.view.LoveAnimLayout;
import com.alsania.view.LyricView;
import com.alsania.view.PopupDialog;
import com.alsania.view.RoomRecommendView;
import com.alsania.view.RoundProgressBar;
import com.alsania.view.SongMoveView;
import com.alsania.view.rancemenuview.MenuCallback;
import com.alsania.view.rancemenuview.MenuItemConfig;
import com.alsania.view.rancemenuview.SectorMenuButton;
import com.alsania.view.room.MoveImageView;
import com.util.BeautyPrefs;
import com.util.ScreenUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class YJLiveShowFragment extends ShowBaseFragment {

    /**
     * Image cache folder under the app's cache directory, computed once when the class loads.
     * cacheFile creates it on first use and stores each download there under a hash of its URL
     * plus the given suffix, so the same URL always maps to the same file.
     */
    private static final String PIC_CACHE_DIR = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "pic";

    /**
     * Read once when the class loads. RoomTouchListener splits the room cover at half of this
     * width: taps left of it toggle the info views, taps right of it send a like.
     */
    private static int screenWidth = StatusBarUtils.getScreenWidth();
    private final int animDuration = 200;

    /**
     * Built in initGlobalMsg over the cleared global message layout; postGlobalMsg feeds it, and
     * clearGlobalMsg and onDestroy clear or release it.
     */
    protected GlobalMsgEffectManager globalMsgManager;
    protected GlobalMsgEffect smallGlobalMsgManager;

    /**
     * Created in onCreate from the shared presenter; initViews binds it to the army background
     * view, and the top bar and anchor info methods show or hide it together with the other anchor
     * views.
     */
    public ArmyLevelController armyLevelController;
    /**
     * Also created in onCreate; anchor avatar clicks, user card action 0 and showUserCard all pass
     * a user id to its loadVehicle together with armyLevelController.
     */
    public VehicleDialogController userRelationHelper;


    /**
     * Looked up early in initLayoutSizes when a navigation bar exists, so its bottom margin can be
     * set to the bar height, and looked up again and reset in initViews.
     */
    private CustomShowMessageView showMessageView;

    private RelativeLayout bottomBar;
    private Button giftButton;
    private Button chestButton;
    private Button feijiButton;
    private Button shareButton;
    private Button shareNumberButton;
    private Button talkButton;
    private Button cameraButton;
    private Button pkButton;
    private Button pkNumberButton;
    private Button jiejinButton;
    private Button talkCountButton;
    /**
     * Same host object as activity; both are set in onCreate from getActivity, and both names are
     * used throughout.
     */
    private AudioShowActivity audioActivity;
    private FragmentManager fragmentManager;
    private RelativeLayout anchorInfoLayout;
    private TextView roomIdText;
    private ImageView anchorLevelIcon;
    private ImageView anchorAvatar;
    private TextView liveNumText;
    private TextView liveTagText;
    private Button followButton;
    private ImageView switchLiveButton;
    public ImageView startLiveButton;
    private ImageView exitButton;
    private RelativeLayout normalMessageLayout;
    private TextView showMessageText;
    private LoveAnimLayout loveAnimLayout;
    private ConstraintLayout topBar;

    /**
     * Last value passed to showTalkPanel or hideTalkPanel. postSmallGlobalMsg reads it to decide
     * whether the small global message strip becomes VISIBLE or stays INVISIBLE when a new message
     * arrives.
     */
    private boolean messagesVisible = true;

    private RecyclerView messageList;
    private RelativeLayout globalMesAlpha;
    private TextView unreadNewsText;
    /**
     * Backing list for the public message adapter. Only TalkHandler adds to it, always at the end,
     * and it trims old lines from the front; reset clears it.
     */
    private ArrayList<StyledText> talkMessages;
    private SmoothScrollLayoutManager messageLayoutManager;
    private PublicMsgAdapter messageAdapter;
    private RelativeLayout unreadMsgLayout;

    // shared by the camera settings popup and the share popup
    private PopupWindow cameraPopup;
    private LinearLayout cameraMicoItem;
    private LinearLayout cameraMirrorItem;
    private LinearLayout cameraBeautyItem;
    private LinearLayout cameraTurnItem;
    private LinearLayout cameraFlashItem;
    private ImageView flashIcon;
    private ImageView cameraIcon;
    private TextView flashText;
    private TextView mirrorText;
    private TextView micoText;
    private ImageView micoIcon;
    private LinearLayout cameraMagicItem;
    private LinearLayout cameraMusicItem;
    private LinearLayout cameraVoiceItem;
    /**
     * Camera popup state. The flash only toggles while frontCamera is false, the mirror only while
     * it is true, and switching back to the front camera forces flashOn off and posts the torch
     * event.
     */
    private boolean flashOn = false;
    private boolean frontCamera = true;
    private boolean mirrorOn = true;
    /**
     * Flipped by the mic item in the camera popup; the new value is posted as the SET_MUTE_AUDIO
     * flag, so true means the stream is asked to mute.
     */
    public boolean micMuted;

    private SongMoveView songMoveView;
    private FrameLayout songFrame;
    private Button musicModeButton;
    private Button musicStopButton;

    private RelativeLayout globalMsgLayout;
    private LinearLayout smallGlobalMsgLayout;

    private RelativeLayout dropLayout;
    private MoveImageView dropImageView;
    /**
     * Distance between the raw touch point and the song panel's left and top margins, taken on
     * ACTION_DOWN, so each move keeps the grabbed point under the finger instead of snapping the
     * panel's corner to it.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Time of the last SWITCH_CAMERA event; the camera turn item posts a new one only if at least
     * 1000 ms have passed since this time.
     */
    private long lastCameraSwitchTime;
    /**
     * Set while TalkHandler updates the adapter and list, so a line arriving during that update is
     * only added to talkMessages and shows with the next update; reset clears it.
     */
    private boolean isAppendingMessages;

    /**
     * Main-thread handler without its own message logic. It only runs posted runnables: the
     * delayed jump to the newest line after a message-area toggle and the lyric refresh loop.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private LyricView lyricView;
    /**
     * Redraws the lyric panel; lyricRunnable posts it after each line selection.
     */
    Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            lyricView.invalidate();
        }
    };

    /**
     * One listener for every button, popup item and cover click in the fragment; it dispatches by
     * view id.
     */
    private ButtonClickListener buttonClickListener;

    public LinearLayout anchorValueLayout;
    private AnchorGradeProgress anchorInfoManager;

    /**
     * Set in onPrepared when a song is ready and cleared by stopMusic; the stop button does
     * nothing while it is false.
     */
    private boolean guideFlag = false;

    private long lastBubbleTime = 0L;
    /**
     * Last runnable posted to uiHandler by scheduleBubbleAt or startGiftGuide. initBubbles removes
     * it before scheduling again; with several bubbles, only the most recently posted one is kept
     * here.
     */
    private Runnable pendingRunnable;
    /**
     * Like-animation drawables indexed by the position argument of playLoveAnim, so valid
     * positions are 0 to 4; position -1 bypasses this array.
     */
    private Integer[] bubbleResIds = new Integer[]{
            R.drawable.bubble_1,
            R.drawable.bubble_2,
            R.drawable.bubble_3,
            R.drawable.bubble_4,
            R.drawable.bubble_5
    };

    /**
     * Built in initViews and attached to its layout there; postOneKeyGift updates it from JSON and
     * reset hides it.
     */
    OneKeyGiftPanel oneKeyGiftManager;

    /**
     * Shared context object handed to the army, relation, poster, banner and free-flower
     * controllers built in onCreate.
     */
    private AudioShowPresenter contextHolder;

    private PosterController stagePosterManager;
    private PosterBanner bannerManager;

    private RelativeLayout offsetRoomLayout;
    private TextView offsetNameText;
    private View offsetView;

    private RelativeLayout autoFlowerLayout;
    /**
     * Host activity, the same object as audioActivity. Many methods read room state from it, such
     * as active, roomInfo3, anchorInfo and getRoomId, and call back into it.
     */
    private AudioShowActivity activity;

    private SortedItemController audienceManager;
    private VipSeatsView vipSeatsManager;
    private FreeFlowerController autoFlowerManager;

    /**
     * Drives uiHandler's alternating 0/1 loop: each step posts blinkCounter % 2 and then
     * increments it, so the codes run 0, 1, 0, 1.
     */
    private int blinkCounter;

    private UserInfo userInfo;
    /**
     * activity.currentIndex minus the status bar height, set in initLayoutSizes. toggleMessageArea
     * uses it as the enlarged message height when the user is the anchor.
     */
    private int contentHeight;
    /**
     * Navigation bar height when the device has one, otherwise 0; initLayoutSizes subtracts it
     * from messageAreaHeight and uses it as the live message view's bottom margin.
     */
    private int bottomMargin = 0;
    private Handler delayHandler = new Handler();

    /**
     * what 10 shows the bottom bar and score views while hiding the flower rank and VIP seats;
     * what 20 does the reverse; 0 and 1 run a 250 ms alternating loop. 10 and 20 only act when the
     * bottom bar is in the opposite state, so repeated or late messages change nothing. The same
     * handler also runs the posted guide and bubble runnables.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onDestroy sets uiHandler to null, so a message dispatched after that returns here
            // without touching views.
            if (uiHandler == null) {
                return;
            }
            int what = msg.what;
            if (what == 10) {
                // show the info views again
                if (!bottomBar.isShown()) {
                    flowerRankLayout.setVisibility(View.GONE);
                    vipSeatsManager.setSeatsShown(false);
                    scoreSelfLayout.setVisibility(View.VISIBLE);
                    // Only an opponent score that what 20 hid as INVISIBLE is brought back; a GONE
                    // opponent score, as left by initPkViews, stays GONE.
                    if (scoreOtherLayout.getVisibility() == View.INVISIBLE) {
                        scoreOtherLayout.setVisibility(View.VISIBLE);
                    }
                    showBottomBar();
                }
            } else if (what == 20) {
                // hide the info views
                if (bottomBar != null && bottomBar.isShown()) {
                    flowerRankLayout.setVisibility(View.VISIBLE);
                    vipSeatsManager.setSeatsShown(true);
                    scoreSelfLayout.setVisibility(View.GONE);
                    if (scoreOtherLayout.getVisibility() == View.VISIBLE) {
                        scoreOtherLayout.setVisibility(View.INVISIBLE);
                    }
                    hideBottomBar();
                }
            } else if (what == 0 || what == 1) {
                // Reposts every 250 ms, so once a 0 or 1 arrives the loop keeps running until
                // uiHandler's messages are removed in reset or onDestroy.
                uiHandler.sendEmptyMessageDelayed(blinkCounter++ % 2, 250L);
            }
        }
    };


    /**
     * Click action of the offset-room banner: opens the given room through launchRoomSimple, but
     * only while activity.active is false.
     */
    private void sendAudioAction(int roomId, View v) {
        if (!activity.active) {
            AudioShowActivity.launchRoomSimple(activity, roomId, null);
        }
    }

    /**
     * Appends chat lines on the looper it was created on, the main thread running onCreate, so
     * executor threads can hand lines over through sendTalkMessage. The weak reference lets a
     * queued message be dropped once the fragment is gone rather than hold it.
     */
    private static class TalkHandler extends Handler {

        private WeakReference<YJLiveShowFragment> fragmentRef;

        TalkHandler(WeakReference<YJLiveShowFragment> ref) {
            fragmentRef = ref;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            YJLiveShowFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            final StyledText message = (StyledText) msg.obj;
            AppLog.logDebug("talkThread", "notify list refresh++++++++++++++++++++++");
            fragment.talkMessages.add(message);
            fragment.needScroll = false;
            if (fragmentRef.get().activity.active) {
                if (fragment.talkMessages.size() > 100) {
                    fragment.talkMessages.subList(0, 50).clear();
                    fragment.needScroll = true;
                }
            } else {
                if (fragment.talkMessages.size() > 200) {
                    fragment.talkMessages.subList(0, 100).clear();
                    fragment.needScroll = true;
                }
            }
            // Skips the adapter update while one is already running; the line stays in
            // talkMessages and appears with the next update.
            if (fragment.isAppendingMessages) {
                return;
            }
            fragment.isAppendingMessages = true;
            fragment.messageAdapter.setMessages(fragment.talkMessages);
            // While the user has not scrolled up, the list follows the newest line; after a trim
            // it jumps with scrollToPosition, since the old offsets no longer match the list.
            if (!fragment.userScrolling) {
                if (fragment.needScroll) {
                    fragment.messageList.scrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                } else {
                    fragment.messageList
                            .smoothScrollToPosition(fragment.messageAdapter.getItemCount() - 1);
                }
            } else {
                // While the user reads older lines, a trim still refreshes the adapter so
                // positions stay consistent, and a plain append only raises the unread count
                // through messageHandler what 1.
                if (fragment.needScroll) {
                    fragment.messageAdapter.notifyDataSetChanged();
                } else {
                    // count the unread messages
                    if (fragment.messageHandler != null) {
                        fragment.messageHandler.sendEmptyMessage(1);
                    }
                }
            }
            fragment.isAppendingMessages = false;
        }
    }

    private TalkHandler talkThreadHandler;

    /**
     * Set by the scroll listener when the list settles away from the last line; new lines then
     * count as unread. scrollToBottom and resetUnread clear it.
     */
    private boolean userScrolling = false;
    /**
     * Set when the long-press bubble menu opens and cleared on ACTION_UP, so one press opens the
     * menu only once.
     */
    private boolean menuShowing = false;

    private SectorMenuButton sectorMenuButton;
    private List<MenuItemConfig> sectorMenuItems;
    /**
     * Parsed from the VIP bubble config on the first long press and reused afterwards; menu item
     * index 1 maps to element 0.
     */
    private List<MediaItem> bubbleList;
    private String bubbleName;
    /**
     * Id of the chosen bubble, 0 while none is chosen. A non-zero value makes right-half taps on
     * the room cover show bubbleName as the like text instead of an icon.
     */
    private int bubbleId = 0;
    /**
     * Number of lines appended while the user was scrolled up; shown in the unread badge and reset
     * to 0 by scrollToBottom and resetUnread.
     */
    private int unreadCount;

    /**
     * what 0 comes from clicks on the message area and from the adapter's own click handler; what
     * 1 comes from TalkHandler for each line appended while the user is scrolled up.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A fast repeat click or a pending skipScroll leaves the area's height
                    // unchanged. handleUserCardAction sets skipScroll, so an action picked there
                    // does not also resize the message area; the flag is cleared right after.
                    if (!Utils.isFastClick() && !skipScroll) {
                        toggleMessageArea();
                        // The 300 ms delay equals the height animation's duration in
                        // toggleMessageArea, so the jump to the newest line happens after the
                        // resize.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                            }
                        }, 300L);
                    }
                    skipScroll = false;
                    resetUnread();
                    break;
                case 1:
                    if (userScrolling) {
                        unreadCount++;
                        unreadMsgLayout.setVisibility(View.VISIBLE);
                        // The badge caps at 99: a count of 5 shows 5, a count of 120 shows 99+.
                        String s = unreadCount > 99 ? "99+" : "" + unreadCount;
                        unreadNewsText.setText(s + "条新信息");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private RelativeLayout roomCoverLayout;

    /**
     * One-shot flag set by handleUserCardAction and consumed by the next messageHandler what 0.
     */
    private boolean skipScroll;

    /**
     * Set and cleared by SizedItem events ISPKING and NOPKING; showCameraPopup enables the voice
     * item only while it is true.
     */
    private boolean isPking = false;

    /**
     * Keeps startAutoFlower to the first initViews; reset reruns initViews without starting the
     * free-flower controller again.
     */
    private boolean initDone;

    /**
     * Guide kinds; getValue is the key under which PreferenceUtils records, together with room id
     * and user id, that a guide was shown.
     */
    public enum GuideType {

        SEND_MESSAGE("send_message"),
        TALK_GUIDE("talk_guide"),
        FOLLOW_GUIDE("follow_guide"),
        LOVE_GUIDE("love_guide"),
        GIFT_GUIDE("gift_guide");

        private String value;

        GuideType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    private RelativeLayout vipSeatsContainer;
    /**
     * Set by TalkHandler when old lines were trimmed; the scroll listener then jumps to the end
     * once and clears it.
     */
    boolean needScroll = false;

    /**
     * swipeReset marks the start of a new horizontal gesture: the first move after it stores
     * touchStartX, later moves update touchLastX, and touch up sets it again.
     */
    private boolean swipeReset = true;
    private float touchStartX = 0.0F;
    private float touchLastX = 0.0F;
    private int touchSlop;
    /**
     * Long-press state of the room view: down time and point, and the distance and duration
     * measured on each move.
     */
    private long touchDownTime;
    private long touchDuration;
    private float touchDownX;
    private float touchDownY;
    private float moveDeltaX;
    private float moveDeltaY;
    private RelativeLayout flowerRankLayout;

    /**
     * Created once in initPkViews; handlePkMessage drives it through start, score, end and reset,
     * and setSoftInputVisible and DialogEvent adjust its layout.
     */
    private PkBarController pkPanelManager;
    private RelativeLayout pkContainer;


    private ConstraintLayout armyBg;
    private int topInset;

    private Timer loveTimer;
    private int bottomInset;
    /**
     * Normal height of the message area, computed in initLayoutSizes; initMessageList,
     * toggleMessageArea and adjustLayoutMargins all read it, so initLayoutSizes must run first.
     */
    private int messageAreaHeight;
    private int sideMargin;

    private View navLeftCover;
    private View visitorCover;

    private View minimizedGameIcon;


    private RelativeLayout scoreSelfLayout;
    private RelativeLayout scoreOtherLayout;
    private PkScoreView scoreSelfManager;
    private PkScoreView scoreOtherManager;
    private LinearLayout scoreBgLayout;

    /**
     * Created once in initPkViews; forwardPkMessage hands it raw PK messages, updatePkState sets
     * its visibility, and reset and onDestroy release it.
     */
    private PkController pkManager;

    private LinearLayout giftTrackGuide;
    private TextView giftTipText;

    /**
     * Delay of the gift tip in seconds, read from config in initViews; startGiftGuide multiplies
     * it by 1000.
     */
    private int giftGuideSeconds;
    private boolean giftGuideShown;

    private ImageView audienceNumberIcon;
    private ViewerDialogController audienceDialog;
    private FloatView subScreenView;
    private PopupDialog dialogPopup;

    public TextView giftCountText;

    public ImageView giftIcon;

    public RoundProgressBar liansongBar;

    public RelativeLayout giftBarBg;

    private boolean followGuideShown;

    /**
     * Single background thread created in onCreate. Guide messages, initial room messages and
     * async renders run on it one at a time, in the order they were submitted.
     */
    private ExecutorService executor;

    /**
     * Bubbles whose show flag is 1, in config order. The head is the bubble currently shown or
     * next to show, and dismissBubble removes it.
     */
    private ArrayList<RoomConfig.BubbleInfo> bubbleQueue;
    private ImageView bubbleTips;
    /**
     * Set false by initBubbles and true once any bubble after the first reaches its countdown;
     * dismissBubble only chains to the next queued bubble while it is true.
     */
    private Boolean bubbleOpen;

    /**
     * Receives replies to tasks queued with activity.addTask and forwards what, obj and arg1 to
     * refresh as task id, result map and extra value; the null check matches onDestroy's cleanup.
     */
    private Handler replyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (replyHandler == null) {
                return;
            }
            refresh(Integer.valueOf(msg.what), msg.obj, Integer.valueOf(msg.arg1));
        }
    };

    public YJLiveShowFragment() {
    }



    /**
     * Sort order for magic prop frames: ascending by the number parsed from each file name.
     */
    private static int compareByIndex(IdTextPair a, IdTextPair b) {
        if (a.id > b.id) {
            return 1;
        }
        return -1;
    }

    /**
     * Callback of the bubble click report sent by dismissBubble; it reads the status code and does
     * nothing further with it.
     */
    private static void onBubbleClickResult(BaseHttpRequest request, Object response) {
        JSONObject json = (JSONObject) response;
        if (json != null) {
            json.optInt("statuscode");
        }
    }

    private static void onDecorationResult(BaseHttpRequest request, Object response) {
    }


    /**
     * Runs when a bubble's countdown ends. The first bubble, index 0, shows at once. A later one
     * sets bubbleOpen and shows only if no bubble is visible and it is the only one left in the
     * queue; otherwise it waits for dismissBubble to chain to it.
     */
    private void scheduleBubble(int index, RoomConfig.BubbleInfo bubble) {
        if (index != 0) {
            bubbleOpen = true;
            if (bubbleTips.getVisibility() != View.GONE || bubbleQueue.size() != 1) {
                return;
            }
        }
        displayBubble(bubble);
    }


    /**
     * Wraps a line and its background image path, or a marker such as GUIDE_MESSAGE, and hands it
     * to TalkHandler, so it can be called from the executor. Before onCreate the handler is null
     * and the line is dropped.
     */
    private void sendTalkMessage(SpannableStringBuilder content, String thumb) {
        StyledText talk = new StyledText();
        talk.setContent(content);
        talk.setText(thumb);
        Message msg = Message.obtain();
        msg.obj = talk;
        msg.what = 0;
        if (talkThreadHandler != null) {
            talkThreadHandler.sendMessage(msg);
        }
    }

    /**
     * Lifts the bottom bar and the views above it when pkContainer is taller than the visible
     * height, then puts the caller's view 48 dp above the bottom bar. initViews posts it on
     * pkContainer so the measured height is known.
     */
    private void adjustLayoutMargins(RelativeLayout.LayoutParams params) {
        int measuredHeight = pkContainer.getMeasuredHeight();
        int visibleHeight = Utils.getVisibleHeight();
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) ((RelativeLayout) findView(R.id.rl_show_banner)).getLayoutParams();
        RelativeLayout.LayoutParams loveParams = (RelativeLayout.LayoutParams) loveAnimLayout.getLayoutParams();
        RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) normalMessageLayout.getLayoutParams();
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();

        // Worked example at 3 px per dp: messagePadding is 174. An overflow of 200 gives
        // baseMargin 26, so the bottom bar rises 26 px, the message area shrinks by 26 and its
        // margin becomes 174 + 26 = 200; an overflow of 100 lifts everything by the full 100.
        int overflow = measuredHeight - visibleHeight;
        int messagePadding = DensityUtils.dp2px(58.0F);

        if (overflow > messagePadding) {
            int baseMargin = overflow - messagePadding;
            bottomParams.bottomMargin = baseMargin;
            msgParams.height = messageAreaHeight - baseMargin;
            msgParams.bottomMargin = DensityUtils.dp2px(58.0F) + overflow - messagePadding;
            bannerParams.bottomMargin = DensityUtils.dp2px(78.0F) + overflow - messagePadding;
            loveParams.bottomMargin = DensityUtils.dp2px(80.0F) + overflow - messagePadding;
        } else if (overflow <= 0 || overflow > messagePadding) {
            bottomParams.bottomMargin = 0;
        } else {
            bottomParams.bottomMargin = overflow;
            msgParams.height = messageAreaHeight - overflow;
            msgParams.bottomMargin = DensityUtils.dp2px(58.0F) + overflow;
            bannerParams.bottomMargin = DensityUtils.dp2px(78.0F) + overflow;
            loveParams.bottomMargin = DensityUtils.dp2px(80.0F) + overflow;
        }

        // params belongs to the bubble tips view in initViews, so the tip follows the bottom bar's
        // final margin.
        params.bottomMargin = bottomParams.bottomMargin + DensityUtils.dp2px(48.0F);
    }



    /**
     * Shows a bubble's background image in bubbleTips and places it by right margin. Type 1 is the
     * bubble the gift button dismisses and sits nearer the edge; the chest's type 2 and any other
     * type sit further in.
     */
    private void displayBubble(RoomConfig.BubbleInfo bubble) {
        bubbleTips.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleTips.getLayoutParams();
        // Worked example at 3 px per dp and font scale 1: sp2px(32) is 96, so scale is about 1.48.
        // Type 1 gives 78 - 53.2 = 24.8, truncated to 24 px; other types give 210 - 161 = 49 px.
        float scale = DensityUtils.sp2px(requireContext(), 32.0F) / 65.0F;
        float baseMargin;
        float multiplier;
        if (bubble.type == 1) {
            baseMargin = DensityUtils.dp2px(26.0F);
            multiplier = 36.0F;
        } else {
            baseMargin = DensityUtils.dp2px(70.0F);
            multiplier = 109.0F;
        }
        params.rightMargin = (int) (baseMargin - scale * multiplier);
        ImageLoader.getInstance(audioActivity).displayImage(bubble.background, bubbleTips);
    }

    /**
     * Posts scheduleBubble after the bubble's countDown seconds, for example 5 gives 5000 ms, and
     * keeps the runnable in pendingRunnable.
     */
    private void scheduleBubbleAt(RoomConfig.BubbleInfo bubble, int index) {
        uiHandler.postDelayed(pendingRunnable = () -> scheduleBubble(index, bubble), bubble.countDown * 1000L);
    }

    /**
     * Menu item indexes start at 1 for the first bubble, hence index - 1. Selecting one reports
     * the bubble id to the server and stores it with the bubble URL, which right-half taps then
     * use as the like text.
     */
    private void setupSectorMenu(SectorMenuButton menuBtn) {
        menuBtn.setButtonEventListener(new MenuCallback() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onItemSelected(final int index) {
                requestBubbleInfo(bubbleList.get(index - 1).getType());
                bubbleId = bubbleList.get(index - 1).getType();
                bubbleName = bubbleList.get(index - 1).getUrl();
            }

            @Override
            public void onClose() {
            }
        });
    }


    /**
     * Tells the stream side to add the frames at the drop view's top, left, width and height, then
     * reports that position to the server as shown. showMagicProp calls it through dropLayout.post
     * so the sizes it sets are laid out first.
     */
    private void addMagicProp(ArrayList imagePaths, String picUrl) {
        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.ADD_MAGIC_PROP, imagePaths,
                Integer.valueOf(dropImageView.getTop()), Integer.valueOf(dropImageView.getLeft()),
                Integer.valueOf(dropImageView.getMeasuredWidth()), Integer.valueOf(dropImageView.getMeasuredHeight())));
        setDecoration(picUrl, true);
    }

    private void updateStagePosters(List<Activity2> posters) {
        stagePosterManager.showPosters(posters);
    }

    private void updateBannerPosters(List<Activity2> posters) {
        bannerManager.setPosters(posters);
    }

    /**
     * Reads the preference record for this guide type, the current room and the current user.
     */
    private boolean isGuideShown(GuideType guideType) {
        return PreferenceUtils.isMessageGuideToday(guideType.getValue(), activity.getRoomId(), userInfo.getUserId());
    }

    /**
     * Writes the record isGuideShown reads, under the same guide type, room and user.
     */
    private void markGuideShown(GuideType guideType) {
        PreferenceUtils.saveTalkMessageGuideToday(guideType.getValue(), activity.getRoomId(), userInfo.getUserId());
    }

    private SpannableStringBuilder buildGuideMessage(GuideType guideType) {
        String name = activity.anchorInfo.getNickname();
        return MessageSpans.createGuideSpan(activity, guideType, name);
    }

    /**
     * Guides apply only to users registered under 168 hours, seven days, whose gift-tip counter is
     * below 3; without a loaded user the answer is false.
     */
    private boolean shouldShowGuide() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getRegisterHours() < 168L && PreferenceUtils.getSendGiftTips(userInfo.getUserId()) < 3;
    }

    /**
     * Sets up the draggable song panel. The mode button opens the lucky panel and locks dragging;
     * the stop button, once a song is prepared, stops playback, closes that panel and unlocks
     * dragging.
     */
    private void initLyricViews() {
        lyricView = (LyricView) findView(R.id.mylrc);
        songMoveView = (SongMoveView) findView(R.id.rl_song);
        songFrame = (FrameLayout) findView(R.id.fl_song);
        songMoveView.setVisibility(View.GONE);
        musicModeButton = (Button) findView(R.id.btn_music_mode);
        musicStopButton = (Button) findView(R.id.btn_music_stop);

        musicStopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guideFlag) {
                        stopMusic();
                        activity.hideLuckyPanel();
                        enableSongMove();
                    }

                }
        });
        musicModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioActivity.showLuckyPanel();

                disableSongMove();

            }
        });
        songMoveView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // Raw screen coordinates stay correct while the panel moves under the finger,
                // unlike coordinates relative to the moving view.
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) songMoveView.getLayoutParams();
                        dragOffsetX = X - params.leftMargin;
                        dragOffsetY = Y - params.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) songMoveView.getLayoutParams();
                        params2.leftMargin = X - dragOffsetX;
                        params2.topMargin = Y - dragOffsetY;
                        // Clearing right and bottom margins leaves the position defined by left
                        // and top alone.
                        params2.rightMargin = 0;
                        params2.bottomMargin = 0;
                        songMoveView.setLayoutParams(params2);
                        break;
                }
                songFrame.invalidate();
                // Returns true for every event so the whole drag gesture keeps reaching this
                // listener.
                return true;
            }
        });
    }


    /**
     * Needs messageAreaHeight from initLayoutSizes. Clicks on the area send messageHandler what 0,
     * the adapter gets the same handler for its own clicks, and the unread badge uses the shared
     * click listener.
     */
    private void initMessageList() {
        messageList = (RecyclerView) findView(R.id.lv_normal_message);
        normalMessageLayout = (RelativeLayout) findView(R.id.rl_normal_message);
        normalMessageLayout.getLayoutParams().height = messageAreaHeight;
        globalMesAlpha = (RelativeLayout) findView(R.id.global_mes_alpha);
        unreadMsgLayout = (RelativeLayout) findView(R.id.img_unread_msg_num);
        unreadNewsText = (TextView) findView(R.id.tv_unread_news);

        talkMessages = new ArrayList<StyledText>();
        messageAdapter = new PublicMsgAdapter(getContext());
        messageList.setAdapter(messageAdapter);
        messageLayoutManager = new SmoothScrollLayoutManager(audioActivity);
        messageList.setLayoutManager(messageLayoutManager);
        messageAdapter.setClickHandler(messageHandler);

        unreadMsgLayout.setOnClickListener(buttonClickListener);
        normalMessageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });

        // resetUnread uses unreadMsgLayout and messageAdapter, both set above, so it cannot move
        // earlier.
        resetUnread();
        initScrollListener();
        ViewConfiguration configuration = ViewConfiguration.get(audioActivity);

        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * On each stop of scrolling: at the last item, auto-follow resumes; after a trim, the list
     * jumps to the end once; otherwise the user has scrolled up, so auto-follow and adapter
     * notifications stop and new lines count as unread.
     */
    private void initScrollListener() {
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: scrolling stopped
                if (newState == 0) {
                    if (messageLayoutManager
                            .findLastCompletelyVisibleItemPosition() == messageLayoutManager.getItemCount() - 1) {
                        scrollToBottom();
                    } else {
                        if (needScroll) {
                            scrollToBottom();
                            needScroll = false;

                        } else {
                            userScrolling = true;
                            // stop updating the list while the user scrolls
                            messageAdapter.setNotifyOnUpdate(false);
                        }
                    }
                }
            }

        });
    }


    /**
     * Queues service task 200067 with the room id. The reply returns through replyHandler to
     * refresh, which recognizes the same id and splits stage and banner posters.
     */
    private void requestPosters() {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("roomid", activity.getRoomId());
        activity.addTask(new ServiceRequest(200067, map), activity, replyHandler);
    }


    /**
     * Attaches the poster views before applying the saved show or hide state and before requesting
     * the list, so both act on attached views.
     */
    private void initPosters() {
        stagePosterManager.attach((FrameLayout) findView(R.id.fl_stage_poster));
        bannerManager.attachToContainer((RelativeLayout) findView(R.id.rl_show_banner));


        loadPosterState();
        requestPosters();
    }

    /**
     * Also hands the progress view to the activity as showController. Must run before
     * updateAnchorInfo, which sets the anchor value on anchorInfoManager.
     */
    private void initAnchorValue() {
        anchorValueLayout = (LinearLayout) findView(R.id.ll_anchor_value);
        anchorValueLayout.setOnClickListener(buttonClickListener);
        anchorInfoManager = new AnchorGradeProgress(anchorValueLayout);
        activity.showController = anchorInfoManager;
    }

    // starts the countdown of the talk guide
    private void startTalkGuide() {
        // Skipped when activity.active. The delay comes from config and falls back to 15 seconds
        // when unset or not positive; a configured 20 gives 20000 ms.
        if (activity.active) {
            return;
        }
        if (!isGuideShown(GuideType.SEND_MESSAGE) && !isGuideShown(GuideType.TALK_GUIDE)) {
            int configured = ResourceConfig.getConstantInt("user.guide.talk.seconds");
            int seconds = configured <= 0 ? 15 : configured;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor and checks SEND_MESSAGE again, because onMessageSent
                    // marks it when the user sends a message during the wait, which cancels this
                    // guide.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!isGuideShown(GuideType.SEND_MESSAGE)) {
                                SpannableStringBuilder content = buildGuideMessage(GuideType.TALK_GUIDE);
                                sendTalkMessage(content, "GUIDE_MESSAGE");
                                markGuideShown(GuideType.TALK_GUIDE);
                            }
                        }
                    });
                }
            }, seconds * 1000);
        }
    }

    /**
     * Adds the RTC view with its stop button to the floating sub-screen, then computes the heights
     * that size the message area.
     */
    private void initLayoutSizes() {
        subScreenView = (FloatView) findView(R.id.rtc_sub_screen_view);
        View rtcAudioView = LayoutInflater.from(audioActivity).inflate(R.layout.layout_rtc_view, null);
        ((ImageView) rtcAudioView.findViewById(R.id.iv_stop_rtc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.STOP_RTC));
            }
        });
        subScreenView.addView(rtcAudioView);

        contentHeight = activity.currentIndex - Utils.getStatusBarHeight();
        // leave room for the navigation bar
        if (Utils.hasNavigationBar(audioActivity)) {
            bottomMargin = Utils.getNavigationBarHeight();
            if (showMessageView == null) {
                showMessageView = (CustomShowMessageView) findView(R.id.cmv_show_message);
            }
            RelativeLayout.LayoutParams layoutParams
                    = (RelativeLayout.LayoutParams) showMessageView.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
        }
        topInset = Utils.getTopInset();
        bottomInset = Utils.getBottomInset();
        // Worked example: currentIndex 2340, status bar 90, insets 100 and 50, no navigation bar,
        // 3 px per dp. contentHeight is 2250 and messageAreaHeight 2250 - (150 + 351) - 0 = 1749.
        messageAreaHeight = contentHeight
                - (topInset + bottomInset + DensityUtils.dp2px(117.0F)) - bottomMargin;
    }

    private void initGlobalMsg() {
        globalMsgLayout = (RelativeLayout) findView(R.id.fl_global_msg);
        // Clearing first lets reset run this again without stacking the previous effect views.
        globalMsgLayout.removeAllViews();
        globalMsgManager = new GlobalMsgEffectManager(activity, globalMsgLayout);
    }

    private void initSmallGlobalMsg() {
        smallGlobalMsgLayout = (LinearLayout) findView(R.id.small_global_msg);
        smallGlobalMsgLayout.setVisibility(View.INVISIBLE);
        // Cleared for the same reason; the strip starts INVISIBLE and postSmallGlobalMsg shows it.
        smallGlobalMsgLayout.removeAllViews();
        smallGlobalMsgManager = new GlobalMsgEffect(activity, smallGlobalMsgLayout);
    }

    /**
     * Visitor logins get covers over the exit area and the room; their clicks restart the live
     * room or open the login list, both through the shared listener.
     */
    private void updateVisitorState() {
        if (UserLoginPrefs.isVisitorLogin()) {
            exitButton.setVisibility(View.INVISIBLE);
            navLeftCover.setVisibility(View.VISIBLE);
            visitorCover.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.VISIBLE);
            navLeftCover.setVisibility(View.GONE);
            visitorCover.setVisibility(View.GONE);
        }

    }

    /**
     * vipSeatsContainer doubles as a first-run marker. The first call finds the buttons and sets
     * listeners; later calls, from reset through initViews, only clear the container. A fresh seat
     * view is added either way.
     */
    private void initBottomBar() {

        if (vipSeatsContainer == null) {
            bottomBar = (RelativeLayout) findView(R.id.rl_show_bottom);
            chestButton = (Button) findView(R.id.btn_show_chestbox);
            feijiButton = (Button) findView(R.id.feiji_button);
            giftButton = (Button) findView(R.id.btn_show_gift);
            shareButton = (Button) findView(R.id.btn_show_share);
            jiejinButton = (Button) findView(R.id.btn_jiejin);
            shareNumberButton = (Button) findView(R.id.tv_shre_number);
            talkButton = (Button) findView(R.id.btn_show_talk);
            showMessageText = (TextView) findView(R.id.tv_show_message);
            cameraButton = (Button) findView(R.id.btn_show_camera);
            pkButton = (Button) findView(R.id.btn_show_pk);
            pkNumberButton = (Button) findView(R.id.tv_pk_number);
            talkCountButton = (Button) findView(R.id.tv_talk_number);

            sideMargin = Utils.getSideMargin();
            loveTimer = new Timer();
            loveAnimLayout = (LoveAnimLayout) findView(R.id.rl_love_anim);

            chestButton.setOnClickListener(buttonClickListener);
            giftButton.setOnClickListener(buttonClickListener);
            feijiButton.setOnClickListener(buttonClickListener);
            shareButton.setOnClickListener(buttonClickListener);
            talkButton.setOnClickListener(buttonClickListener);
            showMessageText.setOnClickListener(buttonClickListener);
            cameraButton.setOnClickListener(buttonClickListener);
            pkButton.setOnClickListener(buttonClickListener);
            jiejinButton.setOnClickListener(buttonClickListener);

            vipSeatsContainer = (RelativeLayout) findView(R.id.rl_vip_seats_container);
        } else {
            vipSeatsContainer.removeAllViews();
        }

        vipSeatsContainer.addView(vipSeatsManager.createView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateBottomButtons();
        // The long-press bubble menu and the tap handling are set up only while activity.active is
        // false.
        if (!activity.active) {
            initSectorMenu();
            findView(R.id.rl_audio_show).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownTime = System.currentTimeMillis();
                            touchDownX = motionEvent.getX();
                            touchDownY = motionEvent.getY();
                            RelativeLayout.LayoutParams params =
                                    (RelativeLayout.LayoutParams) sectorMenuButton.getLayoutParams();
                            // Moves the menu to 20 dp up and left of the touch point on every
                            // press, before any long press is detected.
                            params.leftMargin = (int) (touchDownX - DensityUtils.dipToPx(audioActivity, 20.0f));
                            params.topMargin = (int) (touchDownY - DensityUtils.dipToPx(audioActivity, 20.0f));
                            sectorMenuButton.setLayoutParams(params);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            moveDeltaX = Math.abs(motionEvent.getX() - touchDownX);
                            moveDeltaY = Math.abs(motionEvent.getY() - touchDownY);
                            touchDuration = System.currentTimeMillis() - touchDownTime;
                            String bubbleConfig = PreferenceUtils.getVipPaopaoInfo();
                            // A long press is a move within 10 px on both axes after more than
                            // 1000 ms, with no menu already open and activity.audioLevel above 0.
                            if (moveDeltaX < 10.0F && moveDeltaY < 10.0F && touchDuration > 1000L && !menuShowing && activity.audioLevel > 0) {
                                // With no bubble config, the activity shows its bubble level tip
                                // instead of the menu.
                                if (!TextUtils.isEmpty(bubbleConfig)) {
                                    if (bubbleList == null) {
                                        bubbleList = new ArrayList<>();
                                        try {
                                            JSONArray bubbles = new JSONArray(bubbleConfig);
                                            for (int b = 0; b < bubbles.length(); b++) {
                                                JSONObject bubble = (JSONObject) bubbles.get(b);
                                                if (bubble != null) {
                                                    MediaItem item = new MediaItem();
                                                    // Field mapping: id goes to type, uncheckedUrl to
                                                    // icon, checkedUrl to name and bubbleUrl to url;
                                                    // onItemSelected later reads type and url back.
                                                    item.setType(bubble.optInt("id"));
                                                    item.setIcon(bubble.optString("uncheckedUrl"));
                                                    item.setName(bubble.optString("checkedUrl"));
                                                    item.setUrl(bubble.optString("bubbleUrl"));
                                                    bubbleList.add(item);
                                                }
                                            }
                                            sectorMenuButton.setBubbles(bubbleList, bubbleId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        sectorMenuButton.setBubbles(bubbleList, bubbleId);
                                    }
                                    menuShowing = true;
                                    int startX = (int) motionEvent.getRawX();
                                    int startY = (int) motionEvent.getY();
                                    // Picks the arc from where the press is: thirds of
                                    // activity.currentMode across and half of
                                    // activity.currentIndex down. With 1080 and 2340, x 100 y 300
                                    // is top left and gets 270 to 359; x 900 y 2000 is bottom
                                    // right and gets 90 to 180.
                                    if (startX < activity.currentMode / 3 && startY < activity.currentIndex / 2) {
                                        sectorMenuButton.setAngleRange(270.0f, 359.0f);
                                    } else if (startX < activity.currentMode / 3 && startY >= activity.currentIndex / 2) {
                                        sectorMenuButton.setAngleRange(0.0f, 90.0f);
                                    } else if (startX >= activity.currentMode / 3 && startX <= activity.currentMode * 2 / 3 && startY < activity.currentIndex / 2) {
                                        sectorMenuButton.setAngleRange(210.0f, 329.0f);
                                    } else if (startX >= activity.currentMode / 3 && startX <= activity.currentMode * 2 / 3 && startY >= activity.currentIndex / 2) {
                                        sectorMenuButton.setAngleRange(30.0f, 150.0f);
                                    } else if (startX > activity.currentMode * 2 / 3 && startY < activity.currentIndex / 2) {
                                        sectorMenuButton.setAngleRange(180.0f, 270.0f);
                                    } else {
                                        sectorMenuButton.setAngleRange(90.0f, 180.0f);
                                    }
                                    sectorMenuButton.open();
                                } else {
                                    activity.showBubbleLevelTip();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            menuShowing = false;
                            // A short press with the bottom bar shown counts as a room tap and
                            // goes to notifyRoomTap.
                            if (touchDuration <= 1000L) {
                                if (bottomBar.isShown()) {
                                    notifyRoomTap();
                                }
                            }
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Builds five menu items that all use the same drawable, registers the selection callback and
     * initializes the menu; the bubble content is supplied later through setBubbles on a long
     * press.
     */
    private void initSectorMenu() {
        sectorMenuButton = (SectorMenuButton) findView(R.id.top_sector_menu);
        sectorMenuItems = new ArrayList<>();
        int[] imgs = new int[]{
                R.drawable.paopao_like,
                R.drawable.paopao_like,
                R.drawable.paopao_like,
                R.drawable.paopao_like,
                R.drawable.paopao_like
        };
        for (int i = 0; i < imgs.length; ++i) {
            MenuItemConfig item = MenuItemConfig.create(
                    audioActivity, imgs[i], 0.0f
            );
            sectorMenuItems.add(item);
        }
        sectorMenuButton.setMenuItems(sectorMenuItems);
        setupSectorMenu(sectorMenuButton);
        sectorMenuButton.init();
    }

    /**
     * initAnchorValue runs before updateAnchorInfo, which sets the anchor value on
     * anchorInfoManager. With room info present, the first ShowInfo fills the anchor views, and
     * the switch-live button shows only in a non-zero room mode with live status 1.
     */
    private void initTopBar() {
        roomIdText = (TextView) findView(R.id.tv_room_id);
        anchorAvatar = (ImageView) findView(R.id.iv_anchor_avatar);
        anchorLevelIcon = (ImageView) findView(R.id.iv_anchor_mingxing_level);
        anchorInfoLayout = (RelativeLayout) findView(R.id.rl_anchor_info);
        liveNumText = (TextView) findView(R.id.tv_live_num);
        liveTagText = (TextView) findView(R.id.tv_live_tag);
        followButton = (Button) findView(R.id.btn_anchor_follow);
        topBar = (ConstraintLayout) findView(R.id.rl_show_top);
        switchLiveButton = (ImageView) findView(R.id.switch_live);
        startLiveButton = (ImageView) findView(R.id.iv_switch_start_live);
        exitButton = (ImageView) findView(R.id.btn_live_exit);
        audienceNumberIcon = (ImageView) findView(R.id.iv_audience_number);

        audienceManager.attachRecyclerView((RecyclerView) findView(R.id.hl_audience));

        initAnchorValue();
        audienceNumberIcon.setOnClickListener(buttonClickListener);
        switchLiveButton.setOnClickListener(buttonClickListener);
        startLiveButton.setOnClickListener(buttonClickListener);
        anchorAvatar.setOnClickListener(buttonClickListener);
        followButton.setOnClickListener(buttonClickListener);
        exitButton.setOnClickListener(buttonClickListener);

        if (activity.roomInfo3 != null) {
            updateAnchorInfo(activity.roomInfo3.getShowInfos().get(0));
            if (activity.getRoomMode() != 0 && activity.roomConfig.getLiveStatus() == 1) {
                switchLiveButton.setVisibility(View.VISIBLE);
            }
        }
        activity.initTopInfo();
        roomIdText.setText("" + activity.getRoomId());
    }

    private void initRoomStyle() {
    }

    /**
     * Target of the camera popup's magic item; it opens the activity's follow dialog.
     */
    private void openMagic() {
        activity.showFollowDialog();
    }

    /**
     * Builds share content from the anchor's intro, avatar and nickname plus the room id; every
     * share item uses it.
     */
    private ShareData createShareData() {

        return ShareUtils.createShareData(activity,
                activity.anchorInfo.getIntro(),
                activity.anchorInfo.getAvatar(),
                activity.getRoomId(),
                activity.anchorInfo.getNickname());
    }

    /**
     * Cycles the message area between its normal height and an enlarged state. Viewers grow it to
     * 10/6 of messageAreaHeight with a 300 ms height animation, so 1749 becomes 2915. The anchor,
     * whose user id equals the anchor's, instead gets contentHeight, 85% width, padding and 1.2
     * scale, switched without animation.
     */
    private void toggleMessageArea() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normalMessageLayout.getLayoutParams();
        int oldHeight = params.height;
        boolean skipAnim = true;
        // Any height other than the normal one counts as enlarged, so this branch restores the
        // normal state.
        if (oldHeight != messageAreaHeight) {
            params.height = messageAreaHeight;
            if (userInfo.getUserId() != audioActivity.anchorInfo.getUserId()) {
                skipAnim = false;
            } else {
                params.rightMargin = PosterBanner.currentMargin;
                globalMesAlpha.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) messageList.getLayoutParams()).width = -1;
                messageList.setPadding(0, 0, 0, 0);
                messageList.setScaleX(1.0F);
                messageList.setScaleY(1.0F);
            }
        } else if (userInfo.getUserId() != audioActivity.anchorInfo.getUserId()) {
            params.height = messageAreaHeight * 10 / 6;
            skipAnim = false;
        } else {
            params.rightMargin = PosterBanner.smallMargin;
            params.height = contentHeight;
            globalMesAlpha.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams messageListParams = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
            double width = activity.currentMode;
            messageListParams.width = (int) (width * 0.85);
            messageList.setPadding(110, 240, 0, 240);
            messageList.setScaleX(1.2F);
            messageList.setScaleY(1.2F);
        }
        if (!skipAnim) {
            HeightAnimation animation = new HeightAnimation(normalMessageLayout);

            animation.setDuration(300L);
            // oldHeight was read before params changed, so the animation starts from the height
            // currently on screen.
            animation.setRange(oldHeight, params.height);
            normalMessageLayout.startAnimation(animation);
        }
    }

    /**
     * Needs anchor info and the current user. The dialog is 208 dp wide, full height, on the right
     * side; its close action and the dismiss event both close dialogPopup.
     */
    private void showRecommendDialog() {

        if (activity != null && activity.anchorInfo != null && activity.currentUser != null) {
            dialogPopup = new PopupDialog();

            RoomRecommendView layout = new RoomRecommendView(activity,
                    activity.anchorInfo, activity.getRoomId(),
                    userInfo.getUserId(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPopup.dismiss();
                }
            });

            dialogPopup.showDialogWithStyle(audioActivity, layout, 1.0f,
                    Gravity.RIGHT, DensityUtils.dp2px(208.0f), ViewGroup.LayoutParams.MATCH_PARENT, 0,
                    R.style.dialog_transparent_land);
        }
    }

    private void showSharePopup(View view) {
        // Saving the current time hides the share badge now and, through updateBottomButtons, for
        // the rest of the day.
        PreferenceUtils.saveRoomTime(System.currentTimeMillis());
        shareNumberButton.setVisibility(View.GONE);
        if (cameraPopup == null) {
            View popupView = ((LayoutInflater) activity.getSystemService("layout_inflater"))
                    .inflate(R.layout.share_popup_layout, null);
            cameraPopup = new PopupWindow(popupView, DensityUtils.dipToPx(audioActivity, 105.0F), DensityUtils.dipToPx(audioActivity, 163.0F));
            popupView.findViewById(R.id.ll_share_friend).setOnClickListener(buttonClickListener);
            popupView.findViewById(R.id.ll_share_qq).setOnClickListener(buttonClickListener);
            popupView.findViewById(R.id.ll_share_qzone).setOnClickListener(buttonClickListener);
            popupView.findViewById(R.id.ll_share_weibo).setOnClickListener(buttonClickListener);
            popupView.findViewById(R.id.ll_share_wx).setOnClickListener(buttonClickListener);
        }
        cameraPopup.setFocusable(true);
        cameraPopup.setOutsideTouchable(true);
        cameraPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Centers the popup above the button: a button at x 900, 120 px wide, and a 315 px wide
        // popup give x = 900 + 60 - 157 = 803; y puts the popup's bottom edge at the button's top.
        int x = location[0] + view.getWidth() / 2 - cameraPopup.getWidth() / 2;
        int y = location[1] - cameraPopup.getHeight();
        cameraPopup.showAtLocation(view, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Shows the other room's name in the banner; a click opens that room only while
     * activity.active is false.
     */
    private void showOffsetRoom(String name, int roomId) {
        offsetRoomLayout.setVisibility(View.VISIBLE);
        offsetNameText.setText(name);
        offsetRoomLayout.setOnClickListener(view -> sendAudioAction(roomId, view));
    }

    private void showOneKeyGift(JSONObject json, int type) {
        oneKeyGiftManager.updateFromJson(json, type);
    }

    private void showMagicProp(String dirPath, String picUrl) {
        ArrayList paths = new ArrayList<>();
        ArrayList pairs = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        if (files.length > 0) {
            for (File file : files) {
                String absolutePath = file.getAbsolutePath();
                paths.add(absolutePath);
                try {
                    int index = Integer.parseInt(absolutePath.substring(absolutePath.lastIndexOf("_") + 1,
                            absolutePath.lastIndexOf("@")));
                    pairs.add(new IdTextPair(index, file.getAbsolutePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pairs.size() > 0) {
                Collections.sort(pairs, (first, second) -> compareByIndex((IdTextPair) first, (IdTextPair) second));
                paths.clear();
                for (IdTextPair pair : (ArrayList<IdTextPair>) pairs) {
                    paths.add(pair.text);
                }
            }
            String firstPath = (String) paths.get(0);
            dropLayout.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Utils.decodeFile(firstPath, options);
            // Only the bounds were decoded; the view is set to twice the frame's pixel size, so
            // 150 x 100 becomes 300 x 200.
            int width = options.outWidth * 2;
            int height = options.outHeight * 2;
            dropImageView.getLayoutParams().height = height;
            dropImageView.getLayoutParams().width = width;
            dropImageView.setViewSize(width, height);
            Bitmap bitmap = Utils.decodeBitmap(firstPath);
            dropImageView.setImageBitmap(bitmap);
            // Fully transparent until touched; touch down shows it and touch up hides it again.
            dropImageView.setAlpha(0.0F);
            dropLayout.post(() -> addMagicProp(paths, picUrl));
            dropImageView.setTouchEvent(new MoveImageView.TouchListener() {
                @Override
                public void onTouchDown() {
                    dropImageView.setAlpha(1.0F);
                }

                @Override
                public void onTouchUp(int x, int y) {
                    // Sends the new position to the stream side, y before x, then reports it to
                    // the server.
                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.CHANGE_MAGIC_PROP_POS,
                            Integer.valueOf(y), Integer.valueOf(x)));
                    setDecoration(picUrl, true);
                    dropImageView.setAlpha(0.0F);
                }
            });
        }
    }

    /**
     * Looks up the fans group state for this anchor; a positive endDate ends the flow. With
     * delayed true it waits the configured seconds, 15 when unset, checks the relation is still 2
     * or 3 and queries again with delayed false, which sends the love guide once on the executor.
     */
    private void checkFansGroup(boolean delayed) {
        RequestParams params = new RequestParams();
        String url = ServerApi.getInstance().buildUrl(String.format("v2/users/fansGroup/ownInfo/%d", Integer.valueOf(activity.anchorInfo.getUserId())));
        ResponseParser parser = new ResponseParser(1);
        new BaseHttpRequest(url, params, parser, activity).executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                if (result instanceof JSONObject) {
                    JSONObject json = (JSONObject) result;
                    if (json.optInt(NetConfig.KEY_STATUS_CODE) == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            // already in the fans group
                            if (data.optInt("endDate") > 0) {
                                return;
                            }
                            if (delayed) {
                                int configured = ResourceConfig.getConstantInt("user.guide.fans.group.seconds");
                                int seconds = configured <= 0 ? 15 : configured;
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity.roomInfo3 == null) {
                                            return;
                                        }
                                        int relation = activity.roomInfo3.getRelation();
                                        if (relation == 2 || relation == 3) {
                                            checkFansGroup(false);
                                        }
                                    }
                                }, seconds * 1000);
                            } else {
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isGuideShown(GuideType.LOVE_GUIDE)) {
                                            SpannableStringBuilder content = buildGuideMessage(GuideType.LOVE_GUIDE);
                                            sendTalkMessage(content, "GUIDE_MESSAGE");
                                            markGuideShown(GuideType.LOVE_GUIDE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps a URL to PIC_CACHE_DIR, a hash of the URL and the suffix, and downloads only when that
     * file is absent, so repeats of one URL reuse it. The path is returned even if no stream could
     * be opened. Callers in this file run it on the executor.
     */
    private String cacheFile(String url, String suffix) {
        String name = FileNameUtils.hashName(url);
        File file = new File(PIC_CACHE_DIR + File.separator + name + suffix);
        File dir = new File(PIC_CACHE_DIR);
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        if (!file.exists()) {
            InputStream stream = NetworkHelper.openStream(url);
            if (stream != null) {
                RegionDatabase.copyStream(stream, file);
            }
        }
        return file.getPath();
    }

    /**
     * Called with the SOFT_INPUT value and at PK start. false while the keyboard is reported shown
     * restores the bottom bar, messages, global messages, score background and stage posters; any
     * other call hides them, except the bottom bar. Flower rank and seats hide either way, and the
     * PK panel gets the matching top offset.
     */
    private void setSoftInputVisible(boolean visible) {
        boolean hidden = true;
        float topOffset;
        if (!visible && KeyboardVisibilityHelper.keyboardShown) {
            if (flowerRankLayout.getVisibility() == View.VISIBLE) {
                flowerRankLayout.setVisibility(View.GONE);
                vipSeatsManager.setSeatsShown(false);
            }
            scoreSelfLayout.setVisibility(View.VISIBLE);
            if (scoreOtherLayout.getVisibility() == View.INVISIBLE) {
                scoreOtherLayout.setVisibility(View.VISIBLE);
            }
            bottomBar.setVisibility(View.VISIBLE);
            showMessageView.setVisibility(View.VISIBLE);
            globalMsgLayout.setVisibility(View.VISIBLE);
            scoreBgLayout.setVisibility(View.VISIBLE);
            stagePosterManager.setVisible(true);
            topOffset = Utils.getTopInset();
            hidden = false;
        } else {
            if (flowerRankLayout.getVisibility() == View.VISIBLE) {
                flowerRankLayout.setVisibility(View.GONE);
                vipSeatsManager.setSeatsShown(false);
            }
            showMessageView.setVisibility(View.GONE);
            scoreBgLayout.setVisibility(View.GONE);
            globalMsgLayout.setVisibility(View.GONE);
            stagePosterManager.setVisible(false);
            topOffset = topInset;
        }
        if (pkPanelManager != null) {
            pkPanelManager.setScoreOffset(topOffset, hidden);
        }
    }

    /**
     * Posts the chosen bubble id to the server; the reply is only logged, with its status code and
     * message.
     */
    private void requestBubbleInfo(int id) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(2);
        params.putParam("id", id);
        String url = BaseHttpRequest.transform("v2/yrooms/bubble", 1);
        new BaseHttpRequest(url, params, parser, activity).executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                HashMap map = (HashMap) result;
                if (map != null) {
                    int statusCode = (Integer) map.get(NetConfig.KEY_STATUS_CODE);
                    String message = (String) map.get(NetConfig.KEY_MESSAGE);
                    if (statusCode == 0) {
                        AppLog.logDebug("setPaoPaoId", "---uploadVideoInfo---->>" + message);
                    } else {
                        AppLog.logDebug("setPaoPaoId", statusCode + "---\u63d0\u4ea4\u5931\u8d25-uploadVideoInfo--->>" + message);
                    }
                }
            }
        });
    }

    /**
     * Maps the 0 to 200 slider to a size of value * 0.8 + 40, so 0 gives 40, 100 gives 120 and 200
     * gives 200, posts that size as a SizedItem event and saves the raw slider value.
     */
    private void showVoiceSetting(int progress) {
        View view = LayoutInflater.from(ShowSelfApp.getInstance())
                .inflate(R.layout.camera_setting_voice_layout, null);
        new PopupDialog().showDialogWithStyle(activity, view, 1.0F, Gravity.CENTER,
                DensityUtils.dipToPx(ShowSelfApp.getInstance(), 250.0F), DensityUtils.dipToPx(ShowSelfApp.getInstance(), 116.0F), 0,
                R.style.dialog_transparent);
        SeekBar bar = (SeekBar) view.findViewById(R.id.voice_setting_seekbar);
        bar.setMax(200);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                SizedItem.defaultSize = (int) (value * 80.0F / 100.0F + 40.0F);
                EventBus.getDefault().post(new SizedItem(SizedItem.defaultSize, "IS_VOLUNE_TYPE"));
                PreferenceUtils.saveRoomVoiceValue(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached, so restoring a saved non-zero value posts and saves
        // it again right away.
        bar.setProgress(progress);
    }

    /**
     * Hides the visible bubble, drops the queue head and, while bubbleOpen, shows the next one,
     * then reports the clicked bubble type. Returning early when no bubble is visible means each
     * shown bubble removes at most one queue entry.
     */
    private void dismissBubble(int bubbleType) {
        if (bubbleTips.getVisibility() == View.GONE) {
            return;
        }
        bubbleTips.setVisibility(View.GONE);
        bubbleQueue.remove(0);
        if (bubbleQueue.size() > 0 && bubbleOpen) {
            displayBubble(bubbleQueue.get(0));
        }
        RequestParams params = new RequestParams();
        String url = BaseHttpRequest.transform(String.format(Locale.CHINA, "v2/yrooms/%d/bubble/click?bubbleType=%d",
                Integer.valueOf(activity.getRoomId()), Integer.valueOf(bubbleType)), 1);
        ResponseParser parser = new ResponseParser(1);
        new BaseHttpRequest(url, params, parser, requireContext()).executeTextDefault((request, result) -> onBubbleClickResult(request, result));
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public String getBubbleName() {
        return bubbleName;
    }

    /**
     * Shows the private message badge while the unread private count is positive and hides it
     * otherwise; before initBottomBar has found the button it does nothing.
     */
    public void updateTalkCount() {
        if (UnreadCounter.getInstance().getPrivateCount() > 0) {
            if (talkCountButton == null) {
                return;
            }
            talkCountButton.setVisibility(View.VISIBLE);
        } else {
            if (talkCountButton == null) {
                return;
            }
            talkCountButton.setVisibility(View.GONE);
        }
    }

    public void hideSwitchLive() {
        // The isShown check keeps the exit animation from replaying on a button already hidden.
        if (switchLiveButton != null && switchLiveButton.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(audioActivity, R.anim.right_out);
            switchLiveButton.startAnimation(anim);
            switchLiveButton.setVisibility(View.GONE);
        }
    }

    public void showSwitchLive() {
        // The isShown check keeps the enter animation from replaying on a button already visible.
        if (switchLiveButton != null && !switchLiveButton.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(audioActivity, R.anim.right_enter);
            switchLiveButton.startAnimation(anim);
            switchLiveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also tells the activity the bar is gone; uiHandler what 20 ends here.
     */
    public void hideBottomBar() {
        Animation anim = AnimationUtils.loadAnimation(audioActivity, R.anim.bottom_exit);
        bottomBar.startAnimation(anim);
        bottomBar.setVisibility(View.GONE);
        activity.hideBottomBar();
    }

    // opens the contribution list
    public void openContribution() {
        Intent intent = new Intent();
        intent.setClass(audioActivity, ContributionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", activity.anchorInfo.getUserId());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Does nothing while the keyboard is shown, so what 10 cannot bring the bar up over the text
     * input; it also makes the message list visible again.
     */
    public void showBottomBar() {
        if (KeyboardVisibilityHelper.keyboardShown) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(audioActivity, R.anim.bottom_enter);
        bottomBar.startAnimation(anim);
        bottomBar.setVisibility(View.VISIBLE);
        activity.showBottomBar();
        if (!messageList.isShown()) {
            messageList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the bar with its animation together with the anchor value view and the army view;
     * hideTopBar reverses all three.
     */
    public void showTopBar() {
        Animation anim = AnimationUtils.loadAnimation(audioActivity, R.anim.top_enter);
        topBar.startAnimation(anim);
        topBar.setVisibility(View.VISIBLE);
        anchorInfoManager.show();
        armyLevelController.showArmy();
    }

    public void hideTopBar() {
        Animation anim = AnimationUtils.loadAnimation(audioActivity, R.anim.top_exit);
        topBar.startAnimation(anim);
        topBar.setVisibility(View.GONE);
        anchorInfoManager.hide();
        armyLevelController.hideArmy();
    }

    public void showFeiji() {
        feijiButton.setVisibility(View.VISIBLE);
    }

    public void hideFeiji() {
        feijiButton.setVisibility(View.GONE);
    }

    /**
     * Restarts the bubble sequence from room config: cancels the runnable in pendingRunnable,
     * queues bubbles with show 1 and posts each after its countdown with its queue index. With no
     * bubbles the gift guide starts instead.
     */
    public void initBubbles() {
        if (uiHandler != null && pendingRunnable != null) {
            uiHandler.removeCallbacks(pendingRunnable);
        }
        bubbleOpen = false;
        ArrayList<RoomConfig.BubbleInfo> bubbles = activity.roomConfig.getBubbles();
        bubbleQueue = new ArrayList<>();
        if (bubbles != null && bubbles.size() > 0) {
            for (int i = 0; i < bubbles.size(); i++) {
                RoomConfig.BubbleInfo bubble = bubbles.get(i);
                if (bubble.show == 1) {
                    bubbleQueue.add(bubble);
                }
            }
        }

        if (bubbleQueue.size() > 0) {
            for (int i = 0; i < bubbleQueue.size(); i++) {
                scheduleBubbleAt(bubbleQueue.get(i), i);
            }
        } else {
            bubbleTips.setVisibility(View.GONE);
            startGiftGuide();
        }
    }

    /**
     * Hides the anchor block, exit button, anchor value, audience list and army view together;
     * showAnchorInfo shows the same set.
     */
    public void hideAnchorInfo() {
        anchorInfoLayout.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        anchorInfoManager.hide();
        audienceManager.hide();
        armyLevelController.hideArmy();
    }

    public void showAnchorInfo() {

        anchorInfoLayout.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        anchorInfoManager.show();
        audienceManager.show();
        armyLevelController.showArmy();
    }


    /**
     * Score views and PK controllers are built only on the first call, while scoreSelfLayout is
     * null. The offset-room views are looked up each time and placed just below the PK player, at
     * its top plus its height.
     */
    public void initPkViews() {
        if (scoreSelfLayout == null) {

            scoreSelfLayout = (RelativeLayout) findView(R.id.rl_score_self_container);
            scoreOtherLayout = (RelativeLayout) findView(R.id.rl_score_other_container);
            scoreBgLayout = (LinearLayout) findView(R.id.ll_score_bg);
            scoreSelfManager = new PkScoreView(activity);
            scoreSelfManager.inflate(scoreSelfLayout);
            scoreOtherManager = new PkScoreView(activity);
            scoreOtherManager.inflate(scoreOtherLayout);
            flowerRankLayout = (RelativeLayout) findView(R.id.rl_flower_anchor_rank_container);

            pkContainer = (RelativeLayout) findView(R.id.rl_pk_container);
            pkContainer.removeAllViews();
            pkPanelManager = new PkBarController(activity, pkContainer, scoreSelfManager, scoreOtherManager);

            pkManager = new PkController(activity, pkContainer);
        }

        offsetRoomLayout = (RelativeLayout) findView(R.id.rl_to_offset_room);
        offsetNameText = (TextView) findView(R.id.tv_to_offset_name);
        offsetView = findView(R.id.v_to_offset);

        offsetView.setVisibility(activity.active ? View.GONE : View.VISIBLE);

        ((RelativeLayout.LayoutParams) offsetRoomLayout.getLayoutParams()).topMargin = Utils.getPkViewTop() + Utils.getPkPlayerHeight();

        // Ends with the PK panel reset and the opponent score GONE, the state what 10 leaves
        // alone.
        resetPk();

        scoreOtherLayout.setVisibility(View.GONE);
    }

    public void resetPk() {
        if (pkPanelManager != null) {
            pkPanelManager.resetPk();
        }
    }

    public void hidePkNumber() {
        pkNumberButton.setVisibility(View.GONE);
    }

    public void showPkNumber() {
        // The badge stays hidden while the activity reports the PK hidden.
        if (!activity.isPkHidden())
            pkNumberButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the configured PK page URL, or a built-in default when the config value is empty.
     */
    public String getPkH5Url() {
        String url = ResourceConfig.getConstant("anchor.pk.h5.url");
        return TextUtils.isEmpty(url) ? "https://h5.live-room.example/catPk" : url;
    }

    public void stopAutoFlower() {
        autoFlowerManager.stop();
    }

    public void startAutoFlower() {

        // The null check lets this be called before onCreate has built the controller.
        if (autoFlowerManager != null) {
            autoFlowerManager.start();
        }
    }

    public void refreshVipSeats() {
        vipSeatsManager.resetBackgrounds();
    }

    public boolean isAutoFlowerBusy() {
        return autoFlowerManager.busy;
    }


    /**
     * Detects a left swipe over the pager while activity.playMode is non-zero: a finish at least
     * 40 dp left of the start opens the recommend dialog. At 3 px per dp that is 120 px, so a
     * start at 900 and an end at 760, a change of -140, qualifies.
     */
    public CustomViewPager.TouchListener createTouchListener() {
        return new CustomViewPager.TouchListener() {
            @Override
            public void onTouchDown(float touchX, float touchY) {
            }

            @Override
            public void onTouchMove(float touchX, float touchY) {
                if (activity != null && activity.playMode != 0) {
                    if (swipeReset) {
                        swipeReset = false;
                        touchStartX = touchX;
                    }
                    touchLastX = touchX;
                }
            }

            @Override
            public void onTouchUp(float touchX, float touchY) {
                if (activity != null && activity.playMode != 0) {
                    swipeReset = true;
                    if (touchLastX - touchStartX <= -DensityUtils.dp2px(40.0F)) {
                        showRecommendDialog();
                    }
                }
            }
        };
    }


    /**
     * The maximize call runs on the GL thread; clearing the game background here also hides the
     * minimized icon and returns touch handling to the activity.
     */
    public void maximizeGame() {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                activity.appToCocoMaximize();
            }
        });
        setGameBackground(false, null);
    }

    public void hideSubScreen(float curPosX, float curPosY, float showWidth, float showHeight) {
        subScreenView.setVisibility(View.GONE);
    }

    /**
     * Plays the like animation on the shared timer.
     *
     * @param times    number of animation steps
     * @param position bubble index, or -1 for the text-only animation
     */
    public void playLoveAnim(final int times, final int position, final String animateText) {
        // Steps run every 200 ms starting now. Each step is posted to the UI thread, where mCount
        // advances, so only the first times steps add icons. Position -1 adds the text with a 0
        // icon on every step.
        loveTimer.schedule(new TimerTask() {
            int mCount = 0;

            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCount < times) {
                                if (position == -1) {
                                    loveAnimLayout.addFloatingIcon(0, animateText);
                                } else {
                                    int resId = bubbleResIds[position];
                                    // only the first step shows the text
                                    if (mCount != 0) {
                                        loveAnimLayout.addFloatingIcon(resId, "");
                                    } else {
                                        loveAnimLayout.addFloatingIcon(resId, animateText);
                                    }
                                }

                                mCount++;
                            }
                        }
                    });
                }
            }
        }, 0L, 200L);
    }

    /**
     * Runs a card action: 0 passes a user id to loadVehicle, 1 opens a URL, 100 clicks the message
     * button, 101 follows the anchor when the relation is 0 or 1, 102 opens the true-love group,
     * 103 clicks the gift button. Every path except the early return in 101 sets skipScroll, so
     * the next messageHandler what 0 skips the resize.
     */
    public void handleUserCardAction(int action, Object value) {
        switch (action) {
            case 0:
                userRelationHelper.loadVehicle(((Integer) value).intValue(), armyLevelController);
                break;
            case 1:
                activity.openUrl((String) value);
                break;
            case 100:
                showMessageText.performClick();
                break;
            case 101:
                if (activity.roomInfo3 == null || activity.anchorInfo == null) {
                    return;
                }
                int relation = activity.roomInfo3.getRelation();
                if (relation == 0 || relation == 1) {
                    activity.changeRelation(1, activity.anchorInfo.getUserId());
                }
                break;
            case 102:
                activity.openTrueLoveGroup();
                break;
            case 103:
                giftButton.performClick();
                break;
            default:
                break;
        }
        skipScroll = true;
    }

    /**
     * Sets the anchor value shown by the progress view.
     */
    public void updateAnchorValue(long value) {
        anchorInfoManager.setValue(value);
    }

    /**
     * Builds the camera settings popup once and reuses it. Each call refreshes the voice item for
     * the PK state, places the popup centered above the button, its bottom at the button's top,
     * and shows it.
     */
    public void showCameraPopup(View view) {
        if (cameraPopup == null) {
            View popupView = ((LayoutInflater) activity.getSystemService("layout_inflater"))
                    .inflate(R.layout.camera_setting_layout, null);
            cameraPopup = new PopupWindow(popupView, DensityUtils.dipToPx(audioActivity, 105.0F), DensityUtils.dipToPx(audioActivity, 261.5F));
            cameraMicoItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_mico);
            cameraMirrorItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_mirror);
            cameraBeautyItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_beauty);
            cameraTurnItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_turn);
            cameraFlashItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_flash);
            micoIcon = (ImageView) popupView.findViewById(R.id.iv_mico);
            flashIcon = (ImageView) popupView.findViewById(R.id.iv_flash);
            cameraIcon = (ImageView) popupView.findViewById(R.id.iv_camera);
            flashText = (TextView) popupView.findViewById(R.id.tv_flash);
            mirrorText = (TextView) popupView.findViewById(R.id.tv_Mirror);
            micoText = (TextView) popupView.findViewById(R.id.tv_mico);
            cameraMagicItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_magic);
            cameraMusicItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_music);
            cameraVoiceItem = (LinearLayout) popupView.findViewById(R.id.lv_camera_voice);
            ((TextView) cameraVoiceItem.findViewById(R.id.tv_camera_setting))
                    .setText(R.string.camera_setting_voice_tex);
            cameraVoiceItem.setOnClickListener(buttonClickListener);
            cameraMagicItem.setOnClickListener(buttonClickListener);
            cameraMusicItem.setOnClickListener(buttonClickListener);
            cameraFlashItem.setOnClickListener(buttonClickListener);
            cameraMirrorItem.setOnClickListener(buttonClickListener);
            cameraTurnItem.setOnClickListener(buttonClickListener);
            cameraBeautyItem.setOnClickListener(buttonClickListener);
            cameraMicoItem.setOnClickListener(buttonClickListener);
        }
        // the voice setting is only available during a PK
        ImageView voiceIcon = (ImageView) cameraVoiceItem.findViewById(R.id.iv_camera_setting);
        // isPking comes from SizedItem events, so the item's state is taken when the popup opens
        // and is not updated while it stays open.
        if (isPking) {
            voiceIcon.setImageResource(R.drawable.icon_camera_setting_voice);
            cameraVoiceItem.setClickable(true);
        } else {
            voiceIcon.setImageResource(R.drawable.icon_camera_setting_voice_closed);
            cameraVoiceItem.setClickable(false);
        }
        cameraPopup.setFocusable(true);
        cameraPopup.setOutsideTouchable(true);
        cameraPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0] + view.getWidth() / 2 - cameraPopup.getWidth() / 2;
        int y = location[1] - cameraPopup.getHeight();
        cameraPopup.showAtLocation(view, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * When the activity blocks the prop, a toast explains why, with PK penalty text while a
     * punishment runs; otherwise the prop is posted to the stream with -1. The prop is saved in
     * both cases.
     */
    public void useFaceUnityProp(EffectLoadRequest prop) {
        if (activity.isFaceUnityBlocked()) {
            Utils.showToast(activity.isPkPunishing() ? R.string.pk_punish_tips_tex : R.string.face_unity_set_success_tips);
        } else {
            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP, prop, Integer.valueOf(-1)));
        }
        PreferenceUtils.savePropData(prop);
    }

    /**
     * Adds one viewer to the audience list controller.
     */
    public void addAudience(DataItem audience) {
        audienceManager.addItem(audience);
    }

    public void showLiveMessage(LiveMessage message) {
        showMessageView.postMessage(message);
    }

    /**
     * Fills the avatar, level icon, tag, follow button and anchor value from showInfo. The talk
     * guide countdown starts even when showInfo is null.
     */
    public void updateAnchorInfo(ShowInfo showInfo) {
        if (showInfo != null) {
            if (anchorAvatar != null) {
                ImageLoadHelper.loadImageRound(audioActivity, showInfo.getAvatar(), DensityUtils.dp2px(8.0F), anchorAvatar);
                ImageLoadHelper.loadImage(audioActivity, showInfo.getAnchorGrade(), anchorLevelIcon);
            }
            if (activity.roomInfo3 != null) {
                updateFollowButton(activity.roomInfo3.getRelation());
            }
            liveTagText.setText(showInfo.getTag());
            anchorInfoManager.setValue(showInfo.getHostValue());
        }
        startTalkGuide();
    }

    public void setAnchorLevelIcon(String url) {
        ImageLoadHelper.loadImage(audioActivity, url, anchorLevelIcon);
    }

    public void postOffsetRoom(String name, int roomId) {
        // Posted through talkThreadHandler, so the views change on the thread that ran onCreate.
        talkThreadHandler.post(() -> showOffsetRoom(name, roomId));
    }

    public void showDropProp(String dirPath, String picUrl) {
        showMagicProp(dirPath, picUrl);
    }

    public void postGlobalMsg(String resName, String text, String url) {
        globalMsgManager.show(resName, text, url);
    }

    /**
     * Reports the drop view's position as fractions of the screen width and the 9:16 height: left
     * 270 on 1080 gives x 0.25, top 480 on 1920 gives y 0.25. type 1 shows the decoration, 2
     * removes it.
     */
    public void setDecoration(String picUrl, boolean show) {
        int videoWidth = ScreenUtils.getScreenWidth();
        int videoHeight = ScreenUtils.getNineSixteenHeight();
        double left = dropImageView.getLeft();
        double x = left * 1.0 / (double) videoWidth;
        double top = dropImageView.getTop();
        double y = top * 1.0 / (double) videoHeight;
        RequestParams params = new RequestParams();
        params.putParam("picUrl", picUrl);
        params.putParam("type", show ? 1 : 2);
        params.putParam("x", Double.valueOf(x));
        params.putParam("y", Double.valueOf(y));
        params.putParam("roomId", activity.getRoomId());
        String url = ServerApi.getInstance().buildUrl("v2/yrooms/decoration/set");
        ResponseParser parser = new ResponseParser(1);
        new BaseHttpRequest(url, params, parser, activity).executeTextDefault((request, result) -> onDecorationResult(request, result));
    }

    public void setAudiences(ArrayList<DataItem> audiences) {
        audienceManager.setItems(audiences);
    }

    /**
     * Turns resolved fragments into a chat line. Styled image fragments get local files: http URLs
     * are cached, with .png rewritten to .gif first for GIF URLs, and armyLevel JSON gains an
     * armyLevelUrl with the cached icon. The line goes to TalkHandler with the cached bubble
     * background. async runs on the executor; otherwise on the caller's thread, in this file only
     * loadInitMessages on the executor.
     */
    public void renderFragments(List<ResolvedMessage.Fragment> fragments, String bubble, boolean async) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (fragments.size() > 0) {
                        for (int i = 0; i < fragments.size(); i++) {
                            ResolvedMessage.Fragment fragment = fragments.get(i);
                            if (fragment.getStyle() != null && "Image".equals(fragment.getType().name())) {
                                String value = (String) fragment.getValue();
                                if (!TextUtils.isEmpty(value)) {
                                    if (value.startsWith("http")) {
                                        String suffix = Utils.getFileSuffix(value);
                                        if (Utils.isGifUrl(value)) {
                                            value = value.replace(".png", ".gif");
                                        }
                                        fragment.setValue(cacheFile(value, suffix));
                                    } else if (value.contains("armyLevel")) {
                                        try {
                                            JSONObject json = new JSONObject(value);
                                            String levelUrl = ResourceConfig.getArmyLevelIcon(json.optInt("armyLevel"));
                                            String suffix = Utils.getFileSuffix(levelUrl);
                                            json.put("armyLevelUrl", cacheFile(levelUrl, suffix));
                                            fragment.setValue(json.toString());
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                        SpannableStringBuilder content = MessageSpans.buildMessage(fragments, audioActivity);
                        if (!TextUtils.isEmpty(content)) {
                            // Pauses the worker 90 ms before each line is handed over, which
                            // spaces out lines rendered back to back.
                            Thread.sleep(90L);
                            sendTalkMessage(content, cacheFile(ResourceConfig.getBubbleBgUrl(bubble), ".9.png"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (!async) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }

    /**
     * A game poster flag triggers a fresh poster request; otherwise the posters JSON in the
     * message goes straight to the banner.
     */
    public void handlePosterMessage(JSONObject json) {
        if (json.optBoolean("hasGamePoster")) {
            requestPosters();
        } else {
            JSONObject posters = json.optJSONObject("posters");
            bannerManager.setPosterJson(posters);
        }
    }

    public void postOneKeyGift(JSONObject json, int type) {
        // Posted through talkThreadHandler, so the gift panel changes on the thread that ran
        // onCreate.
        talkThreadHandler.post(() -> showOneKeyGift(json, type));
    }

    /**
     * Stores on as messagesVisible for postSmallGlobalMsg and hides the message area and the small
     * global strip.
     */
    public void hideTalkPanel(boolean on) {
        this.messagesVisible = on;
        normalMessageLayout.setVisibility(View.GONE);
        smallGlobalMsgLayout.setVisibility(View.INVISIBLE);
    }

    public void updatePkState(boolean state, int value) {
        if (pkManager != null) {
            pkManager.setVisibility(state, value);
        }
    }

    /**
     * Shows the minimized game icon with the given background, or a default drawable when none
     * decodes, and stops the activity from handling touch; false reverses both.
     */
    public void setGameBackground(boolean isGamePlay, String backgroundUrl) {
        Bitmap mBitmap = null;
        if (isGamePlay) {
            minimizedGameIcon.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(backgroundUrl)) {
                mBitmap = Utils.decodeBitmap(backgroundUrl);
            }
            if (mBitmap != null) {
                minimizedGameIcon.setBackground(new BitmapDrawable(getResources(), mBitmap));
            } else {
                minimizedGameIcon.setBackgroundResource(R.drawable.defalt_big_image);
            }
            activity.setShouldHandleTouch(false);
        } else {
            minimizedGameIcon.setVisibility(View.GONE);
            minimizedGameIcon.setBackground(null);
            activity.setShouldHandleTouch(true);
        }
    }

    /**
     * args are task id, result map and extra value, as sent by replyHandler; it returns early when
     * the activity is exiting. For task 200067 with status 0 and both keys, take_turn_time seconds
     * become the rotation in ms, 5 giving 5000, and posters with hasBanner 1 go to the banner, the
     * rest to the stage.
     */
    public void refresh(Object... args) {
        int taskId = (Integer) args[0];
        if (activity.shouldExitActivity()) {
            AppLog.logError("AudioShowActivity", "refresh->mShouldExitActivity=true taskid is " + taskId);
            return;
        }
        HashMap map = (HashMap) args[1];
        if (map != null) {
            int statusCode = (Integer) map.get(NetConfig.KEY_STATUS_CODE);
            if (taskId == 200067 && statusCode == 0 && map.containsKey("take_turn_time") && map.containsKey("posters")) {
                int turnTime = (Integer) map.get("take_turn_time");
                ArrayList posters = (ArrayList) map.get("posters");
                ArrayList stagePosters = new ArrayList<>();
                ArrayList bannerPosters = new ArrayList<>();
                if (posters != null) {
                    setPosterTime(turnTime * 1000);
                    for (int i = 0; i < posters.size(); i++) {
                        if (((Activity2) posters.get(i)).getHasBanner() == 1) {
                            bannerPosters.add(posters.get(i));
                        } else {
                            stagePosters.add(posters.get(i));
                        }
                    }
                    // The stage list is replaced only when non-empty, while the banner always gets
                    // its list, even an empty one.
                    if (stagePosters.size() > 0) {
                        updateStagePosters((List) stagePosters);
                    }
                    updateBannerPosters(bannerPosters);
                }
            }
        }
    }

    public void clearGameBackground() {
        minimizedGameIcon.setVisibility(View.GONE);
        minimizedGameIcon.setBackground(null);
    }

    /**
     * Also removes the click action, so the hidden banner no longer opens the other room.
     */
    public void hideOffsetRoom() {
        offsetRoomLayout.setVisibility(View.GONE);
        offsetNameText.setText("");
        offsetRoomLayout.setOnClickListener(null);
    }

    public void hideGiftTips() {
        giftTipText.setVisibility(View.GONE);
        giftTrackGuide.setVisibility(View.GONE);
    }

    /**
     * Opens the activity's text input, then hides the bottom bar and the message list.
     */
    public void openTalkInput() {
        activity.showTalkInput();
        hideBottomBarForInput(true);
    }

    @Override
    protected View createView() {
        return View.inflate(audioActivity, R.layout.show_main_fragment_layout, null);
    }

    /**
     * time is in ms; both poster views get the same rotation time.
     */
    public void setPosterTime(int time) {
        stagePosterManager.updateTime(time);
        bannerManager.setPosterTime(time);
    }

    public void setBubbleName(String bubbleName) {
        this.bubbleName = bubbleName;
    }

    public void refreshBanner(String id, String image) {
        bannerManager.refreshPoster(id, image);
    }

    /**
     * Shows the own PK grade, power and win streak from the message; ignored until initPkViews has
     * built the score view.
     */
    public void updatePkScore(JSONObject json) {
        if (json != null && scoreSelfManager != null) {
            scoreSelfManager.showPkScore(json.optInt("pkGrade"), json.optInt("pkPower"));
            scoreSelfManager.updateStreak(json.optInt("winTimes"));
        }
    }

    /**
     * Stores on as messagesVisible and shows the message area and the small global strip.
     */
    public void showTalkPanel(boolean on) {
        this.messagesVisible = on;
        normalMessageLayout.setVisibility(View.VISIBLE);
        smallGlobalMsgLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Order matters: initLayoutSizes computes heights that initMessageList needs, initTopBar uses
     * controllers from onCreate and the user loaded below, and loadInitMessages comes after
     * initMessageList so TalkHandler finds the adapter.
     */
    @Override
    public void initViews() {
        initLayoutSizes();
        autoFlowerLayout = (RelativeLayout) findView(R.id.rl_auto_flower);
        autoFlowerManager.attachTo(autoFlowerLayout);
        if (!initDone) {
            initDone = true;
            startAutoFlower();
        }
        // Loaded before initTopBar, whose talk guide and guide checks read the user id.
        userInfo = PreferenceUtils.loadUser(audioActivity.getApplicationContext());
        initGlobalMsg();
        initSmallGlobalMsg();
        initRoomStyle();
        initTopBar();
        initBottomBar();
        initPkViews();
        initLyricViews();
        initMessageList();
        initPosters();
        loadInitMessages();

        dropLayout = (RelativeLayout) findView(R.id.fl_drop);
        dropImageView = (MoveImageView) findView(R.id.rl_drop);
        activity.bannerController.runwayEnabled = true;
        showMessageView = (CustomShowMessageView) findView(R.id.cmv_show_message);
        showMessageView.reset();

        giftBarBg = (RelativeLayout) findView(R.id.rv_bar_bg);
        giftBarBg.setVisibility(View.GONE);
        giftCountText = (TextView) findView(R.id.bar_tv_gift_count);
        giftIcon = (ImageView) findView(R.id.bar_gift_img);

        liansongBar = (RoundProgressBar) findView(R.id.bar_liansong);

        liansongBar.setColors("#fffc00", "#1bffe7");
        liansongBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The liansong bar sends the selected gift only while it is visible.
                if (v.isShown()) {
                    activity.bannerController.sendSelectedGift();
                }
            }
        });

        giftTipText = (TextView) findView(R.id.tv_send_gift_tips);

        giftGuideSeconds = ResourceConfig.getConstantInt("user.guide.gift.seconds");

        giftTrackGuide = (LinearLayout) findView(R.id.rl_gift_track_guide);
        giftTrackGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftTrackGuide.setVisibility(View.GONE);
            }
        });

        bubbleTips = (ImageView) findView(R.id.tv_bubble_tips);

        // Captured now and used later by adjustLayoutMargins.
        RelativeLayout.LayoutParams bubbleLayoutParams = (RelativeLayout.LayoutParams) bubbleTips.getLayoutParams();

        armyBg = (ConstraintLayout) findView(R.id.cl_show_room_army_bg);
        armyLevelController.bindView(armyBg);
        armyLevelController.requestArmy(activity.getRoomId(), false);

        roomCoverLayout = (RelativeLayout) findView(R.id.room_player_cover);
        roomCoverLayout.setOnTouchListener(new RoomTouchListener());
        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) roomCoverLayout.getLayoutParams();
        // The touch cover tracks the PK player: same height, with its top 46 dp above the player's
        // top.
        coverLayoutParams.height = Utils.getPkPlayerHeight();
        coverLayoutParams.topMargin = Utils.getPkViewTop() - DensityUtils.dp2px(46.0f);

        visitorCover = findView(R.id.v_visitor_cover);
        navLeftCover = findView(R.id.btn_nav_left_cover);

        navLeftCover.setOnClickListener(buttonClickListener);
        visitorCover.setOnClickListener(buttonClickListener);

        updateVisitorState();
        oneKeyGiftManager = new OneKeyGiftPanel(activity);
        oneKeyGiftManager.attach((RelativeLayout) findView(R.id.rl_onekey_send_gift));

        minimizedGameIcon = findView(R.id.view_minimized_game_icon);
        minimizedGameIcon.setOnClickListener(buttonClickListener);
        if (activity.active) {
            // Posted so the margins are computed after pkContainer's next layout pass, when its
            // measured height is available.
            pkContainer.post(() -> adjustLayoutMargins(bubbleLayoutParams));
        }
        // first visit shows the gift track guide
        if (!PreferenceUtils.isShowTrackGuide()) {
            // Saving first means the guide appears only on the first run that reaches here.
            PreferenceUtils.saveTrackGuideShown(true);
            giftTrackGuide.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Counts from 10000 up are shown in units of ten thousand with one decimal: 12345 / 1000 is 12
     * in integer math, times 0.1 is 1.2, shown as 1.2 with the unit suffix. 9999 is shown as is.
     */
    @SuppressLint("SetTextI18n")
    public void setLiveNum(int num) {

        if (liveNumText != null) {
            if (num >= 10000) {
                DecimalFormat df = new DecimalFormat("#.0");
                liveNumText.setText(df.format(num / 1000 * .1) + "万");
            } else {
                liveNumText.setText(String.valueOf(num));
            }
        }
    }

    public void showSaluteImages(String url) {
        vipSeatsManager.showSaluteImages(url);
    }

    /**
     * The strip becomes visible only if the talk panel is showing; otherwise it stays INVISIBLE
     * while still receiving the message.
     */
    public void postSmallGlobalMsg(String msg, String uri) {
        smallGlobalMsgLayout.setVisibility(messagesVisible ? View.VISIBLE : View.INVISIBLE);
        smallGlobalMsgManager.postMessage(msg, uri);
    }

    /**
     * Dispatches PK messages by subtype: 1 shows the PK badge, 3 may show the tex_reject_invite
     * toast, 4, 8 and 10 start a PK, 5 ends it, 6 ends the show phase, 7 updates scores, 13
     * updates the active side, 15 and 16 switch the fatal moment. PkData and PkResult are built
     * for every subtype.
     */
    public void handlePkMessage(JSONObject arg) {
        int subtype = arg.optInt("subtype");
        final PkData pkData = new PkData(arg);
        final PkResult pkResult = PkResult.fromPkData(pkData, activity.getRoomId());
        switch (subtype) {
            case 1:
                showPkNumber();
                break;
            case 3:
                if (activity.active) {
                    final String dataJson = arg.optString("dataJson");
                    // dataJson arrives with single quotes; replacing them with double quotes lets
                    // it parse as JSON.
                    String formatJson = dataJson.replace("'", "\"");
                    try {
                        JSONObject data = new JSONObject(formatJson);
                        int roomId = data.optInt("roomId");
                        if (roomId == activity.getRoomId()) {
                            Utils.showToast(R.string.tex_reject_invite);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
            case 8:
            case 10:
                EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.START_PK));
                activity.mediaUrl = pkData.getCrossPlatform();
                AppLog.logDebug("handlerPkMsg", "--pk开始-->>" + arg.toString());

                int duration;
                // Subtype 10 uses the show time; 4 and 8 use the fight time and set the default
                // volume size, 200 for 4 and the stored other-anchor volume for 8. Seconds become
                // ms, so 300 gives 300000.
                if (subtype == 10) {
                    duration = pkData.getShowTime();
                } else {
                    SizedItem.defaultSize = subtype == 4 ? 200 : BeautyPrefs.getOtherAnchorVolume();
                    duration = pkData.getTime();
                }
                int fightMS = duration * 1000;

                pkPanelManager.startPk(fightMS, pkResult.getSelfCoins(), pkResult.getOpponentCoins(), pkResult.getSelfStatus(), pkResult.getOpponentStatus(),
                        pkResult.getOpponentLevel(), pkResult.getOpponentRoomId(), subtype);
                // The RTC join is immediate for subtype 4 and delayed 500 ms otherwise. The
                // channel is "peltera_pk_<pkId>" and the room key is "<ownRoomId>_<pkRoomId>".
                if (activity.active) {
                    if (subtype == 4) {
                        final String roomId = activity.getRoomId() + "_" + pkData.getRoomId();
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_RTC, "peltera_pk_" + pkData.getPkId(), roomId));
                    } else {
                        scoreSelfLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final String roomId = activity.getRoomId() + "_" + pkData.getRoomId();
                                EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_RTC, "peltera_pk_" + pkData.getPkId(), roomId));
                            }
                        }, 500L);
                    }

                }
                // With the keyboard up, the overlay views are hidden again, matching the state
                // setSoftInputVisible keeps while typing.
                if (KeyboardVisibilityHelper.keyboardShown) {
                    setSoftInputVisible(true);
                }
                // The opponent score follows the own score: visible with it, INVISIBLE when it is
                // hidden, so what 10 can bring it back later.
                if (scoreSelfLayout.getVisibility() == View.VISIBLE) {
                    scoreOtherLayout.setVisibility(View.VISIBLE);
                } else {
                    scoreOtherLayout.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(ResourceConfig.getGiftUrl(pkData.getGiftId()))) {
                    activity.playEffect(activity.getRoomId(), ResourceConfig.getGiftUrl(pkData.getGiftId()), 1, "pk", null);
                }

                pkPanelManager.updateScoreBoards(pkResult.getSelfGrade(), pkResult.getSelfPkPower(), pkResult.getOpponentGrade(), pkResult.getTopPower());

                if (pkResult.getPkType4Flag()) {
                    pkPanelManager.updateActiveSide(pkData.getAffectedRoomId());
                }

                pkPanelManager.toggleFatalMoment(pkResult.getPkType5Flag(), ResourceConfig.getConstant(pkData.getPkAnim()));
                break;
            case 5:
                AppLog.logDebug("handlerPkMsg", "--pk结束-->>" + arg.toString());
                pkPanelManager.updateScoreBoards(pkResult.getSelfGrade(), pkResult.getSelfPkPower(), pkResult.getOpponentGrade(), pkResult.getTopPower());
                if (pkResult.getPkType6Flag()) {
                    pkPanelManager.updateScores(pkResult.getSelfCoins(), pkResult.getOpponentCoins());
                }

                pkPanelManager.showPkEnd(pkResult.getPkType6Flag(), pkResult.getOpponentRoomId(),
                        pkData.getPkId(), pkResult.getOpponentLevel(), pkResult.getSelfStatus(), pkResult.getOpponentStatus(), pkResult.getOpponentLeading(), pkResult.getSelfLeading(),
                        pkData.getPkRestShowTime(), pkData.getFirstNickname(), pkData.getFirstAvatar(), pkData.getPkRestTime() * 1000);
                break;
            case 6:
                AppLog.logDebug("handlerPkMsg", "--pk表演结束-->>" + arg.toString());
                // Ending the show phase resets the panel and clears the cross-platform media URL
                // set at PK start.
                resetPk();
                if (KeyboardVisibilityHelper.keyboardShown) {
                    setSoftInputVisible(true);
                }
                activity.mediaUrl = null;
                break;
            case 7:
                AppLog.logDebug("handlerPkMsg", "--pk战力值更新-->>" + arg.toString());
                pkPanelManager.updateScoreBoards(pkResult.getSelfGrade(), pkResult.getSelfPkPower(), pkResult.getOpponentGrade(), pkResult.getTopPower());
                pkPanelManager.updateScores(pkResult.getSelfCoins(), pkResult.getOpponentCoins());

                // The gained coins go to the left score when the message's room is this room, else
                // to the right.
                if (pkData.getRoomId() == activity.getRoomId()) {
                    pkPanelManager.updateLeftScore(pkData.getCoinAmount());
                } else {
                    pkPanelManager.updateRightScore(pkData.getCoinAmount());
                }

                if (pkResult.getPkType4Flag()) {
                    pkPanelManager.updateActiveSide(pkData.getAffectedRoomId());
                }
                break;
            case 13:
                AppLog.logDebug("handlerPkMsg", "--pk危险闪烁-->>" + arg.toString());
                pkPanelManager.updateActiveSide(pkData.getAffectedRoomId());
                break;
            case 15:
                AppLog.logDebug("handlerPkMsg", "--pk绝杀时刻-->>" + arg.toString());
                pkPanelManager.toggleFatalMoment(true, ResourceConfig.getConstant(pkData.getPkAnim()));
                break;
            case 16:
                AppLog.logDebug("handlerPkMsg", "--pk绝杀失败-->>" + arg.toString());
                pkPanelManager.toggleFatalMoment(false, null);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the bottom bar.
     *
     * @param hideFullMsg also hides the public message list
     */
    public void hideBottomBarForInput(boolean hideFullMsg) {
        // Also closes the gift send dialog and tells the activity the bar is gone.
        activity.giftController.hideSendDialog();
        Animation anim2 = AnimationUtils.loadAnimation(audioActivity, R.anim.bottom_exit);
        bottomBar.startAnimation(anim2);
        bottomBar.setVisibility(View.GONE);
        activity.hideBottomBar();
        if (hideFullMsg) {
            messageList.setVisibility(View.GONE);
        }

    }

    public void setBubbleId(int id) {
        bubbleId = id;
    }

    public void forwardPkMessage(JSONObject json) throws Exception {
        if (pkManager != null) {
            pkManager.onPkMessage(json);
        }
    }

    public void removeAudience(int position) {
        audienceManager.removeById(position);
    }

    public void updateGiftRank(JSONObject json) {
        if (vipSeatsManager != null) {
            vipSeatsManager.parseGiftRank(json);
        }
    }

    /**
     * With activity.active the button always shows the group style and the relation is not stored.
     * Otherwise the relation is saved to room info; 0 or 1 shows the follow style and text unless
     * the anchor is the current user, any other relation the group style.
     */
    public void updateFollowButton(int relation) {
        if (activity.active) {
            followButton.setBackgroundResource(R.drawable.card_fragment_true_love_group_bright);
            followButton.setText("");
            return;
        }
        if (activity.roomInfo3 != null) {
            activity.roomInfo3.setRelation(relation);
        }
        if (followButton != null) {
            if (relation != 0 && relation != 1 || activity.anchorInfo.getUserId() == activity.currentUser.getUserId()) {
                followButton.setBackgroundResource(R.drawable.card_fragment_true_love_group_bright);
                followButton.setText("");
            } else {
                followButton.setBackgroundResource(R.drawable.anchor_follow_bg);
                followButton.setText(R.string.following_to_friends);
            }
        }
    }


    /**
     * Posts the gift tip after giftGuideSeconds from initViews and passes 1 to addSendGiftTips for
     * the user, whose counter shouldShowGuide compares with 3. The runnable goes to
     * pendingRunnable so initBubbles can cancel it.
     */
    public void startGiftGuide() {
        if (!giftGuideShown & shouldShowGuide()) {
            uiHandler.postDelayed(pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    giftTipText.setText("如果喜欢TA，就送个礼物吧");
                    giftTipText.setVisibility(View.VISIBLE);
                    if (userInfo != null) {
                        PreferenceUtils.addSendGiftTips(userInfo.getUserId(), 1);
                    }
                }
            }, giftGuideSeconds * 1000L);
        }
    }

    public void showUserCard(int id) {
        if (userRelationHelper != null) {
            userRelationHelper.loadVehicle(id, armyLevelController);
        }
    }

    /**
     * ISPKING and NOPKING set isPking; any other text, such as the volume size posted by
     * showVoiceSetting, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPkMessage(SizedItem arg) {
        switch (arg.text) {

            case "ISPKING":
                isPking = true;
                break;
            case "NOPKING":
                isPking = false;
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches ActionArgs by name: closes all user and audience dialogs, updates the card
     * relation, applies keyboard visibility, aligns the message area to the banner margin, or
     * updates the follow button when SET_RELATION concerns the anchor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTalkMessage(ActionArgs sizedItem) {

        switch (sizedItem.getName()) {

            case "YJ_LIVE_SHOW_ITEM_DISMISS_USER_INFO_DIALOG":
                userRelationHelper.dismissDialog();
                if (dialogPopup != null) {
                    dialogPopup.dismiss();
                }
                activity.dismissBottomPopup();
                // The audience dialog controller is created on demand, so there is always one to
                // dismiss.
                if (audienceDialog == null) {
                    audienceDialog = new ViewerDialogController(fragmentManager);
                }
                audienceDialog.dismissDialog();
                break;
            case "YJ_LIVE_SHOW_ITEM_CHANGE_USER_RELATION":
                userRelationHelper.updateRelation(((Integer) sizedItem.getValue()).intValue());
                break;
            case "SOFT_INPUT":
                setSoftInputVisible(((Boolean) sizedItem.getValue()).booleanValue());
                break;
            case "YJ_LIVE_SHOW_ITEM_CHANGE_BANNER":
                ((RelativeLayout.LayoutParams) normalMessageLayout.getLayoutParams()).rightMargin = PosterBanner.currentMargin;
                break;
            case "SET_RELATION":
                int uid = (Integer) sizedItem.getArgs()[0];
                int relation = (Integer) sizedItem.getArgs()[1];
                if (uid == activity.anchorInfo.getUserId()) {
                    updateFollowButton(relation);
                }
                break;
            default:
                break;
        }

    }

    // hides the info views now and shows them again after five seconds
    public void showInfoTemporarily() {
        // Handled in order on uiHandler: 20 hides now, 10 shows again after 5000 ms.
        uiHandler.sendEmptyMessage(20);
        uiHandler.sendEmptyMessageDelayed(10, 5000L);
    }


    /**
     * PULL_UP_GIFT opens the gift panel like the gift button; PULL_UP_GIFT_BY_TAB_ID opens the tab
     * whose id is in the event URL; PULL_UP_GAME starts the game whose id is in the URL. Both ids
     * must be decimal integers, else parseInt throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNews(NewsClickEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == NewsClickEvent.Type.PULL_UP_GIFT) {
            if (activity != null && activity.giftController != null) {
                if (shouldShowGuide()) {
                    PreferenceUtils.addSendGiftTips(PreferenceUtils.loadUser(getContext()).getUserId(), 3);
                }
                Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Gift")
                        .withPage("RoomHome")
                        .withAction("Gift")
                        .withType(EventType.Click)
                        .withParam("roomId", Integer.valueOf(activity.getRoomId())).getEvent());

                activity.giftController.hideSendDialog();
                giftTipText.setVisibility(View.GONE);
                giftGuideShown = false;
                activity.showGiftPanel(GiftPanel.currentGiftType);
            }
        } else if (event.getType() == NewsClickEvent.Type.PULL_UP_GIFT_BY_TAB_ID && activity != null && activity.giftController != null) {
            if (shouldShowGuide()) {
                PreferenceUtils.addSendGiftTips(PreferenceUtils.loadUser(getContext()).getUserId(), 3);
            }
            Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Gift")
                    .withPage("RoomHome")
                    .withAction("Gift")
                    .withType(EventType.Click)
                    .withParam("roomId", Integer.valueOf(activity.getRoomId())).getEvent());

            activity.giftController.hideSendDialog();
            giftTipText.setVisibility(View.GONE);
            giftGuideShown = false;
            String giftTabId = event.getUrl();
            activity.showGiftPanelTab(GiftPanel.currentGiftType, Integer.parseInt(giftTabId));
        } else if (event.getType() == NewsClickEvent.Type.PULL_UP_GAME && activity != null) {
            activity.startGame(Integer.parseInt(event.getUrl()));
        }
    }

    /**
     * Reports type 2 with an empty URL and the current drop position, hides the drop layer and
     * tells the stream side to hide the prop.
     */
    public void hideDropProp() {
        setDecoration("", false);
        if (dropLayout != null) {
            dropLayout.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.HIDE_MAGIC_PROP));
    }

    public void disableSongMove() {
        songMoveView.setEnabled(false);
    }

    public void enableSongMove() {
        songMoveView.setEnabled(true);
    }

    /**
     * Clearing guideFlag makes the stop button do nothing until the next song is prepared.
     */
    public void stopMusic() {
        activity.stopMusic();
        guideFlag = false;
        songMoveView.setVisibility(View.GONE);
    }

    /** A song chosen in SearchSongView: AudioPlayer plays it, and the lyric panel shows its lyrics, the line sung lit, and lets 停止 stop it. */
    public void playSong(String filePath, String lyricPath) {
        // Loads the lyrics and selects the first line before playback starts, so the panel shows
        // lyrics as soon as it becomes visible.
        lyricView.setTextSize(DensityUtils.dp2px(activity, 15));
        lyricView.read(lyricPath);
        lyricView.selectLine(0);
        songMoveView.setVisibility(View.VISIBLE);
        AudioPlayer.getInstance().setPlayListener(new AudioPlayer.AudioPlayListener() {
            @Override
            public void onPrepared() {
                AudioPlayer.getInstance().resume();
                guideFlag = true;
                // Removing before posting keeps a single lyric loop when onPrepared fires again.
                handler.removeCallbacks(lyricRunnable);
                handler.post(lyricRunnable);
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onComplete() {
            }
        });
        // the file's name holds "#####", which a plain path read as a Uri would cut off
        AudioPlayer.getInstance().play(Uri.fromFile(new File(filePath)).toString(), activity);
    }

    /** While the song plays, the lyrics follow it. */
    private final Runnable lyricRunnable = new Runnable() {
        @Override
        public void run() {
            // Selects the line for the current playback position and reposts every 200 ms while
            // playing; once playback stops the loop ends until the next onPrepared.
            if (AudioPlayer.getInstance().isPlaying()) {
                lyricView.selectLine(AudioPlayer.getInstance().getCurrentPosition());
                handler.post(invalidateRunnable);
                handler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Always resumes auto-follow and adapter notifications; it jumps to the end and clears the
     * count only while the unread badge is visible.
     */
    public void scrollToBottom() {
        userScrolling = false;
        messageAdapter.setNotifyOnUpdate(true);
        if (unreadMsgLayout != null && unreadMsgLayout.getVisibility() == View.VISIBLE) {
            messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            unreadMsgLayout.setVisibility(View.GONE);
            unreadCount = 0;
        }
    }

    /**
     * Hides the badge, turns adapter notifications back on, resumes auto-follow and zeroes the
     * count.
     */
    public void resetUnread() {
        unreadMsgLayout.setVisibility(View.GONE);
        messageAdapter.setNotifyOnUpdate(true);
        userScrolling = false;
        unreadCount = 0;
    }

    /**
     * Reads the saved shown setting for the user and applies its inverse as postersHidden.
     */
    public void loadPosterState() {
        activity.postersHidden = !PreferenceUtils.isPosterShown(userInfo.getUserId());
        applyPosterState();
    }

    /**
     * Creates the executor and TalkHandler before any view work, and builds every controller
     * initViews relies on; the poster, banner, army, relation and flower controllers share one
     * AudioShowPresenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executor = Executors.newFixedThreadPool(1);
        talkThreadHandler = new TalkHandler(new WeakReference<YJLiveShowFragment>(this));
        audioActivity = (AudioShowActivity) getActivity();
        buttonClickListener = new ButtonClickListener();
        activity = (AudioShowActivity) getActivity();
        if (activity != null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
        contextHolder = new AudioShowPresenter(activity, audioActivity);
        armyLevelController = new ArmyLevelController(contextHolder);
        userRelationHelper = new VehicleDialogController(contextHolder);
        stagePosterManager = new PosterController(contextHolder);
        bannerManager = new PosterBanner(contextHolder);
        audienceManager = new SortedItemController(activity);
        vipSeatsManager = new VipSeatsView(activity, this);
        autoFlowerManager = new FreeFlowerController(contextHolder);
        EventBus.getDefault().register(this);
    }

    /**
     * Removes queued messages and runnables on every handler, stops the executor, cancels the like
     * timer, releases controllers and unregisters from EventBus. messageHandler and uiHandler
     * become null, which their null checks use to ignore late work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (replyHandler != null) {
            replyHandler.removeCallbacksAndMessages(null);
        }
        if (talkThreadHandler != null) {
            talkThreadHandler.removeCallbacksAndMessages(null);
        }

        if (executor != null) {
            // shutdownNow interrupts a running task, so a render sleeping its 90 ms ends there
            // with the exception caught in its run.
            executor.shutdownNow();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        autoFlowerManager.release();
        if (loveTimer != null) {
            loveTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (globalMsgManager != null) {
            globalMsgManager.release();
        }

        if (bannerManager != null) {
            bannerManager.release();
        }

        if (pkPanelManager != null) {
            pkPanelManager.clearHandler();
        }

        if (pkManager != null) {
            pkManager.release();
        }
        EventBus.getDefault().unregister(this);
        if (uiHandler != null && pendingRunnable != null) {
            uiHandler.removeCallbacks(pendingRunnable);
        }
    }

    /**
     * SHOW_DIALOG tells the activity with false and 0 and lays out the PK panel for the event's
     * width; DISMISS_DIALOG passes the width to the activity and restores the PK layout with -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DialogEvent event) {
        switch (event.type) {
            case SHOW_DIALOG:
                if (event != null && event.getData() != null) {
                    activity.setDialogState(false, 0);
                    pkPanelManager.updateLayout(event.getData().getWidth());
                }
                break;
            case DISMISS_DIALOG:
                if (event != null && event.getData() != null) {
                    activity.setDialogState(true, event.getData().getWidth());
                    pkPanelManager.updateLayout(-1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the private message badge each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTalkCount();
    }

    /**
     * Flips the hidden flag, saves its inverse as the shown setting for the user and applies the
     * result.
     */
    public void togglePosters() {
        activity.postersHidden = !activity.postersHidden;
        PreferenceUtils.saveChestPosterSwitch(userInfo.getUserId(), !activity.postersHidden);
        applyPosterState();
    }

    public void applyPosterState() {
        if (activity.postersHidden) {
            hidePosters();
        } else {
            showPosters();
        }
    }

    public void showPosters() {
        stagePosterManager.show();
        bannerManager.show();
    }

    public void hidePosters() {
        stagePosterManager.hide();
        bannerManager.hide();
    }

    /**
     * On the executor, sorts the predefined messages by seq ascending, resolves each RoomInit
     * entry from its JSON body, and renders those in the PublicMessage region one by one, 90 ms
     * apart. Any exception stops the rest of the list.
     */
    public void loadInitMessages() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultResourceProvider defaultResourceProvider = DefaultResourceProvider.getInstance();
                    MessageResolver resolver = new MessageResolver();

                    resolver.setResourceProvider(defaultResourceProvider);
                    List predefinedMessages =
                            (List) defaultResourceProvider.getResourceMap().getDataLists().get("predefinedMessages");
                    if (predefinedMessages.size() > 0) {
                        Collections.sort(predefinedMessages, new Comparator() {
                            // seq may be stored as a string or a number; toString before parsing
                            // handles both.
                            public int compareSeq(Map<String, Object> m1, Map<String, Object> m2) {
                                Integer i1 = Integer.valueOf(m1.get("seq").toString());
                                Integer i2 = Integer.valueOf(m2.get("seq").toString());
                                if (i1.intValue() > i2.intValue()) {
                                    return 1;
                                }
                                return -1;
                            }

                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareSeq((Map) o1, (Map) o2);
                            }
                        });
                        for (int i = 0; i < predefinedMessages.size(); i++) {
                            Map predefinedMessage = (Map) predefinedMessages.get(i);
                            if (predefinedMessage.containsKey("category")
                                    && "RoomInit".equals(predefinedMessage.get("category"))) {
                                Map message = JsonUtil.fromJson((String) predefinedMessage.get("body"), Map.class);
                                if (message != null) {
                                    List<ResolvedMessage> resolvedMessages = resolver.resolve(message);
                                    for (int j = 0; j < resolvedMessages.size(); j++) {
                                        ResolvedMessage msg = resolvedMessages.get(j);
                                        if (msg != null) {
                                            String region = msg.getRegion().name();
                                            List<ResolvedMessage.Fragment> fragments = msg.getFragments();
                                            if ("PublicMessage".equals(region)) {
                                                Thread.sleep(90L);
                                                renderFragments(fragments, "", false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        executor.execute(task);
    }

    /**
     * Follow guide after the user sent a message.
     */
    public void onMessageSent() {
        // For viewers with room info: marks the send-message guide, which also stops a pending
        // talk guide. Relations 0 and 1 get the follow guide after 1 s, at most once until reset;
        // other relations, or an already shown follow guide, go on to the love guide.
        if (!activity.active && activity.roomInfo3 != null) {
            markGuideShown(GuideType.SEND_MESSAGE);
            int roomRelation = activity.roomInfo3.getRelation();
            if (roomRelation != 0 && roomRelation != 1 || followGuideShown) {
                startLoveGuide();
            } else {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Room info and relation are read again after the delay, so a
                                // follow made during that second suppresses the guide.
                                if (activity.roomInfo3 == null) {
                                    return;
                                }
                                int roomRelation = activity.roomInfo3.getRelation();
                                if ((roomRelation == 0 || roomRelation == 1) && !followGuideShown) {
                                    SpannableStringBuilder content = buildGuideMessage(GuideType.FOLLOW_GUIDE);
                                    sendTalkMessage(content, "GUIDE_MESSAGE");
                                    followGuideShown = true;
                                }
                            }
                        });
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Only viewers with relation 2 or 3 who have not had the love guide go on;
     * checkFansGroup(true) then decides after its delay.
     */
    public void startLoveGuide() {
        if (!activity.active && activity.roomInfo3 != null) {
            int roomRelation = activity.roomInfo3.getRelation();
            if ((roomRelation == 2 || roomRelation == 3) && !isGuideShown(GuideType.LOVE_GUIDE)) {
                checkFansGroup(true);
            }
        }
    }

    /**
     * Empties both global message views without releasing them, so they can take new messages
     * after reset.
     */
    public void clearGlobalMsg() {
        globalMsgManager.clear();
        smallGlobalMsgManager.clear();
    }

    /**
     * Clears room state and rebuilds views through initViews. Clearing the executor queue drops
     * pending renders and guides, while a task already running goes on. Removing TalkHandler
     * messages before clearing talkMessages keeps queued lines from landing after the clear.
     * Removing uiHandler messages also stops bubble countdowns, the gift tip timer and the 0/1
     * loop.
     */
    public void reset() {
        hideOffsetRoom();
        updateVisitorState();
        clearGlobalMsg();
        oneKeyGiftManager.hide();
        if (executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) executor).getQueue().clear();
        }
        talkThreadHandler.removeCallbacksAndMessages(null);
        isAppendingMessages = false;
        if (talkMessages != null) {
            talkMessages.clear();
        }
        followGuideShown = false;
        uiHandler.removeCallbacksAndMessages(null);
        if (pkManager != null) {
            pkManager.release();
        }
        initViews();
        giftGuideShown = false;
        bubbleTips.setVisibility(View.GONE);
    }

    /**
     * With activity.active the PK, camera and unban buttons show and sharing is hidden; otherwise
     * only the share button shows of those.
     */
    public void updateBottomButtons() {

        pkButton.setVisibility(View.VISIBLE);
        talkButton.setVisibility(View.VISIBLE);
        if (activity.active) {
            pkButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            jiejinButton.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            jiejinButton.setVisibility(View.GONE);

            // The share badge shows once per day: opening the share popup saves the time, and the
            // badge stays hidden until a different day.
            if (Utils.isSameDay(PreferenceUtils.getRoomTime(), System.currentTimeMillis())) {
                shareNumberButton.setVisibility(View.GONE);
            } else {
                shareNumberButton.setVisibility(View.VISIBLE);
            }

            pkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Unless touch is disabled, replaces a pending what 101 on the activity's room handler with an
     * immediate what 100.
     */
    public void notifyRoomTap() {
        if (!activity.touchDisabled) {
            activity.roomHandler.removeMessages(101);
            activity.roomHandler.sendEmptyMessage(100);
        }
    }


    /**
     * Shared click handler for bar buttons, popup items and covers, dispatched by view id. Fast
     * repeats and any click before room info arrives are ignored, including camera and share
     * items.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            if (activity.roomInfo3 == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_show_share:
                    showSharePopup(v);
                    break;
                case R.id.btn_show_chestbox:
                    // The chest and gift buttons also dismiss the bubble at the queue head when
                    // its type matches: 2 for the chest, 1 for the gift.
                    if (bubbleQueue != null && bubbleQueue.size() > 0 && bubbleQueue.get(0).type == 2) {
                        dismissBubble(2);
                    }
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("TreasureBox")
                            .withPage("RoomHome")
                            .withAction("TreasureBox")
                            .withType(EventType.View)
                            .withParam("roomId", Integer.valueOf(activity.getRoomId())).getEvent());

                    hideBottomBarForInput(true);
                    activity.openTreasureBox();
                    break;
                case R.id.btn_show_gift:
                    if (bubbleQueue != null && bubbleQueue.size() > 0 && bubbleQueue.get(0).type == 1) {
                        dismissBubble(1);
                    }
                    if (activity != null && activity.giftController != null) {
                        if (shouldShowGuide()) {
                            PreferenceUtils.addSendGiftTips(PreferenceUtils.loadUser(getContext()).getUserId(), 3);
                        }
                        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Gift")
                                .withPage("RoomHome")
                                .withAction("Gift")
                                .withType(EventType.Click)
                                .withParam("roomId", Integer.valueOf(activity.getRoomId())).getEvent());
                        activity.giftController.hideSendDialog();
                        giftTipText.setVisibility(View.GONE);
                        giftGuideShown = false;
                        activity.showGiftPanel(GiftPanel.currentGiftType);
                    }
                    break;
                case R.id.btn_show_talk:
                    EventBus.getDefault().post(new EventArgs("AUDIO_SHOW_ITEM_SET_RED_PACKET_VISIBILITY", Integer.valueOf(View.GONE)));
                    activity.showTalkInput();
                    hideBottomBarForInput(true);
                    break;
                case R.id.btn_show_camera:
                    showCameraPopup(v);
                    break;
                case R.id.btn_show_pk:
                    activity.showPkPanel();
                    break;
                case R.id.btn_jiejin:
                    activity.showUnbanDialog();
                    break;

                case R.id.iv_switch_start_live:
                    activity.startLiveShow();
                    break;
                case R.id.btn_nav_left_cover:
                case R.id.btn_live_exit:
                    activity.restartLive();
                    break;
                case R.id.switch_live:
                    activity.switchLiveRoom();
                    break;
                case R.id.feiji_button:
                    activity.showPlaneGift();
                    hideFeiji();
                    break;
                case R.id.btn_anchor_follow:
                    // Viewers with relation 0 or 1 follow the anchor; all others, and
                    // activity.active, open the true-love group.
                    if (!activity.active && (activity.roomInfo3.getRelation() == 0 || activity.roomInfo3.getRelation() == 1)) {
                        activity.followAnchor(1, true, true);
                    } else {
                        activity.openTrueLoveGroup();
                    }
                    break;
                case R.id.iv_anchor_avatar:
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Room")
                            .withPage("RoomHome")
                            .withAction("AnchorAvatar")
                            .withType(EventType.Click)
                            .withParam("roomId", Integer.valueOf(activity.getRoomId())).getEvent());
                    userRelationHelper.loadVehicle(activity.anchorInfo.getUserId(), armyLevelController);
                    break;
                case R.id.tv_show_message:
                    EventBus.getDefault().post(new EventArgs("AUDIO_SHOW_ITEM_SET_RED_PACKET_VISIBILITY", Integer.valueOf(View.GONE)));
                    hideBottomBarForInput(false);
                    hideTopBar();
                    activity.switchRoomMode(1);
                    break;
                case R.id.iv_audience_number:
                    if (audienceDialog == null) {
                        audienceDialog = new ViewerDialogController(fragmentManager);
                    }
                    audienceDialog.showDialog();
                    break;
                case R.id.ll_anchor_value:
                    openContribution();
                    break;
                case R.id.v_visitor_cover:
                    LoginListDialogActivity.launch(activity, activity.getRoomId());
                    break;
                case R.id.lv_camera_mirror:
                    // Mirroring toggles only on the front camera; the event carries the inverse of
                    // mirrorOn and the popup closes.
                    if (frontCamera) {
                        String tip;
                        if (mirrorOn) {
                            mirrorOn = false;
                            mirrorText.setText("\u5f00\u542f\u955c\u50cf");
                            tip = "镜像已关闭，现在观众与您看到的视频是相反的！";
                        } else {
                            mirrorOn = true;
                            mirrorText.setText("\u5173\u95ed\u955c\u50cf");
                            tip = "镜像已开启,现在观众与您看到的视频是一致的！";
                        }
                        Utils.showToastText(tip);
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SET_CAMERA_MIRROR, new StreamEvent.StreamFlag(!mirrorOn)));
                        if (cameraPopup != null) {
                            cameraPopup.dismiss();
                        }
                    }
                    break;
                case R.id.lv_camera_turn:
                    if (frontCamera) {
                        frontCamera = false;
                        cameraIcon.setBackgroundResource(R.drawable.camera_off);
                    } else {
                        frontCamera = true;
                        cameraIcon.setBackgroundResource(R.drawable.camera_on);
                        if (flashOn) {
                            flashOn = false;
                            flashIcon.setBackgroundResource(R.drawable.flash_off_icon);
                            flashText.setText(activity.getResources().getString(R.string.flash_open));
                            EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.TOGGLE_TORCH, new StreamEvent.StreamFlag(flashOn)));
                        }
                    }
                    // SWITCH_CAMERA is posted at most once per 1000 ms: of two taps 400 ms apart,
                    // only the first posts it.
                    long cur = System.currentTimeMillis();
                    if ((cur - lastCameraSwitchTime) < 1000L) {
                        return;
                    }
                    lastCameraSwitchTime = cur;
                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SWITCH_CAMERA));
                    break;
                case R.id.lv_camera_flash:
                    // The torch toggles only on the back camera; the event carries the new
                    // flashOn.
                    if (!frontCamera) {
                        if (flashOn) {
                            flashOn = false;
                            flashIcon.setBackgroundResource(R.drawable.flash_off_icon);
                            flashText.setText(activity.getResources().getString(R.string.flash_open));
                        } else {
                            flashOn = true;
                            flashIcon.setBackgroundResource(R.drawable.flash_on_icon);
                            flashText.setText(activity.getResources().getString(R.string.flash_close));
                        }
                        EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.TOGGLE_TORCH, new StreamEvent.StreamFlag(flashOn)));
                    }
                    break;
                case R.id.lv_camera_mico:

                    if (micMuted) {
                        micMuted = false;
                        micoIcon.setBackgroundResource(R.drawable.mico_on_icon);
                        micoText.setText("关麦");
                    } else {
                        micMuted = true;
                        micoIcon.setBackgroundResource(R.drawable.mico_off_icon);
                        micoText.setText("开麦");
                    }

                    EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.SET_MUTE_AUDIO, new StreamEvent.StreamFlag(micMuted)));

                    break;
                case R.id.lv_camera_beauty:
                    hideBottomBarForInput(true);
                    if (cameraPopup != null) {
                        cameraPopup.dismiss();
                    }
                    activity.beautyController.show();
                    break;
                case R.id.lv_camera_magic:
                    hideBottomBarForInput(true);
                    if (cameraPopup != null) {
                        cameraPopup.dismiss();
                    }
                    openMagic();
                    break;
                case R.id.lv_camera_music:
                    if (cameraPopup != null) {
                        cameraPopup.dismiss();
                    }
                    activity.showMusicPanel();
                    break;
                // Each share item passes the same share data with its own target code to
                // shareContent.
                case R.id.ll_share_friend:
                    activity.shareContent(createShareData(), 22);
                    break;
                case R.id.ll_share_qzone:
                    activity.shareContent(createShareData(), 11);
                    break;
                case R.id.ll_share_qq:
                    activity.shareContent(createShareData(), 1);
                    break;
                case R.id.ll_share_wx:
                    activity.shareContent(createShareData(), 2);
                    break;
                case R.id.ll_share_weibo:
                    activity.shareContent(createShareData(), 3);
                    break;
                case R.id.img_unread_msg_num:
                    // Scrolls to the newest line, refreshes the adapter, whose notifications were
                    // off while scrolled up, and clears the badge.
                    messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    messageAdapter.notifyDataSetChanged();
                    resetUnread();
                    break;
                case R.id.lv_camera_voice:
                    if (cameraPopup != null) {
                        cameraPopup.dismiss();
                    }
                    showVoiceSetting(PreferenceUtils.getRoomVoiceValue());
                    break;
                case R.id.view_minimized_game_icon:
                    maximizeGame();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Touch handling on the room cover over the player area, set in initViews.
     */
    class RoomTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // the left half toggles the info views, the right half sends a like
            if (motionEvent.getX() < screenWidth / 2) {
                // A tap in the left half cancels any pending show. If the bar is hidden it shows
                // at once; otherwise everything hides and comes back after 5000 ms.
                uiHandler.removeMessages(10);
                if (bottomBar.getVisibility() != View.VISIBLE) {
                    uiHandler.sendEmptyMessage(10);
                } else {
                    uiHandler.sendEmptyMessage(20);
                    uiHandler.sendEmptyMessageDelayed(10, 5000L);
                }
            } else if (!activity.active) {
                // A chosen bubble shows bubbleName as the like text; otherwise the icon at
                // activity.currentAudioType is used, which must be 0 to 4.
                if (bubbleId != 0) {
                    playLoveAnim(1, -1, bubbleName);
                } else {
                    playLoveAnim(1, activity.currentAudioType, "");
                }
                // Counts each right-half tap that played a like on the activity's giftCount.
                activity.giftCount++;
            }
            // Returns false, leaving the event to the view's own handling.
            return false;
        }
    }
}
