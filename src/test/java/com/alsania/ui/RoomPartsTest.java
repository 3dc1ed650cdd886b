/*
 * Robolectric tests that drive the live room's chest box, its admin, unban, army, song and card
 * panels, the gift pack, the report screen and the room settings, against local servers whose
 * shared State each test seeds and then inspects. A test adds its own users and rooms to State,
 * logs in through HomeActivityTest, and enters the room through enter, which points the saved user
 * at the State's XMPP server, starts AudioShowActivity and waits for the chest items. The test
 * then taps views and polls with idleUntil until the State, a toast or a dialog shows the result.
 * Chest functions that a test adds to the shared State are removed in a finally block, so later
 * tests never see them.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.ui.show.GiftPackActivity;
import com.alsania.ui.show.ShowReportActivity;
import com.alsania.ui.show.ShowSettingActivity;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** The room's other parts, opened from its chest box (report, army, gift pack, songs), and the room settings. */
@RunWith(RobolectricTestRunner.class)
public class RoomPartsTest {
	/**
	 * Created once for the class and shared by every test. Each test uses accounts with their own
	 * "rp-" prefix, so their users and rooms do not clash in this one State.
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

	/** Logs in and enters the room as the hall does; the room's chest items have come. */
	private static AudioShowActivity enter(String account, State.Room r) throws Exception {
		// logIn comes first because enter reads the logged-in user back from the preferences.
		HomeActivityTest.logIn(account);
		return enter(r);
	}

	/** Enters the room as the user logged in (its anchor, in his own room). */
	private static AudioShowActivity enter(State.Room r) throws Exception {
		// The saved user is pointed at the State's XMPP host and port before the room is started
		// below.
		UserInfo user = PreferenceUtils.loadUser(ShowSelfApp.getAppContext());
		user.setXmppServer(state.xmppHost);
		user.setXmppPort(state.xmppPort);
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		// start only fires an intent. The activity is built by Robolectric from the next intent
		// started on the application's shadow, and setup() takes it through create, start and
		// resume.
		AudioShowActivity.start(ShowSelfApp.getAppContext(), r.roomid, null);
		AudioShowActivity room = Robolectric.buildActivity(AudioShowActivity.class,
				shadowOf(ShowSelfApp.getInstance()).getNextStartedActivity()).setup().get();
		// tapChestItem needs the chest's items, which arrive asynchronously, so this waits until
		// boxItems is non-empty.
		assertTrue(HomeActivityTest.idleUntil(() -> !room.boxItems.isEmpty()));
		return room;
	}

