/*
 * Adds session fields to AppInfo and keeps one lazily made instance. Timeouts come from AppInfo's
 * default, and the account name comes from the user that PreferenceUtils holds. The push id is set
 * on the object and is also written to the "system_info" preferences.
 */
package com.alsania.domain;

import android.content.Context;

import com.alsania.utils.PreferenceUtils;

/**
 * The app's settings (AppInfo) with the login's session: its key, id and expiry times. One object
 * for the whole app.
 */
public class UserConfig extends AppInfo {
	private static UserConfig instance;

	private int expiresIn;
	private long refreshExpiresIn;
	private String sessionKey;
	private String sessionId;
	private String sensorData;

	/**
	 * Synchronized so that two threads calling it at first use can't each create an instance.
	 */
	public static synchronized UserConfig getInstance() {
		if (instance == null)
			instance = new UserConfig();
		return instance;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setRefreshExpiresIn(long refreshExpiresIn) {
		this.refreshExpiresIn = refreshExpiresIn;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getRequestTimeout() {
		return getDefaultTimeOutSeconds();
	}

	/** The signed-in account's name. */
	public String getAccountName() {
		UserInfo user = PreferenceUtils.getCurrentUser();
		// Null when no user is saved, so callers must check for it.
		return user == null ? null : user.getUserName();
	}

	/** The push id, kept for the next start too. */
	public void saveRegistrationId(String regId) {
		setRegistrationId(regId);
		// apply writes in the background; setRegistrationId above has already updated the object,
		// so readers of the object do not wait for the write.
		context().getSharedPreferences("system_info", Context.MODE_PRIVATE).edit().putString("registrationId", regId).apply();
	}

	/** The latest reading of the device's motion sensor, as "x,y,z". */
	public void saveSensorData(String data) {
		// Kept only in this field: unlike the push id, it is not written to preferences.
		sensorData = data;
	}
}
