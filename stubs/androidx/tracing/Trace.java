// Stand-in for AndroidX tracing's Trace (an AAR), which Glide calls: hands on to android.os.Trace.
package androidx.tracing;

public final class Trace {

	private Trace() {
	}

	/**
	 * Labels longer than 127 characters go on uncut; AndroidX truncates them first.
	 */
	public static void beginSection(String label) {
		android.os.Trace.beginSection(label);
	}

	public static void endSection() {
		android.os.Trace.endSection();
	}
}
