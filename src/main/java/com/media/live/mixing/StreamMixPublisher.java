/*
 * Publishes the local stream into a Zego room and keeps a server-side mix whose layout follows how
 * many remote streams are present. setup creates the mixer and base mix config, start logs in and
 * publishes, and room stream updates maintain playingStreamIds, switch the stream controller's
 * mode and call refreshMix. refreshMix rebuilds the inputs and sends them to the mixer; on success
 * with one remote it plays that stream into the preview and posts a layout event on the EventBus.
 * setup must run before start, stop, layoutPreview or refreshMix, which all use what it creates.
 */
package com.media.live.mixing;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.BeautyManager;
import com.dorlerio.control.ActionCommand;
import com.media.laifeng.AudioConfigProvider;
import com.media.laifeng.stream.StreamController;
import com.media.live.PublisherManager;
import com.media.live.room.CodecFlags;
import com.media.live.room.LiveRoomManager;
import com.util.BeautyPrefs;
import com.util.ScreenUtils;
import com.util.StringUtils;
import com.util.SystemUtils;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamExCallback;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.CopyOnWriteArrayList;

public class StreamMixPublisher
{
    /**
     * Guards start against reentry. stop or a failed login clears it so start can run again.
     */
    private volatile boolean started = false;

    private ZegoStreamMixer streamMixer = null;

    private StreamController sessionListener;

    private ZegoLiveRoom liveRoom;

    private RoomEventListener roomCallback;

    private final IZegoLivePublisherCallback2 publisherCallback;

    private PublisherManager.PublishCallback publishResultListener;


    private String mixTaskId;

    private String localStreamId;

    private String outputUrl;

    private String roomId;

    private TextureView previewView;

    private ZegoMixStreamConfig mixConfig = null;

    /**
     * Holds the ids of remote streams seen in the room, without duplicates; only the first is
     * played and mixed. Copy-on-write lets the loops below iterate a snapshot while entries are
     * added or removed.
     */
    private CopyOnWriteArrayList<String> playingStreamIds = new CopyOnWriteArrayList<>();

    private AudioConfigProvider streamConfig;

    /**
     * Sets the remote stream's volume in the mix. It is read from preferences once at construction
     * and saved again by setVolume.
     */
    private int volume = BeautyPrefs.getOtherAnchorVolume();

    public StreamMixPublisher(
            StreamController sessionListener,
            ZegoLiveRoom liveRoom,
            IZegoLivePublisherCallback2 publisherCallback,
            PublisherManager.PublishCallback publishCallback
    ) {
        this.sessionListener = sessionListener;

        this.liveRoom = liveRoom;
        this.roomCallback = new RoomEventListener();
        this.publishResultListener = publishCallback;
        this.publisherCallback = publisherCallback;

        liveRoom.setZegoLivePlayerCallback(null);
    }

    /**
     * Adds each id not yet tracked. Each element gets a fresh scan, so duplicates inside the same
     * array are also dropped: [a, a, b] on an empty list yields [a, b].
     */
    private void addStreams(ZegoStreamInfo[] streamList)
    {
        for (ZegoStreamInfo streamInfo : streamList)
        {
            boolean repeat = false;
            for (String playingStreamId : playingStreamIds)
            {
                if (playingStreamId.equals(streamInfo.streamID))
                {
                    repeat = true;
                    break;
                }
            }

            if (!repeat)
            {
                playingStreamIds.add(streamInfo.streamID);
            }
        }
    }

    /**
     * Removes at most one matching entry per incoming stream and ignores ids that are not tracked.
     * Removing inside the loop does not throw, because the copy-on-write iterator reads a
     * snapshot.
     */
    private void removeStreams(ZegoStreamInfo[] streamList)
    {
        for (ZegoStreamInfo stream : streamList)
        {
            for (String playingStreamId : playingStreamIds)
            {
                if (stream.streamID.equals(playingStreamId))
                {
                    playingStreamIds.remove(playingStreamId);
                    break;
                }
            }
        }
    }

    public void stop()
    {
        if (started)
        {
            started = false;
        }

        // Detaching the room callback first keeps stream updates during teardown from reaching
        // refreshMix again.
        liveRoom.setZegoRoomCallback(null);

        sessionListener.setMode(0);

        // Only the first tracked stream is stopped, since it is the only one refreshMix plays.
        if (playingStreamIds.size() >= 1)
        {
            liveRoom.stopPlayingStream(playingStreamIds.get(0));
        }

        playingStreamIds.clear();
        previewView.setVisibility(View.GONE);

        // Sends the mix config with no inputs under the same task id. A null task id becomes an
        // empty string before the call.
        mixConfig.inputStreamList = new ZegoMixStreamInfo[0];
        mixTaskId = mixTaskId == null ? "" : mixTaskId;
        streamMixer.mixStreamEx(mixConfig, mixTaskId);

        liveRoom.stopPublishing();
        liveRoom.logoutRoom();

        sessionListener.setCallback((StreamController.Callback) null);
    }


