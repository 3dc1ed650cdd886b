/*
 * Covers the three ways of leaving an account: logging out from settings, removing the account
 * with a phone code, and sending while the session has expired. Each test logs in through
 * SettingsJobsTest and drives the screens under Robolectric. It then checks that the login list
 * was started, that the stored login type was reset, and that the server State changed as
 * expected. nextScreen polls with HomeActivityTest.idleUntil until the application has started an
 * activity.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.fragment.SettingFragment;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.UserLoginPrefs;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandIns;
import standin.server.State;

/** Leaving the account: logging out, a session that expires, removing the account; each ends at the login list. */
@RunWith(RobolectricTestRunner.class)
public class AccountExitTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		// Closes the screens opened by each test, so nextScreen in the next test does not pick up
		// their starts.
		HomeActivityTest.closeAll();
	}

	/** The next screen started through the application, waiting for it up to ten seconds. */
	private static String nextScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = {null};
		// getNextStartedActivity consumes the intent, so the first one found is kept in next[0]
		// and later polls stop on it. The condition stays false until some activity has started.
		HomeActivityTest.idleUntil(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Returns null when no activity started in time.
		return next[0] == null ? null : next[0].getComponent().getClassName();
	}

	@Test
	public void logOutEndsTheSessionAndOpensTheLoginList() throws Exception {
		// The server-side user is returned so the test can watch its access token.
		State.User me = SettingsJobsTest.logIn("logout-user");
		// The settings page is a fragment hosted by FragmentContainerActivity, which is told which
		// fragment to use by the className extra.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
				.putExtra("className", SettingFragment.class.getName());
		FragmentContainerActivity settings = Robolectric.buildActivity(FragmentContainerActivity.class, i).setup().get();
		settings.findViewById(R.id.btn_setting_logout).performClick();
		// The confirm dialog's right button goes ahead with the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		assertEquals(LoginListActivity.class.getName(), nextScreen());
		// The token is cleared on the server only after the request arrives, so the test waits for
		// it.
		assertTrue(HomeActivityTest.idleUntil(() -> me.accessToken == null));
		// The stored login type is reset to -1.
		assertEquals(-1, UserLoginPrefs.getInstance().getLoginType());
	}

	@Test
	public void removingTheAccountTakesACodeAndShowsTheAssetsFirst() throws Exception {
		State.User me = SettingsJobsTest.logIn("remove-user");
		// This money is what the assets line in the confirm dialog shows.
		me.money = 120;
		RemoveAccountActivity remove = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
		remove.findViewById(R.id.tv_get_verify_code).performClick();
		// Asking for a code before the agreement is ticked only shows the read prompt and sends
		// nothing.
		assertEquals(remove.getString(R.string.remove_account_read_prompt), ShadowToast.getTextOfLatestToast());
		remove.findViewById(R.id.ll_read_state).performClick();
		((EditText) remove.findViewById(R.id.et_phone_number)).setText("13900001234");
		remove.findViewById(R.id.tv_get_verify_code).performClick();
		// The server generates the code when the request arrives, and the test then reads it from
		// State.
		assertTrue(HomeActivityTest.idleUntil(() -> state.codeFor("13900001234") != null));
		((EditText) remove.findViewById(R.id.et_verify_code)).setText(state.codeFor("13900001234"));
		remove.findViewById(R.id.tv_remove_account).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		TextView assets = ShadowDialog.getLatestDialog().findViewById(R.id.tv_assets);
		// The assets text ends with the user's money, 120.
		assertTrue(assets.getText().toString().endsWith("120"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_continue).performClick();
		assertEquals(LoginListActivity.class.getName(), nextScreen());
		// Removal also finishes the remove screen and deletes the account from State.
		assertTrue(remove.isFinishing());
		assertNull(state.findUser("remove-user"));
	}

	@Test
	public void anExpiredSessionSendsTheUserBackToLogin() throws Exception {
		SettingsJobsTest.logIn("expired-user");
		// the same account logs in on another device: this one's session is gone
		state.login("expired-user", "pw");
		// The feedback count is taken before the send, to show that the rejected request stored
		// nothing.
		int before = state.feedback.size();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdviceActivity.class).putExtra("type", 1);
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class, i).setup().get();
		((EditText) advice.findViewById(R.id.et_setting_advice)).setText("还能发吗");
		// Send is refused because of the old session. The app then shows the expiry toast, resets
		// the login type and opens the login list.
		advice.findViewById(R.id.tv_nav_right).performClick();
		assertEquals(LoginListActivity.class.getName(), nextScreen());
		assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
		assertEquals(-1, UserLoginPrefs.getInstance().getLoginType());
		assertEquals(before, state.feedback.size());
	}
}
