/*
 * Robolectric tests of the live room, AudioShowActivity. Each test creates a fresh anchor and room
 * on the StandIns servers, enters the room through enter, and then drives its chat, gifts, danmu,
 * viewer list, following and exit. The server state is shared across the class, and fields that
 * the server's threads also change are touched under its lock. Some tests open a second XMPP
 * connection as the anchor or as another viewer, to hear or send the room's packets. All waits go
 * through HomeActivityTest.idleUntil, and HomeActivityTest.closeAll clears up after each test.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.config.ResourceConfig;
import com.alsania.net.ServerApi;
import com.alsania.show.xmpp.ShowRequestIq;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.UserLoginPrefs;
import com.leisi.ui.R;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** The live room: its chat, its gifts and the rest of it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
	/**
	 * The servers' state, shared by every test in the class. Each test uses its own accounts so
	 * that their data does not mix.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	/** The room last entered, to take through the life cycle the system gives it. */
	private static ActivityController<AudioShowActivity> opened;

	/** Logs in as a login does (the XMPP host of its answer, the account's password) and enters the room as the hall does. */
	static AudioShowActivity enter(String account, State.Room room) throws Exception {
		// Saves the user and loads the hall's resources first. The account login below then
		// reaches the same server account with the same password, "pw".
		HomeActivityTest.logIn(account);
		ServerApi.getInstance().loginWithAccount2(account, "pw", ShowSelfApp.getAppContext());
		// Stores login type 0 with the account and "pw", as a login would record them.
		UserLoginPrefs.getInstance().setLoginType(0);
		UserLoginPrefs.getInstance().setAccount(0, account, "pw");
		// Cleared so that activities recorded by an earlier test are not counted in this one.
		com.alsania.service.RequestDispatcher.activeActivities.clear();
		// The room is started from the application context, so its intent is recorded on the
		// application's shadow. It is taken from there and built through every step up to resumed.
		AudioShowActivity.start(ShowSelfApp.getAppContext(), room.roomid, null);
		opened = Robolectric.buildActivity(AudioShowActivity.class,
				shadowOf(ShowSelfApp.getInstance()).getNextStartedActivity()).setup();
		AudioShowActivity shown = opened.get();
		// anchorInfo is filled once the room's details arrive. Tests start acting only after that.
		assertTrue(HomeActivityTest.idleUntil(() -> shown.anchorInfo != null));
		return shown;
	}

	/**
	 * Like HomeActivityTest.findText, but it matches any TextView whose text contains part, shown
	 * or not. This lets a chat line be found by its text while the sender's name comes before it.
	 */
	static TextView findTextWith(View v, String part) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findTextWith(((ViewGroup) v).getChildAt(i), part);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * The 320 × 470 dp screen and the native graphics give real measured sizes and positions,
	 * which the layout check at the end depends on.
	 */
	@Test
	@Config(qualifiers = "w320dp-h470dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChatLineReachesTheRoomAndAnotherUsersLineShowsInTheList() throws Exception {
		State.User anchor = state.addUser("lr-chat-anchor", "pa", "主播丁");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = enter("lr-chat-viewer", r);
		// the room opens with the server's notices in its list
		assertTrue(HomeActivityTest.idleUntil(() -> findTextWith(room.getWindow().getDecorView(), state.roomOpeningNotices.get(0)) != null));
		// and with the server's VIP chat bubbles, which its lines look up by id
		assertTrue(HomeActivityTest.idleUntil(() -> ResourceConfig.getBubbleBgUrl("1").equals(StandIns.httpBase() + "/" + state.bubbles.get(1))));
		// A second connection logs in as the anchor, with password pa. Reconnection is off so that
		// it stays closed after disconnect.
		ConnectionConfiguration config = new ConnectionConfiguration(state.xmppHost, state.xmppPort);
		config.setReconnectionAllowed(false);
		XMPPConnection other = new XMPPConnection(config);
		other.connect();
		other.login(anchor.uid + "", "pa", "test");
		// members is also read by the server's threads, hence the lock on state. Adding the anchor
		// makes its connection a receiver of the room's lines.
		synchronized (state) {
			r.members.add(anchor.uid);
		}
		// Collects every Message that reaches the anchor's connection from now on.
		PacketCollector heard = other.createPacketCollector(new PacketTypeFilter(Message.class));

		EditText input = (EditText) room.findViewById(R.id.et_chat_context);
		// A line of only spaces counts as empty: it is refused with a toast, and nothing reaches
		// the server.
		input.setText("   ");
		// Real time passes before each tap here, as it does before the taps in the other tests.
		Thread.sleep(600);
		room.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		Thread.sleep(600);
		input.setText("大家好");
		room.findViewById(R.id.btn_chat_send).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> {
			synchronized (state) {
				return !r.messages.isEmpty();
			}
		}));
		// Exactly one line was recorded, so the blank one was never sent.
		assertEquals(1, r.messages.size());
		// The body is JSON whose text field carries the line. nextResult waits up to five seconds
		// for it.
		assertEquals("大家好", new JSONObject(((Message) heard.nextResult(5000)).getBody()).getString("text"));
		View root = room.getWindow().getDecorView();
		// the room reflects the line to its sender too: it shows in the sender's own list
		assertTrue(HomeActivityTest.idleUntil(() -> findTextWith(root, "：大家好") != null));

		// Builds a line of type 107 carrying the room, the anchor's uid and nickname, and the
		// text. It is sent inside CDATA so the JSON's characters pass through the XML unescaped,
		// and the room must then show it as nickname, full-width colon, text.
		JSONObject line = new JSONObject().put("type", 107).put("roomid", r.roomid).put("uid", anchor.uid)
				.put("nickname", "主播丁").put("text", "欢迎光临");
		other.sendPacket(new ShowRequestIq("<![CDATA[" + line + "]]>"));
		assertTrue(HomeActivityTest.idleUntil(() -> findTextWith(root, "主播丁：欢迎光临") != null));
		other.disconnect();

		// the room's 聊天 opens its input: on a 320 dp screen the box and 发送 are drawn inside the window
		Thread.sleep(600);
		room.findViewById(R.id.btn_show_talk).performClick();
		// Waits until the input is shown and no layout is pending, so the positions read below are
		// final.
		assertTrue(HomeActivityTest.idleUntil(() -> input.isShown() && !root.isLayoutRequested()));
		for (View drawn : new View[] {input, room.findViewById(R.id.btn_chat_send)}) {
			int[] at = new int[2];
			drawn.getLocationInWindow(at);
			// Each view must have a width, and its right edge (its left position plus its width)
			// must not pass the display's width in pixels.
			assertTrue(drawn.getWidth() > 0 && at[0] + drawn.getWidth() <= room.getResources().getDisplayMetrics().widthPixels);
		}
	}

	/** The server's chat rule for low grades: a second line within its interval is refused with its alert. */
	@Test
	public void aLowGradeViewersLineTooSoonAfterTheLastIsRefused() throws Exception {
		// Both settings are set before entering and removed right after, so the rule covers this
		// viewer while later tests, which share this state, chat without it.
		state.settings.put("chat_min_grade", "3");
		state.settings.put("chat_interval", "60000");
		State.Room r = state.addRoom(state.addUser("lr-rule-anchor", "pa", "主播戊").uid, "", 1);
		AudioShowActivity room = enter("lr-rule-viewer", r);
		state.settings.remove("chat_min_grade");
		state.settings.remove("chat_interval");
		EditText input = (EditText) room.findViewById(R.id.et_chat_context);
		input.setText("第一句");
		Thread.sleep(600);
		room.findViewById(R.id.btn_chat_send).performClick();
		// The second line follows the first within the 60000 interval, so the latest toast must be
		// the refusal.
		input.setText("第二句");
		Thread.sleep(600);
		room.findViewById(R.id.btn_chat_send).performClick();
		assertEquals("发言太快了，请稍后再发", ShadowToast.getTextOfLatestToast());
	}

	/** Picks the gift named in the open gift panel and sends it. */
	static void sendFromPanel(AudioShowActivity room, String gift) throws Exception {
		Thread.sleep(600);
		// The gift panel opens as a dialog. The wait needs it showing with the named gift's text
		// already in it.
		room.findViewById(R.id.btn_show_gift).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gift) != null));
		Dialog panel = ShadowDialog.getLatestDialog();
		// the gift tabs show no empty-backpack note, and the balance stands apart from the receiver's name
		assertTrue(HomeActivityTest.findText(panel.getWindow().getDecorView(), "背包空空如也") == null
				&& panel.findViewById(R.id.gift_dialog_wheat_text).getRight() < panel.findViewById(R.id.rl_gift_changeP_def).getLeft());
		View item = HomeActivityTest.findText(panel.getWindow().getDecorView(), gift);
		// Climbs from the gift's name to the nearest ancestor with a click listener, the gift's
		// cell.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		Thread.sleep(600);
		item.performClick();
		// Selects the gift and presses send. Callers check what the server and the room did with
		// it.
		panel.findViewById(R.id.bt_show_send_bt_def).performClick();
	}

	@Test
	public void aGiftFromThePanelLowersTheBalanceAndAShortBalanceGetsThePrompt() throws Exception {
		State.User anchor = state.addUser("lr-gift-anchor", "pw", "主播戊");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = enter("lr-gift-viewer", r);
		State.User me = state.findUser("lr-gift-viewer");
		// The balance is set on the server to 25, and a rose brings it to 15, so a rose costs 10
		// here. The lollipop must then cost more than 15 for the prompt to appear.
		me.money = 25;

		sendFromPanel(room, "玫瑰");
		assertTrue(HomeActivityTest.idleUntil(() -> me.money == 15));
		State.GiftRecord given = state.gifts.get(state.gifts.size() - 1);
		assertEquals(anchor.uid, given.to);
		// 101 is the rose's gift id in the server's data, and the gift went to the anchor.
		assertEquals(101, given.giftId);
		// The room's own balance follows the server's new value.
		assertTrue(HomeActivityTest.idleUntil(() -> room.roomInfo3.getMoney() == 15));
		View root = room.getWindow().getDecorView();
		// The sender's nickname is its account, because HomeActivityTest.logIn uses the account
		// for both.
		assertTrue(HomeActivityTest.idleUntil(() -> findTextWith(root, "lr-gift-viewer 送给 主播戊 1个玫瑰") != null));

		sendFromPanel(room, "棒棒糖");
		// The short-balance prompt comes in the newest dialog, and the server's balance stays at
		// 15.
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足，去充值") != null));
		assertEquals(15, me.money);
	}

	@Test
	public void aViewerComingAndGoingChangesTheCountAndTheStripAndAGiftMovesTheAnchorsValue() throws Exception {
		State.User anchor = state.addUser("lr-come-anchor", "pw", "主播庚辛");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = enter("lr-come-viewer", r);
		TextView count = (TextView) room.findViewById(R.id.tv_live_num);
		RecyclerView strip = (RecyclerView) room.findViewById(R.id.hl_audience);
		// At entry the viewer alone is counted: the count reads 1 and the strip holds one face.
		assertTrue(HomeActivityTest.idleUntil(() -> "1".equals(count.getText().toString()) && strip.getAdapter().getItemCount() == 1));
		// another viewer joins the room on its own link, then leaves it
		State.User other = state.addUser("lr-come-other", "pw", "观众壬");
		XMPPConnection link = new XMPPConnection(new ConnectionConfiguration(state.xmppHost, state.xmppPort));
		link.connect();
		link.login(other.uid + "", "pw", "test");
		Presence join = new Presence(Presence.Type.available);
		// The presence is addressed to the room's conference address, with the other viewer's uid
		// after the slash. The server must take it as that viewer joining.
		join.setTo(r.roomid + "@conference." + state.xmppHost + "/" + other.uid);
		link.sendPacket(join);
		assertTrue(HomeActivityTest.idleUntil(() -> "2".equals(count.getText().toString()) && strip.getAdapter().getItemCount() == 2));
		// Dropping the connection must count as leaving, so both the count and the strip return to
		// 1.
		link.disconnect();
		assertTrue(HomeActivityTest.idleUntil(() -> "1".equals(count.getText().toString()) && strip.getAdapter().getItemCount() == 1));

		// A balance of 100 covers a rose. After the gift, the anchor's value must read 10.
		state.findUser("lr-come-viewer").money = 100;
		sendFromPanel(room, "玫瑰");
		TextView value = (TextView) room.findViewById(R.id.anchor_hongpiao_value);
		assertTrue(HomeActivityTest.idleUntil(() -> "10".equals(value.getText().toString())));
		room.inputFragment.hideChatInput(); // as the keyboard going down closes the chat input
		// The looper runs after the input closes, and the value must still read 10 afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", value.getText().toString());
	}

	@Test
	public void theAnchorIsFollowedFromTheRoomAndUnfollowedFromTheirCard() throws Exception {
		State.User anchor = state.addUser("lr-follow-anchor", "pw", "主播丙丁");
		AudioShowActivity room = enter("lr-follow-viewer", state.addRoom(anchor.uid, "", 1));
		State.User me = state.findUser("lr-follow-viewer");
		TextView follow = (TextView) room.findViewById(R.id.btn_anchor_follow);
		// The button reads 关注 while the viewer does not follow. After the tap, the server records
		// the follow and the button's text becomes empty.
		assertTrue(HomeActivityTest.idleUntil(() -> "关注".equals(follow.getText().toString())));
		Thread.sleep(600);
		follow.performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> me.follows.contains(anchor.uid) && follow.getText().length() == 0));

		Thread.sleep(600);
		// Tapping the avatar opens the anchor's card, which is recognised by the anchor's
		// nickname.
		room.findViewById(R.id.iv_anchor_avatar).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "主播丙丁") != null));
		Thread.sleep(600);
		// The card's tv_guanzhu removes the follow on the server, and the room's button reads 关注
		// again.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_guanzhu).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> !me.follows.contains(anchor.uid) && "关注".equals(follow.getText().toString())));
	}

	@Test
	public void theViewerListShowsTheRoomsViewersAndARowOpensTheirCard() throws Exception {
		State.User anchor = state.addUser("lr-list-anchor", "pw", "主播己");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		State.User other = state.addUser("lr-list-other", "pw", "观众庚");
		// Added to members before entering, so the room opens with two viewers: this one and the
		// viewer who enters.
		synchronized (state) {
			r.members.add(other.uid);
		}
		AudioShowActivity room = enter("lr-list-viewer", r);
		assertTrue(HomeActivityTest.idleUntil(() -> "2".equals(((TextView) room.findViewById(R.id.tv_live_num)).getText().toString())));
		// the room id and the viewer count are drawn apart, not read as one number
		assertTrue(room.findViewById(R.id.tv_live_num).getLeft() > room.findViewById(R.id.tv_room_id).getRight());
		Thread.sleep(600);
		room.findViewById(R.id.iv_audience_number).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观众庚") != null));
		View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The viewers tab shows the count of 2 in its title.
		assertNotNull(HomeActivityTest.findText(list, "观众(2)"));
		// the tabs sit above the list, on the dialog's own ground
		View tab = list.findViewById(R.id.rl_dialog_ward);
		int[] tabAt = new int[2], listAt = new int[2];
		tab.getLocationInWindow(tabAt);
		list.findViewById(R.id.fl_dialog_list).getLocationInWindow(listAt);
		// The tab's bottom edge must lie at or above the list's top, and the list's parent must
		// draw a background.
		assertTrue(tabAt[1] + tab.getHeight() <= listAt[1] && list.findViewById(R.id.fl_dialog_list).getParent() instanceof View
				&& ((View) list.findViewById(R.id.fl_dialog_list).getParent()).getBackground() != null);
		View row = HomeActivityTest.findText(list, "观众庚");
		// Climbs to the ListView's direct child, the row, so that it can be clicked as an item of
		// the list.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView rows = (ListView) row.getParent();
		// The position passed is the row's index among the list's children. That equals its
		// adapter position only while the list is not scrolled.
		rows.performItemClick(row, rows.indexOfChild(row), 0);
		// A new dialog, the viewer's card, replaces the list. It is told apart from the list by a
		// different decor view.
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView() != list
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "观众庚") != null));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_guanzhu));

		// the card reports the viewer
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.v_auction_profile_report).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_role_manager_report) != null));
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_role_manager_report).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null));
		View yes = HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		// Climbs from the 确定 text to the nearest ancestor that has a click listener.
		while (!yes.hasOnClickListeners()) {
			yes = (View) yes.getParent();
		}
		yes.performClick();
		int me = state.findUser("lr-list-viewer").uid;
		// The server keeps reports under the room id as "reporter:reported:". For example,
		// reporter 5 and reported 7 give "5:7:", and exactly one report is expected.
		assertTrue(HomeActivityTest.idleUntil(() -> java.util.List.of(me + ":" + other.uid + ":").equals(state.roomReports.get(r.roomid))));
	}

	@Test
	public void aDanmuIsFreeWhileFreeOnesLastThenCostsMoney() throws Exception {
		State.User anchor = state.addUser("lr-danmu-anchor", "pw", "主播癸");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = enter("lr-danmu-viewer", r);
		State.User me = state.findUser("lr-danmu-viewer");
		synchronized (state) {
			me.money = 100;
			// One free danmu and a balance of 100, set under the lock because the server's threads
			// read them.
			state.freeDanmu.put(me.uid, 1);
		}
		// Turns danmu on for the lines sent below.
		room.findViewById(R.id.danmu_slip).performClick();
		EditText input = (EditText) room.findViewById(R.id.et_chat_context);
		for (String text : new String[]{"飞屏一号", "飞屏二号"}) {
			Thread.sleep(600);
			input.setText(text);
			room.findViewById(R.id.btn_chat_send).performClick();
			// The input clears once a send is accepted, so each turn of the loop waits for that
			// before sending the next line.
			assertTrue(HomeActivityTest.idleUntil(() -> input.getText().length() == 0));
		}
		// With the free danmu spent, the hint shows the paid price.
		assertEquals("开启弹幕，10钻石/条", input.getHint().toString());
		// The first line was free and the second was charged DANMU_PRICE once: 100 minus one
		// price.
		assertEquals(100 - State.DANMU_PRICE, me.money);
		// Both lines reached the room, the free one and the paid one.
		assertEquals(2, r.messages.size());
	}

	/** After a danmu the line goes to everyone; ticking 大喇叭 then turns that target to 广播, the loudspeaker's. */
	@Test
	public void theLoudspeakerTurnsTheEveryoneTargetIntoTheBroadcast() throws Exception {
		State.Room r = state.addRoom(state.addUser("lr-trumpet-anchor", "pw", "主播子丑").uid, "", 1);
		AudioShowActivity room = enter("lr-trumpet-viewer", r);
		synchronized (state) {
			state.freeDanmu.put(state.findUser("lr-trumpet-viewer").uid, 1);
		}
		room.findViewById(R.id.danmu_slip).performClick();
		EditText input = (EditText) room.findViewById(R.id.et_chat_context);
		Thread.sleep(600);
		input.setText("飞屏");
		room.findViewById(R.id.btn_chat_send).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> input.getText().length() == 0));
		TextView target = (TextView) room.findViewById(R.id.tv_change_person);
		// After the danmu, the target reads 所有人.
		assertEquals("所有人", target.getText().toString());
		((android.widget.CheckBox) room.findViewById(R.id.ck_trumpet)).setChecked(true);
		// Ticking the box changes the label at once, with no run of the looper in between.
		assertEquals("广播", target.getText().toString());
	}

	@Test
	public void aViewerLeavesTheRoomByItsExit() throws Exception {
		State.User anchor = state.addUser("lr-exit-anchor", "pw", "主播甲乙");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = enter("lr-exit-viewer", r);
		State.User me = state.findUser("lr-exit-viewer");
		// Waits until the server marks the viewer online. The viewer is already a member of the
		// room by then.
		assertTrue(HomeActivityTest.idleUntil(() -> me.online));
		assertTrue(r.members.contains(me.uid));
		room.findViewById(R.id.btn_live_exit).performClick();
		// The exit finishes the room and opens no other screen.
		assertTrue(room.isFinishing());
		assertEquals(null, shadowOf(room).getNextStartedActivity());
		// Robolectric runs no life cycle steps when an activity finishes. The controller saved by
		// enter therefore takes the room through pause, stop and destroy, and the server must then
		// drop the viewer from the room.
		opened.pause().stop().destroy();
		assertTrue(HomeActivityTest.idleUntil(() -> {
			// members is changed by the server's threads, so it is read under the state's lock.
			synchronized (state) {
				return !r.members.contains(me.uid);
			}
		}));
	}
}
