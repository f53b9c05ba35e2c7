// Stand-in for Firebase Crashlytics' com.google.firebase.crashlytics.FirebaseCrashlytics. The real
// SDK needs an initialised FirebaseApp (a Firebase project's google-services config, with its
// component registrars merged into the manifest, which this build does not do) and a build id from
// the Crashlytics Gradle plugin; without them getInstance() throws. This one writes what it is
// given to the Android log and nothing more.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        Log.d(TAG, "setUserId " + identifier);
    }
}
