// Stand-in for the WebEngage SDK's com.webengage.sdk.android.Analytics (WebEngage is not served by
// any package registry reached here). It writes what it is given to the Android log and nothing more.
package com.webengage.sdk.android;

import android.util.Log;

import java.util.Map;

public final class Analytics {
    private static final String TAG = "WebEngage";

    Analytics() {
    }

    public void track(String eventName, Map<String, ? extends Object> attributes) {
        Log.d(TAG, "track " + eventName + " " + attributes);
    }

    public void screenNavigated(String screenName) {
        Log.d(TAG, "screenNavigated " + screenName);
    }
}
