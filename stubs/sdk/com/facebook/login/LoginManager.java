// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Logging out clears the current
// token and profile, which sign-in here never sets.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
