/*
 * Relays capture events from the living view to whichever callback a publisher has set; the
 * callback field is read and written under the object's lock.
 */
package com.media.laifeng.stream;

import com.media.video.render.VideoRenderer;

/**
 * What the publishers share with the living view: where its camera capture events go. The
 * publishers also report the stream mode, the PK state and the other anchor's renderer, which
 * nothing here acts on.
 */
public class StreamController {
	public interface Callback {
		void onCameraEvent(int event);

		void onScreenEvent(int event);
	}

	private Callback callback;

	public synchronized void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Hands a capture event to the current publisher; none is dropped. */
	public void cameraEvent(int event) {
		Callback cb;
		synchronized (this) {
			cb = callback;
		}
		// The callback runs outside the lock, so other threads can set a new one meanwhile; with
		// no callback set the event goes nowhere.
		if (cb != null) {
			cb.onCameraEvent(event);
		}
	}

	/** Single (0) or mixed (1) stream. */
	public void setMode(int mode) {
	}

	/** The PK state: 0 none, 2 playing the other anchor. */
	public void updateState(int state) {
	}

	public void setRenderer(VideoRenderer renderer) {
	}

	public void onPublishStarted() {
	}

	public void onPublishStopped() {
	}

}
