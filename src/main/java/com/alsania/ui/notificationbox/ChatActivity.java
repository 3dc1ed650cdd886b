/*
 * Runs a one-to-one chat screen with the peer named in the launching intent's extras. The screen
 * loads message history a page at a time from ChatMessageDao into chatMessages, a list shared with
 * ChatAdapter. Text, image, voice and gift messages are sent the same way: insert the message
 * locally, save a conversation row, then pass the formatted payload to MessageManager. A
 * ChatReceiver registered between onResume and onStop reloads the list when messages arrive,
 * succeed or fail. Server calls go out through addTask as ServiceRequest codes, and refresh()
 * routes each reply by the same code. Most view wiring happens in init(), which runs only after
 * the first history page has loaded.
 */
package com.alsania.ui.notificationbox;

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
import android.view.Window;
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
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.PackageItem;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.RoomMember;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.provider.ChatMessageDao;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.GiftPanelPagerAdapter;
import com.alsania.show.bean.GiftTemplate;
import com.alsania.show.bean.ShopGift;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.VIPActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.ScreenUtils;
import com.alsania.utils.ServiceChecker;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppConnectionManager;
import com.alsania.utils.audio.AudioRecorder;
import com.alsania.utils.emoji.EmojiBitmapSpanBuilder;
import com.alsania.utils.emoji.EmojiPreloader;
import com.alsania.utils.emoji.EmojiText;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.DialogWrapper;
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
 * Holds the chat state and every panel (emoji, add, gift, voice) in one activity. The click, touch
 * and receiver classes inside it change these fields directly, so their order of updates matters.
 * refresh() is the single place where server replies come back, keyed by the request code each
 * send method uses.
 */
@SuppressLint("InflateParams")
public class ChatActivity extends BaseActivity implements MenuItem.OnMenuItemClickListener {
    private Button leftNavButton, rightNavButton;
    private ImageView sendGiftIcon;
    private ListView messageList;
    private ImageView cameraButton, photoButton, audioToggleButton, emojiButton, volumeView;
    private TextView audioTimeView;//语音时间
    private ChatAdapter messageAdapter;
    private RelativeLayout giftPanel;
    private Button sendButton, addButton, audioPressButton;
    private EditText inputText;
    private TextView titleView;
    private RadioGroup giftIndicatorGroup;
    private LinearLayout addPanel, giftTabLayout;
    private IntentFilter broadcastFilter;
    private ChatReceiver chatReceiver;
    private ChatClickListener clickListener;
    private UserInfo currentUser;
    /**
     * Read from the isOfficial extra. It is passed to the adapter as its highlight keyword and
     * stored as the session id of each text conversation row.
     */
    private String officialFlag;
    /**
     * Updated by onScrollStateChanged, so that onScroll loads older history only while the user is
     * actually scrolling, not when the list settles at position 0 after a redraw.
     */
    private int scrollState;
    private PermissionHelper permissionRequester;
    private XmppConnectionManager openFireManager;
    private int userId;
    private String userNick;
    private UserLoginPrefs sessionHelper;
    private ChatMessageDao messageStore;
    private AudioRecorder voiceRecorder;
    /**
     * maxVoiceSeconds comes from configuration, or 60 when none is set. remainingVoiceSeconds
     * counts down once per recorder progress tick and is shown beside the volume icon.
     * lastVoiceSeconds is the length of the last clip, and the 10117 reply sends it as the voice
     * message duration.
     */
    private int maxVoiceSeconds, remainingVoiceSeconds, lastVoiceSeconds;
    /**
     * Wall-clock times of the press and release on the hold-to-talk button. A press that lasts
     * 1500 ms or less discards the recording.
     */
    private long recordStartTime, recordEndTime;
    private FoxMessageDao configProvider;
    /**
     * Ordered oldest first and shared by reference with the adapter, so it is only changed on the
     * UI thread. ChatReceiver replaces it with a freshly queried list, which is why each send
     * reads the field again rather than keeping a reference to it.
     */
    private List<RoomInfo> chatMessages = new ArrayList<>();
    /**
     * These defaults hold only until onCreate reads the fuid, favatar, fnickname and f_gender
     * extras.
     */
    private int peerId = 0;
    private String peerAvatar = "", peerNick = "";
    private int peerLevel = 0;
    private int peerGender = 2;
    /**
     * Last amplitude bucket received by uiHandler. The value 10 is not an amplitude but a request
     * to redraw the list.
     */
    private float volumeLevel;
    // 道具,VIP列表
    private List<GoodsInfo> propList;
    private List<PackageItem> giftPropsBuffer = new ArrayList<>();
    /**
     * Non-null while the prop grid is showing. PropClickListener dismisses it and sets it back to
     * null after any click.
     */
    Dialog propDialog;
    // 道具类型
    private int selectedPropType;
    // 聊天记录数量
    private int loadedMessageCount = 0;
    /**
     * Number of rows per history query. A page shorter than this ends paging by clearing
     * hasMoreHistory.
     */
    private int pageSize = 20;
    //是否有更多历史消息
    private boolean hasMoreHistory = true;
    // 赠送礼物信息
    private int giftTargetId = 0;
    /**
     * giftCount and giftTemplateId come from the quantity popup, and showGiftPanel resets them to
     * 1 and 0. A template id of 0 makes sendGift use the first configured template.
     */
    private int giftCount = 1;
    private int giftTemplateId = 0;
    /**
     * When non-empty, the send button sends this text instead of the input box. This lets the
     * context-menu resend action reuse the full send path without touching the user's draft.
     */
    String pendingText = "";
    private String pendingAttachment;
    private int giftMoney;
    // 输入法管理器
    private InputMethodManager inputMethodManager;
    // 加载聊天记录线程
    Thread loadThread;
    /**
     * Assigned only inside the first-load callback in onCreate. showPropDialog uses it to fetch
     * prop and VIP badge images.
     */
    ImageLoader imageLoader;
    // 是否显示加号
    private boolean addPanelVisible = true;
    //是否显示语音
    private boolean audioMode = true;

