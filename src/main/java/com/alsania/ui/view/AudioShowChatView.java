/*
 * Implements a one-to-one chat panel laid over an audio show screen. It loads stored history from
 * a local message store page by page and lets the user send text, emoji, photos, camera shots,
 * recorded voice clips, props and gifts. Broadcasts from an XMPP connection keep the list in step.
 * Outgoing messages share one path: build a RoomInfo, keep it in the shared messages list, insert
 * it through ChatMessageDao, record the conversation, stamp the database id into its title, then
 * hand the formatted text to MessageManager. Server requests made here all pass responseHandler,
 * which branches on the request code. The constructor runs initChatView, and the list and input
 * views are bound only after the first history page arrives, so click and touch handlers rely on
 * that callback having run.
 */
package com.alsania.ui.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.ChatAdapter;
import com.alsania.config.ArmyDialogs;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.UserInfo;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.PackageItem;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.RoomMember;
import com.alsania.domain.UnreadCounter;
import com.alsania.net.NetConfig;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.provider.ChatMessageDao;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.GiftTemplate;
import com.alsania.show.bean.ShopGift;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.VIPActivity;
import com.alsania.ui.adapter.GiftPagerAdapter;
import com.alsania.ui.notificationbox.MessageManager;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.ActionListener;
import com.alsania.utils.AppLog;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ScreenUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppConnectionManager;
import com.alsania.utils.audio.AudioRecorder;
import com.alsania.utils.emoji.EmojiBitmapSpanBuilder;
import com.alsania.utils.emoji.EmojiPreloader;
import com.alsania.utils.emoji.EmojiText;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.PopupDialog;
import com.alsania.view.emoji.EmojiView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Chat panel view that also takes context menu clicks on messages and activity results forwarded
 * through ActivityCallback. Database reads for history and the XMPP login run on worker threads
 * and pass their results back with runOnUiThread.
 */
