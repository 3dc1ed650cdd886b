/*
 * Robolectric tests that drive the settings screens against the shared server `State` returned
 * once per class by `StandIns.start()`. Each test logs a fresh account in with `logIn`, builds
 * screens through Robolectric activity controllers and presses their views. It then checks both
 * what the screen shows and the fields that the server side recorded on `State.User`. Replies that
 * arrive later are awaited with `HomeActivityTest.idleUntil`, whose boolean result is asserted.
 * All tests share one `State`, so each uses its own account name to keep its user apart from the
 * others.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.config.ResourceConfig;
import com.alsania.fragment.SettingFragment;
import com.alsania.ui.juvenile.activity.JuvenileChangePasswordActivity;
import com.alsania.ui.juvenile.activity.JuvenileChangeStateActivity;
import com.alsania.ui.juvenile.activity.JuvenileForgetPasswordActivity;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.ui.setting.PatriarchalActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.view.SlipButton;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandIns;
import standin.server.State;

/** Settings: the switches, feedback, juvenile and patriarchal modes and the network diagnosis, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		// Runs once before any test, so feedback, users and settings built up by earlier tests
		// remain visible to later ones.
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		// Runs after each test, so screens left open by one test do not receive replies meant for
		// the next.
		HomeActivityTest.closeAll();
	}

	/** A user with a session on the server, saved as the login saves it. */
	static State.User logIn(String account) throws Exception {
		// The account name also serves as the password, and the returned user is the server's
		// record, which tests read to see what the client sent.
		State.User me = HomeActivityTest.logIn(account, account);
		// Stores login type 0 in the login preferences, the same type that
		// `aStartWithJuvenileModeOnAtTheServerOpensTheJuvenileHall` sets before a start.
		UserLoginPrefs.getInstance().setLoginType(0);
		// Clears `ShowSelfApp`'s launched flag before any screen of the test is built.
		ShowSelfApp.setAppLaunched(false);
		return me;
	}

	/**
	 * `SettingFragment` is hosted by `FragmentContainerActivity`, which is given the fragment's
	 * class name in the "className" extra. `setup()` takes the activity through create, start and
	 * resume, and the `content_frame` view that holds the fragment is returned.
	 */
	private static View openSettings() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
				.putExtra("className", SettingFragment.class.getName());
		return Robolectric.buildActivity(FragmentContainerActivity.class, i).setup().get().findViewById(R.id.content_frame);
	}

	/**
	 * Every settings row holds a switch with the same id `slipbutton_telephone`, so the row is
	 * found first. Searching the root alone would return the first matching switch in the tree.
	 */
	private static SlipButton slip(View root, int row) {
		return root.findViewById(row).findViewById(R.id.slipbutton_telephone);
	}

	@Test
	public void settingSwitchesAreSavedAndReadBack() throws Exception {
		State.User me = logIn("settings-user");
		View settings = openSettings();
		// The defaults checked here are the message reminder off and the telephone switch on; the
		// two clicks below flip both.
		assertFalse(slip(settings, R.id.setting_message_reminder).getState());
		assertTrue(slip(settings, R.id.telephone).getState());
		slip(settings, R.id.setting_message_reminder).performClick();
		slip(settings, R.id.telephone).performClick();
		// the chat-limit switch is drawn, as the user taps it
		SlipButton chatLimit = slip(settings, R.id.set_chat_limit);
		// The click is made only once layout has given the switch a non-zero size.
		assertTrue(idleUntil(() -> chatLimit.getWidth() > 0 && chatLimit.getHeight() > 0));
		chatLimit.performClick();
		// The chat limit must reach both the server's user record and the local per-uid preference
		// before the test goes on.
		assertTrue(idleUntil(() -> me.chatLimited && UserLoginPrefs.getInstance().isChatLimited(me.uid)));

		// A second settings screen shows only what was saved, so its states prove that the two
		// clicks above were stored.
		View again = openSettings();
		assertTrue(slip(again, R.id.setting_message_reminder).getState());
		assertFalse(slip(again, R.id.telephone).getState());
		// Unlike the two rows above, the chat-limit state is awaited rather than read at once.
		assertTrue(idleUntil(() -> slip(again, R.id.set_chat_limit).getState()));

		Application app = RuntimeEnvironment.getApplication();
		// Only the camera permission is granted, so the camera row reads `opened` while the
		// location row, without a permission, reads `to_set_up`.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		PrivacySetActivity privacy = Robolectric.buildActivity(PrivacySetActivity.class).setup().get();
		assertEquals(app.getString(R.string.opened), ((TextView) privacy.findViewById(R.id.tv_camera_state)).getText().toString());
		assertEquals(app.getString(R.string.to_set_up), ((TextView) privacy.findViewById(R.id.tv_location_state)).getText().toString());
	}

	@Test
	public void adviceIsSentAndAnEmptyOneRefused() throws Exception {
		logIn("advice-user");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdviceActivity.class).putExtra("type", 1);
		AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class, i).setup().get();
		// The count is taken first because the feedback list is shared with other tests; only the
		// one entry added here is checked.
		int before = state.feedback.size();
		advice.findViewById(R.id.tv_nav_right).performClick();
		// Running the main looper lets the toast for the empty text be posted before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(advice.getString(R.string.input_your_suggest), ShadowToast.getTextOfLatestToast());

		((EditText) advice.findViewById(R.id.et_setting_advice)).setText("  直播间加载太慢 ");
		advice.findViewById(R.id.tv_nav_right).performClick();
		// With text present the screen finishes, and only then is the server's feedback list
		// checked.
		assertTrue(idleUntil(advice::isFinishing));
		assertEquals(before + 1, state.feedback.size());
		// The text was entered with spaces before and after it; the stored entry has none, so the
		// input is trimmed before sending.
		assertEquals("直播间加载太慢", state.feedback.get(before));
	}

	/**
	 * Each `setText` stands for one complete entry typed into the hidden field, and the screen
	 * reacts to each one in turn. For example, `enter(screen, "1234", "1234")` gives a new
	 * password and then its confirmation. The screen is returned so that a call can be chained
	 * onto the activity built in the same expression.
	 */
	private static JuvenileChangeStateActivity enter(JuvenileChangeStateActivity screen, String... passwords) {
		for (String p : passwords) {
			((EditText) screen.findViewById(R.id.et_content)).setText(p);
		}
		return screen;
	}

	@Test
	public void juvenileModeTurnsOnWithAPasswordAndOffWithTheRightOne() throws Exception {
		State.User me = logIn("juvenile-user");
		JuvenileChangeStateActivity first = Robolectric.buildActivity(JuvenileChangeStateActivity.class).setup().get();
		// the hidden input lies over the four boxes, for a tap to bring up the keyboard
		assertTrue(first.findViewById(R.id.et_content).getWidth() >= ((View) first.findViewById(R.id.d1).getParent()).getWidth());
		// The same four digits given twice set the password. On success the screen finishes,
		// stores the password on the server and starts the juvenile hall.
		JuvenileChangeStateActivity open = enter(first, "1234", "1234");
		assertTrue(idleUntil(open::isFinishing));
		assertEquals("1234", me.supervisionPassword);
		// Supervision state 1 in the locally saved user means the mode is on; 0 further down means
		// it is off.
		assertEquals(1, PreferenceUtils.loadUser(open).getSupervisionState());
		assertEquals(JuvenileHallActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());

		// With a password already set, a new screen needs only one entry, which is checked against
		// it; "9999" is wrong.
		JuvenileChangeStateActivity close = enter(Robolectric.buildActivity(JuvenileChangeStateActivity.class).setup().get(), "9999");
		assertTrue(idleUntil(() -> close.getString(R.string.juvenile_password_error).equals(ShadowToast.getTextOfLatestToast())));
		// A wrong password leaves the screen open and the server's password unchanged, so the same
		// screen can be tried again below.
		assertFalse(close.isFinishing());
		assertEquals("1234", me.supervisionPassword);

		enter(close, "1234");
		assertTrue(idleUntil(close::isFinishing));
		// The right password clears the password on the server to null and turns the local state
		// back to 0.
		assertNull(me.supervisionPassword);
		assertEquals(0, PreferenceUtils.loadUser(close).getSupervisionState());
	}

	/** A start logs in again: juvenile mode on at the server opens the juvenile hall and shows in the settings. */
	@Test
	public void aStartWithJuvenileModeOnAtTheServerOpensTheJuvenileHall() throws Exception {
		// The user is created on the server side with a supervision password but is never logged
		// in here, so the login must happen during the start.
		State.User me = state.addUser("juvenile-start-user", "pw", "青少年");
		me.supervisionPassword = "1234";
		// The version is raised and the resource data carries it, with the constant
		// `user.supervision.enable` set to "true".
		state.resourceVersion++;
		state.resourceData = "{\"version\":" + state.resourceVersion + ",\"dataLists\":{\"constants\":[{\"key\":\"user.supervision.enable\",\"value\":\"true\"}]}}";
		// The saved account and password are what the loading screen logs in with.
		UserLoginPrefs.getInstance().setAccount(0, me.account, "pw");
		UserLoginPrefs.getInstance().setLoginType(0);
		PreferenceUtils.saveMsgRuleShown(false);
		PreferenceUtils.saveMsgPermissionsShown(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The start begins with an empty list of active activities in `RequestDispatcher`.
		com.alsania.service.RequestDispatcher.activeActivities.clear();
		LoadingActivity start = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent[] next = {null};
		// `getNextStartedActivity` removes the intent it returns, so the one-element array keeps
		// the first intent found. The `next[0] != null` check stops the lambda from polling again
		// and losing it.
		assertTrue(idleUntil(() -> next[0] != null || (next[0] = shadowOf(start).getNextStartedActivity()) != null));
		assertEquals(JuvenileHallActivity.class.getName(), next[0].getComponent().getClassName());
		// A settings screen opened afterwards reads juvenile mode as open in its row.
		TextView shown = openSettings().findViewById(R.id.setting_juvenile_mode).findViewById(R.id.tv_setting_item_username);
		assertEquals(start.getString(R.string.juvenile_mode_open), shown.getText().toString());
	}

	@Test
	public void juvenilePasswordIsChangedAfterTheCurrentOneAndAForgottenOneShowsWhereToAsk() throws Exception {
		State.User me = logIn("juvenile-change-user");
		me.supervisionPassword = "1234";
		JuvenileChangePasswordActivity change = Robolectric.buildActivity(JuvenileChangePasswordActivity.class).setup().get();
		TextView prompt = change.findViewById(R.id.tv_juvenile_state);
		EditText input = change.findViewById(R.id.et_content);
		// The server holds "1234", so "4321" as the current password gives the error toast.
		input.setText("4321");
		assertTrue(idleUntil(() -> change.getString(R.string.juvenile_password_error).equals(ShadowToast.getTextOfLatestToast())));
		input.setText("1234");
		assertTrue(idleUntil(() -> change.getString(R.string.juvenile_input_new_password).equals(prompt.getText().toString())));
		input.setText("5678");
		// The step from new password to confirmation is asserted at once, without waiting.
		assertEquals(change.getString(R.string.juvenile_confirm_new_password), prompt.getText().toString());
		input.setText("5678");
		assertTrue(idleUntil(change::isFinishing));
		assertEquals("5678", me.supervisionPassword);

		// New resource data with a higher version carries the text for the forgotten-password
		// page, which contains the `{showid}` placeholder.
		state.resourceVersion++;
		state.resourceData = "{\"version\":" + state.resourceVersion + ",\"dataLists\":{\"constants\":[{\"key\":\"user.supervision.email.text\","
				+ "\"value\":\"请用注册邮箱写信给监护中心，注明ID {showid}\"}]}}";
		boolean[] loaded = {false};
		// `getRsData` fetches the data for that version and runs the callback when done. The
		// one-element array lets the lambda record that, and `idleUntil` waits on it.
		ResourceConfig.getResourceProvider().getRsData(state.resourceVersion, 0, () -> loaded[0] = true);
		assertTrue(idleUntil(() -> loaded[0]));
		JuvenileChangePasswordActivity again = Robolectric.buildActivity(JuvenileChangePasswordActivity.class).setup().get();
		again.findViewById(R.id.tv_forget_password).performClick();
		Intent forgot = shadowOf(again).getNextStartedActivity();
		assertEquals(JuvenileForgetPasswordActivity.class.getName(), forgot.getComponent().getClassName());
		JuvenileForgetPasswordActivity help = Robolectric.buildActivity(JuvenileForgetPasswordActivity.class, forgot).setup().get();
		// The page shows the configured text with `{showid}` replaced by this user's show id.
		assertEquals("请用注册邮箱写信给监护中心，注明ID " + me.showid, ((TextView) help.findViewById(R.id.tv_prompt)).getText().toString());
	}

	/** Enter on a hardware keyboard after the four digits sends the current password once: the screen moves on to the new one and stays open. */
	@Test
	public void enterAfterTheCurrentJuvenilePasswordKeepsTheChangeScreenOpen() throws Exception {
		State.User me = logIn("juvenile-enter-user");
		me.supervisionPassword = "1234";
		JuvenileChangePasswordActivity change = Robolectric.buildActivity(JuvenileChangePasswordActivity.class).setup().get();
		TextView prompt = change.findViewById(R.id.tv_juvenile_state);
		EditText input = change.findViewById(R.id.et_content);
		input.setText("1234");
		// A full Enter key press, down then up, follows the four digits already entered.
		input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		assertTrue(idleUntil(() -> change.getString(R.string.juvenile_input_new_password).equals(prompt.getText().toString())));
		// For 1.5 seconds the test keeps giving the screen a chance to finish. `idleUntil`'s
		// result is ignored because reaching the deadline is the expected outcome.
		long settled = System.currentTimeMillis() + 1500;
		idleUntil(() -> change.isFinishing() || System.currentTimeMillis() > settled);
		assertFalse(change.isFinishing());
		// The server's password is still the old one, so the Enter press did not complete a
		// change.
		assertEquals("1234", me.supervisionPassword);
	}

	@Test
	public void patriarchalModeIsSwitchedOnItsPageAndShownInTheSettings() throws Exception {
		logIn("patriarchal-user");
		Application app = RuntimeEnvironment.getApplication();
		View row = openSettings().findViewById(R.id.patriarchal_mode);
		// The patriarchal row uses the juvenile mode's open and closed strings for its state.
		assertEquals(app.getString(R.string.juvenile_mode_closed), ((TextView) row.findViewById(R.id.tv_setting_item_username)).getText().toString());
		row.performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PatriarchalActivity.class.getName(), opened.getComponent().getClassName());
		PatriarchalActivity page = Robolectric.buildActivity(PatriarchalActivity.class, opened).setup().get();
		// No waiting follows the switch: a settings screen opened right after it already shows the
		// mode on.
		page.findViewById(R.id.slipbutton_patriarchal).performClick();

		View again = openSettings().findViewById(R.id.patriarchal_mode);
		assertEquals(app.getString(R.string.juvenile_mode_open), ((TextView) again.findViewById(R.id.tv_setting_item_username)).getText().toString());
	}

	/** A permission request that the system breaks off (empty results) does not open the diagnosis. */
	@Test
	public void anInterruptedPermissionRequestOpensNoDiagnosis() throws Exception {
		logIn("diagnosis-interrupted");
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName());
		FragmentContainerActivity settings = Robolectric.buildActivity(FragmentContainerActivity.class, i).setup().get();
		settings.findViewById(R.id.content_frame).findViewById(R.id.setting_network_diagnosis).performClick();
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
		// Empty permission and result arrays are what the system delivers when it breaks a request
		// off.
		settings.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
		// Robolectric records `requestPermissions` as a started intent with this action. It must
		// be the only one, so the next poll of the queue returns null.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void networkDiagnosisNeedsThePhoneStateAndThenShowsTheConnection() throws Exception {
		logIn("diagnosis-user");
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, FragmentContainerActivity.class).putExtra("className", SettingFragment.class.getName());
		FragmentContainerActivity settings = Robolectric.buildActivity(FragmentContainerActivity.class, i).setup().get();
		View row = settings.findViewById(R.id.content_frame).findViewById(R.id.setting_network_diagnosis);
		row.performClick();
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
		// The diagnosis asks for `READ_PHONE_STATE` first, and the request is answered with a
		// denial for that permission.
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
		settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
		android.app.AlertDialog refused = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refused.isShowing());
		// The denial shows a dialog explaining that the diagnosis needs the permission.
		assertEquals(app.getString(R.string.permission_failed_network_diagnosis_note), shadowOf(refused).getMessage().toString());
		// only the system's permission request was opened
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the permission now held, the same row opens the diagnosis screen directly, without
		// asking.
		row.performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NetWorkDiagnosisActivity.class.getName(), opened.getComponent().getClassName());
		NetWorkDiagnosisActivity diagnosis = Robolectric.buildActivity(NetWorkDiagnosisActivity.class, opened).setup().get();
		// The expected text is built from the type name of whatever active network Robolectric's
		// `ConnectivityManager` reports, so the test does not depend on a fixed name.
		String network = app.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo().getTypeName();
		assertEquals(app.getString(R.string.network_diagnosis_connected, network),
				((TextView) diagnosis.findViewById(R.id.tv_diagnosis_result)).getText().toString());
	}
}
