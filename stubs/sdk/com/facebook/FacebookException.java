// Stand-in for the Facebook SDK's com.facebook.FacebookException: the error a FacebookCallback
// hears when Facebook sign-in fails (here: always, since it is not available).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
