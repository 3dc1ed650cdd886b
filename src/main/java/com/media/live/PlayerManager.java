/*
 * Plays one anchor stream of a room through the shared ZegoLiveRoom, reporting progress to a
 * single PlayCallback. play rebuilds the room name as "liveroom_" plus the id and the stream as
 * "liveanchor_" plus the id (room 42 gives liveroom_42 and liveanchor_42), logs out and back in,
 * and starts the stream once login completes. Three listener classes, installed by
 * attachCallbacks, turn SDK state changes, room stream removals and live events into
 * onPlayStateChanged calls. The shared flags idle and playing decide whether a failure is still
 * reported, so each failed attempt surfaces once. stopStream and release end playback and clear
 * pending timeouts.
 */
package com.media.live;

import android.os.Handler;
import android.view.View;

import com.media.live.room.LiveRoomManager;
import com.util.StringUtils;
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoPlayStats;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;

public class PlayerManager {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile PlayerManager instance;

    /**
     * Uses from as both user id and user name before fetching the shared room object.
     */
    private PlayerManager(String from) {
        ZegoLiveRoom.setUser(from, from);

        liveRoom = LiveRoomManager.getInstance().getLiveRoom();
    }

    /**
     * from only takes effect on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static PlayerManager getInstance(String from) {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(from);
                }
            }
        }

        return instance;
    }

    private ZegoLiveRoom liveRoom;
    private String streamId;
    private ZegoStreamExtraPlayInfo playInfo;
    /**
     * true while no play attempt is outstanding; each failure path sets it so that later non-zero
     * states are not reported again.
     */
    private boolean idle = true;
    private PlayCallback callback;
    /**
     * Counts live events of type 1 since the last successful play or type 2 event.
     */
    private int retryCount = 0;
    private Handler handler = new Handler();
    private View view;
    /**
     * Written only by onPlayStateUpdate and read by the timeout, which stays silent once a zero
     * state has arrived.
     */
    private boolean playing = false;

