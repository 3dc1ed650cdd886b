package com.alsania.ui;

import static com.alsania.ui.HomeActivityTest.findText;
import static com.alsania.ui.HomeActivityTest.idleUntil;
import static com.alsania.ui.HomeActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** One's own profile: a field edited on its edit or pick screen is saved by the server and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
	/**
	 * Shared by every test in the class; tests add users to it and read back what the app saved.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	/** The dispatcher answers the first open screen of a class: the last one is closed first. */
	private static ActivityController<ProfileActivity> shown;

	@After
	public void closeScreens() {
		// The profile is closed first, then every other screen the test left open.
		close();
		HomeActivityTest.closeAll();
	}

	public void close() {
		if (shown != null) {
			// Runs the lifecycle down in order, then clears the field so a second close does
			// nothing.
			shown.pause().stop().destroy();
			shown = null;
		}
	}

	private static ProfileActivity open(State.User user) {
		// close touches only the static field, so a throwaway instance lets this static helper
		// call it; any earlier profile is destroyed before the new one is built.
		new ProfileEditTest().close();
		Intent intent = new Intent(ShowSelfApp.getAppContext(), ProfileActivity.class).putExtra("id", user.uid);
		shown = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
		ProfileActivity profile = shown.get();
		// The nickname showing is the sign that the profile has arrived from the server, so the
		// returned screen is ready to tap.
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), user.nickname) != null));
		return profile;
	}

	/** Taps a row, lets the screen it opens answer, and hands its result back to the profile. */
	private static Activity edit(ProfileActivity profile, int row, java.util.function.Consumer<Activity> answer) {
		profile.findViewById(row).performClick();
		// The row click must have started its screen for a result; this takes that intent off the
		// profile's record.
		IntentForResult opened = shadowOf(profile).getNextStartedActivityForResult();
		// The screen is built from the very intent the profile sent, with the class its component
		// names.
		Activity screen = Robolectric.buildActivity(classOf(opened.intent), opened.intent).setup().get();
		answer.accept(screen);
		// A screen that refuses the input stays open, and then the profile gets no result; the
		// too-short nickname test relies on this.
		if (screen.isFinishing()) {
			// Passing the same intent lets the profile match the result to the request it made.
			shadowOf(profile).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		return screen;
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(Intent intent) {
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An intent naming an unknown class fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	/**
	 * Fills the edit screen's one text field, then taps the right-hand nav button to submit it.
	 */
	private static void type(Activity edit, String text) {
		((EditText) edit.findViewById(R.id.et_edit_contxt)).setText(text);
		edit.findViewById(R.id.btn_nav_right).performClick();
	}

	/**
	 * performItemClick is given no row view, and the position doubles as the item id.
	 */
	private static void pick(Activity select, int position) {
		((ListView) select.findViewById(R.id.lv_profile_selsect)).performItemClick(null, position, position);
	}

	@Test
	public void editedFieldsAreSavedAndShownAgain() throws Exception {
		State.User me = logIn("profile-editor", "资料主人");
		ProfileActivity profile = open(me);

		// The nickname and intro rows both open the text edit screen; each new value must show on
		// the profile once it is saved.
		edit(profile, R.id.rl_profile_item_nickname, e -> type(e, "新昵称甲"));
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), "新昵称甲") != null));
		edit(profile, R.id.ll_profile_item_shuoshuo, e -> type(e, "今天也要开心"));
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), "今天也要开心") != null));
		// Position 2 of the marriage list must come back as 已婚, both on the profile and under
		// affectivestatus on the server.
		edit(profile, R.id.rl_profile_item_marry, pick -> pick(pick, 2));
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), "已婚") != null));
		// Position 35 of the height list must yield 175cm on screen and "175", without the unit,
		// on the server.
		edit(profile, R.id.rl_profile_item_hight, pick -> pick(pick, 35));
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), "175cm") != null));
		// Hobbies are chosen in a dialog, not in a screen started for a result, so edit is not
		// used here.
		profile.findViewById(R.id.rl_profile_item_hobby).performClick();
		assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_hobby) != null));
		Dialog hobbies = ShadowDialog.getLatestDialog();
		assertTrue(idleUntil(() -> findText(hobbies.getWindow().getDecorView(), "旅行") != null));
		View row = findText(hobbies.getWindow().getDecorView(), "旅行");
		// The text view sits inside its row; climbing parents finds the view that takes the click.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		// Cancelling the dialog ends the choice; the profile then shows 旅行 with a trailing space,
		// and the server value keeps that space too.
		hobbies.cancel();
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), "旅行 ") != null));
		// the ID row shows the gender's mark
		assertTrue(profile.findViewById(R.id.tv_profile_item_showself_id).getWidth() > 0);
		// The ID row opens the gender dialog; its female button must set the server's gender to 2
		// and close the dialog.
		profile.findViewById(R.id.rl_profile_item_showself_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_profile_feman).performClick();
		assertTrue(idleUntil(() -> me.gender == 2 && !ShadowDialog.getLatestDialog().isShowing()));
		// A second tap after the change must be refused with a toast instead of reopening the
		// dialog.
		profile.findViewById(R.id.rl_profile_item_showself_id).performClick();
		assertEquals("性别只能修改一次", ShadowToast.getTextOfLatestToast());
		// The server's copy of the user holds every edit, under the profile keys the app sends.
		assertEquals("新昵称甲", me.nickname);
		assertEquals("今天也要开心", me.profile.get("intro"));
		assertEquals("已婚", me.profile.get("affectivestatus"));
		assertEquals("175", me.profile.get("height"));
		assertEquals("旅行 ", me.profile.get("interest"));

		// A new profile for the same user must show each value again, so the values come from the
		// server and not from the first screen.
		ProfileActivity again = open(me);
		for (String text : new String[] {"新昵称甲", "今天也要开心", "已婚", "175cm", "旅行 "}) {
			assertTrue(text, findText(again.getWindow().getDecorView(), text) != null);
		}
	}

	@Test
	public void theBaseInfoScreenSendsTheChosenGender() throws Exception {
		State.User me = logIn("profile-base-info", "填资料的人");
		// The base-info screen is opened on its own, with the nickname as its username extra.
		Intent intent = new Intent(ShowSelfApp.getAppContext(), ChangeProfileActivity.class).putExtra("username", me.nickname);
		Activity base = Robolectric.buildActivity(ChangeProfileActivity.class, intent).setup().get();
		base.findViewById(R.id.btn_change_gender_woman).performClick();
		base.findViewById(R.id.btn_nav_right).performClick();
		// Choosing woman and submitting must set gender 2 on the server and finish the screen.
		assertTrue(idleUntil(() -> me.gender == 2 && base.isFinishing()));
	}

	@Test
	public void aPickedCityIsSavedAndShownAgain() throws Exception {
		State.User me = logIn("profile-city", "选城市的人");
		ProfileActivity profile = open(me);

		// All three levels are picked in one select screen; idling its main looper between picks
		// lets the next level's list load before the next position is tapped.
		edit(profile, R.id.rl_profile_item_city, select -> {
			for (int position : new int[] {2, 1, 0}) { // 广东省, 深圳市, 南山区
				pick(select, position);
				shadowOf(select.getMainLooper()).idle();
			}
		});
		// The profile shows the three names joined by spaces, while the server keeps the location
		// as a dashed code rather than the names.
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), "广东省 深圳市 南山区") != null));
		assertTrue(idleUntil(() -> me.location.equals("19-200-1620")));

		ProfileActivity again = open(me);
		assertTrue(findText(again.getWindow().getDecorView(), "广东省 深圳市 南山区") != null);
	}

	@Test
	public void aCityWithoutDistrictsEndsThePick() throws Exception {
		State.User me = logIn("profile-city-only", "只选到市的人");
		ProfileActivity profile = open(me);

		// The select screen is kept so the test can see that it finished after only two picks.
		Activity select = edit(profile, R.id.rl_profile_item_city, s -> {
			pick(s, 1); // 浙江省
			shadowOf(s.getMainLooper()).idle();
			pick(s, 0); // 杭州市, which has no districts
		});
		// A city with no districts must finish the screen at once and save a two-level location.
		assertTrue(select.isFinishing());
		assertTrue(idleUntil(() -> findText(profile.getWindow().getDecorView(), "浙江省 杭州市") != null));
		assertEquals("11-87-0", me.location);
	}

	@Test
	public void aTooShortOrTakenNicknameIsRefused() throws Exception {
		// Another user already holds this nickname.
		state.addUser("profile-taken", "pw", "已有昵称");
		State.User me = logIn("profile-refused", "原来的名字");
		ProfileActivity profile = open(me);

		// A one-character name is refused on the edit screen itself: the screen stays open and
		// shows the length rule.
		Activity tooShort = edit(profile, R.id.rl_profile_item_nickname, e -> type(e, "甲"));
		assertFalse(tooShort.isFinishing());
		assertEquals("昵称为2-20位字符", ShadowToast.getTextOfLatestToast());

		edit(profile, R.id.rl_profile_item_nickname, e -> type(e, "已有昵称"));
		// The taken name is refused only after the server answers, so the toast is awaited and
		// only its ending is fixed.
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("昵称已被使用")));
		// Neither refusal changes the server's nickname or the one on screen.
		assertEquals("原来的名字", me.nickname);
		assertTrue(findText(profile.getWindow().getDecorView(), "原来的名字") != null);
	}

	@Test
	public void aCroppedPictureBecomesTheAvatar() throws Exception {
		State.User me = logIn("profile-avatar", "换头像的人");
		ProfileActivity profile = open(me);
		// what the system cropper leaves where the profile asked it to
		File cropped = new File(Environment.getExternalStorageDirectory(), "myPhoto/croptemp");
		// The parent directory is made first; a 32 by 32 JPEG takes the place of the cropped
		// picture.
		cropped.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// No data intent is passed, so the profile has to read the picture from that file and
		// upload it.
		profile.onActivityResult(111, Activity.RESULT_OK, null);
		assertTrue(idleUntil(() -> !me.avatar.isEmpty()));
		// The avatar the server stored must also be the one saved in the local user preferences.
		assertTrue(idleUntil(() -> me.avatar.equals(PreferenceUtils.loadUser(profile).getAvatar())));
	}
}
