// Stand-in for Zego's ZegoPublishStreamQuality: the quality of a published stream (none here: no media).
package com.zego.zegoliveroom.entity;

public class ZegoPublishStreamQuality {
}
