// Stand-in for Zego's ZegoSoundLevelInfo: the sound level of one stream.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelInfo {
	public float soundLevel;
}
