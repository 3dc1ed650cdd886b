// Stand-in for Zego's IZegoAudioRecordCallback2: captured audio handed to the app (none here: no audio device).
package com.zego.zegoliveroom.callback;

public interface IZegoAudioRecordCallback2 {
	void onAudioRecordCallback(byte[] data, int dataLength, int sampleRate, int channels, int bitDepth);
}
