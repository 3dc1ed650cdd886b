// Stand-in for Zego's ZegoStreamInfo: a stream published in a room.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
	/**
	 * Only streamID here; the SDK's class also carries the publisher's user ID and name.
	 */
	public String streamID;
}
