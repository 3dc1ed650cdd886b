// Stand-in for AndroidX exifinterface's ExifInterface (an AAR), which Glide calls: hands on to android.media.ExifInterface.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {

	private final android.media.ExifInterface mExif;

	public ExifInterface(InputStream inputStream) throws IOException {
		mExif = new android.media.ExifInterface(inputStream);
	}

	public int getAttributeInt(String tag, int defaultValue) {
		return mExif.getAttributeInt(tag, defaultValue);
	}
}
