/*
 * Robolectric tests of the two speed screens. Each screen starts on a clip's path in the
 * "VideoPath" extra. A tap on a step of the 0..8 slider, then save, starts an encode, and the test
 * measures the video handed to the save screen. Step 4 returns the input unchanged, lower steps
 * slow picture and sound, and higher ones speed them up. A clip without sound must end in a
 * failure toast with the screen left open.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.PopupWindow;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_SaveActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoSpeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class SpeedTest {

    /** A 4 s clip where the picker leaves its copy. */
    private static File clip() {
        return Media.clip(Media.external("VideoMotion/Video/priview.mp4"), 4, 160, 120);
    }

    /**
     * Starts a screen as the picker would, with the clip's path in the "VideoPath" extra, and
     * returns the activity Phone.start gives back.
     */
    private static Activity open(Class<? extends Activity> screen, File clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("VideoPath", clip.getPath());
        return Phone.start(intent);
    }

    /** A clip of a picture without sound, as a screen recording may be. */
    private static File silentClip() {
        File clip = Media.external("VideoMotion/Video/silent.mp4");
        // FFmpeg's lavfi testsrc source gives a 1 s, 25 fps, 160x120 picture; with no audio input,
        // the file holds a video stream only.
        Media.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=1", "-c:v", "mpeg4", clip.getPath());
        return clip;
    }

    private static void tapStepAndSave(Activity screen, int step) {
        // Touch.xOf maps the step onto the slider's range 0..8, so the tap lands on that step's
        // spot before save is clicked.
        Touch.tap(screen.findViewById(R.id.rangeseekbar), Touch.xOf(screen.findViewById(R.id.rangeseekbar), step, 8));
        screen.findViewById(R.id.motion_effect_toolbar_btn_save).performClick();
    }

    /** Taps the slider's step, saves, and returns the video that the save screen gets. */
    private static File saveAtStep(Activity screen, int step) {
        tapStepAndSave(screen, step);
        // Polls for up to 60 s until the speed screen has started another activity, since the
        // encode takes real time.
        assertTrue(Phone.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 60000));
        // the save screen shows and the speed screen goes, as on the phone
        Activity save = Phone.next(screen);
        assertTrue(save instanceof SMV_SaveActivity);
        // The saved video is whatever path the save screen received in its own "VideoPath" extra.
        return new File(save.getIntent().getStringExtra("VideoPath"));
    }

    /** The picture and the sound of the video both last that long. */
    private static void assertLasts(double seconds, File video) {
        // Both the video and the audio stream must match within 0.15 s, so a speed applied to only
        // one of them fails.
        assertEquals(seconds, Double.parseDouble(Media.probe(video, "v", "stream=duration")), 0.15);
        assertEquals(seconds, Double.parseDouble(Media.probe(video, "a", "stream=duration")), 0.15);
    }

    /** A failed encode closes the dialog, says so and leaves the screen open. */
    private static void assertFailureShown(Activity screen, Dialog progress) {
        // Waits up to 30 s for the progress dialog to close; then the newest toast must be the
        // failure text and no activity may have been started.
        assertTrue(Phone.waitFor(() -> !progress.isShowing(), 30000));
        assertEquals("Failed, please try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /** The steps either side of normal speed: each slows or speeds the picture and the sound alike, each its own amount. */
    private static void assertEverySpeedOfItsOwn(Class<? extends Activity> screen) {
        // Fresh 1 s clips: step 0 must stretch to 8 s and step 1 to 6 s, so neighbouring slow
        // steps can't share one factor.
        assertLasts(8, saveAtStep(open(screen, Media.clip(Media.external("VideoMotion/Video/priview.mp4"), 1, 160, 120)), 0));
        assertLasts(6, saveAtStep(open(screen, Media.clip(Media.external("VideoMotion/Video/priview.mp4"), 1, 160, 120)), 1));
        // a name with a space reaches FFmpeg whole
        File spaced = Media.clip(Media.external("VideoMotion/Video/my clip.mp4"), 4, 160, 120);
        // Step 8, the top of the bar, makes the 4 s clip 0.5 s long, eight times faster.
        assertLasts(0.5, saveAtStep(open(screen, spaced), 8));
    }

    @Test
    public void speedScreenShowsItsHintAndEncodesTheChosenSpeed() {
        SMV_VideoSpeedActivity slow = (SMV_VideoSpeedActivity) open(SMV_VideoSpeedActivity.class, clip());
        // The hint popup must show as soon as the screen opens and be gone 5000 ms later.
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        Phone.idleFor(5000);
        assertFalse(hint.isShowing());

        File slower = saveAtStep(slow, 2);
        // Step 2 sets the preview's playback speed to 0.5, yet the saved 4 s clip must last about
        // 16 s (within 400 ms), and its name starts with VID_.
        assertEquals(0.5f, slow.mediaPlayer.getPlaybackParams().getSpeed(), 0.001);
        assertTrue(slower.getName().startsWith("VID_"));
        assertEquals(16000, Media.durationMs(slower), 400);

        File faster = saveAtStep(open(SMV_VideoSpeedActivity.class, clip()), 6);
        // Step 6 shrinks the 4 s clip to about 1 s, a quarter.
        assertEquals(1000, Media.durationMs(faster), 200);

        File normal = clip();
        // At step 4 the save screen gets the very path it was given, not a new file.
        assertEquals(normal, saveAtStep(open(SMV_VideoSpeedActivity.class, normal), 4));

        assertEverySpeedOfItsOwn(SMV_VideoSpeedActivity.class);

        SMV_VideoSpeedActivity silent = (SMV_VideoSpeedActivity) open(SMV_VideoSpeedActivity.class, silentClip());
        tapStepAndSave(silent, 2);
        assertFailureShown(silent, silent.progressDialog);
    }

    @Test
    public void preMarshmallowSpeedScreenEncodesTheChosenSpeed() {
        // The second speed screen must give the same durations for the same steps; its preview
        // speed and hint popup are not checked here.
        File slower = saveAtStep(open(SMV_VideoViewActivity.class, clip()), 2);
        assertEquals(16000, Media.durationMs(slower), 400);

        File normal = clip();
        assertEquals(normal, saveAtStep(open(SMV_VideoViewActivity.class, normal), 4));

        assertEverySpeedOfItsOwn(SMV_VideoViewActivity.class);

        SMV_VideoViewActivity silent = (SMV_VideoViewActivity) open(SMV_VideoViewActivity.class, silentClip());
        tapStepAndSave(silent, 2);
        assertFailureShown(silent, silent.progressDialog);
    }
}
