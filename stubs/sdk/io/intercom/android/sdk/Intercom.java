// Stand-in for the Intercom SDK's io.intercom.android.sdk.Intercom. The served Intercom SDKs bring
// ~145 artifacts (Jetpack Compose among them, several AARs declared as jars), need an Intercom
// workspace's app id and API key, and talk to Intercom's servers on every identity call. This one
// writes what it is given to the Android log and nothing more; nothing needs setting up.
package io.intercom.android.sdk;

import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public final class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom CLIENT = new Intercom();

    private Intercom() {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.d(TAG, "registerIdentifiedUser " + registration);
    }

    public void reset() {
        Log.d(TAG, "reset");
    }
}
