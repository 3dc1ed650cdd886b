/*
 * Runs the live room screen. It reads the launch extras and sets up the room fragment, the input
 * fragment and, for an anchor going live, the push fragment. It opens the room's XMPP link and the
 * effects link, then asks the service to enter the room. Service answers go through replyHandler
 * into refresh, which updates the shared state and then forwards every reply to the room fragment.
 * XMPP messages go through roomListener into showRoomMessage on the UI thread. Most public methods
 * are entry points that the room's views, dialogs and game call back into, reading and writing the
 * public fields. releaseRoomResources tears down the links, the player and the panels, and may run
 * twice while finishing.
 */
package com.alsania.ui.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.leisi.ui.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import java.net.MalformedURLException;
import java.net.URL;
import com.media.beauty.BeautyPanel;
import com.media.beauty.effect.EffectLoadRequest;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.DataItem;
import com.alsania.domain.LiveMessage;
import com.alsania.domain.ShareData;
import com.alsania.domain.UserInfo;
import com.alsania.domain.event.ActionArgs;
import com.alsania.domain.event.EventArgs;
import com.alsania.domain.game.GameType;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.RoomConfig;
import com.alsania.show.bean.RoomDetail;
import com.alsania.show.bean.ShowInfo;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.bean.room.box.GameResourceBean;
import com.alsania.show.event.CodeArgsEvent;
import com.alsania.show.event.GiftEvent;
import com.alsania.show.event.IndexArgsEvent;
import com.alsania.show.event.StreamEvent;
import com.alsania.show.event.TaggedArgsEvent;
import com.alsania.show.fragment.JinshanPushFragment;
import com.alsania.show.fragment.InputFragment;
import com.alsania.show.fragment.LiveStopAudienceFragment;
import com.alsania.show.fragment.RoomPlayerView;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.gift.AnchorGradeProgress;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.utils.AudioShowGameConnection;
import com.alsania.show.utils.AnchorGameDownloadDialog;
import com.alsania.show.utils.FlyScreenManager;
import com.alsania.show.utils.pk.LandlordResources;
import com.alsania.show.xmpp.OpenfireConnector;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LiveStopActivity;
import com.alsania.ui.gift.GiftPanel;
import com.alsania.ui.share.ShareListener;
import com.alsania.ui.share.ShareManager;
import com.alsania.ui.view.SearchSongView;
import com.alsania.mvvm.gift.MagicPropDialog;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.PathConfig;
import com.alsania.utils.HalfPosterController;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.audio.AudioPlayer;
import com.alsania.view.StartLiveView;
import com.alsania.view.ChestBoxDialog;
import com.alsania.view.MusicModeView;
import com.alsania.view.PopupDialog;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import android.view.Gravity;
import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live room. It enters the room given by the "roomid" extra (task 20001), keeps the room's
 * state for the views that share it (anchor, viewer, money, relation, PK, gifts) and hosts the
 * room fragment (YJLiveShowFragment) under the input fragment (chat, gifts, songs).
 */
public class AudioShowActivity extends BaseActivity {

	public static final String EXTRA_ROOM_ID = "roomid";
	public static final String EXTRA_REPLAY_ID = "replay_id";
	public static final String EXTRA_MEDIA_URL = "media_url";
	public static final String EXTRA_LIVE_STATUS = "live_status";
	public static final String EXTRA_PARAMS = "contextMap";
	public static final String EXTRA_QUALITY = "param_quality";
	public static final String EXTRA_MULTI_DEVICE = "multi_device";
	public static final String EXTRA_START_LIVE = "start_live";

	private static final int TASK_ENTER_ROOM = 20001;
	private static final int TASK_ROOM_MEMBERS = 200036;
	private static final int TASK_UPLOAD_AVATAR = 1006;
	private static final int TASK_FOLLOW = 10052;
	private static final int TASK_ROLE_ACTION = 20004;

	// the room
	private int roomId;
	private int replayId;
	private int roomMode;
	public String mediaUrl;
	/**
	 * -1 when the launcher gave no status, the same default readExtras uses.
	 */
	public int liveStatus = -1;
	public String quality;
	public boolean multiDeviceLive;
	public boolean startLive;
	public RoomDetail roomInfo;
	/**
	 * After each entry, both room fields point at the same parsed detail. roomInfo3 is the one the
	 * follow answer updates and the red packet ranks read.
	 */
	public RoomDetail roomInfo3;
	public RoomConfig roomConfig = new RoomConfig();
	public ShowInfo anchorInfo;
	public UserInfo currentUser;
	public UserInfo user;
	public String remark;

	// state shared with the room's views
	/** True when this user is the anchor of the room (live from this device). */
	public boolean active;
	public boolean isLiveStarted;
	public boolean isChatEnabled = true;
	public boolean isMicOn = true;
	public boolean isShowingSeat;
	public boolean canShow = true;
	public boolean postersHidden;
	public boolean touchDisabled;
	public int audioLevel;
	public int currentAudioType;
	/** Screen width and height: the room fragment splits its touch areas by them. */
	public int currentMode;
	public int currentIndex;
	public int playMode;
	public int retryCount;
	public int giftCount;
	public int gameCode;
	/** The effects link (gameConnection) as it last reported: 1 up, 0 down. */
	public int effectsLinkState;
	public GameType gameMode = GameType.NONE;
	public ArrayList<BoxItemBean> boxItems = new ArrayList<BoxItemBean>();

	// parts of the room
	public YJLiveShowFragment liveFragment;
	public InputFragment inputFragment;
	/** The anchor's camera and push (the anchor's room only). */
	public JinshanPushFragment pushFragment;
	/** The anchor's stream, under the room's views (a viewer's room only). */
	public RoomPlayerView playerView;
	/** The danmu flying over the room. */
	public FlyScreenManager flyScreen;
	public GiftPanel giftController;
	public GiftPanel bannerController;
	public AnchorGradeProgress showController;
	public BeautyPanel beautyController;
	/** The buttons of RoomManageDialog's rows. */
	public View.OnClickListener clickListener = this::onManageAction;

	/**
	 * exitRoom sets exiting and shouldExit together; shouldExit makes refresh ignore every later
	 * reply.
	 */
	private boolean exiting;
	private boolean shouldExit;
	private boolean pkHidden;
	private boolean pkPunishing;
	private boolean faceUnityBlocked;
	/**
	 * 0 means chat is allowed; any other value turns isChatEnabled off.
	 */
	private int chatState;
	/** The anchor's title from the start panel, once its check has passed: the next entry opens the show. */
	private String liveTitle;
	/**
	 * Sent as startshow with every entry request. Once it is true, each later room answer also
	 * starts the stream.
	 */
	private boolean showStarted;
	private StartLiveView startLiveView;
	private SearchSongView searchSongView;
	private MusicModeView musicModeView;
	private StartLiveView.ImageSourceCallback uploadCallback;
	/**
	 * Run once by runOnLayoutReady and then cleared; startGame sets it so the downloaded game is
	 * entered.
	 */
	private Runnable layoutReadyTask;
	private OpenfireConnector roomConnector;
	/** The room's second XMPP link: the effects channel. */
	private AudioShowGameConnection gameConnection;
	private ShareManager shareManager;
	private ChestBoxDialog chestBox;
	private PopupDialog chestDialog;
	private HalfPosterController halfPoster;
	private AnchorGameDownloadDialog gameDownload;
	private int downloadingGame;
	private PopupDialog manageDialog;
	/** The anchor's kicked and muted lists (JieJinView) and the ground they stand on over the room. */
	private com.alsania.view.JieJinView unbanLists;
	private FrameLayout unbanPanel;
	/**
	 * Game messages waiting to play, in arrival order. The head is the one playing; the others
	 * wait for its finish.
	 */
	private ArrayList<JSONObject> pendingGameMessages = new ArrayList<JSONObject>();

