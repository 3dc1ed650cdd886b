package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alsania.h5notice.H5NoticeManager;
import com.alsania.h5notice.H5NotificationDialog;
import com.alsania.ui.activity.HWJPushMsgRecieveActivity;
import com.alsania.ui.activity.OPPOFCMJPushMsgRecieveActivity;
import com.alsania.utils.UserLoginPrefs;
import com.leisi.ui.R;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandIns;
import standin.server.State;

/** Pushes: an opened notification, from JPush or a phone maker's channel, and the server's H5 notice open the screen their link names. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	private static Intent nextScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = {null};
		HomeActivityTest.idleUntil(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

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
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what home opened by itself
		}

		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + link + "\"}"));
		assertOpensCard(anchor);

		String vendor = "{\"msg_id\":\"7\",\"rom_type\":2,\"n_title\":\"开播了\",\"n_content\":\"推送主播开播了\","
				+ "\"n_extras\":\"{\\\"url\\\":\\\"" + link + "\\\"}\"}";
		HWJPushMsgRecieveActivity hw = Robolectric.buildActivity(HWJPushMsgRecieveActivity.class,
				new Intent(app, HWJPushMsgRecieveActivity.class).setData(Uri.parse(vendor))).setup().get();
		assertTrue(hw.isFinishing());
		assertOpensCard(anchor);

		OPPOFCMJPushMsgRecieveActivity oppo = Robolectric.buildActivity(OPPOFCMJPushMsgRecieveActivity.class,
				new Intent(app, OPPOFCMJPushMsgRecieveActivity.class).putExtra("JMessageExtra", vendor)).setup().get();
		assertTrue(oppo.isFinishing());
		assertOpensCard(anchor);
	}

	@Test
	public void aNoticeFromTheServerShowsItsPageAndItsLinkOpensTheScreen() throws Exception {
		int anchor = state.addUser("notice-anchor", "pw", "公告主播").uid;
		state.downloads.put("pages/notice.html", "<html><body>活动公告</body></html>".getBytes(StandardCharsets.UTF_8));
		HomeActivityTest.logIn("notice-user");
		UserLoginPrefs.getInstance().setLoginType(0);
		Robolectric.buildActivity(HomeActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// what home opened by itself
		}

		// what the service saves from a 1003 message
		H5NoticeManager.saveNotice("{\"h5url\":\"" + StandIns.httpBase() + "/pages/notice.html\",\"location\":\"allpage\","
				+ "\"validTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"closeable\":true}");
		assertTrue(HomeActivityTest.idleUntil(() -> H5NotificationDialog.getInstance().dialogIsShowing()));
		android.webkit.WebView page = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.h5_common_dialog_webView)).getView();
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(StandIns.httpBase() + "/pages/notice.html?activity="));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "showself://usercard/" + anchor + "/0");
		assertOpensCard(anchor);
		assertFalse(H5NotificationDialog.getInstance().dialogIsShowing());
	}
}
