/*
 * Opens FindActivity the way the chat menu does, with MyFollowFragment, a title and type 2, for a
 * user who follows one uploader. It then checks the news, follow and gift tabs against State. Only
 * the followed user's photo and its note may show, never the stranger's. Finally the right nav
 * button must open the friend list for the logged-in user.
 */
package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alsania.fragment.MyFollowFragment;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;
import standin.server.State;

/** Find: the friends' news (FindActivity as the chat menu opens it) lists what followed users uploaded. */
@RunWith(RobolectricTestRunner.class)
public class FriendNewsTest {

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void followedUsersUploadsAreListed() throws Exception {
		// State is started inside the test, since this class has no @BeforeClass.
		State state = StandIns.start();
		State.User friend = state.addUser("news-friend", "pw", "动态好友");
		state.addPhoto(friend, new byte[]{1}, StandIns.httpBase()).note = "今天的照片";
		// A photo from a user nobody here follows, which must stay off the list.
		state.addPhoto(state.addUser("news-stranger", "pw", "陌生人"), new byte[]{1}, StandIns.httpBase());
		State.User me = SettingsJobsTest.logIn("news-me");
		state.follow(me, friend.uid, true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindActivity.class)
				.putExtra("className", MyFollowFragment.class.getName()).putExtra("title", "好友动态").putExtra("type", 2);
		FindActivity find = Robolectric.buildActivity(FindActivity.class, intent).setup().get();
		View root = find.getWindow().getDecorView();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "动态好友") != null));
		assertTrue(HomeActivityTest.findText(root, "今天的照片") != null);
		assertTrue(HomeActivityTest.findText(root, "陌生人") == null);
		// one tab strip: the fragment's own, not the follow notices' row
		assertTrue(find.findViewById(R.id.custom_tab_view_friend).isShown() && !find.findViewById(R.id.ll_follow_tabs).isShown());
		// the selected tab is marked under its word
		assertTrue(find.findViewById(R.id.iv_en_custom_tab_view_sel).getHeight() > 0);

		// the 关注 tab: who followed me, and when
		State.User fan = state.addUser("news-fan", "pw", "新来的粉丝");
		state.follow(fan, me.uid, true);
		((View) HomeActivityTest.findText(root, "关注").getParent()).performClick();
		// followedAt holds seconds, so it is turned into milliseconds for Date and formatted the
		// way the tab formats it.
		String when = com.alsania.utils.Utils.formatTime(new java.util.Date(me.followedAt.get(fan.uid) * 1000));
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "新来的粉丝") != null && HomeActivityTest.findText(root, when) != null));

		// the 礼物 tab: the gifts that followed users gave
		state.recordGift(friend.uid, fan.uid, 1, "玫瑰", 3, 30);
		((View) HomeActivityTest.findText(root, "礼物").getParent()).performClick();
		assertTrue(HomeActivityTest.idleUntil(() -> HomeActivityTest.findText(root, "送给 新来的粉丝") != null && HomeActivityTest.findText(root, "3个玫瑰") != null));

		find.findViewById(R.id.btn_nav_right).performClick();
		Intent friends = shadowOf(find).getNextStartedActivity();
		// The friend list must open for the logged-in user's uid.
		assertEquals(me.uid, friends.getIntExtra("fuid", 0));
	}
}
