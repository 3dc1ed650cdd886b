// Stand-in for the ByteDance effect SDK's NightScene (night-scene enhancement): starts only with a licence file; processes no frames.
package com.bytedance.labcv.effectsdk;

public class NightScene {

	private boolean ready;

	public int init(String licensePath) {
		int result = LicenseCheck.check(licensePath);
		ready = result == LicenseCheck.OK;
		return result;
	}

	public void release() {
		ready = false;
	}
}
