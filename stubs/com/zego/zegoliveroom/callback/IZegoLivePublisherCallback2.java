// Stand-in for Zego's IZegoLivePublisherCallback2: capture and encoder events of each publish channel.
package com.zego.zegoliveroom.callback;

public interface IZegoLivePublisherCallback2 {
	void onPreviewVideoFirstFrame(int channel);

	void onCaptureVideoFirstFrame(int channel);

	void onCaptureVideoSizeChangedTo(int channel, int width, int height);

	void onVideoEncoderChanged(int fromCodecID, int toCodecID, int channel);

	void onVideoEncoderError(int channel, int errorCode, int codecID);

	void onSendLocalVideoFirstFrame(int channel);

	void onSendLocalAudioFirstFrame(int channel);
}
