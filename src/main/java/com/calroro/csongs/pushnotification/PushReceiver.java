package com.calroro.csongs.pushnotification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calroro.csongs.activities.SplashActivity;
import com.calroro.csongs.notification.MusicNotificationHelper;

/**
 * The push service delivers a push here as a broadcast with the extras "title", "message" and
 * "KEY_PUSH_DATA" (a ParseNotification payload). It is posted in the push channel; tapping it opens
 * SplashActivity with the payload, which hands it on to MainActivity.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent openIntent = new Intent(context, SplashActivity.class);
        openIntent.putExtra("KEY_PUSH_DATA", intent.getStringExtra("KEY_PUSH_DATA"));
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        new MusicNotificationHelper(context, true, false).notify(context, pendingIntent,
                intent.getStringExtra("title"), intent.getStringExtra("message"));
    }
}
