// Stand-in for Zego's IZegoMixStreamExCallback: the answer to a mix task's config.
package com.zego.zegoavkit2.mixstream;

public interface IZegoMixStreamExCallback {
	void onMixStreamExConfigUpdate(int errorCode, String mixStreamID, ZegoMixStreamResultEx result);
}
