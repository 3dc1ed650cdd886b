/*
 * Keeps one shared instance holding the loader's config and a cached network check, and answers
 * isReady from that cache. The first isReady asks the ConnectivityManager and stores the answer.
 * setConfig and clear drop the stored answer, so the next call asks again. Every method locks the
 * instance, so the check and the fill happen once per reset.
 */
package com.mobile.auth.condition;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobile.auth.data.Config;

/**
 * The app-wide state a loader checks before it goes on: the config it runs with and whether the
 * device has a network. The network state is looked up once and kept until clear.
 */
public class ComponentCache implements Provider {

	private static ComponentCache instance;

	private final Context context;

	private Config config;

	/**
	 * null means the network has not been looked up since the last reset.
	 */
	private Boolean connected;

	private ComponentCache(Context context) {
		// The application context keeps the singleton from holding on to an Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The context is used only on the first call; later calls ignore their argument.
	 */
	public static synchronized ComponentCache getInstance(Context context) {
		if (instance == null) {
			instance = new ComponentCache(context);
		}
		return instance;
	}

	public synchronized void setConfig(Config config) {
		this.config = config;
		this.connected = null;
	}

	public synchronized void clear() {
		this.connected = null;
	}

	@Override
	public synchronized boolean isReady() {
		if (connected == null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing service or no active network both count as not connected.
			NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
			connected = info != null && info.isConnected();
		}
		return connected;
	}
}
