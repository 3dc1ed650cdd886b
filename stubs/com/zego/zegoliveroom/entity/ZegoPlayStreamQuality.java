// Stand-in for Zego's ZegoPlayStreamQuality: the quality of a played stream (none here: no media).
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
}