    /**
     * Ignored while no remote stream is tracked, so the value is neither stored nor saved.
     * Otherwise it sets the first remote's playback volume and rebuilds the mix so that input
     * carries the new volume.
     */
    public void setVolume(int percentage) {
        if (playingStreamIds.size()>0) {
            volume = percentage;
            BeautyPrefs.setOtherAnchorVolume(volume);
            liveRoom.setPlayVolume(percentage, playingStreamIds.get(0));
            refreshMix();
        }
    }

    /**
     * Output size, bitrates and fps come from streamConfig, which refreshMix also reads for input
     * rectangles. The preview starts hidden until a mix with one remote succeeds.
     */
    public void setup(final AudioConfigProvider streamConfig, TextureView previewView) {
        this.streamConfig = streamConfig;
        this.previewView = previewView;
        this.previewView.setVisibility(View.GONE);

        this.streamMixer = new ZegoStreamMixer();

        mixConfig = new ZegoMixStreamConfig();
        mixConfig.channels = streamConfig.getChannels();
        mixConfig.outputBitrate = streamConfig.getBitrate();
        mixConfig.outputFps = streamConfig.getFps();
        mixConfig.outputAudioBitrate = streamConfig.getAudioBitrate();
        mixConfig.outputRateControlMode = 0;
        mixConfig.outputWidth = streamConfig.getWidth();
        mixConfig.outputHeight = streamConfig.getHeight();
        mixConfig.outputBackgroundColor = 0x2F335300;
        mixConfig.outputAudioConfig = 1;
        mixConfig.withSoundLevel = false;

    }

