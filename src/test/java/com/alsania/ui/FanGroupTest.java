package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.leisi.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.State;
import standin.server.StandIns;

/** Fan (true-love) groups: one's own groups and renewing one, another user's groups, an anchor's members. */
@RunWith(RobolectricTestRunner.class)
public class FanGroupTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
		HomeActivityTest.startServers(); // logIn works on the state it holds
	}

	private static Intent withId(Class<?> screen, int id) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
	}

	@Test
	public void aFanRenewsAGroupThatOthersAndItsAnchorSee() throws Exception {
		State.User anchor = state.addUser("fan-anchor", "pw", "团里主播");
		state.addRoom(anchor.uid, "", 1);
		HomeActivityTest.logIn("fan-member");
		State.User fan = state.findUser("fan-member");
		state.joinFanGroup(fan, anchor.uid, 0);
		long ends = state.fanGroups.get(anchor.uid).members.get(fan.uid);

		MyTrueLoveGroupActivity mine = Robolectric.buildActivity(MyTrueLoveGroupActivity.class).setup().get();
		View root = mine.getWindow().getDecorView();
		assertTrue(idleUntil(() -> findText(root, "团里主播") != null));
		mine.findViewById(R.id.tv_renew).performClick();
		Dialog renew = ShadowDialog.getLatestDialog();
		renew.findViewById(R.id.tv_renew_true_love_group).performClick();
		assertTrue(idleUntil(() -> state.fanGroups.get(anchor.uid).members.get(fan.uid) > ends));

		OtherTrueLoveGroupActivity others = Robolectric.buildActivity(OtherTrueLoveGroupActivity.class,
				withId(OtherTrueLoveGroupActivity.class, fan.uid)).setup().get();
		assertTrue(idleUntil(() -> findText(others.getWindow().getDecorView(), "团里主播") != null));
		MyTrueLoveGroupMemberActivity members = Robolectric.buildActivity(MyTrueLoveGroupMemberActivity.class,
				withId(MyTrueLoveGroupMemberActivity.class, anchor.uid)).setup().get();
		assertTrue(idleUntil(() -> findText(members.getWindow().getDecorView(), "fan-member") != null));
	}
}
