/*
 * Publishes through one shared ZegoLiveRoom in four modes: a default session, camera mixing,
 * layout mixing and screen streaming, each driven by a helper built in the constructor. The start
 * methods remember the stream id and URL, then call switchMode. switchMode can stop the helper of
 * the current mode and pushes audio and video settings for the target mode before the matching
 * helper starts. switchMode reads config, so attachPreview must run before any start. Live events
 * count publish errors and schedule a network check, and an encoder error restarts the current
 * mode with the same URL.
 */
package com.media.live;

import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.BeautyManager;
import com.dorlerio.control.ActionCommand;
import com.media.laifeng.AudioConfigProvider;
import com.media.laifeng.stream.StreamController;
import com.media.laifeng.ui.CameraLivingView;
import com.media.live.capture.FrameCapture;
import com.media.live.mixing.LiveRoomMixer;
import com.media.live.mixing.PkStreamManager;
import com.media.live.mixing.PublishSession;
import com.media.live.mixing.StreamMixPublisher;
import com.media.live.room.LiveRoomManager;
import com.util.StringUtils;
import com.util.SystemUtils;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.videorender.VideoRenderType;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import java.util.HashMap;

public class PublisherManager {
    private final PublishSession defaultPublisher;
    private final StreamMixPublisher cameraPublisher;
    private final LiveRoomMixer layoutPublisher;
    private final PkStreamManager screenPublisher;

    private final int MODE_NONE = 0;
    private final int MODE_CAMERA = 1;
    private final int MODE_SCREEN = 2;
    private final int MODE_LAYOUT = 3;
    /**
     * Starts at -1, which matches no mode: switchMode stops nothing and republish only records the
     * URL until a start method runs.
     */
    private int mode;
    private AudioConfigProvider config;
    /**
     * Cleared by every start and by setStreamUrl; set only when the error limit is reached, after
     * which error events are ignored.
     */
    private boolean stopped;
    private int errorCount;
    private final Handler handler = new Handler();
    private final RetryTask retryTask = new RetryTask();
    private final StreamController statusListener;
    private final PublishCallback callback;
    private String playStreamId;
    private String streamUrl;

    /**
     * Registers cameraCapture for channel 0 and screenCapture for channel 1, enables the mic and
     * installs the live event listener. One PublisherStateListener is shared by three helpers;
     * screenPublisher gets none.
     */
    public PublisherManager(StreamController statusListener, PublishCallback callback) {
        mode = -1;
        stopped = true;
        errorCount = 0;
        this.statusListener = statusListener;
        this.callback = callback;

        cameraCapture = new FrameCapture();
        ZegoExternalVideoCapture.setVideoCaptureFactory(cameraCapture, 0);
        screenCapture = new FrameCapture();
        ZegoExternalVideoCapture.setVideoCaptureFactory(screenCapture, 1);

        liveRoom = LiveRoomManager.getInstance().getLiveRoom();
        liveRoom.enableMic(true);
        liveRoom.setZegoLiveEventCallback(new PublisherEventListener());

        PublisherStateListener defaultCallback = new PublisherStateListener();
        defaultPublisher = new PublishSession(statusListener, liveRoom, defaultCallback, callback);
        cameraPublisher = new StreamMixPublisher(statusListener, liveRoom, defaultCallback, callback);
        layoutPublisher = new LiveRoomMixer(statusListener, liveRoom, defaultCallback, callback);
        screenPublisher = new PkStreamManager(statusListener, liveRoom, callback);
    }

