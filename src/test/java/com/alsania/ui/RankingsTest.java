package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.leisi.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;
import standin.server.StandIns;

/** The home's ranking tab: the boards the server defines, counted from the gifts it recorded. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
		HomeActivityTest.startServers(); // logIn works on the state it holds
	}

	@Test
	public void theBoardsRankAnchorsAndGiftsByWhatWasGiven() throws Exception {
		State.User first = state.addUser("rank-anchor-1", "pw", "榜首主播");
		State.User second = state.addUser("rank-anchor-2", "pw", "次席主播");
		State.User fan = state.addUser("rank-fan", "pw", "榜单粉丝");
		state.recordGift(fan.uid, second.uid, 1, "玫瑰花束", 10, 1000000);
		state.recordGift(fan.uid, first.uid, 2, "超级跑车", 1, 5000000);
		HomeActivityTest.logIn("rank-viewer");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_bottom_tab2).performClick();
		View root = home.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "次席主播") != null));
		assertEquals("榜首主播", ((TextView) root.findViewById(R.id.tv_ranking_list_champion_nickname)).getText().toString());

		// the gift stars: each gift with the count its top receiver got
		findText(root, "礼物之星").performClick();
		assertTrue(idleUntil(() -> findText(root, "10个") != null && findText(root, "1个") != null));
	}
}
