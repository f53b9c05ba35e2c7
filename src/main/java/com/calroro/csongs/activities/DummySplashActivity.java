/*
 * Trampoline screen that immediately starts SplashActivity and then finishes itself, so it never
 * stays on the back stack.
 */
package com.calroro.csongs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DummySplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
