// Stand-in for the JPush push service: registers this device under a local id and keeps its alias and tags; no push server, so no notification builder or opened notification is kept.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	private static final String PREFS = "jpush_service";

	/** Registers the device once (the id is kept), and tells the app's receiver its id. */
	public static void init(Context context) {
		SharedPreferences prefs = prefs(context);
		String regId = prefs.getString("registration_id", null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("registration_id", regId).apply();
		}
		Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("cn.jpush.android.REGISTRATION_ID", regId);
		context.sendBroadcast(intent);
	}

	/** The device's id; empty until init has registered it. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("registration_id", "");
	}

	/**
	 * The builder is dropped here, while JPush keeps it to lay out notifications sent with that
	 * builder id.
	 */
	public static void setPushNotificationBuilder(Integer builderId, CustomPushNotificationBuilder builder) {
	}

	/**
	 * Keeps the alias and tags and answers on the main thread: 0 once saved, 6002 (timeout) while
	 * the device is not registered yet.
	 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		SharedPreferences prefs = prefs(context);
		final int code;
		if (prefs.getString("registration_id", null) == null) {
			code = 6002;
		} else {
			// The alias and tags are saved unchecked, whereas JPush rejects invalid or overlong
			// ones with its own error codes.
			prefs.edit().putString("alias", alias).putStringSet("tags", tags).apply();
			code = 0;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(code, alias, tags);
				}
			});
		}
	}

	public static void reportNotificationOpened(Context context, String msgId, byte romType) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
