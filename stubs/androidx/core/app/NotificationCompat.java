// Stand-in for AndroidX core's NotificationCompat (an AAR): its Builder hands on to the platform's Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		public Builder(Context context, String channelId) {
			// Uses the platform's channel constructor, which exists only from API 26;
			// NotificationCompat's Builder also works below that level.
			mBuilder = new Notification.Builder(context, channelId);
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setOngoing(boolean ongoing) {
			mBuilder.setOngoing(ongoing);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setProgress(int max, int progress, boolean indeterminate) {
			mBuilder.setProgress(max, progress, indeterminate);
			return this;
		}

		public Builder setWhen(long when) {
			mBuilder.setWhen(when);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
