package com.media.live.capture;

/**
 * The app's frame source of one publish channel, handed to the media SDK as its external capture:
 * capture events of the living view (1 start, 0 stop) start and stop it.
 */
public class FrameCapture {
	public static final int EVENT_STOP = 0;
	public static final int EVENT_START = 1;

	private volatile boolean capturing;

	public void onEvent(int event) {
		if (event == EVENT_START) {
			capturing = true;
		} else if (event == EVENT_STOP) {
			capturing = false;
		}
	}
}
