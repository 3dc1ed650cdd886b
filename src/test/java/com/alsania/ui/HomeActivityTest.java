package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.BeautyManager;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.UserInfo;
import com.alsania.show.bean.RoomItemTag;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.XmppConnectionManager;
import com.alsania.view.PullToRefreshAnchorView;
import com.alsania.view.RoomThemeRecommendItem;
import com.alsania.view.scrollviewpager.ScrolllViewPager;
import com.leisi.ui.R;
import com.util.ScreenUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.State;
import standin.server.StandIns;

/** Home: a saved user's HomeActivity shows its tabs and the hall lists the rooms the server holds. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		closeAll();
	}

	/**
	 * Ends what a test opened, so that no frame or message of it runs in the next test: Robolectric
	 * keeps the windows of activities it never destroyed, and the stand-ins' threads post to them
	 * through the old Application's Handlers, which a later test's set-up then lays out. Dismisses the
	 * dialogs still shown, destroys each activity still alive (the app releases its room, Robolectric
	 * removes its window), removes the windows left (pop-ups), stops the app's service if one was started
	 * and the chat messages' resends, logs the app's XMPP connection out as a log-out does, and runs the
	 * main looper until the threads stop handing it work.
	 */
	public static void closeAll() {
		for (Dialog shown : new ArrayList<>(ShadowDialog.getShownDialogs())) {
			if (shown.isShowing()) {
				shown.dismiss();
			}
		}
		// the activities that Robolectric's controllers launched and have not destroyed
		ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
		Map<IBinder, ?> open = ReflectionHelpers.getField(thread, "mActivities");
		for (IBinder token : new ArrayList<>(open.keySet())) {
			ReflectionHelpers.<ActivityController<?>>getField(shadowOf(thread.getActivity(token)), "controller").close();
		}
		WindowManagerGlobal.getInstance().closeAll(null, null, null);
		if (ShowselfService.getInstance() != null) {
			ShowselfService.getInstance().onDestroy(); // a started service's notice timer would poll into the next test
		}
		// the chat messages still waiting for the server's answer would be sent again into the next test
		com.alsania.ui.notificationbox.MessageManager sender = ReflectionHelpers.getStaticField(com.alsania.ui.notificationbox.MessageManager.class, "instance");
		if (sender != null) {
			sender.getHandler().getLooper().quit();
			ReflectionHelpers.setStaticField(com.alsania.ui.notificationbox.MessageManager.class, "instance", null);
		}
		XmppConnectionManager.getInstance().disconnect();
		// the next test makes its own picture loader: the looper's reset drops the batched delivery this one may wait on
		ReflectionHelpers.setStaticField(com.android.volley.ext.ImageLoader.class, "instance", null);
		// what threads still hand to the main looper runs here, until it stays quiet a tenth of a second
		for (int quiet = 0, turns = 0; quiet < 5 && turns < 50; turns++) {
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the main looper until the condition holds or ten seconds pass. */
	public static boolean idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return done.getAsBoolean();
	}

	public static TextView findText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Saves a new user of the server, with this nickname, as the logged-in user, as the login does. */
	public static State.User logIn(String account, String nickname) throws Exception {
		return logInAs(StandIns.start().addUser(account, "pw", nickname));
	}

	/** Saves an account of the server as the logged-in user, as the login does. */
	public static State.User logInAs(State.User me) throws Exception {
		state = StandIns.start();
		state.login(me.account, "pw");
		UserInfo user = new UserInfo();
		user.setUserId(me.uid);
		user.setShowId(me.showid);
		user.setUserName(me.nickname);
		user.setSessionId(String.valueOf(me.sessionId));
		user.setAccessToken(me.accessToken);
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		return me;
	}

	/** Saves a logged-in user as the login does, and loads the hall's tags from the server's resource data, as start-up does. */
	public static void logIn(String account) throws Exception {
		logIn(account, account);
		// what LoadingActivity sets up before it opens home
		BeautyManager.getInstance().init(ShowSelfApp.getInstance(), "", true);
		boolean[] loaded = {false};
		ResourceConfig.getResourceProvider().getRsData(state.resourceVersion, 0, () -> loaded[0] = true);
		assertTrue(idleUntil(() -> loaded[0]));
	}

	@Test
	public void theHallListsTheServersRooms() throws Exception {
		state.addRoom(state.addUser("home-anchor", "pw", "主播甲").uid, "", 1);
		logIn("home-viewer");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.home_bottom_tab1).isSelected());
		View root = home.getWindow().getDecorView();
		assertNotNull(findText(root, "热门"));
		assertTrue(idleUntil(() -> findText(root, "主播甲") != null));

		state.addRoom(state.addUser("home-anchor-2", "pw", "主播乙").uid, "", 1);
		find(root, PullToRefreshAnchorView.class).startHeaderRefresh();
		assertTrue(idleUntil(() -> findText(root, "主播乙") != null));
	}

	@Test
	public void tappingARoomEntersIt() throws Exception {
		State.User anchor = state.addUser("room-anchor", "pw", "主播丙");
		state.addRoom(anchor.uid, "欢迎", 1);
		logIn("room-viewer");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "主播丙") != null));
		View row = findText(root, "主播丙");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();

		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(AudioShowActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(anchor.uid, opened.getIntExtra(AudioShowActivity.EXTRA_ROOM_ID, 0));
		AudioShowActivity room = Robolectric.buildActivity(AudioShowActivity.class, opened).setup().get();
		assertTrue(idleUntil(() -> room.anchorInfo != null));
		assertEquals("主播丙", room.anchorInfo.getAnchorNickname());
		assertEquals(anchor.uid, room.anchorInfo.getAnchorUid());
		assertTrue(room.liveFragment.isAdded());
		assertTrue(state.rooms.get(anchor.uid).members.contains(PreferenceUtils.getCurrentUser().getUserId()));
	}

	@Test
	public void theHallsPreviewPlaysAndStopsWhenAnotherTabIsShown() throws Exception {
		state.addRoom(state.addUser("preview-anchor", "pw", "主播丁").uid, "", 1);
		logIn("preview-viewer");
		// the login answer turns auto-play on (autoplay_flag 1)
		UserInfo user = PreferenceUtils.loadUser(ShowSelfApp.getAppContext());
		user.setAutoPlayFlag(1);
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root.findViewById(R.id.tabs), "大厅") != null));
		findText(root.findViewById(R.id.tabs), "大厅").performClick();
		// the recommend row's preview plays in its room's video frame
		assertTrue(idleUntil(() -> find(root, RoomThemeRecommendItem.class) != null
				&& find(root, RoomThemeRecommendItem.class).getTag() instanceof RoomItemTag
				&& ((RoomItemTag) find(root, RoomThemeRecommendItem.class).getTag()).state == 1));
		RoomItemTag preview = (RoomItemTag) find(root, RoomThemeRecommendItem.class).getTag();
		assertEquals(R.id.fl_video_container, ((View) preview.playerView.getParent()).getId());
		findText(root.findViewById(R.id.tabs), "最新").performClick();
		assertTrue(idleUntil(() -> preview.state == 0 && preview.playerView == null));
	}

	@Test
	public void theHallsRecommendRowShowsNoFamilyLabelForARoomWithoutAFamily() throws Exception {
		state.addRoom(state.addUser("nofamily-anchor", "pw", "主播戊").uid, "", 1);
		logIn("nofamily-viewer");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root.findViewById(R.id.tabs), "大厅") != null));
		findText(root.findViewById(R.id.tabs), "大厅").performClick();
		assertTrue(idleUntil(() -> find(root, RoomThemeRecommendItem.class) != null));
		View family = find(root, RoomThemeRecommendItem.class).findViewById(R.id.tv_room_family);
		assertTrue(((View) family.getParent()).isShown());
		assertFalse(family.isShown());
	}

	@Test
	public void homeCachesTheBannerSizeAsItsRootIsMeasured() throws Exception {
		logIn("banner-size-viewer");
		ScreenUtils.bannerWidth = ScreenUtils.bannerHeight = 0; // cached once a process
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.findViewById(R.id.rlv_home_bg);
		assertTrue(idleUntil(() -> ScreenUtils.bannerWidth != 0 && ScreenUtils.bannerHeight != 0));
		assertEquals(root.getMeasuredWidth(), ScreenUtils.bannerWidth);
		assertEquals(root.getMeasuredHeight(), ScreenUtils.bannerHeight);
	}

	/** Logs in with two posters on top of the hall, opens home on the hall (大厅) and returns the posters' pager once it shows them. */
	private static ScrolllViewPager hallPosters(ActivityController<HomeActivity> home, String account) throws Exception {
		JSONArray posters = new JSONArray();
		posters.put(new JSONObject().put("app_type", 0).put("poster_position", 0).put("backColor", "#ff0000"));
		posters.put(new JSONObject().put("app_type", 0).put("poster_position", 0).put("backColor", "#0000ff"));
		state.resourceVersion++;
		state.resourceData = new JSONObject().put("dataLists", new JSONObject().put("constants", new JSONArray()
				.put(new JSONObject().put("key", "homepage.top.posters").put("value", posters.toString())))).toString();
		logIn(account);
		View root = home.setup().get().getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root.findViewById(R.id.tabs), "大厅") != null));
		findText(root.findViewById(R.id.tabs), "大厅").performClick();
		assertTrue(idleUntil(() -> root.findViewById(R.id.lv_store_content_cr) != null
				&& find(root.findViewById(R.id.lv_store_content_cr), ScrolllViewPager.class) != null
				&& find(root.findViewById(R.id.lv_store_content_cr), ScrolllViewPager.class).getCurrentItem() > 0));
		return find(root.findViewById(R.id.lv_store_content_cr), ScrolllViewPager.class);
	}

	@Test
	public void theHallsPostersRestWhileHomeIsPausedAndTurnAgainOnResume() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class);
		ScrolllViewPager posters = hallPosters(home, "poster-pause-viewer");
		home.pause();
		int shown = posters.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(shown, posters.getCurrentItem());
		home.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(shown + 1, posters.getCurrentItem());
	}

	@Test
	public void theHallsPostersRestWhileScrolledAwayAndTurnAgainBackAtTheTop() throws Exception {
		for (int i = 0; i < 12; i++) {
			state.addRoom(state.addUser("poster-scroll-anchor-" + i, "pw", "主播" + i).uid, "", 1, 4, 8);
		}
		ScrolllViewPager posters = hallPosters(Robolectric.buildActivity(HomeActivity.class), "poster-scroll-viewer");
		ListView list = (ListView) posters.getRootView().findViewById(R.id.lv_store_content_cr);
		assertTrue(idleUntil(() -> list.getCount() > 12));
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		int shown = posters.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(shown, posters.getCurrentItem());
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(shown + 1, posters.getCurrentItem());
	}

	static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