	/**
	 * 100 shows the room's info views for a while (the fragment's touch), 101 hides them again.
	 */
	public Handler roomHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued after the fragment is gone are dropped.
			if (liveFragment == null) {
				return;
			}
			if (msg.what == 100) {
				liveFragment.showBottomBar();
				// Each 100 queues its own 101 five seconds later. Only startRoomTimer clears the
				// 101s already pending.
				sendEmptyMessageDelayed(101, 5000L);
			} else if (msg.what == 101) {
				liveFragment.hideBottomBar();
			} else if (msg.what == 15 && redPacketGame != null) {
				// the red packet's time is up (OpenRedPacketDialog sends 15): who got how much of it
				PopupDialog host = new PopupDialog();
				// -2 is WRAP_CONTENT for both sizes. The anchor uid is read from anchorInfo, so
				// the ranks need the room answer to have set it.
				host.showDialogAt(AudioShowActivity.this, new com.alsania.view.RedPacketRankDialog(AudioShowActivity.this, AudioShowActivity.this, host, roomId,
						redPacketGame.getGameId(), redPacketGame.getGameState(), roomInfo3, anchorInfo.getAnchorUid()).createView(), 0.8f, Gravity.CENTER, -2, -2, 0);
			}
		}
	};

	private Handler replyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the task id and msg.obj the result map, the two args refresh expects.
			refresh(Integer.valueOf(msg.what), msg.obj);
		}
	};

	// ---- entering a room ----

	public static void launchRoomSimple(Context context, int roomId, HashMap<String, String> params) {
		launchRoom(context, roomId, 0, null, -1, params);
	}

	public static void start(Context context, int roomId, HashMap<String, String> params) {
		launchRoom(context, roomId, 0, null, -1, params);
	}

	public static void start(Context context, int roomId, int replayId, HashMap<String, String> params) {
		launchRoom(context, roomId, replayId, null, -1, params);
	}

	public static void startWithUrl(Context context, int roomId, int replayId, String mediaUrl, HashMap<String, String> params) {
		launchRoom(context, roomId, replayId, mediaUrl, -1, params);
	}

	public static void launch(Context context, int roomId, HashMap<String, String> params) {
		launchRoom(context, roomId, 0, null, -1, params);
	}

	public static void launchRoom(Context context, int roomId, int replayId, String mediaUrl, HashMap<String, String> params) {
		launchRoom(context, roomId, replayId, mediaUrl, -1, params);
	}

	public static void launchRoomWithMap(Context context, int roomId, int replayId, HashMap<String, String> params) {
		launchRoom(context, roomId, replayId, null, -1, params);
	}

	public static void launchRoomWithMap(Context context, int roomId, String quality, HashMap<String, String> params) {
		// The quality is added on top of the common extras; readExtras reads it back into quality.
		Intent intent = buildIntent(context, roomId, 0, null, -1, params);
		intent.putExtra(EXTRA_QUALITY, quality);
		context.startActivity(intent);
	}

	public static void enterRoom(Context context, int roomId, HashMap<String, String> params) {
		launchRoom(context, roomId, 0, null, -1, params);
	}

	public static void enterRoom(Context context, int roomId, String quality, HashMap<String, String> params) {
		launchRoomWithMap(context, roomId, quality, params);
	}

	/** Opens the room as its anchor when startLive is set (the "start live" entries). */
	public static void enterRoom(Context context, int roomId, String quality, boolean multiDeviceLive, boolean startLive) {
		launchRoomWithFlags(context, roomId, quality, multiDeviceLive, startLive);
	}

	/**
	 * Passes no params map. The multi-device and start-live flags are set only on this path, so
	 * every other launch enters as a viewer unless the room answer says otherwise.
	 */
	public static void launchRoomWithFlags(Context context, int roomId, String quality, boolean multiDeviceLive, boolean startLive) {
		Intent intent = buildIntent(context, roomId, 0, null, -1, null);
		intent.putExtra(EXTRA_QUALITY, quality);
		intent.putExtra(EXTRA_MULTI_DEVICE, multiDeviceLive);
		intent.putExtra(EXTRA_START_LIVE, startLive);
		context.startActivity(intent);
	}

	/**
	 * Every launch overload ends here or in buildIntent directly; the -1 the others pass means no
	 * known live status.
	 */
	public static void launchRoom(Context context, int roomId, int replayId, String mediaUrl, int liveStatus, HashMap<String, String> params) {
		context.startActivity(buildIntent(context, roomId, replayId, mediaUrl, liveStatus, params));
	}

	private static Intent buildIntent(Context context, int roomId, int replayId, String mediaUrl, int liveStatus, HashMap<String, String> params) {
		Intent intent = new Intent(context, AudioShowActivity.class);
		intent.putExtra(EXTRA_ROOM_ID, roomId);
		intent.putExtra(EXTRA_REPLAY_ID, replayId);
		intent.putExtra(EXTRA_MEDIA_URL, mediaUrl);
		intent.putExtra(EXTRA_LIVE_STATUS, liveStatus);
		// A null params map leaves EXTRA_PARAMS unset.
		if (params != null) {
			intent.putExtra(EXTRA_PARAMS, params);
		}
		// Starting an activity from a context that is not an activity, such as the application
		// context, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	// ---- life cycle ----

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_show);
		// Registered before init and unregistered in onDestroy, pairing with the @Subscribe
		// methods below.
		EventBus.getDefault().register(this);
		init();
	}

	/** The start panel's beauty link opens the beauty settings. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomAction(ActionArgs args) {
		if ("SHOW_BEAUTY_SETTING".equals(args.getName()) && beautyController != null) {
			beautyController.show();
		}
	}

	/** The room's own AUDIO_SHOW_ITEM_ events: the start panel comes back when the beauty settings close. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRoomItem(EventArgs args) {
		if ("AUDIO_SHOW_ITEM_BEAUTY_DIALOG_DISMISS".equals(args.getName()) && startLiveView != null) {
			startLiveView.show();
		} else if ("AUDIO_SHOW_ITEM_SHOW_SEND_RED_PACKET_DIALOG".equals(args.getName())) {
			PopupDialog host = new PopupDialog();
			// -2 is WRAP_CONTENT. The red packet dialog is built for the current roomId.
			host.showDialogWithStyle(this, new com.alsania.view.SendRedPacketDialog(this, host, roomId).createView(), 0.8f, Gravity.CENTER, -2, -2, 0, R.style.dialog_transparent);
		}
	}

	@Override
	public void init() {
		// Extras come first: startLive and quality decide below whether the push fragment and the
		// start panel are added.
		readExtras(getIntent());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screen width and height go into currentMode and currentIndex.
		currentMode = metrics.widthPixels;
		currentIndex = metrics.heightPixels;
		currentUser = PreferenceUtils.loadUser(getApplicationContext());
		// user and currentUser hold the same object here.
		user = currentUser;
		playerView = (RoomPlayerView) findViewById(R.id.room_player);
		flyScreen = new FlyScreenManager(this, (FrameLayout) findViewById(R.id.fl_fly_screen), this);
		connectRoomXmpp();
		gameConnection = new AudioShowGameConnection(this);
		gameConnection.start();
		beautyController = new BeautyPanel(this);
		giftController = new GiftPanel(this);
		// One GiftPanel serves both roles, which is why releasing it clears both fields.
		bannerController = giftController;
		// the gift panel reads the gifts from the resources loaded at start-up
		EventBus.getDefault().post(new GiftEvent(GiftEvent.GiftEventType.INIT_GIFT_DATA, null));
		// the VIP chat bubbles, which the public messages look up by their bubble id
		new MagicPropDialog().loadBubbleDefs(this);
		liveFragment = new YJLiveShowFragment();
		inputFragment = new InputFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl_show_live, liveFragment);
		transaction.add(R.id.fl_show_input, inputFragment);
		if (startLive) {
			// the anchor's camera and push, under the room's views
			pushFragment = JinshanPushFragment.newInstance(quality);
			transaction.add(R.id.fl_show_push, pushFragment);
		}
		// commit is asynchronous, so later code checks isAdded before touching these fragments.
		transaction.commit();
		if (startLive) {
			// the panel before going live: cover, title, shares, beauty and the start button
			startLiveView = new StartLiveView(this);
			addContentView(startLiveView.createView(true), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The answer comes back as task 20001 through replyHandler and refresh to onRoomEntered.
		requestEnterRoom();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int newRoomId = intent.getIntExtra(EXTRA_ROOM_ID, 0);
		// A launch for the same room, or one without a room id, leaves the current room as it is.
		// A different id reloads the extras, resets the room fragment and enters the new room.
		if (newRoomId != 0 && newRoomId != roomId) {
			setIntent(intent);
			readExtras(intent);
			if (liveFragment != null && liveFragment.isAdded()) {
				liveFragment.reset();
			}
			requestEnterRoom();
		}
	}

	/** The room's XMPP link: chat and room requests go out on it as request IQs. */
	private void connectRoomXmpp() {
		roomConnector = new OpenfireConnector();
		// Without a saved user no link is made, and roomListener never hears anything.
		if (currentUser != null) {
			roomConnector.setHost(currentUser.getXmppServer());
			roomConnector.setPort(currentUser.getXmppPort());
			roomConnector.connect(currentUser.getUserId());
			roomConnector.addListener(roomListener);
		}
	}

	/** The room's messages: a danmu flies over the room, the live's end shows its end screen, a PK step goes to the PK views; any other body is a message template with its values, shown in the public list. */
	private final PacketListener roomListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			final String body = ((org.jivesoftware.smack.packet.Message) packet).getBody();
			// Packets arrive off the UI thread; the body is passed to the UI thread because
			// showRoomMessage touches views.
			runOnUiThread(() -> showRoomMessage(body));
		}
	};

	private void showRoomMessage(String body) {
		// An empty body, a null parse result or a room fragment not yet added drops the message.
		Map<String, Object> message = TextUtils.isEmpty(body) ? null : JsonUtil.fromJson(body, Map.class);
		if (message == null || liveFragment == null || !liveFragment.isAdded()) {
			return;
		}
		// The first four keys are exclusive and checked in this order: a message with danmu,
		// live_status, packetgame or a string dataJson goes only to that handler.
		if (message.get("danmu") != null) {
			flyScreen.onFlyMessage(new JSONObject(message));
			return;
		}
		if (message.get("live_status") != null) {
			showLiveStop(new JSONObject(message));
			return;
		}
		if (message.get("packetgame") != null) {
			showRedPacket(new JSONObject(message));
			return;
		}
		if (message.get("dataJson") instanceof String) {
			// a PK's step (subtype) with its data: the landlord PK reads ddzData, the PK bar pkData
			try {
				// The test is a substring match on the raw dataJson text.
				if (((String) message.get("dataJson")).contains("ddzData")) {
					liveFragment.forwardPkMessage(new JSONObject(message));
				} else {
					liveFragment.handlePkMessage(new JSONObject(message));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// the room's other news, each kind to the part of the room written for it
		JSONObject json = new JSONObject(message);
		JSONObject part = json.optJSONObject("enter");
		if (part != null) {
			DataItem viewer = new DataItem();
			viewer.id = part.optInt("uid");
			// The avatar goes into the item's name, the field the audience strip shows.
			viewer.name = part.optString("avatar");
			liveFragment.addAudience(viewer);
		}
		if (json.has("leave")) {
			liveFragment.removeAudience(json.optInt("leave"));
		}
		if (json.has("member_num")) {
			liveFragment.setLiveNum(json.optInt("member_num"));
		}
		if (json.has("hostvalue")) {
			if (anchorInfo != null) {
				anchorInfo.setHostValue(json.optLong("hostvalue")); // refreshFragment shows it again
			}
			liveFragment.updateAnchorValue(json.optLong("hostvalue"));
		}
		if (json.has("giftRank")) {
			liveFragment.updateGiftRank(json);
		}
		if (json.has("posters") || json.has("hasGamePoster")) {
			liveFragment.handlePosterMessage(json);
		}
		// part is reused for each optional object. optJSONObject gives null when the key is absent
		// or is not an object, which skips that part.
		if ((part = json.optJSONObject("poster")) != null) {
			liveFragment.refreshBanner(part.optString("id"), part.optString("image"));
		}
		if ((part = json.optJSONObject("oneKeyGift")) != null) {
			liveFragment.postOneKeyGift(part, part.optInt("fuid"));
		}
		if ((part = json.optJSONObject("offsetRoom")) != null) {
			liveFragment.postOffsetRoom(part.optString("nickname"), part.optInt("roomid"));
		}
		if (json.optBoolean("feiji")) {
			liveFragment.showFeiji();
		}
		if ((part = json.optJSONObject("liveMessage")) != null) {
			LiveMessage notice = new LiveMessage();
			notice.type = part.optInt("type");
			notice.category = part.optInt("category");
			notice.roomId = part.optInt("roomid");
			notice.userId = part.optInt("uid");
			notice.count = part.optInt("count");
			notice.nickname = part.optString("nickname");
			notice.avatarUrl = part.optString("avatar");
			notice.contentUrl = part.optString("contentUrl");
			notice.tag = part.optString("tag");
			liveFragment.showLiveMessage(notice);
		}
		// A new resolver is made for each message. Each resolved piece is routed by its region,
		// and regions other than these three are ignored.
		MessageResolver resolver = new MessageResolver();
		resolver.setResourceProvider(DefaultResourceProvider.getInstance());
		for (ResolvedMessage resolved : resolver.resolve(message)) {
			if (resolved != null && resolved.getRegion() == ResolvedMessage.Region.PublicMessage) {
				// A missing bubble becomes the text "null" through String.valueOf.
				liveFragment.renderFragments(resolved.getFragments(), String.valueOf(message.get("bubble")), true);
			} else if (resolved != null && resolved.getRegion() == ResolvedMessage.Region.GlobalMessage) {
				liveFragment.postSmallGlobalMsg(toHtml(resolved.getFragments()), json.optString("url"));
			} else if (resolved != null && resolved.getRegion() == ResolvedMessage.Region.Banner) {
				// the banner plays its effect (a resource name) behind the line
				liveFragment.postGlobalMsg(json.optString("effect"), toHtml(resolved.getFragments()), json.optString("url"));
			}
		}
	}

	/** A global or banner line as the small line and the banner read it: each text piece in its colour. */
	private static String toHtml(List<ResolvedMessage.Fragment> fragments) {
		StringBuilder html = new StringBuilder();
		for (ResolvedMessage.Fragment fragment : fragments) {
			// Image fragments and null values are skipped. Text is HTML-escaped, so a value like
			// "<b>" shows literally, and a missing fontColor falls back to white.
			if (fragment.getType() != FragmentType.Image && fragment.getValue() != null) {
				Object color = fragment.getStyle() instanceof Map ? ((Map) fragment.getStyle()).get("fontColor") : null;
				html.append("<font color=\"").append(color == null ? "#ffffff" : color).append("\">")
						.append(TextUtils.htmlEncode(fragment.getValue().toString())).append("</font>");
			}
		}
		return html.toString();
	}

	/** The anchor has ended the live: a viewer's room shows the end screen, with the audience and up to two live rooms to go on to. */
	private void showLiveStop(JSONObject end) {
		// The anchor's own room never shows the audience end screen.
		if (active) {
			return;
		}
		// Missing rooms become empty objects, so with one or no suggestion the fragment is still
		// built, with ids of 0 and empty names.
		JSONArray rooms = end.optJSONArray("rooms") == null ? new JSONArray() : end.optJSONArray("rooms");
		JSONObject room1 = rooms.optJSONObject(0) == null ? new JSONObject() : rooms.optJSONObject(0);
		JSONObject room2 = rooms.optJSONObject(1) == null ? new JSONObject() : rooms.optJSONObject(1);
		// Added over the whole content view, above the room's own views.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, LiveStopAudienceFragment.newInstance(end.optInt("visitors"),
				room1.optInt("roomid"), room2.optInt("roomid"), room1.optString("avatar"), room2.optString("avatar"), room1.optInt("visitors"),
				room2.optInt("visitors"), room1.optString("nickname"), room2.optString("nickname"), end.optInt("tickets"))).commit();
	}

	/** The red packet last sent in the room, as OpenRedPacketDialog reads it (game id; name: the sender's avatar; url: the sender's nickname; state: the ms it may be opened). */
	private com.alsania.domain.game.GameInfo redPacketGame;

	/** A red packet sent in the room: the dialog to open it, which tells roomHandler (15) when its time is up. */
	private void showRedPacket(JSONObject packet) {
		// Each packet replaces the last, so the ranks shown for 15 are always those of the most
		// recent packet.
		redPacketGame = new com.alsania.domain.game.GameInfo();
		redPacketGame.setGameId(packet.optInt("packetgame"));
		redPacketGame.setGameName(packet.optString("avatar"));
		redPacketGame.setGameUrl(packet.optString("nickname"));
		redPacketGame.setGameState(packet.optInt("lifetime"));
		PopupDialog host = new PopupDialog();
		host.showDialogAt(this, new com.alsania.view.OpenRedPacketDialog(this, this, host, roomId, roomHandler, redPacketGame).createView(), 0.8f, Gravity.CENTER, -2, -2, 0);
	}

	public OpenfireConnector getTipsDialog() {
		return roomConnector;
	}

	private void readExtras(Intent intent) {
		// Missing extras fall back to 0, null, -1 or false, so an intent without roomid enters
		// room 0.
		roomId = intent.getIntExtra(EXTRA_ROOM_ID, 0);
		replayId = intent.getIntExtra(EXTRA_REPLAY_ID, 0);
		mediaUrl = intent.getStringExtra(EXTRA_MEDIA_URL);
		liveStatus = intent.getIntExtra(EXTRA_LIVE_STATUS, -1);
		quality = intent.getStringExtra(EXTRA_QUALITY);
		multiDeviceLive = intent.getBooleanExtra(EXTRA_MULTI_DEVICE, false);
		startLive = intent.getBooleanExtra(EXTRA_START_LIVE, false);
	}

	private void requestEnterRoom() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", Integer.valueOf(roomId));
		// Every entry sends the same four fields; only startshow and greetings differ between a
		// viewer's entry and the anchor's opening one.
		params.put("startshow", Integer.valueOf(showStarted ? 1 : 0));
		params.put("greetings", liveTitle);
		params.put("replay_id", Integer.valueOf(replayId));
		addTask(new ServiceRequest(TASK_ENTER_ROOM, params), this, replyHandler);
	}

	/**
	 * Task replies: args[0] the task id, args[1] the result map. The room's own answer (20001)
	 * fills the room state; every reply then goes on to the room fragment.
	 */
	@Override
	public void refresh(Object... args) {
		// After exitRoom, or with malformed args, nothing is handled or forwarded.
		if (shouldExit || args == null || args.length < 2) {
			return;
		}
		// args[0] is unboxed, so it must be an Integer.
		int taskId = (Integer) args[0];
		if (taskId == TASK_ENTER_ROOM) {
			onRoomEntered((HashMap) args[1]);
		} else if (taskId == TASK_ROOM_MEMBERS) {
			showAudiences((HashMap) args[1]);
		} else if (taskId == TASK_ROLE_ACTION && args[1] != null) {
			showPrompt((String) ((HashMap) args[1]).get(NetConfig.MessageKey));
		} else if (taskId == TASK_UPLOAD_AVATAR && uploadCallback != null && args[1] != null
				&& Integer.valueOf(0).equals(((HashMap) args[1]).get(NetConfig.StatusCodeKey))) {
			uploadCallback.onUrlReady((String) ((HashMap) args[1]).get("avatar"));
		} else if (taskId == TASK_FOLLOW) {
			onFollowAnswer((HashMap) args[1]);
		}
		// Every reply is forwarded, whether or not a branch above handled it.
		if (liveFragment != null && liveFragment.isAdded()) {
			liveFragment.refresh(args);
		}
	}

	private void onRoomEntered(HashMap map) {
		if (map == null) {
			return;
		}
		Object status = map.get(NetConfig.StatusCodeKey);
		// A missing or non-zero status shows the server's message, or a default text when it has
		// none, and leaves the room state as it was.
		if (!(status instanceof Integer) || (Integer) status != 0) {
			Object message = map.get(NetConfig.MessageKey);
			showPrompt(message == null || TextUtils.isEmpty(message.toString()) ? "无法进入该直播间" : message.toString());
			return;
		}
		// The map is turned back into JSON text once, and both parsers read that text.
		String answer = new JSONObject((Map) map).toString();
		// the share texts of a watched room come with it: the share targets read them
		PreferenceUtils.saveMyWatch(new JSONObject((Map) map).optJSONArray("mywatch"));
		RoomDetail detail = RoomDetail.parse(answer);
		RoomConfig config = RoomConfig.parseRoomConfig(answer);
		// A null config keeps the previous one. The chest items are reloaded only when a new
		// config arrives.
		if (config != null) {
			roomConfig = config;
			loadChestItems();
		}
		roomInfo = detail;
		roomInfo3 = detail;
		if (detail != null && detail.getAnchors() != null && detail.getAnchors().size() > 0) {
			anchorInfo = detail.getAnchors().get(0);
			// A media URL given by the launcher takes precedence over the anchor's.
			if (TextUtils.isEmpty(mediaUrl)) {
				mediaUrl = anchorInfo.getMediaUrl();
			}
		}
		// startLive alone makes this the anchor's room. Otherwise the first anchor's uid must
		// equal the saved user's id.
		active = startLive || (anchorInfo != null && currentUser != null && anchorInfo.getAnchorUid() == currentUser.getUserId());
		if (liveFragment != null && liveFragment.isAdded()) {
			liveFragment.updateAnchorInfo(anchorInfo);
			liveFragment.updateBottomButtons();
			// The member count is shown only when it is numeric text.
			if (detail != null && Utils.isNumeric(detail.getMemberNum())) {
				liveFragment.setLiveNum(Integer.parseInt(detail.getMemberNum()));
			}
		}
		HashMap<Object, Object> members = new HashMap<Object, Object>();
		members.put("roomid", Integer.valueOf(roomId));
		// The member list comes back as task 200036 and goes to showAudiences.
		addTask(new ServiceRequest(TASK_ROOM_MEMBERS, members), this, replyHandler);
		if (active) {
			// The anchor watches no stream: the player is hidden and never started.
			playerView.setVisibility(View.GONE);
		} else {
			// a live room's stream address comes from initialRooms when the answer names none
			playerView.setLiveStatus(roomConfig.getLiveStatus());
			playerView.play(mediaUrl);
		}
		if (anchorInfo != null && inputFragment != null && inputFragment.isAdded()) {
			inputFragment.initRoomViews();
		}
		if (showStarted) {
			// the show is open: the push screen fetches its address and starts the stream
			EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.START_STREAM, true));
		}
	}

	/** The audience strip: each viewer's uid and avatar (the strip's DataItem name). */
	private void showAudiences(HashMap map) {
		// Needs a users list; each entry must be a map with a numeric uid, and its avatar becomes
		// the item's name.
		if (map == null || !(map.get("users") instanceof List) || liveFragment == null || !liveFragment.isAdded()) {
			return;
		}
		ArrayList<DataItem> audiences = new ArrayList<DataItem>();
		for (Object o : (List) map.get("users")) {
			DataItem item = new DataItem();
			item.id = ((Number) ((Map) o).get("uid")).intValue();
			item.name = (String) ((Map) o).get("avatar");
			audiences.add(item);
		}
		liveFragment.setAudiences(audiences);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Released early when finishing, so the links and the player stop before onDestroy. The
		// second call, from onDestroy, finds most fields null and skips them.
		if (isFinishing()) {
			releaseRoomResources();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		releaseRoomResources();
		super.onDestroy();
	}

	// ---- the room's state ----

	public int getRoomId() {
		return roomId;
	}

	public int getRoomMode() {
		return roomMode;
	}

	public void switchRoomMode(int mode) {
		roomMode = mode;
		refreshFragment();
	}

	public boolean shouldExitActivity() {
		return shouldExit;
	}

	public boolean isExiting() {
		return exiting;
	}

	public boolean isPkHidden() {
		return pkHidden;
	}

	public boolean isPkPunishing() {
		return pkPunishing;
	}

	public boolean isFaceUnityBlocked() {
		// A PK punishment blocks props even after faceUnityBlocked has been cleared.
		return faceUnityBlocked || pkPunishing;
	}

	/** While a game is up (its minimised icon shows), a tap on the room brings up no info views. */
	public void setShouldHandleTouch(boolean handle) {
		touchDisabled = !handle;
	}

	public void setDialogState(boolean showing, int value) {
	}

	public void setChatState(int state) {
		chatState = state;
		// Only state 0 allows chat. The raw state is kept so that refreshChatState can apply it
		// again.
		isChatEnabled = state == 0;
	}

	public void refreshChatState() {
		setChatState(chatState);
	}

	public void setLiveState(boolean giftShowing, int height) {
		if (liveFragment != null) {
			// While the gift panel shows, the bottom bar is hidden; when the panel closes, the bar
			// comes back.
			if (giftShowing) {
				liveFragment.hideBottomBar();
			} else {
				liveFragment.showBottomBar();
			}
		}
	}

	/** The start panel's check has passed: the room is entered again, opening the show with this title. */
	public void setPendingSong(String title) {
		liveTitle = title;
		// showStarted is set before the request, so this entry sends startshow 1.
		showStarted = true;
		requestEnterRoom();
	}

	public void setUploadCallback(StartLiveView.ImageSourceCallback callback) {
		uploadCallback = callback;
	}

	/** A share target's answer; the start panel's cover: the camera's (2) or the gallery's (202) picture shows at once and goes up as the anchor's avatar, whose address then shows. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareManager != null) {
			// Every result goes to the share manager first; it handles only the codes it asked
			// for.
			shareManager.onActivityResult(requestCode, resultCode, data);
		}
		// Only OK results for the camera (2) or the gallery (202) go on, and only while the start
		// panel has registered a callback.
		if (uploadCallback == null || resultCode != RESULT_OK || (requestCode != 2 && requestCode != 202)) {
			return;
		}
		// The camera writes to a fixed temp file, so only the gallery result's URI is read. A
		// gallery result without data ends with the failure toast.
		String path = requestCode == 2 ? Environment.getExternalStorageDirectory() + "/myPhotos/temp"
				: data == null || data.getData() == null ? null : Utils.getPathFromUri(data.getData());
		// A null path or a null result from compression ends with the failure toast.
		File file = path == null ? null : PhotoUtils.compressImageToFile(this, path, -1);
		if (file == null) {
			Utils.showToast(this, R.string.network_get_photo_fail);
			return;
		}
		// The picture shows before the upload; its URL arrives later through task 1006.
		uploadCallback.onFileReady(file);
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("imagePath", file.getPath());
		addTask(new ServiceRequest(TASK_UPLOAD_AVATAR, params), this, replyHandler);
	}

	public void runOnLayoutReady() {
		if (layoutReadyTask != null) {
			// The task is cleared before it runs, so a repeated call, or a task that sets a new
			// one, never runs the old task twice.
			Runnable task = layoutReadyTask;
			layoutReadyTask = null;
			task.run();
		}
	}

	/** The game layer shares the main thread here: its tasks run on it. */
	public void runOnGLThread(Runnable task) {
		runOnUiThread(task);
	}

	// ---- the room's views ----

	/** The room fragment tells that its bottom bar came up or went: the bar is its own, the room keeps none beside it. */
	public void showBottomBar() {
	}

	public void hideBottomBar() {
	}

	public void showTalkInput() {
		if (inputFragment != null) {
			inputFragment.showTextInput(false);
		}
	}

	public void showInputMessage(String text) {
		if (inputFragment != null) {
			inputFragment.setAtTarget(text);
			inputFragment.showTextInput(false);
		}
	}

	public void showGiftPanel(String tabName) {
		showGiftPanelTab(tabName, 0);
	}

	public void showGiftPanelTab(String tabName, int giftId) {
		if (giftController == null) {
			return;
		}
		if (giftId > 0) {
			giftController.refreshGiftTabAndSelect(tabName, giftId);
		} else {
			giftController.refreshGiftTab(tabName);
		}
	}

	/** The room's admins (type 1) or guards (2), each with what the user's role in the room may do to them (RoomManageDialog). */
	public void showGiftDialog(int type) {
		manageDialog = new PopupDialog();
		// roomInfo must already be set by the room answer, since its role is read here.
		manageDialog.showDialogWithStyle(this, new com.alsania.view.RoomManageDialog(this, type, roomInfo.getRole()).createView(), 1, Gravity.BOTTOM,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
	}

	/**
	 * A button of a RoomManageDialog row, whose user is the tag of the row's actions: 私信 and the
	 * user's page as the user card opens them; the others send what RoleManagerDialog sends for
	 * them (3 report, 5 kick out, for 7 days from 7天踢出, 6 mute, 7 make an admin).
	 */
	private void onManageAction(View v) {
		// The row's user is the tag of the clicked button's parent, so each action button must sit
		// directly in the tagged row.
		com.alsania.show.bean.ViewerInfo info = (com.alsania.show.bean.ViewerInfo) ((View) v.getParent()).getTag();
		int id = v.getId();
		if (id == R.id.ll_talkto_other || id == R.id.ll_his_home) {
			manageDialog.dismiss();
			if (id == R.id.ll_talkto_other) {
				// Nickname and avatar go into the imageUrl and title slots, matching how
				// showPayDialog reads them.
				showPayDialog(info.uid, info.nickname, info.avatar, "");
			} else {
				startActivityForResult(new Intent(this, com.alsania.ui.CardActivity.class).putExtra("id", info.uid).putExtra("isFromRoom", true), 100);
			}
			return;
		}
		HashMap<Object, Object> args = new HashMap<Object, Object>();
		args.put("roomid", roomId);
		args.put("fuid", info.uid);
		// Any button that is not report, mute or promote counts as a kick, action 5; the seven-day
		// kick also gets pd 7.
		args.put("action", id == R.id.ll_tip_off ? 3 : id == R.id.ll_forbid_talk ? 6 : id == R.id.ll_promote_manager ? 7 : 5);
		args.put("note", "");
		if (id == R.id.ll_tip_off) {
			// Reports also send flag 0.
			args.put("flag", 0);
		} else if (id == R.id.ll_kicking_user_seven) {
			args.put("pd", 7);
		}
		// refresh shows the answer's message (task 20004).
		addTask(new ServiceRequest(TASK_ROLE_ACTION, args), this, replyHandler);
	}

	public void showUserCard(int uid) {
		if (liveFragment != null) {
			liveFragment.showUserCard(uid);
		}
	}

	public void showPrompt(String text) {
		Utils.showToast(this, text);
	}

	public void showContent() {
		View content = findViewById(R.id.fl_show_live);
		if (content != null) {
			content.setVisibility(View.VISIBLE);
		}
	}

	public void hidePopupWindow() {
		if (chestDialog != null && chestDialog.isShowing()) {
			chestDialog.dismiss();
		}
		dismissBottomPopup();
	}

	public void hidePopupDialog() {
		if (giftController != null) {
			giftController.dismissDialogs();
		}
	}

	public void dismissBottomPopup() {
		if (inputFragment != null) {
			inputFragment.hideChatInput();
		}
	}

	public void raiseBottomPanel() {
		if (liveFragment != null) {
			liveFragment.showBottomBar();
		}
	}

	public void refreshFragment() {
		if (liveFragment != null && liveFragment.isAdded()) {
			liveFragment.updateAnchorInfo(anchorInfo);
		}
	}

	/** The music mode panel has closed: the lyric panel may be dragged again. */
	public void resetFragment() {
		if (liveFragment != null && liveFragment.isAdded()) {
			liveFragment.enableSongMove();
		}
	}

	public void initTopInfo() {
		if (anchorInfo != null) {
			setTitle(anchorInfo.getAnchorNickname());
		}
	}

	public void refreshPosterState() {
		if (liveFragment == null) {
			return;
		}
		if (postersHidden) {
			liveFragment.hidePosters();
		} else {
			liveFragment.showPosters();
		}
	}

	public void openUrl(String url) {
		openWebPage(url);
	}

	public void openWebPage(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(this, HtmlDisplayActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/** A page opened in the room (the halfwebview and pullupposter links, the chest's and the input's web items): the bottom dialog of HalfPosterController. */
	public void loadActivityWeb(String url) {
		if (halfPoster == null) {
			// Built on first use and then reused, bound to the two half-poster layouts of the
			// room.
			halfPoster = new HalfPosterController(this, (RelativeLayout) findViewById(R.id.rl_half_poster_top), (RelativeLayout) findViewById(R.id.rl_half_poster_bottom));
		}
		halfPoster.show(url, false);
	}

	/**
	 * Shares through the platform the channel names (1 QQ, 11 QQ zone, 2 WeChat, 22 moments, 3
	 * Weibo), whose answer comes back to onActivityResult; channel 0 through the system's share sheet.
	 */
	public void shareContent(ShareData data, int channel) {
		if (data == null) {
			return;
		}
		if (channel > 0) {
			// A two-digit channel maps to its platform by dividing by 10: 11 becomes QQ (1), 22
			// WeChat (2). Each share makes a new ShareManager, which onActivityResult then
			// forwards to.
			shareManager = new ShareManager(channel > 10 ? channel / 10 : channel, this);
			ShareUtils.share(data, shareManager, channel, 100003, shareListener);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, data.title);
		// An empty link sends the text alone; otherwise text and link are joined with a space.
		intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(data.link) ? data.text : data.text + " " + data.link);
		startActivity(Intent.createChooser(intent, data.title));
	}

	private final ShareListener shareListener = new ShareListener() {
		@Override
		public void onShareSuccess(int requestCode) {
			showPrompt(getString(R.string.share_success));
		}

		@Override
		public void onShareError(int requestCode) {
			showPrompt(getString(R.string.share_fail));
		}

		@Override
		public void onShareCancel(int requestCode) {
			showPrompt(getString(R.string.share_cancel));
		}
	};

	public void showSharePopup() {
		ShareData data = new ShareData();
		// Without anchor info, no field is filled in.
		if (anchorInfo != null) {
			data.title = anchorInfo.getAnchorNickname();
			data.text = anchorInfo.getWelcome();
			data.imageUrl = anchorInfo.getAnchorAvatar();
		}
		shareContent(data, 0);
	}

	// ---- relation with the anchor ----

	/** Follows (1) or unfollows (2) the user; the relation changes with the server's answer (onFollowAnswer). */
	public void changeRelation(int relation, int uid) {
		sendLoveGuide(relation, uid);
	}

	public void followAnchor(int relation, boolean showTip, boolean track) {
		// Does nothing until the room answer has set anchorInfo.
		if (anchorInfo != null) {
			changeRelation(relation, anchorInfo.getAnchorUid());
		}
	}

	/** The camera popup's magic props (pendants, face stickers); the bottom bar comes back as they close. */
	/** The follow answer: the relation the server now holds goes to the follow button (the anchor's) and the open card; a refusal shows its message. */
	private void onFollowAnswer(HashMap map) {
		if (map == null) {
			return;
		}
		// Only a status of 0 with an Integer relation counts. The anchor's button and roomInfo3
		// change only when the answer's fuid is the anchor's; the relation event goes out for any
		// user.
		if (Integer.valueOf(0).equals(map.get(NetConfig.StatusCodeKey)) && map.get("relation") instanceof Integer) {
			int relation = (Integer) map.get("relation");
			if (anchorInfo != null && Integer.valueOf(anchorInfo.getAnchorUid()).equals(map.get("fuid"))) {
				if (roomInfo3 != null) {
					roomInfo3.setRelation(relation);
				}
				if (liveFragment != null) {
					liveFragment.updateFollowButton(relation);
				}
			}
			EventBus.getDefault().post(new ActionArgs("YJ_LIVE_SHOW_ITEM_CHANGE_USER_RELATION", Integer.valueOf(relation)));
		} else if (map.get(NetConfig.MessageKey) != null && !TextUtils.isEmpty(map.get(NetConfig.MessageKey).toString())) {
			showPrompt(map.get(NetConfig.MessageKey).toString());
		}
	}

	public void showFollowDialog() {
		MagicPropDialog magic = new MagicPropDialog();
		magic.loadTabs();
		// The dismiss listener brings the bottom bar back.
		magic.showDialog(this, liveFragment, dialog -> onFollowDialogDismiss());
	}

	/** A panel over the room (gifts, chest box, input, beauty, magic) has closed: the room's bottom bar comes back. */
	public void onFollowDialogDismiss() {
		if (liveFragment != null && liveFragment.isAdded()) {
			liveFragment.showBottomBar();
		}
	}

	// ---- songs, PK, games and effects ----

	/** A downloaded song chosen in the song search: it plays with its lyrics in the room's lyric panel. */
	public void onSongSearch(String filePath, String lyricPath, SearchSongView view) {
		if (liveFragment != null && liveFragment.isAdded()) {
			liveFragment.playSong(filePath, lyricPath);
		}
	}

	/** The camera menu's 音乐: the song search over the room, listing the songs downloaded. */
	public void showMusicPanel() {
		// Added over the content once and reused afterwards.
		if (searchSongView == null) {
			searchSongView = new SearchSongView(this);
			searchSongView.setActivity(this);
			addContentView(searchSongView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		searchSongView.show();
	}

	public void stopMusic() {
		AudioPlayer.getInstance().stop();
	}

	public void showPkPanel() {
		// pkHidden tracks whether the PK layer is shown; the PK page opens in the half-poster
		// dialog.
		pkHidden = false;
		if (liveFragment != null) {
			liveFragment.updatePkState(true, 0);
			loadActivityWeb(liveFragment.getPkH5Url());
		}
	}

	public void hidePkLayer() {
		pkHidden = true;
		if (liveFragment != null) {
			liveFragment.updatePkState(false, 0);
		}
	}

	public void forwardPkScore(int selfScore, int otherScore) {
		if (liveFragment != null) {
			try {
				JSONObject json = new JSONObject();
				// The room's own score goes under pkGrade and the other side's under pkPower.
				json.put("pkGrade", selfScore);
				json.put("pkPower", otherScore);
				liveFragment.updatePkScore(json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The PK canvas and its sounds go to the anchor's push screen (a viewer's room has none). */
	public void forwardPkBitmap(Bitmap bitmap, LandlordResources.LandlordSound primary, LandlordResources.LandlordSound secondary) {
		if (pushFragment != null && pushFragment.isAdded()) {
			pushFragment.onPkResourceReady(bitmap, primary, secondary);
		}
	}

	public void onLandlordPkEnd() {
		pkPunishing = false;
	}

	/**
	 * Plays an effect (an SVGA animation at url) over the room, loops times, when it is this
	 * room's; source names who asked for it. The view is removed when the effect ends or fails.
	 */
	public void playEffect(int roomId, String url, final int loops, String source, final SVGACallback callback) {
		// An effect for another room, or one with no URL, is ignored.
		if (roomId != getRoomId() || TextUtils.isEmpty(url)) {
			return;
		}
		final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		final SVGAImageView effectView = new SVGAImageView(this);
		// The view is added before parsing so it is in place when the animation starts; every
		// ending path removes it again.
		content.addView(effectView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		URL effectUrl;
		try {
			effectUrl = new URL(url);
		} catch (MalformedURLException e) {
			// A malformed URL removes the view at once.
			content.removeView(effectView);
			return;
		}
		new SVGAParser(this).parse(effectUrl, new SVGAParser.ParseCompletion() {
			@Override
			public void onComplete(SVGAVideoEntity videoItem) {
				effectView.setImageDrawable(new SVGADrawable(videoItem));
				effectView.setLoops(loops);
				effectView.setCallback(new SVGACallback() {
					@Override
					public void onFinished() {
						content.removeView(effectView);
						// The caller's callback hears only a finished animation; a parse error
						// ends without it.
						if (callback != null) {
							callback.onFinished();
						}
					}

					@Override
					public void onStep(int frame, double percentage) {
					}

					@Override
					public void onRepeat() {
					}
				});
				effectView.startAnimation();
			}

			@Override
			public void onError() {
				content.removeView(effectView);
			}
		});
	}

	/**
	 * An AR effect from the effects link: each effect's pack (its address in the PC resources'
	 * "res" by its id) is fetched and unpacked as a magic prop's, then all go to the anchor's
	 * effect pipeline together, with counts seconds as its duration; a punishment blocks the
	 * anchor's own props.
	 */
	public void loadArEffectAndPlay(final int faceUnityType, int maxFace, boolean punish, final int counts, int weight, int[] arIds, int source) {
		// The punishment flags are set before any download, even if a lookup below ends the
		// method.
		pkPunishing = punish;
		faceUnityBlocked = punish;
		final String[] urls = new String[arIds.length];
		final String[] paths = new String[arIds.length];
		for (int i = 0; i < arIds.length; i++) {
			com.alsania.domain.resource.Myotee ar = com.alsania.config.ResourceConfig.getMyoteeById(arIds[i]);
			// One unknown id, or one without a URL, cancels the whole effect before anything is
			// fetched.
			if (ar == null || TextUtils.isEmpty(ar.getUrl())) {
				return;
			}
			urls[i] = ar.getUrl();
		}
		// A one-element array is used as a counter the callbacks can change. It counts down to 0,
		// and the last download to finish posts all the paths together; with two ids, only the
		// second completion posts.
		final int[] left = {urls.length};
		for (int i = 0; i < urls.length; i++) {
			final int index = i;
			new FileDownloader(urls[i], ".zip", FileNameUtils.getFileName(urls[i]), PathConfig.magicFaceunityDir, new FileDownloader.DownloadCallback() {
				@Override
				public void onProgress(long current, long total) {
				}

				@Override
				public void onComplete(String path) {
					Utils.unzip(new File(path));
					// The unzipped folder is the download path up to ".zip".
					paths[index] = path.substring(0, path.indexOf(".zip"));
					if (--left[0] == 0) {
						// counts is in seconds and the event carries milliseconds: 5 becomes 5000.
						EventBus.getDefault().post(new StreamEvent(StreamEvent.StreamEventType.USE_FACE_UNITY_PROP,
								new EffectLoadRequest("", urls, paths, faceUnityType, 1), Integer.valueOf(counts * 1000)));
					}
				}
			}).start();
		}
	}

	public void dispatchRemoveAnimation(int type) {
		// Only type 2 lifts the punishment and the prop block.
		if (type == 2) {
			faceUnityBlocked = false;
			pkPunishing = false;
		}
	}

	/** Drops queued game messages whose key field matches one of the ids. */
	public void removeMatchingMessages(JSONArray ids, String key) {
		if (ids == null) {
			return;
		}
		// Walks backwards so that removing an entry does not skip the next one. Values are
		// compared as text, so id 7 matches "7".
		for (int i = pendingGameMessages.size() - 1; i >= 0; i--) {
			Object value = pendingGameMessages.get(i).opt(key);
			for (int j = 0; j < ids.length(); j++) {
				if (value != null && value.toString().equals(ids.optString(j))) {
					pendingGameMessages.remove(i);
					break;
				}
			}
		}
	}

	/** The game channel's other messages play over the room (RoomSvgaView) one at a time, in order: the next when the last has finished. */
	public void sendXmppMessage(final JSONObject json) {
		if (json != null) {
			runOnUiThread(() -> {
				pendingGameMessages.add(json);
				// Only a message that arrives in an empty queue is posted at once; the rest wait
				// for playPlatFormAnimationFinish to post the next.
				if (pendingGameMessages.size() == 1) {
					EventBus.getDefault().post(new IndexArgsEvent(0, json));
				}
			});
		}
	}

	/** A link of the room reports its state: type 2 the effects link, state 1 up, 0 down. */
	public void sendXmppState(int type, int state) {
		if (type == 2) {
			effectsLinkState = state;
		}
	}

	public void prepareGame() {
		gameMode = GameType.NONE;
	}

	/** A game link (showself://startGame/{code}, PULL_UP_GAME) takes the chest's game entry: the download, which AnchorGameDownloadDialog shows, then the game. */
	public void startGame(final int code) {
		String name = "";
		// The last resource with a matching code gives the name; with no match the name stays
		// empty.
		for (GameResourceBean game : ResourceConfig.getResourceListParsedByJson(GameResourceBean.class, "gameResources")) {
			name = game.code == code ? game.gameName : name;
		}
		if (gameDownload == null) {
			gameDownload = new AnchorGameDownloadDialog(this);
		}
		downloadingGame = code;
		// The game is entered only when onGameDownloaded sees this code's download finish and runs
		// this task.
		layoutReadyTask = () -> enterGame(code);
		gameDownload.showDownloadDialog(code, name);
	}

	/** The game download's progress (code, percent) shows in its dialog. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGameProgress(CodeArgsEvent event) {
		if (gameDownload != null) {
			// The args are the code as text and the percent as an Integer.
			gameDownload.updateProgress((String) event.args[0], (Integer) event.args[1], false);
		}
	}

	/** A game's download has ended (code, name, done): the dialog shows it done, and the game that startGame asked for is entered. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGameDownloaded(TaggedArgsEvent event) {
		if (gameDownload != null && (Boolean) event.args[2]) {
			gameDownload.updateProgress((String) event.args[0], 100, true);
			// Codes are compared as text. A finished download of another game updates the dialog
			// but enters nothing.
			if (String.valueOf(downloadingGame).equals(event.args[0])) {
				runOnLayoutReady();
			}
		}
	}

	public void enterGame(int code) {
		gameCode = code;
		// Whether this is the anchor's room decides the game type.
		gameMode = active ? GameType.ANCHOR_GAME : GameType.NORMAL_GAME;
		if (liveFragment != null) {
			liveFragment.setGameBackground(true, null);
		}
	}

	public void startPublishGame(String url) {
		mediaUrl = url;
	}

	public void stopPublishGame() {
		gameCode = 0;
		if (liveFragment != null) {
			liveFragment.clearGameBackground();
		}
	}

	public void appToCocoMaximize() {
		if (liveFragment != null) {
			liveFragment.clearGameBackground();
		}
	}

	public void appToCocosVoiceQueryText(String text) {
		showInputMessage(text);
	}

	/** A game message's animation has finished (message is its text): the next one queued plays. */
	public void playPlatFormAnimationFinish(String message) {
		for (int i = pendingGameMessages.size() - 1; i >= 0; i--) {
			// Messages are matched by their JSON text, and every equal copy is removed; then the
			// new head, if any, is posted.
			if (pendingGameMessages.get(i).toString().equals(message)) {
				pendingGameMessages.remove(i);
			}
		}
		if (!pendingGameMessages.isEmpty()) {
			EventBus.getDefault().post(new IndexArgsEvent(0, pendingGameMessages.get(0)));
		}
	}

	public void onMusicReset() {
	}

	public void onEnterBackground() {
		isMicOn = false;
	}

	public void onLeaveBackground() {
		isMicOn = true;
	}

	public void onSwitchChanged(boolean on) {
		if (liveFragment != null) {
			liveFragment.showTalkPanel(on);
		}
	}

	// ---- the anchor's live ----

	public void startLiveShow() {
		// Marks the room as the anchor's live and enters again, so the answer starts the stream.
		startLive = true;
		showStarted = true;
		isLiveStarted = true;
		requestEnterRoom();
	}

	/** The room's exit: the anchor's live ends on the stop screen; a viewer just leaves. */
	public void restartLive() {
		if (startLive) {
			Intent intent = new Intent(this, LiveStopActivity.class);
			intent.putExtra(EXTRA_ROOM_ID, roomId);
			intent.putExtra("isMaster", true);
			startActivity(intent);
		}
		exitRoom();
	}

	/** The chest's entry of the running game brings the game back. */
	public void pauseLiveShow() {
		if (liveFragment != null) {
			liveFragment.maximizeGame();
		}
	}

	public void switchLiveRoom() {
		// Switches the room's anchor view without a new room answer; the fragment redraws the
		// anchor info.
		active = !active;
		refreshFragment();
	}

	/** Seconds the room keeps the paid effect on: the combo countdown of the gift bar. */
	public void startRoomTimer(int seconds) {
		// Removes every pending hide so that only this one applies: with 3, the bottom bar hides
		// after 3000 ms.
		roomHandler.removeMessages(101);
		roomHandler.sendEmptyMessageDelayed(101, seconds * 1000L);
	}

	// --- audio-chat ---

	/** Private chat without leaving the room (HomeActivity posts SHOW_CHAT while the room is on top): the chat menu over the room, then the chat picked from it; the service desk has its own view. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onShowChat(com.alsania.show.event.ChatEvent event) {
		if (event.getType() != com.alsania.show.event.ChatEvent.ChatEventType.SHOW_CHAT || anchorInfo == null) {
			return;
		}
		final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// The menu gets the anchor as its owner, built from anchorInfo.
		com.alsania.domain.ShowInfo owner = new com.alsania.domain.ShowInfo();
		owner.setUid(anchorInfo.getAnchorUid());
		owner.setNickname(anchorInfo.getAnchorNickname());
		owner.setAvatar(anchorInfo.getAnchorAvatar());
		final com.alsania.ui.view.ChatMenuView menu = new com.alsania.ui.view.ChatMenuView(this, owner, roomId);
		menu.setOnChatItemSelectedInterface(member -> {
			menu.setVisibility(View.GONE);
			// A one-element array lets the close listener reach the view created after it.
			final View[] chat = new View[1];
			View.OnClickListener close = v -> {
				// Closing removes both the chat and the hidden menu.
				content.removeView(chat[0]);
				content.removeView(menu);
			};
			// The value checked is the member's level, which showPayDialog fills with the uid.
			chat[0] = com.alsania.provider.customerservice.CustomerServiceManager.isServiceUid(member.getLevel())
					? new com.alsania.ui.view.AudioChatView(this, member, close) : new com.alsania.ui.view.AudioShowChatView(this, member, close);
			content.addView(chat[0]);
		});
		content.addView(menu);
	}

	// ---- dialogs the room opens ----

	public void showReportDialog(int type, int uid, String note) {
		Intent intent = new Intent(this, ShowReportActivity.class);
		intent.putExtra("roomid", roomId);
		intent.putExtra("fuid", uid);
		intent.putExtra("nickname", note);
		startActivity(intent);
	}

	/** The user card's 私信: the private chat with that user over the room, as one picked from the chat menu (the card hands on its nickname as imageUrl, its avatar as title). */
	public void showPayDialog(int uid, String imageUrl, String title, String note) {
		com.alsania.domain.RoomMember member = new com.alsania.domain.RoomMember();
		member.setLevel(uid);
		member.setNickname(imageUrl);
		member.setAvatar(title);
		final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		final View[] chat = new View[1];
		// Closing removes only the chat, since no menu was added here.
		chat[0] = new com.alsania.ui.view.AudioShowChatView(this, member, v -> content.removeView(chat[0]));
		content.addView(chat[0]);
	}

	/** Follows (type 1) or unfollows (type 2) the user, as the search's follow does; the answer comes to refresh. */
	public void sendLoveGuide(int type, int uid) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("fuid", uid);
		map.put("type", type);
		// The answer goes to onFollowAnswer as task 10052.
		addTask(new ServiceRequest(TASK_FOLLOW, map), this, replyHandler);
	}

	public void requestSubscription(int relation, boolean showTip, boolean track) {
		followAnchor(relation, showTip, track);
	}

	public void openTrueLoveGroup() {
		if (active && anchorInfo != null) {
			// the anchor keeps his own group here: its name and its members
			new PopupDialog().showDialogWithStyle(this, new com.alsania.view.TrueLoveGroupAnchorView(this, anchorInfo).createView(), 1, Gravity.BOTTOM,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
		} else if (anchorInfo != null) {
			// Viewers get the guard page: the web address plus GuardRoomPath filled with the
			// anchor's uid and the app's version name.
			openWebPage(PreferenceUtils.getWebAddress(this)
					+ String.format(NetConfig.GuardRoomPath, anchorInfo.getAnchorUid(), Utils.getPackageInfo(this).versionName));
		}
	}

	/** The chest box: the room's functions and games (boxItems), in a panel at the bottom. */
	public void openTreasureBox() {
		// The box view is kept, but a new dialog is made each time; chestDialog holds the last one
		// for hidePopupWindow and for release.
		if (chestBox == null) {
			chestBox = new ChestBoxDialog(this);
		}
		chestDialog = new PopupDialog();
		chestDialog.showDialogWithStyle(this, chestBox.createView(), 1, Gravity.BOTTOM,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog_transparent);
	}

	/** The chest box's items come from the room config's chest resource (chest_rs_url): "items" in its data. */
	private void loadChestItems() {
		if (TextUtils.isEmpty(roomConfig.getChestRsUrl())) {
			return;
		}
		new BaseHttpRequest(roomConfig.getChestRsUrl(), new com.alsania.http.RequestParams(), new com.alsania.http.ResponseParser(1), this)
				.executeGet(new RequestListener() {
					@Override
					public void onRequestFinish(BaseHttpRequest request, Object result) {
						JSONObject data = result instanceof JSONObject ? ((JSONObject) result).optJSONObject("data") : null;
						// Missing data or a missing items array keeps the current boxItems.
						ArrayList<BoxItemBean> items = data == null || data.optJSONArray("items") == null ? null
								: JsonUtil.fromJson(data.optJSONArray("items").toString(), ArrayList.class, BoxItemBean.class);
						if (items != null) {
							boxItems = items;
						}
					}
				});
	}

	/**
	 * The anchor's 解禁: the users kicked out of the room and those muted in it (JieJinView), at the
	 * room's bottom on a ground that a tap hides. Its pages are the room's own fragments, so it
	 * stands in the room's views; their lists load once the pages are in (the next layout).
	 */
	public void showUnbanDialog() {
		// Built once and added over the content; later calls only show it again.
		if (unbanPanel == null) {
			unbanLists = new com.alsania.view.JieJinView(this);
			unbanLists.setup(this, this);
			unbanLists.setClickable(true);
			unbanPanel = new FrameLayout(this);
			// A tap on the ground outside the lists hides the panel. The lists are clickable, so
			// taps on them never reach the ground.
			unbanPanel.setOnClickListener(v -> v.setVisibility(View.GONE));
			unbanPanel.addView(unbanLists, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			addContentView(unbanPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		unbanPanel.setVisibility(View.VISIBLE);
		unbanPanel.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed at once, so the lists load once per show; anchorInfo
				// must be set by then.
				unbanPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				unbanLists.refreshFragments(anchorInfo.getAnchorUid());
			}
		});
	}

	public void showPlaneGift() {
		showGiftPanel(GiftPanel.currentGiftType);
	}

	public void showRankPopup() {
		Intent intent = new Intent(this, GiftPackActivity.class);
		intent.putExtra("roomid", roomId);
		// 0 when the room has no anchor info yet.
		intent.putExtra("anchor_uid", anchorInfo == null ? 0 : anchorInfo.getAnchorUid());
		startActivity(intent);
	}

	/** The lyric panel's 音乐: the music mode panel at the bottom of the room. */
	public void showLuckyPanel() {
		// Added at the bottom once and reused afterwards.
		if (musicModeView == null) {
			musicModeView = new MusicModeView(this);
			addContentView(musicModeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		musicModeView.setVisibility(View.VISIBLE);
	}

	public void hideLuckyPanel() {
		if (musicModeView != null) {
			musicModeView.setVisibility(View.GONE);
		}
	}

	public void showBubbleLevelTip() {
		showPrompt(getString(R.string.room_bubble_level_tip));
	}

	// ---- leaving ----

	/** The push screen's stream is up: the anchor's wait has ended and the room is live. */
	public void notifyLiveEnded() {
		isLiveStarted = true;
	}

	public void exitRoom() {
		// The flags are set before finish, so refresh ignores replies that arrive while the room
		// closes.
		exiting = true;
		shouldExit = true;
		finish();
	}

	public void releaseRoomResources() {
		stopMusic();
		if (chestBox != null) {
			// chestDialog always exists once chestBox does, since openTreasureBox creates both.
			chestDialog.dismiss();
			chestBox.unregister();
			chestBox = null;
		}
		if (halfPoster != null) {
			halfPoster.release();
			halfPoster = null;
		}
		// Pending bar hides, red packet ranks and task replies are dropped, so none of them reach
		// released views.
		roomHandler.removeCallbacksAndMessages(null);
		replyHandler.removeCallbacksAndMessages(null);
		if (flyScreen != null) {
			flyScreen.release();
			flyScreen = null;
		}
		if (playerView != null) {
			playerView.pausePlayback();
			playerView.release();
			playerView = null;
		}
		if (beautyController != null) {
			beautyController.unregister();
			beautyController = null;
		}
		if (roomConnector != null) {
			roomConnector.disconnect();
			roomConnector.cleanup();
			roomConnector = null;
		}
		if (gameConnection != null) {
			gameConnection.destroy();
			gameConnection = null;
		}
		if (giftController != null) {
			// bannerController is cleared too, since it is the same panel.
			giftController.onDestroy();
			giftController = null;
			bannerController = null;
		}
	}
}
