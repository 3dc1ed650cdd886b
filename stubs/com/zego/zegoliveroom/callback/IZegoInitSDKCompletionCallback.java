// Stand-in for Zego's IZegoInitSDKCompletionCallback: the answer to initSDK.
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
	void onInitSDK(int errorCode);
}
