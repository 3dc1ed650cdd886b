/*
 * Checks user search. Tapping search with an empty key is expected to show the
 * content_cannot_benull toast. A key then lists only the users whose nicknames contain it: "山间"
 * finds "山间小鹿" but not "海边小鹿". The users are added to the server before the screen opens.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** Searching users by a word lists the ones the server finds; an empty word is refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserTest {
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
	public void aWordFindsTheUsersThatMatch() throws Exception {
		// The searching user's own nickname shares no part with the key, so it cannot be what
		// shows up in the results.
		HomeActivityTest.logIn("search-user-me", "找人的人");
		state.addUser("search-user-a", "pw", "山间小鹿");
		state.addUser("search-user-b", "pw", "海边小鹿");
		SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
		View root = search.getWindow().getDecorView();

		// Sleeps before each tap because the search button drops taps that come within half a
		// second of the last one.
		Thread.sleep(600);
		search.findViewById(R.id.btn_nav_right).performClick();
		// With no key typed, the click is refused locally with a toast.
		assertEquals(search.getString(R.string.content_cannot_benull), ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.et_search_key)).setText("山间");
		Thread.sleep(600);
		search.findViewById(R.id.btn_nav_right).performClick();
		assertTrue(idleUntil(() -> findText(root, "山间小鹿") != null));
		// Only checked after the first row has appeared, so the missing second row is not just a
		// list still loading.
		assertTrue(findText(root, "海边小鹿") == null);
		// the row's chat button has a face to tap
		assertTrue(root.findViewById(R.id.iv_btn_chat).getWidth() > 0);
	}
}
