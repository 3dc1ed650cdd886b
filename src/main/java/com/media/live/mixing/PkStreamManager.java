/*
 * Runs a PK session on a ZegoLiveRoom. start configures rendering, echo cancellation, publish
 * config, listeners, audio record and sound-level monitoring, then logs into the room, and the
 * login callback starts publishing, plays a remote stream and arms two 3-second retry loops. The
 * listener inner classes feed results back through shared flags: publish and play state callbacks
 * set publishing and playing, which retryPublish and retryPlay read, while stream updates grow
 * remoteStreams. All retries are posted to one Handler, so stop can cancel them at once and set
 * stopped, which the retry methods and onStreamUpdated check before doing anything.
 */
package com.media.live.mixing;

import android.os.Handler;
import android.text.TextUtils;

import com.dorlerio.control.ActionCommand;
import com.media.laifeng.AudioConfigProvider;
import com.media.laifeng.stream.StreamController;
import com.media.video.render.VideoRenderer;
import com.media.live.PublisherManager;
import com.media.live.room.LiveRoomManager;
import com.util.StringUtils;
import com.util.SystemUtils;
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoavkit2.videorender.VideoRenderType;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStats;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one PK session: it logs into a room, publishes the local streams, plays the first eligible
 * remote stream, and retries both every 3 s. It also keeps recent capture volume levels and can
 * accumulate captured audio bytes. start and stop bracket a session.
 */
public class PkStreamManager {
    /**
     * Receives numeric results: 0 or -105 for the anchor publish after login, -105 when publish
     * retries run out, -106 when play retries run out.
     */
    private final PublisherManager.PublishCallback publishCallback;

    private final StreamController streamController;
    private final ZegoLiveRoom liveRoom;
    private final VideoRenderer videoRenderer;
    private final RoomListener roomListener;
    private AudioRecordHandler audioRecordHandler;
    private final SoundLevelListener soundLevelListener;
    private final PublisherListener publisherListener;
    private final PlayerListener playerListener;

    /**
     * Set by stop and cleared by start; retryPlay, retryPublish and onStreamUpdated return at once
     * while it is true.
     */
    private boolean stopped;
    /**
     * Kept across start calls when the argument is null or empty. It is used as the PK publish id
     * and the SDK user, and it excludes the local stream from remoteStreams.
     */
    private String streamId;
    @SuppressWarnings("FieldCanBeLocal")
    private String cdnTarget;
    private String roomId;
    /**
     * Changed only by onPublishStateUpdate and reset by start; retryPublish reads it to decide
     * whether to publish again.
     */
    private boolean publishing;
    /**
     * Set by onPlayStateUpdate, cleared on a failed play, by a 2002 stream update and by start;
     * retryPlay stops looping once it is true.
     */
    private boolean playing;
    /**
     * The stream passed to startPlayingStream last; stop passes it to stopPlayingStream, so it may
     * be "" if nothing was chosen.
     */
    private String remoteStreamId = "";

    /**
     * Counts retries that ended without publishing; at 5 the next retryPublish reports -105 and
     * schedules nothing more.
     */
    private int publishRetryCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so retries run on
     * that thread and construction needs a Looper there.
     */
    private final Handler handler = new Handler();
    /**
     * Remote candidates, never removed during a session; start replaces the list with a new empty
     * one.
     */
    private ArrayList<ZegoStreamInfo> remoteStreams = new ArrayList<>();
    /**
     * Counts play attempts made by retryPlay; reset on a successful play state.
     */
    private int playRetryCount = 0;

    /**
     * Gates appends in onAudioRecordCallback; set only by enableAudioCapture.
     */
    private boolean recording;
    private byte[] audioBuffer;
    private AudioConfigProvider audioConfig;

    /**
     * Monitor cycle in milliseconds, also the divisor in getVolumeDbJson: 500 ms gives two samples
     * per second.
     */
    private int soundLevelCycle = 500;
    /**
     * Next slot to write in volumeHistory, so the newest sample sits just before it.
     */
    private int volumeIndex = 0;
    // 环形缓冲区，保存最近的采集音量
    private final float[] volumeHistory = new float[20];

