package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.domain.RoomInfo;
import com.alsania.domain.RoomMember;
import com.alsania.domain.UserInfo;
import com.alsania.provider.ChatMessageDao;
import com.alsania.show.event.ChatEvent;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.view.AudioChatView;
import com.alsania.ui.view.AudioShowChatView;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.State;
import standin.server.StandIns;

/** Private chat without leaving the live room: the chat menu over the room, and a chat picked from it. */
@RunWith(RobolectricTestRunner.class)
public class RoomPrivateChatTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		LiveRoomTest.startServers(); // enter works on the state it holds
		PrivateChatTest.startServers(); // and serverConstants on the same
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void aChatPickedFromTheMenuInTheRoomReachesThePeer() throws Exception {
		State.Room r = state.addRoom(state.addUser("rpc-anchor", "pw", "房主").uid, "", 1);
		State.User peer = state.addUser("rpc-peer", "pw", "老朋友");
		int me = enter("rpc-me", r);
		// an earlier conversation with the peer, as the chat store keeps it
		new ChatMessageDao().saveConversation(new RoomMember(peer.uid, me, "好久不见", 1, 0, System.currentTimeMillis() / 1000, me,
				"", 0, "老朋友", 0, peer.uid), false);

		View chat = pickFromChatMenu(entered, "老朋友");
		assertTrue(chat instanceof AudioShowChatView);
		assertTrue(chat.findViewById(R.id.et_chat_context).getWidth() > chat.getWidth() / 3); // room to type in
		((EditText) chat.findViewById(R.id.et_chat_context)).setText("在房间里说句悄悄话");
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("在房间里说句悄悄话", new ChatMessageDao().queryMessages(me, peer.uid, 0, 1).get(0).getName());
		assertTrue(HomeActivityTest.idleUntil(() -> offlineFor(peer.uid, "在房间里说句悄悄话")));
	}

	@Test
	public void aGiftIsSentFromThePrivateChatOpenedByTheCardsPrivateMessage() throws Exception {
		State.User anchor = state.addUser("rpc-anchor3", "pw", "房主三");
		enter("rpc-me3", state.addRoom(anchor.uid, "", 1));
		State.User me = state.findUser("rpc-me3");
		synchronized (state) {
			me.money = 300;
		}
		Thread.sleep(600);
		entered.findViewById(R.id.iv_anchor_avatar).performClick();
		// the card's buttons are wired once its profile is in
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_sixin) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_sixin).hasOnClickListeners()));
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sixin).performClick();
		ViewGroup content = (ViewGroup) entered.findViewById(android.R.id.content);
		View chat = content.getChildAt(content.getChildCount() - 1);
		assertTrue(chat instanceof AudioShowChatView);
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(chat, "房主三") != null)); // the chat's title
		// the chat's buttons are wired once its history is in
		assertTrue(HomeActivityTest.idleUntil(() -> chat.findViewById(R.id.iv_chat_send_gift).hasOnClickListeners()));
		chat.findViewById(R.id.iv_chat_send_gift).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(chat, "玫瑰") != null));
		View rose = HomeActivityTest.findText(chat, "玫瑰");
		while (rose.getId() != R.id.ll_show_gift) {
			rose = (View) rose.getParent();
		}
		Thread.sleep(600); // a tap within 500 ms of the last is taken as a repeat (Utils.isFastClick)
		rose.performClick();
		Thread.sleep(600);
		chat.findViewById(R.id.bt_show_send_bt).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> offlineFor(anchor.uid, "玫瑰")));
		synchronized (state) {
			assertEquals(290, me.money);
		}
	}

	/** The chat notice tapped while the room is on top (HomeActivity's openChatMenu), then the conversation named so picked from the menu: the chat view it opens over the room. */
	private static View pickFromChatMenu(AudioShowActivity room, String name) {
		EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.SHOW_CHAT, 0));
		View root = room.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, name) != null));
		assertTrue(HomeActivityTest.findText(root, room.anchorInfo.getAnchorNickname()) != null); // the anchor's row, pinned on top
		View row = HomeActivityTest.findText(root, name);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView menu = (ListView) row.getParent();
		menu.performItemClick(row, menu.getPositionForView(row), 0);
		ViewGroup content = (ViewGroup) room.findViewById(android.R.id.content);
		View chat = content.getChildAt(content.getChildCount() - 1);
		// the input is wired once the first history page has loaded
		assertTrue(HomeActivityTest.idleUntil(() -> chat.findViewById(R.id.btn_chat_send).hasOnClickListeners()));
		return chat;
	}

	/** Enters the room as the account and keeps the chat server of the login's answer, as a real login does; returns the uid. */
	private static int enter(String account, State.Room room) throws Exception {
		AudioShowActivity shown = LiveRoomTest.enter(account, room);
		UserInfo user = PreferenceUtils.loadUser(shown);
		user.setServerHost(state.xmppHost);
		user.setServerPort(state.xmppPort);
		com.alsania.utils.XmppConnectionManager.getInstance().disconnect(); // as a log-out does: drop an earlier test's connection
		entered = shown;
		return user.getUid();
	}

	private static AudioShowActivity entered;

	private static boolean offlineFor(int uid, String text) {
		synchronized (state) {
			return String.valueOf(state.offline.get(uid)).contains(text);
		}
	}

	@Test
	public void theServiceDeskPickedFromTheMenuInTheRoomGetsItsOwnChat() throws Exception {
		State.User desk = state.addUser("rpc-desk", "pw", "");
		State.Room r = state.addRoom(state.addUser("rpc-anchor2", "pw", "房主二").uid, "", 1);
		PrivateChatTest.serverConstants("user.customer.service.uid.min", String.valueOf(desk.uid), "user.customer.service.uid.max",
				String.valueOf(desk.uid), "user.customer.service.nickname", "房间客服");
		int me = enter("rpc-me2", r);
		new ChatMessageDao().saveConversation(new RoomMember(desk.uid, me, "您好", 1, 0, System.currentTimeMillis() / 1000, me,
				"", 0, "", 0, desk.uid), false);

		View chat = pickFromChatMenu(entered, "房间客服");
		assertTrue(chat instanceof AudioChatView);
		assertTrue(chat.findViewById(R.id.et_chat_context).getWidth() > chat.getWidth() / 3); // room to type in
		((EditText) chat.findViewById(R.id.et_chat_context)).setText("礼物没有到账");
		chat.findViewById(R.id.btn_chat_send).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> offlineFor(desk.uid, "礼物没有到账")));
	}

	@Test
	public void olderMessagesLoadedAtTheTopJoinTheChatListOnTheUiThread() throws Exception {
		State.Room r = state.addRoom(state.addUser("rpc-anchor4", "pw", "房主四").uid, "", 1);
		State.User peer = state.addUser("rpc-peer4", "pw", "话多的人");
		int me = enter("rpc-me4", r);
		long now = System.currentTimeMillis() / 1000;
		ChatMessageDao store = new ChatMessageDao();
		for (int i = 0; i < 25; i++) {
			store.insertMessage(new RoomInfo(peer.uid, me, "第" + i + "句", 1, 0, now - 25 + i, me, "", 0, 0, "", 0, 0, "", "", i + 1, "话多的人"));
		}
		store.saveConversation(new RoomMember(peer.uid, me, "第24句", 1, 0, now, me, "", 0, "话多的人", 0, peer.uid), false);

		View chat = pickFromChatMenu(entered, "话多的人");
		ListView list = chat.findViewById(R.id.lv_chat_context);
		int shown = list.getAdapter().getCount();
		// the user drags the chat down to its top: the older messages load
		AbsListView.OnScrollListener scrolling = ReflectionHelpers.getField(list, "mOnScrollListener");
		scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scrolling.onScroll(list, 0, 1, shown);
		((Thread) ReflectionHelpers.getField(chat, "loadThread")).join(5000);
		// the list the adapter reads is left alone until the UI thread adds the page
		assertEquals(shown, list.getAdapter().getCount());
		assertTrue(HomeActivityTest.idleUntil(() -> list.getAdapter().getCount() == shown + 5));
	}
}
