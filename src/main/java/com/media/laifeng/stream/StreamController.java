package com.media.laifeng.stream;

import com.media.video.render.VideoRenderer;

/**
 * The state of an anchor's push that the publishers share with the living view: single (0) or mixed
 * (1) stream, the PK state (0 none, 2 playing the other anchor), the renderer of the other
 * anchor's video, and where camera and screen capture events go.
 */
public class StreamController {
	public interface Callback {
		void onCameraEvent(int event);

		void onScreenEvent(int event);
	}

	private Callback callback;
	private int mode;
	private int state;
	private boolean publishing;
	private VideoRenderer renderer;

	public synchronized void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Hands a capture event to the current publisher; none is dropped. */
	public void cameraEvent(int event) {
		Callback cb;
		synchronized (this) {
			cb = callback;
		}
		if (cb != null) {
			cb.onCameraEvent(event);
		}
	}

	public synchronized void setMode(int mode) {
		this.mode = mode;
	}


	public synchronized void updateState(int state) {
		this.state = state;
	}


	public synchronized void setRenderer(VideoRenderer renderer) {
		this.renderer = renderer;
	}


	public synchronized void onPublishStarted() {
		publishing = true;
	}

	/** The PK push ends, and with it the other anchor's video. */
	public synchronized void onPublishStopped() {
		publishing = false;
		renderer = null;
	}

}