@SuppressLint("NewApi")
public class AudioShowChatView extends RelativeLayout implements MenuItem.OnMenuItemClickListener, ActivityCallback {
    private static String vocDurationMinKey = "chat_voc_duration_min";
    /**
     * Keys into settings group 136; the value under the max key becomes maxAudioDuration in
     * seconds, with 60 used when it is blank.
     */
    private static String vocDurationMaxKey = "chat_voc_duration_max";
    private Button audioSendButton;
    private TextView audioTimeText;
    private int myUid;
    private String myAvatarUrl;
    private EmojiView emojiView;
    private String chatExtraId;
    private String pendingMessage;
    /**
     * Set while a prop list request is in flight, so repeated taps on the prop button send one
     * request; responseHandler clears it on any reply.
     */
    private boolean propRequesting;
    private File tempPhotoFile;
    private FoxMessageDao settingsProvider;
    private ImageView sendGiftButton;
    private ImageView propButton;
    private UserLoginPrefs vipManager;
    private Button addButton;
    /**
     * Props shown in the prop dialog, already reduced and ordered by sortPropsByType;
     * PropClickListener indexes into it by grid position.
     */
    private List<GoodsInfo> propList;
    /**
     * Category of the last tapped prop; a 10084 or 10085 reply shows the location dialog only when
     * this is 3.
     */
    private int propType;
    private LinearLayout giftTabLayout;
    private TextView giftMoneyText;
    private ViewPager giftViewPager;
    private Button giftSendButton;
    private RelativeLayout giftChangeLayout;
    private TextView giftTargetNameText;
    private ImageView rechargeImage;
    private RadioGroup giftPageIndicator;
    private PopupDialog giftPopup;
    private PopupWindow groupPopup;
    private ListView groupListView;
    private AbsListView.LayoutParams popupItemLayoutParams;
    private RadioGroup.LayoutParams indicatorLayoutParams;
    /**
     * Title of the tab the selected gift came from; when it equals the package tab's key, a
     * successful gift reply replaces that tab's list.
     */
    private String currentGiftTab;
    private PermissionHelper permissionRequester;
    /**
     * Seconds left in the current recording; reset to maxAudioDuration on every press and release
     * and lowered by one per progress callback.
     */
    private int audioCountdown;
    /**
     * Length sent with the last voice upload; the 10117 reply reuses it as the duration of the
     * audio message it posts.
     */
    private int lastAudioDuration;
    private long recordStartTime;
    private long recordEndTime;
    private LinearLayout addPanel;
    /**
     * Latest scroll state of the chat list; history paging fires only while the list is being
     * scrolled, not when it merely lays out at the top.
     */
    private int scrollState;
    private InputMethodManager inputMethodManager;
    private float currentAmplitude;
    private AudioRecorder audioRecorder;
    private int sourceType;
    private int maxAudioDuration;
    private IntentFilter messageFilter;
    private ChatMessageDao chatMessageDao;
    private ChatActionClickListener chatClickListener;
    private RelativeLayout giftContainer;
    /**
     * Balance returned by the last successful gift send; it is copied into giftBalance.
     */
    private int lastGiftMoney;
    // 选中的礼物 id
    private int selectedGiftId;
    /**
     * Parental-mode flag of the selected gift; any non-empty value other than "0" blocks sending
     * while parental mode is on.
     */
    private String restricted;
    /**
     * Coin balance shown when the gift panel is built; set from the gift info (20025) and gift
     * send (20026) replies.
     */
    private int giftBalance;
    /**
     * Text posted as an action 22 system message when a 10057 reply comes back with code 0, then
     * cleared.
     */
    private String pendingBlockContent;
    ImageLoader imageLoader;
    /**
     * Worker of the history load in progress; while it is non-null, further loadHistory calls
     * return at once.
     */
    Thread loadThread;
    Dialog propDialog;
    View giftView;
    /**
     * Self reference used by the inner listeners and handed to the gift pager adapter.
     */
    private AudioShowChatView chatView;
    /**
     * Shared XMPP manager used to log in, send the default JSON request to the partner and decide
     * whether the title shows the partner's name.
     */
    private XmppConnectionManager historyLoader;
    private ChatMessageReceiver messageReceiver;
    private UserInfo currentUser;
    private ImageView backButton;
    private Button forbidButton;
    private TextView titleText;
    private ListView chatListView;
    private ChatAdapter chatAdapter;
    private ImageView volumeImage;
    private ImageView emojiButton;
    private EditText inputEditText;
    private Button sendButton;
    private ImageView photoButton;
    private ImageView cameraButton;
    private ImageView audioButton;
    /**
     * Fixed JSON payload sent to the partner after login and again whenever the partner sends a
     * message whose type is not 4.
     */
    String defaultJsonParams = "{\"type\":4,\"_seq\":\"0\"}";
    /**
     * In-memory chat list, oldest first, shown by ChatAdapter; loadHistory prepends pages, sends
     * append rows, and the broadcast receiver replaces it with a freshly queried list.
     */
    private List<RoomInfo> messages = new ArrayList<RoomInfo>();
    private int chatUid = 0;
    private String chatUserNickname = "";
    private String chatUserName = "";
    private int chatSourceType = 0;
    /**
     * Kind passed to the privilege prompt when the send limit is reached; overwritten from the
     * chat info's getCoins().
     */
    private int chatKind = 2;
    private int chatRoomId = 0;
    String pendingInput = "";
    private List<PackageItem> packageItems = new ArrayList<PackageItem>();
    /**
     * Row count after the last history page; zero means no page has arrived yet, so the first page
     * clears the list before inserting.
     */
    private int loadedCount = 0;
    /**
     * Rows fetched per history page; a page shorter than this ends paging.
     */
    private int pageSize = 20;
    /**
     * False once a short page shows nothing older is stored; both loadHistory and the scroll
     * listener check it.
     */
    private boolean hasMoreHistory = true;
    /**
     * Holds the chat partner built in initChatView; sendGift falls back to its first entry when no
     * target uid is set.
     */
    private ArrayList<RoomMember> chatMessageItems = new ArrayList<RoomMember>();
    // 送礼目标 id
    private int targetUid = 0;
    // 礼物数量
    private int giftCount = 1;
    /**
     * Chosen gift template id; zero makes sendGift fall back to the first entry of groupItems.
     */
    private int giftTplId = 0;
    // 包裹礼物数量
    private int packageGiftCount = 0;
    /**
     * Pages in the shown gift tab at eight gifts per page, so 17 gifts give 3 pages; the pager
     * listener uses it as the indicator modulus.
     */
    private int giftPageCount = 0;
    /**
     * Set by the first successful gift info reply; until then the gift button requests info
     * instead of opening the panel.
     */
    private boolean giftInfoLoaded = false;
    /**
     * Gift tabs in insertion order, title to gift list; the package tab is keyed by the empty
     * string and moves to the end each time it is refreshed.
     */
    private LinkedHashMap<String, ArrayList<ShopGift>> giftTabs = new LinkedHashMap<String, ArrayList<ShopGift>>();
    /**
     * Gift quantity templates offered in the quantity popup, each with an id and a count.
     */
    private ArrayList<GiftTemplate> groupItems = new ArrayList<GiftTemplate>();
    private ArrayList<ShopGift> packageGifts = null;// 包裹礼物中的礼物
    /**
     * Turns recorder amplitude into one of eight level images by truncating it to an int: 0 to 6
     * map one to one and 7 to 9 share the top image, so 7.8 becomes 7 and shows amp8. Values that
     * land outside 0 to 10 are ignored.
     */
    private Handler volumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentAmplitude = (Float) msg.obj;
            int resId;
            switch ((int) currentAmplitude) {
                case 0:
                    resId = R.drawable.amp1;
                    break;
                case 1:
                    resId = R.drawable.amp2;
                    break;
                case 2:
                    resId = R.drawable.amp3;
                    break;
                case 3:
                    resId = R.drawable.amp4;
                    break;
                case 4:
                    resId = R.drawable.amp5;
                    break;
                case 5:
                    resId = R.drawable.amp6;
                    break;
                case 6:
                    resId = R.drawable.amp7;
                    break;
                case 7:
                case 8:
                case 9:
                    resId = R.drawable.amp8;
                    break;
                // The send-failure broadcast posts 10 so the list is redrawn through this handler.
                case 10:
                    // 10 不是音量，用于刷新消息列表
                    chatAdapter.updateMessages(messages, true);
                    chatListView.setSelection(chatAdapter.getCount());
                    return;
                default:
                    return;
            }
            volumeImage.setImageResource(resId);
        }
    };
    /**
     * Receives every server reply made here: msg.what is the request code and msg.obj a map with
     * status code and message. Clearing propRequesting and the progress dialog first means a reply
     * of any kind re-enables the prop button.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            propRequesting = false;
            Utils.dismissProgressDialog(activity);
            final int requestType = msg.what;
            HashMap<String, Object> mapMsg = (HashMap<String, Object>) msg.obj;
            if (mapMsg == null)
                return;
            // The unboxing assumes every reply map carries a status code.
            int code = (Integer) mapMsg.get(NetConfig.StatusCodeKey);
            final String message = (String) mapMsg.get(NetConfig.MessageKey);
            switch (requestType) {
                // Prop list reply: the dialog opens only if sorting leaves at least one prop.
                case 10083:
                    if (code == NetConfig.DefaultCode) {
                        List<GoodsInfo> tempPropList = (List<GoodsInfo>) mapMsg.get("props");
                        if (tempPropList != null && tempPropList.size() > 0) {
                            propList = sortPropsByType(tempPropList);
                            if (propList.size() > 0)
                                showPropDialog();
                        }
                    } else {
                        Utils.showToast(activity, message);
                    }
                    break;
                // Use of an owned prop: for category 3 the reply carries coordinates that are
                // resolved to a place name and shown; other results show the server message.
                case 10084:
                    if (code == NetConfig.DefaultCode && propType == 3) {
                        final String longitude = (String) mapMsg.get("longitude");
                        final String latitude = (String) mapMsg.get("latitude");
                        new Thread() {
                            public void run() {
                                // The lookup runs on a plain thread so it cannot stall the UI, and
                                // isAttachedToWindow keeps the dialog from appearing after the
                                // panel is gone.
                                final String location = Utils.getLocation(latitude, longitude);
                                if (isAttachedToWindow())
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLocationDialog(location);
                                        }
                                    });
                            }
                        }.start();
                    } else {
                        Utils.showToast(activity, message);
                    }
                    break;
                // Codes -300 and -310 offer the free coins page and stop there; code 0 posts the
                // pending block text as an action 22 system message; every other outcome also
                // toasts the server message.
                case 10057:
                    if (code == -300 || code == -310) {
                        showPayConfirmDialog(message, activity.getString(R.string.get_money_free),
                                activity.getString(R.string.negative));
                        break;
                    }
                    if (code == 0) {
                        sendSystemMessage(pendingBlockContent, 22);
                        pendingBlockContent = "";
                    }
                    Utils.showToast(activity, message);
                    break;
                // Media upload reply: type 1 is an image posted as action 2 with the big URL as
                // thumbnail, type 2 a voice clip posted as action 3 with the length stored before
                // upload. Both close the add panel and keyboard before sending.
                case 10117:
                    if (code == 0) {
                        AlbumPhoto smsMedia = (AlbumPhoto) mapMsg.get("smsMedia");
                        int type = smsMedia.getType();

                        if (type == 1) {
                            // 图片
                            String thumbnailsUrl = smsMedia.getBigUrl();
                            String originalUrl = smsMedia.getUrl();
                            addPanelHidden = true;
                            addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
                            addPanel.setVisibility(View.GONE);
                            AudioShowChatView.this.sendMessage(originalUrl, thumbnailsUrl, 2, 0, "");
                        } else if (type == 2) {
                            String originalUrl = smsMedia.getUrl();
                            addPanelHidden = true;
                            addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
                            addPanel.setVisibility(View.GONE);
                            AudioShowChatView.this.sendMessage(originalUrl, originalUrl, 3, lastAudioDuration, "");
                        }
                    } else {
                        Utils.showToast(activity, message);
                    }
                    break;
                case 10059:
                    if (code == NetConfig.DefaultCode) {
                        Utils.showToast(activity, R.string.block_user_success);
                    } else {
                        Utils.showToast(activity, message);
                    }
                    break;
                case 10068:
                    if (code != NetConfig.DefaultCode) {
                        Utils.showToast(activity, message);
                    }
                    break;
                // Gift info reply: rebuilds the package tab from gift_list and stores the balance
                // shown the next time the panel is built.
                case 20025:
                    if (code == NetConfig.DefaultCode) {
                        giftInfoLoaded = true;
                        LinkedHashMap<String, ArrayList<ShopGift>> localGiftItems = (LinkedHashMap<String, ArrayList<ShopGift>>) mapMsg
                                .get("gift_list");
                        refreshGiftTabs(localGiftItems);
                        giftBalance = (Integer) mapMsg.get("money");
                    } else {
                        Utils.showToast(activity, message);
                    }
                    break;
                // Gift send reply: updates the balance, refreshes the package tab when the gift
                // came from it, posts an action 25 gift message, adds an action 26 lottery message
                // when both lottery count and gold are non-zero, then closes the gift panel.
                case 20026:
                    if (code == NetConfig.DefaultCode) {
                        lastGiftMoney = (Integer) mapMsg.get("money");
                        packageGifts = (ArrayList<ShopGift>) mapMsg.get("packagegifts");

                        String giftName = (String) mapMsg.get("giftname");
                        String giftimage = (String) mapMsg.get("giftimage");
                        int lotterycount = (Integer) mapMsg.get("lotterycount");
                        int lotterygold = (Integer) mapMsg.get("lotterygold");
                        int onlyid = (Integer) mapMsg.get("giftid");
                        int giftcount = (Integer) mapMsg.get("giftcount");

                        giftBalance = lastGiftMoney;
                        // Only a send from the package tab touches that tab; when the server
                        // returns no package list the tab is emptied.
                        if ("".equals(currentGiftTab)) {
                            if (packageGifts != null) {
                                if (giftTabs != null && giftTabs.containsKey("")) {
                                    giftTabs.remove("");
                                    giftTabs.put("", packageGifts);
                                }
                            } else {
                                packageGifts = new ArrayList<ShopGift>();
                                giftTabs.remove("");
                                giftTabs.put("", packageGifts);
                            }
                        }
                        // Image, name, id and count are joined with || into photoProperty, which
                        // is what sendMessage's non-empty check for action 25 looks at.
                        AudioShowChatView.this.sendMessage("", "", 25, 0,
                                giftimage + "||" + giftName + "||" + onlyid + "||" + giftcount,
                                giftName, giftcount, 0, 0);
                        if (lotterycount != 0 && lotterygold != 0) {
                            String nickname = currentUser.getNickname();
                            AudioShowChatView.this.sendMessage("", "", 26,
                                    0, nickname + "||" + lotterycount + "||" + giftName + "||"
                                            + giftimage + "||" + lotterygold, giftName, 0,
                                    lotterycount,
                                    lotterygold);
                        }
                        Log.i("lotteryCount", "" + lotterycount);
                        Log.i("lotteryGold", "" + lotterygold);

                        toggleGiftPanel(0);
                    } else if (code == -300 || code == -310) {
                        showGiftAlertDialog(message);
                    } else {
                        Utils.showToast(activity, message);
                    }
                    break;
                // Report result from the more menu, shown as an app-wide toast.
                case 20004:
                    Utils.showGlobalToast(message);
                    break;
                // Paid prop use: -300 offers free coins; success for category 3 resolves and shows
                // a location as in 10084; anything else toasts the server message.
                case 10085:
                    if (code == -300) {
                        showPayConfirmDialog(message, activity.getString(R.string.get_money_free),
                                activity.getString(R.string.negative));
                        break;
                    } else if (code == 0 && propType == 3) {
                        final String longitude = (String) mapMsg.get("longitude");
                        final String latitude = (String) mapMsg.get("latitude");
                        new Thread() {
                            public void run() {
                                final String location = Utils.getLocation(latitude, longitude);
                                if (isAttachedToWindow())
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLocationDialog(location);
                                        }
                                    });
                            }
                        }.start();
                        break;
                    }
                    Utils.showToast(activity, message);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * True while the add panel is closed; btn_chat_add toggles on it and every path that hides the
     * panel sets it back to true.
     */
    private boolean addPanelHidden = true;
    /**
     * True while the text field is shown; btn_chat_audio switches to the hold-to-record button
     * when it is true and back to text when it is false, and the emoji button forces it true.
     */
    private boolean voiceMode = true;
    /**
     * Patterns for the gift and lottery message text, filled by formatChatMessage and
     * formatGiftMessage.
     */
    String chatMessageFormat = "";
    String giftMessageFormat = "";
    /**
     * Supplied by the host; gets clicks on the empty area and the back button of the panel.
     */
    private View.OnClickListener externalClickListener;
    private AudioShowActivity activity;

    /**
     * The listener and activity are stored before setCurrentChatUserInfo because that call runs
     * initChatView, which inflates the layout and uses activity at once.
     */
    public AudioShowChatView(AudioShowActivity ctx,
                             RoomMember chatUserInfo,
                             OnClickListener externalListener) {
        super(ctx);
        this.externalClickListener = externalListener;
        this.activity = ctx;
        setCurrentChatUserInfo(chatUserInfo);
    }

    /**
     * Fills giftMessageFormat in the order nickname, lottery count, url, lottery gold.
     */
    private String formatGiftMessage(String nickname, int lotterycount, String url, int lotterygold) {
        return String.format(giftMessageFormat, nickname, lotterycount, url, lotterygold);
    }

    /**
     * Placeholders are filled in the order nickname, receiver, count, url, which differs from the
     * parameter order.
     */
    private String formatChatMessage(String nickname, String receiverName, String url, int giftcount) {
        return String.format(chatMessageFormat, nickname, receiverName, giftcount, url);
    }

    /**
     * 对道具进行排序
     */
    private List<GoodsInfo> sortPropsByType(List<GoodsInfo> props) {
        List<GoodsInfo> tmpProps = new ArrayList<GoodsInfo>();
        GoodsInfo chatGoods = null, noticGoods = null, renameGoods = null;
        for (GoodsInfo goods : props) {
            if (goods.getCategory() == 2)
                renameGoods = goods;
            else if (goods.getCategory() == 3)
                chatGoods = goods;
            else if (goods.getCategory() == 1)
                noticGoods = goods;
        }
        if (noticGoods != null)
            tmpProps.add(noticGoods);
        if (chatGoods != null)
            tmpProps.add(chatGoods);
        if (renameGoods != null)
            tmpProps.add(renameGoods);
        return tmpProps;
    }

    /**
     * Sends block request 10059 for the given user; the reply only shows a success or error toast.
     */
    private void sendBlockRequest(int fuid, int type) {
        HashMap<Object, Object> postMap = new HashMap<Object, Object>();
        postMap.put("fuid", fuid);
        postMap.put("type", type);
        sendRequest(new ServiceRequest(10059, postMap), activity.getApplicationContext(), responseHandler);
    }

    /**
     * Uploads a local file under request 10117, type 1 for an image and 2 for a voice clip; the
     * reply posts the returned URL as a chat message. The progress dialog shown here is dismissed
     * by responseHandler.
     */
    private void requestUploadAudio(int type, String path, int duration) {
        Utils.showProgressDialog(activity);
        HashMap<Object, Object> postMap = new HashMap<Object, Object>();
        postMap.put("duration", duration);
        postMap.put("type", type);
        postMap.put("imagePath", path);
        sendRequest(new ServiceRequest(10117, postMap), activity.getApplicationContext(), responseHandler);
    }

    /**
     * Loads one older page on a worker thread and prepends it on the UI thread, then runs callback
     * there. Calls are ignored while a load is running or once a short page has shown nothing
     * older exists.
     */
    private void loadHistory(final Runnable callback) {

        // A load lasts until its page is added to the list on the UI thread.
        if (loadThread != null)
            return;
        if (!hasMoreHistory) {
            return;
        }
        Utils.showProgressDialog(activity);
        loadThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Offset is the count already in memory, so each page continues where the last
                // stopped; rows are reversed to the list's oldest-first order before use.
                List<RoomInfo> historyMessages = chatMessageDao.queryMessages(myUid, chatUid, messages.size(), pageSize);
                if (historyMessages != null) {
                    Collections.reverse(historyMessages);
                    for (RoomInfo his : historyMessages) {
                        // Emoji images are prefetched on the worker so the adapter can draw them
                        // without waiting.
                        EmojiPreloader.prefetch(his.getName());
                    }
                    // The list the adapter reads changes on the UI thread only.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The first page replaces whatever the list held.
                            if (loadedCount == 0) {
                                messages.clear();
                            }
                            // A page shorter than pageSize, for example 12 of 20, ends paging.
                            if (historyMessages.size() < pageSize) {
                                hasMoreHistory = false;
                            } else {
                                hasMoreHistory = true;
                            }
                            loadedCount = messages.size() + historyMessages.size();
                            messages.addAll(0, historyMessages);
                            // Time headers: the first message always gets one, and any message
                            // more than 300 seconds after the one before it gets one too; start
                            // times 1000 and 1400 differ by 400 and mark the second.
                            for (int i = 0; i < messages.size() - 1; i++) {
                                messages.get(0).enabled = true;
                                if (messages.get(i + 1).getStartTime()
                                        - messages.get(i).getStartTime() > 5 * 60) {
                                    messages.get(i + 1).enabled = true;
                                }
                            }
                            // The guard is cleared before the callback runs, so the callback may
                            // start another load.
                            loadThread = null;
                            Utils.dismissProgressDialog(activity);
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });
                }

            }
        });
        loadThread.start();
    }

    /**
     * Plain media messages carry no gift or lottery data.
     */
    private void sendMessage(String message, String picUrl, int action, int duration,
                             String photoProperty) {
        sendMessage(message, picUrl, action, duration, photoProperty, null, 0, 0, 0);
    }

    /**
     * Sends media, gift and lottery messages. Action 2 needs a non-empty message, 3 a non-empty
     * picUrl, 25 and 26 a non-empty photoProperty; any other call does nothing. Within the send
     * limit it builds and stores the row, records the conversation, titles the row with its
     * database id and sends it; past the limit a card prompt appears.
     */
    private void sendMessage(String message, String picUrl, int action, int duration,
                             String photoProperty, String url, int giftcount, int lotterycount, int lotterygold) {
        String chatContent = picUrl;
        long time = System.currentTimeMillis() / 1000;
        // && binds tighter than ||, so each action is paired only with its own non-empty check.
        if (action == 2
                && message != null
                && !message.equals("")
                || action == 3
                && picUrl != null
                && !picUrl.equals("")
                || action == 25
                && !photoProperty.equals("") || action == 26
                && !photoProperty.equals("")) {
            // Limit key "4" is raised after every send to this partner; when the check fails the
            // privilege card dialog is shown instead.
            if (settingsProvider.checkVipNumLimit("4", currentUser.getUid(), chatUid)) {
                long localId = 0;
                if (messages != null && messages.size() != 0) {
                    // Local id runs one past the last message's create time, or 0 for an empty
                    // list.
                    localId = messages.get(messages.size() - 1).getCreateTime() + 1;
                }
                // Gift and lottery rows get their text from the format patterns; actions 2 and 3
                // keep picUrl as content.
                if (action == 25) {
                    chatContent = formatChatMessage(currentUser.getNickname(), chatUserName, url, giftcount);
                } else if (action == 26) {
                    chatContent = formatGiftMessage(currentUser.getNickname(), lotterycount, url, lotterygold);
                } else if (action != 3 && action != 2) {
                    chatContent = null;
                }
                RoomInfo chatMessage = new RoomInfo(myUid, chatUid, chatContent,
                        action, 2, time, myUid, message, 12,
                        13, myAvatarUrl, currentUser.getGender(),
                        duration, picUrl, photoProperty, localId, currentUser.getNickname());
                chatMessage.setScore(giftcount);
                // Rank and online carry lottery count and gold only when both are non-zero;
                // otherwise both are zeroed.
                if (lotterycount != 0 && lotterygold != 0) {
                    chatMessage.setRank(lotterycount);
                    chatMessage.setOnline(lotterygold);
                } else {
                    chatMessage.setRank(0);
                    chatMessage.setOnline(0);
                }
                // Same 300-second header rule as history loading, measured against the last
                // message in the list.
                if (messages.size() > 0
                        && time - messages.get(messages.size() - 1).getStartTime() > 5 * 60) {
                    chatMessage.enabled = true;
                }
                String chatTime = Utils.getCurrentTimeString();
                // Appended before the insert, so a failed insert leaves the row on screen without
                // a title and without being sent.
                messages.add(chatMessage);

                long id = -1;
                try {
                    id = chatMessageDao.insertMessage(chatMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A negative id means the insert failed; no conversation update or network send
                // follows.
                if (id < 0)
                    return;
                if (currentUser != null) {
                    RoomMember me = new RoomMember(myUid, chatUid,
                            chatContent, action, 2, time, myUid, chatUserNickname,
                            currentUser.getGender(), chatUserName,
                            chatSourceType, chatUid);
                    me.setJoinTime(time);
                    // The field is cleared only when this is not a re-send parked in pendingInput.
                    if (TextUtils.isEmpty(pendingInput))
                        inputEditText.setText("");
                    try {
                        chatMessageDao.saveConversation(me, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 更新缓存里的id
                chatMessage.setTitle("" + id);

                // MessageFormatter builds the wire text; MessageManager sends it with the database
                // id so a send-failure broadcast can point back at this row.
                String chatMessage2Send = MessageFormatter.format(chatMessage, currentUser.getNickname(),
                        chatSourceType);
                // Counts this send against limit key 4 for the partner.
                settingsProvider.incrementVipNum(myUid, chatUid, "4");
                MessageManager manager = MessageManager.getInstance(activity
                        .getApplicationContext());

                manager.send(chatUid, id, chatMessage2Send, chatMessageDao);

                chatListView.setVisibility(View.VISIBLE);
                chatAdapter.updateMessages(messages, true);
                chatListView.setSelection(chatAdapter.getCount());
            } else {
                Utils.showCardDialog(activity, settingsProvider.getPrivilegePrompt(116,
                        chatKind, currentUser.getGender(), "0"),
                        activity.getString(R.string.have_card),
                        activity.getString(R.string.leave_out));
            }
            // Any parked re-send text is dropped whether or not the limit allowed the send.
            pendingInput = "";
        }
    }

    /**
     * Confirm opens the product page when its label is the free-coins string and the VIP screen
     * for any other label; cancel does nothing.
     */
    private void showPayConfirmDialog(String text, final String confirm, String cancel) {
        Utils.showCustomDialog(activity, null, text, cancel,
                getResources().getColor(R.color.custom_dialog_negative), confirm,
                getResources().getColor(R.color.custom_dialog_positive),
                new ActionListener() {

                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            if (activity.getString(R.string.get_money_free).equals(confirm)) {

                                ProductNavigator.openProducts(activity);

                            } else {
                                activity.startActivity(new Intent(activity
                                        .getApplicationContext(), VIPActivity.class));
                            }
                        }
                    }
                }, true);
    }

    /**
     * Shown when a gift fails for lack of coins; the positive button leads to the product page,
     * gated by Utils.isFastDoubleClick().
     */
    private void showGiftAlertDialog(String text) {
        Utils.showCustomDialog(activity, getResources().getString(R.string.send_gift_alert), text,
                getResources().getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative),
                getResources().getString(R.string.get_money_free),
                getResources().getColor(R.color.custom_dialog_positive), new ActionListener() {

                    @Override
                    public void userAction(boolean positive) {
                        if (positive && Utils.isFastDoubleClick()) {
                            ProductNavigator.openProducts(activity);
                        }
                    }
                }, true);
    }

    /**
     * Inflates the panel, creates the DAO and listeners, starts the XMPP login thread, reads the
     * recording limit, prepares the broadcast filter and adapter, then starts the first history
     * load whose callback binds the list and input views. Gift templates and tabs are copied from
     * ResourceConfig and a gift info request goes out. Views bound in that callback stay null
     * until the first page is in memory.
     */
    private void initChatView(Context context) {
        setVisibility(View.VISIBLE);
        chatView = this;
        View.inflate(activity, R.layout.view_liveroom_chat, this);
        giftContainer = (RelativeLayout) findViewById(R.id.rl_gift_content);
        findViewById(R.id.chat_view_empty).setOnClickListener(externalClickListener);

        chatClickListener = new ChatActionClickListener();
        chatMessageDao = new ChatMessageDao();

        currentUser = PreferenceUtils.loadUser(activity);
        historyLoader = XmppConnectionManager.getInstance();
        titleText = (TextView) findViewById(R.id.tv_nav_title);

        // Login and the opening JSON request run off the UI thread; afterwards the title shows the
        // partner's name when the connection is online and is blank otherwise, even if login
        // threw.
        new Thread() {
            @Override
            public void run() {
                try {
                    historyLoader.loginByAccountType(currentUser.getUid());

                    historyLoader.sendMessage("" + chatUid, defaultJsonParams,
                            activity);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (historyLoader.isOnline())
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleText.setText(chatUserName);
                            }
                        });
                    else
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleText.setText("");
                            }
                        });
                }
            }
        }.start();


        vipManager = UserLoginPrefs.getInstance();

        // Without a stored user, myUid stays 0 and the avatar stays null.
        if (currentUser != null) {
            myUid = currentUser.getUid();
            myAvatarUrl = currentUser.getAvatar();
        }

        settingsProvider = FoxMessageDao.getInstance();
        settingsProvider.getReplyContent(136, vocDurationMinKey);
        String maxAudioDurationStr = settingsProvider.getReplyContent(136, vocDurationMaxKey);
        // The stored value is parsed as whole seconds, so "45" gives a 45-second limit.
        maxAudioDuration = (maxAudioDurationStr != null && !"".equals(maxAudioDurationStr)) ? Integer.parseInt(maxAudioDurationStr) : 60;
        audioCountdown = maxAudioDuration;
        messageFilter = new IntentFilter();
        messageFilter.addAction("com.alsania.receive_openfiremsg");
        messageFilter.addAction("com.alsania.send_openfiremsg_success");
        messageFilter.addAction("com.alsania.action_openfire_msg_sendfail");
        messageFilter.addAction("com.alsania.action_openfire_login_success");
        messageFilter.addAction("com.alsania.action_openfire_connect_close");
        // A high priority places this receiver early among ordered broadcast receivers, which lets
        // it abort the chat events it handles.
        messageFilter.setPriority(1000);
        messageReceiver = new ChatMessageReceiver();
        // The partner entry becomes the default gift target in sendGift.
        RoomMember toChatUser = new RoomMember();
        toChatUser.setUid(chatUid);
        toChatUser.setName(chatUserName);
        toChatUser.setNickname(chatUserNickname);
        chatMessageItems.add(toChatUser);
        // The adapter reports notice dismissals, which remove the message whose title matches the
        // content, and system message requests, which go to sendSystemMessage; both prop callbacks
        // do nothing.
        chatAdapter = new ChatAdapter(activity, this, messages,
                chatUserNickname, chatMessageDao,
                new ChatAdapter.ChatActionListener() {

                    @Override
                    public void useProp(int id) {
                    }

                    @Override
                    public void showNotice(String content) {
                        removeMessage(content);
                    }

                    @Override
                    public void sendMessage(String message, int duration) {
                        sendSystemMessage(message, duration);
                    }

                    @Override
                    public void buyProp(int id) {
                    }
                });

        // The callback binds the remaining views, so the list starts scrolled to the bottom of
        // real history.
        loadHistory(new Runnable() {

            @Override
            public void run() {
                backButton = (ImageView) findViewById(R.id.btn_chat_view_back);
                backButton.setOnClickListener(externalClickListener);
                forbidButton = (Button) findViewById(R.id.btn_chat_view_forbid);
                forbidButton.setOnClickListener(chatClickListener);
                titleText.setSelected(true);
                imageLoader = ImageLoader.getInstance(activity
                        .getApplicationContext());
                setupChatList();
                addPanel = (LinearLayout) findViewById(R.id.ll_chat_add);
                addPanel.setVisibility(View.GONE);
                // A pending message is either typed into the field and sent as text, or, for
                // source type 24, posted as a system message with action 24.
                if (!TextUtils.isEmpty(pendingMessage) && sourceType != 24) {
                    inputEditText.setText(pendingMessage);
                    sendButton.performClick();
                } else if (sourceType == 24 && !TextUtils.isEmpty(pendingMessage)) {
                    sendSystemMessage(pendingMessage, sourceType);
                }
                sendGiftButton = (ImageView) findViewById(R.id.iv_chat_send_gift);
                sendGiftButton.setOnClickListener(chatClickListener);
                propButton = (ImageView) findViewById(R.id.iv_chat_prop);
                propButton.setOnClickListener(chatClickListener);
                // When limit key 5 allows it, the user's pending state is cleared in the DAO.
                if (settingsProvider
                        .checkVipNumLimit("5", currentUser.getUid(), chatUid)) {
                    chatMessageDao
                            .clearPendingState(currentUser.getUid());
                }
                inputMethodManager = (InputMethodManager) inputEditText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
            }
        });

        // Tabs start from locally configured gifts; the 20025 reply then rebuilds the package tab
        // and sets the balance.
        groupItems.clear();
        groupItems.addAll(ResourceConfig.getGiftTemplates());
        giftTabs.clear();
        giftTabs.putAll(ResourceConfig.getGiftsByCategory());
        getGiftInfo();

        emojiView = (EmojiView) findViewById(R.id.emoji_view);
        emojiView.setOnEmojiClickListener(new EmojiView.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(String emoji) {
                inputEditText.append(EmojiBitmapSpanBuilder.toBitmapSpannable(emoji));
            }
        });
        emojiView.setVisibility(GONE);
    }

    /**
     * Marks the conversation read, binds the list and input views and picks text-only or
     * voice-capable input by login type. It runs after the first history page is in memory, so
     * selecting the last row lands at the newest message.
     */
    public void setupChatList() {
        // 标记未读消息为已读
        chatMessageDao.markAsRead(1, chatUid, myUid);
        audioRecorder = new AudioRecorder(activity);

        chatListView = (ListView) findViewById(R.id.lv_chat_context);
        chatListView.setAdapter(chatAdapter);
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount());
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Paging only while the user scrolls with the first row visible; loadHistory's own
                // guards absorb the many onScroll calls that arrive during one fling.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && firstVisibleItem == 0 && hasMoreHistory) {
                    loadHistory(new Runnable() {

                        @Override
                        public void run() {
                            chatAdapter.updateMessages(messages, true);
                        }
                    });
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AudioShowChatView.this.scrollState = scrollState;
            }
        });
        chatAdapter.setHighlightKeyword(chatExtraId);
        // 声音音量图片
        volumeImage = (ImageView) findViewById(R.id.iv_chat_audio_volume);
        // 倒计时
        audioTimeText = (TextView) findViewById(R.id.tv_chat_audio_time);
        // 表情按钮
        emojiButton = (ImageView) findViewById(R.id.bt_chat_emoji);
        emojiButton.setOnClickListener(chatClickListener);
        // 输入框
        inputEditText = (EditText) findViewById(R.id.et_chat_context);
        // Not focusable until tapped, so the keyboard does not open on its own; the
        // et_chat_context click turns focus back on.
        inputEditText.setFocusable(false);
        inputEditText.setFocusableInTouchMode(false);
        inputEditText.setOnClickListener(chatClickListener);
        // 发送按钮
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(chatClickListener);
        // 添加图片视频等多媒体消息的按钮
        addButton = (Button) findViewById(R.id.btn_chat_add);
        addButton.setOnClickListener(chatClickListener);
        // 发送图片的按钮
        photoButton = (ImageView) findViewById(R.id.bt_chat_photo);
        photoButton.setOnClickListener(chatClickListener);
        // 打开相机的按钮
        cameraButton = (ImageView) findViewById(R.id.bt_chat_camera);
        cameraButton.setOnClickListener(chatClickListener);
        // 切换键盘和语音模式的按钮
        audioButton = (ImageView) findViewById(R.id.btn_chat_audio);
        audioSendButton = (Button) findViewById(R.id.btn_chat_audio_btn);

        // 平台用户只能发文字
        if (currentUser != null && currentUser.getLoginType() == 1) {
            // The send button is shown here because the text watcher swaps it back to the audio
            // button only for login type 0.
            audioButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            findViewById(R.id.chat_camera_rv).setVisibility(View.GONE);
            findViewById(R.id.chat_pic_rv).setVisibility(View.GONE);
            findViewById(R.id.chat_help_v1).setVisibility(View.VISIBLE);
            findViewById(R.id.chat_help_v2).setVisibility(View.VISIBLE);
        } else {
            // All other users get the keyboard/voice toggle and the hold-to-record button.
            audioButton.setOnClickListener(chatClickListener);
            // 录音按钮
            audioSendButton.setText(R.string.chat_record_audio_down);
            audioSendButton.setOnTouchListener(new VoiceTouchListener());
        }
        setInputWatcher();
    }

    /**
     * Uses an owned prop against the partner under request 10084; for category 3 the reply opens a
     * location dialog.
     */
    public void sendAdminRelease(int propid) {
        HashMap<Object, Object> postMap = new HashMap<Object, Object>();
        postMap.put("admin_pid", propid);
        postMap.put("uid", currentUser.getUid());
        postMap.put("fuid", chatUid);
        ServiceRequest request = new ServiceRequest(10084, postMap);
        sendRequest(request, activity, responseHandler);
    }

    /**
     * Picks up photos for upload: code 111 is a gallery pick read through its URI, code 22 a
     * camera shot read from the fixed temp file written by openCamera. Both are compressed and
     * uploaded as type 1 images.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            Uri selectedImageUri = data.getData();
            // A pick without a URI shows the photo failure toast and uploads nothing.
            if (selectedImageUri == null) {
                Utils.showToast(activity, R.string.network_get_photo_fail);
                return;
            }
            String selectedImagePath = Utils.getPathFromUri(selectedImageUri);
            tempPhotoFile = PhotoUtils.compressImage(activity, selectedImagePath, -1);
            requestUploadAudio(1, tempPhotoFile.getAbsolutePath(), 0);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 22) { // 自拍图片
            try {
                requestUploadAudio(1, PhotoUtils.compressImage(activity, new File(
                        Utils.getSdcardPath(), "/myPhoto/temp")
                        .getAbsolutePath(), -1).getAbsolutePath(), 0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Records the gift chosen in the pager; only the restriction flag, id, package count and tab
     * title are stored. A package count above zero sends sendGift down the package path.
     */
    public void setGiftParams(int giftId, int packageCount, String currentTabName, String giftspace, String giftname, String spaceid, String restricted) {
        this.restricted = restricted;
        selectedGiftId = giftId;
        packageGiftCount = packageCount;
        currentGiftTab = currentTabName;
    }

    /**
     * Warns when offline but still dispatches; each request gets an activityName parameter with
     * this class's simple name before RequestDispatcher runs it and posts the reply to callback.
     */
    public void sendRequest(ServiceRequest request, Context context,
                            Handler callback) {
        if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
            Utils.showToast(context,
                    context.getResources().getString(
                            R.string.no_connectivity_internet));
        }
        request.getParams().put("activityName", getClass().getSimpleName());
        AppLog.logDebug("activityName----->", getClass().getSimpleName());
        RequestDispatcher.startRequest(request, context, callback);
    }

    /**
     * Registers the chat receiver as not exported on each attach; onDetachedFromWindow unregisters
     * it, so the two must stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ContextCompat.registerReceiver(activity, messageReceiver, messageFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Stops any playing clip, pushes the latest unread total to UnreadCounter and unregisters the
     * receiver.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        chatAdapter.stopAudio();
        // 更新未读消息
        int num = chatMessageDao.getUnreadTotal(currentUser
                .getUid());
        UnreadCounter.getInstance().setPrivateCount(num);
        activity.unregisterReceiver(messageReceiver);
    }

    /**
     * Context menu actions on a message: 0 copies its text, 1 deletes it from the database and the
     * list, 2 re-sends it by parking the text in pendingInput and clicking send. Returns false so
     * the click is not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String content = item.getIntent().getExtras().getCharSequence("content").toString();
        long time = item.getIntent().getExtras().getLong("time");
        String messageId = item.getIntent().getExtras().getString("");
        switch (item.getItemId()) {
            case 0:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(content);
                break;
            case 1:
                chatMessageDao.deleteMessage(messageId, time);
                removeMessage(messageId);
                break;
            case 2:
                pendingInput = content;
                sendButton.performClick();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Drops the first message whose title, the stored database id, equals the argument and
     * redraws; null or no match changes nothing.
     */
    public void removeMessage(String content) {
        if (content == null)
            return;
        int len = messages.size();
        boolean changed = false;
        for (int i = 0; i < len; i++) {
            if (content.equals(messages.get(i).getTitle())) {
                messages.remove(i);
                changed = true;
                break;
            }
        }
        if (changed) {
            chatAdapter.updateMessages(messages, true);
            chatListView.setSelection(chatAdapter.getCount());
        }
    }

    /**
     * Asks to buy and use a prop the user does not own; confirming sends request 10085 for it.
     */
    public void showSendPropDialog(String message, final int propid) {

        Utils.showCustomDialog(activity, null, message, null, 0, getResources().getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive), new ActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            sendBlockDialogRequest(propid);
                        }
                    }
                }, true);
    }

    /**
     * Builds gift request 20026. It falls back to the chat partner as target and the first
     * template when none was chosen. Package gifts need at least giftCount in stock and are tagged
     * category 999; shop gifts are charged by the server, whose -300 or -310 reply opens the
     * recharge alert.
     */
    public void sendGift() {
        // In parental mode a restricted gift is silently not sent.
        if (!StringUtils.isEmpty(restricted) && !restricted.equals("0") && ArmyDialogs.checkPatriarchalMode((Context) activity)) {
            // 家长模式下该礼物被限制
            return;
        }
        if (targetUid == 0 && chatMessageItems != null)
            targetUid = chatMessageItems.get(0).getUid();
        if (giftTplId == 0) {
            // groupItems must hold at least one template here.
            giftTplId = groupItems.get(0).id;
        }
        ServiceRequest request;
        if (packageGiftCount > 0) {
            // Owning 3 of a package gift while the count is 10 shows the shortage toast and sends
            // nothing.
            if (packageGiftCount < giftCount) {
                Utils.showToast(activity, R.string.toast_text_pack_gift_lacked);
                return;
            }
            HashMap<Object, Object> postMap = new HashMap<Object, Object>();
            postMap.put("category", "999");
            postMap.put("fuid", targetUid);
            postMap.put("giftid", selectedGiftId);
            postMap.put("gifttpl_id", giftTplId);
            postMap.put("giftcount", giftCount);
            request = new ServiceRequest(20026,
                    postMap);
        } else {
            HashMap<Object, Object> postMap = new HashMap<Object, Object>();
            postMap.put("fuid", targetUid);
            postMap.put("giftid", selectedGiftId);
            postMap.put("gifttpl_id", giftTplId);
            postMap.put("giftcount", giftCount);
            request = new ServiceRequest(20026,
                    postMap);
        }
        sendRequest(request, activity, responseHandler);
    }

    /**
     * Requests 10085 for a prop that must be paid for, with used set to 2.
     */
    public void sendBlockDialogRequest(int propId) {
        HashMap<Object, Object> postMap = new HashMap<Object, Object>();
        postMap.put("admin_pid", propId);
        postMap.put("uid", currentUser.getUid());
        postMap.put("fuid", chatUid);
        postMap.put("used", 2);
        ServiceRequest request = new ServiceRequest(
                10085, postMap);
        sendRequest(request, activity, responseHandler);
    }

    /**
     * Posts a message of any action without the send-limit check used for typed text, but still
     * counts it against key 4. Steps match sendMessage: build with status 2, append, insert, save
     * the conversation, title with the id, send. A failed insert leaves the row in the list and
     * stops there.
     */
    public void sendSystemMessage(String message, int action) {
        long time = System.currentTimeMillis() / 1000;
        long localId = 0;
        if (messages != null && messages.size() != 0) {
            localId = messages.get(messages.size() - 1).getCreateTime() + 1;
        }

        RoomInfo chatMessage = new RoomInfo(myUid, chatUid, message,
                action, 0, time, myUid, "", 12, 13,
                myAvatarUrl, currentUser.getGender(),
                0, "", "", localId, currentUser.getNickname());
        chatMessage.setStatus(2);
        if (messages.size() > 0
                && time - messages.get(messages.size() - 1).getStartTime() > 5 * 60) {
            chatMessage.enabled = true;
        }
        String chatTime = Utils.getCurrentTimeString();
        messages.add(chatMessage);
        long id = -1;
        try {
            id = chatMessageDao.insertMessage(chatMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (id < 0)
            return;
        if (currentUser != null) {
            RoomMember me = new RoomMember(myUid, chatUid, message,
                    action, 2, time, myUid, chatUserNickname, currentUser.getGender(),
                    chatUserName, chatSourceType, chatUid);
            me.setJoinTime(time);
            try {
                chatMessageDao.saveConversation(me, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputEditText.setText("");
        }
        // 更新缓存里的id
        chatMessage.setTitle("" + id);

        String chatMessage2Send = "";
        if (currentUser != null)
            chatMessage2Send = MessageFormatter.format(chatMessage, currentUser.getNickname(),
                    chatSourceType);
        settingsProvider.incrementVipNum(myUid, chatUid, "4");
        MessageManager manager = MessageManager.getInstance(activity
                .getApplicationContext());

        manager.send(chatUid, id, chatMessage2Send, chatMessageDao);

        chatAdapter.updateMessages(messages, true);
        chatListView.setSelection(chatAdapter.getCount());
    }

    /**
     * First back press closes the emoji picker if it is open, otherwise hides the whole panel;
     * both return false, and repeated presses and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {// 按下的如果是BACK，同时没有重复
                    if (emojiView.isShown()) {
                        emojiView.setVisibility(View.GONE);
                        return false;
                    }
                    chatView.setVisibility(View.GONE);
                    return false;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clicks inside the gift panel: the three balance views open recharge unless parental mode
     * blocks them, send requires a chosen gift, and the quantity area opens the template popup.
     * Fast double clicks are ignored.
     */
    class GiftClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick())
                return;
            switch (v.getId()) {
                case R.id.tv_show_gift_recharge_tag:
                case R.id.tv_show_gift_money:
                case R.id.iv_show_gift_recharge:
                    if (ArmyDialogs
                            .checkPatriarchalMode((Context) activity))
                        return;
                    if (giftPopup != null) {
                        giftPopup.dismiss();
                    }
                    ProductNavigator.openProducts(activity);
                    break;
                case R.id.bt_show_send_bt:
                    if (selectedGiftId == 0) {
                        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sendGift();
                    break;
                case R.id.rl_gift_changeP:
                    showGroupPopup(v);
                    break;
                default:
            }
        }

    }

    /**
     * Asks for camera or storage permission on demand, then opens the camera or the gallery with
     * code 111; denial shows a note naming the feature that needed it. The helper is created once
     * and reused.
     */
    private void requestMediaPermission(final boolean camera){
        if(permissionRequester ==null){
            permissionRequester=new PermissionHelper(activity);
        }
        String[] permissions=camera?new String[]{Manifest.permission.CAMERA}
                :new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        permissionRequester.requestPermissionsFromActivity(permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (camera) {
                    openCamera();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, 111);
                }
            }
            @Override
            public void onDenied(String s) {
                String note = camera?activity.getString(R.string.permission_failed_camera_avatar_note):
                        activity.getString(R.string.permission_failed_photo_avatar_note);
                PermissionDeniedDialog dialog=new PermissionDeniedDialog(activity);
                dialog.showPermissionDialog(note, s);
            }
        });
    }

    /**
     * Requests the partner-independent prop list, keyed by the user's own uid, once at a time,
     * with a progress dialog that the reply dismisses.
     */
    private void requestPropList() {
        if (!propRequesting) {
            propRequesting = true;
            HashMap<Object, Object> postMap = new HashMap<Object, Object>();
            postMap.put("fuid", currentUser.getUid());
            postMap.put("type", 3);
            sendRequest(new ServiceRequest(10083, postMap), activity, responseHandler);
            Utils.showProgressDialog(activity);
        }
    }

    /**
     * Bottom dialog listing propList in a grid; each cell shows the image, an optional VIP badge
     * and the owned count, hidden at zero. Cells and the cancel button share PropClickListener,
     * which always dismisses the dialog.
     */
    private void showPropDialog() {
        if (propList != null && propList.size() != 0) {
            propDialog = new Dialog(activity, R.style.dialog);
            View view = View.inflate(activity, R.layout.prop_dialog, null);
            ((GridView) view.findViewById(R.id.gv_prop_list)).setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return propList.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @SuppressLint("ViewHolder")
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = View.inflate(activity, R.layout.prop_dialog_item, null);
                    ImageView propImage = (ImageView) itemView.findViewById(R.id.iv_prop_image);
                    ImageView vipImage = (ImageView) itemView.findViewById(R.id.iv_vip_image);
                    TextView countText = (TextView) itemView.findViewById(R.id.tv_prop_count);
                    TextView nameText = (TextView) itemView.findViewById(R.id.tv_prop_name);
                    itemView.setOnClickListener(new PropClickListener(position));
                    GoodsInfo goods = propList.get(position);
                    // The VIP badge image comes from settings, looked up by the prop's VIP level.
                    if (goods.getVipLevel() != 0) {
                        vipImage.setVisibility(View.VISIBLE);
                        imageLoader.displayImage(settingsProvider.getChatReplay(goods.getVipLevel(), 0), vipImage);
                    }
                    imageLoader.displayImage(goods.getImage(), propImage);
                    if (goods.getOwnNum() > 0) {
                        countText.setText("" + goods.getOwnNum());
                    } else {
                        countText.setVisibility(View.GONE);
                    }
                    nameText.setText(goods.getName());
                    return itemView;
                }
            });
            ((Button) view.findViewById(R.id.btn_cancle)).setOnClickListener(new PropClickListener(0));
            propDialog.setContentView(view);
            propDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            propDialog.getWindow().setGravity(Gravity.BOTTOM);
            propDialog.getWindow().setWindowAnimations(R.style.animationStyle);
            propDialog.setCanceledOnTouchOutside(true);
            propDialog.show();
        }
    }

    /**
     * Opens the gallery for result code 111, the same request requestMediaPermission makes after
     * storage access is granted.
     */
    private void getPic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 111);
    }

    /**
     * Partner menu with block, report, profile and cancel entries.
     */
    private void showMoreMenu() {
        final PopupDialog menuDialog = new PopupDialog();
        View view = LayoutInflater.from(activity).inflate(R.layout.chat_more_dialog, null);
        ((TextView) view.findViewById(R.id.tv_chat_more_dialog_blacklist))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBlockDialog(activity.getString(R.string.block_user_alert));
                    }
                });
        ((TextView) view.findViewById(R.id.tv_chat_more_dialog_report))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the H5 report switch at 1, the report page opens with the partner
                        // uid, room id and isAnchor=0 appended; otherwise a confirmation dialog
                        // sends report request 20004 with action 3.
                        if (ResourceConfig.lookupInt("constants", "key", "h5.user.report.enabled", "value") == 1) {
                            String reportUrl = ResourceConfig.lookupString("constants", "key", "h5.user.report", "value");
                            if (!TextUtils.isEmpty(reportUrl)) {
                                String url;
                                if (reportUrl.contains("?")) {
                                    url = reportUrl + "";
                                } else {
                                    url = reportUrl + "";
                                }
                                url = url + "uid=" + chatUid + "&roomId=" + chatRoomId + "&isAnchor=0";
                                Intent intent = new Intent();
                                intent.setClass(activity, HtmlDisplayActivity.class);
                                intent.putExtra("type", 2);
                                intent.putExtra("url", url);
                                intent.putExtra("displayTitle", false);
                                activity.startActivity(intent);
                            }
                        } else {
                            Utils.showCustomDialog(activity, "", "\u786e\u5b9a\u8981\u4e3e\u62a5\u5417\uff1f", "",
                                    getResources().getColor(R.color.custom_dialog_negative),
                                    "",
                                    getResources().getColor(R.color.custom_dialog_positive), new ActionListener() {
                                        @Override
                                        public void userAction(boolean positive) {
                                            if (positive) {
                                                HashMap<Object, Object> postMap = new HashMap<Object, Object>();
                                                postMap.put("roomid", 0);
                                                postMap.put("fuid", chatUid);
                                                postMap.put("action", 3);
                                                postMap.put("note", "");
                                                postMap.put("flag", 0);
                                                ServiceRequest request = new ServiceRequest(20004, postMap);
                                                // Sent through the activity's addTask with
                                                // responseHandler, whose 20004 branch shows the
                                                // result as an app-wide toast.
                                                activity.addTask(request, activity.getApplicationContext(), responseHandler);
                                            }
                                        }
                                    });
                        }
                    }
                });
        ((TextView) view.findViewById(R.id.tv_chat_more_dialog_homepage))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(activity, CardActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("", chatUid);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
        ((TextView) view.findViewById(R.id.tv_chat_more_dialog_cancel))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                    }
                });
        menuDialog.showDialogAt(activity, view, 1.0f, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
    }

    /**
     * Handles a tap on one prop cell or on cancel. It stores the prop's category for the reply
     * handler, then explains the VIP level needed, offers to buy a prop with none owned, or uses
     * an owned prop.
     */
    private class PropClickListener implements OnClickListener {

        private GoodsInfo goods;

        /**
         * Captures the prop at construction; cancel is built with position 0, so propList must be
         * non-empty, which showPropDialog checks.
         */
        public PropClickListener(int id) {
            goods = propList.get(id);
        }

        @Override
        public void onClick(View v) {
            propType = goods.getCategory();
            if (v.getId() != R.id.btn_cancle) {
                // Levels 1 to 3 each pick a prompt text that is placed twice in the upgrade
                // message.
                if (vipManager.getVip() < goods.getVipLevel()) {
                    String levelMessage = null;
                    if (goods.getVipLevel() == 1) {
                        levelMessage = activity
                                .getString(R.string.card_vip_level1);
                    } else if (goods.getVipLevel() == 2) {
                        levelMessage = activity
                                .getString(R.string.card_vip_level2);
                    } else if (goods.getVipLevel() == 3) {
                        levelMessage = activity
                                .getString(R.string.card_vip_level3);
                    }

                    showPayConfirmDialog(
                            activity.getString(R.string.card_prop_alert1)
                                    + levelMessage
                                    + activity.getString(R.string.card_prop_alert2)
                                    + levelMessage
                                    + activity.getString(R.string.card_prop_alert3),
                            activity.getString(R.string.card_prop_alert4),
                            activity.getString(R.string.negative));
                } else if (goods.getOwnNum() <= 0) {
                    // The purchase prompt joins the prop's text from settings group 134 with its
                    // price.
                    String message = settingsProvider.getReplyContent(134, goods.getAdminPid()
                            + "")
                            + activity.getString(R.string.card_pay_alert1)
                            + goods.getMoney()
                            + activity.getString(R.string.card_pay_alert2);
                    showSendPropDialog(message, goods.getAdminPid());
                } else {
                    sendAdminRelease(goods.getAdminPid());
                }
            }
            propDialog.dismiss();
            propDialog = null;

        }
    }

    /**
     * Click handler for the chat bar, the menu button and the add panel entries; most branches
     * close the other panels so the keyboard, emoji picker, add panel and gift panel do not pile
     * up.
     */
    private class ChatActionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_chat_view_forbid:
                    showMoreMenu();
                    break;
                // Switches back to text mode so the picker has a field to append to, closes the
                // add panel and keyboard, then shows the picker.
                case R.id.bt_chat_emoji:
                    chatListView.setSelection(chatAdapter.getCount());
                    sendButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    audioSendButton.setVisibility(View.GONE);
                    audioButton.setImageResource(R.drawable.icon_chat_add_audio);
                    voiceMode = true;
                    addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    addPanel.setVisibility(View.GONE);
                    addPanelHidden = true;
                    inputMethodManager.hideSoftInputFromWindow(inputEditText
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
                    emojiView.setVisibility(View.VISIBLE);
                    break;
                // Sends typed text as action 1. Text comes from pendingInput when a re-send parked
                // it there, otherwise from the field; empty text does nothing.
                case R.id.btn_chat_send:
                    emojiView.setVisibility(GONE);
                    long time = System.currentTimeMillis() / 1000;
                    String input = "";
                    if (!TextUtils.isEmpty(pendingInput)) {
                        input = pendingInput;
                    } else {
                        input = inputEditText.getText().toString();
                    }
                    if (input != null && !input.equals("") && !input.matches("")) {
                        if (settingsProvider.checkVipNumLimit(
                                "4", currentUser.getUid(), chatUid)) {
                            long localId = 0;
                            if (messages != null
                                    && messages.size() != 0) {
                                localId = messages.get(messages.size() - 1).getCreateTime() + 1;
                            }
                            // Status 2 is set on the row, matching sendSystemMessage.
                            RoomInfo chatMessage = new RoomInfo(myUid, chatUid, input,
                                    1, 0, time, myUid, "", 12,
                                    13, myAvatarUrl, currentUser.getGender(),
                                    0, "", "", localId,
                                    currentUser.getNickname());
                            chatMessage.setStatus(2);
                            String chatTime = Utils.getCurrentTimeString();
                            if (messages.size() > 0
                                    && time
                                    - messages.get(messages.size() - 1)
                                    .getStartTime() > 5 * 60) {
                                chatMessage.enabled = true;
                            }
                            long id = -1;
                            try {
                                id = chatMessageDao.insertMessage(chatMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Unlike sendMessage, the row joins the list only after a successful
                            // insert and send, so a failed insert leaves nothing on screen.
                            if (id < 0)
                                return;

                            if (currentUser != null) {
                                RoomMember me = new RoomMember(myUid, chatUid, input,
                                        1, 2, time, myUid, chatUserNickname,
                                        currentUser.getGender(), chatUserName,
                                        chatSourceType, chatUid);
                                // The chat's extra id is stored on the conversation row.
                                me.setExtraId(chatExtraId);
                                me.setJoinTime(time);
                                if (TextUtils.isEmpty(pendingInput))
                                    inputEditText.setText("");
                                try {
                                    chatMessageDao.saveConversation(me, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 更新缓存里的id
                            chatMessage.setTitle("" + id);

                            String chatMessage2Send = MessageFormatter.format(chatMessage,
                                    currentUser.getNickname(), chatSourceType);
                            settingsProvider.incrementVipNum(myUid, chatUid,
                                    "4");
                            MessageManager manager = MessageManager
                                    .getInstance(activity.getApplicationContext());
                            manager.send(chatUid, id, chatMessage2Send,
                                    chatMessageDao);
                            messages.add(chatMessage);
                            // The redraw waits until the message's emoji are ready so it shows
                            // complete.
                            EmojiText.preloadThen(chatMessage.getName(), new EmojiText.Callback2() {
                                @Override
                                public void onReady() {
                                    chatAdapter.updateMessages(messages, true);
                                    chatListView.setSelection(chatAdapter.getCount());
                                }
                            });
                        } else {
                            Utils.showCardDialog(activity, settingsProvider
                                            .getPrivilegePrompt(116,
                                                    chatKind, currentUser.getGender(),
                                                    "0"),
                                    activity.getString(R.string.have_card),
                                    activity.getString(R.string.leave_out));
                        }
                        pendingInput = "";
                        break;
                    }
                    break;
                case R.id.bt_chat_camera:
                    requestMediaPermission(true);
                    break;
                case R.id.bt_chat_photo:
                    requestMediaPermission(false);
                    break;
                // Opening the add panel clears any gift panel so the two never stack.
                case R.id.btn_chat_add:
                    inputMethodManager.hideSoftInputFromWindow(inputEditText
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘

                    emojiView.setVisibility(GONE);

                    if (addPanelHidden) {
                        giftContainer.removeAllViews();
                        addPanelHidden = false;
                        addPanel.setVisibility(View.VISIBLE);
                        addButton.setBackgroundResource(R.drawable.icon_chat_add_gone);
                    } else {
                        addPanelHidden = true;
                        addPanel.setVisibility(View.GONE);
                        addButton
                                .setBackgroundResource(R.drawable.icon_chat_add_visible);
                    }
                    break;
                // A tap makes the field focusable and opens the keyboard, closing the emoji
                // picker, add panel and gift panel.
                case R.id.et_chat_context:
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                    addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    emojiView.setVisibility(GONE);
                    addPanel.setVisibility(GONE);
                    giftContainer.removeAllViews();
                    inputMethodManager.showSoftInput(inputEditText, 0);
                    break;

                case R.id.iv_chat_prop:
                    requestPropList();
                    break;

                // Toggles the gift panel once gift info has loaded; before that it only requests
                // the info, and the user taps again after the reply.
                case R.id.iv_chat_send_gift:
                    inputMethodManager
                            .hideSoftInputFromWindow(inputEditText.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘

                    if (!Utils.isNetworkConnected(activity)) {
                        Utils.showToast(activity, R.string.no_connectivity_internet);
                        return;
                    }
                    if (giftInfoLoaded) {
                        toggleGiftPanel(0);
                    } else {
                        getGiftInfo();
                    }
                    break;
                // Switches between the text field and the hold-to-record button; the send button
                // is hidden both ways until the text watcher shows it for typed text.
                case R.id.btn_chat_audio:
                    if (voiceMode) {
                        voiceMode = false;
                        addPanel.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(inputEditText
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
                        emojiView.setVisibility(GONE);
                        sendButton.setVisibility(View.GONE);
                        inputEditText.setVisibility(View.GONE);
                        audioSendButton.setVisibility(View.VISIBLE);
                        audioButton
                                .setImageResource(R.drawable.icon_chat_keyboard);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        inputEditText.setVisibility(View.VISIBLE);
                        audioSendButton.setVisibility(View.GONE);
                        audioButton
                                .setImageResource(R.drawable.icon_chat_add_audio);
                        voiceMode = true;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Keeps the page indicator dots in step with the gift pager.
     */
    class GiftPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float v,
                                   int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            ((RadioButton) giftPageIndicator.getChildAt(position % giftPageCount)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int positionOffset) {
        }
    }

    /**
     * Switches gift tabs: restyles every tab button, highlights the tapped one, clears the
     * selection and rebuilds indicator and pager from the map entry stored in the button tag.
     */
    class GiftTabClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick())
                return;
            for (int i = 0; i < giftTabLayout.getChildCount(); i++) {
                giftTabLayout.getChildAt(i)
                        .setBackgroundDrawable(null);
                ((Button) giftTabLayout.getChildAt(i))
                        .setTextColor(Color.parseColor("#d4d4d4"));
            }
            String currentGiftTabTitle = ((Map.Entry<String, ArrayList<ShopGift>>) v
                    .getTag()).getKey();
            selectedGiftId = 0;
            giftPageIndicator.removeAllViews();
            v.setBackgroundResource(R.drawable.show_gift_tab_select);
            ((Button) v).setTextColor(Color.WHITE);
            ArrayList<ShopGift> shopGifts = ((Map.Entry<String, ArrayList<ShopGift>>) v
                    .getTag()).getValue();
            // Ceiling of size over eight: 16 gifts give 2 pages, 17 give 3.
            giftPageCount = shopGifts.size() % 8 == 0 ? shopGifts.size() / 8
                    : shopGifts.size() / 8 + 1;
            buildGiftIndicators(giftPageCount); // 根据礼物个数计算页数、指示器
            giftViewPager.setAdapter(new GiftPagerAdapter(activity, shopGifts,
                    currentGiftTabTitle, chatView));
        }

    }

    /**
     * Requests gift info 20025 for the logged-in user; the reply fills the package tab and
     * balance.
     */
    public void getGiftInfo() {
        HashMap<Object, Object> postMap = new HashMap<Object, Object>();
        postMap.put("fuid", PreferenceUtils.loadUser(activity).getUid());
        ServiceRequest request = new ServiceRequest(20025, postMap);
        sendRequest(request, activity, responseHandler);
    }

    /**
     * Copies the partner's fields out of the RoomMember, taking the uid from getLevel, the
     * nickname field from getAvatar and the chat kind from getCoins, then rebuilds the panel
     * through initChatView.
     */
    public void setCurrentChatUserInfo(RoomMember chatInfo) {
        chatUid = chatInfo.getLevel();
        chatUserNickname = chatInfo.getAvatar();
        chatUserName = chatInfo.getNickname();
        chatKind = chatInfo.getCoins();
        chatExtraId = chatInfo.getExtraId();
        chatRoomId = chatInfo.getRoomId();
        initChatView(activity);
    }


    /**
     * Resets target, template, count and selection, then closes the gift panel if it is showing or
     * builds and shows a new one with the add panel closed. Passing 0 leaves sendGift to pick the
     * chat partner.
     */
    public void toggleGiftPanel(int uid) {
        targetUid = uid;
        giftTplId = 0;
        giftCount = 1;
        selectedGiftId = 0;

        if (giftContainer.getChildCount() > 0) {
            giftContainer.removeAllViews();
        } else {
            // A fresh panel is built on every open so it reflects the current tabs and balance.
            buildGiftView();
            giftContainer.addView(giftView);
            addPanelHidden = true;
            addPanel.setVisibility(View.GONE);
            addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
        }
    }

    /**
     * Quantity popup built once at 108 by 163 dp, listing each template's count; a pick shows the
     * count in the panel and sets giftTplId and giftCount. It sits above the anchor with right
     * edges aligned, so an anchor at x 500, 200 px wide, with a 324 px popup gives x 376.
     */
    @SuppressLint("InflateParams")
    private void showGroupPopup(View titleView) {
        if (groupPopup == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(
                    R.layout.chat_group_list, null);
            groupListView = (ListView) popupView
                    .findViewById(R.id.lv_show);
            groupPopup = new PopupWindow(popupView,
                    DensityUtils.dip2px(activity, 108),
                    DensityUtils.dip2px(activity, 163));
        }
        if (popupItemLayoutParams == null) {
            popupItemLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(
                    activity, 33));
        }
        groupListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.show_popup_item, null);
                    convertView.setLayoutParams(popupItemLayoutParams);
                }
                TextView view = (TextView) convertView;
                view.setTextColor(Color.parseColor("#333333"));
                view.setText("" + groupItems.get(position).count);
                view.setTag(groupItems.get(position));
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (Utils.isFastDoubleClick())
                            return;
                        giftTargetNameText.setText(((TextView) v).getText().toString());
                        GiftTemplate template = (GiftTemplate) v.getTag();
                        if (template != null) {
                            giftTplId = template.id;
                            giftCount = template.count;
                        }
                        groupPopup.dismiss();
                    }
                });
                return convertView;
            }

            @Override
            public long getItemId(int id) {
                return id;
            }

            @Override
            public Object getItem(int id) {
                return groupItems.get(id).note;
            }

            @Override
            public int getCount() {
                return groupItems.size();
            }
        });
        groupPopup.setFocusable(true);
        groupPopup.setOutsideTouchable(true);
        // Setting a background drawable lets outside touches dismiss the popup.
        groupPopup.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        titleView.getLocationInWindow(location);
        int x = location[0] + titleView.getWidth()
                - groupPopup.getWidth();
        int y = location[1] - groupPopup.getHeight();
        groupPopup.showAtLocation(titleView,
                Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * Replaces the package tab with a copy of the server's list under the same empty-string key,
     * or with an empty list when none came back. Removing before putting moves the tab to the end
     * of the LinkedHashMap order.
     */
    private void refreshGiftTabs(
            LinkedHashMap<String, ArrayList<ShopGift>> localGiftItems) {
        ArrayList<ShopGift> packageGifts = new ArrayList<ShopGift>();
        if (localGiftItems != null && localGiftItems.containsKey("")) {
            packageGifts.addAll(localGiftItems.get(""));
        }
        if (giftTabs.containsKey("")) {
            giftTabs.remove("");
        }
        giftTabs.put("", packageGifts);
    }

    // 根据输入内容切换发送按钮和语音按钮
    private void setInputWatcher() {
        // Shows the send button whenever the field holds text; when it empties, login type 0 users
        // get the audio button back while other users keep the send button.
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (inputEditText.getText().toString() != null
                        && !"".equals(inputEditText.getText().toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    audioButton.setVisibility(View.GONE);
                } else if (currentUser != null
                        && currentUser.getLoginType() == 0) {
                    sendButton.setVisibility(View.GONE);
                    audioButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shows the partner's resolved location; the negative button, labelled copy, puts it on the
     * clipboard and the positive one just closes.
     */
    private void showLocationDialog(final String location) {
        String text = activity.getString(R.string.check_ta_location) + location
                + activity.getString(R.string.check_ta_location2);
        Utils.showCustomDialog(activity, null, text,
                getResources().getString(
                        R.string.copy_location), getResources()
                        .getColor(R.color.custom_dialog_negative),
                getResources().getString(R.string.positive), getResources()
                        .getColor(R.color.custom_dialog_negative),
                new ActionListener() {

                    @Override
                    public void userAction(boolean ok) {
                        if (!ok) {
                            ClipboardManager clip = (ClipboardManager) activity
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setText(location);
                            Utils.showToast(activity.getApplicationContext(),
                                    R.string.copy_success);
                        }
                    }
                }, true);
    }

    /**
     * Starts recording with a cap of maxAudioDuration seconds, given to the recorder in
     * milliseconds. Each progress callback lowers the countdown shown in seconds; at zero the clip
     * is stopped and uploaded with the full maximum as its length. Amplitudes go through
     * volumeHandler to the level image.
     */
    private void startVoiceRecording() {
        audioTimeText.setText(audioCountdown + "\"");
        audioRecorder.startRecord(new AudioRecorder.PlayStateListener() {
            @Override
            public void onProgress(final int duration) {
                countDownAudio(duration);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioTimeText.setText(audioCountdown + "\"");
                        // The auto-stop path also resets the countdown so the next press starts
                        // from the full limit.
                        if (audioCountdown == 0) {
                            audioRecorder
                                    .stop(new AudioRecorder.OnAudioSavedListener() {
                                        @Override
                                        public void onSaved(String filePath) {
                                            volumeImage.setVisibility(View.GONE);
                                            audioTimeText.setVisibility(View.GONE);
                                            requestUploadAudio(
                                                    2,
                                                    filePath,
                                                    maxAudioDuration);
                                            lastAudioDuration = maxAudioDuration;
                                            audioCountdown = maxAudioDuration;
                                        }
                                    });
                        }
                    }
                });
            }

            @Override
            public void onError(int position, String filePath) {

            }
        }, maxAudioDuration * 1000,
                new AudioRecorder.AmplitudeListener() {
                    @Override
                    public void onAmplitude(float amplitude) {
                        // Posting through the handler updates the image on the thread that created
                        // the view.
                        Message msg = volumeHandler.obtainMessage();
                        msg.obj = amplitude;
                        volumeHandler.sendMessage(msg);
                    }
                }, true);
    }

    /**
     * Lowers the countdown by exactly one per progress callback.
     */
    private void countDownAudio(int duration) {
        audioCountdown--;
    }

    /**
     * Confirming blocks the partner with request 10059, type 1.
     */
    private void showBlockDialog(String text) {
        Utils.showCustomDialog(activity, getResources().getString(R.string.prompt), text,
                getResources().getString(R.string.negative), getResources()
                        .getColor(R.color.custom_dialog_negative),
                getResources().getString(R.string.positive), getResources()
                        .getColor(R.color.custom_dialog_positive), new ActionListener() {

                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            sendBlockRequest(chatUid, 1);
                        }
                    }
                }, true);
    }

    /**
     * Asks the camera app to write myPhoto/temp under the SD card path, deleting any old file
     * first so onActivityResult reads only the new shot. From API 24 the URI comes from the app's
     * FileProvider, because file URIs handed to other apps are rejected there.
     */
    private void openCamera() {
        Intent intent;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mCurrentPhotoFile;
        File dir = new File(Utils.getSdcardPath() + "/myPhoto");
        if (!dir.exists())
            dir.mkdirs();
        mCurrentPhotoFile = new File(Utils.getSdcardPath() + "/myPhoto/temp");
        if (mCurrentPhotoFile.exists())
            mCurrentPhotoFile.delete();
        Uri uri = Uri.fromFile(mCurrentPhotoFile);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, ShowSelfApp.getInstance()
                    .getPackageName() + ".fileprovider", mCurrentPhotoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 22);
    }

    /**
     * Adds one 6 dp dot per page with a 10 dp left margin and checks the first; a single page gets
     * no dots.
     */
    private void buildGiftIndicators(int count) {
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                RadioButton radio = new RadioButton(activity);
                radio.setButtonDrawable(new BitmapDrawable());
                radio.setBackgroundResource(R.drawable.show_gift_radio);
                if (indicatorLayoutParams == null) {
                    indicatorLayoutParams = new RadioGroup.LayoutParams(
                            DensityUtils.dip2px(getContext(), 6.0f),
                            DensityUtils.dip2px(getContext(), 6.0f));
                    indicatorLayoutParams.leftMargin = DensityUtils.dip2px(
                            getContext(), 10);
                }
                radio.setLayoutParams(indicatorLayoutParams);
                giftPageIndicator.addView(radio);
            }
            ((RadioButton) giftPageIndicator.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * Inflates a fresh gift panel, binds its views and listeners, adds one tab button per gift tab
     * in map order and opens the first tab's gifts in the pager.
     */
    private void buildGiftView() {
        giftView = View.inflate(activity, R.layout.view_liveroom_gift, null);
        giftTabLayout = (LinearLayout) giftView.findViewById(R.id.ll_show_addtab);
        giftMoneyText = (TextView) giftView.findViewById(R.id.tv_show_gift_money);
        giftMoneyText.setText(String.valueOf(giftBalance));
        giftViewPager = (ViewPager) giftView.findViewById(R.id.vp_show_gift_scroll);
        giftSendButton = (Button) giftView.findViewById(R.id.bt_show_send_bt);
        giftChangeLayout = (RelativeLayout) giftView.findViewById(R.id.rl_gift_changeP);
        giftTargetNameText = (TextView) giftView.findViewById(R.id.tv_show_gift_personP);
        rechargeImage = (ImageView) giftView.findViewById(R.id.iv_show_gift_recharge);
        giftPageIndicator = (RadioGroup) giftView.findViewById(R.id.radioGroup);

        GiftClickListener giftClickListener = new GiftClickListener();
        giftView.findViewById(R.id.tv_show_gift_recharge_tag).setOnClickListener(giftClickListener);
        giftMoneyText.setOnClickListener(giftClickListener);
        rechargeImage.setOnClickListener(giftClickListener);
        giftChangeLayout.setOnClickListener(giftClickListener);
        giftSendButton.setOnClickListener(giftClickListener);
        giftPageIndicator.removeAllViews();
        ScreenUtils.init(activity);
        Iterator<Map.Entry<String, ArrayList<ShopGift>>> iterator = giftTabs.entrySet().iterator();
        final GiftTabClickListener giftTabClickListener = new GiftTabClickListener();
        for (int index = 0; iterator.hasNext() && index <= 5; index++) {
            String giftTabTitle = iterator.next().getKey();
        }


        if (giftTabs != null) {
            iterator = giftTabs.entrySet().iterator();
            while (iterator.hasNext()) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(activity, 50), DensityUtils.dip2px(activity, 24));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.leftMargin = DensityUtils.dip2px(activity, 7);
                layoutParams.rightMargin = DensityUtils.dip2px(activity, 7);
                Map.Entry<String, ArrayList<ShopGift>> entry = iterator.next();
                String key = entry.getKey();
                Button tabButton = new Button(activity);
                tabButton.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                tabButton.setTextColor(Color.parseColor("#d4d4d4"));
                tabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(activity, 12));
                tabButton.setText(key);
                tabButton.setPadding(0, 0, 0, 0);
                tabButton.setSingleLine();
                // The map entry in the tag gives GiftTabClickListener both the tab title and its
                // gifts.
                tabButton.setTag(entry);
                tabButton.setOnClickListener(giftTabClickListener);

                giftTabLayout.addView(tabButton, layoutParams);
            }
            Button tabButton = (Button) giftTabLayout.getChildAt(0);
            tabButton.setBackgroundResource(R.drawable.show_gift_tab_select);
            tabButton.setTextColor(Color.WHITE);
            String title = tabButton.getText().toString();
            // Gifts are looked up by the button text, which equals the tab key.
            ArrayList<ShopGift> shopGifts = giftTabs.get(title);
            giftPageCount = shopGifts.size() % 8 == 0 ? shopGifts.size() / 8 : shopGifts.size() / 8 + 1;
            buildGiftIndicators(giftPageCount); // 根据礼物个数计算页数、指示器
            giftViewPager.setOnPageChangeListener(new GiftPageChangeListener());
            giftViewPager.setAdapter(new GiftPagerAdapter(activity, shopGifts, title, this));
            selectedGiftId = 0;
        }
    }

    /**
     * Hold-to-record button: press starts a clip, release or cancel ends it. Mounted external
     * storage is required, and every event is consumed.
     */
    class VoiceTouchListener implements OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boolean canRecord = true;
                    // The host's anchor cannot record while their own show is running.
                    if (activity instanceof AudioShowActivity) {
                        AudioShowActivity showActivity = activity;
                        if (showActivity.anchorInfo != null && showActivity.currentUser != null
                                && showActivity.anchorInfo.getAnchorUid() == showActivity.currentUser.getUid()) {
                            canRecord = false;
                        }
                    }
                    if (canRecord) {
                        audioSendButton.setText(R.string.chat_record_audio_up);
                        view.setSelected(true);
                        audioCountdown = maxAudioDuration;
                        volumeImage.setVisibility(View.VISIBLE);
                        audioTimeText.setVisibility(View.VISIBLE);
                        startVoiceRecording();
                        recordStartTime = System.currentTimeMillis();
                    } else {
                        Toast.makeText(activity, "直播状态下无法进行语音聊天，请结束直播后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    audioSendButton.setText(R.string.chat_record_audio_down);
                    view.setSelected(false);
                    audioCountdown = maxAudioDuration;
                    recordEndTime = System.currentTimeMillis();
                    // Presses of 1.5 seconds or less are discarded: 1200 ms cancels the clip, 3000
                    // ms uploads it.
                    if (recordEndTime - recordStartTime <= 1500) {
                        Toast.makeText(activity, R.string.time_so_short, Toast.LENGTH_SHORT).show();
                        volumeImage.setVisibility(View.GONE);
                        audioTimeText.setVisibility(View.GONE);
                        audioRecorder.cancel();
                    } else {
                        audioRecorder.stop(new AudioRecorder.OnAudioSavedListener() {
                            @Override
                            public void onSaved(String filePath) {
                                volumeImage.setVisibility(View.GONE);
                                audioTimeText.setVisibility(View.GONE);
                                // The length is measured from the saved file rather than from the
                                // press time.
                                lastAudioDuration = audioRecorder.getDuration(
                                        activity, Uri.parse("file://" + filePath));
                                requestUploadAudio(2, filePath,
                                        lastAudioDuration);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

    }

    /**
     * Keeps the list in step with XMPP events. Successful sends and incoming messages reload the
     * latest rows from the database, a send failure marks its row with status 4, and login or
     * disconnect only change the title. The three message events abort the ordered broadcast.
     */
    public class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context ctx, Intent intent) {
            // isAttachedToWindow needs API 19; on those devices events for a detached panel are
            // dropped.
            if (Build.VERSION.SDK_INT > 18 && !isAttachedToWindow())
                return;
            if ("com.alsania.send_openfiremsg_success".equals(intent.getAction())) {
                // Reloads as many rows as are on screen so statuses changed by the sender are
                // picked up.
                final List<RoomInfo> tempMessages = chatMessageDao.queryMessages(myUid,
                        chatUid, 0, messages.size());
                if (tempMessages != null && tempMessages.size() > 0) {
                    EmojiText.preloadThen(tempMessages.get(0).getName(), new EmojiText.Callback2() {
                        @Override
                        public void onReady() {
                            // The fresh rows replace messages, reversed to oldest first, and time
                            // headers are recomputed with the 300-second rule.
                            messages = tempMessages;
                            Collections.reverse(messages);
                            for (int i = 0; i < messages.size() - 1; i++) {
                                messages.get(0).enabled = true;
                                if (messages.get(i + 1).getStartTime() - messages.get(i).getStartTime() > 5 * 60) {
                                    messages.get(i + 1).enabled = true;
                                }
                            }

                            if (chatAdapter != null) {
                                chatAdapter.updateMessages(messages, true);
                            }

                            if (chatListView != null) {
                                chatListView.setSelection(chatAdapter.getCount());
                            }
                        }
                    });
                }
            } else if ("com.alsania.receive_openfiremsg".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String from = bundle.getString("from");
                int bodyType = bundle.getInt("type");
                int id = Integer.parseInt(from);
                // For the open partner, any message type other than 4 triggers the default type-4
                // request back, and the conversation is marked read.
                if (id == chatUid) {
                    if (bodyType != 4) {
                        historyLoader.sendMessage("" + chatUid, defaultJsonParams, ctx);
                    }
                    // 收到对方消息时也当作已读处理
                    chatMessageDao.markAsRead(1, chatUid, myUid);
                }
                if (settingsProvider.checkVipNumLimit("5", currentUser.getUid(), chatUid)) {
                    chatMessageDao.clearPendingState(
                            currentUser.getUid());
                }
                // One row more than is shown, so the newly arrived message is included.
                final List<RoomInfo> tempMessages = chatMessageDao.queryMessages(myUid,
                        chatUid, 0, messages.size() + 1);
                if (tempMessages != null && tempMessages.size() > 0) {
                    EmojiText.preloadThen(tempMessages.get(0).getName(), new EmojiText.Callback2() {
                        @Override
                        public void onReady() {
                            messages = tempMessages;
                            Collections.reverse(messages);
                            for (int i = 0; i < messages.size() - 1; i++) {
                                messages.get(0).enabled = true;
                                if (messages.get(i + 1).getStartTime() - messages.get(i).getStartTime() > 5 * 60) {
                                    messages.get(i + 1).enabled = true;
                                }
                            }

                            chatAdapter.updateMessages(messages, true);
                            chatListView.setSelection(chatAdapter.getCount());
                        }
                    });
                }

            } else if ("com.alsania.action_openfire_msg_sendfail".equals(intent.getAction())) {
                if (messages != null) {
                    long id = intent.getLongExtra("msgid", -1);
                    for (RoomInfo msg : messages) {
                        // A row whose insert failed has an empty title and simply does not match.
                        if (String.valueOf(id).equals(msg.getTitle())) {
                            msg.setStatus(4);
                            break;
                        }
                    }
                }
                // The redraw goes through volumeHandler with the value 10, which refreshes the
                // list instead of a level image.
                Message msg = volumeHandler.obtainMessage();
                msg.obj = 10f;
                volumeHandler.sendMessage(msg);
            } else if (
                    "com.alsania.action_openfire_login_success".equals(intent.getAction())) {
                titleText.setText(chatUserName);
                return;
            } else if (
                    "com.alsania.action_openfire_connect_close".equals(intent.getAction())) {
                titleText.setText("");
                return;
            } else {
                return;
            }
            // Stops lower-priority receivers from also handling this message event.
            abortBroadcast();
        }

    }
}
