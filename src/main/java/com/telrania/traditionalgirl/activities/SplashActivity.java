/*
 * Shows the launch screen for 1.5 seconds, then opens MainActivity and finishes so back does not
 * return to it.
 */
package com.telrania.traditionalgirl.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class SplashActivity extends Activity {

    /**
     * Kept as a field so onDestroy can remove the launch still pending on it.
     */
    private final Handler handler = new Handler();

    private void launchMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Back during the 1.5 s delay destroys the screen, and onDestroy removes the posted launch.
            handler.postDelayed(this::launchMainActivity, 1500);
        } catch (Exception e) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every callback and message on this handler, including the delayed
        // launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
