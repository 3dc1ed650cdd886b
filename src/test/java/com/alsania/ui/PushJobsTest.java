/*
 * Drives the app under Robolectric against servers started once per class, checking that each way
 * a push can arrive ends at the screen, dialog or service it names. Each test logs a user in,
 * builds HomeActivity, a push-receiving activity or ShowselfService, then fires a broadcast, an
 * intent or a server message through state.userNotifier. It then waits with
 * HomeActivityTest.idleUntil for the next started activity, service or shown dialog. The shared
 * State is filled with users, pages, rewards and notices that the app reads back, and closeScreens
 * runs after every test so the next one starts with no screen open.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alsania.h5notice.H5NotificationDialog;
import com.alsania.service.UpdateService;
import com.alsania.ui.activity.HWJPushMsgRecieveActivity;
import com.alsania.ui.activity.OPPOFCMJPushMsgRecieveActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.view.UpdateNotifier;
import com.leisi.ui.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandIns;
import standin.server.State;

/** Pushes: an opened notification, from JPush or a phone maker's channel, and the server's H5 notice open the screen their link names; the server's update message offers the update. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * Shared by every test in the class, so each test adds its own users under distinct account
	 * names.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		// Runs once before any test, so all tests talk to the same servers and the same State.
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	/**
	 * Loops the app idle until the shadow application reports a started activity, keeping the
	 * first one found. The one-element array lets the lambda store it, and the null check before
	 * the poll stops a second call from consuming a later intent. If idleUntil returns with
	 * nothing started, null comes back and the caller fails on it.
	 */
	private static Intent nextScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = {null};
		HomeActivityTest.idleUntil(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * The "id" extra is read with default 0, so an intent without it fails unless the uid is 0.
	 */
	private static void assertOpensCard(int uid) {
		Intent card = nextScreen();
		assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(uid, card.getIntExtra("id", 0));
	}

	@Test
	public void anOpenedPushOpensTheScreenItsLinkNames() throws Exception {
		int anchor = state.addUser("push-anchor", "pw", "推送主播").uid;
		String link = "showself://usercard/" + anchor + "/0";
		HomeActivityTest.logIn("push-user");
		UserLoginPrefs.getInstance().setLoginType(0);
		Robolectric.buildActivity(HomeActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// Drains the activities home started on its own, so the next started activity can only
		// come from the push.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what home opened by itself
		}

		// The package is set on the intent so only this app's receiver gets the broadcast; its
		// extra is a JSON object whose "url" holds the link.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + link + "\"}"));
		assertOpensCard(anchor);

		// In this payload "n_extras" is itself a JSON string with escaped quotes, so the link sits
		// two levels deep. The same text goes in as the data URI of one receiving activity and as
		// the "JMessageExtra" extra of the other.
		String vendor = "{\"msg_id\":\"7\",\"rom_type\":2,\"n_title\":\"开播了\",\"n_content\":\"推送主播开播了\","
				+ "\"n_extras\":\"{\\\"url\\\":\\\"" + link + "\\\"}\"}";
		HWJPushMsgRecieveActivity hw = Robolectric.buildActivity(HWJPushMsgRecieveActivity.class,
				new Intent(app, HWJPushMsgRecieveActivity.class).setData(Uri.parse(vendor))).setup().get();
		// The receiving activity finishes itself once it has passed the link on.
		assertTrue(hw.isFinishing());
		assertOpensCard(anchor);

		OPPOFCMJPushMsgRecieveActivity oppo = Robolectric.buildActivity(OPPOFCMJPushMsgRecieveActivity.class,
				new Intent(app, OPPOFCMJPushMsgRecieveActivity.class).putExtra("JMessageExtra", vendor)).setup().get();
		assertTrue(oppo.isFinishing());
		assertOpensCard(anchor);
	}

	@Test
	public void aPushOpenedWithHomeClosedStartsTheAppWhichThenOpensTheScreen() throws Exception {
		int anchor = state.addUser("cold-push-anchor", "pw", "冷启动主播").uid;
		String link = "showself://usercard/" + anchor + "/0";
		HomeActivityTest.logIn("cold-push-user");
		UserLoginPrefs.getInstance().setLoginType(0);
		UserLoginPrefs.getInstance().setAccount(0, "cold-push-user", "pw");
		// With both lists empty the app counts as not running, so the receiver starts
		// LoadingActivity carrying the link in "custom_url" instead of opening the card.
		BaseActivity.activityList.clear(); // no screen of the app is open
		com.alsania.service.RequestDispatcher.activeActivities.clear();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + link + "\"}"));
		Intent loading = nextScreen();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals(link, loading.getStringExtra("custom_url"));

		// These preferences and the granted storage permission put LoadingActivity on the path
		// that starts HomeActivity, which the next assertion expects.
		PreferenceUtils.saveMsgRuleShown(false);
		PreferenceUtils.saveMsgPermissionsShown(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(LoadingActivity.class, loading).setup();
		Intent home = nextScreen();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home is built from the very intent loading started, and only then opens the card for the
		// link.
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		assertOpensCard(anchor);
	}

	@Test
	public void aNoticeFromTheServerShowsItsPageAndItsLinkOpensTheScreen() throws Exception {
		int anchor = state.addUser("notice-anchor", "pw", "公告主播").uid;
		// The notice page is served from the download store under the path the message below
		// points to.
		state.downloads.put("pages/notice.html", "<html><body>活动公告</body></html>".getBytes(StandardCharsets.UTF_8));
		int me = atHomeWithChat("notice-user");

		// Type 1003 with "validTime" in seconds an hour ahead: for example 1,700,000,000 s now
		// gives 1,700,003,600.
		state.userNotifier.accept(me, "{\"type\":1003,\"h5url\":\"" + StandIns.httpBase() + "/pages/notice.html\",\"location\":\"allpage\","
				+ "\"validTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"closeable\":true}");
		assertTrue(HomeActivityTest.idleUntil(() -> H5NotificationDialog.getInstance().dialogIsShowing()));
		// The dialog holds the SDK's WebView; getView yields the platform WebView that Robolectric
		// can shadow.
		android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.h5_common_dialog_webView)).getView();
		// The dialog appends an "activity" query to the page URL before loading it.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(StandIns.httpBase() + "/pages/notice.html?activity="));
		// Calling the client directly stands for a tap on a link inside the page; handling it
		// closes the dialog and opens the card.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "showself://usercard/" + anchor + "/0");
		assertOpensCard(anchor);
		assertFalse(H5NotificationDialog.getInstance().dialogIsShowing());
	}

	@Test
	public void anUpdateMessageFromTheServerOffersTheUpdateWhichDownloadsInTheBackground() throws Exception {
		int me = atHomeWithChat("update-notice-user");
		String apk = StandIns.httpBase() + "/downloads/app-11.0.apk";
		JSONObject offer = new JSONObject().put("framePicUrl", StandIns.httpBase() + "/pages/update.html")
				.put("downloadUrl", apk).put("forceUpdate", false);
		// The offer travels as a JSON string inside "message" of a type 1010 message, so it is
		// encoded twice.
		state.userNotifier.accept(me, new JSONObject().put("type", 1010).put("message", offer.toString()).toString());
		assertTrue(HomeActivityTest.idleUntil(() -> UpdateNotifier.getInstance().isShowing()));
		android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.wv_notification)).getView();
		// The update page is loaded with a "base64Package" query appended.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(StandIns.httpBase() + "/pages/update.html?base64Package="));
		// The download link closes the dialog and starts UpdateService with the APK address under
		// "Key_Down_Url".
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "showself://download");
		assertFalse(UpdateNotifier.getInstance().isShowing());
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals(apk, download.getStringExtra("Key_Down_Url"));
	}

	@Test
	public void theNoticePollOffersTheDailyRewardAndShowsTheServersNotice() throws Exception {
		// The server reads State under this lock, so the maps change only while it is held.
		synchronized (state) {
			// Two reward entries give the two cards the grid must show.
			state.dailyRewards.put(1001, 30);
			state.dailyRewards.put(2001, 30);
		}
		try {
			int me = PrivateChatTest.logIn("poll-user");
			org.robolectric.util.ReflectionHelpers.setStaticField(com.alsania.provider.FoxMessageDao.class, "instance", null); // the app starts anew: its store reads this user
			com.alsania.domain.UserInfo user = PreferenceUtils.loadUser(RuntimeEnvironment.getApplication());
			user.setToken(user.getAccessToken()); // as the login answer gives it, which the service polls with
			PreferenceUtils.saveUser(RuntimeEnvironment.getApplication(), user);
			Robolectric.buildActivity(HomeActivity.class).setup();
			// A task whose top activity is HomeActivity makes the app look in front to the service
			// when it polls.
			ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
			front.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class);
			shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(java.util.Collections.singletonList(front));
			Robolectric.buildService(ShowselfService.class).create();
			// the day's first poll offers the reward: its cards, one to turn
			com.alsania.view.RewardDialog reward = com.alsania.view.RewardDialog.getInstance(ShowselfService.getInstance());
			assertTrue(HomeActivityTest.idleUntil(reward::isShowing));
			android.widget.GridView cards = ShadowDialog.getLatestDialog().findViewById(R.id.gv);
			assertEquals(2, cards.getCount());

			state.addNotice(state.user(me), "系统公告", "今晚八点有活动");
			// The foreground broadcast triggers a second poll, which must bring the added notice
			// up in a showing dialog.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alsania.action_enter_foreground")); // back in front, the app polls again
			assertTrue(HomeActivityTest.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
					&& HomeActivityTest.findText(d.getWindow().getDecorView(), "今晚八点有活动") != null)));
		} finally {
			// Clears the rewards even on failure, so later tests never get a reward dialog.
			synchronized (state) {
				state.dailyRewards.clear();
			}
		}
	}

	@Test
	public void aSinglePhotoActionOpensThatPhotoWithItsPicture() throws Exception {
		HomeActivityTest.logIn("photo-action-user");
		Robolectric.buildActivity(HomeActivity.class).setup();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what home opened by itself
		}
		com.alsania.domain.ActionNotice action = new com.alsania.domain.ActionNotice();
		// Subtype 26 with one photo id makes executeAction open PhotoScrollActivity. Tapping its
		// comment frame then opens a screen whose "imageurl" is the action's big picture URL.
		action.setActionSubType("26");
		action.setPid("5");
		action.setBigurl("http://127.0.0.1:1/photo/5.jpg");
		action.setCommentNum("0");
		action.setPraiseNum("0");
		action.setFuid("7");
		action.setGender("1");
		action.setIsPrise("0");
		Robolectric.buildService(ShowselfService.class).get().executeAction(action);
		Intent photos = nextScreen();
		assertEquals(PhotoScrollActivity.class.getName(), photos.getComponent().getClassName());
		PhotoScrollActivity viewer = Robolectric.buildActivity(PhotoScrollActivity.class, photos).setup().get();
		viewer.findViewById(R.id.fl_photoscroll_comment).performClick();
		assertEquals("http://127.0.0.1:1/photo/5.jpg", nextScreen().getStringExtra("imageurl"));
	}

	/** A logged-in user at home, with the service's chat connection to the server up, as after the app's start. */
	private static int atHomeWithChat(String account) throws Exception {
		int uid = PrivateChatTest.logIn(account);
		Robolectric.buildActivity(HomeActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what home opened by itself
		}
		// Drains the services home started, so the service built below is the only one running.
		while (shadowOf(app).getNextStartedService() != null) {
			// the service home starts, built below
		}
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, HomeActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(java.util.Collections.singletonList(front));
		Robolectric.buildService(ShowselfService.class).create();
		// Waits for the broadcast that the chat login succeeded, so the server can push to this
		// user.
		assertTrue(HomeActivityTest.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.alsania.action_openfire_login_success".equals(i.getAction()))));
		// Clears recorded broadcasts, so later checks see only what the test itself caused.
		shadowOf(app).clearBroadcastIntents();
		return uid;
	}
}
