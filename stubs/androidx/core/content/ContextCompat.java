// Stand-in for AndroidX core's ContextCompat (an AAR): hands on to the platform's Context calls.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Process;

public class ContextCompat {

	public static final int RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED;

	protected ContextCompat() {
	}

	public static Drawable getDrawable(Context context, int id) {
		return context.getDrawable(id);
	}

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	/**
	 * Calls the platform's flags overload, which exists from API 26; ContextCompat also handles
	 * older levels.
	 */
	public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return context.registerReceiver(receiver, filter, flags);
	}
}
