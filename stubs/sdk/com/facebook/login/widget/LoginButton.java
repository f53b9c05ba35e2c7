// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton, a button usable in layouts.
// Facebook sign-in is not available here: a tap reports an error through the FacebookCallback
// given to registerCallback, so the screen's own error path runs.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sign-in is not available"));
            return true;
        }
        return handled;
    }
}
