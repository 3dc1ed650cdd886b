/*
 * Checks ShareManager's reporting through a ShareListener that records each callback as its kind
 * followed by the request code it was given. A manager built with 2 reports an error at once when
 * the matching package is missing. After the package is installed in Robolectric's package
 * manager, a manager built with 3 starts an activity for result in that package, and a cancelled
 * result fed back through onActivityResult is reported as a cancel.
 */
package com.alsania.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.alsania.domain.ShareData;

import com.alsania.ui.HomeActivityTest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	/**
	 * Entries appear in callback order, so each index in the test names one specific callback.
	 */
	private final List<String> heard = new ArrayList<>();
	private final ShareListener listener = new ShareListener() {
		@Override
		public void onShareSuccess(int requestCode) {
			heard.add("success " + requestCode);
		}

		@Override
		public void onShareError(int requestCode) {
			heard.add("error " + requestCode);
		}

		@Override
		public void onShareCancel(int requestCode) {
			heard.add("cancel " + requestCode);
		}
	};

	@Test
	public void aShareFailsWithoutThePlatformsAppAndElseEndsAsThatAppAnswers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareData data = new ShareData();
		data.title = "room";
		data.link = "http://localhost/room";

		// 10001 is the code the other app is started with for result, while 100003 is the only
		// code the listener ever hears.
		new ShareManager(2, activity).share(data, 10001, 100003, listener);
		// The error is already recorded when share returns, so it is reported synchronously.
		assertEquals("error 100003", heard.get(0));

		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// installPackage makes the package visible to lookups through this activity's package
		// manager.
		shadowOf(activity.getPackageManager()).installPackage(weibo);
		ShareManager manager = new ShareManager(3, activity);
		manager.share(data, 10001, 100003, listener);
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo", sent.intent.getPackage());
		assertEquals(10001, sent.requestCode);
		// A RESULT_CANCELED result with no data for 10001 reaches the listener as a cancel
		// carrying 100003.
		manager.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("cancel 100003", heard.get(1));
		// Only two entries means the second share reported nothing before its result came back.
		assertEquals(2, heard.size());
	}
}
