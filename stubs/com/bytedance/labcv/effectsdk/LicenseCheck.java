// Part of the ByteDance effect SDK stand-in: a stand-in can verify no licence, so it refuses every one.
package com.bytedance.labcv.effectsdk;

class LicenseCheck {

	static final int ERROR_NO_LICENSE = -1;

	static int check(String licensePath) {
		return ERROR_NO_LICENSE;
	}
}
