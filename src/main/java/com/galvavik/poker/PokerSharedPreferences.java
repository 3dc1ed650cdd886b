/*
 * Caches the XMPP login settings (user name, password, host, port) and a first-start flag in one
 * process-wide instance, backed by a private SharedPreferences file. The constructor loads every
 * value once through syncSharedPreferences. After that, getters read only the cached fields, and
 * setters update a field and commit it synchronously when it changes. destroyInstance drops the
 * instance, so the next getInstance reads storage again.
 */
package com.galvavik.poker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alsania.ui.ShowSelfApp;

import java.io.Serializable;

public class PokerSharedPreferences implements Serializable {

	private static final long serialVersionUID = -9205971296237813968L;

	/**
	 * The value doubles as the SharedPreferences file name, so changing it leaves previously
	 * stored settings unread.
	 */
	private static final String TAG = "ShouLuckSetting";
	private static PokerSharedPreferences sInstance = null;

	public static final String PREF_LOGIN_FIRST = "pref_login_first";

	public static final String PREF_USER_NAME = "pref_user_name";

	public static final String PREF_PASSWORD = "pref_password";

	public static final String PREF_XMPP_URL = "pref_xmpp_url";
	public static final String PREF_XMPP_SPOT = "pref_xmpp_spot";

	protected String mUserName = ""; // 用户名
	protected String mPassword = ""; // 密码
	protected String mXmppUrl = ""; // 地址
	protected int mXmppSpot = 0; // 端口
	/**
	 * Starts true and is also read with a default of true, so a fresh install counts as a first
	 * start.
	 */
	private boolean mFirstStart = true;

	/**
	 * Set only by initSetting and cleared after loading, so loading from storage happens once per
	 * instance.
	 */
	private boolean mNeedSync;

	public static PokerSharedPreferences createInstance() {
		if (sInstance == null) {
			sInstance = new PokerSharedPreferences();
		}
		return sInstance;
	}

	/**
	 * The next getInstance creates a new instance, which reloads every value from storage.
	 */
	public static void destroyInstance() {
		sInstance = null;
	}

	private SharedPreferences getDakaSettingSharedPreferences() {
		return ShowSelfApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public static PokerSharedPreferences getInstance() {
		if (sInstance == null) {
			createInstance();
		}
		return sInstance;
	}

	public String getPassword() {
		return mPassword;
	}

	private SharedPreferences.Editor getSLSettingEditor() {
		return getDakaSettingSharedPreferences().edit();
	}

	public String getUserName() {
		return mUserName;
	}

	public int getXmppSpot() {
		return mXmppSpot;
	}

	public String getXmppUrl() {
		return mXmppUrl;
	}

	private void initSetting() {
		mNeedSync = true;
		syncSharedPreferences();
	}

	/**
	 * Also writes when the cached user name is empty, even if the password is unchanged; otherwise
	 * it writes only on a change. commit returns after the write is done.
	 */
	public void setPassword(String password) {
		if (TextUtils.isEmpty(mUserName) || !mPassword.equals(password)) {
			mPassword = password;
			getSLSettingEditor().putString(PREF_PASSWORD, password).commit();
		}
	}

	/**
	 * Writes when the cached name is empty or differs, so setting "" over an empty cache still
	 * commits.
	 */
	public void setUserName(String name) {
		if (TextUtils.isEmpty(mUserName) || !mUserName.equals(name)) {
			mUserName = name;
			getSLSettingEditor().putString(PREF_USER_NAME, name).commit();
		}
	}

	public void setXmppSpot(int port) {
		if (mXmppSpot != port) {
			mXmppSpot = port;
			getSLSettingEditor().putInt(PREF_XMPP_SPOT, port).commit();
		}
	}

	public void setXmppUrl(String url) {
		if (!mXmppUrl.equals(url)) {
			mXmppUrl = url;
			getSLSettingEditor().putString(PREF_XMPP_URL, url).commit();
		}

	}

	public boolean isFirstStart() {
		return mFirstStart;
	}

	/**
	 * Writes only on a change, so the repeated true from reboot broadcasts costs no storage write.
	 */
	public void setFirstStart(boolean mFirstStart) {
		if(this.mFirstStart != mFirstStart){
			this.mFirstStart = mFirstStart;
			getSLSettingEditor().putBoolean(PREF_LOGIN_FIRST, mFirstStart).commit();
		}
	}
	
	protected PokerSharedPreferences() {
		super();
		initSetting();
	}
	
	/**
	 * Does nothing unless mNeedSync is set. Missing keys give "" for strings, 0 for the port and
	 * true for first start.
	 */
	void syncSharedPreferences() {
		if (!mNeedSync) {
			return;
		}
		SharedPreferences settings = getDakaSettingSharedPreferences();

		mUserName = settings.getString(PREF_USER_NAME, "");
		mPassword = settings.getString(PREF_PASSWORD, "");
		mXmppSpot = settings.getInt(PREF_XMPP_SPOT, 0);
		mXmppUrl = settings.getString(PREF_XMPP_URL, "");
		mFirstStart = settings.getBoolean(PREF_LOGIN_FIRST, true);

		mNeedSync = false;

	}
}
