package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.find;
import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.State;
import standin.server.StandIns;

/** Another user's card: its album tab shows the photos the server holds, its profile tab the signature and ID; the levels its gifts reached. */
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
		owner.profile.put("intro", "爱唱歌");
		synchronized (state) {
			state.addPhoto(owner, new byte[] {1, 2, 3}, "http://127.0.0.1:1");
			state.addPhoto(owner, new byte[] {4, 5, 6}, "http://127.0.0.1:1");
		}

		Intent intent = new Intent(ShowSelfApp.getAppContext(), CardActivity.class).putExtra("id", owner.uid);
		CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
		View root = card.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, owner.nickname) != null));

		Thread.sleep(600);
		card.findViewById(R.id.tv_tab_album).performClick();
		assertTrue(idleUntil(() -> {
			RecyclerView album = find(root, RecyclerView.class);
			return album != null && album.getAdapter().getItemCount() == 2;
		}));

		Thread.sleep(600);
		card.findViewById(R.id.tv_tab_profile).performClick();
		assertTrue(idleUntil(() -> findText(root, "爱唱歌") != null));
		assertTrue(findText(root, "ID:" + owner.showid) != null);
	}

	@Test
	public void theCardOfAUserWhoReceivedGiftsShowsItsLevels() throws Exception {
		State.User giver = HomeActivityTest.logIn("card-gift-giver", "送礼的看客");
		State.User owner = state.addUser("card-gift-owner", "pw", "收过礼的人");
		synchronized (state) {
			giver.money = 100;
			state.giveGift(giver, owner.uid, 101, 2);
		}

		Intent intent = new Intent(ShowSelfApp.getAppContext(), CardActivity.class).putExtra("id", owner.uid);
		CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
		View root = card.getWindow().getDecorView();
		// the charm level that the gifts (2 x 10) reached: 980 short of the next
		assertTrue(idleUntil(() -> findText(root, card.getString(R.string.card_fragment_celebrity_shortage, "980")) != null));
	}
}
