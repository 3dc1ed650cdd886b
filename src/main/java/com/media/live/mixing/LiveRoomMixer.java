/*
 * Runs a multi-host live room: it logs into a room, publishes the local camera stream, plays up to
 * three remote streams and asks the server-side mixer to compose them into one picture sent to a
 * publish URL. initMixer has to run before start, because mixStreams and stop both use the mixer,
 * the mix config and the encoder sizes. start logs in, onLoginResult publishes and adds any
 * streams already in the room, and room stream updates later add or remove remote streams. Each
 * change rebuilds the whole mix in mixStreams. The mix result callback then arranges the on-screen
 * views through updateLayout and starts each remote stream playing in its view. The remote id list
 * and the player container's children share indexes throughout.
 */
package com.media.live.mixing;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.media.laifeng.AudioConfigProvider;
import com.media.laifeng.stream.StreamController;
import com.media.laifeng.ui.CameraLivingView;
import com.media.live.PublisherManager;
import com.media.live.room.CodecFlags;
import com.media.live.room.LiveRoomManager;
import com.util.ScreenUtils;
import com.util.StringUtils;
import com.util.SystemUtils;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.concurrent.CopyOnWriteArrayList;

public class LiveRoomMixer {
    /**
     * Gets mode 0 (local stream only) or 1 (remote streams present) from mixStreams and stop, and
     * has its callback cleared at the end of stop.
     */
    private final StreamController stateListener;
    private final ZegoLiveRoom liveRoom;
    private final RoomCallback roomCallback;
    private final PublisherManager.PublishCallback publishCallback;
    private final IZegoLivePublisherCallback2 publisherCallback;

    /**
     * Both stay null until initMixer creates them, so initMixer must be called before mixStreams
     * or stop.
     */
    private ZegoStreamMixer streamMixer = null;
    private ZegoMixStreamConfig mixConfig = null;
    private AudioConfigProvider encodeConfig;
    private FrameLayout playerContainer;
    private CameraLivingView cameraView;
    /**
     * When true, start returns without doing anything. stop clears it.
     */
    private volatile boolean running = false;
    private String publishStreamId;
    /**
     * The same task id is used to update the mix and, in stop, to replace it with an empty one.
     */
    private String mixTaskId;
    private String publishUrl;
    /**
     * Index i here must match child i of playerContainer, because views are added, removed and
     * played by position. Copy-on-write lets the for-each loops walk a snapshot while callbacks
     * change the list.
     */
    private final CopyOnWriteArrayList<String> playingStreamIds = new CopyOnWriteArrayList<>();
    /**
     * Applied only to remote mix inputs and remote playback. The local input never gets a volume
     * set here.
     */
    private int playVolume = 100;

    public LiveRoomMixer(StreamController stateListener, ZegoLiveRoom liveRoom, IZegoLivePublisherCallback2 pubCallback, PublisherManager.PublishCallback publishCallback) {
        this.stateListener = stateListener;
        this.liveRoom = liveRoom;
        this.roomCallback = new RoomCallback();
        this.publishCallback = publishCallback;
        this.publisherCallback = pubCallback;
        // Clears any player callback left on the shared room instance. Playback here is started
        // directly from onMixResult instead.
        liveRoom.setZegoLivePlayerCallback(null);
    }

    /**
     * The mixer's error code is passed as the view mode. 0 gives the split layout, and any other
     * code falls into updateLayout's default branch, so a failed mix shows only the full-screen
     * camera and starts no remote playback.
     */
    private void onMixResult(int errorCode, String uniqueID, ZegoMixStreamResultEx info) {
        updateLayout(errorCode);
        if (errorCode == 0) {
            // Stream i plays into child view i. With ids [a, b], a goes to child 0 and b to child
            // 1, the views updateLayout just placed.
            for (int i = 0; i < playingStreamIds.size(); i++) {
                liveRoom.startPlayingStream(playingStreamIds.get(i), playerContainer.getChildAt(i));
                liveRoom.setViewMode(1, playingStreamIds.get(i));
            }
        }
    }

