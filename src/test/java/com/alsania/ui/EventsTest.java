/*
 * Drives the event screens through Robolectric against the servers StandIns.start() brings up once
 * for the class, and checks both what the screens show and what the shared State records. Each
 * test seeds State with an activity, a discussion, a prop or an auctioned gift, then logs in a
 * fresh account through HomeActivityTest's helpers. It builds each next screen from the intent the
 * previous screen started and waits with idleUntil for answers that arrive asynchronously. Native
 * graphics mode lets the discussion test draw a view into a bitmap and inspect its pixels.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.net.ServerApi;
import com.alsania.ui.activity.ActivityDiscussActivity;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** Events: the activities, an activity's discussion, and the auctioned gift (9999 in the gift list). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {
	/**
	 * One State serves every test in the class, so each test uses its own account names and ids to
	 * keep its rows apart from the others'.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		// Closes every screen a test opened, so none of them keeps taking answers during the next
		// test.
		HomeActivityTest.closeAll();
	}

	@Test
	public void theFindPagesActivitiesListTheServersActivities() throws Exception {
		// State takes times in seconds, so the activity below began an hour ago and ends a day
		// from now, which makes it the one currently running.
		long now = System.currentTimeMillis() / 1000;
		state.addActivity("春季歌会", "", now - 3600, now + 86400);
		HomeActivityTest.logIn("events-viewer");
		// the login answer brings the find page's rows
		ServerApi.getInstance().loginWithAccount("events-viewer", "pw", ShowSelfApp.getAppContext());
		HomeActivityTest.logInAs(state.findUser("events-viewer"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_bottom_tab4).performClick();
		View root = home.getWindow().getDecorView();
		// the row names the activity that is on
		assertTrue(idleUntil(() -> findText(root, "春季歌会") != null));
		// The find page's row tagged "1" opens the activity list; its intent is taken from the
		// home screen's shadow and built as a screen of its own.
		root.findViewWithTag("1").performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		FragmentContainerActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
		// The list must show both the activity's name and the in-progress label, which the times
		// set above produce.
		assertTrue(idleUntil(() -> findText(list.getWindow().getDecorView(), "春季歌会") != null
				&& findText(list.getWindow().getDecorView(), "进行中") != null));
	}

	@Test
	public void anActivitysDiscussionShowsWhatWasSaidAndTakesANewWord() throws Exception {
		State.User other = state.addUser("discuss-other", "pw", "讨论者");
		state.discuss(other, 71, "这个活动真好");
		HomeActivityTest.logIn("discuss-me");
		// The nickname is saved into the stored user so that the new word sent below is shown
		// under 参与者.
		UserInfo me = PreferenceUtils.loadUser(RuntimeEnvironment.getApplication());
		me.setNickname("参与者");
		PreferenceUtils.saveUser(RuntimeEnvironment.getApplication(), me);
		// as the activity notification opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDiscussActivity.class)
				.putExtra("aid", 71).putExtra("aname", "周年庆").putExtra("ruleUrl", "");
		ActivityDiscussActivity discuss = Robolectric.buildActivity(ActivityDiscussActivity.class, intent).setup().get();
		View root = discuss.getWindow().getDecorView();
		String say = discuss.getString(R.string.say);
		// A row joins the speaker, the say string and the text into one line, so the expected text
		// is built the same way.
		assertTrue(idleUntil(() -> findText(root, "讨论者" + say + "这个活动真好") != null));
		// the bar draws the activity's name in the title's place
		View name = discuss.findViewById(R.id.tv_activity_discuss_name);
		View bar = (View) name.getParent();
		// The bar is drawn into a fresh bitmap whose pixels all start at zero; any non-zero pixel
		// inside the name view's bounds shows that the name was actually drawn rather than laid
		// out empty.
		Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(drawn));
		int[] pixels = new int[name.getWidth() * name.getHeight()];
		drawn.getPixels(pixels, 0, name.getWidth(), name.getLeft(), name.getTop(), name.getWidth(), name.getHeight());
		assertTrue(Arrays.stream(pixels).anyMatch(p -> p != 0));

		EditText input = (EditText) discuss.findViewById(R.id.et_activity_discuss_context);
		// Two spaces count as empty: the send is refused with the toast and nothing is added, so
		// the word sent next becomes the second entry.
		input.setText("  ");
		discuss.findViewById(R.id.btn_activity_discuss_send).performClick();
		assertEquals(discuss.getString(R.string.content_cannot_benull), ShadowToast.getTextOfLatestToast());
		input.setText("我也来参加");
		discuss.findViewById(R.id.btn_activity_discuss_send).performClick();
		// the new word goes to the top of the list
		ListView list = (ListView) discuss.findViewById(R.id.lv_activity_discuss);
		assertTrue(idleUntil(() -> {
			// Scrolls to the top on each round so the newly added first row is laid out where
			// findText can reach it.
			list.setSelection(0);
			return findText(root, "参与者" + say + "我也来参加") != null;
		}));
		// Index 1 is checked because index 0 of activity 71's list holds the word state.discuss
		// added at the start.
		assertEquals("我也来参加", state.discussions.get(71).get(1).note);
	}

	@Test
	public void thePropTabShowsThePropsOfAReloadedList() throws Exception {
		State.User anchor = state.addUser("prop-anchor", "pw", "道具主播");
		HomeActivityTest.logIn("prop-sender");
		State.User me = state.findUser("prop-sender");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("fuid", anchor.uid);
		GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
		View root = gifts.getWindow().getDecorView();
		// The gift list has loaded once the auctioned gift's name shows.
		assertTrue(idleUntil(() -> findText(root, "竞拍礼物") != null));
		// on the prop tab, a prop bought meanwhile shows once the list is pulled down again
		View tab = findText(root, "道具包");
		// The tab's text view has no listener of its own, so the walk climbs to the first ancestor
		// that takes the click.
		while (!tab.hasOnClickListeners()) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
		// Prop 1001 is added under state's lock only after the tab is open, so only a reload can
		// bring it to the screen.
		synchronized (state) {
			me.props.put(1001, 1);
		}
		((com.alsania.view.PullToRefreshView) gifts.findViewById(R.id.refresh_gift)).startHeaderRefresh();
		// Only the refresh asks the server again; the row text for prop 1001 appears once that
		// answer is shown.
		assertTrue(idleUntil(() -> findText(root, "小喇叭 500") != null));
	}

	@Test
	public void aBidRaisesThePriceUntilTheBalanceRunsShort() throws Exception {
		State.User anchor = state.addUser("auction-anchor", "pw", "拍卖主播");
		HomeActivityTest.logIn("auction-bidder");
		State.User me = state.findUser("auction-bidder");
		// 1500 covers one bid at 1100 but not a second one: after the first bid the balance is
		// 1500 − 1100 = 400.
		me.money = 1500;
		// the gift list holds the auctioned gift, which opens the auction
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("fuid", anchor.uid);
		GiftActivity gifts = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> findText(gifts.getWindow().getDecorView(), "竞拍礼物") != null));
		// a row holds four gifts: the cell is the one its name is numbered for
		TextView name = findText(gifts.getWindow().getDecorView(), "竞拍礼物");
		// The cell is chosen from the name view's id. For example, an entry name ending in 3 gives
		// the index '3' − '1' = 2, which picks rl_gift_item_layout3.
		String id = gifts.getResources().getResourceEntryName(name.getId());
		int cell = new int[] {R.id.rl_gift_item_layout1, R.id.rl_gift_item_layout2, R.id.rl_gift_item_layout3,
				R.id.rl_gift_item_layout4}[id.charAt(id.length() - 1) - '1'];
		View row = name;
		// Climbs from the name until an ancestor contains that cell, then clicks the cell itself.
		while (row.findViewById(cell) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(cell).performClick();
		AuctionActivity auction = Robolectric.buildActivity(AuctionActivity.class, shadowOf(gifts).getNextStartedActivity()).setup().get();
		String coins = auction.getString(R.string.pay_money);
		TextView price = (TextView) auction.findViewById(R.id.tv_gift_price);
		// The auction opens at 1000, followed by the coin unit string.
		assertTrue(idleUntil(() -> ("1000" + coins).equals(price.getText().toString())));

		auction.findViewById(R.id.btn_buy).performClick();
		// One bid raises the shown price to 1100, takes that amount from the balance, and makes
		// this user the bidder on the anchor's gift 9999.
		assertTrue(idleUntil(() -> ("1100" + coins).equals(price.getText().toString())));
		assertEquals(400, me.money);
		assertEquals(me.uid, state.auction(anchor.uid, 9999).auctor);

		// A second bid at a raised price costs more than the 400 left, so the recharge prompt
		// dialog shows and the balance stays untouched.
		auction.findViewById(R.id.btn_buy).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足，请先充值"));
		assertEquals(400, me.money);
	}
}
