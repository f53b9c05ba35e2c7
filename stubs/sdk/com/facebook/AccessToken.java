// Stand-in for the Facebook SDK's com.facebook.AccessToken. Sign-in is not available here, so no
// token is ever issued and there is no current token to set.
package com.facebook;

public final class AccessToken {
    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
    }
}
