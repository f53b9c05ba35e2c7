// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (Facebook can't be reached
// here). It writes what it is given to the Android log and nothing more.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class AppEventsLogger {
    private static final String TAG = "FacebookAppEvents";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Log.d(TAG, "logPushNotificationOpen " + action + " " + payload);
    }
}
