/*
 * Shows the splash layout for 3000 ms, then opens SMV_MainActivity and finishes itself so Back
 * does not return to it.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalsalix.connector.SlowMotionVideoMaker.R;

import unnamed.BaseActivity;

public class SMV_SplashActivity extends BaseActivity {

    public Handler splashHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smv_activity_splash);

        // Kept in a field so that onDestroy can cancel the pending launch.
        splashHandler = new Handler();
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(SMV_SplashActivity.this, SMV_MainActivity.class);
                startActivity(mainIntent);
                // Finishing removes the splash from the back stack.
                finish();
            }
        }, 3000);



    }

    @Override
    public void onDestroy() {
        // Leaving the splash before the 3 s pass opens no main screen.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
