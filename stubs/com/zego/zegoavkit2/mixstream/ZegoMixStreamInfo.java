// Stand-in for Zego's ZegoMixStreamInfo: one input stream of a mix and its box in the output.
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamInfo {
	public String streamID;
	public int top;
	public int left;
	public int bottom;
	public int right;
	public int volume;
}
