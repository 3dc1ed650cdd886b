/*
 * Robolectric tests that make start-up open HomeVestActivity and then drive its bottom tabs, its
 * follow list's refresh and its key handling. Each test adds users, rooms or follows to the server
 * state from StandIns and then builds the activity from the intent that start-up produced.
 * startWithTheVestHome sets viewStatus to "2" only for the length of one start. tap paces the
 * clicks and runs the main looper, and current waits for the new fragment to be attached, so the
 * checks after them see the tab that was switched to.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galtenix.checkVersion.activity.HomeVestActivity;
import com.galtenix.checkVersion.fragment.HomeVestCardFragment;
import com.galtenix.checkVersion.fragment.HomeVestChargeFragment;
import com.galtenix.checkVersion.fragment.HomeVestFollowFragment;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandIns;
import standin.server.State;

/** The vest home: where the server's seasoning answer says so, start-up opens it; its hall, tag list, charge and card tabs. */
@RunWith(RobolectricTestRunner.class)
public class VestHomeTest {
	/**
	 * Every test in the class shares this state. That is why each test uses its own account and
	 * anchor names, so users added by one test never collide with another's.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		// Uses FindJobsTest's server start-up rather than a separate one, and only then reads the
		// state it built.
		FindJobsTest.startServers();
		state = StandIns.state();
	}

	@After
	public void closeScreens() {
		// Closes every screen the test left open, so the next test starts with none.
		HomeActivityTest.closeAll();
	}

	/** Starts the app as the account while the server's viewStatus (2) sends it to the vest home; returns the screen it opens. */
	private static Intent startWithTheVestHome(String account) throws Exception {
		// The setting has to be in place before the start, because the start reads the server's
		// answer to pick the vest home.
		state.settings.put("viewStatus", "2");
		try {
			return FindJobsTest.start(account);
		} finally {
			// Removed in finally, so that later starts open the usual home even when this start
			// throws.
			state.settings.remove("viewStatus");
		}
	}

	@Test
	public void theVestHomeOpensWithItsFourTabs() throws Exception {
		State.User anchor = state.addUser("vest-anchor", "pw", "马甲主播");
		// The room lists the anchor as a member, which lets the hall tab show the anchor's name.
		state.addRoom(anchor.uid, "", 8).members.add(anchor.uid);
		Intent opened = startWithTheVestHome("vest-viewer");
		assertEquals(HomeVestActivity.class.getName(), opened.getComponent().getClassName());
		// The follow is added after the start but before the activity is built, so the follow
		// tab's first load already includes it.
		state.follow(state.findUser("vest-viewer"), anchor.uid, true);
		HomeVestActivity home = Robolectric.buildActivity(HomeVestActivity.class, opened).setup().get();
		// Polls until the first tab's view shows the anchor's name.
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(home.currentFragment.getView(), "马甲主播") != null));

		// the second tab (关注) lists the rooms of the anchors one follows
		tap(home, R.id.home_bottom_tab2);
		// Switching tabs replaces currentFragment, and current waits until the new fragment is
		// added before the type is checked.
		assertTrue(current(home) instanceof HomeVestFollowFragment);
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(home.currentFragment.getView(), "马甲主播") != null));
		tap(home, R.id.home_bottom_tab3);
		assertTrue(current(home) instanceof HomeVestChargeFragment);
		tap(home, R.id.home_bottom_tab4);
		assertTrue(current(home) instanceof HomeVestCardFragment);
	}

	@Test
	public void theFollowTabEmptiesOnRefreshOnceNoAnchorIsFollowed() throws Exception {
		State.User anchor = state.addUser("vest-anchor-gone", "pw", "取关主播");
		state.addRoom(anchor.uid, "", 8).members.add(anchor.uid);
		Intent opened = startWithTheVestHome("vest-unfollower");
		State.User viewer = state.findUser("vest-unfollower");
		state.follow(viewer, anchor.uid, true);
		HomeVestActivity home = Robolectric.buildActivity(HomeVestActivity.class, opened).setup().get();
		tap(home, R.id.home_bottom_tab2);
		// The follow fragment is kept in a local variable, so the lambdas below keep reading this
		// fragment even if currentFragment changes.
		Fragment follow = current(home);
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(follow.getView(), "取关主播") != null));

		// unfollowed elsewhere, a pull to refresh leaves no row behind
		state.follow(viewer, anchor.uid, false);
		((HomeVestFollowFragment) follow).onHeaderRefresh(null);
		// The ListView wraps its adapter in a HeaderViewListAdapter to hold header views. The
		// wrapped adapter counts only the data rows, so a count of 0 means no anchor rows are
		// left.
		ListAdapter rows = ((HeaderViewListAdapter) ((ListView) follow.getView().findViewById(R.id.lv_store_content)).getAdapter()).getWrappedAdapter();
		// The refresh answers asynchronously, so the test polls until the row count drops to 0.
		assertTrue(HomeActivityTest.idleUntil(() -> rows.getCount() == 0));
		assertTrue(HomeActivityTest.findText(follow.getView(), "取关主播") == null);
	}

	@Test
	public void theVolumeKeysPassThroughWhileBackStillAsksBeforeLeaving() throws Exception {
		Intent opened = startWithTheVestHome("vest-volume");
		HomeVestActivity home = Robolectric.buildActivity(HomeVestActivity.class, opened).setup().get();
		// The dialogs already shown are counted first, so the later check proves that exactly one
		// new dialog came from Back.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// A result of false means the activity did not consume volume-up and left it to the
		// system.
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// back still asks before leaving
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	private static void tap(HomeVestActivity home, int tab) throws InterruptedException {
		Thread.sleep(600); // the tabs drop taps closer than half a second apart
		home.findViewById(tab).performClick();
		// Runs the main looper's queued work, including the tab's fragment transaction, before the
		// caller checks it.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Fragment current(HomeVestActivity home) {
		// The result of idleUntil is not asserted here. If no fragment arrives, the caller's
		// instanceof check on null fails instead.
		HomeActivityTest.idleUntil(() -> home.currentFragment != null && home.currentFragment.isAdded());
		return home.currentFragment;
	}
}
