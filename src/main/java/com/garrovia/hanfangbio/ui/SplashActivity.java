/*
 * Launcher stop that opens WelcomeActivity unless the task was merely brought to the front, then
 * finishes itself in either case.
 */
package com.garrovia.hanfangbio.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT set, an existing task is resuming, so
        // WelcomeActivity is not started again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
