// Part of the ByteDance effect SDK stand-in: an effect starts only with a licence file that is there.
package com.bytedance.labcv.effectsdk;

import java.io.File;

class LicenseCheck {

	static final int OK = 0;
	static final int ERROR_NO_LICENSE = -1;

	static int check(String licensePath) {
		if (licensePath == null || !new File(licensePath).isFile()) {
			return ERROR_NO_LICENSE;
		}
		return OK;
	}
}