    /**
     * With republish true the helper of the current mode is stopped, not that of the target; with
     * false nothing is stopped.
     */
    private void switchMode(int modeTo, boolean republish) {
        if (mode == MODE_NONE && republish) {
            stopDefault();
        } else if (mode == MODE_CAMERA && republish) {
            stopCamera(true);
        } else if (mode == MODE_LAYOUT && republish) {
            stopLayout(true);
        } else if (mode == MODE_SCREEN && republish) {
            stopScreenPublish(true);
        }
        liveRoom.setAudioBitrate(config.getAudioBitrate());
        liveRoom.setAudioChannelCount(config.getAudioChannelCount());
        liveRoom.setVideoKeyFrameInterval(config.getVideoKeyFrameInterval());

        ZegoAvConfig mainConfig;
        int bitrate;
        // Camera and layout share the camera settings, screen uses its own, and every other value,
        // MODE_NONE included, uses the layout settings. Switching to screen, for example, puts the
        // screen config and bitrate on channel 0.
        switch (modeTo) {
            case MODE_CAMERA:
            case MODE_LAYOUT:
                mainConfig = new ZegoAvConfig(config.getCameraConfig());
                bitrate = config.getCameraBitrate();
                break;
            case MODE_SCREEN:
                mainConfig = new ZegoAvConfig(config.getScreenConfig());
                bitrate = config.getScreenBitrate();
                break;
            default:
                mainConfig = new ZegoAvConfig(config.getLayoutConfig());
                bitrate = config.getLayoutBitrate();
                break;
        }

        mainConfig.setVideoBitrate(bitrate);
        mainConfig.setVideoFPS(config.getFrameRate());
        liveRoom.setAVConfig(mainConfig, 0);

        // Channel 1 always gets the camera settings, whatever the target mode.
        ZegoAvConfig secondConfig = new ZegoAvConfig(config.getCameraConfig());
        secondConfig.setVideoFPS(config.getFrameRate());
        secondConfig.setVideoBitrate(config.getCameraBitrate());
        liveRoom.setAVConfig(secondConfig, 1);

        // Replaced on each switch; camera events always reach cameraCapture, while screen events
        // check mode when they arrive and pass only in screen mode.
        statusListener.setCallback(new StreamController.Callback() {
            @Override
            public void onCameraEvent(int event) {
                if (cameraCapture != null)
                    cameraCapture.onEvent(event);
            }

            @Override
            public void onScreenEvent(int event) {
                if (mode == MODE_SCREEN && screenCapture != null)
                    screenCapture.onEvent(event);
            }
        });

        // mode changes only after all settings are pushed.
        mode = modeTo;
    }

    /**
     * Stops with the simple or close flag so no fallback to the default session happens. It
     * restarts the same mode with nulls, which keeps the stored playStreamId and, except in
     * default mode, the stored URL. republish is false so switchMode does not stop a second time.
     */
    private void republish(String streamUrl) {
        this.streamUrl = streamUrl;
        if (mode == MODE_NONE) {
            stopDefault();
            startDefaultPublish(null, streamUrl, false);
        } else if (mode == MODE_CAMERA) {
            stopCamera(true);
            startCameraPublish(null, null, null, streamUrl, false);
        } else if (mode == MODE_LAYOUT) {
            stopLayout(true);
            startLayoutPublish(null, null, null, streamUrl, null, null, false);
        } else if (mode == MODE_SCREEN) {
            stopScreenPublish(true);
            startScreenPublish(null, null, null, false);
        }
    }

    public String getVolumeDbJson(int seconds) {
        return screenPublisher.getVolumeDbJson(seconds);
    }

    public void stopDefault() {
        defaultPublisher.stop();
    }

    public void attachPreview(AudioConfigProvider config, TextureView textureView) {
        this.config = config;
        cameraPublisher.setup(config, textureView);
        layoutPublisher.initMixer(config);
        screenPublisher.setAudioConfig(config);
    }

    public void setStreamUrl(String url) {
        stopped = false;
        // url must not be null; an equal URL only logs, a different one restarts the current mode.
        if (!url.equals(streamUrl)) {
            republish(url);
        } else {
            Log.d("DXD_DEBUG", "Same stream URL, won't change anything");
        }
    }

    public void startLayoutPublish(String master, String from, String chatRoom, String streamUrl,
                                   CameraLivingView camera,
                                   FrameLayout screen, boolean republish) {
        stopped = false;
        // A null or empty URL keeps the previous one.
        if (!StringUtils.isNullOrEmpty(streamUrl))
            this.streamUrl = streamUrl;
        switchMode(MODE_LAYOUT, republish);
        layoutPublisher.start(master, from, chatRoom, this.streamUrl, camera, screen);
    }

    public void startCameraPublish(String streamId, String master, String from, String streamUrl, boolean republish) {
        stopped = false;
        if (!StringUtils.isNullOrEmpty(streamId))
            playStreamId = streamId;
        if (!StringUtils.isNullOrEmpty(streamUrl))
            this.streamUrl = streamUrl;

        switchMode(MODE_CAMERA, republish);

        cameraPublisher.start(playStreamId, from, this.streamUrl, master);
    }

    public void startScreenPublish(String streamId, String master, String streamUrl, boolean republish) {
        stopped = false;
        if (!StringUtils.isNullOrEmpty(streamId))
            playStreamId = streamId;
        if (!StringUtils.isNullOrEmpty(streamUrl))
            this.streamUrl = streamUrl;

        switchMode(MODE_SCREEN, republish);

        screenPublisher.start(playStreamId, this.streamUrl, master);
    }

    public void startDefaultPublish(String streamId, String streamUrl, boolean republish) {
        stopped = false;
        if (!StringUtils.isNullOrEmpty(streamId))
            playStreamId = streamId;
        // Unlike the other start methods, the URL is replaced even when null or empty.
        this.streamUrl = streamUrl;

        switchMode(MODE_NONE, republish);

        defaultPublisher.start(playStreamId, this.streamUrl);
    }

