// Stand-in for Zego's ZegoCodecCapabilityInfo: one video codec of the device and whether hardware runs it.
package com.zego.zegoliveroom.entity;

public class ZegoCodecCapabilityInfo {
	public int codecId;
	public int isHardware;
}
