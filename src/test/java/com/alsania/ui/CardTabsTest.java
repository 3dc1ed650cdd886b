/*
 * Tests the card screens against server data written straight into State. It covers another user's
 * card with its guard, vehicle and medal tiles and its album and profile tabs. It covers one's own
 * card under the home screen's fifth tab, for the pretty number tile and the balance names. It
 * also covers the charm level reached by gifts and the upgrade prompt shown for a photo past the
 * viewer's limit. Groups of writes are made under synchronized (state), so another thread that
 * takes the same lock sees them all together. The screens load their data asynchronously, so every
 * check waits through idleUntil.
 */
package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.find;
import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.show.bean.PersonalItems;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;
import standin.server.StandIns;

/** Another user's card: its first tab the guard bought for it, the vehicle in use and a medal held, its album tab the photos the server holds, its profile tab the signature and ID; the levels its gifts reached. */
@RunWith(RobolectricTestRunner.class)
public class CardTabsTest {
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
	public void theTabsShowTheAlbumAndTheProfile() throws Exception {
		HomeActivityTest.logIn("card-tabs-viewer", "看名片的人");
		State.User owner = state.addUser("card-tabs-owner", "pw", "有相册的人");
		// This is the text the profile tab must show at the end.
		owner.profile.put("intro", "爱唱歌");
		synchronized (state) {
			// Two photos, matching the item count the album adapter must report.
			state.addPhoto(owner, new byte[] {1, 2, 3}, "http://127.0.0.1:1");
			state.addPhoto(owner, new byte[] {4, 5, 6}, "http://127.0.0.1:1");
			state.addUser("card-tabs-guard", "pw", "守护者").guarding.put(owner.uid, 4001); // a guard bought for the owner in its room
			// The prop is owned with a count of 1 as well as set in usedProp.
			owner.props.put(2001, 1);
			owner.usedProp = 2001;
			owner.medals.put(101, 10);
		}

		Intent intent = new Intent(ShowSelfApp.getAppContext(), CardActivity.class).putExtra("id", owner.uid);
		CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
		View root = card.getWindow().getDecorView();
		// The nickname appearing shows the card's data has arrived before the tiles, found by
		// their PersonalItems.ItemType tags, are examined.
		assertTrue(idleUntil(() -> findText(root, owner.nickname) != null));
		// the first tab's 守护 tile shows the guard's icon, its 座驾 tile the vehicle in use (pictures the server names)
		assertTrue(idleUntil(() -> ((ImageView) root.findViewWithTag(PersonalItems.ItemType.GUARD).findViewById(R.id.iv_member_first_small)).getDrawable() != null
				&& ((ImageView) root.findViewWithTag(PersonalItems.ItemType.VEHICLE).findViewById(R.id.iv_img)).getDrawable() instanceof BitmapDrawable));
		// its 勋章 tile the picture of a medal it holds
		assertTrue(idleUntil(() -> ((ImageView) root.findViewWithTag(PersonalItems.ItemType.MEDAL).findViewById(R.id.iv_img)).getDrawable() instanceof BitmapDrawable));

		// A pause in wall-clock time, not looper time, before switching tab.
		Thread.sleep(600);
		card.findViewById(R.id.tv_tab_album).performClick();
		assertTrue(idleUntil(() -> {
			// The album's list is found by type and may not exist yet, hence the null check before
			// the adapter is read.
			RecyclerView album = find(root, RecyclerView.class);
			return album != null && album.getAdapter().getItemCount() == 2;
		}));
		// the tab's mark stands under the album tab alone
		int[] tab = new int[2];
		// Index 0 of each array holds the x position in the window. Equal x and equal width put
		// the mark exactly under the tab.
		int[] mark = new int[2];
		card.findViewById(R.id.tv_tab_album).getLocationInWindow(tab);
		card.findViewById(R.id.tab_indicator_album).getLocationInWindow(mark);
		assertTrue(tab[0] == mark[0] && card.findViewById(R.id.tab_indicator_album).getWidth() == card.findViewById(R.id.tv_tab_album).getWidth());

		Thread.sleep(600);
		card.findViewById(R.id.tv_tab_profile).performClick();
		assertTrue(idleUntil(() -> findText(root, "爱唱歌") != null));
		// The ID line is built from showid, not from uid.
		assertTrue(findText(root, "ID:" + owner.showid) != null);
	}

