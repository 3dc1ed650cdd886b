/*
 * Maps the active network to the server's code. No network, or one that is not connected, gives
 * -1; Wi-Fi gives 1; any other connected type counts as 0.
 */
package com.alsania.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on, as the server's statistics name it.
 */
public class NetworkUtils {

	/** 1 on Wi-Fi, 0 on a mobile network, -1 with none. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated like no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return -1;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}
}
