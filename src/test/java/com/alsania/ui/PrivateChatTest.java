package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alsania.domain.RoomInfo;
import com.alsania.domain.UserInfo;
import com.alsania.provider.ChatMessageDao;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.XmppConnectionManager;
import com.leisi.ui.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;
import standin.server.StandIns;

/** Private chat: a text sent in ChatActivity reaches the other user over XMPP, is kept in the message database and shown when the chat opens again. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		HomeActivityTest.startServers(); // logIn works on the state it holds
		state = StandIns.start();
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

	@Test
	public void aSentTextIsStoredAndShownAgain() throws Exception {
		int peer = state.addUser("chat-peer", "pw", "聊友").uid;
		HomeActivityTest.logIn("chat-me");
		UserInfo user = PreferenceUtils.loadUser(ShowSelfApp.getAppContext());
		int me = user.getUid();
		// what a real login keeps: the XMPP host and port of the login answer, and the account's password
		user.setServerHost(state.xmppHost);
		user.setServerPort(state.xmppPort);
		UserLoginPrefs.getInstance().setLoginType(0);
		UserLoginPrefs.getInstance().setAccount(0, "chat-me", "pw");
		XmppConnectionManager.getInstance().disconnect(); // as a log-out does: drop an earlier test's connection

		ChatActivity chat = openChat(peer);
		EditText input = (EditText) chat.findViewById(R.id.et_chat_context);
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

		ChatActivity again = openChat(peer);
		assertTrue(HomeActivityTest.idleUntil(
				() -> HomeActivityTest.findText(again.getWindow().getDecorView(), "你好，今晚一起听歌") != null));
	}
}
