/*
 * Holds one shared Device for the request layer. getVersion reads the App's config on every call
 * and returns an empty string while App holds no config.
 */
package com.taltatec;

/**
 * This app and device as the request layer names them to the server.
 */
public class Device {
	private static final Device instance = new Device();

	public static Device getInstance() {
		return instance;
	}

	/** The app's version name, as App.init was given it. */
	public String getVersion() {
		SdkConfig config = App.getInstance().getConfig();
		return config == null ? "" : config.versionName;
	}
}
