/*
 * collect runs on the caller's thread and calls the callback once before it returns; sdk goes into
 * the JSON as a number and the other fields as strings.
 */
package com.alsania.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers what describes this device (maker, model, system, screen) into one JSON text and hands
 * it to the callback; start-up keeps it as the device info of the accounts that log in here.
 */
public class DataCollector {

	private final DataCollectorCallback callback;

	public DataCollector(DataCollectorCallback callback) {
		this.callback = callback;
	}

	public void collect(Context context) {
		JSONObject info = new JSONObject();
		try {
			// The screen is the current width by height in pixels, so it follows the display's
			// orientation at the time of the call.
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			info.put("brand", Build.BRAND);
			info.put("model", Build.MODEL);
			info.put("os", Build.VERSION.RELEASE);
			info.put("sdk", Build.VERSION.SDK_INT);
			info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A null callback is allowed; the info is then gathered and dropped.
		if (callback != null) {
			callback.onCollected(info.toString());
		}
	}

	public interface DataCollectorCallback {
		void onCollected(String info);
	}
}
