/*
 * Starts the app the way a returning user would, through LoadingActivity with a saved account, and
 * follows the screens it opens. It covers home's hall and its newest tab, the find tab's user
 * search with a follow, and a hall theme's room list. start prepares the saved account and prefs,
 * clears leftover screens, and returns the intent LoadingActivity started without building it, so
 * each test decides how to open home.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandIns;
import standin.server.State;

/** From a real start with a saved account: the hall's tag tabs, and the find tab's user search with a follow. */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {
	/**
	 * Shared by all tests in the class, so each test adds its own accounts.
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

	/** Starts the app with a saved account (terms accepted on an earlier run) and returns the screen it opens. */
	static Intent start(String account) {
		// The server's password is "pw-" plus the account name, and the same pair is saved as the
		// login, so the automatic login matches.
		state.addUser(account, "pw-" + account, account);
		UserLoginPrefs.getInstance().setAccount(0, account, "pw-" + account);
		UserLoginPrefs.getInstance().setLoginType(0);
		// Sets both shown-flags and grants storage, so the start takes the same path on every run.
		PreferenceUtils.saveMsgRuleShown(false);
		PreferenceUtils.saveMsgPermissionsShown(true);
		shadowOf(ShowSelfApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// a new start: no screen of an earlier test (app statics outlive it) takes its answers
		com.alsania.service.RequestDispatcher.activeActivities.clear();
		org.robolectric.android.controller.ActivityController<LoadingActivity> start = Robolectric.buildActivity(LoadingActivity.class).setup();
		// A one-slot array is used because the lambda cannot assign a local. Once the intent is
		// caught, the || short-circuits, so getNextStartedActivity, which takes the intent off the
		// queue, is not called again.
		Intent[] next = {null};
		HomeActivityTest.idleUntil(() -> next[0] != null || (next[0] = shadowOf(start.get()).getNextStartedActivity()) != null);
		// it finished itself when it opened the next screen
		start.pause().stop().destroy();
		return next[0];
	}

	@Test
	public void aRealStartShowsTheServersTagTabs() {
		State.User anchor = state.addUser("tab-anchor", "pw", "新来的");
		state.addRoom(anchor.uid, "", 4).members.add(anchor.uid);
		Intent opened = start("tab-viewer");
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
		View root = home.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "大厅") != null));
		HomeActivityTest.findText(root, "最新").performClick();
		// The newest tab's first icon must actually be shown, not merely present in the tree.
		assertTrue(HomeActivityTest.idleUntil(() -> root.findViewById(R.id.iv_newest_icon1) != null
				&& root.findViewById(R.id.iv_newest_icon1).isShown()));
		root.findViewById(R.id.iv_newest_icon1).performClick();
		Intent room = shadowOf(home).getNextStartedActivity();
		// The room id the icon opens must be the anchor's uid, which is the id addRoom gave the
		// anchor's room.
		assertEquals(anchor.uid, room.getIntExtra(com.alsania.ui.show.AudioShowActivity.EXTRA_ROOM_ID, 0));
	}

	@Test
	public void findTabSearchesUsersAndFollows() throws Exception {
		State.User other = state.addUser("find-other", "pw", "查找对象");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start("find-me")).setup().get();
		home.findViewById(R.id.home_bottom_tab4).performClick();
		View root = home.getWindow().getDecorView();
		// The find page's row tagged "4" opens the user search.
		assertTrue(HomeActivityTest.idleUntil(() -> root.findViewWithTag("4") != null));
		root.findViewWithTag("4").performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchRoomUserActivity.class.getName(), opened.getComponent().getClassName());

		SearchRoomUserActivity search = Robolectric.buildActivity(SearchRoomUserActivity.class, opened).setup().get();
		View list = search.getWindow().getDecorView();
		((EditText) search.findViewById(R.id.et_search_key)).setText("查找");
		Thread.sleep(600); // the search button drops taps closer than half a second to the last one
		search.findViewById(R.id.btn_nav_right).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(list, "查找对象") != null));
		// The follow icon in the result row; clicking it must add the other user to this user's
		// follows in State.
		View follow = list.findViewById(R.id.iv_both_follow);
		assertNotNull(follow);
		follow.performClick();
		State.User me = state.findUser("find-me");
		assertTrue(HomeActivityTest.idleUntil(() -> me.follows.contains(other.uid)));
	}

	@Test
	public void aHallThemeOpensItsRoomList() throws Exception {
		State.User anchor = state.addUser("theme-anchor", "pw", "主题主播");
		state.addRoom(anchor.uid, "", 1, 4, 8).members.add(anchor.uid);
		HomeActivityTest.logIn("theme-viewer");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		HomeActivityTest.findText(root, "大厅").performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> root.findViewById(R.id.tv_room_list_more) != null));
		// The more link's parent is the title row, so the theme's title is read from the same row
		// whose link is clicked.
		View title = (View) root.findViewById(R.id.tv_room_list_more).getParent();
		String theme = ((android.widget.TextView) title.findViewById(R.id.tv_room_list_title)).getText().toString();
		title.findViewById(R.id.tv_room_list_more).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(RoomListActivity.class.getName(), opened.getComponent().getClassName());
		RoomListActivity list = Robolectric.buildActivity(RoomListActivity.class, opened).setup().get();
		View listRoot = list.getWindow().getDecorView();
		// The list screen shows the theme title at once, while the anchor's row only appears after
		// the list loads.
		assertNotNull(HomeActivityTest.findText(listRoot, theme));
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(listRoot, "主题主播") != null));
	}
}