    /**
     * Listeners are built once here but attached to liveRoom only in start and detached in stop,
     * so one instance can run several sessions.
     */
    public PkStreamManager(StreamController streamController,
                           ZegoLiveRoom liveRoom,
                           PublisherManager.PublishCallback publishCallback) {
        this.streamController = streamController;
        this.liveRoom = liveRoom;
        this.publishCallback = publishCallback;
        videoRenderer = new VideoRenderer();
        roomListener = new RoomListener();
        audioRecordHandler = new AudioRecordHandler();
        soundLevelListener = new SoundLevelListener();
        publisherListener = new PublisherListener();
        playerListener = new PlayerListener();
        stopped = false;
    }

    /**
     * The streamId parameter carries the id captured in start, while mergeRemoteStreams reads the
     * field. A non-zero error does nothing: no publishing, no play and no retry loop starts.
     */
    private void onLoginResult(String streamId, int error, ZegoStreamInfo[] streamInfo) {
        if (error == 0) {
            mergeRemoteStreams(streamInfo);

            // The liveanchor_ prefix marks this stream, and both mergeRemoteStreams and
            // playRemoteStream skip ids with it, so it is never played back as a remote.
            String localId = "liveanchor_" + streamId;
            ZegoLiveRoom zegoLiveRoom = LiveRoomManager.getInstance().getLiveRoom();
            boolean publishResult = zegoLiveRoom.startPublishing2(localId, localId, 4, "android", 0);

            // Reported on success too, so publishCallback hears once per successful login either
            // way.
            int publishError = publishResult ? 0 : -105;
            publishCallback.onPublishError(publishError);

            startPkPublish();
            tryPlayRemote();
            scheduleRetryPublish();
            scheduleRetryPlay();
        }
    }

    /**
     * Each incoming id is checked against remoteStreams, which already holds earlier additions
     * from the same array, so duplicates within one update are dropped as well. For example, with
     * remoteStreams holding "b" and input ["a", "b", "liveanchor_x", streamId], only "a" is added.
     */
    private void mergeRemoteStreams(ZegoStreamInfo[] streamInfo) {
        for (ZegoStreamInfo info : streamInfo) {
            boolean isNew = true;
            for (ZegoStreamInfo existing : remoteStreams) {
                if (existing.streamID.equals(info.streamID)) {
                    isNew = false;
                    break;
                }
            }
            if (isNew && !info.streamID.startsWith("liveanchor_") && !info.streamID.equals(streamId)) {
                remoteStreams.add(info);
            }
        }
    }

    /**
     * A true return only means the call was accepted; the publishing flag waits for
     * onPublishStateUpdate. The layout event is posted whatever the result, so each retry posts it
     * again.
     */
    private void startPkPublish() {
        boolean result = LiveRoomManager.getInstance().getLiveRoom().startPublishing2(streamId, streamId, 0, "android", 1);
        if (result) {
            streamController.onPublishStarted();
        }

        EventBus.getDefault().post(new ActionCommand(ActionCommand.ActionType.CHANGE_LAYOUT_TO_PK_MODE, 1, true));
    }

    private void tryPlayRemote() {
        if (remoteStreams.size() > 0) {
            playRemoteStream();
        }
    }

    /**
     * Each call posts its own runnable and nothing merges them, so failure callbacks can start
     * extra chains; only stop's removeCallbacksAndMessages clears them all.
     */
    private void scheduleRetryPublish() {
        handler.postDelayed(() -> retryPublish(), 3000L);
    }

    private void scheduleRetryPlay() {
        handler.postDelayed(() -> retryPlay(), 3000L);
    }

    /**
     * The loop overwrites remoteId on every match, so the last eligible entry in the list is
     * chosen, not the first.
     */
    private void playRemoteStream() {
        if (remoteStreams.size() > 0) {
            String remoteId = "";
            for (ZegoStreamInfo info : remoteStreams) {
                if (!info.streamID.startsWith("liveanchor_") && !info.streamID.equals(streamId)) {
                    remoteId = info.streamID;
                }
            }

            remoteStreamId = remoteId;
            // If every entry is filtered out, remoteStreamId becomes "" and neither rendering nor
            // playing starts.
            if (!TextUtils.isEmpty(remoteStreamId)) {
                // Rendering starts before playback, but the renderer is handed to streamController
                // only when startPlayingStream returns true.
                videoRenderer.startRender(remoteStreamId);
                boolean result = liveRoom.startPlayingStream(remoteStreamId, null);
                if (result) {
                    streamController.setRenderer(videoRenderer);
                }
            }
        }
    }

