// Stand-in for AndroidX multidex's MultiDexApplication (an AAR): an Application that installs MultiDex first.
package androidx.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