    private void onLoginResult(String streamId, int errorCode, ZegoStreamInfo[] streamInfos) {
        if (errorCode == 0) {
            // Publishing goes through the room instance held by LiveRoomManager, not through the
            // liveRoom field.
            ZegoLiveRoom liveRoom = LiveRoomManager.getInstance().getLiveRoom();
            boolean isSuccess = liveRoom.startPublishing(streamId, streamId, 0, "android");
            // The outcome is always reported through onPublishError: 0 when publishing started and
            // -105 when it did not.
            this.publishCallback.onPublishError(isSuccess?0: -105);
            // Streams already in the room at login are added and mixed only when publishing
            // started. With none, no mix is requested until a stream update arrives.
            if (isSuccess && streamInfos.length > 0) {
                addPlayingStreams(streamInfos);
                mixStreams();
            }
        }
    }

    /**
     * Adds only ids that are not already present, up to three in all, so a duplicate announcement
     * does not create a second view. Each new id gets a hidden full-size TextureView at the same index. updateLayout
     * later sizes it and makes it visible.
     */
    private void addPlayingStreams(ZegoStreamInfo[] streamInfos) {
        for (ZegoStreamInfo stream : streamInfos) {
            boolean exists = false;
            for (String playingId : playingStreamIds) {
                if (playingId.equals(stream.streamID)) {
                    exists = true;
                    break;
                }
            }
            if (!exists && playingStreamIds.size() < 3) {
                playingStreamIds.add(stream.streamID);
                // The view takes cameraView's context, so start must already have set cameraView.
                TextureView view = new TextureView(cameraView.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                view.setVisibility(View.GONE);
                playerContainer.addView(view, lp);
            }
        }
    }

    /**
     * Each announced id is looked up by index, so the id and the view at the same position leave
     * together, which keeps the list and the container aligned. Unknown ids are ignored.
     */
    private void removePlayingStreams(ZegoStreamInfo[] streamInfos) {
        for (ZegoStreamInfo stream : streamInfos) {
            for (int i = 0; i < playingStreamIds.size(); i++) {
                String removeId = playingStreamIds.get(i);
                if (stream.streamID.equals(removeId)) {
                    // Playback stops before the view it renders into is removed.
                    liveRoom.stopPlayingStream(removeId);
                    playingStreamIds.remove(removeId);
                    playerContainer.removeViewAt(i);
                    // Stops after the first match. Ids are unique here, and the loop indexes would
                    // shift after the removal.
                    break;
                }
            }
        }
    }

    /**
     * With no remote streams nothing happens and the volume is not stored, so the next mix still
     * uses the earlier value.
     */
    public void setVolume(int volume) {
        if (playingStreamIds.size() > 0) {
            playVolume = volume;
            for (String streamId : playingStreamIds) {
                liveRoom.setPlayVolume(volume, streamId);
            }
            // Rebuilds the mix so the composed output also picks up the new volume on each remote
            // input.
            mixStreams();
        }
    }

    /**
     * The teardown runs in order: playback stops, views reset, the mix is emptied, publishing
     * stops and the room is left. It depends on initMixer and start having set the mixer, config
     * and container.
     */
    public void stop() {
        if(running){
            running = false;
        }
        liveRoom.setZegoRoomCallback(null);
        // Tells the listener it is back to the local stream only, before any remote state is
        // cleared.
        stateListener.setMode(0);
        for (String streamId : playingStreamIds) {
            liveRoom.stopPlayingStream(streamId);
        }
        playingStreamIds.clear();
        // Returns the camera to the same full-width 9:16 size that updateLayout uses when no
        // remote stream is shown.
        if (cameraView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
            lp.topMargin = 0;
            lp.width = ScreenUtils.getScreenWidth();
            lp.height = ScreenUtils.getNineSixteenHeight();
            cameraView.setLayoutParams(lp);
        }
        this.playerContainer.removeAllViews();
        this.playerContainer.setVisibility(View.GONE);
        // Sending an empty input list under the current task id replaces the running mix with
        // nothing. A null task id is sent as "".
        this.mixConfig.inputStreamList = new ZegoMixStreamInfo[0];
        if(mixTaskId == null) mixTaskId = "";
        this.streamMixer.mixStreamEx(this.mixConfig, mixTaskId);
        liveRoom.stopPublishing();
        liveRoom.logoutRoom();
        stateListener.setCallback(null);
    }

    /**
     * Only viewMode 0 arranges views by the number of remote streams. Every other value puts the
     * camera back to full screen and hides the container.
     */
    public void updateLayout(int viewMode) {
        switch (viewMode) {
            case 0:
                playerContainer.setVisibility(View.VISIBLE);
                // Each case expects at least that many hidden children already in playerContainer,
                // as added by addPlayingStreams.
                switch (playingStreamIds.size()) {
                    case 0:
                        if (cameraView != null) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                            lp.topMargin = 0;
                            lp.width = ScreenUtils.getScreenWidth();
                            lp.height = ScreenUtils.getNineSixteenHeight();
                            cameraView.setLayoutParams(lp);
                        }
                        break;
                    case 1:
                        if (cameraView != null) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                            // The camera is pushed down by getItemHeight, while remote views start
                            // at top 0 of their container. With a 1080-pixel screen, the camera
                            // takes the left 540 pixels and the remote view starts at leftMargin
                            // 540.
                            lp.topMargin = ScreenUtils.getItemHeight();
                            lp.width = ScreenUtils.getScreenWidth() / 2;
                            lp.height = ScreenUtils.getSplitPanelWidth();
                            cameraView.setLayoutParams(lp);
                        }

                        TextureView scVideoContainer1 = (TextureView) playerContainer.getChildAt(0);
                        scVideoContainer1.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) scVideoContainer1.getLayoutParams();
                        lp1.topMargin = 0;
                        lp1.width = ScreenUtils.getScreenWidth() / 2;
                        lp1.height = ScreenUtils.getSplitPanelWidth();
                        lp1.leftMargin = ScreenUtils.getScreenWidth() / 2;
                        scVideoContainer1.setLayoutParams(lp1);
                        break;
                    case 2:
                        if (cameraView != null) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                            lp.topMargin = ScreenUtils.getItemHeight();
                            // With width 1080 the camera gets (int)(360.0 * 2) = 720 pixels. The
                            // two remote views are each 360 wide at leftMargin 720, stacked in the
                            // top and bottom halves of the panel height.
                            lp.width = (int) (ScreenUtils.getScreenWidth() / 3.0 * 2);
                            lp.height = ScreenUtils.getSplitPanelWidth();
                            cameraView.setLayoutParams(lp);
                        }

