// Stand-in for AndroidX core's ResourcesCompat (an AAR): hands on to the platform's Resources calls.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

	private ResourcesCompat() {
	}

	public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
		return res.getDrawable(id, theme);
	}
}
