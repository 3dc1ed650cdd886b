/*
 * Drives the live room's extra features under Robolectric against the servers started here, using
 * the one shared State that each test seeds and then inspects. The features covered are buying
 * from the chest box's shops, sending and grabbing red packets, the PK and game pages, the mall
 * page, sharing and the end-of-live screen. Every test creates its own accounts and room under
 * distinct names, so tests never meet in State, and closeScreens shuts every screen after each
 * test. Taps are spaced by short sleeps, and results are awaited with HomeActivityTest.idleUntil,
 * whose boolean result is asserted.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.alsania.ui.show.AudioShowActivity;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** The room's extras: vehicles and guards from the chest box, VIP seats, the settings, the share targets and the stop screen. */
@RunWith(RobolectricTestRunner.class)
public class RoomExtrasTest {
	/**
	 * Set once in startServers and shared by all tests, which change users' money, rooms and props
	 * on it directly and read back what the app sent.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		// Runs once before any test: the servers LiveRoomTest uses are started first, then the
		// State from StandIns.start() is kept for this class.
		LiveRoomTest.startServers();
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		// Tests read the latest dialog, toast and started activity, so screens left open by one
		// test would otherwise be what the next one finds.
		HomeActivityTest.closeAll();
	}

	/** The view holding the text in the latest dialog, once it shows, walked up to the one that takes the click. */
	private static View clickableInDialog(String text) {
		// Waits until the latest dialog is showing and contains a view with the text; if that
		// never happens, the assertion fails the test here.
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
		View item = HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		// The view found is the label, often inside a row; climbing parents to the first one with
		// a click listener reaches the view that reacts to performClick.
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		return item;
	}