    private void retryPlay() {
        if (stopped) return;

        if (playing) {
            playRetryCount = 0;
            return;
        }

        // With every attempt failing, runs one to five increment the count from 1 to 5; the sixth
        // run, about 18 s after login, reports -106 and stops rescheduling.
        if (playRetryCount >= 5) {
            publishCallback.onPublishError(-106);
            return;
        }
        playRetryCount++;
        playRemoteStream();
        scheduleRetryPlay();
    }

    private void retryPublish() {
        if (stopped) return;

        if (!publishing) {
            if (publishRetryCount < 5) {
                // Unless onPublishStateUpdate runs during startPkPublish, publishing is still
                // false right after it, so the count rises and another retry is posted.
                startPkPublish();

                if (!publishing) {
                    publishRetryCount++;
                    scheduleRetryPublish();
                }
            } else {
                publishCallback.onPublishError(-105);
            }
        } else {
            publishRetryCount = 0;
        }
    }

    public String getVolumeDbJson(int second) {
        try {
            // For example, second = 3 gives 3 * 1000 / 500 = 6 samples. Any second of 10 or more
            // reaches 20, and the whole array is returned in storage order, not oldest first;
            // second of 0 or less gives an empty array.
            int maxCount = second * 1000 / soundLevelCycle;
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();

            // Slots never written read as 0.0, so early in a session the output is padded with
            // zeros.
            if (maxCount >= volumeHistory.length) {
                for (float v : volumeHistory) {
                    array.put(v);
                }
            } else {
                // Here the window fits without wrapping. For example, with maxCount = 6 and
                // volumeIndex = 7, indices 1..6 are read.
                if (volumeIndex >= maxCount) {
                    for (int i = (volumeIndex - maxCount); i < volumeIndex; i++) {
                        array.put(volumeHistory[i]);
                    }
                } else {
                    // Here the window wraps. It takes the tail of the array, then the head. For
                    // example, with maxCount = 6 and volumeIndex = 2, startIndex = 20 - (6 - 2) =
                    // 16, so indices 16..19 and then 0..1 are read.
                    int startIndex = volumeHistory.length - (maxCount - volumeIndex);
                    for (int k = startIndex; k < volumeHistory.length; k++) {
                        array.put(volumeHistory[k]);
                    }
                    for (int t = 0; t < volumeIndex; t++) {
                        array.put(volumeHistory[t]);
                    }
                }
            }
            json.put("volumeDB", array);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only if building the JSON throws.
        return null;
    }

    public void stop() {
        // Setting the flag and clearing the Handler first means no queued retry can publish or
        // play again during teardown.
        stopped = true;

        handler.removeCallbacksAndMessages(null);

        // Detaching the listeners here stops the publish and play state callbacks from setting
        // flags or scheduling retries in response to the calls below.
        liveRoom.setZegoLivePublisherCallback(null);
        liveRoom.setZegoLivePlayerCallback(null);
        liveRoom.setZegoRoomCallback(null);
        liveRoom.setZegoAudioRecordCallback((IZegoAudioRecordCallback2) null);
        liveRoom.stopPublishing(1);

        streamController.onPublishStopped();
        streamController.updateState(0);

        liveRoom.stopPlayingStream(remoteStreamId);
        liveRoom.logoutRoom();

        videoRenderer.stopRender();

        ZegoSoundLevelMonitor.getInstance().setCallback(null);
        ZegoSoundLevelMonitor.getInstance().stop();

        // Drops any accumulated audio; a later getAudioData returns null.
        recording = false;
        audioBuffer = null;

        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_NONE);
        ZegoExternalVideoRender.setVideoRenderCallback(null);
    }

    /**
     * Read only in start, so it must be set before start to change the sample rate and channels;
     * otherwise the config keeps its defaults.
     */
    public void setAudioConfig(AudioConfigProvider config) {
        audioConfig = config;
    }

