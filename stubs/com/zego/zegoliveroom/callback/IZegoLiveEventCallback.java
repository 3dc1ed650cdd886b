// Stand-in for Zego's IZegoLiveEventCallback: network events of publishing and playing.
package com.zego.zegoliveroom.callback;

import java.util.HashMap;

public interface IZegoLiveEventCallback {
	void onLiveEvent(int event, HashMap<String, String> info);
}
