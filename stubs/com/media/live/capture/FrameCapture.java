// Stand-in for the frame source of one publish channel, handed to the media SDK as its external capture: the Zego stand-in takes no frames, so the living view's capture events (1 start, 0 stop) change nothing.
package com.media.live.capture;

public class FrameCapture {
	public static final int EVENT_STOP = 0;
	public static final int EVENT_START = 1;

	public void onEvent(int event) {
	}
}
