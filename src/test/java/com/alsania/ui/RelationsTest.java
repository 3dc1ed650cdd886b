/*
 * Opens the app's card and relation screens for users set up in the shared State and checks that
 * their lists match what the server keeps. Some tests hold the State lock while tapping, which
 * stops the server from answering so a request stays pending. The helpers openList, followButton
 * and show build a screen, wait with idleUntil until the expected text is drawn and find the row's
 * follow button by walking up from that text.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsania.domain.ShowInfo;
import com.alsania.ui.relation.RelationFansActivity;
import com.alsania.ui.relation.RelationFollowActivity;
import com.alsania.ui.relation.RelationGiftActivity;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;
import standin.server.StandIns;

/** A card's follows and fans open the lists the server keeps; following a fan back is kept too; the relation screens list follows, fans and gifts received. */
@RunWith(RobolectricTestRunner.class)
public class RelationsTest {
	/**
	 * Shared by every test, so each one adds users under its own account names.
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

	/** Opens the card of this user, taps the count with this id and opens the list it asks for. */
	private static FriendActivity openList(State.User owner, int count) {
		Intent intent = new Intent(ShowSelfApp.getAppContext(), CardActivity.class).putExtra("id", owner.uid);
		CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
		// The owner's nickname appearing means the card's profile has loaded.
		assertTrue(idleUntil(() -> findText(card.getWindow().getDecorView(), owner.nickname) != null));
		// Each test follows or is followed once, so the tapped count must read "1".
		assertEquals("1", ((TextView) card.findViewById(count)).getText().toString());
		card.findViewById(count).performClick();
		Intent opened = shadowOf(card).getNextStartedActivity();
		assertEquals(FriendActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(FriendActivity.class, opened).setup().get();
	}

	@Test
	public void followsAndFansComeFromTheServer() throws Exception {
		State.User me = HomeActivityTest.logIn("relations-me", "关系主人");
		State.User idol = state.addUser("relations-idol", "pw", "我关注的人");
		State.User fan = state.addUser("relations-fan", "pw", "我的粉丝");
		state.follow(me, idol.uid, true);
		state.follow(fan, me.uid, true);

		FriendActivity follows = openList(me, R.id.tv_follow);
		assertTrue(idleUntil(() -> findText(follows.getWindow().getDecorView(), "我关注的人") != null));
		// The follows list must not mix in fans.
		assertTrue(findText(follows.getWindow().getDecorView(), "我的粉丝") == null);
		// my own follows show each one's follow and reminder toggles
		assertTrue(findText(follows.getWindow().getDecorView(), "已关注") != null);
		assertTrue(findText(follows.getWindow().getDecorView(), "提醒关闭") != null);

		FriendActivity fans = openList(me, R.id.tv_fans);
		View root = fans.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "我的粉丝") != null));
		assertTrue(findText(root, "我关注的人") == null);
		View row = findText(root, "我的粉丝");
		// Walks up from the name text to the row that holds the follow button.
		while (row.findViewById(R.id.iv_both_follow) == null) {
			row = (View) row.getParent();
		}
		assertEquals("关注", ((TextView) row.findViewById(R.id.iv_both_follow)).getText().toString());
		row.findViewById(R.id.iv_both_follow).performClick();
		assertTrue(idleUntil(() -> me.follows.contains(fan.uid)));
	}

	/** The follow button in the row showing this text. */
	private static View followButton(View root, String text) {
		View row = findText(root, text);
		while (row.findViewById(R.id.iv_both_follow) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(R.id.iv_both_follow);
	}

	@Test
	public void aSecondRowTappedWhileAnUnfollowIsPendingLeavesThatRowAsItWas() throws Exception {
		State.User me = HomeActivityTest.logIn("relations-two", "关注两人的人");
		State.User first = state.addUser("relations-two-a", "pw", "先取关的人");
		State.User second = state.addUser("relations-two-b", "pw", "后点的人");
		state.follow(me, first.uid, true);
		state.follow(me, second.uid, true);
		View root = show(RelationFollowActivity.class, me, "后点的人");
		assertTrue(idleUntil(() -> findText(root, "先取关的人") != null));
		View firstButton = followButton(root, "先取关的人");
		View secondButton = followButton(root, "后点的人");
		// While the lock is held the server answers nothing, so the first unfollow is still
		// pending when the second row is tapped.
		synchronized (state) {
			// the unfollow of the first row is still on its way when the second row is tapped
			firstButton.performClick();
			secondButton.performClick();
		}
		// Each button carries its row's ShowInfo under this tag. The first ends at relation 0
		// after the unfollow, while the second keeps 2 and stays followed on the server.
		assertTrue(idleUntil(() -> ((ShowInfo) firstButton.getTag(R.id.btn_chatting)).getRelation() == 0));
		assertEquals(2, ((ShowInfo) secondButton.getTag(R.id.btn_chatting)).getRelation());
		assertTrue(me.follows.contains(second.uid));
	}

	@Test
	public void theGiftTabChosenWhileTheGiversLoadStillFillsBothTabs() throws Exception {
		State.User me = HomeActivityTest.logIn("relations-early", "早切的人");
		State.User giver = state.addUser("relations-early-giver", "pw", "先送礼的人");
		state.recordGift(giver.uid, me.uid, 301, "礼花", 4, 2);
		Intent intent = new Intent(ShowSelfApp.getAppContext(), RelationGiftActivity.class).putExtra("id", me.uid);
		RelationGiftActivity screen;
		synchronized (state) {
			// the server answers nothing while held: the givers' page is still on its way when
			// the gift tab is chosen
			screen = Robolectric.buildActivity(RelationGiftActivity.class, intent).setup().get();
			findText(screen.getWindow().getDecorView(), "礼物包").performClick();
		}
		View root = screen.getWindow().getDecorView();
		// The gift bag tab shows the count recorded above, even though it was chosen before the
		// givers arrived.
		assertTrue(idleUntil(() -> findText(root, "4次") != null));
		// Switching back must still show the giver from the page that was pending.
		findText(root, screen.getString(R.string.gift_ranking)).performClick();
		assertTrue(idleUntil(() -> findText(root, "先送礼的人") != null));
	}

	/** Opens this relation screen for the user and waits until it shows this text. */
	private static View show(Class<? extends Activity> screen, State.User owner, String text) {
		Intent intent = new Intent(ShowSelfApp.getAppContext(), screen).putExtra("id", owner.uid);
		View root = Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, text) != null));
		// the list is drawn: its row has width and height
		View shown = findText(root, text);
		// A nonzero size shows the list was laid out, not just filled.
		assertTrue(shown.getWidth() > 0 && shown.getHeight() > 0);
		return root;
	}

	@Test
	public void theRelationScreensListFollowsFansAndGiftsReceived() throws Exception {
		State.User me = HomeActivityTest.logIn("relations-owner", "收礼的人");
		State.User giver = state.addUser("relations-giver", "pw", "送礼的粉丝");
		state.follow(me, giver.uid, true);
		state.follow(giver, me.uid, true);
		synchronized (state) {
			// Gives the giver money for the three gifts below.
			giver.money = 5200;
			state.giveGift(giver, me.uid, 101, 3);
			state.giveGift(giver, me.uid, 102, 2);
			state.giveGift(giver, me.uid, 201, 1);
			state.recordGift(giver.uid, me.uid, 301, "礼花", 4, 2);
			state.recordGift(giver.uid, me.uid, 302, "彩带", 5, 1);
		}

		show(RelationFollowActivity.class, me, "送礼的粉丝");
		show(RelationFansActivity.class, me, "送礼的粉丝");
		View gifts = show(RelationGiftActivity.class, me, "送礼的粉丝");
		// the tabs stand under the nav bar, above the list
		assertTrue(gifts.findViewById(R.id.cs_relation_gift_tab_segment).getBottom() <= gifts.findViewById(R.id.refresh_relation_gift).getTop());
		findText(gifts, "礼物包").performClick();
		assertTrue(idleUntil(() -> findText(gifts, "3次") != null));
		// After waiting for one count, the other counts from the gifts above are checked as
		// already shown.
		for (String count : new String[] {"1次", "2次", "4次", "5次"}) {
			assertTrue(count, findText(gifts, count) != null);
		}
	}
}
