/*
 * Checks room search from the hall. After an anchor with a known nickname is added to the server,
 * a viewer taps the hall's search button. The test confirms the button opens SearchRoomActivity,
 * types part of the nickname and expects the anchor's row to appear.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandIns;
import standin.server.State;

/** Search rooms from the hall's search button: an anchor the server holds is found by name. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		// Only the server start is needed here: search runs over HTTP, with no room entered.
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void searchFindsAnAnchorsRoom() throws Exception {
		// The 2 passed to addRoom is used as is. What matters is the nickname "寻找星", which the
		// later search for "寻找" is expected to match as a prefix.
		state.addRoom(state.addUser("search-anchor", "pw", "寻找星").uid, "", 2);
		HomeActivityTest.logIn("search-viewer");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.iv_search).performClick();
		// The hall only starts an intent. It is read here and then built into the search screen.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchRoomActivity.class.getName(), opened.getComponent().getClassName());
		SearchRoomActivity search = Robolectric.buildActivity(SearchRoomActivity.class, opened).setup().get();
		View root = search.getWindow().getDecorView();
		((EditText) search.findViewById(R.id.et_search_key)).setText("寻找");
		Thread.sleep(600); // the search button drops taps closer than half a second to the last one
		search.findViewById(R.id.btn_nav_right).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "寻找星") != null));
	}
}
