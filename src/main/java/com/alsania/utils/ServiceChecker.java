/*
 * Matches the service's full class name against each running service the system reports. The
 * Integer.MAX_VALUE limit asks for all of them.
 */
package com.alsania.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.alsania.ui.ShowSelfApp;

/**
 * Whether one of the app's services is running.
 */
public class ServiceChecker {

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager am = (ActivityManager) ShowSelfApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(info.service.getClassName()))
				return true;
		}
		return false;
	}
}
