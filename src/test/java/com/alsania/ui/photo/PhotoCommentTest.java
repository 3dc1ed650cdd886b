/*
 * Drives the photo screens through Robolectric against the State returned by StandIns.start. Each
 * test logs in its own user with HomeActivityTest.logIn, adds one photo to that user's album under
 * the State's lock, opens the album screen and taps the first photo to reach the viewer. One test
 * walks viewer, comments list and add-comment screen, submits a note and checks both the State and
 * a freshly built comments screen. The other praises and deletes the photo and checks the State
 * and the album's list. Each step builds the activity the previous click started, so every click
 * must start exactly the expected screen.
 */
package com.alsania.ui.photo;

import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.ui.CardAlbumActivity;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.HomeActivityTest;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** A photo of one's album opens in the viewer; a comment written on it is kept and listed. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCommentTest {
	/**
	 * Set once for the whole class; the tests look for the app's effects in it and write to it
	 * only inside synchronized blocks on the object itself.
	 */
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		// Runs after every test, even a failing one, so screens a test opened are handed to
		// closeAll before the next test builds its own.
		HomeActivityTest.closeAll();
	}

	@SuppressWarnings("unchecked")
	private static <A extends Activity> A next(Activity from, Class<A> type) {
		// Robolectric removes the intent it returns from its record, so each started screen can be
		// followed only once; if nothing was started, opened is null and the next line throws.
		Intent opened = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), opened.getComponent().getClassName());
		// Building with the recorded intent passes its extras on, and setup runs the activity
		// through create, start and resume so its views can be found and clicked.
		return Robolectric.buildActivity(type, opened).setup().get();
	}

	/** Whether a shown text view's text ends with this text (a comment shows after whom it answers). */
	private static boolean shows(View v, String text) {
		// Only views currently shown count, and the match is on the end of the text, so a row
		// reading some prefix followed by the note still matches.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().endsWith(text)) {
			return true;
		}
		// The instanceof test sits in the loop condition, so a plain View never enters the loop;
		// the search is depth-first and stops at the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Kept static so the second test can inspect the album list of the screen openViewer built
	 * after the viewer has deleted the photo.
	 */
	private static CardAlbumActivity album;

	/** Opens one's album and taps its first photo. */
	private static PhotoScrollActivity openViewer() {
		album = Robolectric.buildActivity(CardAlbumActivity.class).setup().get();
		ListView list = album.findViewById(R.id.lv_content);
		// The list also carries footer views, as the second test's count shows, so more than one
		// child means the loaded photo's row is in place; the wait is needed because rows arrive
		// asynchronously.
		assertTrue(idleUntil(() -> list.getChildCount() > 1));
		list.getChildAt(0).findViewById(R.id.iv_anchor_avatar).performClick();
		return next(album, PhotoScrollActivity.class);
	}

	@Test
	public void aCommentOnAPhotoIsKeptAndListed() throws Exception {
		// Each test uses a different user so the photos it adds never land in another test's album
		// in the shared State.
		State.User me = HomeActivityTest.logIn("photo-commenter", "评论照片的人");
		State.Photo photo;
		synchronized (state) {
			photo = state.addPhoto(me, new byte[] {1, 2, 3}, "http://127.0.0.1:1");
		}

		PhotoScrollActivity viewer = openViewer();
		viewer.findViewById(R.id.fl_photoscroll_comment).performClick();
		PhotoCommentsActivity comments = next(viewer, PhotoCommentsActivity.class);
		comments.findViewById(R.id.btn_nav_right).performClick();
		AddPhotoCommentActivity add = next(comments, AddPhotoCommentActivity.class);
		((EditText) add.findViewById(R.id.et_share_photo_content)).setText("拍得真好");
		add.findViewById(R.id.btn_nav_right).performClick();
		// Saving happens asynchronously, so the test waits for the State to hold exactly one
		// comment instead of checking right after the click.
		assertTrue(idleUntil(() -> photo.comments.size() == 1));
		assertEquals("拍得真好", photo.comments.get(0).note);

		// A new comments screen built from the first one's intent must load the list afresh, so
		// seeing the note there shows it was stored and is read back, not just kept on the open
		// screen.
		PhotoCommentsActivity reopened = Robolectric.buildActivity(PhotoCommentsActivity.class, comments.getIntent()).setup().get();
		assertTrue(idleUntil(() -> shows(reopened.getWindow().getDecorView(), "拍得真好")));
	}

	@Test
	public void aPhotoIsPraisedThenDeletedFromTheViewer() throws Exception {
		State.User me = HomeActivityTest.logIn("photo-praiser", "点赞的人");
		State.Photo photo;
		synchronized (state) {
			photo = state.addPhoto(me, new byte[] {7, 8, 9}, "http://127.0.0.1:1");
		}
		PhotoScrollActivity viewer = openViewer();

		viewer.findViewById(R.id.fl_photoscroll_praise).performClick();
		// The toast is awaited first because the praise is recorded asynchronously; only after it
		// appears is praisedBy checked for this user.
		assertTrue(idleUntil(() -> "已赞！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(photo.praisedBy.contains(me.uid));
		viewer.findViewById(R.id.fl_photoscroll_delete).performClick();
		// Deleting asks for confirmation in a dialog, and its right button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_notice_dialog_right).performClick();
		assertTrue(idleUntil(() -> state.albumOf(me.uid).isEmpty()));
		ListView list = album.findViewById(R.id.lv_content);
		// An adapter count equal to the footer count means no data rows remain; with one footer
		// the count must drop to 1.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() == list.getFooterViewsCount()));
	}
}
