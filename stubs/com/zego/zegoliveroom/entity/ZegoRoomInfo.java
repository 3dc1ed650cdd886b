// Stand-in for Zego's ZegoRoomInfo: what a room-info update carries.
package com.zego.zegoliveroom.entity;

public class ZegoRoomInfo {
}
