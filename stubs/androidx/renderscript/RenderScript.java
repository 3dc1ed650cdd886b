// Stand-in for AndroidX renderscript's RenderScript (support renderscript, native): a context for the pure-Java blur in ScriptIntrinsicBlur.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {

	private RenderScript() {
	}

	public static RenderScript create(Context context) {
		return new RenderScript();
	}

	public void destroy() {
	}
}
