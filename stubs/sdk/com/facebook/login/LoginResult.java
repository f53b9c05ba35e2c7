// Stand-in for the Facebook SDK's com.facebook.login.LoginResult: what a successful sign-in hands
// to FacebookCallback.onSuccess. Sign-in is not available here, so none is ever made.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