    public void start(String streamId, String cdnTarget, String roomId) {
        // Each start resets the remote list, the state flags and the retry counters.
        remoteStreams = new ArrayList<>();
        publishRetryCount = 0;
        playRetryCount = 0;
        stopped = false;
        publishing = false;
        playing = false;

        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_RGB);
        ZegoExternalVideoRender.setVideoRenderCallback(videoRenderer);

        // Only non-empty arguments replace the retained values, so a restart with empty ids reuses
        // the previous session's ids; on a first call with empty ids the fields stay null.
        if (!StringUtils.isNullOrEmpty(streamId)) {
            this.streamId = streamId;
        }
        if (!StringUtils.isNullOrEmpty(roomId)) {
            this.roomId = roomId;
        }
        if (!StringUtils.isNullOrEmpty(cdnTarget)) {
            this.cdnTarget = cdnTarget;
        }

        liveRoom.setLatencyMode(2);

        // Echo cancellation is enabled when a USB audio device is connected; otherwise only the
        // headset flag is cleared and enableAEC is not called.
        if (SystemUtils.isUsbAudioConnected()) {
            liveRoom.enableAECWhenHeadsetDetected(true);
            liveRoom.enableAEC(true);
        } else {
            liveRoom.enableAECWhenHeadsetDetected(false);
        }

        Map<String, Object> config = new HashMap<>();
        // Uses the retained cdnTarget, which is null if no call has ever supplied one.
        config.put("publish_cdn_target", this.cdnTarget);
        liveRoom.setPublishConfig(config);

        liveRoom.resumeModule(12);
        liveRoom.setZegoRoomCallback(roomListener);
        liveRoom.setZegoLivePlayerCallback(playerListener);
        liveRoom.setZegoLivePublisherCallback(publisherListener);

        ZegoAudioRecordConfig audioRecordConfig = new ZegoAudioRecordConfig();
        audioRecordConfig.mask = 1;
        if (audioConfig != null) {
            audioRecordConfig.sampleRate = audioConfig.getSampleRate();
            audioRecordConfig.channels = audioConfig.getChannels();
        }

        liveRoom.enableSelectedAudioRecord(audioRecordConfig);
        liveRoom.setZegoAudioRecordCallback(audioRecordHandler);

        videoRenderer.enable();

        // The user is set to the stream id before loginRoom, the call that depends on it.
        ZegoLiveRoom.setUser(this.streamId, this.streamId);

        // 设置音量监听回调
        ZegoSoundLevelMonitor.getInstance().setCycle(soundLevelCycle);
        ZegoSoundLevelMonitor.getInstance().setCallback(soundLevelListener);
        ZegoSoundLevelMonitor.getInstance().start();

