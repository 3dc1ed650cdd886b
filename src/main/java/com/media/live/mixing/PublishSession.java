/*
 * Publishes the local stream to a CDN target through a Zego live room. start configures the room
 * and user, logs into a room derived from the stream id and, once login succeeds, begins
 * publishing and reports the outcome to the publish callback. stop ends publishing, leaves the
 * room and detaches the stream controller's callback.
 */
package com.media.live.mixing;

import com.media.laifeng.stream.StreamController;
import com.media.live.PublisherManager;
import com.media.live.room.CodecFlags;
import com.media.live.room.LiveRoomManager;
import com.util.SystemUtils;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;
import java.util.Map;

public class PublishSession
{
    private final StreamController listener;

    private final ZegoLiveRoom liveRoom;

    private final IZegoLivePublisherCallback2 publisherCallback;

    private final PublisherManager.PublishCallback publishResultListener;

    public PublishSession(
            StreamController listener,
            ZegoLiveRoom liveRoom,
            IZegoLivePublisherCallback2 publisherCallback,
            PublisherManager.PublishCallback publishResultListener
    ) {
        this.listener = listener;
        this.liveRoom = liveRoom;
        this.publishResultListener = publishResultListener;
        this.publisherCallback = publisherCallback;
    }

    public void stop()
    {
        liveRoom.stopPublishing();
        liveRoom.logoutRoom();

        listener.setCallback((StreamController.Callback) null);
    }

    /**
     * Room and user ids are both derived from streamId: "abc" gives user "liveanchor_abc" and room
     * "liveroom_abc". Mode, publish config, callbacks, latency and echo cancellation are all
     * applied before login.
     */
    public void start(final String streamId, String publishUri) {

        listener.setMode(0);
        Map<String, Object> config = new HashMap<>();
        config.put("publish_cdn_target", publishUri);

        liveRoom.setPublishConfig(config);

        // Removes any room callback left on the shared room, such as the stream listener a mixing
        // publisher installs, so its stream updates stop arriving during a plain publish.
        liveRoom.setZegoRoomCallback(null);
        liveRoom.setZegoLivePublisherCallback2(publisherCallback);

        liveRoom.setLatencyMode(2);

        // Echo cancellation is forced on only when USB audio is detected; otherwise
        // headset-triggered AEC is turned off and enableAEC is not called.
        if (SystemUtils.isUsbAudioConnected()){
            liveRoom.enableAECWhenHeadsetDetected(true);
            liveRoom.enableAEC(true);
        } else {
            liveRoom.enableAECWhenHeadsetDetected(false);
        }

        final String userId = "liveanchor_" + streamId;
        ZegoLiveRoom.setUser(userId, userId);

        if (CodecFlags.hardwareCodecAvailable)
            liveRoom.setVideoCodecId(3, 0);

        final String roomId = "liveroom_" + streamId;
        liveRoom.loginRoom(roomId, roomId, 1, new IZegoLoginCompletionCallback()
        {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                if (errorCode==0) {
                    // Both outcomes go to onPublishError: 0 when startPublishing returns true and
                    // -105 when it returns false. A failed login forwards its own error code
                    // instead.
                    boolean ret =  LiveRoomManager.getInstance().getLiveRoom().startPublishing(userId, userId, 4, "android");
                    publishResultListener.onPublishError(ret?0:-105);
                } else {
                    publishResultListener.onPublishError(errorCode);
                }
            }
        });
    }
}