    /**
     * Setup has three phases. Fields and the receiver filter are set up here at once, the XMPP
     * login runs on its own thread, and input views are wired only after the first history page
     * has loaded. Gift data is requested right away, so the gift panel can open from the 20025
     * reply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_new_tab);
        selfActivity = this;
        clickListener = new ChatClickListener();
        messageStore = new ChatMessageDao();
        currentUser = PreferenceUtils.loadUser(this);
        openFireManager = XmppConnectionManager.getInstance();

        messageList = (ListView) findViewById(R.id.lv_chat_context);
        giftPanel = (RelativeLayout) findViewById(R.id.rl_gift);
        coverView = findViewById(R.id.view_cover);
        // The gift panel and its dimming cover start hidden. They are always shown and hidden
        // together everywhere in this class.
        giftPanel.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_nav_title);
        // Login and the first send use the network, so they run on a worker thread. Titles are
        // then set with runOnUiThread, showing the peer nickname when XmppConnectionManager
        // reports online and "未连接" otherwise. The finally block makes sure a title is set even
        // when login throws.
        new Thread() {
            @Override
            public void run() {
                try {
                    openFireManager.loginByAccountType(currentUser.getUid());
                    openFireManager.sendMessage(peerId + "", pingPayload, ChatActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (openFireManager.isOnline()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(peerNick);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText("未连接");
                            }
                        });
                    }
                }
            }
        }.start();
        sessionHelper = UserLoginPrefs.getInstance();
        // userId and userNick stay at their defaults when no user is stored. Later steps still
        // call currentUser methods directly, so a stored user is needed in practice.
        if (currentUser != null) {
            userId = currentUser.getUid();
            userNick = currentUser.getNickname();
        }

        configProvider = FoxMessageDao.getInstance();
        // A missing or empty config value falls back to 60 seconds. A non-empty value must be a
        // plain integer, because Integer.parseInt throws on anything else.
        String vocDuration = configProvider.getReplyContent(136, vocDurationMaxKey);
        if (vocDuration != null && !"".equals(vocDuration)) {
            maxVoiceSeconds = Integer.parseInt(vocDuration);
        } else {
            maxVoiceSeconds = 60;
        }
        remainingVoiceSeconds = maxVoiceSeconds;

        broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.alsania.receive_openfiremsg");
        broadcastFilter.addAction("com.alsania.send_openfiremsg_success");
        broadcastFilter.addAction("com.alsania.action_openfire_msg_sendfail");
        broadcastFilter.addAction("com.alsania.action_openfire_login_success");
        broadcastFilter.addAction("com.alsania.action_openfire_connect_close");
        // The high priority lets this receiver see ordered broadcasts before lower-priority ones.
        // ChatReceiver then calls abortBroadcast, so those broadcasts stop here while the chat is
        // open.
        broadcastFilter.setPriority(1000);
        chatReceiver = new ChatReceiver();

        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // check. The autosend and type extras are optional and only read when present.
        Bundle extras = getIntent().getExtras();
        peerId = extras.getInt("fuid");
        peerAvatar = extras.getString("favatar");
        peerNick = extras.getString("fnickname");
        peerGender = extras.getInt("f_gender");
        officialFlag = extras.getString("isOfficial");
        skipType = extras.getInt("skip_type");
        if (extras.containsKey("autosend")) {
            autoSendText = extras.getString("autosend");
        }
        if (extras.containsKey("type")) {
            entryType = extras.getInt("type");
        }
        // The adapter's row actions come back through this listener. useProp sends request 10085,
        // showNotice removes a row by its title id, sendMessage posts a local message of the given
        // type, and buyProp sends request 10084.
        messageAdapter = new ChatAdapter(this,this,chatMessages, peerAvatar, messageStore, new ChatAdapter.ChatActionListener() {

            @Override
            public void useProp(int type) {
                setUserBlocked(type);
            }

            @Override
            public void showNotice(String string) {
                removeMessageById(string);
            }

            @Override
            public void sendMessage(String string, int type) {
                sendLocalMessage(string, type, false);
            }

            @Override
            public void buyProp(int type) {
                requestAdminLocation(type);
            }
        });

        // Everything that touches the input bar waits for this callback. init() creates inputText,
        // sendButton and the recorder, and the autosend and keyboard setup below depend on them,
        // so they must stay inside the runnable and after init().
        loadHistory(new Runnable() {
            @Override
            public void run() {
                leftNavButton = (Button) findViewById(R.id.btn_nav_left);
                rightNavButton = (Button) findViewById(R.id.btn_nav_right_more);
                leftNavButton.setOnClickListener(clickListener);
                // Sets a fixed 21x20 dp size, vertically centred at the right edge with an 8 dp
                // margin, so the contact icon replaces the button's default look.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        DensityUtils.dip2px(selfActivity, 21), DensityUtils.dip2px(selfActivity, 20));
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.rightMargin = DensityUtils.dip2px(selfActivity, 8);
                rightNavButton.setLayoutParams(lp);
                rightNavButton.setBackgroundResource(R.drawable.icon_chat_linkman_portrait);
                rightNavButton.setVisibility(View.VISIBLE);
                rightNavButton.setOnClickListener(clickListener);
                titleView.setSelected(true);
                imageLoader = ImageLoader.getInstance(getApplicationContext());
                init();
                addPanel = (LinearLayout) findViewById(R.id.ll_chat_add);
                addPanel.setVisibility(View.GONE);
                // For an autosend with any entry type other than 24, the text goes into the input
                // and the send button is clicked, so the VIP limit check applies. For type 24 the
                // text is posted straight through sendLocalMessage as a message of type 24.
                if (!TextUtils.isEmpty(autoSendText) && entryType != 24) {
                    inputText.setText(autoSendText);
                    sendButton.performClick();
                } else if (entryType == 24 && !TextUtils.isEmpty(autoSendText)) {
                    sendLocalMessage(autoSendText, entryType, false);
                }
                sendGiftIcon = (ImageView) findViewById(R.id.iv_chat_send_gift);
                sendGiftIcon.setOnClickListener(clickListener);

                //检查会员消息条数限制
                if (configProvider.checkVipNumLimit("5", currentUser.getUid(), peerId)) {
                    // Runs only when the "5" limit check passes for this user and peer, and it is
                    // repeated each time a message is received.
                    messageStore.clearPendingState(currentUser.getUid());
                }
                //初始化软键盘控制器
                inputMethodManager = (InputMethodManager) inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        });
        // Templates (quantity presets) and category tabs are copied from ResourceConfig. The 20025
        // reply later adds or replaces the backpack tab in the same map.
        giftTemplates.clear();
        giftTemplates.addAll(ResourceConfig.getGiftTemplates());
        giftTabs.clear();
        giftTabs.putAll(ResourceConfig.getGiftsByCategory());
        requestGiftList();

        // Tapping an emoji appends it to the input as a bitmap span. The panel stays hidden until
        // the emoji button is pressed.
        emojiView = (EmojiView) findViewById(R.id.emoji_view);
        emojiView.setOnEmojiClickListener(new EmojiView.OnEmojiClickListener() {

            @Override
            public void onEmojiClick(String pEmoji) {
                inputText.append(EmojiBitmapSpanBuilder.toBitmapSpannable(pEmoji));
            }
        });
        emojiView.setVisibility(View.GONE);
    }

    /**
     * 加载聊天记录
     */
    private void loadHistory(final Runnable doAfterLoad) {
        // Only one history load runs at a time, until its page is in the list. A scroll that
        // arrives while a load is running is dropped.
        if (loadThread != null) {
            return;
        }
        // When hasMoreHistory is false the call does nothing, so doAfterLoad never runs. onCreate
        // relies on the first call always having history enabled.
        if (hasMoreHistory) {
            loadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs off the UI thread. The offset is the number of rows already in the
                    // list, so each call fetches the next older page, and rows come back newest
                    // first. Example: with 20 shown and pageSize 20, rows 20 to 39 from the newest
                    // are returned.
                    final List<RoomInfo> tempMessages = messageStore.queryMessages(userId, peerId, chatMessages.size(), pageSize);
                    if (tempMessages != null) {
                        // The list is shared with the adapter, so it is changed on the UI thread.
                        runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        loadThread = null;
                        // Reversed so the page is oldest first, matching the list order before it
                        // is put at the front of the list.
                        Collections.reverse(tempMessages);
                        // Only the very first load starts from an empty list. Later pages are
                        // added in front of the rows already shown.
                        if (loadedMessageCount == 0) {
                            chatMessages.clear();
                        }
                        // Example: 45 stored messages load as 20, 20 and 5 rows, and the third,
                        // short page turns paging off.
                        if (tempMessages.size() < pageSize) {
                            hasMoreHistory = false;
                        } else {
                            hasMoreHistory = true;
                        }
                        // 更新当前显示的聊天记录数量
                        loadedMessageCount = chatMessages.size() + tempMessages.size();
                        for (RoomInfo message : tempMessages) {
                            EmojiPreloader.prefetch(message.getName());
                        }
                        // Inserting at index 0 keeps the older page above the rows already shown.
                        chatMessages.addAll(0, tempMessages);

                        // 显示时间
                        for (int i = 0; i < chatMessages.size() - 1; i++) {
                            // The first row always shows its time, and each later row shows one
                            // when it is more than 300 seconds after the row before it. Example:
                            // 10:00:00 then 10:06:00 is 360 seconds apart, so the second gets a
                            // label. With one row the loop body never runs.
                            chatMessages.get(0).enabled = true;
                            if (chatMessages.get(i + 1).getStartTime() - chatMessages.get(i).getStartTime() > 300) {
                                chatMessages.get(i + 1).enabled = true;
                            }
                        }

                        // Runs on the UI thread after the list is updated. Scroll loads use it to
                        // redraw the adapter, and onCreate uses it for view setup.
                        if (doAfterLoad != null) {
                            doAfterLoad.run();
                        }
                        }
                        });
                    }
                }
            });
            loadThread.start();
        }
    }

    /**
     * Unregistration runs on a new thread, while onResume registers again on each return to the
     * foreground.
     */
    @Override
    protected void onStop() {
        new Thread(() -> unregisterChatReceiver()).start();
        super.onStop();
    }

    /**
     * Handles every tap on the chat bar and the nav buttons. The send branch builds and stores a
     * text message. The other branches swap which bottom panel, keyboard or input mode is visible,
     * keeping the audioMode and addPanelVisible flags in step with the icons they set.
     */
    @SuppressWarnings("unused")

    private class ChatClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right_more:
                    showMoreDialog();
                    break;
                // Resets the bar to plain text input: voice mode off, add and gift panels closed,
                // keyboard and emoji panel hidden, and the list scrolled to the end.
                case R.id.bt_chat_shortcut_message:
                    messageList.setSelection(messageAdapter.getCount());
                    sendButton.setVisibility(View.VISIBLE);
                    inputText.setVisibility(View.VISIBLE);
                    audioPressButton.setVisibility(View.GONE);
                    giftPanel.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                    audioToggleButton.setImageResource(R.drawable.icon_chat_add_audio);
                    audioMode = true;
                    addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    addPanel.setVisibility(View.GONE);
                    addPanelVisible = true;
                    // 隐藏软键盘
                    inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiView.setVisibility(View.GONE);
                    break;
                case R.id.btn_chat_send:
                    emojiView.setVisibility(View.GONE);
                    // Message times are whole seconds, the same unit the 300-second time-label gap
                    // is measured in.
                    long timeStamp = System.currentTimeMillis() / 1000;
                    String content = "";
                    // A pending resend text takes priority over whatever is typed in the box.
                    if (!TextUtils.isEmpty(pendingText)) {
                        content = pendingText;
                    } else {
                        content = inputText.getText().toString();
                    }
                    // Empty or whitespace-only content is dropped without any prompt. The pattern
                    // \s* matches both "" and "   ".
                    if (content == null || content.equals("") || content.matches("\\s*")) {
                        return;
                    }

                    //VIP权限检查
                    if (!configProvider.checkVipNumLimit("4", currentUser.getUid(), peerId)) {
                        // When the "4" limit check fails, a prompt built from config 116 and both
                        // genders is shown instead of sending. The pending resend text is cleared
                        // so the next tap sends the typed text.
                        Utils.showPromptDialog(ChatActivity.this, configProvider.getPrivilegePrompt(116, peerGender, currentUser.getGender(), "0"),
                                getString(R.string.have_card), getString(R.string.leave_out));
                        pendingText = "";
                        return;
                    }

                    // The new message's create-time id is one more than the last row's, or 0 for
                    // an empty chat. Example: the last row has 1500, so the new message gets 1501.
                    long msgId = chatMessages != null && chatMessages.size() != 0 ? chatMessages.get(chatMessages.size() - 1).getCreateTime() + 1 : 0;

                    RoomInfo message = new RoomInfo(userId, peerId, content, 1, 0, timeStamp, userId, "", 12.0, 13.0, currentUser.getAvatar(), currentUser.getGender(), 0, "", "", msgId, currentUser.getDisplayName());
                    // The send sign is stored both on the message note and, below, as the
                    // conversation row's remark, which links the two records.
                    message.setStatus(2);
                    String sendSign = Utils.createSendSign();
                    message.setNote(sendSign);
                    // Applies the same 300-second rule as history loading, comparing the new
                    // message with the last row in the list.
                    if (chatMessages.size() > 0 && timeStamp - chatMessages.get(chatMessages.size() - 1).getStartTime() > 300) {
                        message.enabled = true;
                    }

                    // A failed insert leaves the id at -1, and the send stops before the message
                    // is added to the list or transmitted.
                    long messageId = -1;
                    try {
                        messageId = messageStore.insertMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (messageId < 0) {
                        return;
                    }
                    // Updates the conversation summary for this peer with the latest content and
                    // time. A failure is only logged and does not stop the send.
                    if (currentUser != null) {
                        RoomMember friend = new RoomMember(userId, peerId, content, 1, 2, timeStamp, userId, peerAvatar, peerGender, peerNick, peerLevel, peerId);
                        friend.setSessionId(officialFlag);
                        friend.setRemark(sendSign);
                        // The input is only cleared for typed text. A resend from the context menu
                        // leaves the draft in place.
                        if (TextUtils.isEmpty(pendingText)) {
                            inputText.setText("");
                        }
                        try {
                            messageStore.saveConversation(friend, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The database id is stored as the message title. removeMessageById and the
                    // send-failure broadcast both look messages up by this string.
                    message.setTitle(messageId + "");
                    String xmppMessage = MessageFormatter.buildMessage(message, currentUser.getDisplayName(), peerLevel);
                    chatMessages.add(message);
                    // The "4" counter goes up once per sent message, and it is the same counter
                    // that checkVipNumLimit("4") checked before the send.
                    configProvider.incrementVipNum(userId, peerId, "4");
                    MessageManager.getInstance(getApplicationContext()).send(peerId, messageId, xmppMessage, messageStore);
                    // The list redraw waits until the emoji in the text are ready, then scrolls to
                    // the newest row.
                    EmojiText.preloadThen(message.getName(), new EmojiText.Callback2() {

                        @Override
                        public void onReady() {
                            messageAdapter.updateMessages(chatMessages, true);
                            messageList.setSelection(messageAdapter.getCount());

                        }
                    });
                    pendingText = "";
                    break;
                // The input starts non-focusable (see init), so the first tap arrives here as a
                // click. This branch turns focus on, closes the other panels and opens the
                // keyboard.
                case R.id.et_chat_context:
                    inputText.setFocusable(true);
                    inputText.setFocusableInTouchMode(true);
                    inputText.requestFocus();
                    addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    emojiView.setVisibility(View.GONE);
                    addPanel.setVisibility(View.GONE);
                    giftPanel.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                    inputMethodManager.showSoftInput(inputText, 0);
                    break;
                // Opening the emoji panel hides the send button and the keyboard and closes the
                // add and gift panels. It also switches back from voice mode, so the text box is
                // visible.
                case R.id.bt_chat_emoji:
                    messageList.setSelection(messageAdapter.getCount());
                    sendButton.setVisibility(View.GONE);
                    inputText.setVisibility(View.VISIBLE);
                    audioPressButton.setVisibility(View.GONE);
                    audioToggleButton.setImageResource(R.drawable.icon_chat_add_audio);
                    audioMode = true;
                    addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    addPanel.setVisibility(View.GONE);
                    giftPanel.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                    addPanelVisible = true;

                    // 隐藏软键盘
                    inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiView.setVisibility(View.VISIBLE);
                    break;
                case R.id.bt_chat_photo:
                    // 检查权限
                    requestMediaPermission(false);
                    break;
                case R.id.bt_chat_camera:
                    // 检查权限
                    requestMediaPermission(true);
                    break;
                case R.id.btn_chat_audio:
                    // audioMode true means the next tap enters voice mode: the text input and send
                    // button hide and the hold-to-talk button shows. The else branch returns to
                    // text input with the send button hidden until text is typed.
                    if (audioMode) {
                        audioMode = false;
                        addPanel.setVisibility(View.GONE);
                        giftPanel.setVisibility(View.GONE);
                        coverView.setVisibility(View.GONE);
                        // 隐藏软键盘
                        inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        emojiView.setVisibility(View.GONE);
                        sendButton.setVisibility(View.GONE);
                        inputText.setVisibility(View.GONE);
                        audioPressButton.setVisibility(View.VISIBLE);
                        audioToggleButton.setImageResource(R.drawable.icon_chat_keyboard);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        inputText.setVisibility(View.VISIBLE);
                        audioPressButton.setVisibility(View.GONE);
                        audioToggleButton.setImageResource(R.drawable.icon_chat_add_audio);
                        audioMode = true;
                    }
                    break;
                case R.id.btn_chat_add:
                    // 隐藏软键盘
                    inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    emojiView.setVisibility(View.GONE);
                    // addPanelVisible true means the add panel is currently closed and this tap
                    // opens it. Opening also closes the gift panel, and the icon shows which way
                    // the next tap will go.
                    if (addPanelVisible) {
                        addPanelVisible = false;
                        addPanel.setVisibility(View.VISIBLE);
                        addButton.setBackgroundResource(R.drawable.icon_chat_add_gone);
                        giftPanel.setVisibility(View.GONE);
                        coverView.setVisibility(View.GONE);
                    } else {
                        addPanelVisible = true;
                        addPanel.setVisibility(View.GONE);
                        addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                    }
                    break;

                // Tapping again closes an open gift panel. Otherwise the panel opens at once if
                // the gift list has arrived. If not, giftPanelPending makes the 20025 reply open
                // it.
                case R.id.iv_chat_send_gift:
                    if (giftPanel != null && giftPanel.isShown()) {
                        giftPanel.setVisibility(View.GONE);
                        coverView.setVisibility(View.GONE);
                    } else {
                        if (Utils.isNetworkAvailable(selfActivity)) {
                            if (giftListLoaded) {
                                showGiftPanel(0, true);
                            } else {
                                giftPanelPending = true;
                                requestGiftList();
                            }
                        } else {
                            Utils.showToastRes(selfActivity, R.string.no_connectivity_internet);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hold-to-talk. Pressing starts recording and shows the countdown, and releasing or cancelling
     * either discards a short clip or saves it and uploads it with request 10117.
     */
    class AudioTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // External storage must be mounted before recording. Otherwise the touch is consumed
            // with only a toast.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(ChatActivity.this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    audioPressButton.setText(R.string.chat_record_audio_up);
                    v.setSelected(true);
                    // Each press restarts the countdown at the full limit before recording begins.
                    remainingVoiceSeconds = maxVoiceSeconds;
                    volumeView.setVisibility(View.VISIBLE);
                    audioTimeView.setVisibility(View.VISIBLE);
                    startVoiceRecording();
                    recordStartTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    audioPressButton.setText(R.string.chat_record_audio_down);
                    v.setSelected(false);
                    remainingVoiceSeconds = maxVoiceSeconds;
                    recordEndTime = System.currentTimeMillis();
                    // Example: a 1200 ms press is at most 1500, so the clip is cancelled and the
                    // too-short toast is shown. A 3000 ms press is saved and sent.
                    long time = recordEndTime - recordStartTime;
                    if (time <= 1500) {
                        Toast.makeText(ChatActivity.this, R.string.time_so_short, Toast.LENGTH_SHORT).show();
                        volumeView.setVisibility(View.GONE);
                        audioTimeView.setVisibility(View.GONE);
                        voiceRecorder.cancel();
                    } else {
                        // The duration sent is read from the saved file through getDuration, not
                        // from the press time.
                        voiceRecorder.stop(new AudioRecorder.OnAudioSavedListener() {

                            @Override
                            public void onSaved(String filePath) {
                                volumeView.setVisibility(View.GONE);
                                audioTimeView.setVisibility(View.GONE);
                                lastVoiceSeconds = voiceRecorder.getDuration(ChatActivity.this, Uri.parse("file://" + filePath));
                                sendAudioTask(2, filePath, lastVoiceSeconds);
                            }

                        });
                    }
                    break;
            }
            // Always returning true keeps the touch stream, so the button receives the UP or
            // CANCEL event that ends the recording.
            return true;
        }
    }

    /**
     * 上传图片或语音
     */
    private void sendAudioTask(int type, String imagePath, int lastVoiceSeconds) {
        // Uploads a local file with type 1 for photos and 2 for voice, as the callers here use it.
        // The loading dialog is dismissed in refresh(), and the 10117 reply turns the uploaded
        // media into a chat message.
        Utils.showLoadingDialog(this);
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("duration", lastVoiceSeconds);
        params.put("type", type);
        params.put("imagePath", imagePath);
        ServiceRequest request = new ServiceRequest(10117, params);
        this.addTask(request, this.getApplicationContext());
    }

    /**
     * 录音音量回调
     */
    private class OnAudioTimeListener implements AudioRecorder.AmplitudeListener {

        @Override
        public void onAmplitude(float amplitude) {
            // Amplitude callbacks go through uiHandler, so the volume icon is only changed on the
            // main thread.
            Message message = uiHandler.obtainMessage();
            message.obj = amplitude;
            uiHandler.sendMessage(message);
        }

    }

    /**
     * Posts a message of any type with the given content. Unlike the send button, it adds the row
     * to the list before the insert, has no VIP check and sends no sign, and it always clears the
     * input when a user is present.
     */
    public void sendLocalMessage(String content, int type, boolean isImage) {

        long timeStamp = System.currentTimeMillis() / 1000;
        long msgId = chatMessages != null && chatMessages.size() != 0 ? chatMessages.get(chatMessages.size() - 1).getCreateTime() + 1 : 0;

        RoomInfo message = new RoomInfo(userId, peerId, content, type, 0, timeStamp, userId, "", 12.0, 13.0, currentUser.getAvatar(), currentUser.getGender(), 0, "", "", msgId, currentUser.getDisplayName());
        message.setStatus(2);
        if (chatMessages.size() > 0 && timeStamp - chatMessages.get(chatMessages.size() - 1).getStartTime() > 300) {
            message.enabled = true;
        }
        chatMessages.add(message);

        long messageId = -1;
        try {
            messageId = messageStore.insertMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messageId < 0) {
            return;
        }

        if (currentUser != null) {

            RoomMember friend = new RoomMember(userId, peerId, content, type, 2, timeStamp, userId, peerAvatar, peerGender, peerNick, peerLevel, peerId);

            try {
                messageStore.saveConversation(friend, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputText.setText("");
        }

        message.setTitle(messageId + "");
        // Without a user the payload is an empty string, and it is still handed to MessageManager.
        String xmppMessage = currentUser != null ? MessageFormatter.buildMessage(message, currentUser.getDisplayName(), peerLevel) : "";

        configProvider.incrementVipNum(userId, peerId, "4");
        MessageManager.getInstance(getApplicationContext()).send(peerId, messageId, xmppMessage, messageStore);

        messageAdapter.updateMessages(chatMessages, true);
        messageList.setSelection(messageAdapter.getCount());
        // isImage is true only for the 10057 reply. The pending attachment is set on the in-memory
        // message after it has been stored and sent.
        if (isImage) {
            message.setAttachment(pendingAttachment);
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there.
     * msg.obj must be a Float.
     */
    private Handler uiHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            volumeLevel = (Float) msg.obj;
            // The amplitude is cut down to an int to choose one of eight icons. Example: 3.7
            // becomes 3 and shows amp4. Values 7 to 9 all show amp8, and anything else except 10
            // is ignored.
            switch ((int) volumeLevel) {
                case 0:
                    volumeView.setImageResource(R.drawable.amp1);
                    break;
                case 1:
                    volumeView.setImageResource(R.drawable.amp2);
                    break;
                case 2:
                    volumeView.setImageResource(R.drawable.amp3);
                    break;
                case 3:
                    volumeView.setImageResource(R.drawable.amp4);
                    break;
                case 4:
                    volumeView.setImageResource(R.drawable.amp5);
                    break;
                case 5:
                    volumeView.setImageResource(R.drawable.amp6);
                    break;
                case 6:
                    volumeView.setImageResource(R.drawable.amp7);
                    break;
                case 7:
                case 8:
                case 9:
                    volumeView.setImageResource(R.drawable.amp8);
                    break;
                // 10 is posted by the send-failure broadcast so the list redraws with the failed
                // status on the main thread.
                case 10:
                    messageAdapter.updateMessages(chatMessages, true);
                    messageList.setSelection(messageAdapter.getCount());
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private static String vocDurationMaxKey = "chat_voc_duration_max";

    /**
     * Shows the starting countdown, then records with a cap of maxVoiceSeconds in milliseconds.
     * Example: 60 seconds gives a cap of 60000. Progress ticks feed decrementRecordTime, and
     * amplitudes feed the volume icon.
     */
    private void startVoiceRecording() {
        audioTimeView.setText(remainingVoiceSeconds + "\"");
        voiceRecorder.startRecord(new AudioRecorder.PlayStateListener() {

            @Override
            public void onProgress(int position) {
                decrementRecordTime(position);
            }

            @Override
            public void onError(int position, String path) {
            }

        }, maxVoiceSeconds * 1000, new OnAudioTimeListener(), true);
    }

    /**
     * Each progress callback takes one second off, whatever position it reports. When the count
     * reaches 0 the recorder is stopped and the clip is sent with the full limit as its duration,
     * then the counter is reset for the next recording.
     */
    private void decrementRecordTime(int position) {
        remainingVoiceSeconds -= 1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                audioTimeView.setText(remainingVoiceSeconds + "\"");
                if (remainingVoiceSeconds == 0) {
                    voiceRecorder.stop(new AudioRecorder.OnAudioSavedListener() {
                        @Override
                        public void onSaved(String filePath) {
                            volumeView.setVisibility(View.GONE);
                            audioTimeView.setVisibility(View.GONE);
                            sendAudioTask(2, filePath, maxVoiceSeconds);
                            lastVoiceSeconds = maxVoiceSeconds;
                            remainingVoiceSeconds = maxVoiceSeconds;
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the background service if it is not running, then registers the chat receiver. It
     * pairs with the unregister started in onStop.
     */
    @Override
    protected void onResume() {
        if (!ServiceChecker.isServiceRunning(ShowselfService.class)) {
            Utils.startServiceCompat(this, new Intent(this, ShowselfService.class));
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts allowed for a non-exported receiver,
        // such as this app's own.
        ContextCompat.registerReceiver(this, chatReceiver, broadcastFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    private void unregisterChatReceiver() {
        unregisterReceiver(chatReceiver);
    }

    /**
     * Keeps the open chat in step with XMPP events. Incoming and sent broadcasts requery the
     * newest rows and replace chatMessages. A failure marks the matching row. Login and close
     * change the title. Every delivery is then aborted.
     */
    public class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.alsania.receive_openfiremsg".equals(intent.getAction())) {
                Bundle mBundle = intent.getExtras();
                // The sender must be a numeric user id, because Integer.parseInt throws on
                // anything else.
                final String from = mBundle.getString("from");
                int type = mBundle.getInt("type");
                int fuid = Integer.parseInt(from);
                // Messages from another user still reach the reload below, but only this peer's
                // messages are answered and marked read.
                if (fuid == peerId) {
                    // Each incoming non-type-4 message from the peer is answered with pingPayload,
                    // which is itself type 4. Type-4 messages are not answered, so the two sides
                    // do not ping each other back and forth.
                    if (type != 4) {
                        openFireManager.sendMessage(peerId + "", pingPayload, ChatActivity.this);
                    }

                    // 标记为已读
                    messageStore.markAsRead(1, peerId, userId);
                }

                if (configProvider.checkVipNumLimit("5", currentUser.getUid(), peerId)) {
                    messageStore.clearPendingState(currentUser.getUid());
                }

                // One row more than is shown is queried from the newest end, so the arriving
                // message is included. Example: with 30 rows shown, 31 are fetched, and after
                // reversing, the new one is last.
                final List<RoomInfo> roominfos =
                        messageStore.queryMessages(userId, peerId, 0, chatMessages.size() + 1);

                if (roominfos != null && roominfos.size() > 0) {
                    EmojiText.preloadThen(roominfos.get(0).getName(), new EmojiText.Callback2() {
                        @Override
                        public void onReady() {
                            // The list is replaced rather than merged, and then the time labels
                            // are worked out again with the 300-second rule.
                            chatMessages = roominfos;
                            Collections.reverse(chatMessages);
                            // 显示时间
                            for (int i = 0; i < chatMessages.size() - 1; i++) {
                                chatMessages.get(0).enabled = true;
                                if (chatMessages.get(i + 1).getStartTime() - chatMessages.get(i).getStartTime() > 300) {
                                    chatMessages.get(i + 1).enabled = true;
                                }
                            }
                            messageAdapter.updateMessages(chatMessages, true);
                            messageList.setSelection(messageAdapter.getCount());
                        }
                    });
                }
            } else if ("com.alsania.send_openfiremsg_success".equals(intent.getAction())) {
                // 消息发送成功
                final List<RoomInfo> roominfos =
                        messageStore.queryMessages(userId, peerId, 0, chatMessages.size());
                // Queries the same number of rows as are shown, so statuses written by the sender
                // show up without growing the list.
                if (roominfos != null && roominfos.size() > 0) {
                    EmojiText.preloadThen(roominfos.get(0).getName(), new EmojiText.Callback2() {
                        @Override
                        public void onReady() {
                            chatMessages = roominfos;
                            Collections.reverse(chatMessages);
                            // 显示时间
                            for (int i = 0; i < chatMessages.size() - 1; i++) {
                                chatMessages.get(0).enabled = true;
                                if (chatMessages.get(i + 1).getStartTime() - chatMessages.get(i).getStartTime() > 300) {
                                    chatMessages.get(i + 1).enabled = true;
                                }
                            }
                            messageAdapter.updateMessages(chatMessages, true);
                            messageList.setSelection(messageAdapter.getCount());
                        }
                    });

                }
            } else if ("com.alsania.action_openfire_msg_sendfail".equals(intent.getAction())) {
                // Marks the failed message as status 4 in the list. A message left without an id
                // by a failed insert simply does not match.
                long messageId = intent.getLongExtra("msgid", -1);
                // Matches on the title string that holds the database id, and only the first match
                // is changed.
                if (chatMessages != null) {
                    for (RoomInfo info : chatMessages) {
                        if (String.valueOf(messageId).equals(info.getTitle())) {
                            info.setStatus(4);
                            break;
                        }
                    }
                }

                // Posts the 10 sentinel to uiHandler to redraw the list.
                Message message = uiHandler.obtainMessage();
                message.obj = 10f;
                uiHandler.sendMessage(message);

            } else if ("com.alsania.action_openfire_login_success".equals(intent.getAction())) {
                // 登录成功后显示联系人昵称
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        titleView.setText(peerNick);
                    }
                });
            } else if ("com.alsania.action_openfire_connect_close".equals(intent.getAction())) {
                // 连接关闭后显示未连接
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        titleView.setText("未连接");
                    }
                });
            }
            // This runs for every action this receiver handles.
            abortBroadcast();
        }
    }

    /**
     * Stops any voice clip the adapter is playing, and puts the total unread count for the user
     * into UnreadCounter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageAdapter.stopAudio();
        UnreadCounter.getInstance().setPrivateCount(messageStore.getUnreadTotal(currentUser.getUid()));
    }

    /**
     * The prop grid item and its cancel button both use this listener. Every click records the
     * prop's category, may start a purchase or a location request, and then closes the dialog.
     */
    private class PropClickListener implements View.OnClickListener {

        private GoodsInfo prop;

        /**
         * The index must be valid in propList when the listener is built. The cancel button is
         * built with index 0, which is why showPropDialog returns early on an empty list.
         */
        public PropClickListener(int propId) {
            prop = propList.get(propId);
        }

        @Override
        public void onClick(View v) {
            // Stored before the switch, because the 10084 and 10085 replies only show a location
            // for category 3.
            selectedPropType = prop.getCategory();
            switch (v.getId()) {
                case R.id.btn_cancle:

                    break;
                default:
                    // 点击购买按钮
                    if (sessionHelper.getVip() < prop.getVipLevel()) {
                        // Only levels 1 to 3 have a label. For any other level the label stays
                        // null and is appended as-is into the prompt.
                        String cardLevelLabel = null;
                        if (prop.getVipLevel() == 1) {
                            cardLevelLabel = getString(R.string.card_vip_level1);
                        } else if (prop.getVipLevel() == 2) {
                            cardLevelLabel = getString(R.string.card_vip_level2);
                        } else if (prop.getVipLevel() == 3) {
                            cardLevelLabel = getString(R.string.card_vip_level3);
                        }
                        String noVipAlert = new StringBuilder().append(getString(R.string.card_prop_alert1)).append(cardLevelLabel).append(getString(R.string.card_prop_alert2))
                                .append(cardLevelLabel).append(getString(R.string.card_prop_alert3)).toString();
                        showVipDialog(noVipAlert, getString(R.string.card_prop_alert4), getString(R.string.negative));
                    } else {

                        // A prop the user owns none of leads to a purchase confirmation (request
                        // 10085 on confirm). An owned prop requests the location straight away
                        // (request 10084).
                        if (prop.getOwnNum() <= 0) {
                            String propAlert =
                                    new StringBuilder().append(configProvider.getReplyContent(134, "" + prop.getAdminPid()))
                                            .append(getString(R.string.card_pay_alert1)).append(prop.getMoney())
                                            .append(getString(R.string.card_pay_alert2)).toString();
                            showGiftConfirm(propAlert, prop.getAdminPid());
                        } else {
                            // 获取经纬度
                            requestAdminLocation(prop.getAdminPid());
                        }
                    }
                    break;
            }
            // Runs after either branch, including cancel.
            propDialog.dismiss();
            propDialog = null;
        }
    }

    /**
     * vipMessage labels the positive button and also chooses where it goes. When it equals the
     * get_money_free string the products screen opens, otherwise the VIP screen. The negative
     * button does nothing.
     */
    private void showVipDialog(String message, final String vipMessage, final String noVipMessage) {
        Utils.showCustomDialog(this, null, message, noVipMessage,
                getResources().getColor(R.color.custom_dialog_negative), vipMessage,
                getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean leftAction) {
                        if (leftAction) {
                            if (getString(R.string.get_money_free).equals(vipMessage)) {
                                ProductNavigator.openProducts(getApplicationContext());
                            } else {
                                startActivity(new Intent(getApplicationContext(), VIPActivity.class));
                            }
                        }
                    }
                }, true);
    }

    /**
     * Each menu item's intent must carry content, time and id extras. Item 0 copies, item 1
     * deletes from the store and the list, and item 2 resends through pendingText and a send
     * click.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final String itemMessage = item.getIntent().getExtras().getCharSequence("content").toString();
        final long chatTime = item.getIntent().getExtras().getLong("time");
        final String chatMessageId = item.getIntent().getExtras().getString("id");
        switch (item.getItemId()) {
            case 0:
                ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                c.setText(itemMessage);
                break;

            case 1:
                messageStore.deleteMessage(chatMessageId, chatTime);
                removeMessageById(chatMessageId);
                break;
            case 2:
                pendingText = itemMessage;
                sendButton.performClick();
                break;

        }
        // Returning false lets the menu's normal handling continue after the action.
        return false;
    }

    /**
     * Same three actions as onMenuItemClick, for context-menu selections.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final String itemMessage = item.getIntent().getExtras().getCharSequence("content").toString();
        final long chatTime = item.getIntent().getExtras().getLong("time");
        final String chatMessageId = item.getIntent().getExtras().getString("id");
        switch (item.getItemId()) {
            case 0:
                ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                c.setText(itemMessage);
                break;

            case 1:
                messageStore.deleteMessage(chatMessageId, chatTime);
                removeMessageById(chatMessageId);

                break;
            case 2:
                pendingText = itemMessage;
                sendButton.performClick();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs once, from the first history callback. It marks the peer's messages read, creates the
     * recorder, attaches the adapter, wires the input bar and chooses the input mode by user type.
     */
    @Override
    public void init() {
        messageStore.markAsRead(1, peerId, userId);
        voiceRecorder = new AudioRecorder(this);
        messageList.setAdapter(messageAdapter);

        messageAdapter.notifyDataSetChanged();
        messageList.setSelection(messageAdapter.getCount());
        // Reaching the top during a user scroll loads the next older page and redraws. loadHistory
        // itself ignores calls while a load is running.
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem == 0) {
                    // 滚动到头
                    if (hasMoreHistory) {
                        loadHistory(new Runnable() {
                            @Override
                            public void run() {
                                messageAdapter.updateMessages(chatMessages, true);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChatActivity.this.scrollState = scrollState;
            }
        });
        messageAdapter.setHighlightKeyword(officialFlag);
        volumeView = (ImageView) findViewById(R.id.iv_chat_audio_volume);
        audioTimeView = (TextView) findViewById(R.id.tv_chat_audio_time);

        emojiButton = (ImageView) findViewById(R.id.bt_chat_emoji);
        emojiButton.setOnClickListener(clickListener);
        inputText = (EditText) findViewById(R.id.et_chat_context);
        // Left non-focusable so a tap is delivered as a click to ChatClickListener, which then
        // turns focus on and shows the keyboard.
        inputText.setFocusable(false);
        inputText.setFocusableInTouchMode(false);
        inputText.setOnClickListener(clickListener);
        sendButton = (Button) findViewById(R.id.btn_chat_send);
        sendButton.setOnClickListener(clickListener);
        addButton = (Button) findViewById(R.id.btn_chat_add);
        addButton.setOnClickListener(clickListener);
        photoButton = (ImageView) findViewById(R.id.bt_chat_photo);
        photoButton.setOnClickListener(clickListener);
        cameraButton = (ImageView) findViewById(R.id.bt_chat_camera);
        cameraButton.setOnClickListener(clickListener);
        audioToggleButton = (ImageView) findViewById(R.id.btn_chat_audio);
        audioPressButton = (Button) findViewById(R.id.btn_chat_audio_btn);
        // User type 1 gets text only: the voice toggle and the camera and photo rows are hidden,
        // the send button stays visible and the help views show. Only other user types get voice
        // handlers.
        if (currentUser != null && currentUser.getUserType() == 1) {
            audioToggleButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            findViewById(R.id.chat_camera_rv).setVisibility(View.GONE);
            findViewById(R.id.chat_pic_rv).setVisibility(View.GONE);
            findViewById(R.id.chat_help_v1).setVisibility(View.VISIBLE);
            findViewById(R.id.chat_help_v2).setVisibility(View.VISIBLE);
        } else {
            audioToggleButton.setOnClickListener(clickListener);
            audioPressButton.setText(R.string.chat_record_audio_down);
            audioPressButton.setOnTouchListener(new AudioTouchListener());
        }

        setupTextWatcher();
    }

    // 文字发送框监听
    private void setupTextWatcher() {
        // 控制输入信息的显示与否(语音按钮，发送按钮)
        inputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text shows the send button in place of the voice toggle. Clearing the text
                // brings the toggle back only for user type 0, so the type-1 layout set in init is
                // kept.
                if (inputText.getText().toString() != null && !"".equals(inputText.getText().toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    audioToggleButton.setVisibility(View.GONE);
                } else {
                    if (currentUser != null && currentUser.getUserType() == 0) {
                        sendButton.setVisibility(View.GONE);
                        audioToggleButton.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps at most three props, the last one of each category, in the fixed order 1, 3, 2.
     * Example: categories [2, 1, 1, 3] give the second category-1 prop, then the 3, then the 2.
     * Other categories are dropped.
     */
    private List<GoodsInfo> filterTopProps(List<GoodsInfo> unfilteredProps) {
        List<GoodsInfo> filteredProps = new ArrayList<GoodsInfo>();
        GoodsInfo cardProp = null, vipProp = null, posProp = null;
        for (GoodsInfo prop : unfilteredProps) {
            if (prop.getCategory() == 2) {
                posProp = prop;
            } else if (prop.getCategory() == 3) {
                vipProp = prop;
            } else if (prop.getCategory() == 1) {
                cardProp = prop;
            }
        }
        if (cardProp != null) {
            filteredProps.add(cardProp);
        }
        if (vipProp != null) {
            filteredProps.add(vipProp);
        }
        if (posProp != null) {
            filteredProps.add(posProp);
        }
        return filteredProps;
    }

    /**
     * Switching gift categories resets every tab's style, highlights the tapped one, clears the
     * selected gift and rebuilds the pager and dots for that category's gifts.
     */
    class GiftTabClickListener implements View.OnClickListener {

        @SuppressWarnings({"deprecation", "unchecked"})
        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            // Every tab is reset first, so only the tapped tab ends up highlighted.
            for (int index = 0; index < giftTabLayout.getChildCount(); index++) {
                giftTabLayout.getChildAt(index).setBackgroundDrawable(null);
                ((Button) giftTabLayout.getChildAt(index)).setTextColor(Color.parseColor("#d4d4d4"));
            }
            // The tag is the Map.Entry that showGiftPanel attached to the tab, so the key is the
            // category name and the value is its gift list.
            String tabTag = ((Map.Entry<String, ArrayList<ShopGift>>) v.getTag()).getKey();

            // Clearing the selection means the send button needs a new pick in this tab before it
            // will send.
            giftId = 0;
            giftIndicatorGroup.removeAllViews();
            v.setBackgroundResource(R.drawable.show_gift_tab_select);
            ((Button) v).setTextColor(Color.WHITE);
            ArrayList<ShopGift> giftList = ((Map.Entry<String, ArrayList<ShopGift>>) v.getTag()).getValue();
            //判断礼物列表能分多少页
            if (giftList.size() % 8 == 0) {
                // Eight gifts per page, rounded up. Example: 17 gifts give 17/8 = 2 plus 1 = 3
                // pages, and 16 gifts give exactly 2.
                giftTabPageCount = giftList.size() / 8;
            } else {
                giftTabPageCount = giftList.size() / 8 + 1;
            }
            buildGiftIndicators(giftTabPageCount);
            giftPager.setAdapter(new GiftPanelPagerAdapter(ChatActivity.this, giftList, tabTag,
                    ChatActivity.this));
            // The limit equals the page count, so every page of the tab stays alive while swiping.
            giftPager.setOffscreenPageLimit(giftTabPageCount);
        }
    }

    /**
     * Handles the quantity picker, the three recharge targets and the send button in the gift
     * panel, ignoring fast repeat taps.
     */
    class GiftPanelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.rl_gift_changeP:
                    showGiftPopup(v);
                    break;
                case R.id.iv_show_gift_recharge:
                case R.id.tv_show_gift_money:
                case R.id.tv_show_gift_recharge_tag:
                    // Recharging stops when ArmyDialogs.checkPatriarchalMode returns true.
                    if (ArmyDialogs.checkPatriarchalMode(ChatActivity.this)) {
                        return;
                    }
                    if (chatMoreHelper != null) {
                        chatMoreHelper.dismiss();
                    }
                    ProductNavigator.openProducts(ChatActivity.this);
                    break;
                // giftId is set by setGiftSelection and reset to 0 on every panel open and tab
                // switch, so a gift must be picked in the current tab.
                case R.id.bt_show_send_bt:
                    // 赠送
                    if (giftId == 0) {
                        Toast.makeText(selfActivity, "请选择礼物！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The mode check only applies to gifts whose check value is non-empty and not
                    // "0".
                    if (!StringUtils.isEmpty(giftCheckParam) && !giftCheckParam.equals("0")
                            && ArmyDialogs.checkPatriarchalMode(ChatActivity.this))
                        return;
                    sendGift();
                    break;
            }
        }
    }

    class GiftPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int index) {
        }

        @Override
        public void onPageScrolled(int index, float offset, int offsetPix) {
        }

        /**
         * The dot index wraps with the page count. Dots exist only when there are at least two
         * pages.
         */
        @Override
        public void onPageSelected(int index) {
            ((RadioButton) giftIndicatorGroup.getChildAt(index % giftTabPageCount)).setChecked(true);
        }
    }

    private DialogWrapper chatMoreHelper;

    /**
     * 更多
     */
    private void showMoreDialog() {
        // Builds the more menu with block, report, homepage and cancel actions and shows it
        // centred with a scale animation.
        DialogWrapper dialogWrapper = new DialogWrapper();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.chat_more_dialog, null);
        ((TextView) dialogView.findViewById(R.id.tv_chat_more_dialog_blacklist)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showBlockDialog(getString(R.string.block_user_alert));
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_chat_more_dialog_report)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the constants value is 1 the report opens a web page, and the page is
                // skipped if its URL is empty. Any other value asks for confirmation and sends
                // request 20004.
                int h5ReportUrlEnabled = ResourceConfig.lookupInt("constants", "key", "h5.user.report.enabled", "value");
                if (h5ReportUrlEnabled == 1) {
                    String h5ReportUrl = ResourceConfig.lookupString("constants", "key", "h5.user.report", "value");
                    if (!TextUtils.isEmpty(h5ReportUrl)) {
                        //拼接上面几个参数格式。
                        String fullUrl = "";
                        // Adds the query with ? or & depending on whether the URL already has a
                        // query. Example: ".../report" becomes
                        // ".../report?uid=7&roomId=0&isAnchor=0" for peer 7.
                        if (h5ReportUrl.contains("?")) {
                            fullUrl = h5ReportUrl + "&";
                        } else {
                            fullUrl = h5ReportUrl + "?";
                        }
                        fullUrl = fullUrl + "uid=" + peerId + "&roomId=0&isAnchor=0";
                        Intent intent = new Intent();
                        intent.setClass(ChatActivity.this, HtmlDisplayActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("url", fullUrl);
                        intent.putExtra("displayTitle", false);
                        startActivity(intent);
                    }
                } else {
                    Utils.showConfirmDialog(ChatActivity.this, "", "确定要举报吗？", "取消", getResources().getColor(R.color.custom_dialog_negative),
                            "确定", getResources().getColor(R.color.custom_dialog_positive),
                            new UserActionListener() {
                                @Override
                                public void userAction(boolean isConfirm) {
                                    if (isConfirm)
                                        sendReport();
                                }
                            });
                }
            }

            private void sendReport() {
                HashMap<Object, Object> params = new HashMap<Object, Object>();
                params.put("roomid", 0);
                params.put("fuid", peerId);
                params.put("action", 3);
                params.put("note", "");
                params.put("flag", 0);
                ServiceRequest request = new ServiceRequest(20004, params);
                addTask(request, getApplicationContext());
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_chat_more_dialog_homepage)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the peer's profile card, passing the peer id under "id".
                Intent intent = new Intent();
                intent.setClass(ChatActivity.this, CardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", peerId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ((TextView) dialogView.findViewById(R.id.tv_chat_more_dialog_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogWrapper.dismiss();
            }
        });
        dialogWrapper.show(this, dialogView, 1.0f, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
    }

    /**
     * 屏蔽用户
     */
    private void sendBlockUser(int userId, int type) {
        // Sends request 10059 for the given user and type. The reply shows a success or error
        // toast in refresh().
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", userId);
        params.put("type", type);
        ServiceRequest request = new ServiceRequest(10059, params);
        this.addTask(request, this.getApplicationContext());
    }

    /**
     * 屏蔽用户确认框
     */
    private void showBlockDialog(String message) {
        // The callback sends the block request whatever value of leftAction it receives.
        Utils.showCustomDialog(this, getString(R.string.prompt), message, null, 0,
                getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean leftAction) {
                        sendBlockUser(peerId, 1);
                    }
                }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 111 is a gallery pick. The chosen image is compressed and uploaded as type 1,
        // and a result with no URI only shows a toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            Uri uri = data.getData();
            String picPath = null;
            if (uri == null) {
                Utils.showToastRes(getApplicationContext(),R.string.network_get_photo_fail);
                return;
            } else {
                picPath = Utils.getPathFromUri(uri);
            }
            photoFile = PhotoUtils.compressImage(this, picPath, -1);
            String imagePath = photoFile.getAbsolutePath();
            sendAudioTask(1, imagePath, 0);
        }

        // Request 22 reads the fixed temp file that openCamera told the camera to write, then
        // compresses and uploads it. Any exception in this branch is caught and nothing is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            File mf;
            try {
                mf = new File(Utils.getSdcardPath(), "/myPhoto/temp");
                String imagePath = mf.getAbsolutePath();
                imagePath = PhotoUtils.compressImage(this, imagePath, -1).getAbsolutePath();
                sendAudioTask(1, imagePath, 0);
            } catch (Exception e) {
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求读写内存权限 相册或照相
     */
    private void requestMediaPermission(boolean cameraData) {
        // The camera needs CAMERA and the gallery needs WRITE_EXTERNAL_STORAGE. When granted, the
        // matching activity starts for result 22 or 111. When denied, a dialog explains which
        // feature needs the permission.
        if (permissionRequester == null) {
            permissionRequester = new PermissionHelper(selfActivity);
        }
        String[] permissions;
        if (cameraData) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                if (cameraData) {
                    openCamera();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 111);
                }
            }

            @Override
            public void onDenied(String permission) {
                String tip;
                if (cameraData) {
                    tip = getString(R.string.permission_failed_camera_avatar_note);
                } else {
                    tip = getString(R.string.permission_failed_photo_avatar_note);
                }
                PermissionDeniedDialog dialog = new PermissionDeniedDialog(ChatActivity.this);
                dialog.showPermissionDialog(tip, permission);
            }
        };
        permissionRequester.requestPermissionsFromActivity(permissions, callback);
    }

    /**
     * Points to this same activity. Code here uses it both as a Context and to reach the gift
     * fields.
     */
    private ChatActivity selfActivity;
    /**
     * 礼物面板遮罩
     */
    private View coverView;

    private AbsListView.LayoutParams popupItemParams;
    /**
     * 礼物弹窗
     */
    private PopupWindow giftPopup;
    private ListView giftPopupList;
    /**
     * Set when the gift icon is tapped before the gift list has loaded. The 20025 reply opens the
     * panel and clears it.
     */
    private boolean giftPanelPending = false;
    private boolean giftListLoaded = false;
    /**
     * From the skip_type extra. A value of 2 makes the first 20025 reply open the gift panel, and
     * it is then reset to 0 so it happens only once.
     */
    private int skipType;
    private String autoSendText;
    private int entryType;

    /**
     * The camera writes to /myPhoto/temp on external storage, and result 22 reads the same path.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mkdir = new File(Environment.getExternalStorageDirectory() + "/myPhoto");
        if (!mkdir.exists()) {
            mkdir.mkdirs();
        }
        File f = new File(Environment.getExternalStorageDirectory() + "/myPhoto/temp");
        // An old temp file is deleted first, so the result handler cannot read an earlier photo.
        if (f.exists()) {
            f.delete();
        }
        Uri u = Uri.fromFile(f);
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(selfActivity, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", f);
        } else {
            data = u;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, data);
        startActivityForResult(intent, 22);
    }

    /**
     * 删除指定id的消息
     */
    public void removeMessageById(String id) {
        // Removes only the first row whose title equals the id, then redraws and scrolls to the
        // end. No match leaves the list unchanged.
        if (id == null) {
            return;
        }
        for (int i = 0, size = chatMessages.size(); i < size; i++) {
            if (id.equals(chatMessages.get(i).getTitle())) {
                chatMessages.remove(i);
                messageAdapter.updateMessages(chatMessages, true);
                messageList.setSelection(messageAdapter.getCount());
                break;
            }
        }
    }

    /**
     * 购买道具确认框
     */
    public void showGiftConfirm(String message, final int propId) {
        // Confirming sends request 10085 for the prop, and the negative button does nothing.
        Utils.showCustomDialog(this, null, message, getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean leftAction) {
                        if (leftAction) {
                            setUserBlocked(propId);
                        }
                    }
                }, true);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper handles the result that goes back to the callback given to
        // requestPermissionsFromActivity.
        if (permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)) {

        }
    }

    @SuppressLint("SetTextI18n")
    private void showPropDialog() {
        // Builds a bottom grid dialog from propList, or returns when it is null or empty.
        if (propList == null || propList.size() == 0) {
            return;
        }
        propDialog = new Dialog(this, R.style.dialog);
        View dialogView = View.inflate(this, R.layout.prop_dialog, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.gv_prop_list);
        gridView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(final int position, View contentView, ViewGroup arg2) {
                // Every cell is inflated fresh rather than reused, and each gets a listener bound
                // to its own position.
                contentView = View.inflate(ChatActivity.this, R.layout.prop_dialog_item, null);
                ImageView propImage = (ImageView) contentView.findViewById(R.id.iv_prop_image);
                ImageView vipImage = (ImageView) contentView.findViewById(R.id.iv_vip_image);
                TextView propCount = (TextView) contentView.findViewById(R.id.tv_prop_count);
                TextView propName = (TextView) contentView.findViewById(R.id.tv_prop_name);
                contentView.setOnClickListener(new PropClickListener(position));
                // Only props that need a VIP level show a badge, and its image URL comes from
                // config by that level.
                if (propList.get(position).getVipLevel() != 0) {
                    vipImage.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(configProvider.getChatReplay(propList.get(position).getVipLevel(), 0), vipImage);
                }
                imageLoader.displayImage(propList.get(position).getImage(), propImage);
                // The count shows only for props the user owns.
                if (propList.get(position).getOwnNum() > 0) {
                    propCount.setText(propList.get(position).getOwnNum() + "");
                } else {
                    propCount.setVisibility(View.GONE);
                }
                propName.setText(propList.get(position).getName());

                return contentView;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public int getCount() {
                return propList.size();
            }
        });

        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancle);
        // Cancel uses index 0 only so the listener has a prop. Its branch does nothing but close
        // the dialog.
        cancelButton.setOnClickListener(new PropClickListener(0));
        propDialog.setContentView(dialogView);
        Window propDialogWindow = propDialog.getWindow();
        propDialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        propDialogWindow.setGravity(Gravity.BOTTOM);
        propDialogWindow.setWindowAnimations(R.style.animationStyle);
        propDialog.setCanceledOnTouchOutside(true);
        propDialog.show();

    }

    /**
     * 获取赠送礼物列表数据
     */
    public void requestGiftList() {
        // Request 20025, whose reply loads the backpack tab and the coin balance. The fuid sent is
        // the user's own id, read again from preferences.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", PreferenceUtils.loadUser(this).getUid());
        ServiceRequest request = new ServiceRequest(20025, params);
        this.addTask(request, this);
    }

    /**
     * 商品(道具)位置
     */
    public void requestAdminLocation(int propType) {
        // Request 10084. Its reply shows the peer's location only when the selected prop category
        // is 3, and a toast otherwise.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("admin_pid", propType);
        params.put("uid", currentUser.getUid());
        params.put("fuid", peerId);
        ServiceRequest request = new ServiceRequest(10084, params);
        this.addTask(request, this);
    }

    /**
     * 余额不足时提示充值
     */
    private void showGiftDialog(String message) {
        // Shown when sending a gift fails with -300 or -310. The positive button opens the
        // products screen unless it is tapped again too quickly.
        Utils.showCustomDialog(this, getString(R.string.send_gift_alert), message,
                getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.get_money_free),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean leftAction) {
                        if (leftAction) {
                            if (Utils.isFastClick()) {
                                return;
                            }
                            ProductNavigator.openProducts(selfActivity);
                        }
                    }
                }, true);
    }

    private int giftTabPageCount = 0;
    private RelativeLayout giftPersonRow;
    private TextView giftMoneyView, giftPersonView;
    private Button giftSendButton;
    private ViewPager giftPager;
    /**
     * giftNeedsPayment holds the stock value from setGiftSelection. Above 0 it makes sendGift take
     * the gift from the backpack.
     */
    private int giftId, giftNeedsPayment = 0;
    /**
     * Tab name to gift list, in insertion order, which is the order of the tabs. The backpack tab
     * is always put in again last.
     */
    private LinkedHashMap<String, ArrayList<ShopGift>> giftTabs = new LinkedHashMap<>();
    private ImageView giftRechargeIcon;
    private ArrayList<GiftTemplate> giftTemplates = new ArrayList<>();
    private RadioGroup.LayoutParams indicatorParams;
    private ArrayList<ShopGift> packageGifts = null;
    /**
     * Arguments follow the placeholder order: sender, receiver, count, product. See formatPackText
     * for an example.
     */
    String packMessageFormat = "【%s】送【%s】%d个【%s】";
    String giftMessageFormat = "恭喜【%s】喜中【%d】倍【%s】大奖，活的【%d】红钻！";
    /**
     * The tab name of the last selected gift. The 20026 reply compares it with "背包" to decide
     * whether to refresh the backpack tab.
     */
    private String giftCheckKey;
    private String giftCheckParam;//校验参数
    /**
     * A type-4 message with sequence "0". It is sent once after login and in reply to each peer
     * message, and ChatReceiver does not answer type 4 in return.
     */
    String pingPayload = "{\"type\":4,\"_seq\":\"0\"}";
    /**
     * Coin balance from the 20025 and 20026 replies, shown in the gift panel each time it opens.
     */
    private int balanceMoney;
    /**
     * 显示礼物界面
     *
     * @param targetId   赠送目标
     * @param isLoadData 直接加载数据
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public void showGiftPanel(int targetId, boolean isLoadData) {
        // Tapping the cover closes the panel, and a second call while it is showing also closes
        // it, so the method works as a toggle.
        coverView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                giftPanel.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
            }
        });
        if (giftPanel != null && giftPanel.isShown()) {
            giftPanel.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            return;
        }
        // Each opening starts with quantity 1 and the default template.
        giftTargetId = targetId;
        giftTemplateId = 0;
        giftCount = 1;

        giftTabLayout = (LinearLayout) findViewById(R.id.ll_show_addtab);
        giftMoneyView = (TextView) findViewById(R.id.tv_show_gift_money);
        giftMoneyView.setText(String.valueOf(balanceMoney));
        giftPager = (ViewPager) findViewById(R.id.vp_show_gift_scroll);
        giftSendButton = (Button) findViewById(R.id.bt_show_send_bt);
        giftPersonRow = (RelativeLayout) findViewById(R.id.rl_gift_changeP);
        giftPersonView = (TextView) findViewById(R.id.tv_show_gift_personP);
        giftPersonView.setText(giftCount + "");
        int showgiftTargetId = giftTargetId;
        giftRechargeIcon = (ImageView) findViewById(R.id.iv_show_gift_recharge);
        giftIndicatorGroup = (RadioGroup) findViewById(R.id.radioGroup);
        GiftPanelClickListener giftPanelClickListener = new GiftPanelClickListener();
        findViewById(R.id.tv_show_gift_recharge_tag).setOnClickListener(giftPanelClickListener);
        giftMoneyView.setOnClickListener(giftPanelClickListener);
        giftRechargeIcon.setOnClickListener(giftPanelClickListener);
        giftPersonRow.setOnClickListener(giftPanelClickListener);
        giftSendButton.setOnClickListener(giftPanelClickListener);
        // 礼物分类标签点击
        GiftTabClickListener giftTabClickListener = new GiftTabClickListener();
        giftIndicatorGroup.removeAllViews();
        // tab
        ScreenUtils.initScreen(selfActivity);
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tabParams.gravity = Gravity.CENTER_VERTICAL;
        tabParams.width = ScreenUtils.screenWidth / 5;

        int index = 0;
        Iterator<Map.Entry<String, ArrayList<ShopGift>>> iterator = selfActivity.giftTabs.entrySet().iterator();
        while (iterator.hasNext() && index <= 5) {
            index += 1;
            String key = iterator.next().getKey();
        }
        giftId = 0;
        if (selfActivity.giftTabs != null) {
            giftTabLayout.removeAllViews();
            // One button per gift category, in map order, each tagged with its entry so
            // GiftTabClickListener can read the name and gifts. At least one category must exist,
            // because the first tab is read below without a check.
            for (Map.Entry<String, ArrayList<ShopGift>> entry : selfActivity.giftTabs.entrySet()) {
                LinearLayout.LayoutParams tabTagParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(this, 50),
                        DensityUtils.dip2px(this, 24));
                tabTagParams.gravity = Gravity.CENTER_VERTICAL;
                tabTagParams.leftMargin = DensityUtils.dip2px(this, 7);
                tabTagParams.rightMargin = DensityUtils.dip2px(this, 7);
                String key = entry.getKey();
                Button tabTag = new Button(selfActivity);
                tabTag.setBackgroundColor(selfActivity.getResources().getColor(R.color.transparent));
                tabTag.setTextColor(Color.parseColor("#d4d4d4"));
                tabTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(this, 12));
                tabTag.setText(key);
                tabTag.setSingleLine();
                tabTag.setTag(entry);
                tabTag.setOnClickListener(giftTabClickListener);
                tabTag.setPadding(0, 0, 0, 0);
                giftTabLayout.addView(tabTag, tabTagParams);
            }
            Button firstTab = (Button) giftTabLayout.getChildAt(0);
            firstTab.setBackgroundResource(R.drawable.show_gift_tab_select);
            firstTab.setTextColor(Color.WHITE);
            String tabTag = firstTab.getText().toString();
            ArrayList<ShopGift> giftList = selfActivity.giftTabs.get(tabTag);
            // Select counts of the first tab's gifts are cleared each time, so picks from the last
            // opening are not shown.
            for (int i = 0; i < giftList.size(); i++) {
                giftList.get(i).setSelectCount(0);
            }
            //判断礼物列表能分多少页
            if (giftList.size() % 8 == 0) {
                giftTabPageCount = giftList.size() / 8;
            } else {
                giftTabPageCount = giftList.size() / 8 + 1;
            }
            buildGiftIndicators(giftTabPageCount);
            giftPager.setOnPageChangeListener(new GiftPageChangeListener());
            giftPager.setAdapter(
                    new GiftPanelPagerAdapter(this, giftList, tabTag, this));
            giftPager.setOffscreenPageLimit(giftTabPageCount);
        }
        // Opening the gift panel closes the add panel and the keyboard and emoji panel, then shows
        // the cover under the panel.
        addPanel.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        giftPanel.setVisibility(View.VISIBLE);
        // 隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        emojiView.setVisibility(View.GONE);
    }

    /**
     * 根据礼物页数构建底部小圆点
     */
    private void buildGiftIndicators(int indicatorNums) {
        // Dots are only made for two or more pages, and the first is checked. They all share one
        // lazily created 6 dp layout object with a 10 dp left margin.
        if (indicatorNums > 1) {
            // 圆点
            for (int index = 0; index < indicatorNums; index++) {
                RadioButton button = new RadioButton(this);
                button.setButtonDrawable(new BitmapDrawable());
                button.setBackgroundResource(R.drawable.show_gift_radio);
                if (indicatorParams == null) {
                    indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(this, 6),
                            DensityUtils.dip2px(this, 6));
                    indicatorParams.leftMargin = DensityUtils.dip2px(this, 10);
                }
                button.setLayoutParams(indicatorParams);
                giftIndicatorGroup.addView(button);
            }
            ((RadioButton) giftIndicatorGroup.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * 设置当前选中的礼物
     */
    @SuppressWarnings("unused")
    public void setGiftSelection(int id, int stock, String giftTab, String rmbPrice, String redBean,
                                 String giftTemName, String check) {
        // Keeps the picked gift's tab, id, stock and check value for sendGift and the send button.
        // The price and name arguments are not stored.
        giftCheckKey = giftTab;
        giftId = id;
        giftNeedsPayment = stock;
        giftCheckParam = check;
    }

    /**
     * 使用道具
     */
    public void setUserBlocked(int userId) {
        // Sends request 10085 with the given value as admin_pid and used set to 2. A -300 reply
        // offers recharge, and a 0 reply for category 3 shows the location.
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("admin_pid", userId);
        params.put("uid", currentUser.getUid());
        params.put("fuid", peerId);
        params.put("used", 2);
        ServiceRequest request = new ServiceRequest(10085, params);
        this.addTask(request, this);
    }

    /**
     * 格式化送礼消息
     */
    private String formatPackText(String name, String name2, String productName, int productNumber) {
        // Example: ("A", "B", "Rose", 3) gives 【A】送【B】3个【Rose】.
        return String.format(packMessageFormat, name, name2, productNumber, productName);
    }

    private String formatGiftText(String name, int lotteryCount, String productName, int giftCount) {
        // Example: ("A", 5, "Rose", 100) fills the multiplier with 5 and the amount with 100.
        return String.format(giftMessageFormat, name, lotteryCount, productName, giftCount);
    }

    /**
     * 发送图片或语音消息
     */
    private void sendTypedMessage(String imagePath, String urlPath, int type, int duration,String giftname) {
        // Sends an image (type 2) or voice (type 3) message with no gift or lottery data.
        sendMessageInternal(imagePath, urlPath, type, duration, giftname, null, 0, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private void sendMessageInternal(String imagePath, String urlPath, int type, int duration, String giftname, String productName, int productNumber, int lotteryCount, int lotteryGold) {

        long timeStamp = System.currentTimeMillis() / 1000;
        // Only four types can be sent here. Type 2 needs an image path, type 3 a URL, and types 25
        // and 26 a non-empty gift payload. Any other input does nothing.
        if (((type == 2 && imagePath != null && !imagePath.equals(""))
                || (type == 3 && urlPath != null && !urlPath.equals("")))
                || (type == 25 && !giftname.equals("")
                || (type == 26 && !giftname.equals("")))) {


            //VIP权限检查
            if (!configProvider.checkVipNumLimit("4", currentUser.getUid(), peerId)) {
                Utils.showPromptDialog(ChatActivity.this, configProvider.getPrivilegePrompt(116, peerGender, currentUser.getGender(), "0"),
                        getString(R.string.have_card), getString(R.string.leave_out));
                pendingText = "";
                return;
            }
            // Same VIP check and create-time id rule as the text send button.
            long msgId = chatMessages != null && chatMessages.size() != 0 ? chatMessages.get(chatMessages.size() - 1).getCreateTime() + 1 : 0;

            String messageText = null;
            // Only gift (25) and lottery (26) messages get formatted text. Image and voice
            // messages carry null text and use the path fields.
            if (type == 25) {
                messageText = formatPackText(currentUser.getDisplayName(), peerNick, productName, productNumber);
            } else if (type == 26) {
                messageText = formatGiftText(currentUser.getDisplayName(), lotteryCount, productName, lotteryGold);
            }
            RoomInfo message = new RoomInfo(userId, peerId, messageText, type, 2, timeStamp, userId, imagePath, 12.0, 13.0, currentUser.getAvatar(), currentUser.getGender(), duration, urlPath, giftname, msgId, currentUser.getDisplayName());
            message.setScore(productNumber);
            // Rank and online hold the lottery multiplier and amount only when both are non-zero.
            // Otherwise both are 0.
            if (lotteryCount != 0 && lotteryGold != 0) {
                message.setRank(lotteryCount);
                message.setOnline(lotteryGold);
            } else {
                message.setRank(0);
                message.setOnline(0);
            }
            if (chatMessages.size() > 0 && timeStamp - chatMessages.get(chatMessages.size() - 1).getStartTime() > 300) {
                message.enabled = true;
            }
            // As in sendLocalMessage, the row is added before the insert, so it stays in the list
            // even if the insert fails.
            chatMessages.add(message);
            long messageId = -1;
            try {
                messageId = messageStore.insertMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (messageId < 0) {
                return;
            }
            if (currentUser != null) {
                RoomMember friend = new RoomMember(userId, peerId, messageText, type, 2, timeStamp, userId, peerAvatar, peerGender, peerNick, peerLevel, peerId);
                if (TextUtils.isEmpty(pendingText)) {
                    inputText.setText("");
                }
                try {
                    messageStore.saveConversation(friend, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            message.setTitle(messageId + "");
            String xmppMessage = MessageFormatter.buildMessage(message, currentUser.getDisplayName(), peerLevel);
            configProvider.incrementVipNum(userId, peerId, "4");
            MessageManager.getInstance(getApplicationContext()).send(peerId, messageId, xmppMessage, messageStore);
            messageList.setVisibility(View.VISIBLE);
            EmojiText.preloadThen(message.getName(), new EmojiText.Callback2() {

                @Override
                public void onReady() {
                    messageAdapter.updateMessages(chatMessages, true);
                    messageList.setSelection(messageAdapter.getCount());
                }
            });
            pendingText = "";
        }
    }

    /**
     * 赠送礼物
     */
    public void sendGift() {
        // Hides the panel and sends gift request 20026 to the peer. The template defaults to the
        // first configured one, so giftTemplates must not be empty.
        if (giftPanel != null) {
            giftPanel.setVisibility(View.GONE);
        }
        giftTargetId = peerId;
        if (giftTemplateId == 0) {
            giftTemplateId = selfActivity.giftTemplates.get(0).id;
        }
        ServiceRequest request;
        // A positive stock means the gift comes from the backpack. Example: stock 3 with quantity
        // 10 shows the not-enough toast. Stock 10 with quantity 10 sends with category 999.
        if (giftNeedsPayment > 0) {
            if (giftNeedsPayment < giftCount) {
                // 包裹礼物数量不足
                Utils.showToastRes(selfActivity, R.string.toast_text_pack_gift_lacked);
                return;
            } else {
                // 该礼物从包裹中获取
                HashMap<Object, Object> params = new HashMap<>();
                params.put("category", "999");

                params.put("fuid", giftTargetId);
                params.put("giftid", giftId);
                params.put("gifttpl_id", giftTemplateId);
                params.put("giftcount", giftCount);
                request = new ServiceRequest(20026, params);
            }
        } else {
            HashMap<Object, Object> params = new HashMap<>();
            params.put("fuid", giftTargetId);
            params.put("giftid", giftId);
            params.put("gifttpl_id", giftTemplateId);
            params.put("giftcount", giftCount);
            request = new ServiceRequest(20026, params);
        }
        selfActivity.addTask(request, this);
    }

    /**
     * 显示赠送数量选择弹窗
     */
    @SuppressWarnings("deprecation")
    private void showGiftPopup(View paramView) {
        // Does nothing without templates. The popup window is created once and reused, and its
        // list adapter is rebuilt on each call.
        if (selfActivity != null && selfActivity.giftTemplates != null
                && selfActivity.giftTemplates.size() > 0) {
            if (giftPopup == null) {
                LayoutInflater localLayoutInflater = (LayoutInflater) selfActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = localLayoutInflater.inflate(R.layout.group_list, null);
                giftPopupList = (ListView) view.findViewById(R.id.lv_show);
                giftPopup = new PopupWindow(view, DensityUtils.dip2px(selfActivity, 108),
                        DensityUtils.dip2px(selfActivity, 163));
            }
            if (popupItemParams == null) {
                popupItemParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dip2px(selfActivity, 33));
            }
            giftPopupList.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return selfActivity.giftTemplates.size();
                }

                @Override
                public Object getItem(int paramInt) {
                    return selfActivity.giftTemplates.get(paramInt).note;
                }

                @Override
                public long getItemId(int paramInt) {
                    return paramInt;
                }

                @Override
                public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
                    if (paramView == null) {
                        paramView = android.view.View.inflate(selfActivity,
                                R.layout.show_popup_item, null);
                        paramView.setLayoutParams(popupItemParams);
                    }
                    TextView textView = (TextView) paramView;
                    textView.setText(selfActivity.giftTemplates.get(paramInt).count + "");
                    textView.setTag(selfActivity.giftTemplates.get(paramInt));
                    paramView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            if (Utils.isFastClick()) {
                                return;
                            }
                            // The label shows the chosen count, and the template's id and count
                            // become the next send's template and quantity.
                            giftPersonView.setText(((TextView) paramView).getText().toString());
                            GiftTemplate giftTemplate = (GiftTemplate) paramView.getTag();
                            if (giftTemplate != null) {
                                giftTemplateId = giftTemplate.id;
                                giftCount = giftTemplate.count;
                            }
                            giftPopup.dismiss();
                        }
                    });
                    return paramView;
                }
            });

            giftPopup.setFocusable(true);
            giftPopup.setOutsideTouchable(true);
            giftPopup.setBackgroundDrawable(new BitmapDrawable());
            int[] arrayOfInt = new int[2];
            paramView.getLocationInWindow(arrayOfInt);
            // Places the popup above the anchor with right edges lined up. Example: anchor at x
            // 500, width 100 and popup width 300 gives x = 300. y is the anchor top minus the
            // popup height.
            int j = arrayOfInt[0] + paramView.getWidth() - giftPopup.getWidth();
            int k = arrayOfInt[1] - giftPopup.getHeight();
            giftPopup.showAtLocation(paramView, Gravity.TOP | Gravity.LEFT, j, k);
        }
    }

    @Override
    public void refresh(Object... params) {
        // Every reply dismisses the loading dialog and unregisters the activity from
        // RequestDispatcher. params[0] is the request code and params[1] is a map with status code
        // and message, and a null map is ignored.
        Utils.dismissLoadingDialog(this);
        RequestDispatcher.unregisterActivity(this);
        final int action = (Integer) params[0];
        @SuppressWarnings("unchecked")
        HashMap<String, Object> pav = (HashMap<String, Object>) params[1];
        if (pav != null) {
            int statusCode = (Integer) pav.get(NetConfig.KEY_STATUS_CODE);
            final String statusMessage = (String) pav.get(NetConfig.KEY_STATUS_MESSAGE);
            switch (action) {
                // A successful gift-list reply marks the list as loaded, which later gift-icon
                // taps check, and then opens the panel if a tap or skip_type 2 was waiting.
                case 20025:
                    if (statusCode == NetConfig.SUCCESS_CODE) {
                        giftListLoaded = true;
                        updateBackpackTab((LinkedHashMap<String, ArrayList<ShopGift>>) pav.get("gift_list"));
                        balanceMoney = (int) pav.get("money");
                        if (giftPanelPending) {
                            showGiftPanel(0, true);
                            giftPanelPending = false;
                        }
                        if (skipType != 0) {
                            if (skipType == 2) {
                                showGiftPanel(0, true);
                                skipType = 0;
                            }
                        }
                    } else {
                        Utils.showToast(this, statusMessage);

                    }
                    break;
                // The prop list is cut down to at most three by filterTopProps before the dialog
                // is shown.
                case 10083:
                    if (statusCode == NetConfig.SUCCESS_CODE) {
                        List<GoodsInfo> props = (List<GoodsInfo>) pav.get("props");
                        if (props != null && props.size() > 0) {
                            propList = filterTopProps(props);
                            if (propList.size() > 0) {
                                showPropDialog();
                            }
                        }
                    } else {
                        Utils.showToast(this, statusMessage);
                    }
                    break;
                // A successful gift send updates the balance, refreshes the backpack tab when the
                // gift came from it, and posts a type-25 gift message. A second type-26 message is
                // posted only when both lottery values are non-zero.
                case 20026:
                    if (statusCode == NetConfig.SUCCESS_CODE) {
                        giftMoney = (int) pav.get("money");
                        packageGifts = (ArrayList<ShopGift>) pav.get("packagegifts");
                        String giftname = (String) pav.get("giftname");
                        String giftimage = (String) pav.get("giftimage");
                        int lotteryCount = (int) pav.get("lotterycount");
                        int lotteryGold = (int) pav.get("lotterygold");
                        int giftId = (int) pav.get("giftid");
                        int giftCount = (int) pav.get("giftcount");
                        balanceMoney = giftMoney;
                        //如果包裹中礼物
                        if ("背包".equals(giftCheckKey)) {
                            //如果礼物列表为空，重置背包标签
                            if (packageGifts != null) {
                                // The backpack tab is refreshed only if it already exists. When
                                // the server sends no list it is reset to an empty one, and either
                                // way it moves to the last position.
                                if (giftTabs != null && giftTabs.containsKey("背包")) {
                                    giftTabs.remove("背包");
                                    giftTabs.put("背包", packageGifts);
                                }
                            } else {
                                packageGifts = new ArrayList<>();
                                giftTabs.remove("背包");
                                giftTabs.put("背包", packageGifts);
                            }
                        }
                        // The gift payload joins image, name, id and count with "||". The count
                        // also becomes the message score.
                        sendMessageInternal("", "", 25, 0, giftimage + "||" + giftname + "||" + giftId + "||" + giftCount, giftname, giftCount, 0, 0);
                        if (lotteryCount != 0 && lotteryGold != 0) {
                            sendMessageInternal("", "", 26, 0, currentUser.getDisplayName() + "||" + lotteryCount + "||" + giftname + "||" + giftimage + "||" + lotteryGold, giftname, 0, lotteryCount, lotteryGold);
                        }
                        Log.i("lotteryCount", lotteryCount + "");
                        Log.i("lotteryGold", lotteryGold + "");

                    } else if (statusCode == -300 || statusCode == -310) {
                        // These two codes offer recharge through showGiftDialog. Any other failure
                        // only shows a toast.
                        showGiftDialog(statusMessage);
                    } else {
                        Utils.showToast(this, statusMessage);
                    }
                    break;
                case 10068:
                    if (statusCode == NetConfig.SUCCESS_CODE) {
                    } else {

                        Utils.showToast(this, statusMessage);
                    }
                    break;
                case 10084:
                    if (statusCode == NetConfig.SUCCESS_CODE && selectedPropType == 3) {
                        final String longitude = (String) pav.get("longitude");
                        final String latitude = (String) pav.get("latitude");
                        // The address lookup runs on a worker thread, and the dialog is skipped if
                        // the activity is finishing by then.
                        new Thread() {
                            @Override
                            public void run() {
                                final String addrAndLoc = Utils.getAddress(latitude, longitude);
                                if (!isFinishing())

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLocationDialog(addrAndLoc);

                                        }
                                    });

                            }
                        }.start();
                    } else {
                        Utils.showToast(this, statusMessage);
                    }
                    break;
                case 10085:
                    // -300 offers the products screen, and success for category 3 shows the
                    // location as in 10084.
                    if (statusCode == -300) {
                        showVipDialog(statusMessage, getString(R.string.get_money_free),
                                getString(R.string.negative));
                    } else if (statusCode == 0 && selectedPropType == 3) {
                        final String longitude = (String) pav.get("longitude");
                        final String latitude = (String) pav.get("latitude");
                        new Thread() {
                            @Override
                            public void run() {
                                final String addrAndLoc = Utils.getAddress(latitude, longitude);
                                if (!isFinishing())
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLocationDialog(addrAndLoc);

                                        }
                                    });

                            }
                        }.start();
                    } else {
                        Utils.showToast(this, statusMessage);
                    }
                    break;
                case 10059:
                    if (statusCode == NetConfig.SUCCESS_CODE) {
                        Utils.showToastRes(this, R.string.block_user_success);
                    } else {
                        Utils.showToast(this, statusMessage);
                    }
                    break;
                case 10117:
                    if (statusCode == 0) {
                        AlbumPhoto newPhoto = (AlbumPhoto) pav.get("smsMedia");
                        int mediaType = newPhoto.getType();
                        // Media type 1 (photo) becomes a type-2 message, with the small URL as the
                        // image path and the large URL as the link. Media type 2 (voice) becomes
                        // type 3 with the URL in both fields and lastVoiceSeconds as the duration.
                        if (mediaType == 1) {
                            String uploadPath = newPhoto.getBigUrl();
                            String urlPath = newPhoto.getUrl();
                            addPanelVisible = true;
                            addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                            // 隐藏软键盘
                            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            emojiView.setVisibility(View.GONE);
                            addPanel.setVisibility(View.GONE);
                            sendTypedMessage(urlPath, uploadPath, 2, 0, "");
                        } else if (mediaType == 2) {
                            String urlPath = newPhoto.getUrl();
                            addPanelVisible = true;
                            addButton.setBackgroundResource(R.drawable.icon_chat_add_visible);
                            // 隐藏软键盘
                            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            emojiView.setVisibility(View.GONE);
                            addPanel.setVisibility(View.GONE);
                            sendTypedMessage(urlPath, urlPath, 3, lastVoiceSeconds, "");
                        }
                    } else {
                        Utils.showToast(this, statusMessage);
                    }

                    break;
                case 20004:
                    Utils.showMessage(statusMessage);
                    break;
                // On success the pending image key is posted as a type-22 message with the pending
                // attachment, then both are cleared. The status message is shown as a toast for
                // every code except -300 and -310.
                case 10057:
                    if (statusCode == -300 || statusCode == -310) {
                        showVipDialog(statusMessage, getString(R.string.get_money_free),
                                getString(R.string.negative));
                    } else {
                        if (statusCode == 0) {
                            sendLocalMessage(pendingImageKey, 22, true);
                            pendingImageKey = "";
                            pendingAttachment = "";
                        }
                        Utils.showToast(this, statusMessage);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    private String pendingImageKey;
    private File photoFile;
    private EmojiView emojiView;

    /**
     * 更新背包标签页
     */
    private void updateBackpackTab(LinkedHashMap<String, ArrayList<ShopGift>> gis) {
        // 判断有无包裹礼物
        ArrayList<ShopGift> packages = new ArrayList<ShopGift>();
        // The backpack tab gets a copy of the server's backpack list, or an empty list when the
        // server has none. It is removed first because re-putting an existing key keeps its old
        // place in a LinkedHashMap, so removing it moves the tab to the end.
        if (gis != null) {
            if (gis.containsKey("背包")) {
                ArrayList<ShopGift> gf = gis.get("背包");
                packages.addAll(gf);
            }
        }
        if (giftTabs.containsKey("背包")) {
            giftTabs.remove("背包");
        }
        giftTabs.put("背包", packages);
    }

    /**
     * 位置信息
     */
    private void showLocationDialog(String firstline) {
        // The address is shown between two fixed strings. The copy label sits in the slot that the
        // other dialogs here treat as leftAction false, so a false result copies the address and
        // shows a toast.
        final String address = firstline;
        Utils.showCustomDialog(this, null, getString(R.string.check_ta_location) + address + getString(R.string.check_ta_location2),
                getString(R.string.copy_location),
                getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive),
                getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {

                    @Override
                    public void userAction(boolean leftAction) {
                        if (!leftAction) {
                            ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            c.setText(address);
                            Utils.showToastRes(getApplicationContext(), R.string.copy_success);
                        }
                    }
                }, true);
    }

    /*
     * 返回键：表情面板未显示时关闭界面，显示时先隐藏表情面板
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press is handled, and held-key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if (!emojiView.isShown()) {
                finish();
                return true;
            }
            emojiView.setVisibility(View.GONE);
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

}
