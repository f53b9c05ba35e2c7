// Stand-in for the Facebook SDK's com.facebook.Profile. Sign-in is not available here, so no
// profile is ever loaded and the current profile stays null.
package com.facebook;

public final class Profile {
    private static Profile currentProfile;

    private Profile() {
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }
}
