/*
 * Writes an 800x400 JPEG into a temporary folder, marks it with an EXIF quarter-turn, passes its
 * path to ImageCompressor.compressImageToFile and reads back only the size of the file it returns.
 * The orientation lives only in the file's header, so the compressor must read it from disk to
 * turn the image upright.
 */
package com.alsania.ui.photo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A picked photo is made small and upright before it is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void photoIsDownsampledAndTurnedUprightFromItsExif() throws Exception {
		File picked = folder.newFile("picked.jpg");
		Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(picked.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// saveAttributes rewrites the file on disk; without it the orientation would stay only in
		// this ExifInterface object.
		exif.saveAttributes();

		File small = ImageCompressor.compressImageToFile(picked.getPath());

		assertTrue(small.length() > 0);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and decodes no
		// pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(small.getPath(), size);
		// 800x400 sampled by 4 is 200x100, then turned a quarter to 100x200
		assertEquals(100, size.outWidth);
		assertEquals(200, size.outHeight);
	}
}
