/*
 * Carries this app's identity and keys to the request layer. appId and versionName are fixed when
 * the object is built, and every other field is an open field that can be set afterwards.
 */
package com.taltatec;

/**
 * What the request layer sends about this app and device: set once at start-up and handed to
 * {@link App#init}.
 */
public class SdkConfig {

	public final String appId;
	public final String versionName;
	public String deviceId;
	public String channelId;
	public int versionCode;
	public String channel;
	public String secret;

	public SdkConfig(String appId, String versionName) {
		this.appId = appId;
		this.versionName = versionName;
	}
}
