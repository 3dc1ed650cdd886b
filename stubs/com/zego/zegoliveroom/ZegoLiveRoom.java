// Stand-in for Zego's live-room SDK (ZegoLiveRoom): an in-process room and stream server; login, publish and play answer through the app's callbacks; no media.
package com.zego.zegoliveroom;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback2;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback2;
import com.zego.zegoliveroom.callback.IZegoLogHookCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoAudioRecordConfig;
import com.zego.zegoliveroom.entity.ZegoCodecCapabilityInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZegoLiveRoom {

	/** Room stream update types. */
	static final int STREAM_ADDED = 2001;
	static final int STREAM_DELETED = 2002;

	/** Error codes of this stand-in. */
	static final int ERROR_NO_APP_SIGN = 1;
	static final int ERROR_STREAM_NOT_FOUND = 2;

	/** What the app tells the SDK about itself (context, log files). */
	public interface SDKContextEx {
		Application getAppContext();

		String getSoFullPath();

		String getLogPath();

		long getLogFileSize();

		String getSubLogFolder();

		IZegoLogHookCallback getLogHookCallback();
	}

	// The room server: the streams published in each room, and who is logged into it.
	private static final Map<String, Map<String, ZegoStreamInfo>> roomStreams = new HashMap<>();
	private static final Map<String, List<ZegoLiveRoom>> roomMembers = new HashMap<>();

	private static SDKContextEx sdkContext;
	private static final List<String> configs = new ArrayList<>();
	private static boolean testEnv;
	private static int audioDeviceMode;
	private static int businessType;
	private static boolean hardwareEncoder;
	private static boolean hardwareDecoder;
	private static String userID;
	private static String userName;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private boolean initialized;
	private String roomID;
	private final Map<Integer, String> publishing = new HashMap<>();
	private final Set<String> playing = new HashSet<>();
	private Map<String, Object> publishConfig;

	private IZegoRoomCallback roomCallback;
	private IZegoLivePublisherCallback publisherCallback;
	private IZegoLivePublisherCallback2 publisherCallback2;
	private IZegoLivePlayerCallback2 playerCallback;
	private IZegoLiveEventCallback liveEventCallback;
	private IZegoAudioRecordCallback2 audioRecordCallback;
	private ZegoAudioRecordConfig audioRecordConfig;

	private final Map<Integer, ZegoAvConfig> avConfigs = new HashMap<>();
	private final Map<Integer, Integer> codecIds = new HashMap<>();
	private final Map<String, Integer> playVolumes = new HashMap<>();
	private final Map<String, Integer> viewModes = new HashMap<>();
	private final Set<Integer> pausedModules = new HashSet<>();
	private boolean micEnabled = true;
	private boolean aec;
	private boolean aecWithHeadset;
	private int latencyMode;
	private int audioBitrate;
	private int audioChannelCount;
	private int videoKeyFrameInterval;

	public static void setSDKContext(SDKContextEx context) {
		sdkContext = context;
	}

	public static void setTestEnv(boolean test) {
		testEnv = test;
	}

	public static void setAudioDeviceMode(int mode) {
		audioDeviceMode = mode;
	}

	public static void setBusinessType(int type) {
		businessType = type;
	}

	public static void setConfig(String config) {
		synchronized (configs) {
			configs.add(config);
		}
	}

	public static void requireHardwareEncoder(boolean require) {
		hardwareEncoder = require;
	}

	public static void requireHardwareDecoder(boolean require) {
		hardwareDecoder = require;
	}

	public static boolean setUser(String id, String name) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		userID = id;
		userName = name;
		return true;
	}

	/** Without an app sign the SDK does not start; the answer comes on the main thread. */
	public boolean initSDK(long appID, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
		// Only checks that a sign was given; Zego checks the app ID and sign with its server.
		final int error = appSign == null || appSign.length == 0 ? ERROR_NO_APP_SIGN : 0;
		initialized = error == 0;
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onInitSDK(error);
				}
			});
		}
		return true;
	}

	/** No hardware codecs here. */
	public ZegoCodecCapabilityInfo[] getVideoCodecCapabilityList() {
		return new ZegoCodecCapabilityInfo[0];
	}

	public boolean setVideoCodecId(int codecId, int channel) {
		codecIds.put(channel, codecId);
		return true;
	}

	public void setZegoRoomCallback(IZegoRoomCallback callback) {
		roomCallback = callback;
	}

	public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
		publisherCallback = callback;
	}

	public void setZegoLivePublisherCallback2(IZegoLivePublisherCallback2 callback) {
		publisherCallback2 = callback;
	}

	public void setZegoLivePlayerCallback(IZegoLivePlayerCallback2 callback) {
		playerCallback = callback;
	}

	public void setZegoLiveEventCallback(IZegoLiveEventCallback callback) {
		liveEventCallback = callback;
	}

	public void setZegoAudioRecordCallback(IZegoAudioRecordCallback2 callback) {
		// Kept only; unlike Zego, no recorded audio ever reaches it here.
		audioRecordCallback = callback;
	}

	public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
		audioRecordConfig = config;
		return true;
	}

	public void setPublishConfig(Map<String, Object> config) {
		publishConfig = config;
	}

	public boolean setAVConfig(ZegoAvConfig config, int channel) {
		if (config == null) {
			return false;
		}
		avConfigs.put(channel, config);
		return true;
	}

	public boolean setAudioBitrate(int bitrate) {
		audioBitrate = bitrate;
		return true;
	}

	public void setAudioChannelCount(int count) {
		audioChannelCount = count;
	}

	public boolean setVideoKeyFrameInterval(int interval) {
		videoKeyFrameInterval = interval;
		return true;
	}

	public void setLatencyMode(int mode) {
		latencyMode = mode;
	}

	public void enableAEC(boolean enable) {
		aec = enable;
	}

	public void enableAECWhenHeadsetDetected(boolean enable) {
		aecWithHeadset = enable;
	}

	public boolean enableMic(boolean enable) {
		micEnabled = enable;
		return true;
	}

	public void pauseModule(int module) {
		pausedModules.add(module);
	}

	public void resumeModule(int module) {
		pausedModules.remove(module);
	}

	public boolean setPlayVolume(int volume, String streamID) {
		if (volume < 0) {
			return false;
		}
		playVolumes.put(streamID, volume);
		return true;
	}

	public boolean setViewMode(int mode, String streamID) {
		viewModes.put(streamID, mode);
		return true;
	}

	public boolean loginRoom(String roomID, int role, IZegoLoginCompletionCallback callback) {
		return loginRoom(roomID, roomID, role, callback);
	}

	/**
	 * Joins the room on the room server; the callback gets 0 and the streams already published in
	 * it. Needs the user set (setUser) and a room id.
	 */
	public boolean loginRoom(final String roomID, String roomName, int role, final IZegoLoginCompletionCallback callback) {
		if (TextUtils.isEmpty(roomID) || TextUtils.isEmpty(userID)) {
			return false;
		}
		if (this.roomID != null) {
			logoutRoom();
		}
		final ZegoStreamInfo[] streams;
		synchronized (roomStreams) {
			this.roomID = roomID;
			List<ZegoLiveRoom> members = roomMembers.get(roomID);
			if (members == null) {
				members = new ArrayList<>();
				roomMembers.put(roomID, members);
			}
			members.add(this);
			Map<String, ZegoStreamInfo> inRoom = roomStreams.get(roomID);
			streams = inRoom == null ? new ZegoStreamInfo[0] : inRoom.values().toArray(new ZegoStreamInfo[0]);
		}
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onLoginCompletion(0, streams);
				}
			});
		}
		return true;
	}

	/** Leaves the room: what this device publishes there ends, and it plays nothing more. */
	public boolean logoutRoom() {
		if (roomID == null) {
			return true;
		}
		for (Integer channel : new ArrayList<>(publishing.keySet())) {
			stopPublishing(channel);
		}
		playing.clear();
		synchronized (roomStreams) {
			List<ZegoLiveRoom> members = roomMembers.get(roomID);
			if (members != null) {
				members.remove(this);
				if (members.isEmpty()) {
					roomMembers.remove(roomID);
				}
			}
			roomID = null;
		}
		return true;
	}

	public boolean startPublishing(String streamID, String title, int flag, String params) {
		return startPublishing2(streamID, title, flag, params, 0);
	}

	/**
	 * Publishes the stream in the current room on the given channel: the other members of the room
	 * learn of it (2001), and the publisher callback gets state 0.
	 */
	public boolean startPublishing2(final String streamID, String title, int flag, String params, int channel) {
		if (roomID == null || TextUtils.isEmpty(streamID)) {
			return false;
		}
		String current = publishing.get(channel);
		if (current != null && !current.equals(streamID)) {
			return false;
		}
		ZegoStreamInfo info = new ZegoStreamInfo();
		info.streamID = streamID;
		synchronized (roomStreams) {
			Map<String, ZegoStreamInfo> inRoom = roomStreams.get(roomID);
			if (inRoom == null) {
				inRoom = new LinkedHashMap<>();
				roomStreams.put(roomID, inRoom);
			}
			inRoom.put(streamID, info);
		}
		publishing.put(channel, streamID);
		notifyRoom(STREAM_ADDED, info);
		final IZegoLivePublisherCallback cb = publisherCallback;
		if (cb != null) {
			final HashMap<String, Object> streamInfo = new HashMap<>();
			// The info map holds at most publish_cdn_target, copied from the publish config; Zego
			// also lists the stream's play URLs there.
			if (publishConfig != null && publishConfig.get("publish_cdn_target") != null) {
				streamInfo.put("publish_cdn_target", publishConfig.get("publish_cdn_target"));
			}
			post(new Runnable() {
				@Override
				public void run() {
					cb.onPublishStateUpdate(0, streamID, streamInfo);
				}
			});
		}
		return true;
	}

	public boolean stopPublishing() {
		return stopPublishing(0);
	}

	/** Ends what the channel publishes; the other members of the room learn of it (2002). */
	public boolean stopPublishing(int channel) {
		String streamID = publishing.remove(channel);
		if (streamID == null || roomID == null) {
			return false;
		}
		ZegoStreamInfo info = null;
		synchronized (roomStreams) {
			Map<String, ZegoStreamInfo> inRoom = roomStreams.get(roomID);
			if (inRoom != null) {
				info = inRoom.remove(streamID);
				if (inRoom.isEmpty()) {
					roomStreams.remove(roomID);
				}
			}
		}
		if (info != null) {
			notifyRoom(STREAM_DELETED, info);
		}
		return true;
	}

	public boolean startPlayingStream(String streamID, View view) {
		return startPlayingStream(streamID, view, null);
	}

	/**
	 * Plays a stream of the current room, or one given a URL to pull from: the player callback
	 * gets state 0; a stream that is neither gets an error state. The view shows nothing: no media.
	 */
	public boolean startPlayingStream(final String streamID, View view, ZegoStreamExtraPlayInfo info) {
		if (roomID == null || TextUtils.isEmpty(streamID)) {
			return false;
		}
		boolean found;
		synchronized (roomStreams) {
			Map<String, ZegoStreamInfo> inRoom = roomStreams.get(roomID);
			found = inRoom != null && inRoom.containsKey(streamID);
		}
		if (!found && info != null && info.rtmpUrls != null) {
			for (String url : info.rtmpUrls) {
				if (!TextUtils.isEmpty(url)) {
					found = true;
				}
			}
		}
		final int state = found ? 0 : ERROR_STREAM_NOT_FOUND;
		if (found) {
			playing.add(streamID);
		}
		final IZegoLivePlayerCallback2 cb = playerCallback;
		if (cb != null) {
			post(new Runnable() {
				@Override
				public void run() {
					cb.onPlayStateUpdate(state, streamID);
					if (state == 0) {
						// no media here: a stream that plays has its first frame at once
						cb.onRenderRemoteVideoFirstFrame(streamID);
					}
				}
			});
		}
		return true;
	}

	public boolean stopPlayingStream(String streamID) {
		return playing.remove(streamID);
	}

	private void notifyRoom(final int type, ZegoStreamInfo info) {
		final ZegoStreamInfo[] list = new ZegoStreamInfo[]{info};
		final String room = roomID;
		List<ZegoLiveRoom> others;
		synchronized (roomStreams) {
			List<ZegoLiveRoom> members = roomMembers.get(room);
			others = members == null ? new ArrayList<ZegoLiveRoom>() : new ArrayList<>(members);
		}
		for (final ZegoLiveRoom member : others) {
			if (member == this) {
				continue;
			}
			if (type == STREAM_DELETED) {
				member.playing.remove(info.streamID);
			}
			final IZegoRoomCallback cb = member.roomCallback;
			if (cb != null) {
				member.post(new Runnable() {
					@Override
					public void run() {
						cb.onStreamUpdated(type, list, room);
					}
				});
			}
		}
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}
