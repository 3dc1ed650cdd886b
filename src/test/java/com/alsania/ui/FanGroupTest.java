/*
 * Covers the true-love groups end to end against the servers StandIns.start() brings up. One test
 * renews a group from one's own page and then sees the result on another user's page and on the
 * anchor's member list. Others rename a group from the anchor's own room, follow the group page's
 * recharge link to the pay chooser, and check the chat guide that leads a talking follower to the
 * group page. The room tests go through enter, which points the saved user's XMPP settings at
 * State's host and port and starts the room the way the hall does. Assertions read both the
 * screens and State's records, such as fanGroups, openOrders and the user's money.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.ActionSpan;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** Fan (true-love) groups: one's own groups and renewing one, another user's groups, an anchor's members. */
@RunWith(RobolectricTestRunner.class)
public class FanGroupTest {
	/**
	 * Shared by all tests in the class; each test uses its own accounts.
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

	/**
	 * Puts the given uid under "id": the other user's group page reads it as that user, and the
	 * member list reads it as the anchor.
	 */
	private static Intent withId(Class<?> screen, int id) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
	}

	@Test
	public void aFanRenewsAGroupThatOthersAndItsAnchorSee() throws Exception {
		State.User anchor = state.addUser("fan-anchor", "pw", "团里主播");
		state.addRoom(anchor.uid, "", 1);
		HomeActivityTest.logIn("fan-member");
		State.User fan = state.findUser("fan-member");
		state.joinFanGroup(fan, anchor.uid, 0);
		// The membership's end before renewing; the renewal must push it later.
		long ends = state.fanGroups.get(anchor.uid).members.get(fan.uid);
		// Enough money for one renewal; the balance must then drop by exactly fanGroupPrice.
		fan.money = 1000;

		MyTrueLoveGroupActivity mine = Robolectric.buildActivity(MyTrueLoveGroupActivity.class).setup().get();
		View root = mine.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "团里主播") != null));
		mine.findViewById(R.id.tv_renew).performClick();
		// The renew button opens a dialog, and its confirm item sends the renewal.
		Dialog renew = ShadowDialog.getLatestDialog();
		renew.findViewById(R.id.tv_renew_true_love_group).performClick();
		assertTrue(idleUntil(() -> state.fanGroups.get(anchor.uid).members.get(fan.uid) > ends));
		assertEquals(1000 - state.fanGroupPrice, fan.money);

		OtherTrueLoveGroupActivity others = Robolectric.buildActivity(OtherTrueLoveGroupActivity.class,
				withId(OtherTrueLoveGroupActivity.class, fan.uid)).setup().get();
		assertTrue(idleUntil(() -> findText(others.getWindow().getDecorView(), "团里主播") != null));
		MyTrueLoveGroupMemberActivity members = Robolectric.buildActivity(MyTrueLoveGroupMemberActivity.class,
				withId(MyTrueLoveGroupMemberActivity.class, anchor.uid)).setup().get();
		// The anchor's member list must name the fan by the account name fan-member.
		assertTrue(idleUntil(() -> findText(members.getWindow().getDecorView(), "fan-member") != null));
	}

	/** Enters the room as the one logged in, as the hall does (LiveRoomTest.enter logs in anew). */
	private static AudioShowActivity enter(String account, State.Room r) {
		UserInfo user = PreferenceUtils.loadUser(ShowSelfApp.getAppContext());
		// The room's chat connects to the XMPP host and port stored in the saved user, so these
		// are set to State's before the room starts.
		user.setXmppServer(state.xmppHost);
		user.setXmppPort(state.xmppPort);
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		// Saves this account as the login account with type 0, as FindJobsTest.start does.
		com.alsania.utils.UserLoginPrefs.getInstance().setLoginType(0);
		com.alsania.utils.UserLoginPrefs.getInstance().setAccount(0, account, "pw");
		// Screens from earlier tests outlive them in app statics, so they are cleared to keep any
		// of them from taking this room's answers.
		com.alsania.service.RequestDispatcher.activeActivities.clear();
		// The room is started from the application context, so its intent is read from the
		// application's shadow and then built as a screen.
		AudioShowActivity.start(ShowSelfApp.getAppContext(), r.roomid, null);
		AudioShowActivity room = Robolectric.buildActivity(AudioShowActivity.class,
				shadowOf(ShowSelfApp.getInstance()).getNextStartedActivity()).setup().get();
		// The room counts as ready once the anchor's info has come back.
		assertTrue(idleUntil(() -> room.anchorInfo != null));
		return room;
	}

	@Test
	public void theAnchorNamesHisGroupFromHisRoom() throws Exception {
		HomeActivityTest.logIn("fan-own-anchor");
		State.User anchor = state.findUser("fan-own-anchor");
		AudioShowActivity room = enter("fan-own-anchor", state.addRoom(anchor.uid, "", 1));
		assertTrue(room.active);

		// in his own room the true-love button opens his group, not the join page
		room.findViewById(R.id.btn_anchor_follow).performClick();
		Dialog group = ShadowDialog.getLatestDialog();
		TextView name = (TextView) group.findViewById(R.id.tv_true_love_group_name);
		// The group carries the default name 真爱团 before any rename.
		assertTrue(idleUntil(() -> "真爱团".equals(name.getText().toString())));
		// the panel has a ground, and the name's input is wider than the name
		assertTrue(((View) name.getParent().getParent()).getBackground() != null
				&& group.findViewById(R.id.et_enter_name).getWidth() > name.getWidth());
		((EditText) group.findViewById(R.id.et_enter_name)).setText("甜心团");
		// Confirming sends the new name; both the dialog and fanGroups must then show it.
		group.findViewById(R.id.tv_confirm).performClick();
		assertTrue(idleUntil(() -> "甜心团".equals(name.getText().toString())));
		assertEquals("甜心团", state.fanGroups.get(anchor.uid).name);
	}

	@Test
	public void theGroupPagesRechargeLinkShowsThePayChooserWhoseChoiceOrdersThePayment() throws Exception {
		State.User anchor = state.addUser("fan-pay-anchor", "pw", "充值主播");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		HomeActivityTest.logIn("fan-pay-viewer");
		State.User me = state.findUser("fan-pay-viewer");
		state.follow(me, anchor.uid, true);
		AudioShowActivity room = enter("fan-pay-viewer", r);
		// Waits past the half second within which a further tap would be dropped.
		Thread.sleep(600);
		// a follower's true-love button opens the group's page, whose recharge link shows the chooser
		room.findViewById(R.id.btn_anchor_follow).performClick();
		HtmlDisplayActivity page = Robolectric.buildActivity(HtmlDisplayActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
		// The page's container holds the SDK WebView as its first child; its getView gives the
		// Android WebView whose client the shadow exposes.
		android.webkit.WebView web = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) ((ViewGroup) page.findViewById(R.id.setting_help_html)).getChildAt(0)).getView();
		State.Offer offer = state.rechargeValues.get(0);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "showself://recharge/" + offer.id + "_" + offer.price);
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The chooser shows the offer's price followed by 元.
		assertEquals(offer.price + "元", ((TextView) chooser.findViewById(R.id.tv_pay_money)).getText().toString());
		chooser.findViewById(R.id.ll_alipay).performClick();
		// the order is opened and Alipay answers unpaid (cancelled): the balance stays
		assertTrue(idleUntil(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));
		// openOrders holds the ordering user's uid as its value, so finding this uid shows that an
		// order was opened for this user.
		assertTrue(state.openOrders.containsValue(me.uid));
		assertEquals(0, me.money);
	}

	/** A chat line that carries an action (the room's guides). */
	private static TextView actionLine(View v) {
		// Searches depth-first, checking the view before its children and the children in index
		// order. Returns the first TextView whose text is Spanned and holds at least one
		// ActionSpan, or null when the tree has none.
		if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) v).getText();
			if (text.getSpans(0, text.length(), ActionSpan.class).length > 0) {
				return (TextView) v;
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = actionLine(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void aFollowerWhoTalksIsGuidedToTheAnchorsGroup() throws Exception {
		State.User anchor = state.addUser("fan-guide-anchor", "pw", "引导主播");
		State.Room r = state.addRoom(anchor.uid, "", 1);
		HomeActivityTest.logIn("fan-guide-viewer");
		state.follow(state.findUser("fan-guide-viewer"), anchor.uid, true);
		AudioShowActivity room = enter("fan-guide-viewer", r);
		Thread.sleep(600);
		((EditText) room.findViewById(R.id.et_chat_context)).setText("主播好");
		room.findViewById(R.id.btn_chat_send).performClick();

		// not in the group yet (ownInfo): after the configured wait the love guide shows in the chat
		View root = room.getWindow().getDecorView();
		// Up to 60 rounds each move the main looper's clock one second ahead, giving the guide up
		// to a minute of simulated wait; the short real sleep lets answers from other threads
		// arrive between rounds.
		for (int i = 0; i < 60 && actionLine(root) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		TextView guide = actionLine(root);
		Spanned text = (Spanned) guide.getText();
		// Calls the first ActionSpan's onClick with its view, as a tap on the link would.
		text.getSpans(0, text.length(), ActionSpan.class)[0].onClick(guide);
		Intent page = shadowOf(room).getNextStartedActivity();
		// The page the guide opens must be for this anchor's group.
		assertTrue(page.getStringExtra("url").contains("anchorId=" + anchor.uid));
	}
}