	/** Opens the chest box and taps its item with the label. */
	private static void tapChestItem(AudioShowActivity room, String label) throws Exception {
		// Taps are spaced 600 ms apart because a tap within 500 ms of the last one is taken as a
		// repeat (Utils.isFastClick).
		Thread.sleep(600);
		room.findViewById(R.id.btn_show_chestbox).performClick();
		// The dialog can show before its items are filled in, so this waits until the label itself
		// appears in the latest dialog.
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label) != null));
		View item = HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		// The label's text view has no listener of its own, so this climbs to the nearest ancestor
		// that has one, which is the item's clickable row.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		Thread.sleep(600);
		item.performClick();
	}

	@Test
	public void theChestBoxReportsTheRoomAndAnEmptyReportIsNotSent() throws Exception {
		State.User anchor = state.addUser("rp-report-anchor", "pw", "主播辛");
		AudioShowActivity room = enter("rp-report-viewer", state.addRoom(anchor.uid, "", 1));
		tapChestItem(room, "举报");
		// The report item starts ShowReportActivity rather than showing a dialog. The test builds
		// that activity itself from the captured intent.
		Intent opened = shadowOf(room).getNextStartedActivity();
		assertEquals(ShowReportActivity.class.getName(), opened.getComponent().getClassName());
		ShowReportActivity report = Robolectric.buildActivity(ShowReportActivity.class, opened).setup().get();
		EditText content = (EditText) report.findViewById(R.id.et_report_photo_content);
		// Content of only spaces counts as empty. The send button then toasts
		// content_cannot_benull and sends nothing.
		content.setText("  ");
		report.findViewById(R.id.btn_nav_right).performClick();
		assertEquals(report.getString(R.string.content_cannot_benull), ShadowToast.getTextOfLatestToast());
		content.setText("画面违规");
		report.findViewById(R.id.btn_nav_right).performClick();
		// The report screen finishes itself only after the report has been accepted.
		assertTrue(HomeActivityTest.idleUntil(report::isFinishing));
		int me = state.findUser("rp-report-viewer").uid;
		// The State keeps reports by anchor uid. With reporter uid 12 and anchor uid 11, the one
		// entry is "12:0:举报秀场 ID11：画面违规". A list of exactly one entry shows that the blank attempt
		// never reached the server.
		assertEquals(List.of(me + ":0:举报秀场 ID" + anchor.uid + "：画面违规"), state.roomReports.get(anchor.uid));
	}

	@Test
	public void theAnchorKicksOneOfHisAdminsOutForSevenDaysFromTheChestsAdminList() throws Exception {
		HomeActivityTest.logIn("rp-admins-anchor");
		// logIn has put the account into the State, so findUser resolves it and the room can be
		// made his own.
		State.Room r = state.addRoom(state.findUser("rp-admins-anchor").uid, "", 1);
		State.User admin = state.addUser("rp-admins-admin", "pw", "场控酉");
		// The admin is added before entering, so the admin list the chest loads already contains
		// him.
		r.admins.add(admin.uid);
		AudioShowActivity room = enter(r);
		tapChestItem(room, "管理员");
		View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// This waits for both the admin's nickname and the list header "管理员(0/1)", which come from
		// the server's answer.
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(list, "场控酉") != null
				&& HomeActivityTest.findText(list, "管理员(0/1)") != null));
		// the anchor opens the admin's row: his actions, 7天踢出 among them
		ListView rows = list.findViewById(R.id.lv_room_manage);
		// The only row is the admin's. Clicking the item opens his actions inside that row, where
		// the seven-day kick button lives.
		View row = rows.getChildAt(0);
		rows.performItemClick(row, 0, 0);
		row.findViewById(R.id.ll_kicking_user_seven).performClick();
		// The State records the kick as the number of days, 7 here, and the app toasts "已踢出".
		assertTrue(HomeActivityTest.idleUntil(() -> Integer.valueOf(7).equals(r.kicked.get(admin.uid)) && "已踢出".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theAnchorReleasesAKickedViewerFromTheUnbanLists() throws Exception {
		HomeActivityTest.logIn("rp-unban-anchor");
		State.Room r = state.addRoom(state.findUser("rp-unban-anchor").uid, "", 1);
		State.User viewer = state.addUser("rp-unban-viewer", "pw", "观众亥");
		// The viewer is kicked before the room opens, so the unban list behind btn_jiejin shows
		// him.
		r.kicked.put(viewer.uid, 0);
		AudioShowActivity room = enter(r);
		room.findViewById(R.id.btn_jiejin).performClick();
		View root = room.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "观众亥") != null));
		// The release button is looked up in the row that holds the viewer's name, not in the
		// whole window, which could hold other rows.
		TextView release = ((View) HomeActivityTest.findText(root, "观众亥").getParent()).findViewById(R.id.tv_relieve);
		Thread.sleep(600);
		release.performClick();
		// Release asks for confirmation first, and "确定" in that dialog sends it.
		HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// Both sides must change: the State's kicked map empties, and the row's button text turns
		// to "已解除".
		assertTrue(HomeActivityTest.idleUntil(() -> r.kicked.isEmpty() && "已解除".equals(release.getText().toString())));
	}

	@Test
	public void theChestBoxsArmyEntryOpensTheViewersArmy() throws Exception {
		State.User anchor = state.addUser("rp-chest-army-anchor", "pw", "主播卯");
		AudioShowActivity room = enter("rp-chest-army-viewer", state.addRoom(anchor.uid, "", 1));
		State.User me = state.findUser("rp-chest-army-viewer");
		// Exactly armyCreateCost is given, so createArmy can charge for the army.
		me.money = state.armyCreateCost;
		State.Army army = state.createArmy(me, "卯兔团", "", "");
		tapChestItem(room, "军团");
		// the entry asks the server for the viewer's army first
		Intent[] opened = {null};
		// The army screen starts only after the server answers. The intent is held in the array,
		// because it can be read from the shadow once and the lambda cannot assign a local.
		assertTrue(HomeActivityTest.idleUntil(() -> opened[0] != null || (opened[0] = shadowOf(room).getNextStartedActivity()) != null));
		assertEquals(TeamPersonActivity.class.getName(), opened[0].getComponent().getClassName());
		// The army screen is opened with the created army's id as the "jid" extra.
		assertEquals(army.id, opened[0].getIntExtra("jid", 0));
	}

	@Test
	public void theChestBoxOffersTheAnonymousModeTheRoomEnables() throws Exception {
		State.User anchor = state.addUser("rp-anonymous-anchor", "pw", "主播丑");
		// chestFunctions is changed under the State's lock, as every other shared write in these
		// tests is.
		synchronized (state) {
			state.chestFunctions.put(17, "匿名");
		}
		// The finally block removes the function again even when an assertion fails, so it does
		// not leak into other tests sharing the State.
		try {
			AudioShowActivity room = enter("rp-anonymous-viewer", state.addRoom(anchor.uid, "", 1));
			// roomInfo arrives after entering. setAnonymous can only be called once it is set.
			assertTrue(HomeActivityTest.idleUntil(() -> room.roomInfo != null));
			// the viewer is anonymous in this room
			room.roomInfo.setAnonymous(1);
			// The chest is opened directly, not through tapChestItem, because the test only checks
			// that the "匿名" entry is offered.
			room.findViewById(R.id.btn_show_chestbox).performClick();
			assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
					&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "匿名") != null));
		} finally {
			synchronized (state) {
				state.chestFunctions.remove(17);
			}
		}
	}

	@Test
	public void theAnchorTurnsTheRoomPosterOnFromTheChestBox() throws Exception {
		HomeActivityTest.logIn("rp-poster-anchor");
		State.User me = state.findUser("rp-poster-anchor");
		synchronized (state) {
			state.chestFunctions.put(24, "海报");
		}
		try {
			AudioShowActivity room = enter(state.addRoom(me.uid, "", 1));
			tapChestItem(room, "海报");
			assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
					room.getString(R.string.room_post_open_title)) != null));
			HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.positive)).performClick();
			// The positive button sends the setting, and the State flips roomPosterDisplay on the
			// user once it is received.
			assertTrue(HomeActivityTest.idleUntil(() -> me.roomPosterDisplay));
		} finally {
			synchronized (state) {
				state.chestFunctions.remove(24);
			}
		}
	}

	@Test
	public void theGiftPackShowsTheGiftsTheAnchorReceived() throws Exception {
		State.User anchor = state.addUser("rp-pack-anchor", "pw", "主播壬");
		State.User giver = state.addUser("rp-pack-giver", "pw", "观众癸");
		// The 150 given to the giver reappears as the "红票 +150" line that the gift pack is
		// asserted to show.
		giver.money = 150;
		state.giveGift(giver, anchor.uid, 102, 3);
		AudioShowActivity room = enter("rp-pack-viewer", state.addRoom(anchor.uid, "", 1));
		tapChestItem(room, "礼物包");
		Intent opened = shadowOf(room).getNextStartedActivity();
		assertEquals(GiftPackActivity.class.getName(), opened.getComponent().getClassName());
		GiftPackActivity pack = Robolectric.buildActivity(GiftPackActivity.class, opened).setup().get();
		View root = pack.getWindow().getDecorView();
		// the notice page lists who gave what and the red tickets it brought; the pack page counts each gift
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "观众癸") != null
				&& HomeActivityTest.findText(root, "红票 +150") != null && HomeActivityTest.findText(root, "3个") != null));
	}

	@Test
	public void theArmyCornerShowsTheArmiesGuardingTheAnchor() throws Exception {
		State.User anchor = state.addUser("rp-army-anchor", "pw", "主播巳");
		State.User head = state.addUser("rp-army-head", "pw", "将军申");
		// armyCreateCost plus 100 pays for the army and leaves 100 for the gifts sent next.
		head.money = state.armyCreateCost + 100;
		state.createArmy(head, "飞虎队", "", "");
		state.giveGift(head, anchor.uid, 101, 2);
		AudioShowActivity room = enter("rp-army-viewer", state.addRoom(anchor.uid, "", 1));
		Thread.sleep(600);
		// This is the army corner of the room, not a chest item, so it is tapped directly after
		// the repeat-tap delay.
		room.findViewById(R.id.cl_show_room_army_bg).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "飞虎队") != null));
	}

	@Test
	public void aViewerAsksTheAnchorForOneOfTheSongsAndSeesTheAnchorsAnswer() throws Exception {
		State.User anchor = state.addUser("rp-song-anchor", "pw", "主播子");
		State.Song song = state.addSong(anchor.uid, "月亮代表我的心", "邓丽君");
		// This song belongs to another anchor. It must not appear, which shows that the list is
		// limited to this room's anchor.
		state.addSong(state.addUser("rp-song-other", "pw", "主播丑").uid, "甜蜜蜜", "邓丽君");
		AudioShowActivity room = enter("rp-song-viewer", state.addRoom(anchor.uid, "", 1));
		tapChestItem(room, "点歌");
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(
				ShadowDialog.getLatestDialog().getWindow().getDecorView(), "月亮代表我的心") != null));
		View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertNull(HomeActivityTest.findText(list, "甜蜜蜜"));
		View row = (View) HomeActivityTest.findText(list, "月亮代表我的心").getParent();
		assertTrue(row.getBackground() != null); // each song on a ground of its own, not over the room
		row.findViewById(R.id.bt_clicksong).performClick();
		int me = state.findUser("rp-song-viewer").uid;
		// The request is recorded in pointedSongs and confirmed by the "点歌成功" toast. Both must
		// hold before the record is read.
		assertTrue(HomeActivityTest.idleUntil(() -> state.pointedSongs.size() > 0 && "点歌成功".equals(ShadowToast.getTextOfLatestToast())));
		State.PointedSong pointed = state.pointedSongs.get(state.pointedSongs.size() - 1);
		// A new request carries status 1 and ties together the room, the requester and the song's
		// id.
		assertTrue(pointed.roomid == anchor.uid && pointed.uid == me && pointed.songId == song.id && pointed.status == 1);
		// the anchor agrees: the song panel lists the request with the answer
		pointed.status = 2;
		tapChestItem(room, "点歌");
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意") != null));
		View answer = (View) HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意").getParent();
		assertNotNull(HomeActivityTest.findText(answer, "rp-song-viewer"));
		assertNotNull(HomeActivityTest.findText(answer, "月亮代表我的心"));
	}

	@Test
	public void noSongsAreAskedForWhileTheAnchorIsOffline() throws Exception {
		State.User anchor = state.addUser("rp-offline-anchor", "pw", "主播辰");
		state.addSong(anchor.uid, "小幸运", "田馥甄");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		// With liveStatus 0, tapping "点歌" only toasts toast_text_host_off_line and opens no list.
		r.liveStatus = 0;
		AudioShowActivity room = enter("rp-offline-viewer", r);
		tapChestItem(room, "点歌");
		assertEquals(room.getString(R.string.toast_text_host_off_line), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAnchorSavesTheRoomsNoticeAndGreetingInEditModeOnly() throws Exception {
		HomeActivityTest.logIn("rp-set-anchor");
		State.Room r = state.addRoom(state.findUser("rp-set-anchor").uid, "欢迎", 1);
		// The settings screen is opened directly with the extras the room would pass: an empty
		// notice and the greeting "欢迎".
		Intent open = new Intent(ShowSelfApp.getAppContext(), ShowSettingActivity.class)
				.putExtra("roomid", r.roomid).putExtra("notice", "").putExtra("greetings", "欢迎");
		ShowSettingActivity set = Robolectric.buildActivity(ShowSettingActivity.class, open).setup().get();
		// Outside edit mode, tapping the notice row opens no editor.
		set.findViewById(R.id.layout1).performClick();
		assertNull(shadowOf(set).getNextStartedActivity());

		// The first tap on btn_nav_right enters edit mode. The second tap, further down, saves.
		set.findViewById(R.id.btn_nav_right).performClick();
		set.findViewById(R.id.layout1).performClick();
		Intent editor = shadowOf(set).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
		// receiveResult hands the editor's result back, as if EditActivity had finished with
		// RESULT_OK.
		shadowOf(set).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("edit", "今晚八点开播"));
		assertEquals("今晚八点开播", ((TextView) set.findViewById(R.id.tv_value1)).getText().toString());
		set.findViewById(R.id.btn_nav_right).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> "今晚八点开播".equals(state.roomNotices.get(r.roomid))));
		// Only the notice was edited, so the greeting keeps the value the room was created with.
		assertEquals("欢迎", r.greeting);
	}

	@Test
	public void freeFlowersGoToTheAnchorUntilTodaysAreUsedUp() throws Exception {
		PreferenceUtils.saveLehaiOtherSwitch(ShowSelfApp.getAppContext(), "4310"); // the login answer's other_switch
		State.User anchor = state.addUser("rp-flower-anchor", "pw", "主播寅");
		AudioShowActivity room = enter("rp-flower-viewer", state.addRoom(anchor.uid, "", 1));
		View flower = room.findViewById(R.id.rl_auto_flower);
		assertTrue(flower.isShown());
		// Each click must be counted by the State and the flower must no longer be busy before the
		// next click. Otherwise a click could be dropped while one is in flight. sent is a final
		// copy of i for the lambda.
		for (int i = 1; i <= state.freeFlowersADay; i++) {
			int sent = i;
			flower.performClick();
			assertTrue(HomeActivityTest.idleUntil(() -> flowersTo(anchor) == sent && !room.liveFragment.isAutoFlowerBusy()));
		}
		// One click past freeFlowersADay gets the used-up toast, and the count stays at the daily
		// limit.
		flower.performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> "今天的免费鲜花已送完".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(state.freeFlowersADay, flowersTo(anchor));
	}

	/**
	 * The State's gifts list is read under its lock. Only gifts to this anchor with the free
	 * flower's id are counted.
	 */
	private static long flowersTo(State.User anchor) {
		synchronized (state) {
			return state.gifts.stream().filter(g -> g.to == anchor.uid && g.giftId == state.freeFlowerId).count();
		}
	}

	@Test
	public void theAnchorsCardShowsTheVipBadgeAndTheMedalsHeld() throws Exception {
		State.User anchor = state.addUser("rp-vip-anchor", "pw", "主播卯");
		anchor.props.put(3020, 1); // VIP2, bought in the store
		// The anchor holds one medal. The card shows medal1 and hides medal2.
		anchor.medals.put(201, 30);
		AudioShowActivity room = enter("rp-vip-viewer", state.addRoom(anchor.uid, "", 1));
		Thread.sleep(600);
		// The anchor's avatar opens his card dialog. The wait is for its VIP view to exist, since
		// the dialog may show before its layout is filled.
		room.findViewById(R.id.iv_anchor_avatar).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.iv_auction_profile_vip) != null));
		View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.VISIBLE, card.findViewById(R.id.iv_auction_profile_vip).getVisibility());
		// medal2 is hidden only after the profile loads, so this is polled rather than checked
		// once.
		assertTrue(HomeActivityTest.idleUntil(() -> card.findViewById(R.id.iv_auction_medal2).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, card.findViewById(R.id.iv_auction_medal1).getVisibility());
	}
}
