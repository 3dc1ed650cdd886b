// Stand-in for the ByteDance effect SDK's VideoSR (video super-resolution): refuses every licence; processes no frames.
package com.bytedance.labcv.effectsdk;

public class VideoSR {

	public int init(String modelPath, String licensePath) {
		return LicenseCheck.check(licensePath);
	}

	public void release() {
	}
}
