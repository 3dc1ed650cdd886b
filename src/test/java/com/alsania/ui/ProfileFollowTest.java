package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.State;
import standin.server.StandIns;

/** Another user's card shows their profile; following and unfollowing are kept by the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	/** Opens the card of the user with this id, once its profile has arrived. */
	private static CardActivity openCard(State.User other) {
		// Only the uid is passed; the card fetches everything else from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class);
		intent.putExtra("id", other.uid);
		CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> findText(card.getWindow().getDecorView(), other.nickname) != null));
		return card;
	}

	private static String followText(CardActivity card) {
		return ((TextView) card.findViewById(R.id.tv_tab_follow)).getText().toString();
	}

	@Test
	public void followIsKeptAndShownAgainThenUnfollowed() throws Exception {
		State.User me = HomeActivityTest.logIn("card-viewer", "看客");
		State.User other = state.addUser("card-owner", "pw", "名片主人");
		// Both labels are read from resources, so the test compares against whatever text the app
		// shows for them.
		String follow = RuntimeEnvironment.getApplication().getString(R.string.card_user_follow);
		String followed = RuntimeEnvironment.getApplication().getString(R.string.affinity_followed);

		CardActivity card = openCard(other);
		assertTrue(idleUntil(() -> follow.equals(followText(card))));
		Thread.sleep(600);
		card.findViewById(R.id.ll_follow).performClick();
		assertTrue(idleUntil(() -> followed.equals(followText(card))));
		// The follow is checked on the server's copy of the viewer, not only on screen.
		assertTrue(me.follows.contains(other.uid));

		// A second card starts from the server's data, so it must already show followed.
		CardActivity again = openCard(other);
		assertTrue(idleUntil(() -> followed.equals(followText(again))));
		Thread.sleep(600);
		// Tapping a followed card does not unfollow at once; it opens a popup, and the popup's
		// cancel item does the unfollow.
		again.findViewById(R.id.ll_follow).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.tv_cancel_focus_on).performClick();
		assertTrue(idleUntil(() -> follow.equals(followText(again))));
		assertFalse(me.follows.contains(other.uid));
	}

	@Test
	public void anAnchorsCardShowsWhetherTheRoomIsLive() throws Exception {
		HomeActivityTest.logIn("card-live-viewer", "看直播的人");
		State.User anchor = state.addUser("card-live-anchor", "pw", "开播的主播");
		// The open room is what makes the first card show the anchor as live.
		State.Room room = state.addRoom(anchor.uid, "");

		CardActivity live = openCard(anchor);
		assertTrue(idleUntil(() -> findText(live.getWindow().getDecorView(), "直播中") != null));
		assertNull(findText(live.getWindow().getDecorView(), "休息中"));

		// Once the live has ended, a newly opened card must show resting and not live.
		state.endLive(room, 0);
		CardActivity resting = openCard(anchor);
		assertTrue(idleUntil(() -> findText(resting.getWindow().getDecorView(), "休息中") != null));
		assertNull(findText(resting.getWindow().getDecorView(), "直播中"));
	}
}
