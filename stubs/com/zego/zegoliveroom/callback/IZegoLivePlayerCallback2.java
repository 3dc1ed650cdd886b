// Stand-in for Zego's IZegoLivePlayerCallback2: the states of the streams the app plays.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoPlayStats;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

public interface IZegoLivePlayerCallback2 {
	void onPlayStateUpdate(int stateCode, String streamID);

	void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality);

	void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

	void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID);

	void onVideoSizeChangedTo(String streamID, int width, int height);

	void onPlayStatsUpdate(ZegoPlayStats stats);

	void onRenderRemoteVideoFirstFrame(String streamID);

	void onRecvRemoteVideoFirstFrame(String streamID);

	void onRecvRemoteAudioFirstFrame(String streamID);

	void onVideoDecoderError(int codecID, int errorCode, String streamID);

	void onRemoteCameraStatusUpdate(String streamID, int status, int reason);

	void onRemoteMicStatusUpdate(String streamID, int status, int reason);

	void onRemoteSpeakerStatusUpdate(String streamID, int status, int reason);
}
