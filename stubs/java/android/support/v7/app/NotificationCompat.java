// Stand-in for android.support.v7.app.NotificationCompat: its Builder hands on to support-v4's.
package android.support.v7.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
	public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
		public Builder(Context context) {
			super(context);
		}

		public Builder setContentIntent(PendingIntent intent) {
			super.setContentIntent(intent);
			return this;
		}

		public Builder setSmallIcon(int icon) {
			super.setSmallIcon(icon);
			return this;
		}

		public Builder setTicker(CharSequence text) {
			super.setTicker(text);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			super.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			super.setContentText(text);
			return this;
		}

		public Notification build() {
			return getNotification();
		}
	}
}
