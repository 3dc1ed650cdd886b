/*
 * Broadcasts ACTION_LOGIN restricted to the app's own package, so only receivers inside the app
 * hear it.
 */
package com.alsania.utils;

import android.content.Intent;

import com.alsania.ui.ShowSelfApp;

/**
 * Tells the app's screens that a user has just logged in.
 */
public class LoginNotifier {

	public static final String ACTION_LOGIN = "com.alsania.action_login";

	public static void notifyLogin() {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.setPackage(ShowSelfApp.getAppContext().getPackageName());
		ShowSelfApp.getAppContext().sendBroadcast(intent);
	}
}
