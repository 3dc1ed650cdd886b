// Stand-in for Zego's IZegoRoomCallback: room events (streams added 2001 / deleted 2002, connection).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
	void onKickOut(int reason, String roomID, String customReason);

	void onDisconnect(int errorCode, String roomID);

	void onReconnect(int errorCode, String roomID);

	void onTempBroken(int errorCode, String roomID);

	void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID);

	void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID);

	void onRecvCustomCommand(String userID, String userName, String content, String roomID);

	void onTokenWillExpired(String roomID, int remainTimeInSecond);

	void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomID);

	void onNetworkQuality(String userID, int txQuality, int rxQuality);
}
