/*
 * Routes broadcasts to ShowLuckService by copying each incoming intent into an explicit service
 * intent. A reboot or shutdown only resets the first-start flag. Any action not matched earlier,
 * including ACTION_CHECK from the alarm, first arms an hourly repeating ACTION_CHECK alarm if this
 * is the first start, and then starts the service.
 */
package com.galvavik.poker.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.galvavik.poker.PokerSharedPreferences;

public class ShowLuckReceiver extends BroadcastReceiver {

	private static final String TAG = ShowLuckReceiver.class.getSimpleName();
	/**
	 * One hour between repeating checks: 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static long INTERVAL_MILLIS = 60 * 60 * 1000;
	/**
	 * The first check fires 10,000 ms after the alarm is set.
	 */
	private static long TRIGGER_AT_MILLIS = 10 * 1000;

	public static final String ACTION_AWAKEN = "com.galvavik.poker.action.AWAKEN";
	public static final String ACTION_DORMANCY = "com.galvavik.poker.action.DORMANCY";
	public static final String ACTION_RESTART = "com.galvavik.poker.action.RESTART";
	public static final String ACTION_STOP = "com.galvavik.poker.action.STOP";
	public static final String ACTION_CHECK = "com.galvavik.poker.action.CHECK";
	public static final String CLEAR_NOTIFICATION = "com.galvavik.poker.action.CLEAR";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.v(TAG, "------>onReceive()");
		
		String action = intent.getAction();
		if (ACTION_AWAKEN.equals(action) || ACTION_DORMANCY.equals(action)) {
			startService(context, intent);
		} else if (Intent.ACTION_REBOOT.equals(action)
				|| Intent.ACTION_SHUTDOWN.equals(action)) {
			// Resetting the flag makes the next unmatched broadcast set the alarm again; the
			// service is not started here.
			PokerSharedPreferences.getInstance().setFirstStart(true);
			return;
		} else if (ACTION_STOP.equals(action) || CLEAR_NOTIFICATION.equals(action)
				|| ACTION_RESTART.equals(action)) {
			startService(context, intent);
		} else {
			// The flag is cleared before the alarm is set, so later checks do not set it again
			// until a reboot or shutdown resets it.
			if(PokerSharedPreferences.getInstance().isFirstStart()){
				PokerSharedPreferences.getInstance().setFirstStart(false);
				/** 首次启动时开启一个闹铃定时检查 */
				PendingIntent sender = PendingIntent.getBroadcast(context, 0,
						new Intent(ACTION_CHECK), 0);
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// Elapsed time since boot, with a wakeup alarm type, so the check fires even while
				// the device sleeps.
				long firstTime = SystemClock.elapsedRealtime();
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime
						+ TRIGGER_AT_MILLIS, INTERVAL_MILLIS, sender);
			}
			startService(context, intent);
		}


	}

	/**
	 * The copy keeps the original action and extras, and setClass makes the intent target the
	 * service explicitly.
	 */
	private void startService(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClass(context, ShowLuckService.class);
		context.startService(service);
	}


}
