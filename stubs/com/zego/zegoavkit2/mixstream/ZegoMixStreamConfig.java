// Stand-in for Zego's ZegoMixStreamConfig: the inputs, layout and output of a server-side mix task.
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamConfig {
	public ZegoMixStreamInfo[] inputStreamList;
	public ZegoMixStreamOutput[] outputList;
	public int outputFps;
	public int outputBitrate;
	public int outputAudioBitrate;
	public int outputWidth;
	public int outputHeight;
	public int outputAudioConfig;
	public int outputRateControlMode;
	public int outputBackgroundColor;
	public int channels;
	public boolean withSoundLevel;
}
