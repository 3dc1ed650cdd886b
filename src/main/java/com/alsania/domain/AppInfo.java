/*
 * Supplies the request settings the network layer reads: version values come from the installed
 * package, the channel from NetConfig, the OS release from Build, and the rest from fields filled
 * through setters. Many getters are aliases that return the same underlying value under different
 * names. The version and channel getters resolve the Android Context on every call through
 * context(). The single shared instance is reached through getInstance.
 */
package com.alsania.domain;

import android.content.Context;
import android.os.Build;

import com.alsania.net.NetConfig;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;

/**
 * This install's settings for talking to the server: the app's version and channel, the request
 * key and its version, time-outs and retries, the device's description and push id. One object,
 * also known as UserConfig.
 */
public class AppInfo {
	/** Android, in the server's terms. */
	public static final int TERMINAL_ANDROID = 2;

	private String sKeyString;
	private int sKeyVersion;
	/**
	 * Requests time out after 15 seconds unless a setter changes this value.
	 */
	private int defaultTimeOutSeconds = 15;
	/**
	 * The retry count starts at one.
	 */
	private int repeatRequestCount = 1;
	private String deviceInfo;
	private String registrationId;
	private int pollInterval;
	private int pollCount;
	private int syncInterval;
	private String serverUrl;
	private String serverHost;
	private int serverPort;

	protected AppInfo() {
	}

	public static AppInfo getInstance() {
		// Returns whatever UserConfig.getInstance yields, so every caller shares that one object.
		return UserConfig.getInstance();
	}

	protected static Context context() {
		// Prefers the application context and falls back to the ShowSelfApp instance when that
		// context is still null.
		return ShowSelfApp.getAppContext() != null ? ShowSelfApp.getAppContext() : ShowSelfApp.getInstance();
	}

	public String getVersionName() {
		// Reads the package info on each call; getVersion, getAppVer, getAppId and getClientTag
		// all return this same name.
		return Utils.getPackageInfo(context()).versionName;
	}

	public String getVersion() {
		return getVersionName();
	}

	public int getVersionCode() {
		// Reads the integer version code from the same package info that getVersionName uses.
		return Utils.getPackageInfo(context()).versionCode;
	}

	public String getAppVer() {
		return getVersionName();
	}

	/** Names this client (app and version) in the chat server's resource. */
	public String getAppId() {
		return getVersionName();
	}

	public String getClientTag() {
		return getVersionName();
	}

	public String getChannel() {
		// The channel is looked up on each call rather than cached.
		return NetConfig.getChannelId(context());
	}

	public int getTerminal() {
		return TERMINAL_ANDROID;
	}

	public String getSysVer() {
		// The Android release string of the running device, such as "13".
		return Build.VERSION.RELEASE;
	}

	/** Device identifiers the app may not read: sent empty. */
	public String getImei() {
		return "";
	}

	public String getImsi() {
		return "";
	}

	public String getIdfa() {
		return "";
	}

	public String getOaid() {
		return "";
	}

	public String getRawMac() {
		return "";
	}

	public String getGd() {
		return "";
	}

	public String getBaiduUserId() {
		return "";
	}

	public String getBaiduChannelId() {
		return "";
	}

	public String getSKeyString() {
		// Holds the request key; it stays null until setSKeyString is called.
		return sKeyString;
	}

	public void setSKeyString(String sKeyString) {
		this.sKeyString = sKeyString;
	}

	public int getSKeyVersion() {
		return sKeyVersion;
	}

	public int getSkeyVer() {
		// getSKeyVersion, getSkeyVer and getSkeyVersion all read the one sKeyVersion field.
		return sKeyVersion;
	}

	public int getSkeyVersion() {
		return sKeyVersion;
	}

	public void setSKeyVersion(int sKeyVersion) {
		this.sKeyVersion = sKeyVersion;
	}

	public int getDefaultTimeOutSeconds() {
		return defaultTimeOutSeconds;
	}

	public int getTimeoutSeconds() {
		// Returns the same value as getDefaultTimeOutSeconds.
		return defaultTimeOutSeconds;
	}

	public void setDefaultTimeOutSeconds(int defaultTimeOutSeconds) {
		this.defaultTimeOutSeconds = defaultTimeOutSeconds;
	}

	public int getRepeatRequestCount() {
		return repeatRequestCount;
	}

	public void setRepeatRequestCount(int repeatRequestCount) {
		this.repeatRequestCount = repeatRequestCount;
	}

	/** The device's description: the history of accounts on this device is kept under it. */
	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getLoginAccount() {
		// getLoginAccount, getLoginMode and getUserId return the deviceInfo field, the same value
		// as getDeviceInfo.
		return deviceInfo;
	}

	public String getLoginMode() {
		return deviceInfo;
	}

	public String getUserId() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getDeviceToken() {
		// Returns the value set through setRegistrationId, or null before that call.
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public void setPollCount(int pollCount) {
		this.pollCount = pollCount;
	}

	public void setSyncInterval(int syncInterval) {
		this.syncInterval = syncInterval;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
}
