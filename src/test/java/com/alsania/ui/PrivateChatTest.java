package com.alsania.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.config.ResourceConfig;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.UserInfo;
import com.alsania.provider.ChatMessageDao;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.XmppConnectionManager;
import com.alsania.utils.audio.AudioPlayer;
import com.alsania.utils.emoji.EmojiCache;
import com.leisi.ui.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import standin.server.State;
import standin.server.StandIns;

/** Private chat: a text, an emoji or a voice message sent in ChatActivity reaches the other user over XMPP and is kept in the message database; the service chat likewise. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	private static ChatActivity openChat(int peer) {
		Intent intent = new Intent(ShowSelfApp.getAppContext(), ChatActivity.class);
		intent.putExtra("fuid", peer);
		intent.putExtra("favatar", "");
		intent.putExtra("fnickname", "聊友");
		intent.putExtra("f_gender", 1);
		intent.putExtra("isOfficial", "0");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// the input is wired once the first history page has loaded
		assertTrue(HomeActivityTest.idleUntil(() -> chat.findViewById(R.id.btn_chat_send).hasOnClickListeners()));
		return chat;
	}

	/** Logs the account in as a real login does and returns its uid. */
	static int logIn(String account) throws Exception {
		HomeActivityTest.logIn(account);
		UserInfo user = PreferenceUtils.loadUser(ShowSelfApp.getAppContext());
		// what a real login keeps: the XMPP host and port of the login answer, and the account's password
		user.setServerHost(StandIns.state().xmppHost);
		user.setServerPort(StandIns.state().xmppPort);
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		UserLoginPrefs.getInstance().setLoginType(0);
		UserLoginPrefs.getInstance().setAccount(0, account, "pw");
		XmppConnectionManager.getInstance().disconnect(); // as a log-out does: drop an earlier test's connection
		return user.getUid();
	}

	/** The server's resource data holds these constants (key, value, ...); the app loads them as at start-up. */
	static void serverConstants(String... keyValues) {
		StringBuilder constants = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			constants.append(i == 0 ? "" : ",").append("{\"key\":\"").append(keyValues[i]).append("\",\"value\":\"")
					.append(keyValues[i + 1]).append("\"}");
		}
		state.resourceVersion++;
		state.resourceData = "{\"version\":" + state.resourceVersion + ",\"dataLists\":{\"constants\":[" + constants + "]}}";
		boolean[] loaded = {false};
		ResourceConfig.getResourceProvider().getRsData(state.resourceVersion, 0, () -> loaded[0] = true);
		assertTrue(HomeActivityTest.idleUntil(() -> loaded[0]));
	}

	@Test
	public void aSentTextIsStoredAndShownAgain() throws Exception {
		int peer = state.addUser("chat-peer", "pw", "聊友").uid;
		int me = logIn("chat-me");
		ChatActivity chat = openChat(peer);
		// the chat's login is in (the title turns to the peer's name) before the service that takes the server's
		// answers starts: the login's notice and the answer to its ping, handed to the chat's receiver before
		// the main looper runs, would trip Robolectric's finished check
		assertTrue(HomeActivityTest.idleUntil(() -> "聊友".equals(((TextView) chat.findViewById(R.id.tv_nav_title)).getText().toString())));
		Robolectric.buildService(ShowselfService.class).create(); // as the app starts it
		EditText input = (EditText) chat.findViewById(R.id.et_chat_context);
		assertTrue(input.getWidth() > chat.getWindow().getDecorView().getWidth() / 3); // room to type in beside 发送 and 添加
		input.setText("   ");
		chat.findViewById(R.id.btn_chat_send).performClick();
		input.setText("你好，今晚一起听歌");
		chat.findViewById(R.id.btn_chat_send).performClick();

		List<RoomInfo> stored = new ChatMessageDao().queryMessages(me, peer, 0, 10);
		assertEquals(1, stored.size());
		assertEquals("你好，今晚一起听歌", stored.get(0).getName());
		// the peer is offline: the XMPP stand-in keeps the text for it
		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return String.valueOf(state.offline.get(peer)).contains("你好，今晚一起听歌");
			}
		}));
		// the server's answer marks it sent (3), so it is not sent again
		String id = stored.get(0).getTitle();
		assertTrue(HomeActivityTest.idleUntil(() -> new ChatMessageDao().getMessageState(id) == 3));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
		Thread.sleep(500);
		synchronized (state) {
			assertEquals(1, state.offline.get(peer).stream().filter(kept -> kept.contains("你好，今晚一起听歌")).count());
		}

		ChatActivity again = openChat(peer);
		assertTrue(HomeActivityTest.idleUntil(
				() -> HomeActivityTest.findText(again.getWindow().getDecorView(), "你好，今晚一起听歌") != null));
	}

	@Test
	public void aReceivedGiftInvitationShowsItsText() throws Exception {
		int peer = state.addUser("invite-peer", "pw", "邀礼人").uid;
		int me = logIn("invite-me");
		long now = System.currentTimeMillis() / 1000;
		// a type 20 message: the peer's words beside a button to send a gift
		new ChatMessageDao().insertMessage(new RoomInfo(peer, me, "送我一朵花吧", 20, 3, now, me, "", 0, 0, "", 0, 0, "", "", 1, "邀礼人"));

		ChatActivity chat = openChat(peer);
		assertTrue(HomeActivityTest.idleUntil(
				() -> HomeActivityTest.findText(chat.getWindow().getDecorView(), "送我一朵花吧") != null));
	}

	@Test
	public void aReportOnThePeerIsKeptOnTheServer() throws Exception {
		int peer = state.addUser("report-peer", "pw", "被举报者").uid;
		int me = logIn("report-me");
		ChatActivity chat = openChat(peer);
		chat.findViewById(R.id.btn_nav_right_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_more_dialog_report).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return state.userReports.contains(me + ":" + peer + ":");
			}
		}));
	}

	/** Back while the emoji panel shows closes the panel only; the chat stays open. */
	@Test
	public void backWithTheEmojiPanelOpenOnlyClosesThePanel() throws Exception {
		int peer = state.addUser("back-peer", "pw", "返回友").uid;
		logIn("back-me");
		ChatActivity chat = openChat(peer);
		chat.findViewById(R.id.bt_chat_emoji).performClick();
		View panel = chat.findViewById(R.id.emoji_view);
		assertTrue(panel.isShown());
		chat.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		chat.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(!panel.isShown() && !chat.isFinishing());
	}

	@Test
	public void anEmojiPickedFromThePanelIsSent() throws Exception {
		// the emoji the server offers, with its picture (a one-pixel GIF)
		synchronized (state) {
			state.downloads.put("emoji/smile.gif", Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
			state.emojis.put("[微笑]", "emoji/smile.gif");
		}
		int peer = state.addUser("emoji-peer", "pw", "表情友").uid;
		int me = logIn("emoji-me");
		// the resource data names the emoji list; home loads it
		serverConstants("enmojiJsonUrl", StandIns.httpBase() + "/v2/emoji");
		EmojiCache.loadEmojiList(ShowSelfApp.getAppContext());
		assertTrue(HomeActivityTest.idleUntil(() -> EmojiCache.staticUrls.containsKey("[微笑]")));

		ChatActivity chat = openChat(peer);
		chat.findViewById(R.id.bt_chat_emoji).performClick();
		View panel = chat.findViewById(R.id.emoji_view);
		assertTrue(panel.isShown());
		assertTrue(HomeActivityTest.idleUntil(() -> panel.findViewById(R.id.iv_emoji) != null));
		panel.findViewById(R.id.iv_emoji).performClick();
		EditText input = (EditText) chat.findViewById(R.id.et_chat_context);
		assertEquals("[微笑]", input.getText().toString());
		chat.findViewById(R.id.btn_chat_send).performClick();

		assertEquals("[微笑]", new ChatMessageDao().queryMessages(me, peer, 0, 10).get(0).getName());
		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return String.valueOf(state.offline.get(peer)).contains("[微笑]");
			}
		}));
	}

	@Test
	public void aGiftPickedFromThePanelIsPaidForAndSent() throws Exception {
		int peer = state.addUser("gift-peer", "pw", "收礼人").uid;
		logIn("gift-me");
		State.User me = state.findUser("gift-me");
		synchronized (state) {
			me.money = 777;
		}
		ChatActivity chat = openChat(peer);
		chat.findViewById(R.id.iv_chat_send_gift).performClick();
		View panel = chat.findViewById(R.id.rl_gift);
		assertTrue(HomeActivityTest.idleUntil(panel::isShown));
		assertEquals("777", ((TextView) chat.findViewById(R.id.tv_show_gift_money)).getText().toString());

		View page = chat.findViewById(R.id.vp_show_gift_scroll);
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(page, "玫瑰") != null));
		View send = chat.findViewById(R.id.bt_show_send_bt); // the bar in one row: balance and count beside 赠送
		assertTrue(chat.findViewById(R.id.tv_show_gift_money).getTop() == send.getTop() && chat.findViewById(R.id.rl_gift_changeP).getTop() == send.getTop());
		View rose = HomeActivityTest.findText(page, "玫瑰");
		while (rose.getId() != R.id.ll_show_gift) {
			rose = (View) rose.getParent();
		}
		rose.performClick();
		Thread.sleep(600); // the panel drops taps closer than half a second to the last one
		chat.findViewById(R.id.bt_show_send_bt).performClick();
		// one rose (the first count template) at its shelf price; the peer hears of it
		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return String.valueOf(state.offline.get(peer)).contains("玫瑰");
			}
		}));
		synchronized (state) {
			assertEquals(767, me.money);
		}
	}

	@Test
	public void aGiftGivenFromTheBackpackLeavesTheRestInItsTab() throws Exception {
		int peer = state.addUser("pack-peer", "pw", "背包收礼人").uid;
		int me = logIn("pack-me");
		synchronized (state) {
			state.backpacks.put(me, new java.util.LinkedHashMap<>(java.util.Map.of(101, 2)));
		}
		ChatActivity chat = openChat(peer);
		View rose = backpackGift(chat, "玫瑰");
		assertEquals("2", ((TextView) rose.findViewById(R.id.tv_show_gift_count)).getText().toString());
		Thread.sleep(600); // the panel drops taps closer than half a second to the last one
		rose.performClick();
		Thread.sleep(600);
		chat.findViewById(R.id.bt_show_send_bt).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return String.valueOf(state.offline.get(peer)).contains("玫瑰");
			}
		}));
		// the tab holds the one rose left
		Thread.sleep(600);
		assertEquals("1", ((TextView) backpackGift(chat, "玫瑰").findViewById(R.id.tv_show_gift_count)).getText().toString());
	}

	/** Opens the chat's gift panel on its 背包 tab and returns the named gift's cell there. */
	private static View backpackGift(ChatActivity chat, String name) throws Exception {
		chat.findViewById(R.id.iv_chat_send_gift).performClick();
		View panel = chat.findViewById(R.id.rl_gift);
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(panel, "背包") != null));
		Thread.sleep(600);
		HomeActivityTest.findText(panel, "背包").performClick();
		View page = chat.findViewById(R.id.vp_show_gift_scroll);
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(page, name) != null));
		View cell = HomeActivityTest.findText(page, name);
		while (cell.getId() != R.id.ll_show_gift) {
			cell = (View) cell.getParent();
		}
		return cell;
	}

	/** The app starts anew with the screen in front: its store reads the logged-in user, and the service's notice poll hands it the limits and the privilege texts. */
	static void startAnewAndPoll(Class<?> front) {
		org.robolectric.util.ReflectionHelpers.setStaticField(com.alsania.provider.FoxMessageDao.class, "instance", null);
		UserInfo user = PreferenceUtils.loadUser(ShowSelfApp.getAppContext());
		user.setToken(user.getAccessToken()); // as the login answer gives it, which the service polls with
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = new android.content.ComponentName(ShowSelfApp.getAppContext(), front);
		org.robolectric.Shadows.shadowOf(ShowSelfApp.getAppContext().getSystemService(android.app.ActivityManager.class))
				.setTasks(java.util.Collections.singletonList(task));
		Robolectric.buildService(ShowselfService.class).create();
		assertTrue(HomeActivityTest.idleUntil(() -> noticePolls() >= 1));
	}

	/** How many of the service's notice polls have been answered: each ends with notificationAction. */
	static long noticePolls() {
		return shadowOf(ShowSelfApp.getInstance()).getBroadcastIntents().stream()
				.filter(i -> com.alsania.utils.PathConfig.notificationAction.equals(i.getAction())).count();
	}

	@Test
	public void aTextPastTheLimitWithoutVipOffersTheVipPage() throws Exception {
		int peer = state.addUser("limit-peer", "pw", "聊友").uid;
		int me = logIn("limit-me");
		synchronized (state) {
			state.user(me).vipLimits.put(4, 1); // one text a peer without VIP
		}
		startAnewAndPoll(ChatActivity.class);

		ChatActivity chat = openChat(peer);
		// the app coming to the front polls again; its answer, which sets the uses, is in before the first text
		assertTrue(HomeActivityTest.idleUntil(() -> noticePolls() >= 2));
		EditText input = (EditText) chat.findViewById(R.id.et_chat_context);
		input.setText("你好");
		chat.findViewById(R.id.btn_chat_send).performClick();
		input.setText("在吗");
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals(1, new ChatMessageDao().queryMessages(me, peer, 0, 10).size());
		android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// the text the poll handed the app for this prompt
		assertTrue(HomeActivityTest.findText(prompt.getWindow().getDecorView(), state.privilegeTexts.get(0)[4]) != null);
		assertEquals(chat.getString(R.string.have_card), ((TextView) prompt.findViewById(R.id.btn_custom_notice_dialog_right)).getText().toString());
		Thread.sleep(600);
		prompt.findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		assertEquals(VIPActivity.class.getName(), org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
	}

	/** The device's microphone: what the recorder takes down lands in its output file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		static final byte[] SOUND = "a recorded voice".getBytes();

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), SOUND);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aVoiceMessageIsRecordedUploadedSentAndPlayed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// to the media player every sound lasts three seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		int peer = state.addUser("voice-peer", "pw", "听众").uid;
		int me = logIn("voice-me");
		ChatActivity chat = openChat(peer);
		chat.findViewById(R.id.btn_chat_audio).performClick();
		View talk = chat.findViewById(R.id.btn_chat_audio_btn);
		assertTrue(talk.isShown());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1600); // a take of 1.5 s or less is dropped
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		// uploaded, then sent as a voice message (type 3) with the uploaded file's address and length
		ChatMessageDao store = new ChatMessageDao();
		assertTrue(HomeActivityTest.idleUntil(() -> !store.queryMessages(me, peer, 0, 1).isEmpty()));
		RoomInfo voice = store.queryMessages(me, peer, 0, 1).get(0);
		assertEquals(3, voice.getType());
		assertEquals(3, voice.getCount());
		synchronized (state) {
			assertArrayEquals(Microphone.SOUND, state.downloads.get(voice.getUrl().substring(StandIns.httpBase().length() + 1)));
		}
		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return String.valueOf(state.offline.get(peer)).replace("\\/", "/").contains(voice.getUrl());
			}
		}));

		ListView messages = (ListView) chat.findViewById(R.id.lv_chat_context);
		assertTrue(HomeActivityTest.idleUntil(() -> messages.getChildCount() == 1));
		android.media.AudioManager audio = chat.getSystemService(android.media.AudioManager.class);
		audio.setRingerMode(android.media.AudioManager.RINGER_MODE_SILENT); // the phone is silenced
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 3, 0);
		messages.getChildAt(0).findViewById(R.id.ll_chat_me_auido_player).performClick(); // played at the earpiece, as set by default
		assertTrue(HomeActivityTest.idleUntil(() -> AudioPlayer.getInstance().isPlaying()));
		assertEquals(android.media.AudioManager.MODE_IN_CALL, audio.getMode());
		messages.getChildAt(0).findViewById(R.id.ll_chat_me_auido_player).performClick(); // stopped
		assertFalse(AudioPlayer.getInstance().isPlaying());
		assertEquals(android.media.AudioManager.MODE_NORMAL, audio.getMode());
		assertEquals(android.media.AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(3, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theServiceChatReachesTheServiceDeskAndKeepsItsHistory() throws Exception {
		State.User desk = state.addUser("service-desk-1", "pw", "");
		logIn("service-chat-me");
		serverConstants("user.customer.service.uid.min", String.valueOf(desk.uid), "user.customer.service.uid.max",
				String.valueOf(desk.uid), "user.customer.service.nickname", "官方客服");
		Intent intent = new Intent(ShowSelfApp.getAppContext(), ChatServiceCenterActivity.class).putExtra("fuid", desk.uid);
		ChatServiceCenterActivity chat = Robolectric.buildActivity(ChatServiceCenterActivity.class, intent).setup().get();
		assertTrue(HomeActivityTest.idleUntil(() -> chat.findViewById(R.id.btn_chat_send).hasOnClickListeners()));
		assertTrue(HomeActivityTest.idleUntil(() -> "官方客服".equals(((TextView) chat.findViewById(R.id.tv_nav_title)).getText().toString())));
		assertTrue(chat.findViewById(R.id.et_chat_context).getWidth() > chat.getWindow().getDecorView().getWidth() / 3); // room to type in
		((EditText) chat.findViewById(R.id.et_chat_context)).setText("充值没有到账");
		chat.findViewById(R.id.btn_chat_send).performClick();

		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return String.valueOf(state.offline.get(desk.uid)).contains("充值没有到账");
			}
		}));
		ChatServiceCenterActivity again = Robolectric.buildActivity(ChatServiceCenterActivity.class, intent).setup().get();
		assertTrue(HomeActivityTest.idleUntil(
				() -> HomeActivityTest.findText(again.getWindow().getDecorView(), "充值没有到账") != null));
	}
}