    /**
     * simple false falls back to the default session with the stored URL and stream id.
     */
    public void stopCamera(boolean simple) {
        cameraPublisher.stop();
        if (!simple)
            startDefaultPublish(null, streamUrl, false);
    }

    public void startAudioCapture() {
        screenPublisher.enableAudioCapture();
    }

    public void stopLayout(boolean simple) {
        layoutPublisher.stop();
        if (!simple)
            startDefaultPublish(null, streamUrl, false);
    }

    /**
     * Volume reaches only the camera and layout helpers; other modes ignore it.
     */
    public void setVolume(int volume) {
        if (mode == MODE_CAMERA) {
            cameraPublisher.setVolume(volume);
        } else if (mode == MODE_LAYOUT) {
            layoutPublisher.setVolume(volume);
        }
    }

    /**
     * closeSession false asks for the full-screen layout over EventBus, then falls back to the
     * default session.
     */
    public void stopScreenPublish(boolean closeSession) {
        screenPublisher.stop();
        if (!closeSession) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ActionCommand(ActionCommand.ActionType.CHANGE_LAYOUT_TO_FULL_SCREEN));
            startDefaultPublish(playStreamId, streamUrl, false);
        }
    }

    public byte[] getAudioData() {
        return screenPublisher.getAudioData();
    }

    public void stopAudioCapture() {
        screenPublisher.disableAudioCapture();
    }

    /**
     * Only reports -107 when the network is unavailable at run time; it does not republish.
     */
    private class RetryTask implements Runnable {
        @Override
        public void run() {
            if (!SystemUtils.isNetworkAvailable(BeautyManager.getInstance().getContext())) {
                callback.onPublishError(-107);
            }
        }
    }


    private class PublisherStateListener implements IZegoLivePublisherCallback2 {
        @Override
        public void onPreviewVideoFirstFrame(int channel) {

        }

        @Override
        public void onCaptureVideoFirstFrame(int channel) {

        }

        @Override
        public void onCaptureVideoSizeChangedTo(int channel, int width, int height) {

        }

        @Override
        public void onVideoEncoderChanged(int i, int i1, int i2) {

        }

        /**
         * Every encoder error, on any channel, resets the codec setting and restarts the current
         * mode with the stored URL.
         */
        @Override
        public void onVideoEncoderError(int channel, int errorCode, int codecID) {
            liveRoom.setVideoCodecId(0, 0);
            republish(streamUrl);
        }

        @Override
        public void onSendLocalVideoFirstFrame(int channel) {

        }

        @Override
        public void onSendLocalAudioFirstFrame(int channel) {

        }
    }

    public class PublisherEventListener implements IZegoLiveEventCallback {

        @Override
        public void onLiveEvent(int event, HashMap<String, String> hashMap) {
            // Event 4 resets the error count and cancels a pending check; event 6 schedules the
            // check 5000 ms later.
            switch (event) {
                case 4:
                    errorCount = 0;
                    handler.removeCallbacks(retryTask);
                    break;
                case 6:
                    handler.postDelayed(retryTask, 5000);
                    break;
                // Counting happens only while not stopped: errors 1 to 5 are silent and the sixth
                // reports -108, sets stopped and resets the count, so nothing more is reported
                // until a start clears stopped.
                case 3:
                    if (!stopped) {
                        errorCount++;
                        if (errorCount > 5) {
                            callback.onPublishError(-108);
                            stopped = true;
                            errorCount = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private ZegoLiveRoom liveRoom;

    public void enableMic(boolean enabled) {
        liveRoom.enableMic(enabled);
    }

    public void stopAll() {
        // With mode still -1 the else branch stops the screen helper. Every stop here uses the
        // flag that skips the default fallback.
        if (mode == MODE_NONE) {
            stopDefault();
        } else if (mode == MODE_CAMERA) {
            stopCamera(true);
        } else if (mode == MODE_LAYOUT) {
            stopLayout(true);
        } else {
            stopScreenPublish(true);
        }
        ZegoExternalVideoRender.setVideoRenderType(VideoRenderType.VIDEO_RENDER_TYPE_NONE);
        handler.removeCallbacks(retryTask);
    }

    private FrameCapture cameraCapture;
    private FrameCapture screenCapture;

    public void resume() {
        liveRoom.resumeModule(12);
    }

    public void pause() {
        liveRoom.pauseModule(12);
    }

    public interface PublishCallback {
        void onPublishError(int errorCode);
    }
}
