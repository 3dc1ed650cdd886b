package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.alsania.net.ServerApi;
import com.alsania.view.rankingList.header.RankingListGiftHeader;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.State;
import standin.server.StandIns;

/** The home's ranking tab: the boards the server defines, counted from the gifts it recorded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingsTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void theBoardsRankAnchorsAndGiftsByWhatWasGiven() throws Exception {
		State.User first = state.addUser("rank-anchor-1", "pw", "榜首主播");
		State.User second = state.addUser("rank-anchor-2", "pw", "次席主播");
		State.User fan = state.addUser("rank-fan", "pw", "榜单粉丝");
		// Summing each anchor's last recordGift argument gives 5000200 for 榜首主播, 1000500 for 次席主播,
		// 900000 for 三号主播 and 800000 for 四号主播, so the fourth stands just below the podium.
		state.recordGift(fan.uid, second.uid, 1, "玫瑰花束", 10, 1000000);
		state.recordGift(fan.uid, first.uid, 2, "超级跑车", 1, 5000000);
		state.recordGift(fan.uid, state.addUser("rank-anchor-3", "pw", "三号主播").uid, 1, "玫瑰花束", 9, 900000);
		state.recordGift(fan.uid, state.addUser("rank-anchor-4", "pw", "四号主播").uid, 1, "玫瑰花束", 8, 800000);
		state.recordGift(fan.uid, second.uid, 3, "幸运星", 5, 500);
		state.recordGift(fan.uid, first.uid, 3, "幸运星", 2, 200);
		// The fan is given money before founding the army that the army board must list.
		fan.money = 50000;
		state.createArmy(fan, "榜上部落", "", "");
		HomeActivityTest.logIn("rank-viewer");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The second bottom tab is the ranking tab.
		home.findViewById(R.id.home_bottom_tab2).performClick();
		View root = home.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "次席主播") != null));
		// The champion slot holds the largest total.
		assertEquals("榜首主播", ((TextView) root.findViewById(R.id.tv_ranking_list_champion_nickname)).getText().toString());
		// the fourth, below the podium, is one row: the name beside the avatar
		assertTrue(idleUntil(() -> findText(root, "四号主播") != null));
		View fourth = findText(root, "四号主播");
		View row = fourth;
		// Parents are climbed up to the view that holds the rank image, which is the row.
		while (row.findViewById(R.id.iv_anchor_rank_img) == null) {
			row = (View) row.getParent();
		}
		View image = row.findViewById(R.id.iv_anchor_rank_img);
		int[] name = new int[2];
		int[] avatar = new int[2];
		fourth.getLocationInWindow(name);
		image.getLocationInWindow(avatar);
		// The name must start right of the avatar's right edge and its top must lie above the
		// avatar's bottom, with the avatar laid out.
		assertTrue(name[0] >= avatar[0] + image.getWidth() && image.getWidth() > 0 && name[1] < avatar[1] + image.getHeight());

		// the gift stars: each gift with the count its top receiver got
		findText(root, "礼物之星").performClick();
		// The roses' top receiver got 10 and the car's top receiver got 1: 次席主播's roses and 榜首主播's
		// single car.
		assertTrue(idleUntil(() -> findText(root, "10个") != null && findText(root, "1个") != null));
		// a gift's arrow opens the rows of its other receivers: the roses' two, then the stars' one alone
		View stars = findText(root, "10个");
		// Climbing to the gift header finds the view that holds every gift's arrows and expanded
		// rows.
		while (!(stars instanceof RankingListGiftHeader)) {
			stars = (View) stars.getParent();
		}
		stars.findViewById(R.id.view_ranking_list_gift_champion_arrow).performClick();
		// The roses' other receivers are 三号主播 with 9 and 四号主播 with 8, so the second expanded row
		// holds the fourth anchor.
		assertEquals("四号主播", ((TextView) stars.findViewById(R.id.ll_ranking_list_expand_1).findViewById(R.id.iv_anchor_rank_name)).getText().toString());
		// The stars went to two anchors, 5 and 2, so their arrow shows 榜首主播 in the first row and
		// hides the second.
		stars.findViewById(R.id.view_ranking_list_gift_third_winner_arrow).performClick();
		assertEquals("榜首主播", ((TextView) stars.findViewById(R.id.ll_ranking_list_expand_0).findViewById(R.id.iv_anchor_rank_name)).getText().toString());
		assertEquals(View.GONE, stars.findViewById(R.id.ll_ranking_list_expand_1).getVisibility());

		// the armies' board heads with the army
		findText(root, "部落榜").performClick();
		assertTrue(idleUntil(() -> findText(root, "榜上部落") != null));
	}

	@Test
	public void anAnchorsContributionRankingListsWhoGaveHimMost() throws Exception {
		State.User anchor = state.addUser("contrib-anchor", "pw", "贡献主播");
		State.User big = state.addUser("contrib-big", "pw", "大金主");
		State.User small = state.addUser("contrib-small", "pw", "小粉丝");
		// The big fan gave 5000 and the small one gave 100, so the big fan must head the podium.
		state.recordGift(small.uid, anchor.uid, 1, "玫瑰花束", 1, 100);
		state.recordGift(big.uid, anchor.uid, 2, "超级跑车", 1, 5000);
		state.addUser("contrib-viewer", "pw", "看榜人");
		// the login answer brings the ranking's periods
		ServerApi.getInstance().loginWithAccount("contrib-viewer", "pw", ShowSelfApp.getAppContext());
		// as the room's openContribution opens it
		Intent intent = new Intent(ShowSelfApp.getAppContext(), ContributionActivity.class).putExtra("id", anchor.uid);
		ContributionActivity ranking = Robolectric.buildActivity(ContributionActivity.class, intent).setup().get();
		View root = ranking.getWindow().getDecorView();
		// The total board's tab must be present.
		assertNotNull(findText(root, "总榜"));
		// the podium: each name over what that fan gave
		TextView first = (TextView) root.findViewById(R.id.tv_num_ranked_first);
		// The name must also be on screen, not merely set, before the other slots are read.
		assertTrue(idleUntil(() -> "大金主".equals(first.getText().toString()) && first.getGlobalVisibleRect(new Rect())));
		assertEquals("小粉丝", ((TextView) root.findViewById(R.id.tv_num_ranked_second)).getText().toString());
		// The first fan's name is read from tv_num_ranked_first and the amount from
		// tv_name_ranked_first.
		assertEquals("贡献5000红票", ((TextView) root.findViewById(R.id.tv_name_ranked_first)).getText().toString());
	}
}
