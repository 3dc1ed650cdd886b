// Stand-in for Zego's ZegoExternalVideoRender: keeps the render type, renderer and the streams it renders; no frames are decoded here.
package com.zego.zegoavkit2.videorender;

import java.util.HashSet;
import java.util.Set;

public class ZegoExternalVideoRender {

	private static VideoRenderType renderType = VideoRenderType.VIDEO_RENDER_TYPE_NONE;
	private static IZegoVideoRenderCallback renderCallback;
	private static final Set<String> renderedStreams = new HashSet<>();

	public static synchronized void setVideoRenderType(VideoRenderType type) {
		renderType = type;
	}

	public static synchronized void setVideoRenderCallback(IZegoVideoRenderCallback callback) {
		// Kept only; unlike Zego, no frames ever reach it.
		renderCallback = callback;
	}

	/** Turns external rendering of one stream on or off; false without a stream id. */
	public static synchronized boolean enableVideoRender(boolean enable, String streamID) {
		if (streamID == null) {
			return false;
		}
		if (enable) {
			renderedStreams.add(streamID);
		} else {
			renderedStreams.remove(streamID);
		}
		return true;
	}
}
