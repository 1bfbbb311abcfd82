/*
 * Shows the main screen: it sets the layout, draws the title in the typeface from BaseActivity,
 * and opens the video picker screen when the button is tapped, sliding the new screen in from the
 * right.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalsalix.connector.SlowMotionVideoMaker.R;

import unnamed.BaseActivity;

/** The main screen that the splash opens: the app's title and a button to the video picker. */
public class SMV_MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smv_activity_main);
        ((TextView) findViewById(R.id.main_title)).setTypeface(getAppTypeface());
        findViewById(R.id.btn_my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SMV_MainActivity.this, SMV_MyVideoActivity.class));
                // Must follow startActivity, because it replaces the default transition of the
                // launch just made.
                overridePendingTransition(R.anim.smv_slide_from_right, R.anim.smv_slide_to_left);
            }
        });
    }
}
