package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandIns;
import standin.server.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up: a first run shows the welcome terms; accepting them is remembered, so the next start
 * goes on without them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/** Each test is a new start: no screen of an earlier test (app statics outlive it) takes its answers. */
	@org.junit.Before
	public void newStart() {
		com.alsania.service.RequestDispatcher.activeActivities.clear();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void firstRunAsksForTheTermsAndRemembersAcceptance() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		TextView title = terms.findViewById(R.id.tv_custom_notice_dialog_title);
		assertEquals(terms.getContext().getString(R.string.agreement_rule), title.getText().toString());

		terms.findViewById(R.id.tv_dialog_use).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceUtils.isMsgRuleShown());

		Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog next = ShadowDialog.getLatestDialog();
		assertNotSame(terms, next);
		assertTrue(next.findViewById(R.id.tv_custom_notice_dialog_title) == null);
	}

	/** After the terms and the permission note, start-up reports to the server and, with no saved user, opens login. */
	@Test
	public void startUpReachesTheServerThenOpensLogin() throws Exception {
		State state = StandIns.start();
		synchronized (state) {
			state.activatedDevices.clear();
		}
		shadowOf(ShowSelfApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_use).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_know).performClick();

		Intent login = shadowOf(loading).getNextStartedActivity();
		assertEquals(LoginListActivity.class.getName(), login.getComponent().getClassName());
		// the first start reports the device (serv_activate.php)
		assertTrue(HomeActivityTest.idleUntil(() -> !isEmpty(state)));
	}

	/** With a saved account, start-up opens home even when the server's vest answer comes back empty. */
	@Test
	public void anEmptyVestAnswerStillOpensHome() throws Exception {
		FindJobsTest.startServers();
		State state = StandIns.state();
		synchronized (state) {
			state.downloads.put("v2/users/seasoning/android", new byte[0]);
		}
		try {
			Intent home = FindJobsTest.start("empty-vest-user");
			assertNotNull(home);
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		} finally {
			synchronized (state) {
				state.downloads.remove("v2/users/seasoning/android");
			}
		}
	}

	private static boolean isEmpty(State state) {
		synchronized (state) {
			return state.activatedDevices.isEmpty();
		}
	}
}
