/*
 * Copies the device id into preferences once. It is skipped when the update flag is set and an id
 * is stored. An empty id saves nothing, so the next call tries again.
 */
package com.alsania.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Sets up this device's id once: the id that DeviceIdUtils keeps for the device is saved where
 * the request layer reads it (PreferenceUtils), and the update is marked done.
 */
public class ShumeiHelper {

	public static void init(Context context) {
		if (PreferenceUtils.isDeviceIdUpdated() && !TextUtils.isEmpty(PreferenceUtils.getDeviceId())) {
			return;
		}
		String deviceId = DeviceIdUtils.getDeviceId(context);
		if (!TextUtils.isEmpty(deviceId)) {
			PreferenceUtils.saveDeviceId(deviceId);
			PreferenceUtils.saveShumeiState(true);
		}
	}
}