    /**
     * If no successful play state arrives within 3000 ms of a started play, the callback gets -1
     * and the manager goes idle. Pending timeouts are cleared by play, stopStream and release.
     */
    private void scheduleTimeout() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    callback.onPlayStateChanged(-1);
                    idle = true;
                }
            }
        }, 3000);
    }

    /**
     * Creates new listener objects on every call, so each play installs its own set on the shared
     * room.
     */
    public void attachCallbacks() {
        if (liveRoom != null) {
            liveRoom.setZegoLivePlayerCallback(new PlayerStateListener());
            liveRoom.setZegoRoomCallback(new RoomListener());
            liveRoom.setZegoLiveEventCallback(new PlayerEventListener());
        }
    }

    public void play(final int roomId, String rtmpUrl, boolean visible, final View playView, final PlayCallback callback) {
        // Drops a timeout left by an earlier play, which would otherwise report -1 against this
        // new attempt.
        handler.removeCallbacksAndMessages(null);
        attachCallbacks();
        idle = false;
        playing = false;
        // The previous stream is stopped before streamId is overwritten, because afterwards its id
        // is no longer known.
        if (!StringUtils.isNullOrEmpty(streamId))
            liveRoom.stopPlayingStream(streamId);
        this.streamId = "liveanchor_" + roomId;
        this.callback = callback;
        this.view = playView;
        if (visible) {
            resume();
        } else {
            pause();
        }
        this.playInfo = new ZegoStreamExtraPlayInfo();
        // The RTMP url becomes the only entry of the extra play info.
        this.playInfo.rtmpUrls = new String[]{rtmpUrl};

        liveRoom.logoutRoom();
        liveRoom.loginRoom("liveroom_" + roomId, 2, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                // Runs whatever login result code i is; the stream is drawn into the playView
                // argument, not into this.view.
                boolean playSuccess = liveRoom.startPlayingStream(streamId, playView, playInfo);
                liveRoom.setViewMode(1, streamId);

                // A refused start is reported at once; an accepted one waits for onPlayStateUpdate
                // or the 3000 ms timeout.
                if (!playSuccess) {
                    callback.onPlayStateChanged(-1);
                    idle = true;
                } else {
                    scheduleTimeout();
                }
            }
        });
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setCallback(PlayCallback callback) {
        this.callback = callback;
    }

    /**
     * With logout false the room stays joined; the room is left only when a stream id is set.
     */
    public void stopStream(boolean logout) {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (liveRoom != null && !StringUtils.isNullOrEmpty(streamId)) {
            liveRoom.stopPlayingStream(streamId);
            if (logout)
                liveRoom.logoutRoom();
        }
        // Module 12 is resumed unconditionally, so a pause requested by play does not outlive the
        // stream.
        resume();
        playInfo = null;
        // With streamId null, a second stopStream skips the SDK calls.
        streamId = null;
    }

    /**
     * Stops the stream but keeps the room joined.
     */
    public void stop() {
        stopStream(false);
    }

    public void resume() {
        liveRoom.resumeModule(12);
    }

    public void pause() {
        liveRoom.pauseModule(12);
    }

    /**
     * Detaching the three listeners ensures no SDK event reaches the PlayCallback after this call.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        liveRoom.stopPlayingStream(streamId);
        liveRoom.logoutRoom();
        liveRoom.setZegoLivePlayerCallback(null);
        liveRoom.setZegoRoomCallback(null);
        liveRoom.setZegoLiveEventCallback(null);

        playInfo = null;
    }

    private class RoomListener implements IZegoRoomCallback {
        @Override
        public void onKickOut(int i, String s, String s1) {
        }

        @Override
        public void onDisconnect(int i, String s) {
        }

        @Override
        public void onReconnect(int i, String s) {
        }

        @Override
        public void onTempBroken(int i, String s) {
        }

        @Override
        public void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String s) {
            for (ZegoStreamInfo info : zegoStreamInfos) {
                // Only an update of type 2002 naming the current stream id reports -1 and makes
                // the manager idle; other streams and types are ignored.
                if (info.streamID.equals(streamId) && type == 2002) {
                    callback.onPlayStateChanged(-1);
                    idle = true;
                }
            }
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {
        }

        @Override
        public void onRecvCustomCommand(String s, String s1, String s2, String s3) {
        }

        @Override
        public void onTokenWillExpired(String s, int i) {
        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo zegoRoomInfo, String s) {
        }

        @Override
        public void onNetworkQuality(String s, int i, int i1) {
        }
    }

    private class PlayerStateListener implements IZegoLivePlayerCallback2 {
        @Override
        public void onPlayStateUpdate(int stateCode, String streamID) {
            // State 0 counts as success: the SDK's stream id is kept, retries reset, and playing
            // disarms the timeout.
            if (stateCode == 0) {
                streamId = streamID;
                retryCount = 0;
                callback.onPlayStateChanged(stateCode);
                playing = true;
            } else {
                // Clearing streamId means a later stopStream will not call the SDK for this
                // stream.
                streamId = null;
                // After a timeout or earlier failure set idle, further error states stay silent.
                if (!idle) {
                    callback.onPlayStateChanged(stateCode);
                }
                playing = false;
            }
        }

        @Override
        public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality zegoPlayStreamQuality) {

        }

        @Override
        public void onInviteJoinLiveRequest(int requestID, String fromUserID, String fromUserName, String roomID) {

        }

        @Override
        public void onRecvEndJoinLiveCommand(String userID, String userName, String roomID) {

        }

        @Override
        public void onVideoSizeChangedTo(String streamID, int width, int height) {
        }

        @Override
        public void onPlayStatsUpdate(ZegoPlayStats zegoPlayStats) {
        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String streamID) {
            callback.onVideoFirstFrame(streamID);
        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String streamID) {
        }

        @Override
        public void onRecvRemoteAudioFirstFrame(String streamID) {
            callback.onAudioFirstFrame(streamID);
        }

        @Override
        public void onVideoDecoderError(int i, int i1, String s) {
        }

        @Override
        public void onRemoteCameraStatusUpdate(String s, int i, int i2) {
        }

        @Override
        public void onRemoteMicStatusUpdate(String s, int i, int i2) {
        }

        @Override
        public void onRemoteSpeakerStatusUpdate(String s, int i, int i2) {
        }
    }

    private class PlayerEventListener implements IZegoLiveEventCallback {

        @Override
        public void onLiveEvent(int event, HashMap<String, String> hashMap) {
            // Event 1 only counts while a play is outstanding; counts 1 to 5 are silent and the
            // sixth reports -1, goes idle and restarts the count. Event 2 resets the count.
            switch (event) {
                case 1:
                    if (!idle) {
                        retryCount++;
                        if (retryCount > 5) {
                            callback.onPlayStateChanged(-1);
                            idle = true;
                            retryCount = 0;
                        }
                    }
                    break;
                case 2:
                    retryCount = 0;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * status is 0 on success, -1 for failures raised by this class, or a non-zero code passed on
     * from the SDK.
     */
    public interface PlayCallback {
        void onPlayStateChanged(int status);

        void onVideoFirstFrame(String stream);

        void onAudioFirstFrame(String stream);
    }
}
