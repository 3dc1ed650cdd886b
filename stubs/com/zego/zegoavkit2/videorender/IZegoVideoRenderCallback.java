// Stand-in for Zego's IZegoVideoRenderCallback: an external renderer that takes the decoded frames.
package com.zego.zegoavkit2.videorender;

import com.zego.zegoavkit2.entities.VideoFrame;
import com.zego.zegoavkit2.enums.VideoPixelFormat;

public interface IZegoVideoRenderCallback {
	void onVideoRenderCallback(VideoFrame frame, VideoPixelFormat format, String streamID);

	void setFlipMode(String streamID, int mode);

	void setRotation(String streamID, int rotation);
}
