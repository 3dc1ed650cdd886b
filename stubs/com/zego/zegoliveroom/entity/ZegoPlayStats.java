// Stand-in for Zego's ZegoPlayStats: playback statistics (none here: no media).
package com.zego.zegoliveroom.entity;

public class ZegoPlayStats {
}