	/** The viewer, with 5000 in the anchor's room, buys the item from the chest box's shop: its detail's buy, then the confirmation. */
	private static State.User buyFromTheChestBox(State.User anchor, String viewer, String shop, String item) throws Exception {
		// Each call adds a fresh room for the anchor, so two viewers never share a room across
		// tests.
		AudioShowActivity room = LiveRoomTest.enter(viewer, state.addRoom(anchor.uid, "", 1));
		State.User me = state.findUser(viewer);
		// The viewer is looked up only after entering, since entering is where that account comes
		// into State; 5000 is the balance the vehicle test later subtracts the price from.
		me.money = 5000;
		// The chest box is tapped only once the room holds its box items, so its dialog has
		// entries to list.
		assertTrue(HomeActivityTest.idleUntil(() -> !room.boxItems.isEmpty()));
		Thread.sleep(600);
		room.findViewById(R.id.btn_show_chestbox).performClick();
		View shopItem = clickableInDialog(shop);
		Thread.sleep(600);
		shopItem.performClick();
		View chosen = clickableInDialog(item);
		// the shop has its own ground, and its one balance stands apart from its 充值
		Dialog shopDialog = ShadowDialog.getLatestDialog();
		// Both layout checks rely on the dialog having been laid out: getRight and getLeft are
		// only meaningful after measuring, and the prop balance must end left of the recharge
		// button.
		assertTrue(((View) shopDialog.findViewById(R.id.vp_show_gift_scroll).getParent()).getBackground() != null);
		assertTrue(!shopDialog.findViewById(R.id.tv_show_gift_money).isShown()
				&& shopDialog.findViewById(R.id.tv_show_prop_money).getRight() < shopDialog.findViewById(R.id.bt_show_prop_bt).getLeft());
		Thread.sleep(600);
		chosen.performClick();
		// The item's detail opens as a new dialog; its bt_buy appearing is what marks it as the
		// latest.
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_buy) != null));
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_buy).performClick();
		// The purchase asks for confirmation in one more dialog. The user returned is the same
		// State object that callers then poll for the result.
		View yes = clickableInDialog("确定");
		Thread.sleep(600);
		yes.performClick();
		return me;
	}

	@Test
	public void aViewerBuysAVehicleFromTheChestBoxsVehicleShop() throws Exception {
		// the gift panel's prop page lists the store's vehicles
		State.User me = buyFromTheChestBox(state.addUser("rx-car-anchor", "pw", "主播午"), "rx-car-viewer", "座驾", "跑车");
		// Waits for both the prop id in the viewer's props and the 购买成功 toast, so the balance
		// check below runs after the purchase has settled.
		assertTrue(HomeActivityTest.idleUntil(() -> me.props.containsKey(2001) && "购买成功".equals(ShadowToast.getTextOfLatestToast())));
		// The price is read from storeProps, so the check follows whatever State charges; for
		// example, a price of 1000 would leave 4000.
		assertEquals(5000 - state.storeProps.get(2001).price, me.money);
	}

	@Test
	public void aViewerBuysAGuardForTheAnchorFromTheChestBoxsGuardShop() throws Exception {
		State.User anchor = state.addUser("rx-guard-anchor", "pw", "主播巳");
		State.User me = buyFromTheChestBox(anchor, "rx-guard-viewer", "守护", "守护");
		// the guard is kept as the anchor's, whose card shows it
		assertTrue(HomeActivityTest.idleUntil(() -> Integer.valueOf(4001).equals(me.guarding.get(anchor.uid))));
	}

	@Test
	public void theRedPacketGiftOpensTheSendDialogAndTheChosenAmountGoesToTheRoom() throws Exception {
		State.User anchor = state.addUser("rx-packet-anchor", "pw", "主播未");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		// Shelves gift 408 named 红包 at 100, so sending it from the panel costs 100 on top of the
		// amount the packet carries.
		state.shelve(408, "红包", 100, 1);
		AudioShowActivity room = LiveRoomTest.enter("rx-packet-viewer", r);
		State.User me = state.findUser("rx-packet-viewer");
		me.money = 1000;
		LiveRoomTest.sendFromPanel(room, "红包");
		// The send dialog is ready when its send button exists and the first amount reads 10, the
		// amount the packet then carries.
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.show_send_red_packet_send) != null
				&& "10".equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_jewel1)).getText().toString())));
		Dialog send = ShadowDialog.getLatestDialog();
		// the dialog has its own ground under its words
		assertTrue(((View) send.findViewById(R.id.show_send_red_packet_send).getParent()).getBackground() != null);
		Thread.sleep(600);
		send.findViewById(R.id.show_send_red_packet_send).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> !send.isShowing()));
		// The packet just sent is read as the last entry of redPackets.
		State.RedPacket sent = state.redPackets.get(state.redPackets.size() - 1);
		// Joining room, sender and amount into one string checks all three at once and shows all
		// three when it fails.
		assertEquals(r.roomid + ":" + me.uid + ":10", sent.roomid + ":" + sent.uid + ":" + sent.amount);
		// The balance starts at 1000, loses 100 for the 红包 gift and 10 put into the packet, which
		// leaves 890.
		assertEquals(1000 - 100 - 10, me.money);
	}

	/** The page shown in the room's bottom dialog (HalfPosterController), once it shows. */
	private static android.webkit.WebView pageInTheRoom() {
		// Waits for the latest dialog to hold the poster web view; a later call can return a newer
		// dialog's page, as the rules link below does.
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.wv_show_poster_show) != null));
		// The layout holds a wrapper web view; getView() yields the platform WebView, whose shadow
		// records the loaded URL and the client.
		return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_show_poster_show)).getView();
	}

	/** The anchor in his room taps his PK button. */
	private static AudioShowActivity tapPk(String account) throws Exception {
		// The account becomes both a user and the anchor of his own new room, so the PK button
		// acts for the anchor.
		AudioShowActivity room = LiveRoomTest.enter(account, state.addRoom(state.addUser(account, "pw", account).uid, "", 1));
		Thread.sleep(600);
		room.findViewById(R.id.btn_show_pk).performClick();
		return room;
	}

	@Test
	public void theAnchorsPkPageAndAHalfwebviewLinkShowInTheRoom() throws Exception {
		AudioShowActivity room = tapPk("rx-pk-anchor");
		android.webkit.WebView pk = pageInTheRoom();
		assertEquals(StandIns.httpBase() + "/web/catPk", shadowOf(pk).getLastLoadedUrl());
		shadowOf(pk).getWebViewClient().shouldOverrideUrlLoading(pk, "showself://halfwebview/活动/rules.html");
		android.webkit.WebView rules = pageInTheRoom();
		assertEquals(StandIns.httpBase() + "/rules.html", shadowOf(rules).getLastLoadedUrl());
		// No activity is started, because the link stays inside the room instead of opening a new
		// screen.
		assertEquals(null, shadowOf(room).getNextStartedActivity());
	}

	@Test
	public void aGameLinkDownloadsAndEntersTheGameWhichTheChestBringsBack() throws Exception {
		AudioShowActivity room = tapPk("rx-game-anchor");
		android.webkit.WebView pk = pageInTheRoom();
		// The startGame link with 58 brings up a download dialog titled 幸运转盘.
		shadowOf(pk).getWebViewClient().shouldOverrideUrlLoading(pk, "showself://startGame/58");
		Dialog download = ShadowDialog.getLatestDialog();
		assertEquals("幸运转盘", ((TextView) download.findViewById(R.id.tv_title)).getText().toString());
		// After the download, the room records 58 as gameCode and shows the minimized game icon.
		// Only after that does the dialog's cancel button read 完成.
		assertTrue(HomeActivityTest.idleUntil(() -> room.gameCode == 58 && room.findViewById(R.id.view_minimized_game_icon).isShown()));
		assertEquals("完成", ((TextView) download.findViewById(R.id.tv_cancel)).getText().toString());
		download.findViewById(R.id.tv_cancel).performClick();
		// the chest's entry of the running game brings the game back
		Thread.sleep(600);
		room.findViewById(R.id.btn_show_chestbox).performClick();
		View game = clickableInDialog("幸运转盘");
		Thread.sleep(600);
		game.performClick();
		// Tapping the running game's chest entry hides the minimized icon.
		assertTrue(!room.findViewById(R.id.view_minimized_game_icon).isShown());
	}

	@Test
	public void aRedPacketSentInTheRoomIsOpenedByAViewerAndRankedWhenItsTimeIsUp() throws Exception {
		State.User anchor = state.addUser("rx-grab-anchor", "pw", "主播亥");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		State.User sender = state.addUser("rx-grab-sender", "pw", "发红包的");
		LiveRoomTest.enter("rx-grab-viewer", r);
		State.User me = state.findUser("rx-grab-viewer");
		// The packet is sent only once the viewer is online, so its notice reaches this client.
		assertTrue(HomeActivityTest.idleUntil(() -> me.online));
		// Holding State's monitor keeps the balance changes and the send together for any code
		// that also synchronizes on it, as flowersTo does.
		synchronized (state) {
			sender.money = 100;
			me.money = 0;
			// The sender puts 50 into the packet. The viewer starts at 0, so the balance
			// afterwards equals exactly the share received.
			state.sendRedPacket(sender, r.roomid, 50);
		}
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发红包的") != null));
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.show_open_red_packet).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.show_send_red_packet_money) != null));
		// The share is read from the packet's shares map by uid. It must equal both the number
		// shown in the dialog and the viewer's new balance.
		int share = state.redPackets.get(state.redPackets.size() - 1).shares.get(me.uid);
		assertEquals(String.valueOf(share), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_send_red_packet_money)).getText().toString());
		assertEquals(share, me.money);
		// its time up, the room shows who got how much
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(state.redPacketMillis));
		// The ranking shows the share followed by 红钻, for example 12红钻, beside the viewer's
		// nickname.
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), share + "红钻") != null));
		assertTrue(HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), me.nickname) != null);
	}

	@Test
	public void aGrabAfterThePacketIsUsedUpShowsTheEmptyPacket() throws Exception {
		State.Room r = state.addRoom(state.addUser("rx-empty-anchor", "pw", "主播丑").uid, "", 1);
		State.User sender = state.addUser("rx-empty-sender", "pw", "发空包的");
		LiveRoomTest.enter("rx-empty-viewer", r);
		assertTrue(HomeActivityTest.idleUntil(() -> state.findUser("rx-empty-viewer").online));
		// A one-unit packet is sent and at once opened by another user, 先到的, so it is used up
		// before the viewer taps.
		synchronized (state) {
			sender.money = 1;
			state.openRedPacket(state.addUser("rx-empty-first", "pw", "先到的"), state.sendRedPacket(sender, r.roomid, 1));
		}
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发空包的") != null));
		Thread.sleep(600);
		ShadowDialog.getLatestDialog().findViewById(R.id.show_open_red_packet).performClick();
		// The viewer's grab gets the used-up text instead of a share.
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手慢了，红包派完了") != null));
	}

	@Test
	public void aChestPageShowsInTheRoomWithTheUsersKeys() throws Exception {
		AudioShowActivity room = LiveRoomTest.enter("rx-mall-viewer", state.addRoom(state.addUser("rx-mall-anchor", "pw", "主播卯").uid, "", 1));
		assertTrue(HomeActivityTest.idleUntil(() -> !room.boxItems.isEmpty()));
		Thread.sleep(600);
		room.findViewById(R.id.btn_show_chestbox).performClick();
		View mall = clickableInDialog("商城");
		Thread.sleep(600);
		mall.performClick();
		String loaded = shadowOf(pageInTheRoom()).getLastLoadedUrl();
		// The mall URL carries the idCheckData that Utils.getIdCheckData gives for this room.
		// startsWith lets more query parameters follow, and the loaded URL serves as the failure
		// message.
		assertTrue(loaded, loaded.startsWith(StandIns.httpBase() + "/h5/mall/index.html?idCheckData=" + com.alsania.utils.Utils.getIdCheckData(room)));
	}

	@Test
	public void aShareTargetHandsTheWatchedRoomToItsApp() throws Exception {
		State.User anchor = state.addUser("rx-share-anchor", "pw", "主播申");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		AudioShowActivity room = LiveRoomTest.enter("rx-share-viewer", r);
		// Installing a package under this name makes that share target available; the popup's
		// ll_share_wx row then hands the room to it.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(ShowSelfApp.getInstance().getPackageManager()).installPackage(wechat);
		Thread.sleep(600);
		room.findViewById(R.id.btn_show_share).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Thread.sleep(600);
		popup.findViewById(R.id.ll_share_wx).performClick();
		// The share is an intent addressed to that package. Its subject holds the anchor's
		// nickname, and its text ends with the room's link.
		Intent sent = shadowOf(room).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("主播申正在直播，快来看看吧", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/web/room?roomid=" + r.roomid));
	}

	@Test
	public void theViewerSeesTheEndScreenWhenTheAnchorEndsTheLive() throws Exception {
		State.User anchor = state.addUser("rx-end-anchor", "pw", "主播酉");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		// A second live room is added so the end screen has a live room to recommend.
		state.addRoom(state.addUser("rx-end-next", "pw", "主播戌").uid, "", 1);
		AudioShowActivity room = LiveRoomTest.enter("rx-end-viewer", r);
		State.User me = state.findUser("rx-end-viewer");
		assertTrue(HomeActivityTest.idleUntil(() -> me.online));
		// The live is ended from the State side; the viewer's room has to react to it without any
		// tap.
		state.endLive(r, 0);
		assertTrue(HomeActivityTest.idleUntil(() -> room.findViewById(R.id.tv_recommend_name1) != null));
		// The audience count reads 1, the one viewer in this room.
		assertEquals("1", ((TextView) room.findViewById(R.id.tv_audience_num)).getText().toString());
		// the screen covers the room, its share icons drawn to be tapped
		assertTrue(HomeActivityTest.idleUntil(() -> room.findViewById(R.id.iv_share_weibo).getWidth() > 0 && room.findViewById(R.id.iv_share_weibo).getHeight() > 0));
		// the first room to go on to is one still live
		String first = ((TextView) room.findViewById(R.id.tv_recommend_name1)).getText().toString();
		// Any live room whose anchor's nickname matches the first recommendation passes, so the
		// test does not depend on which live room is listed first.
		assertTrue(state.rooms.values().stream().anyMatch(o -> o.liveStatus == 1 && state.user(o.uid).nickname.equals(first)));
	}
}
