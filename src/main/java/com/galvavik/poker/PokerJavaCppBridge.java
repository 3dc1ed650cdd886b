/*
 * Gives native code static calls for device facts, for sending XMPP messages and for storing login
 * settings, and declares didReceiveXmppMessage so Java can pass incoming XMPP messages to native
 * code. connectXmpp checks the arguments, saves them to PokerSharedPreferences, and then sends a
 * RESTART broadcast that ShowLuckReceiver forwards to ShowLuckService, which logs in again with
 * the saved values. A single shared instance is kept in sInstance.
 */
package com.galvavik.poker;

import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.galvavik.poker.push.ShowLuckReceiver;
import com.galvavik.poker.util.RobatXMPPUtil;
import com.alsania.domain.AppInfo;
import com.alsania.ui.ShowSelfApp;

/**
 * JAVA-CPP桥接模块
 */
public class PokerJavaCppBridge  {
	private static final String TAG = PokerJavaCppBridge.class.getSimpleName();
	private static PokerJavaCppBridge sInstance;

	/**
	 * Each construction overwrites sInstance, so the newest instance becomes the one getInstance
	 * returns.
	 */
	public PokerJavaCppBridge(){
		sInstance = this;
	}

	/**
	 * Fails on any empty string or a port of zero or less. Otherwise it calls all four setters
	 * only when at least one value differs from the cached settings, and each setter still commits
	 * only its own change. For example, the same user, password and host with port 5222 instead of
	 * a stored 5223 calls every setter, but only the port is written.
	 */
	private boolean checkUserInfo(String username, String password, String url, int spot){
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(url) || spot <= 0){
			Log.e(TAG, "check userinfo fail!");
			return false;
		}
		PokerSharedPreferences settings = PokerSharedPreferences.getInstance();
		if(!username.equals(settings.getUserName()) || !password.equals(settings.getPassword())
				|| !url.equals(settings.getXmppUrl()) || spot != settings.getXmppSpot()){
			settings.setPassword(password);
			settings.setUserName(username);
			settings.setXmppSpot(spot);
			settings.setXmppUrl(url);
		}
		return true;
	}

	//--------------------------------------CPP---JAVA-----------------------------------------------
	/*
	 * CPP接口
	 */
	public native void didReceiveXmppMessage(String body, String cmd);

	public static PokerJavaCppBridge getInstance() {
		if (sInstance == null)
			sInstance = new PokerJavaCppBridge();
		return sInstance;
	}

	//--------------------------------------JAVA---CPP-----------------------------------------------
	/*
	 *JAVA桥接接口
	 */
	public static void connectXmpp(String username, String password, String hostname, int port){
		// The broadcast is posted to the application's handler, so sendBroadcast runs on that
		// handler's thread and not on the caller's thread.
		if(getInstance().checkUserInfo(username, password, hostname, port)){
			Log.d(TAG, "xxxxxxxxx");
			ShowSelfApp.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					// The receiver turns this into a service start, and there RESTART closes any
					// connection and starts a new login thread.
					Intent intent = new Intent(ShowLuckReceiver.ACTION_RESTART);
					ShowSelfApp.getInstance().sendBroadcast(intent);
				}
			});
		}
	}

	public static String getAppVersion(){
		return AppInfo.getInstance().getVersionName();
	}

	public static float getDensity(){
		DisplayMetrics metrics = new DisplayMetrics();
		// "window" is the platform's window service name; density is read from the default
		// display.
		WindowManager wm = (WindowManager)ShowSelfApp.getInstance().getSystemService("window");
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	public static String getDeviceModel(){
		Log.d("——————————系统名称", Build.DEVICE);
		return Build.DEVICE;
	}

	public static String getSystemVersion(){
		Log.d("——————————系统版本",Build.VERSION.RELEASE);
		return Build.VERSION.RELEASE;
	}

	public static String getUDID(){
		// "phone" is the telephony service name, and the returned value is whatever getDeviceId
		// reports.
		TelephonyManager tm = (TelephonyManager) ShowSelfApp.getInstance().getSystemService("phone");
		String imei = tm.getDeviceId();
		tm.getSubscriberId();
		return imei;
	}

	/**
	 * Forwards the text and type unchanged to the shared XMPP helper as an IQ message.
	 */
	public static void sendMassage(String massage, String type){
		RobatXMPPUtil.getInstance().sendIQMessage(massage, type);
		Log.d(TAG, "msg: "+massage);
	}
}
