// Stand-in for Zego's ZegoExternalVideoCapture: keeps the app's frame source of each publish channel (no encoder here).
package com.zego.zegoavkit2;

import java.util.HashMap;
import java.util.Map;

public class ZegoExternalVideoCapture {

	private static final Map<Integer, Object> factories = new HashMap<>();

	/** factory: the app's source of camera or screen frames for that channel; null removes it. */
	public static synchronized void setVideoCaptureFactory(Object factory, int channel) {
		if (factory == null) {
			factories.remove(channel);
		} else {
			factories.put(channel, factory);
		}
	}
}
