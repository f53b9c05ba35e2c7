/*
 * Shows a guest a screen that offers login, sign-up or skip, with each view styled by a PFonts
 * typeface. Login and sign-up are started for a result under one request code. When either returns
 * RESULT_OK, onActivityResult closes this screen. Skip and the back key both go through
 * backToMain, which opens MainActivity and then finishes this screen.
 */
package com.calroro.csongs.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calroro.csongs.R;
import com.calroro.csongs.utils.PFonts;

/**
 * Opened with no extras when a guest must log in. It leads to LoginActivity or SignUpActivity;
 * "Not now" and back return to MainActivity, which the callers may have finished already.
 */
public class LandingActivity extends Activity implements View.OnClickListener {

    /**
     * A single code serves both LoginActivity and SignUpActivity, since either result is handled
     * the same way.
     */
    private static final int REQUEST_LOGIN_SIGN_UP = 1;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_landing);

        TextView textViewLandingTitle = findViewById(R.id.textViewLandingTitle);
        TextView textViewLandingMessage = findViewById(R.id.textViewLandingMessage);
        Button buttonLandingLogin = findViewById(R.id.buttonLandingLogin);
        Button buttonLandingSignUp = findViewById(R.id.buttonLandingSignUp);
        TextView textViewLandingSkip = findViewById(R.id.textViewLandingSkip);

        textViewLandingTitle.setTypeface(PFonts.getInstance(context).getFont(3));
        textViewLandingMessage.setTypeface(PFonts.getInstance(context).getFont(2));
        buttonLandingLogin.setTypeface(PFonts.getInstance(context).getFont(2));
        buttonLandingSignUp.setTypeface(PFonts.getInstance(context).getFont(2));
        textViewLandingSkip.setTypeface(PFonts.getInstance(context).getFont(2));

        buttonLandingLogin.setOnClickListener(this);
        buttonLandingSignUp.setOnClickListener(this);
        textViewLandingSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the three views given this listener in onCreate reach here; any other id falls
        // through the switch and does nothing.
        switch (view.getId()) {
            case R.id.buttonLandingLogin:
                startActivityForResult(new Intent(context, LoginActivity.class), REQUEST_LOGIN_SIGN_UP);
                break;
            case R.id.buttonLandingSignUp:
                startActivityForResult(new Intent(context, SignUpActivity.class), REQUEST_LOGIN_SIGN_UP);
                break;
            case R.id.textViewLandingSkip:
                backToMain();
                break;
        }
    }

    /**
     * Login and sign-up open MainActivity themselves before they return RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or sign-up leaves this screen open, so the guest can choose again.
        if (requestCode == REQUEST_LOGIN_SIGN_UP && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called, so the screen finishes only after MainActivity
        // has been started.
        backToMain();
    }

    private void backToMain() {
        // MainActivity is started before finish, so the user lands on it whether or not a caller
        // finished it already.
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }
}
