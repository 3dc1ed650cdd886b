/*
 * Lazily creates and configures one shared live-room SDK instance. init stores the app
 * credentials, applies global SDK settings and starts asynchronous SDK initialisation. Its
 * completion callback records success, requests hardware encoding and decoding, and switches to
 * codec ID 3 when a hardware entry for it is listed. getLiveRoom calls init with the stored
 * credentials if no instance exists yet.
 */
package com.media.live.room;

import android.app.Application;

import com.BeautyManager;
import com.zego.zegoavkit2.audiodevice.ZegoExternalAudioDevice;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;
import com.zego.zegoliveroom.entity.ZegoCodecCapabilityInfo;

public class LiveRoomManager {


    private ZegoLiveRoom liveRoom;
    private long appId;
    private byte[] appSign;

    public static LiveRoomManager instance;
    private boolean initialized = false;

    public static LiveRoomManager getInstance() {
        synchronized (LiveRoomManager.class) {
            if (instance == null) {
                instance = new LiveRoomManager();
            }
        }
        return instance;
    }


    public void init(long appId, byte[] appSign) {
        this.appId = appId;
        this.appSign = appSign;

        // Returns early only when an instance exists and a previous initialisation reported
        // success. If initialisation failed or is still pending, a new instance replaces the old
        // one and the whole setup is repeated.
        if (liveRoom != null) {
            if (this.initialized) {
                return;
            }
            // 未初始化成功
        }

        liveRoom = new ZegoLiveRoom();

        // The SDK context is installed before initSDK runs, supplying the application object from
        // BeautyManager.
        ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContextEx() {
            @Override
            public Application getAppContext() {
                return BeautyManager.getInstance().getContext();
            }

            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public String getLogPath() {
                return null;
            }

            @Override
            public long getLogFileSize() {
                // 10 * 1024 * 1024 = 10,485,760 bytes per log file.
                return 10 * 1024 * 1024;
            }



            @Override
            public String getSubLogFolder() {
                return null;
            }

            @Override
            public IZegoLogHookCallback getLogHookCallback() {
                return null;
            }
        });

        ZegoLiveRoom.setTestEnv(false);
        ZegoLiveRoom.setAudioDeviceMode(3);

        ZegoLiveRoom.setBusinessType(0);

        // Sets a room retry time of 3600 and a 3000 ms play buffer for CDN streams.
        ZegoLiveRoom.setConfig("room_retry_time=3600");
        ZegoLiveRoom.setConfig("play_buffer_level_ms_for_cdn_stream=3000");
        ZegoExternalAudioDevice.setAudioSource(1, 0);

        liveRoom.initSDK(appId, appSign, new IZegoInitSDKCompletionCallback() {

            @Override
            public void onInitSDK(int errorCode) {

                // Set only from this callback, so initialized stays false until the SDK reports
                // errorCode 0. A failure leaves it false, and the next init call rebuilds the
                // instance.
                initialized = errorCode == 0;

                if (errorCode == 0) {
                    ZegoLiveRoom.requireHardwareEncoder(true);
                    ZegoLiveRoom.requireHardwareDecoder(true);

                    // 编码 ID 3 有硬件支持时才启用
                    for (ZegoCodecCapabilityInfo codec: liveRoom.getVideoCodecCapabilityList()) {
                        if (codec.codecId == 3 && codec.isHardware == 1) {
                            CodecFlags.hardwareCodecAvailable = true;
                            break;
                        }
                    }

                    // Reads the shared flag, which stays false unless this callback or an earlier
                    // one found a matching codec entry.
                    if (CodecFlags.hardwareCodecAvailable) {
                        liveRoom.setVideoCodecId(3, 0);
                    }
                }
            }
        });
    }

    /**
     * Falls back to init with the credentials last stored; before any init call these are 0 and
     * null.
     */
    public ZegoLiveRoom getLiveRoom() {
        if (liveRoom == null) {
            init(appId, appSign);
        }
        return liveRoom;
    }
}
