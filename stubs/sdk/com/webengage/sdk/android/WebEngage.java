// Stand-in for the WebEngage SDK's com.webengage.sdk.android.WebEngage, which is not served by any
// package registry reached here. It hands out the two stand-ins the app uses, Analytics and User,
// which write what they are given to the Android log and nothing more; nothing needs setting up.
package com.webengage.sdk.android;

public final class WebEngage {
    private static final WebEngage INSTANCE = new WebEngage();

    private final Analytics analytics = new Analytics();
    private final User user = new User();

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public Analytics analytics() {
        return analytics;
    }

    public User user() {
        return user;
    }
}
