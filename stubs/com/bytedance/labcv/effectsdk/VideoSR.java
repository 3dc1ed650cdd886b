// Stand-in for the ByteDance effect SDK's VideoSR (video super-resolution): starts only with a licence file and a model path; processes no frames.
package com.bytedance.labcv.effectsdk;

public class VideoSR {

	static final int ERROR_NO_MODEL = -2;

	private boolean ready;

	public int init(String modelPath, String licensePath) {
		int result = LicenseCheck.check(licensePath);
		if (result == LicenseCheck.OK && modelPath == null) {
			result = ERROR_NO_MODEL;
		}
		ready = result == LicenseCheck.OK;
		return result;
	}

	public void release() {
		ready = false;
	}
}