                        TextureView scVideoContainer2 = (TextureView) playerContainer.getChildAt(0);
                        scVideoContainer2.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) scVideoContainer2.getLayoutParams();
                        lp2.topMargin = 0;
                        lp2.width = (int) (ScreenUtils.getScreenWidth() / 3.0);
                        lp2.height = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp2.leftMargin = (int) (ScreenUtils.getScreenWidth() / 3.0 * 2);
                        scVideoContainer2.setLayoutParams(lp2);

                        TextureView scVideoContainer3 = (TextureView) playerContainer.getChildAt(1);
                        scVideoContainer3.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) scVideoContainer3.getLayoutParams();
                        lp3.topMargin = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp3.width = (int) (ScreenUtils.getScreenWidth() / 3.0);
                        lp3.height = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp3.leftMargin = (int) (ScreenUtils.getScreenWidth() / 3.0 * 2);
                        scVideoContainer3.setLayoutParams(lp3);

                        break;
                    case 3:
                        if (cameraView != null) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                            // Two-by-two grid. The camera is top-left, remote 0 is top-right,
                            // remote 1 is bottom-left and remote 2 is bottom-right, each half the
                            // width and half the panel height.
                            lp.topMargin = ScreenUtils.getItemHeight();
                            lp.width = (int) (ScreenUtils.getScreenWidth() / 2.0);
                            lp.height = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                            cameraView.setLayoutParams(lp);
                        }


                        TextureView scVideoContainer4 = (TextureView) playerContainer.getChildAt(0);
                        scVideoContainer4.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) scVideoContainer4.getLayoutParams();
                        lp4.topMargin = 0;
                        lp4.width = (int) (ScreenUtils.getScreenWidth() / 2.0);
                        lp4.height = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp4.leftMargin = (int) (ScreenUtils.getScreenWidth() / 2.0);
                        scVideoContainer4.setLayoutParams(lp4);

                        TextureView scVideoContainer5 = (TextureView) playerContainer.getChildAt(1);
                        scVideoContainer5.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams) scVideoContainer5.getLayoutParams();
                        lp5.topMargin = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp5.width = (int) (ScreenUtils.getScreenWidth() / 2.0);
                        lp5.height = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp5.leftMargin = 0;
                        scVideoContainer5.setLayoutParams(lp5);

                        TextureView scVideoContainer6 = (TextureView) playerContainer.getChildAt(2);
                        scVideoContainer6.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams lp6 = (FrameLayout.LayoutParams) scVideoContainer6.getLayoutParams();
                        lp6.topMargin = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp6.width = (int) (ScreenUtils.getScreenWidth() / 2.0);
                        lp6.height = (int) (ScreenUtils.getSplitPanelWidth() / 2.0);
                        lp6.leftMargin = (int) (ScreenUtils.getScreenWidth() / 2.0);
                        scVideoContainer6.setLayoutParams(lp6);
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Same full-screen camera reset as in stop and the no-remote case, with the remote
                // container hidden.
                if (cameraView != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
                    lp.topMargin = 0;
                    lp.width = ScreenUtils.getScreenWidth();
                    lp.height = ScreenUtils.getNineSixteenHeight();
                    cameraView.setLayoutParams(lp);
                }
                playerContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Copies the encoder's channels, bitrates, fps and size into the mix config, so the mixed
     * output matches the local encode. The remaining constants are passed to the mixer as they
     * are.
     */
    public void initMixer(AudioConfigProvider encodeConfig) {
        this.encodeConfig = encodeConfig;
        this.streamMixer = new ZegoStreamMixer();
        this.mixConfig = new ZegoMixStreamConfig();
        this.mixConfig.channels = encodeConfig.getChannels();
        this.mixConfig.outputBitrate = encodeConfig.getBitrate();
        this.mixConfig.outputFps = encodeConfig.getFps();
        this.mixConfig.outputAudioBitrate = encodeConfig.getAudioBitrate();
        this.mixConfig.outputRateControlMode = 0;
        this.mixConfig.outputWidth = encodeConfig.getWidth();
        this.mixConfig.outputHeight = encodeConfig.getHeight();
        this.mixConfig.outputBackgroundColor = 791892736;
        this.mixConfig.outputAudioConfig = 1;
        this.mixConfig.withSoundLevel = false;
    }

    /**
     * Null or empty arguments keep the values from an earlier call, so a restart can pass only
     * what changed. The user id is the kept publishStreamId, so an empty argument reuses the
     * earlier one.
     */
    public void start(String publishStreamId, String publishChlId, String mixTaskId, String publishUrl, CameraLivingView cameraView, FrameLayout playerContainer) {
        // A second start while running keeps the existing session and ignores the new arguments.
        if(running){
            return;
        }
        if (playerContainer != null) {
            this.playerContainer = playerContainer;
        }
        if (cameraView != null) {
            this.cameraView = cameraView;
        }
        if (!StringUtils.isNullOrEmpty(publishStreamId)) {
            this.publishStreamId = publishStreamId;
        }
        if (!StringUtils.isNullOrEmpty(mixTaskId)) {
            this.mixTaskId = mixTaskId;
        }
        if (!StringUtils.isNullOrEmpty(publishUrl)) {
            this.publishUrl = publishUrl;
        }
        liveRoom.setLatencyMode(2);
        // Echo cancellation is turned on when USB audio is connected. Otherwise only the
        // headset-detection switch is turned off, and the AEC setting is left as it was.
        if (SystemUtils.isUsbAudioConnected()) {
            liveRoom.enableAECWhenHeadsetDetected(true);
            liveRoom.enableAEC(true);
        } else {
            liveRoom.enableAECWhenHeadsetDetected(false);
        }
        // Callbacks are registered before login so that stream updates and publish events arising
        // from the login are received.
        liveRoom.setZegoRoomCallback(roomCallback);
        liveRoom.setZegoLivePublisherCallback2(publisherCallback);
        // The stored publish stream id is used as both user id and user name.
        ZegoLiveRoom.setUser(this.publishStreamId, this.publishStreamId);
        if (CodecFlags.hardwareCodecAvailable) {
            liveRoom.setVideoCodecId(0, 0);
        }
        // Each start resets the remote volume to full, dropping any earlier setVolume.
        playVolume = 100;
        // The channel id serves as both room id and room name. The result lambda reads
        // publishStreamId when it runs, so the stream it publishes is the one stored by this call.
        liveRoom.loginRoom(publishChlId, publishChlId, 1,
                (error, streams) -> onLoginResult(this.publishStreamId, error, streams));
    }

    /**
     * Rebuilds the whole mix from the current stream list each time. Slot 0 is always the local
     * stream, and remote stream i goes to slot i+1. The region boxes mirror the screen layouts in
     * updateLayout. addPlayingStreams keeps at most three remote streams.
     */
    public void mixStreams() {
        // Mode 0 means no remote streams and 1 means at least one, whatever the exact count.
        int mixCount = playingStreamIds.size();
        if (mixCount == 0) {
            stateListener.setMode(0);
        } else {
            stateListener.setMode(1);
        }

        // One slot for the local stream plus one per remote stream, for example 3 slots with two
        // remotes.
        ZegoMixStreamInfo[] mixInfos = new ZegoMixStreamInfo[mixCount + 1];

        switch (mixCount) {
            case 0:
                ZegoMixStreamInfo inputInfo = new ZegoMixStreamInfo();
                inputInfo.streamID = publishStreamId;
                inputInfo.top = 0;
                inputInfo.left = 0;
                inputInfo.right = encodeConfig.getWidth();
                inputInfo.bottom = encodeConfig.getHeight();
                mixInfos[0] = inputInfo;
                break;
            case 1:
                ZegoMixStreamInfo inputInfo1_1 = new ZegoMixStreamInfo();
                inputInfo1_1.streamID = publishStreamId;
                // With a 720x1280 encode, the top offset is (int)(1280 * 0.108333334) = 138 and
                // width/4*3 = 540. The local box spans x 0 to 360, y 138 to 678, and the remote
                // box spans x 360 to 720.
                inputInfo1_1.top = (int) ((float) encodeConfig.getHeight() * 0.108333334f);
                inputInfo1_1.left = 0;
                inputInfo1_1.right = encodeConfig.getWidth() / 2;
                inputInfo1_1.bottom = (int) ((float) encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3);
                mixInfos[0] = inputInfo1_1;

                ZegoMixStreamInfo inputInfo1_2 = new ZegoMixStreamInfo();
                inputInfo1_2.volume = playVolume;
                inputInfo1_2.streamID = playingStreamIds.get(0);
                inputInfo1_2.top = (int) ((float) encodeConfig.getHeight() * 0.108333334f);
                inputInfo1_2.left = encodeConfig.getWidth() / 2;
                inputInfo1_2.right = encodeConfig.getWidth();
                inputInfo1_2.bottom = (int) ((float) encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3);
                mixInfos[1] = inputInfo1_2;
                break;
            case 2:
                ZegoMixStreamInfo inputInfo2_1 = new ZegoMixStreamInfo();
                inputInfo2_1.streamID = publishStreamId;
                inputInfo2_1.top = (int) ((float) encodeConfig.getHeight() * 0.108333334f);
                inputInfo2_1.left = 0;
                // Same 720x1280 example: the local box is 480 wide. Remote 0 covers y 138 to 408
                // and remote 1 covers y 408 to 678, both from x 480 to 720.
                inputInfo2_1.right = (int) (encodeConfig.getWidth() / 3.0f * 2);
                inputInfo2_1.bottom = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3);
                mixInfos[0] = inputInfo2_1;

                ZegoMixStreamInfo inputInfo2_2 = new ZegoMixStreamInfo();
                inputInfo2_2.volume = playVolume;
                inputInfo2_2.streamID = playingStreamIds.get(0);
                inputInfo2_2.top = (int) ((float) encodeConfig.getHeight() * 0.108333334f);
                inputInfo2_2.left = (int) (encodeConfig.getWidth() / 3.0f * 2);
                inputInfo2_2.right = encodeConfig.getWidth();
                inputInfo2_2.bottom = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3 / 2);
                mixInfos[1] = inputInfo2_2;

                ZegoMixStreamInfo inputInfo2_3 = new ZegoMixStreamInfo();
                inputInfo2_3.volume = playVolume;
                inputInfo2_3.streamID = playingStreamIds.get(1);
                inputInfo2_3.top = (int) (encodeConfig.getHeight() * 0.108333334f +  encodeConfig.getWidth() / 4.0 * 3 / 2);
                inputInfo2_3.left = (int) (encodeConfig.getWidth() / 3.0f * 2);
                inputInfo2_3.right = encodeConfig.getWidth();
                inputInfo2_3.bottom = (int) (encodeConfig.getHeight() * 0.108333334f +  encodeConfig.getWidth() / 4.0 * 3);
                mixInfos[2] = inputInfo2_3;
                break;
            case 3:
                ZegoMixStreamInfo inputInfo3_1 = new ZegoMixStreamInfo();
                inputInfo3_1.streamID = publishStreamId;
                inputInfo3_1.top = (int) (encodeConfig.getHeight() * 0.108333334f);
                inputInfo3_1.left = 0;
                inputInfo3_1.right = encodeConfig.getWidth() / 2;
                // Same example: each quadrant is 360 wide. The top row runs y 138 to 408 and the
                // bottom row y 408 to 678, matching the on-screen grid in updateLayout.
                inputInfo3_1.bottom = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3 / 2);
                mixInfos[0] = inputInfo3_1;

                ZegoMixStreamInfo inputInfo3_2 = new ZegoMixStreamInfo();
                inputInfo3_2.volume = playVolume;
                inputInfo3_2.streamID = playingStreamIds.get(0);
                inputInfo3_2.top = (int) (encodeConfig.getHeight() * 0.108333334f);
                inputInfo3_2.left = encodeConfig.getWidth() / 2;
                inputInfo3_2.right = encodeConfig.getWidth();
                inputInfo3_2.bottom = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3 / 2);
                mixInfos[1] = inputInfo3_2;

                ZegoMixStreamInfo inputInfo3_3 = new ZegoMixStreamInfo();
                inputInfo3_3.volume = playVolume;
                inputInfo3_3.streamID = playingStreamIds.get(1);
                inputInfo3_3.top = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3 / 2);
                inputInfo3_3.left = 0;
                inputInfo3_3.right = encodeConfig.getWidth() / 2;
                inputInfo3_3.bottom = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3);
                mixInfos[2] = inputInfo3_3;

                ZegoMixStreamInfo inputInfo3_4 = new ZegoMixStreamInfo();
                inputInfo3_4.volume = playVolume;
                inputInfo3_4.streamID = playingStreamIds.get(2);
                inputInfo3_4.top = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3 / 2);
                inputInfo3_4.left = encodeConfig.getWidth() / 2;
                inputInfo3_4.right = encodeConfig.getWidth();
                inputInfo3_4.bottom = (int) (encodeConfig.getHeight() * 0.108333334f + encodeConfig.getWidth() / 4.0 * 3);
                mixInfos[3] = inputInfo3_4;
                break;
            default:
                break;
        }
        // The list is replaced on the shared config, so stop later reuses this config with an
        // empty list.
        mixConfig.inputStreamList = mixInfos;

        ZegoMixStreamOutput zegoMixStreamOutput = new ZegoMixStreamOutput();
        zegoMixStreamOutput.isUrl = true;
        // The mix has one output, sent to the stored publish URL.
        zegoMixStreamOutput.target = publishUrl;
        mixConfig.outputList = new ZegoMixStreamOutput[]{zegoMixStreamOutput};

        // Setting the callback on every call replaces the earlier one, so only onMixResult handles
        // the latest request's result.
        streamMixer.setMixStreamExCallback(((errorCode, mixStreamID, info) -> onMixResult(errorCode, mixStreamID, info)));
        streamMixer.mixStreamEx(mixConfig, mixTaskId);
    }

    /**
     * Only stream updates act on the room. The other events are received and ignored.
     */
    private class RoomCallback implements IZegoRoomCallback {

        @Override
        public void onDisconnect(int errorCode, String roomId) {
        }

        @Override
        public void onKickOut(int reason, String roomID, String customReason) {
            //踢出当前房间
        }

        @Override
        public void onTempBroken(int errorCode, String roomId) {
        }

        @Override
        public void onStreamUpdated(int type, ZegoStreamInfo[] streamInfo, String roomId) {
            //2001 新增流，2002 删除流
            if (type == 2001) {
                // New streams are added, capped at three, and then mixed. onMixResult later places
                // and plays them.
                addPlayingStreams(streamInfo);
            } else if (type == 2002) {
                removePlayingStreams(streamInfo);
            } else {
                // Other update types leave the mix as it is.
                return;
            }
            mixStreams();
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamInfo, String roomId) {
        }

        @Override
        public void onReconnect(int errorCode, String roomID) {
        }

        @Override
        public void onNetworkQuality(String userID, int tx, int rx) {
            //用户网络
        }

        @Override
        public void onTokenWillExpired(String roomID, int remainTimeInSecond) {
        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomID) {
            //房间信息改变
        }

        @Override
        public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
        }
    }
}