    public void start(String streamId, String taskId, String outputUri, String roomId) {
        if (started) return; else started = true;

        // Only non-empty arguments replace stored values, so a later start with empty ones reuses
        // the earlier stream id, output URL, room and task id.
        if (!StringUtils.isNullOrEmpty(streamId))
            this.localStreamId = streamId;

        if (!StringUtils.isNullOrEmpty(outputUri))
            this.outputUrl = outputUri;

        if (!StringUtils.isNullOrEmpty(roomId))
            this.roomId = roomId;

        if (!StringUtils.isNullOrEmpty(taskId))
            this.mixTaskId = taskId;

        layoutPreview();

        liveRoom.setLatencyMode(2);

        if (SystemUtils.isUsbAudioConnected()){
            liveRoom.enableAECWhenHeadsetDetected(true);
            liveRoom.enableAEC(true);
        } else {
            liveRoom.enableAECWhenHeadsetDetected(false);
        }

        liveRoom.setZegoRoomCallback(roomCallback);
        liveRoom.setZegoLivePublisherCallback2(publisherCallback);
        // The local stream id serves as user id and user name, and is also the stream id published
        // after login.
        ZegoLiveRoom.setUser(localStreamId, localStreamId);

        if (CodecFlags.hardwareCodecAvailable)
            liveRoom.setVideoCodecId(0, 0);

        liveRoom.loginRoom(this.roomId, this.roomId, 1, new IZegoLoginCompletionCallback()
        {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList)
            {
                if (errorCode == 0)
                {

                    // onPublishError gets 0 when startPublishing succeeds and -105 when it returns
                    // false. After success, any streams already in the room switch the controller
                    // to mode 1 and are tracked, and then the mix is refreshed.
                    boolean ret = LiveRoomManager.getInstance().getLiveRoom().startPublishing(localStreamId, localStreamId, 0, "android");
                    publishResultListener.onPublishError(ret?0:-105);

                    if (ret && streamList.length>0){
                        sessionListener.setMode(1);
                        addStreams(streamList);
                    }
                    if (ret)
                        refreshMix();

                }
                else
                {
                    // Clears the flag so start can be retried after a failed login.
                    started = false;
                    publishResultListener.onPublishError(errorCode);
                }
            }
        });
    }

    /**
     * Places the preview in the right half of the screen: left margin and width are both half the
     * screen width, so 1080 gives 540 each. The cast throws ClassCastException unless the view's
     * params are FrameLayout.LayoutParams.
     */
    public void layoutPreview() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) previewView.getLayoutParams();

        int screenWidth = ScreenUtils.getScreenWidth();
        int screenSplitHeight = ScreenUtils.getSplitPanelWidth();
        int topMarginPx = ScreenUtils.getItemHeight();
        layoutParams.topMargin = topMarginPx;
        layoutParams.leftMargin = screenWidth / 2;
        layoutParams.width = screenWidth / 2;
        layoutParams.height = screenSplitHeight;

        previewView.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the whole mix layout from the current remote count; counts above 1 use the
     * local-only layout.
     */
    public void refreshMix() {

        // After the clamp the array has one or two entries. Case 1 is reached only when exactly
        // one remote is tracked, so get(0) there always has an element.
        int count = playingStreamIds.size();
        if (count > 1) count = 0;

        ZegoMixStreamInfo[] inputStreamList = new ZegoMixStreamInfo[count + 1];
        switch (count) {
            case 0:
                ZegoMixStreamInfo streamLocal = new ZegoMixStreamInfo();
                streamLocal.streamID = localStreamId;
                streamLocal.top = 0;
                streamLocal.left = 0;
                streamLocal.right = streamConfig.getWidth();
                streamLocal.bottom = streamConfig.getHeight();
                inputStreamList[0] = streamLocal;
                break;
            case 1:
                // With height 1280 and width 720, both tiles start at top (int)(1280 ×
                // 0.108333334) = 138, the local tile spanning x 0 to 360 and the remote 360 to
                // 720. Bottom is (int)(138.67 + 640) = 778 with useHalfHeight, else (int)(138.67 +
                // 720 / 4 × 3) = 678; the offset stays fractional until the final cast.
                ZegoMixStreamInfo streamLeft = new ZegoMixStreamInfo();
                streamLeft.streamID = localStreamId;
                streamLeft.top = (int) (streamConfig.getHeight() * 0.108333334f);
                streamLeft.left = 0;
                streamLeft.right = streamConfig.getWidth() / 2;
                if (BeautyManager.getInstance().useHalfHeight) {
                    streamLeft.bottom = (int) (streamConfig.getHeight() * 0.108333334f + (double) streamConfig.getHeight() / 2);
                } else {
                    streamLeft.bottom = (int) (streamConfig.getHeight() * 0.108333334f + (double) streamConfig.getWidth() / 4 * 3);
                }
                inputStreamList[0] = streamLeft;

                ZegoMixStreamInfo streamRight = new ZegoMixStreamInfo();
                // The remote input carries the stored volume, which is how setVolume reaches the
                // mix.
                streamRight.volume = volume;
                streamRight.streamID = playingStreamIds.get(0);
                streamRight.top = (int) (streamConfig.getHeight() * 0.108333334f);
                streamRight.left = streamConfig.getWidth() / 2;
                streamRight.right = streamConfig.getWidth();
                if (BeautyManager.getInstance().useHalfHeight) {
                    streamRight.bottom = (int) (streamConfig.getHeight() * 0.108333334f + (double) streamConfig.getHeight() / 2);
                } else {
                    streamRight.bottom = (int) (streamConfig.getHeight() * 0.108333334f + (double) streamConfig.getWidth() / 4 * 3);
                }
                inputStreamList[1] = streamRight;

                break;
            default:
                break;
        }

        mixConfig.inputStreamList = inputStreamList;

        ZegoMixStreamOutput streamOutput = new ZegoMixStreamOutput();
        streamOutput.isUrl = true;
        streamOutput.target = outputUrl;
        mixConfig.outputList = new ZegoMixStreamOutput[]{streamOutput};

        // A new callback is installed on every refresh, so only the latest one handles results.
        streamMixer.setMixStreamExCallback(new IZegoMixStreamExCallback()
        {
            @Override
            public void onMixStreamExConfigUpdate(int error, String mixStreamId, ZegoMixStreamResultEx info)
            {

                // Success with exactly one remote posts the PK-mode layout, shows the preview,
                // plays that remote into it and returns. Any other success posts the full-screen
                // layout, and both that case and an error hide the preview.
                if (error == 0){

                    if (playingStreamIds.size() == 1){
                        EventBus.getDefault().post(new ActionCommand(ActionCommand.ActionType.CHANGE_LAYOUT_TO_PK_MODE, 1, false));
                        previewView.setVisibility(View.VISIBLE);
                        liveRoom.startPlayingStream(playingStreamIds.get(0), previewView);
                        liveRoom.setViewMode(1, playingStreamIds.get(0));
                        return;
                    } else {
                        EventBus.getDefault().post(new ActionCommand(ActionCommand.ActionType.CHANGE_LAYOUT_TO_FULL_SCREEN));
                    }
                }
                previewView.setVisibility(View.GONE);
            }
        });

        // Each call sends the complete input list and output under the stored task id.
        streamMixer.mixStreamEx(mixConfig, mixTaskId);
    }

    /**
     * Handles only stream updates; every other room event has an empty body.
     */
    private class RoomEventListener implements IZegoRoomCallback
    {

        @Override
        public void onDisconnect(int errorCode, String roomId){}

        @Override
        public void onKickOut(int reason, String roomId, String customReason){}

        @Override
        public void onNetworkQuality(String userId, int rx, int tx){}

        @Override
        public void onReconnect(int errorCode, String roomId){}

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomId){}

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streams, String roomId){}

        @Override
        public void onTempBroken(int statusCode, String roomId){}

        @Override
        public void onTokenWillExpired(String s, int errorCode){}

        @Override
        public void onRecvCustomCommand(String s, String s1, String s2, String s3){}

        @Override
        public void onStreamUpdated(int streamType, ZegoStreamInfo[] streamList, String roomId)
        {
            // 2001: streams added, 2002: streams deleted
            switch (streamType)
            {
                // New streams switch the controller to mode 1 before the mix is rebuilt.
                case 2001:
                    addStreams(streamList);
                    sessionListener.setMode(1);
                    refreshMix();
                    break;

                // Any removal sets mode 0, even when other tracked streams remain.
                case 2002:
                    removeStreams(streamList);
                    sessionListener.setMode(0);

                    refreshMix();
                    break;
            }
        }
    }
}
