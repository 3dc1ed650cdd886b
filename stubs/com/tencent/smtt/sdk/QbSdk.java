// Stand-in for Tencent X5's QbSdk: no X5 core here; the web views use the system android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

	public interface PreInitCallback {
		/** isX5Core false: pages show in the system web view. */
		void onViewInitFinished(boolean isX5Core);
	}

	public static void initX5Environment(Context context, PreInitCallback callback) {
		if (callback != null) {
			// Answers false at once, inside the call; real X5 answers later, true once its core
			// loads.
			callback.onViewInitFinished(false);
		}
	}
}
