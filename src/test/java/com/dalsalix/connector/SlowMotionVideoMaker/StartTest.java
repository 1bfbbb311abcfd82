/*
 * Checks launch: Phone.launch must open the splash, which starts nothing in its first 2900 ms and
 * at 3000 ms is finishing and has started the main screen; clicking btn_my_videos there must start
 * SMV_MyVideoActivity.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.app.Activity;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_MainActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_MyVideoActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenMainScreenWhoseButtonOpensThePicker() {
        Activity splash = Phone.launch();
        assertEquals(SMV_SplashActivity.class, splash.getClass());
        // The 2900 ms and 100 ms steps pin the hand-over to between 2.9 s and 3 s after launch.
        Phone.idleFor(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Phone.idleFor(100);
        assertTrue(splash.isFinishing());
        Activity main = Phone.next(splash);
        assertEquals(SMV_MainActivity.class, main.getClass());

        main.findViewById(R.id.btn_my_videos).performClick();
        assertEquals(SMV_MyVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
