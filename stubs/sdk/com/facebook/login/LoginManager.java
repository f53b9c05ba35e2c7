// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Sign-in here never sets a token
// or profile, so logging out has nothing to clear.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
