// Stand-in for Zego's ZegoAudioRecordConfig: which audio the app asks to receive, and its format.
package com.zego.zegoliveroom.entity;

public class ZegoAudioRecordConfig {
	public int mask;
	public int sampleRate;
	public int channels;
}
