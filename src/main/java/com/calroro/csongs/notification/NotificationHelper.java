/*
 * Gets the system notification service and, on Android 8.0 (API 26) and later, registers the
 * notification channels that callers post to by the public ID constants. The low-importance
 * default channel is set up on every construction. The high-importance push channel and the
 * low-importance download channel are set up only when the matching constructor flag is true. A
 * channel is created only when the manager reports no channel with that ID, so repeated
 * constructions never recreate an existing channel. Posting and cancelling pass straight to the
 * manager by integer ID.
 */
package com.calroro.csongs.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.calroro.csongs.R;

public class NotificationHelper {

	protected NotificationManager notificationManager;
	/**
	 * Holds the channel built last in the constructor; it stays null when every channel already
	 * existed or the device is below API 26.
	 */
	private NotificationChannel notificationChannel;
	public static final String NOTIFICATION_CHANNEL_ID = "patari_notification_channel";
	public static final String NOTIFICATION_CHANNEL_ID_PUSH = "patari_notification_channel_push";
	public static final String NOTIFICATION_CHANNEL_ID_DOWNLOAD = "patari_notification_channel_download";

	public NotificationHelper(Context context, boolean isPush, boolean isDownload) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels do not exist below API 26, so nothing is set up there and notifications are
		// posted without a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Default channel: silent, created only if missing
			if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
				notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
						context.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_LOW);
				notificationChannel.enableLights(false);
				notificationChannel.enableVibration(false);
				// Clearing the sound is what makes the default channel silent; the push and
				// download channels keep the platform default sound.
				notificationChannel.setSound(null, null);
				notificationManager.createNotificationChannel(notificationChannel);
			}

			if (isPush) {
				// High importance lets push notifications make noise and may show them as heads-up
				// pop-ups.
				if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_PUSH) == null) {
					notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_PUSH, context.getString(R.string.app_name),
							NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.enableLights(false);
					notificationChannel.enableVibration(false);
					notificationManager.createNotificationChannel(notificationChannel);
				}
			}

			if (isDownload) {
				if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID_DOWNLOAD) == null) {
					notificationChannel = new NotificationChannel(
							NOTIFICATION_CHANNEL_ID_DOWNLOAD,
							context.getString(R.string.app_name),
							NotificationManager.IMPORTANCE_LOW);
					notificationChannel.enableLights(false);
					notificationChannel.enableVibration(false);
					notificationManager.createNotificationChannel(notificationChannel);
				}
			}
		}
	}

	/**
	 * Any RuntimeException from posting is swallowed, so a failed post shows nothing and the
	 * caller gets no signal.
	 */
	public void notify(int id, Notification notification) {
		try {
			notificationManager.notify(id, notification);
		} catch (RuntimeException ignored) {
		}
	}

	/**
	 * Removes the notification posted with the same id; unlike notify, exceptions from here reach
	 * the caller.
	 */
	public void cancel(int id) {
		notificationManager.cancel(id);
	}
}
