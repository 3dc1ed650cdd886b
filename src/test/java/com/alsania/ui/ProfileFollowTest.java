package com.alsania.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsania.domain.UserInfo;
import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.State;
import standin.server.StandIns;

/** Another user's card shows their profile; following and unfollowing are kept by the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	/** Runs the main looper until the condition holds or ten seconds pass. */
	private static boolean idleUntil(BooleanSupplier done) {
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

	private static TextView findText(View v, String text) {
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

	/** Opens the card of the user with this id, once its profile has arrived. */
	private static CardActivity openCard(State.User other) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class);
		intent.putExtra("id", other.uid);
		CardActivity card = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
		assertTrue(idleUntil(() -> findText(card.getWindow().getDecorView(), other.nickname) != null));
		return card;
	}

	private static String followText(CardActivity card) {
		return ((TextView) card.findViewById(R.id.tv_tab_follow)).getText().toString();
	}

	@Test
	public void followIsKeptAndShownAgainThenUnfollowed() throws Exception {
		State.User me = state.addUser("card-viewer", "pw", "看客");
		state.login("card-viewer", "pw");
		UserInfo user = new UserInfo();
		user.setUserId(me.uid);
		user.setShowId(me.showid);
		user.setUserName(me.nickname);
		user.setSessionId(String.valueOf(me.sessionId));
		user.setAccessToken(me.accessToken);
		PreferenceUtils.saveUser(ShowSelfApp.getAppContext(), user);
		State.User other = state.addUser("card-owner", "pw", "名片主人");
		String follow = RuntimeEnvironment.getApplication().getString(R.string.card_user_follow);
		String followed = RuntimeEnvironment.getApplication().getString(R.string.affinity_followed);

		CardActivity card = openCard(other);
		assertTrue(idleUntil(() -> follow.equals(followText(card))));
		Thread.sleep(600);
		card.findViewById(R.id.ll_follow).performClick();
		assertTrue(idleUntil(() -> followed.equals(followText(card))));
		assertTrue(me.follows.contains(other.uid));

		CardActivity again = openCard(other);
		assertTrue(idleUntil(() -> followed.equals(followText(again))));
		Thread.sleep(600);
		again.findViewById(R.id.ll_follow).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		popup.getContentView().findViewById(R.id.tv_cancel_focus_on).performClick();
		assertTrue(idleUntil(() -> follow.equals(followText(again))));
		assertFalse(me.follows.contains(other.uid));
	}
}
