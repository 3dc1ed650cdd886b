package com.alsania.ui.takepicture;

import static com.alsania.ui.HomeActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alsania.service.UploadService;
import com.alsania.ui.CardAlbumActivity;
import com.alsania.ui.HomeActivityTest;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;
import com.leisi.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.State;
import standin.server.StandIns;

/** A picture picked from one's album screen (or taken with the camera), described and published, is uploaded and shows in the album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
	private static State state;

	@BeforeClass
	public static void startServers() throws Exception {
		state = StandIns.start();
	}

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call reads the screen opened after the
	 * last one read; setup() drives the new activity to resumed, with its intent extras.
	 */
	private static <A extends Activity> A next(Activity from, Class<A> type) {
		Intent opened = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(type, opened).setup().get();
	}

	/** A 40 x 30 JPEG picture under name in the app's cache. */
	private static File picture(String name) throws IOException {
		File picture = new File(ShowSelfApp.getAppContext().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// The picture is 40 x 30, not square, so the later square-cell check shows the cell
			// changes the shape rather than copying the source's proportions.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picture;
	}

	@Test
	public void aPublishedPhotoJoinsTheAlbum() throws Exception {
		State.User me = HomeActivityTest.logIn("photo-uploader", "晒照片的人");
		File picture = picture("picked.jpg");

		shadowOf(ShowSelfApp.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		CardAlbumActivity album = Robolectric.buildActivity(CardAlbumActivity.class).setup().get();
		album.findViewById(R.id.view_nav_right).performClick();
		// The add button opens a dialog; its gallery row starts a pick for a result, which the
		// test answers itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
		IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Hands back a file URI in place of the picker.
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		PictureAcitivityPreview preview = next(album, PictureAcitivityPreview.class);
		preview.findViewById(R.id.iv_picture_skip).performClick();
		PictrueUploadActivity upload = next(preview, PictrueUploadActivity.class);
		((EditText) upload.findViewById(R.id.et_video_discrible)).setText("海边的日落");
		upload.findViewById(R.id.btn_nav_right).performClick();
		Intent service = shadowOf(ShowSelfApp.getInstance()).getNextStartedService();
		assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the test builds the service
		// from the started intent and calls onStartCommand.
		UploadService uploader = Robolectric.buildIntentService(UploadService.class, service).create().get();
		uploader.onStartCommand(service, 0, 1);
		// Checks the server's stored album, not the screen, so the note proves the description
		// reached the upload request.
		assertTrue(idleUntil(() -> !state.albumOf(me.uid).isEmpty()));
		assertEquals("海边的日落", state.albumOf(me.uid).get(0).note);

		ListView list = album.findViewById(R.id.lv_content);
		// The adapter's count includes footer views, so one photo means count minus footers equals
		// 1.
		assertTrue(idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1));
		// its cell shows the picture as a square, not squeezed to the corner radius' height
		assertTrue(idleUntil(() -> {
			// The row may not be laid out yet, so a missing child counts as not ready rather than
			// failing.
			ImageView cell = list.getChildAt(0) == null ? null : (ImageView) list.getChildAt(0).findViewById(R.id.iv_anchor_avatar);
			return cell != null && cell.getDrawable() instanceof BitmapDrawable
					&& cell.getDrawable().getIntrinsicWidth() == cell.getDrawable().getIntrinsicHeight();
		}));
	}

	@Test
	public void aPictureTakenWithTheCameraIsPreviewed() throws Exception {
		HomeActivityTest.logIn("photo-camera", "拍照片的人");
		shadowOf(ShowSelfApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);
		CardAlbumActivity album = Robolectric.buildActivity(CardAlbumActivity.class).setup().get();
		album.findViewById(R.id.view_nav_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
		IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The capture intent must carry an output URI, because the camera result comes back with
		// no data.
		assertTrue(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
		// what the camera leaves where the album asked it to
		try (FileOutputStream out = new FileOutputStream(Utils.getStoragePath() + "/myPhoto/temp")) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The data intent is null, so the album can only find the picture at the path it gave the
		// camera.
		shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent preview = shadowOf(album).getNextStartedActivity();
		assertEquals(PictureAcitivityPreview.class.getName(), preview.getComponent().getClassName());
		// The preview receives that path as "picPath", and the file there must hold the written
		// bytes.
		assertTrue(new File(preview.getStringExtra("picPath")).length() > 0);
	}

	@Test
	public void anUploadWhoseReplyComesBeforeTheUploaderWaitsStillEnds() throws Exception {
		State.User me = HomeActivityTest.logIn("photo-quick", "快回的人");
		File picture = picture("quick.jpg");
		// Opens the upload screen directly with a "picPath" extra, without going through the
		// album.
		Intent open = new Intent(ShowSelfApp.getAppContext(), PictrueUploadActivity.class).putExtra("picPath", picture.getPath());
		PictrueUploadActivity upload = Robolectric.buildActivity(PictrueUploadActivity.class, open).setup().get();
		upload.findViewById(R.id.btn_nav_right).performClick();
		Intent service = shadowOf(ShowSelfApp.getInstance()).getNextStartedService();
		IntentServiceController<UploadService> controller = Robolectric.buildIntentService(UploadService.class, service).create();
		UploadService uploader = controller.get();
		// the reply is handled on the main thread before the uploader's thread gets to wait for it
		synchronized (uploader) {
			// While the test holds the service's monitor, the upload thread cannot wait on it, so
			// the reply and the success toast are handled first.
			uploader.onStartCommand(service, 0, 1);
			assertTrue(idleUntil(() -> !state.albumOf(me.uid).isEmpty()
					&& upload.getString(R.string.put_success).equals(ShadowToast.getTextOfLatestToast())));
		}
		try {
			// Once the monitor is released, the service must still stop itself, even though the
			// reply came before the wait.
			assertTrue(idleUntil(() -> shadowOf(uploader).isStoppedBySelf()));
		} finally {
			synchronized (uploader) {
				uploader.notifyAll(); // frees a thread left waiting, so nothing runs on into the next test
			}
			// Runs in finally, so the service is torn down even when the assertion fails.
			controller.destroy();
		}
	}
}
