// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics. The real SDK
// (firebase-analytics 21.x) brings some twenty play-services/Firebase AARs whose classes clash with
// the Google Analytics 8.4.0 the app also uses (the only one served), and it runs disabled without
// a Firebase project's google-services config. This one writes what it is given to the Android log
// and nothing more.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
