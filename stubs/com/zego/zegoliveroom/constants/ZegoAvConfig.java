// Stand-in for Zego's ZegoAvConfig: the video settings (preset level, bitrate, frame rate) of a publish channel.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {

	private final int level;
	private int videoBitrate;
	private int videoFPS;

	public ZegoAvConfig(int level) {
		// Keeps only the level; the SDK's constructor also applies that preset's resolution, frame
		// rate and bitrate.
		this.level = level;
	}

	public void setVideoBitrate(int bitrate) {
		this.videoBitrate = bitrate;
	}

	public void setVideoFPS(int fps) {
		this.videoFPS = fps;
	}
}
