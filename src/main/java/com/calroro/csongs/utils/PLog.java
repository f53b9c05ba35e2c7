package com.calroro.csongs.utils;

import android.util.Log;

/**
 * Debug messages to the Android log.
 */
public class PLog {

    private static final String TAG = "CSongs";

    public static void showLog(String msg) {
        showLog(TAG, msg);
    }

    public static void showLog(String tag, String msg) {
        // Log rejects a null message, and callers pass exception messages that may be null.
        Log.d(tag, String.valueOf(msg));
    }
}