	@Test
	public void onesCardShowsThePrettyNumberInUse() throws Exception {
		HomeActivityTest.logIn("card-pretty-owner"); // as the start does before home
		// findUser returns the server record that logIn created, so its props can be changed
		// before home is built.
		State.User me = state.findUser("card-pretty-owner");
		synchronized (state) {
			me.props.put(6001, 1);
			// The number 6001 is both owned and set as the one in use.
			me.prettyNo = 6001;
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		// After the fifth bottom tab is opened, the tiles looked up by tag are those of one's own
		// card.
		home.findViewById(R.id.home_bottom_tab5).performClick();
		// the 靓号 tile shows the picture the server names for the number in use
		assertTrue(idleUntil(() -> root.findViewWithTag(PersonalItems.ItemType.PRETTY_NUMBER) != null
				&& ((ImageView) root.findViewWithTag(PersonalItems.ItemType.PRETTY_NUMBER).findViewById(R.id.iv_img)).getDrawable() instanceof BitmapDrawable));
	}

	@Test
	public void onesCardNamesEachBalanceByItsCurrency() throws Exception {
		HomeActivityTest.logIn("card-balance-owner");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View root = home.getWindow().getDecorView();
		home.findViewById(R.id.home_bottom_tab5).performClick();
		// Waiting on the diamond tile is all the waiting done. The coin tile is read right after
		// it without a wait.
		assertTrue(idleUntil(() -> root.findViewWithTag(PersonalItems.ItemType.DIAMOND) != null));
		// the money card (兑换) is named 我的余额, the diamond card (充值) 我的钻石
		assertEquals(home.getString(R.string.my_money), ((TextView) root.findViewWithTag(PersonalItems.ItemType.COIN).findViewById(R.id.tv_item_type)).getText().toString());
		assertEquals(home.getString(R.string.my_jewel), ((TextView) root.findViewWithTag(PersonalItems.ItemType.DIAMOND).findViewById(R.id.tv_item_type)).getText().toString());
	}

	@Test
	public void theCardOfAUserWhoReceivedGiftsShowsItsLevels() throws Exception {
		State.User giver = HomeActivityTest.logIn("card-gift-giver", "送礼的看客");
		State.User owner = state.addUser("card-gift-owner", "pw", "收过礼的人");
		synchronized (state) {
			// The giver is given money so the gift can be paid for. giveGift then sends two of
			// gift 101 to the owner.
			giver.money = 100;
			state.giveGift(giver, owner.uid, 101, 2);
		}

		Intent intent = new Intent(ShowSelfApp.getAppContext(), CardActivity.class).putExtra("id", owner.uid);
		// The gifts bring 2 x 10 = 20. Being 980 short puts the next level at 20 + 980 = 1000.
		CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
		View root = card.getWindow().getDecorView();
		// the charm level that the gifts (2 x 10) reached: 980 short of the next
		assertTrue(idleUntil(() -> findText(root, card.getString(R.string.card_fragment_celebrity_shortage, "980")) != null));
	}

	@Test
	public void aPhotoOfTheAlbumPastThePhotoLimitSaysWhyToUpgrade() throws Exception {
		State.User me = HomeActivityTest.logIn("card-photo-viewer", "看照片的人");
		State.User owner = state.addUser("card-photo-owner", "pw", "有照片的人");
		synchronized (state) {
			state.addPhoto(owner, new byte[] {1, 2, 3}, "http://127.0.0.1:1");
			me.vipLimits.put(1, 0); // no photos of others without VIP
		}
		// The restart and poll come after the limit is set, so the app holds the viewer's limits
		// and the prompt texts before the card opens.
		PrivateChatTest.startAnewAndPoll(CardActivity.class);

		CardActivity card = Robolectric.buildActivity(CardActivity.class, new Intent(ShowSelfApp.getAppContext(), CardActivity.class).putExtra("id", owner.uid)).setup().get();
		View root = card.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, owner.nickname) != null));
		Thread.sleep(600);
		card.findViewById(R.id.tv_tab_album).performClick();
		// One child only, the single photo added above.
		assertTrue(idleUntil(() -> find(root, RecyclerView.class) != null && find(root, RecyclerView.class).getChildCount() == 1));
		find(root, RecyclerView.class).getChildAt(0).findViewById(R.id.iv_anchor_avatar).performClick();
		// The photo click starts PhotoScrollActivity. Building it from that intent is what brings
		// up the prompt dialog checked below.
		Robolectric.buildActivity(PhotoScrollActivity.class, shadowOf(card).getNextStartedActivity()).setup();
		// 开心升级 comes with the text the poll handed the app for this prompt
		android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The expected text is field 4 of the privilege entry whose field 0 is "110"; get() fails
		// the test if there is none.
		String text = state.privilegeTexts.stream().filter(t -> t[0].equals("110")).findFirst().get()[4];
		assertTrue(findText(prompt.getWindow().getDecorView(), text) != null);
		assertTrue(findText(prompt.getWindow().getDecorView(), card.getString(R.string.happy_upgrad)) != null);
	}
}
