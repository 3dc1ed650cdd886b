// Stand-in for AndroidX multidex's MultiDex (an AAR): on the JVM every class is already on the one class path, so there is no secondary dex to load.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
