/*
 * Stand-in for the support library's notification builder, which the project's code names by its
 * obfuscated class name. No registry serves it under this name, so this class hands the called
 * members on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class bj {

	private final Notification.Builder builder;

	public bj(Context context) {
		builder = new Notification.Builder(context);
	}

	/** Sets the small icon: a framework icon, as the project ships none. */
	public bj a() {
		builder.setSmallIcon(android.R.drawable.stat_notify_sync);
		return this;
	}

	/** Sets the title. */
	public bj c(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** Sets the time. */
	public bj a(long when) {
		builder.setWhen(when);
		return this;
	}

	/** Sets the text. */
	public bj a(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** Sets the ticker. */
	public bj b(CharSequence ticker) {
		builder.setTicker(ticker);
		return this;
	}

	/** Sets the content intent. */
	public bj a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** Makes the notification ongoing. */
	public bj b() {
		builder.setOngoing(true);
		return this;
	}

	/** Builds the notification. */
	public Notification c() {
		return builder.build();
	}
}
