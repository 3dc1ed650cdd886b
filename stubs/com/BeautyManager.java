// Stand-in for the beauty/effect SDK's BeautyManager: holds the application, the effect licence path and the layout flags, and starts the live-room media stand-in with the mic-link credentials.
package com;

import android.app.Application;

import com.media.live.room.LiveRoomManager;

public class BeautyManager {

	/** The effect SDK's licence file: a name at first, then the path of the downloaded file. */
	public static String licensePath;

	private static final BeautyManager INSTANCE = new BeautyManager();

	public boolean halfHeightPanel;
	public boolean useHalfHeight;

	private Application context;

	public static BeautyManager getInstance() {
		return INSTANCE;
	}

	public Application getContext() {
		return context;
	}

	public void init(Application context, String license, boolean debug) {
		this.context = context;
		if (licensePath == null) {
			licensePath = license;
		}
	}

	/** The mic-link app id and sign start the live-room SDK. */
	public void init(long appId, byte[] appKey) {
		LiveRoomManager.getInstance().init(appId, appKey);
	}
}
