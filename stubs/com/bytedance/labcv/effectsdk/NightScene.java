// Stand-in for the ByteDance effect SDK's NightScene (night-scene enhancement): refuses every licence; processes no frames.
package com.bytedance.labcv.effectsdk;

public class NightScene {

	public int init(String licensePath) {
		return LicenseCheck.check(licensePath);
	}

	public void release() {
	}
}
