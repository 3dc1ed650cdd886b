/*
 * Tests the chat menu and the message box against the server StandIns starts. An offline XMPP chat
 * message arrives when ShowselfService is created and is listed with an unread count until the
 * conversation is opened. The conversation is then deleted along with its stored messages. Praises
 * and comments on one's own photos, held by the server, show a count until seen, and system
 * notices are listed. Conversations are seeded in the local ChatMessageDao as well as on the
 * server, and checks read both. rowOf and shownTexts walk the view tree of a list row.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.RoomInfo;
import com.alsania.provider.ChatMessageDao;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.ChatMenuActivity;
import com.alsania.ui.notificationbox.DiscussNotificationAcitvity;
import com.alsania.ui.notificationbox.PariseNotificationActivity;
import com.alsania.utils.MessageFormatter;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.State;
import standin.server.StandIns;

/** The chat menu: conversations with their unread counts, read and deleted; the message box's praises and comments from the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenuTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void aMessageReceivedOverXmppIsListedUnreadUntilItIsRead() throws Exception {
		// The uid comes back as an int and is used as my side of each stored message.
		int me = PrivateChatTest.logIn("menu-me");
		// the app then restarts and reads the user back
		Field cached = PreferenceUtils.class.getDeclaredField("cachedUser");
		// The field is private and static, so it is opened by reflection and set with a null
		// target.
		cached.setAccessible(true);
		cached.set(null, null);

		// what I sent the peer earlier has reached it; its reply waits on the server while I am away
		State.User peer = state.addUser("menu-peer", "pw", "来信人");
		// Seconds, not milliseconds. My earlier message is stamped a minute before the reply.
		long now = System.currentTimeMillis() / 1000;
		ChatMessageDao store = new ChatMessageDao();
		// The RoomInfo arguments are positional. In my message the sender is me, and in the reply
		// below it is the peer's uid.
		store.insertMessage(new RoomInfo(me, peer.uid, "在吗", 1, 3, now - 60, me, "", 0, 0, "", 0, 0, "", "", 1, "menu-me"));
		RoomInfo reply = new RoomInfo(peer.uid, me, "晚上好", 1, 0, now, peer.uid, "", 0, 0, "", 0, 0, "", "", 7, "来信人");
		// The body is escaped for the XML stanza. & is replaced first so the &lt; entities made
		// after it are not escaped again.
		String body = MessageFormatter.buildMessage(reply, "来信人", 0).replace("&", "&amp;").replace("<", "&lt;");
		state.keepOffline(me, "<message type=\"chat\" from=\"" + peer.uid + "@127.0.0.1/app\" to=\"%TO%\" id=\"m1\"><body>"
				+ body + "</body></message>");

		// Only built, not set up, so the service can take in the message before the menu first
		// loads.
		ActivityController<ChatMenuActivity> menu = Robolectric.buildActivity(ChatMenuActivity.class);
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(ShowSelfApp.getAppContext(), ChatMenuActivity.class);
		// Reports the chat menu as the top activity of the only running task while the message
		// arrives.
		shadowOf(ShowSelfApp.getAppContext().getSystemService(ActivityManager.class)).setTasks(java.util.Collections.singletonList(front));
		// Creating the service is what brings the waiting message in. The local unread count is
		// then polled until it reaches 1.
		Robolectric.buildService(ShowselfService.class).create();
		assertTrue(HomeActivityTest.idleUntil(() -> store.getUnreadCount(me, peer.uid) == 1));
		// the reply tells that the peer has read my message
		assertEquals(1, store.queryMessages(me, peer.uid, 1, 1).get(0).getStatus());

		menu.setup();
		View root = menu.get().getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "来信人") != null));
		View row = rowOf(HomeActivityTest.findText(root, "来信人"));
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_chat_notification_num)).getText().toString());

		ListView list = (ListView) menu.get().findViewById(R.id.lv_system_notification);
		// Clicking by list position goes through the list's item click listener, as a tap on the
		// row would.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent opened = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(peer.uid, opened.getIntExtra("fuid", 0));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.lv_chat_context);
		assertTrue(HomeActivityTest.idleUntil(() -> messages.getCount() == 2));
		// Index 1 is the reply, the later of the two messages.
		assertEquals("晚上好", ((RoomInfo) messages.getItemAtPosition(1)).getName());
		// the received row shows its text, nothing of my rows' or the other kinds' parts
		assertEquals(java.util.Arrays.asList("晚上好"), shownTexts(messages.getChildAt(1 - messages.getFirstVisiblePosition())));

		// Cycles the menu back to the front. The unread badge must then be hidden, and the row
		// must show the last message.
		menu.pause().stop().restart().start().resume();
		assertTrue(HomeActivityTest.idleUntil(() -> rowOf(HomeActivityTest.findText(root, "来信人"))
				.findViewById(R.id.tv_chat_notification_num).getVisibility() == View.GONE));
		assertNotNull(HomeActivityTest.findText(root, "晚上好"));

		// deleted from the menu, with its messages
		HomeActivityTest.findText(rowOf(HomeActivityTest.findText(root, "来信人")), "删除").performClick();
		// Deleting the row also clears the local store for this pair, so the query must return
		// nothing.
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "来信人") == null));
		assertTrue(store.queryMessages(me, peer.uid, 0, 10).isEmpty());
	}

	@Test
	public void theMessageBoxListsThePraisesOfMyPhotosUntilTheyAreSeen() throws Exception {
		HomeActivityTest.logIn("box-me");
		State.User fan = state.addUser("box-fan", "pw", "点赞的人");
		synchronized (state) {
			state.downloads.put("avatars/box-fan.png", java.util.Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP4ukyZJMQwqmFUw/DVAADtFb4QnFyF1gAAAABJRU5ErkJggg=="));
			// The avatar URL points at the picture the server serves from downloads under the same
			// path.
			fan.avatar = StandIns.httpBase() + "/avatars/box-fan.png";
			// addPhoto returns the photo, and the fan's uid is added to its praisedBy list.
			state.addPhoto(state.findUser("box-me"), new byte[]{1}, StandIns.httpBase()).praisedBy.add(fan.uid);
		}
		ChatMenuActivity menu = Robolectric.buildActivity(ChatMenuActivity.class).setup().get();
		View root = menu.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "点赞的人赞了你的照片") != null));
		View row = rowOf(HomeActivityTest.findText(root, "点赞的人赞了你的照片"));
		// One praise gives a badge of 1.
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_chat_notification_num)).getText().toString());
		// with the avatar of who praised
		android.widget.ImageView avatar = row.findViewById(R.id.iv_chatmain_avatar);
		// The wait lasts until the avatar is set as a decoded bitmap, not just any drawable.
		assertTrue(HomeActivityTest.idleUntil(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) avatar.getDrawable()).getBitmap() != null));

		ListView list = (ListView) menu.findViewById(R.id.lv_system_notification);
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(PariseNotificationActivity.class.getName(), opened.getComponent().getClassName());
		PariseNotificationActivity praises = Robolectric.buildActivity(PariseNotificationActivity.class, opened).setup().get();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(praises.getWindow().getDecorView(), "点赞的人") != null));

		// seen: the box shows the entry without a count
		View again = Robolectric.buildActivity(ChatMenuActivity.class).setup().get().getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(again, "点赞的人赞了你的照片") != null));
		assertEquals(View.GONE, rowOf(HomeActivityTest.findText(again, "点赞的人赞了你的照片"))
				.findViewById(R.id.tv_chat_notification_num).getVisibility());
	}

	@Test
	public void theSystemBoxListsTheServersNotices() throws Exception {
		State.User me = HomeActivityTest.logIn("system-box-me", "看公告的人");
		// The notice is kept on the server and must appear on the system page once loaded.
		state.addNotice(me, "系统公告", "今晚八点有活动");
		View root = Robolectric.buildActivity(com.alsania.ui.notificationbox.SystemNotificationActivity.class).setup().get().getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "今晚八点有活动") != null));
	}

	@Test
	public void theMessageBoxListsCommentsOnMyPhotosWhichICanDelete() throws Exception {
		HomeActivityTest.logIn("talk-me");
		State.User fan = state.addUser("talk-fan", "pw", "评论者");
		State.Photo photo;
		synchronized (state) {
			photo = state.addPhoto(state.findUser("talk-me"), new byte[]{1}, StandIns.httpBase());
			// The comment is built by hand, and its cid is taken from the state's own counter.
			State.Comment c = new State.Comment();
			c.cid = state.nextMessageId();
			c.uid = fan.uid;
			c.note = "拍得真好";
			photo.comments.add(c);
		}
		ChatMenuActivity menu = Robolectric.buildActivity(ChatMenuActivity.class).setup().get();
		View root = menu.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "拍得真好") != null));
		View row = rowOf(HomeActivityTest.findText(root, "拍得真好"));
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_chat_notification_num)).getText().toString());
		ListView list = (ListView) menu.findViewById(R.id.lv_system_notification);
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(DiscussNotificationAcitvity.class.getName(), opened.getComponent().getClassName());

		DiscussNotificationAcitvity comments = Robolectric.buildActivity(DiscussNotificationAcitvity.class, opened).setup().get();
		View page = comments.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(page, "评论者") != null));
		// Tapping this part of the row opens a dialog. Its btn_two removes the comment from the
		// page and from the photo on the server.
		rowOf(HomeActivityTest.findText(page, "评论者")).findViewById(R.id.linearLayout3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_two).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(page, "评论者") == null));
		// Read under the same lock as the writes above.
		synchronized (state) {
			assertTrue(photo.comments.isEmpty());
		}
	}

	/**
	 * Collects, depth first, the non-empty texts of TextViews that are shown, so hidden parts of a
	 * row are left out. The loop's instanceof check ends the walk at leaf views.
	 */
	private static java.util.List<String> shownTexts(View v) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			texts.addAll(shownTexts(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}

	/**
	 * Climbs from a view to the direct child of a ListView, which is the row. The view must lie
	 * inside a ListView row, since the climb has no other stop.
	 */
	private static View rowOf(View v) {
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
