// Stand-in for the WebEngage SDK's com.webengage.sdk.android.User (WebEngage is not served by any
// package registry reached here). It writes what it is given to the Android log and nothing more.
package com.webengage.sdk.android;

import android.util.Log;

public final class User {
    private static final String TAG = "WebEngage";

    User() {
    }

    public void login(String userId) {
        Log.d(TAG, "login " + userId);
    }

    public void logout() {
        Log.d(TAG, "logout");
    }

    public void setEmail(String email) {
        Log.d(TAG, "setEmail " + email);
    }

    public void setFirstName(String firstName) {
        Log.d(TAG, "setFirstName " + firstName);
    }

    public void setPhoneNumber(String phoneNumber) {
        Log.d(TAG, "setPhoneNumber " + phoneNumber);
    }

    public void setUserProfile(UserProfile userProfile) {
        Log.d(TAG, "setUserProfile " + userProfile);
    }
}