        // The lambda reads this.streamId, the retained stream id.
        liveRoom.loginRoom(this.roomId, this.roomId, 1, (i, streamInfo) -> onLoginResult(this.streamId, i, streamInfo));
    }

    /**
     * Does not clear audioBuffer, so new bytes append to whatever is left from earlier capture.
     */
    public void enableAudioCapture() {
        recording = true;
    }

    /**
     * Returns the field itself; the caller shares the array that later callbacks may replace.
     */
    public byte[] getAudioData() {
        return audioBuffer;
    }

    /**
     * Clearing the buffer means the next enable starts from empty.
     */
    public void disableAudioCapture() {
        recording = false;
        audioBuffer = null;
    }

    private class PublisherListener implements IZegoLivePublisherCallback {
        @Override
        public void onCaptureVideoSizeChangedTo(int i, int i1) {

        }

        @Override
        public void onCaptureVideoFirstFrame() {

        }

        @Override
        public void onCaptureAudioFirstFrame() {

        }

        @Override
        public void onPublishStateUpdate(int stateCode, String reportedStreamId, HashMap<String, Object> hashMap) {
            // Matching on streamId makes only the PK stream's state count; reports for the
            // liveanchor_ stream are ignored. A non-zero state also starts another retry chain.
            if (reportedStreamId.equals(streamId)) {
                if (stateCode == 0) {
                    publishing = true;
                } else {
                    publishing = false;
                    scheduleRetryPublish();
                }
            }
        }

        @Override
        public void onJoinLiveRequest(int i, String s, String s1, String s2) {

        }

        @Override
        public void onPublishQualityUpdate(String s, ZegoPublishStreamQuality zegoPublishStreamQuality) {

        }
    }

    /**
     * Only onPlayStateUpdate acts; it does not check the stream id, so any play result changes the
     * playing flag.
     */
    private class PlayerListener implements IZegoLivePlayerCallback2 {
        @Override
        public void onPlayStateUpdate(int errorCode, String s) {
            if (errorCode == 0) {
                // Resetting the counter here lets a later failure get five fresh retries.
                streamController.updateState(2);
                playRetryCount = 0;
                playing = true;
            } else {
                playing = false;
                scheduleRetryPlay();
            }
        }

        @Override
        public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {

        }

        @Override
        public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

        }

        @Override
        public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

        }

        @Override
        public void onVideoSizeChangedTo(String s, int i, int i1) {

        }

        @Override
        public void onPlayStatsUpdate(ZegoPlayStats zegoPlayStats) {

        }

        @Override
        public void onRemoteCameraStatusUpdate(String s, int i, int i1) {

        }

        @Override
        public void onRemoteMicStatusUpdate(String s, int i, int i1) {

        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String s) {

        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String s) {

        }

        @Override
        public void onRecvRemoteAudioFirstFrame(String s) {

        }

        @Override
        public void onVideoDecoderError(int i, int i1, String s) {

        }

        @Override
        public void onRemoteSpeakerStatusUpdate(String s, int i, int i1) {

        }
    }

    private class AudioRecordHandler implements IZegoAudioRecordCallback2 {
        @Override
        public void onAudioRecordCallback(byte[] bytes, int i, int i1, int i2, int i3) {
            // While recording, each callback appends a new copy of the entire accumulated buffer
            // plus the new bytes. Memory grows until disableAudioCapture or stop clears it.
            if (recording) {
                // The first chunk is stored by reference; later chunks are merged into new arrays.
                audioBuffer = (audioBuffer == null) ? bytes : concatBytes(audioBuffer, bytes);
            }
        }

        /**
         * If the allocation throws an Exception, such as NegativeArraySizeException when the
         * summed lengths overflow int, only b is returned and the accumulated bytes are lost.
         * OutOfMemoryError is an Error and is not caught here.
         */
        public byte[] concatBytes(byte[] a, byte[] b) {
            try {
                byte[] c = new byte[a.length + b.length];
                System.arraycopy(a, 0, c, 0, a.length);
                System.arraycopy(b, 0, c, a.length, b.length);
                return c;
            } catch (Exception e) {
                return b;
            }
        }
    }

    /**
     * Only onStreamUpdated acts; every other callback is empty.
     */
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
        public void onStreamUpdated(int type, ZegoStreamInfo[] streamInfo, String s) {
            if (stopped) return;

            // For 2001, new streams are merged, the layout event is posted again and playback
            // restarts with the last eligible entry. For 2002 no entry is removed, so the retry
            // loop plays the same choice again.
            if (type == 2001) {
                mergeRemoteStreams(streamInfo);
                EventBus.getDefault().post(new ActionCommand(ActionCommand.ActionType.CHANGE_LAYOUT_TO_PK_MODE, 1, true));
                playRemoteStream();
            } else if (type == 2002) {
                playing = false;
                scheduleRetryPlay();
            }
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

        }

        @Override
        public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onRoomInfoUpdated(ZegoRoomInfo zegoRoomInfo, String s) {

        }

        @Override
        public void onTokenWillExpired(String s, int i) {

        }

        @Override
        public void onNetworkQuality(String s, int i, int i1) {

        }
    }

    /**
     * Only the capture-level callback records anything; remote levels are ignored.
     */
    private class SoundLevelListener implements IZegoSoundLevelCallback {
        @Override
        public void onSoundLevelUpdate(ZegoSoundLevelInfo[] zegoSoundLevelInfos) {

        }

        @Override
        public void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo zegoSoundLevelInfo) {
            // Write then advance modulo 20: after the twentieth sample volumeIndex returns to 0,
            // and the oldest slot is overwritten next.
            volumeHistory[volumeIndex] = zegoSoundLevelInfo.soundLevel;
            volumeIndex += 1;
            volumeIndex %= volumeHistory.length;
        }
    }

}
