// Stand-in for the Instabug SDK's com.instabug.library.Instabug. The served Instabug 9.x declares
// its own AAR modules (and material, legacy-support-v4, rxandroid) as jars in its POMs, so Maven
// can't resolve it; newer lines are large Kotlin trees; and any of them needs an Instabug app token
// and Instabug's servers for its reporting screens. This one writes what it is given to the
// Android log and nothing more: no feedback screen opens.
package com.instabug.library;

import android.util.Log;

public final class Instabug {
    private static final String TAG = "Instabug";

    private Instabug() {
    }

    public static void show() {
        Log.d(TAG, "show: the feedback screen is not available here");
    }

    public static void logoutUser() {
        Log.d(TAG, "logoutUser");
    }
}
