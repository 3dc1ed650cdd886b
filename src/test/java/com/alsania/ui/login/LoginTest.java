/*
 * Drives the login screens against the servers whose data StandIns.start() returns as a State,
 * which the tests seed with users and sign-in codes and later read back. Account and password
 * login is tried with a wrong password and then the right one. SMS code login is tried with a
 * wrong code. WeChat and QQ sign-in are tried by faking the other app's result. Each successful
 * path ends at LoadingActivity, and startsHome then takes that start screen on to HomeActivity.
 * The account test goes on to start ShowselfService and waits for the user to come online. askCode
 * and nextStarted are package-visible because RegisterTest reuses them.
 */
package com.alsania.ui.login;

import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alsania.ui.HomeActivity;
import com.alsania.ui.HomeActivityTest;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.fragments.PhoneRegFragment;
import com.alsania.ui.fragments.PhoneRegPassWordFragment;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandIns;
import standin.server.State;

/** Log in with account and password: the server's error on a wrong one; home, saved user and XMPP on the right one. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Shared by every test in the class and set once in startServers, so users added by one test
	 * stay for the later tests; each test therefore uses its own account names.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	/** The screen this one opens next, once the answer it waits for has come, which must be of this class. */
	static Intent nextStarted(Activity from, Class<?> type) throws InterruptedException {
		Intent[] next = {null};
		// Polls the looper until a started activity appears; the next[0] != null guard stops
		// further calls once one is found, because getNextStartedActivity removes the intent it
		// returns and a second call would lose it.
		idleUntil(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails when the screen opened is a different class, for example the nickname screen when
		// LoadingActivity was expected.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Each test is a new start: no screen of an earlier test (app statics outlive it) takes its answers. */
	@org.junit.Before
	public void newStart() {
		// RequestDispatcher.activeActivities is static, so it keeps screens from earlier tests
		// unless it is cleared here before each test.
		com.alsania.service.RequestDispatcher.activeActivities.clear();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void accountAndPasswordLogIn() throws Exception {
		State.User user = state.addUser("login-user", "secret1", "登录者");
		LoginListActivity list = Robolectric.buildActivity(LoginListActivity.class).setup().get();
		// The agreement box has to be ticked before the login buttons act, and the same holds in
		// signIn.
		list.findViewById(R.id.agreement_check_box).performClick();
		list.findViewById(R.id.rl_login_list_phone_login).performClick();
		// The intent the list screen fired is used to build the next screen by hand, because
		// Robolectric only records started activities and does not launch them.
		PhoneRegActivity phoneReg = Robolectric.buildActivity(PhoneRegActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// the second tab, 密码登录
		((ViewPager) phoneReg.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Lets the pager attach the fragment for the newly selected tab before its views are
		// searched for.
		shadowOf(Looper.getMainLooper()).idle();
		View page = null;
		// The fragment manager holds every tab's fragment, so the page is picked by fragment class
		// rather than by position.
		for (Fragment f : phoneReg.getSupportFragmentManager().getFragments()) {
			if (f instanceof PhoneRegPassWordFragment) {
				page = f.getView();
			}
		}
		EditText account = page.findViewById(R.id.et_phone_reg_num);
		EditText password = page.findViewById(R.id.et_reg_password);
		View login = page.findViewById(R.id.btn_phone_reg);

		account.setText("login-user");
		password.setText("wrong-1");
		login.performClick();
		// The refusal comes back asynchronously, so the test idles until the server's error text
		// becomes the latest toast, instead of checking straight after the click.
		assertTrue(idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A null next activity shows that the wrong password left the user on this screen.
		assertEquals(null, shadowOf(phoneReg).getNextStartedActivity());

		password.setText("secret1");
		login.performClick();
		Intent loading = nextStarted(phoneReg, LoadingActivity.class);
		// The saved user's uid must equal the one the server gave this account, which shows the
		// login answer was stored before LoadingActivity opened.
		assertEquals(user.uid, PreferenceUtils.loadUser(ShowSelfApp.getAppContext()).getUid());

		// the terms were accepted on the first run; the saved account logs in again and goes home
		LoadingActivity start = startsHome(loading);

		// LoadingActivity starts the chat service on the application, so the started service is
		// read from the application's shadow rather than from the activity's.
		Intent service = shadowOf(ShowSelfApp.getInstance()).getNextStartedService();
		assertEquals(ShowselfService.class.getName(), service.getComponent().getClassName());
		// home is in front, so the service connects to the chat server
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(start, HomeActivity.class);
		// Sets the running-task list to a single task whose top activity is HomeActivity; this is
		// what the service inspects when it decides whether to connect.
		shadowOf(start.getSystemService(ActivityManager.class)).setTasks(java.util.Collections.singletonList(front));
		// Creates the service from the intent it was started with and delivers one start command,
		// with flags 0 and start id 1.
		Robolectric.buildService(ShowselfService.class, service).create().startCommand(0, 1);
		assertTrue(idleUntil(() -> user.online));
	}

	/** On the phone screen's code page, asks the server for this number's SMS code; returns the page once the countdown starts, as it does with the server's answer. */
	static View askCode(PhoneRegActivity phoneReg, String mobile) {
		shadowOf(Looper.getMainLooper()).idle();
		View page = null;
		for (Fragment f : phoneReg.getSupportFragmentManager().getFragments()) {
			if (f instanceof PhoneRegFragment) {
				page = f.getView();
			}
		}
		((EditText) page.findViewById(R.id.et_phone_reg_num)).setText(mobile);
		TextView getPin = page.findViewById(R.id.btn_reg_get_pin);
		String pinLabel = getPin.getText().toString();
		getPin.performClick();
		// Clicking alone does not prove the request got through; the label changing from the text
		// it had before the click marks the start of the countdown.
		assertTrue(idleUntil(() -> !pinLabel.equals(getPin.getText().toString())));
		return page;
	}

	/** Code login: a wrong SMS code is refused as such, not checked as the account's password. */
	@Test
	public void aWrongCodeIsRefusedAsTheWrongCode() throws Exception {
		String mobile = "13700137007";
		state.addUser(mobile, "secret2", "验码者");
		PhoneRegActivity phoneReg = Robolectric.buildActivity(PhoneRegActivity.class).setup().get();
		View page = askCode(phoneReg, mobile);
		((EditText) page.findViewById(R.id.et_reg_pin)).setText(state.codeFor(mobile).equals("123456") ? "654321" : "123456");
		page.findViewById(R.id.btn_phone_reg).performClick();
		assertTrue(idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, shadowOf(phoneReg).getNextStartedActivity());
	}

	/** WeChat sign-in: its app answers a code, the server logs the WeChat account in, and the next start logs in again with the saved token. */
	@Test
	public void weChatSignInLogsInAndStaysLoggedIn() throws Exception {
		// the WeChat app's answer: a one-time code for this WeChat user
		Intent loading = signIn("com.tencent.mm", R.id.rl_login_list_wx_login,
				new Intent().putExtra("code", state.signInCode("wx-open-7")));
		State.User user = state.findUser("wx:wx-open-7");
		assertEquals(user.uid, PreferenceUtils.loadUser(ShowSelfApp.getAppContext()).getUid());

		// The session id is read before the second start so that a changed id shows that the start
		// screen really logged in again with the saved token.
		int session = user.sessionId;
		startsHome(loading);
		assertTrue(user.sessionId != session);
	}

	/** QQ sign-in: its app answers the user's openid and an access token, which the next start logs in with. */
	@Test
	public void qqSignInKeepsTheTokenWhichTheStartLogsInWith() throws Exception {
		Intent loading = signIn("com.tencent.mobileqq", R.id.rl_login_list_qq_login, new Intent().putExtra("openid", "qq-open-9")
				.putExtra("access_token", state.signInCode("qq-open-9")).putExtra("expires_in", 7776000L));
		startsHome(loading);
		assertEquals(state.findUser("qq:qq-open-9").uid, PreferenceUtils.loadUser(ShowSelfApp.getAppContext()).getUid());
	}

	/** Taps a sign-in service's button on the login list; its app gives this answer and the login opens the start screen. */
	private static Intent signIn(String pkg, int button, Intent answer) throws InterruptedException {
		// Without the package and its launcher entry, the list screen would find no app to hand
		// the sign-in to.
		install(pkg);
		LoginListActivity list = Robolectric.buildActivity(LoginListActivity.class).setup().get();
		list.findViewById(R.id.agreement_check_box).performClick();
		list.findViewById(button).performClick();
		// The intent the list screen fired must target the sign-in app's package, which shows the
		// login was handed to that app.
		Intent asked = shadowOf(list).getNextStartedActivity();
		assertEquals(pkg, asked.getComponent().getPackageName());
		// Delivers the answer as if the other app had returned RESULT_OK for that exact intent,
		// which sets off the server login.
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, answer);
		return nextStarted(list, LoadingActivity.class);
	}

	/** The next start, from the start screen the login opened, with the terms accepted, goes home. */
	private static LoadingActivity startsHome(Intent loading) throws InterruptedException {
		// Presets the flags that LoadingActivity reads and grants storage permission, so that the
		// start screen goes on to HomeActivity.
		PreferenceUtils.saveMsgRuleShown(false);
		PreferenceUtils.saveMsgPermissionsShown(true);
		shadowOf(ShowSelfApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoadingActivity start = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		nextStarted(start, HomeActivity.class);
		return start;
	}

	/** A sign-in service's app on the device, with its launcher screen. */
	private static void install(String pkg) {
		android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
		app.packageName = pkg;
		shadowOf(ShowSelfApp.getInstance().getPackageManager()).installPackage(app);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".LauncherUI";
		// Registers the launcher screen under ACTION_MAIN with CATEGORY_LAUNCHER for the package,
		// so a query for that app's launcher resolves to pkg plus ".LauncherUI".
		shadowOf(ShowSelfApp.getInstance().getPackageManager()).addResolveInfoForIntent(launcher, info);
	}
}
