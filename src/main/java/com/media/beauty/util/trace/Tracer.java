/*
 * Thin wrapper over android.os.Trace; each begin must be paired with an end on the same thread.
 */
package com.media.beauty.util.trace;

import android.os.Trace;

/** Marks named sections of frame work in the system trace. */
public final class Tracer {
	private Tracer() {
	}

	public static void begin(String name) {
		Trace.beginSection(name);
	}

	public static void end(String name) {
		Trace.endSection();
	}
}
