package com.dalsalix.connector.SlowMotionVideoMaker;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_SaveActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoSpeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class SpeedTest {

    /** A 4 s clip where the picker leaves its copy. */
    private static File clip() {
        return Media.clip(Media.external("VideoMotion/Video/priview.mp4"), 4, 160, 120);
    }

    private static Activity open(Class<? extends Activity> screen, File clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("VideoPath", clip.getPath());
        return Phone.start(intent);
    }

    /** Taps the slider's step, saves, and returns the video that the save screen gets. */
    private static File saveAtStep(Activity screen, int step) {
        Touch.tap(screen.findViewById(R.id.rangeseekbar), Touch.xOf(screen.findViewById(R.id.rangeseekbar), step, 8));
        screen.findViewById(R.id.motion_effect_toolbar_btn_save).performClick();
        assertTrue(Phone.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 60000));
        Intent save = shadowOf(screen).getNextStartedActivity();
        assertEquals(SMV_SaveActivity.class.getName(), save.getComponent().getClassName());
        return new File(save.getStringExtra("VideoPath"));
    }

    @Test
    public void speedScreenShowsItsHintAndEncodesTheChosenSpeed() {
        SMV_VideoSpeedActivity slow = (SMV_VideoSpeedActivity) open(SMV_VideoSpeedActivity.class, clip());
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        Phone.idleFor(5000);
        assertFalse(hint.isShowing());

        File slower = saveAtStep(slow, 2);
        assertEquals(0.5f, slow.mediaPlayer.getPlaybackParams().getSpeed(), 0.001);
        assertTrue(slower.getName().startsWith("VID_"));
        assertEquals(16000, Media.durationMs(slower), 400);

        File faster = saveAtStep(open(SMV_VideoSpeedActivity.class, clip()), 6);
        assertEquals(1000, Media.durationMs(faster), 200);

        File normal = clip();
        assertEquals(normal, saveAtStep(open(SMV_VideoSpeedActivity.class, normal), 4));
    }

    @Test
    public void preMarshmallowSpeedScreenEncodesTheChosenSpeed() {
        File slower = saveAtStep(open(SMV_VideoViewActivity.class, clip()), 2);
        assertEquals(16000, Media.durationMs(slower), 400);

        File normal = clip();
        assertEquals(normal, saveAtStep(open(SMV_VideoViewActivity.class, normal), 4));
    }
}
