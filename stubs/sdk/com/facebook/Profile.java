// Stand-in for the Facebook SDK's com.facebook.Profile. Sign-in is not available here, so no
// profile is ever loaded and there is no current profile to set.
package com.facebook;

public final class Profile {

    private Profile() {
    }

    public static void setCurrentProfile(Profile profile) {
    }
}
