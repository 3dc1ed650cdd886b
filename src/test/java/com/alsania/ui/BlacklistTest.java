/*
 * Checks the blacklist round trip. A block is set by calling ServerApi directly, and the server's
 * record of the owner must then hold the blocked uid. BlacklistActivity must list the blocked
 * user's nickname, and removing them by long press and the dialog's right button must empty the
 * server-side list. The server is started once for the class.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.State;
import standin.server.StandIns;

/** A blocked user is on the blacklist the server keeps; a long press and yes takes them off again. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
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
	public void blockedUsersAreListedAndUnblocked() throws Exception {
		State.User me = HomeActivityTest.logIn("blacklist-owner", "拉黑的人");
		State.User pest = state.addUser("blacklist-pest", "pw", "被拉黑的人");
		// what the chat's block request (10059, type 1) sends
		assertEquals(NetConfig.DefaultCode, ServerApi.getInstance().setBlockState(pest.uid, 1, ShowSelfApp.getAppContext())
				.get(NetConfig.StatusCodeKey));
		// This is checked with no wait, so the block must already be recorded when setBlockState
		// returns.
		assertTrue(me.blacklist.contains(pest.uid));

		BlacklistActivity blacklist = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		View root = blacklist.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "被拉黑的人") != null));
		View row = findText(root, "被拉黑的人");
		// The nickname is shown by a view inside the row. Climbing parents until one accepts long
		// clicks reaches the view that owns the row's long-press handler.
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		// The row must leave the screen and the list on the server must become empty.
		assertTrue(idleUntil(() -> findText(root, "被拉黑的人") == null));
		assertTrue(me.blacklist.isEmpty());
	}
}
