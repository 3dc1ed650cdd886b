/*
 * Robolectric tests for pages reached from the settings and the notification boxes. They cover the
 * about screen, the version check and download, the forced-update notice, push management, web
 * pages loaded from a relative address, the identification and service-center pages, and the
 * follow notices. They use the same shared `State` from `StandIns.start()`, log in through
 * `SettingsJobsTest.logIn` and wait on replies with `HomeActivityTest.idleUntil`. Tests that add
 * server settings for a newer version remove them in `finally`, so later tests in the shared state
 * find no update.
 */
package com.alsania.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alsania.fragment.SettingFragment;
import com.alsania.service.UpdateService;
import com.alsania.show.utils.ApkUpdatePaths;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.ui.notificationbox.FollowNotificationActivity;
import com.alsania.utils.Utils;
import com.alsania.view.SlipButton;
import com.alsania.view.UpdateNotifier;
import com.alsania.view.X5WebView;
import com.leisi.ui.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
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

/** The settings' pages: about, the version check and update, and the web pages served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	/**
	 * Shared by all tests of the class and filled once before them, so data added by one test
	 * stays for the others.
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

	/**
	 * Unlike the helper in `SettingsJobsTest`, this returns the activity itself, so the intents it
	 * starts can be read from its shadow.
	 */
	private static FragmentContainerActivity openSettings() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
				.putExtra("className", SettingFragment.class.getName());
		return Robolectric.buildActivity(FragmentContainerActivity.class, i).setup().get();
	}

	/**
	 * Rows are looked up inside `content_frame`, the view that holds the settings fragment.
	 */
	private static View row(FragmentContainerActivity settings, int id) {
		return settings.findViewById(R.id.content_frame).findViewById(id);
	}

	@Test
	public void aboutShowsTheInstalledVersion() throws Exception {
		SettingsJobsTest.logIn("about-user");
		FragmentContainerActivity settings = openSettings();
		row(settings, R.id.setting_about).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
		// The expected text is built from the installed package's version name, so the test does
		// not depend on a fixed number.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("V" + version, ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
	}

	/**
	 * The right-hand text of a settings row, which for the update row holds the version line.
	 */
	private static String versionText(View row) {
		return ((TextView) row.findViewById(R.id.tv_setting_item_username)).getText().toString();
	}

	@Test
	public void aNewerVersionIsDownloadedFromTheServerAndNoneOffersNothing() throws Exception {
		SettingsJobsTest.logIn("update-user");
		Application app = RuntimeEnvironment.getApplication();
		FragmentContainerActivity current = openSettings();
		View same = row(current, R.id.setting_soft_update);
		String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The version line is filled in after the server's version check. With no newer version it
		// has no suffix.
		assertTrue(HomeActivityTest.idleUntil(() -> versionText(same).equals("当前版本:" + installed)));
		same.performClick();
		assertEquals(app.getString(R.string.already_newest_versions), ShadowToast.getTextOfLatestToast());
		// With nothing newer, the click gives only a toast and starts no service.
		assertNull(shadowOf(app).getNextStartedService());

		byte[] apk = "a newer package".getBytes(StandardCharsets.UTF_8);
		// The server serves these bytes at the download path, and its settings announce version
		// 9.9 at that address.
		state.downloads.put("downloads/app-9.9.apk", apk);
		state.settings.put("version", "9.9");
		state.settings.put("version_url", StandIns.httpBase() + "/downloads/app-9.9.apk");
		try {
			FragmentContainerActivity settings = openSettings();
			View update = row(settings, R.id.setting_soft_update);
			// A server version above the installed one appends the "可升级" suffix to the row.
			assertTrue(HomeActivityTest.idleUntil(() -> versionText(update).equals("当前版本:" + installed + "(可升级)")));
			update.performClick();
			// The right-hand button of the dialog confirms the download, which starts
			// `UpdateService`.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
			Intent download = shadowOf(app).getNextStartedService();
			assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
			// Robolectric records the started service without running it, so the service is built
			// from the recorded intent and its `startCommand` is called here.
			Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
			Intent[] installer = {null};
			assertTrue(HomeActivityTest.idleUntil(() -> installer[0] != null
					|| (installer[0] = shadowOf(app).getNextStartedActivity()) != null));
			// The download ends by starting an installer intent with the APK MIME type.
			assertEquals("application/vnd.android.package-archive", installer[0].getType());
			// The file at `ApkUpdatePaths.apkFile` must hold exactly the bytes the server served.
			assertArrayEquals(apk, Files.readAllBytes(ApkUpdatePaths.apkFile.toPath()));
		} finally {
			// Removing the keys even when an assertion fails keeps later tests from seeing a newer
			// version.
			state.settings.remove("version");
			state.settings.remove("version_url");
		}
	}

	@Test
	public void aForcedUpdateOpensTheUpdateScreenWhichDownloadsFromTheServer() throws Exception {
		SettingsJobsTest.logIn("forced-update-user");
		byte[] apk = "a forced package".getBytes(StandardCharsets.UTF_8);
		state.downloads.put("downloads/app-10.0.apk", apk);
		// The about screen serves only as the foreground activity that the notice is shown over.
		AboutActivity top = Robolectric.buildActivity(AboutActivity.class).setup().get();
		try {
			// what a 1010 message from the server hands on to the update notice
			UpdateNotifier.getInstance().show(top, new JSONObject().put("framePicUrl", StandIns.httpBase() + "/pages/update.html")
					.put("downloadUrl", StandIns.httpBase() + "/downloads/app-10.0.apk").put("forceUpdate", true));
			// The dialog holds an X5 `WebView`, and its `getView()` gives the
			// `android.webkit.WebView` whose shadow exposes the client that was set.
			android.webkit.WebView notice = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) ShadowDialog.getLatestDialog()
					.findViewById(R.id.wv_notification)).getView();
			// Calling the client with the download link acts as if the notice page had navigated
			// to it.
			shadowOf(notice).getWebViewClient().shouldOverrideUrlLoading(notice, "showself://download");
			Intent screen = shadowOf(top).getNextStartedActivity();
			assertEquals(UpdateAppActivity.class.getName(), screen.getComponent().getClassName());
			UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, screen).setup().get();
			TextView progress = update.findViewById(R.id.tv_progress);
			// The progress text changes to "下载完成" once the file is complete; after that the bytes
			// are compared and the installer intent checked.
			assertTrue(HomeActivityTest.idleUntil(() -> "下载完成".equals(progress.getText().toString())));
			assertArrayEquals(apk, Files.readAllBytes(ApkUpdatePaths.apkFile.toPath()));
			assertEquals("application/vnd.android.package-archive", shadowOf(update).getNextStartedActivity().getType());
		} finally {
			// Sets `ShowselfService.suppressNotices` back to false whether or not the test passed,
			// so later tests start with it off.
			ShowselfService.suppressNotices = false;
		}
	}

	@Test
	public void pushManagementListsTheFollowedAndSwitchesTheirPushes() throws Exception {
		State.User me = SettingsJobsTest.logIn("push-user");
		State.User anchor = state.addUser("push-anchor", "pw", "开播主播");
		// The follow is made on the server with its push on, so the list shows the anchor with the
		// switch on.
		state.follow(me, anchor.uid, true);
		MessageManageActivity manage = Robolectric.buildActivity(MessageManageActivity.class).setup().get();
		View root = manage.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "开播主播") != null));
		// The switch sits in the same row as the name, so it is found through the name's parent
		// view.
		SlipButton push = (SlipButton) ((View) HomeActivityTest.findText(root, "开播主播").getParent()).findViewById(R.id.sb_message);
		assertTrue(push.getState());
		push.performClick();
		// Switching off one push adds the anchor's uid to the user's `pushOff` set on the server.
		assertTrue(HomeActivityTest.idleUntil(() -> me.pushOff.contains(anchor.uid)));
		// opened again, the list from the server shows the push off
		View again = Robolectric.buildActivity(MessageManageActivity.class).setup().get().getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(again, "开播主播") != null));
		assertFalse(((SlipButton) ((View) HomeActivityTest.findText(again, "开播主播").getParent()).findViewById(R.id.sb_message)).getState());
		// all pushes off: the server keeps it and the list empties
		again.findViewById(R.id.slipbutton_manage_all).performClick();
		// The all-off switch sets the server's `pushSwitchOff` flag, and the list no longer shows
		// the anchor.
		assertTrue(HomeActivityTest.idleUntil(() -> me.pushSwitchOff && HomeActivityTest.findText(again, "开播主播") == null));
	}

	/** The android.webkit.WebView that the X5 stand-in hands the page to. */
	private static android.webkit.WebView webViewIn(View container) {
		// Expects the `X5WebView` to be the container's first child; its `getView()` gives the
		// Android web view.
		return (android.webkit.WebView) ((X5WebView) ((android.view.ViewGroup) container).getChildAt(0)).getView();
	}

	@Test
	public void aWebPageFromTheServerIsShown() throws Exception {
		SettingsJobsTest.logIn("html-user");
		state.downloads.put("pages/rules.html", "<html><body>规则</body></html>".getBytes(StandardCharsets.UTF_8));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HtmlDisplayActivity.class)
				.putExtra("title", "%E8%A7%84%E5%88%99").putExtra("url", "pages/rules.html");
		HtmlDisplayActivity page = Robolectric.buildActivity(HtmlDisplayActivity.class, i).setup().get();
		assertEquals("规则", ((TextView) page.findViewById(R.id.tv_nav_title)).getText().toString());
		String loaded = shadowOf(webViewIn(page.findViewById(R.id.setting_help_html))).getLastLoadedUrl();
		// The relative address is resolved against the server base, and `idCheckData` and `ver`
		// are appended. Only the start is compared, and the loaded URL is the failure message.
		assertTrue(loaded, loaded.startsWith(StandIns.httpBase() + "/pages/rules.html?idCheckData=" + Utils.getActivityParam(page) + "&ver="));
		// Fetching the loaded URL returns the page body the server was given, so the resolved
		// address really points at it.
		assertEquals("<html><body>规则</body></html>",
				new String(new URL(loaded).openStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void theVerifyEntryOfMeOpensTheIdentificationPageWithEachKeyOnce() throws Exception {
		// Logs in through `HomeActivityTest` directly, and the permissions are granted before the
		// home screen is built.
		HomeActivityTest.logIn("identification-user");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_bottom_tab5).performClick();
		View root = home.getWindow().getDecorView();
		String verify = home.getString(R.string.identification_usercard);
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, verify) != null));
		View entry = HomeActivityTest.findText(root, verify);
		// The text itself is not the click target, so the loop climbs to the first `CardLiveView`
		// ancestor, which handles the click.
		while (!(entry instanceof com.alsania.view.CardLiveView)) {
			entry = (View) entry.getParent();
		}
		entry.performClick();
		HtmlDisplayActivity page = Robolectric.buildActivity(HtmlDisplayActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		String loaded = shadowOf(webViewIn(page.findViewById(R.id.setting_help_html))).getLastLoadedUrl();
		// The whole URL is compared, so a repeated or missing query key fails the test.
		assertEquals(StandIns.httpBase() + "/h5/identification/index.html?idCheckData=" + Utils.getIdCheckData(page) + "&ver="
				+ Utils.getPackageInfo(page).versionName + "&terminal=2&scheme=redshow", loaded);
	}

	@Test
	public void theServiceCenterPageOpensTheServiceChat() throws Exception {
		SettingsJobsTest.logIn("service-user");
		State.User service = state.addUser("service-desk", "pw", "官方客服");
		// The server setting names the new user as the customer-service account whose uid the chat
		// must open.
		state.settings.put("customer_service_uid", String.valueOf(service.uid));
		state.downloads.put("pages/service.html", "<html><body>客服中心</body></html>".getBytes(StandardCharsets.UTF_8));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceCenterActivity.class)
				.putExtra("title", "%E5%AE%A2%E6%9C%8D").putExtra("url", "pages/service.html");
		ServiceCenterActivity center = Robolectric.buildActivity(ServiceCenterActivity.class, i).setup().get();
		android.webkit.WebView web = webViewIn(center.findViewById(R.id.setting_help_html));
		// Only the start is compared, since the value of the `activity` parameter is not fixed
		// here.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(StandIns.httpBase() + "/pages/service.html?activity="));
		((ServiceCenterActivity.JsBridge) shadowOf(web).getJavascriptInterface("peltera")).startQQ("");
		Intent[] chat = {null};
		// The chat screen may be started only after a server reply. The one-element array keeps
		// the intent once `getNextStartedActivity` has removed it from the queue.
		assertTrue(HomeActivityTest.idleUntil(() -> chat[0] != null || (chat[0] = shadowOf(center).getNextStartedActivity()) != null));
		assertEquals(ChatServiceCenterActivity.class.getName(), chat[0].getComponent().getClassName());
		// The chat is opened with the service account's uid in the "fuid" extra.
		assertEquals(service.uid, chat[0].getIntExtra("fuid", 0));
	}

	/** Logs account in, following one (the user returned) who has uploaded photos photos. */
	private static State.User followingOneWithPhotos(String account, int photos) throws Exception {
		State.User me = SettingsJobsTest.logIn(account);
		State.User followed = state.addUser(account + "-star", "pw", "关注的人");
		// The follow is written straight into both users' records on the server, one side each.
		me.follows.add(followed.uid);
		followed.fans.add(me.uid);
		for (int i = 0; i < photos; i++) {
			// Each photo gets a one-byte body holding its index, so the bodies differ.
			state.addPhoto(followed, new byte[] {(byte) i}, StandIns.httpBase());
		}
		return followed;
	}

	@Test
	public void theFollowNoticesListWhatFollowedUsersUploaded() throws Exception {
		State.User followed = followingOneWithPhotos("follow-notice-user", 1);
		FollowNotificationActivity notices = Robolectric.buildActivity(FollowNotificationActivity.class).setup().get();
		android.widget.ListView list = notices.findViewById(R.id.lv_notification_follow);
		// The follow tabs are shown while the friend tab is hidden.
		assertTrue(notices.findViewById(R.id.ll_follow_tabs).isShown() && !notices.findViewById(R.id.custom_tab_view_friend).isShown());
		// One uploaded photo is expected to give an adapter count of 2, and the first item belongs
		// to the followed user.
		assertTrue(HomeActivityTest.idleUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals(followed.uid, ((com.alsania.domain.PhotoItem) list.getAdapter().getItem(0)).getFollowUid());
	}

	@Test
	public void theFollowNoticesLeftAndReturnedToStillReloadOnTheUpdateBroadcast() throws Exception {
		State.User followed = followingOneWithPhotos("follow-notice-back", 1);
		org.robolectric.android.controller.ActivityController<FollowNotificationActivity> screen = Robolectric.buildActivity(FollowNotificationActivity.class).setup();
		android.widget.ListView list = screen.get().findViewById(R.id.lv_notification_follow);
		assertTrue(HomeActivityTest.idleUntil(() -> list.getAdapter().getCount() == 2));
		// The screen goes through a full pause, stop, restart, start and resume before the
		// broadcast, so the reload must still work after returning.
		screen.pause().stop().restart().start().resume();
		state.addPhoto(followed, new byte[] {4, 5, 6}, StandIns.httpBase());
		// The "com.alsania.updata_load" broadcast makes the screen reload, and the count grows
		// from 2 to 3 for the one new photo.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.alsania.updata_load"));
		assertTrue(HomeActivityTest.idleUntil(() -> list.getAdapter().getCount() == 3));
	}

	@Test
	public void theFollowNoticesAskForTheNextPageOnceWhileItIsOnItsWay() throws Exception {
		// 21 photos give a first page of 21 items, and the next page asked for starts at index 20.
		followingOneWithPhotos("follow-notice-pages", 21);
		FollowNotificationActivity notices = Robolectric.buildActivity(FollowNotificationActivity.class).setup().get();
		android.widget.ListView list = notices.findViewById(R.id.lv_notification_follow);
		assertTrue(HomeActivityTest.idleUntil(() -> list.getAdapter().getCount() == 21));
		// The list's scroll listener is read from `AbsListView`'s `mOnScrollListener` field by
		// reflection, so it can be called directly.
		android.widget.AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
		synchronized (state) { // the server answers nothing meanwhile
			scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			// First visible item 11 plus 10 visible items equals the total of 21, which puts the
			// list at its end.
			scroll.onScroll(list, 11, 10, 21);
			scroll.onScroll(list, 11, 10, 21); // still at the end before the next page is in
			// A copy of the pending requests is filtered, and exactly one of type 10063 with
			// "startindex" 20 must be waiting after two scrolls to the end.
			assertEquals(1, new java.util.ArrayList<>(com.alsania.service.RequestDispatcher.pendingRequests).stream()
					.filter(r -> r.getType() == 10063 && Integer.valueOf(20).equals(r.getParams().get("startindex"))).count());
		}
		// Once the lock on `state` is released the server answers, and the next page adds one
		// item.
		assertTrue(HomeActivityTest.idleUntil(() -> list.getAdapter().getCount() == 22));
	}

	@Test
	public void theFollowNoticesThirdTabListsWhoFollowedMe() throws Exception {
		State.User me = SettingsJobsTest.logIn("follow-tab-user");
		State.User fan = state.addUser("follow-tab-fan", "pw", "新粉丝");
		// The fan relation is written into both users' records so the third tab has one entry.
		me.fans.add(fan.uid);
		fan.follows.add(me.uid);
		FollowNotificationActivity notices = Robolectric.buildActivity(FollowNotificationActivity.class).setup().get();
		android.widget.ListView list = notices.findViewById(R.id.lv_notification_follow);
		// the first tab's page is in: each reply unregisters the screen, so a later one would drop the tab's
		assertTrue(HomeActivityTest.idleUntil(() -> !com.alsania.service.RequestDispatcher.activeActivities.contains(notices)));
		notices.findViewById(R.id.tv_follow_tab2).performClick();
		// The tab's list is expected to have a count of 2 for the one fan, with the fan's uid on
		// its first item.
		assertTrue(HomeActivityTest.idleUntil(() -> list.getAdapter().getCount() == 2));
		assertEquals(fan.uid, ((com.alsania.domain.PhotoItem) list.getAdapter().getItem(0)).getFollowUid());
	}
}
