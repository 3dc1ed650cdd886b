// Stand-in for Zego's IZegoSoundLevelCallback: sound levels of the played streams and of the capture.
package com.zego.zegoavkit2.soundlevel;

public interface IZegoSoundLevelCallback {
	void onSoundLevelUpdate(ZegoSoundLevelInfo[] infos);

	void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo info);
}
