/*
 * Exercises the save screen and the editors it opens. The cases are saving unedited into the
 * gallery, burning a chosen filter into the video, reversing with or without sound, sharing by
 * content Uri, and deleting working files on back. Shared helpers, which MusicTest also uses, make
 * the working clip, open the save screen with its VideoPath, open an editor through its button,
 * and wait for rendered output. Results are checked by decoding real frames and probing streams
 * with Media, not by trusting file names.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_FilterActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_SaveActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoReverseActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoSpeedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    /** A clip where the picker leaves its copy: the speed screen hands such a file on at normal speed. */
    static File workingClip(int seconds) {
        // Writes a 160x120 clip to the same path where PickAndTrimTest finds the picker's copy,
        // overwriting any earlier one.
        return Media.clip(Media.external("VideoMotion/Video/priview.mp4"), seconds, 160, 120);
    }

    static SMV_SaveActivity openSave(File clip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMV_SaveActivity.class);
        intent.putExtra("VideoPath", clip.getPath());
        return Phone.start(intent);
    }

    /** Taps an editor's button on the save screen and returns the editor. */
    static <T extends Activity> T openEditor(SMV_SaveActivity save, int button) {
        save.findViewById(button).performClick();
        // Lets the click's work run before the started editor is fetched.
        Phone.idle();
        return Phone.next(save);
    }

    /** Saves and waits for FFmpeg's work to reach the gallery. */
    static File saveRendered(SMV_SaveActivity save) {
        save.findViewById(R.id.save).performClick();
        // Waits up to 60 s, since rendering runs FFmpeg on real files.
        assertTrue(Phone.waitFor(() -> "File Saved".equals(ShadowToast.getTextOfLatestToast()), 60000));
        // Prefers reversedVideoPath when it is set, as after a reverse, and otherwise uses
        // savedVideoPath.
        return new File(save.reversedVideoPath != null ? save.reversedVideoPath : save.savedVideoPath);
    }

    static boolean inGallery(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{file.getPath()}, null)) {
            // Requires exactly one row, so a file inserted twice fails as well as a missing one.
            return cursor.getCount() == 1;
        }
    }

    @Test
    public void saveWithoutEditsCopiesTheVideoIntoTheGalleryOnce() {
        File clip = workingClip(1);
        long size = clip.length();
        SMV_SaveActivity save = openSave(clip);
        save.findViewById(R.id.save).performClick();
        assertTrue(Phone.waitFor(() -> "File Saved".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Looks for files named Rev_ plus digits beside the clip; exactly one must appear.
        File[] saved = clip.getParentFile().listFiles((dir, name) -> name.matches("Rev_\\d+\\.mp4"));
        assertEquals(1, saved.length);
        // The saved file has the same byte length as the clip, so the video was copied rather than
        // re-encoded.
        assertEquals(size, saved[0].length());
        assertTrue(inGallery(saved[0]));

        save.findViewById(R.id.save).performClick();
        // A second tap is refused with this toast, without any wait.
        assertEquals("File Already Saved..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenFilterShowsOverThePreviewAndIsBurnedIntoTheSavedVideo() {
        SMV_SaveActivity save = openSave(workingClip(1));
        SMV_FilterActivity filter = openEditor(save, R.id.video_filter);
        GridView grid = filter.findViewById(R.id.filer_gridview);
        assertEquals(30, grid.getAdapter().getCount());
        filter.findViewById(R.id.tick_image).performClick();
        Phone.idle();
        // Ticking with no filter chosen only shows a toast and keeps the screen open.
        assertEquals("Please select atleast one filter effect", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        // Tapping cell 1 picks a filter, and the overlay shows it over the preview at once.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(filter.findViewById(R.id.overlay_iv).isShown());
        filter.findViewById(R.id.tick_image).performClick();
        Phone.idle();
        assertTrue(filter.isFinishing());
        File overlay = new File(shadowOf(filter).getResultIntent().getStringExtra("FILTER_IMAGE"));
        assertEquals("fx_filter.PNG", overlay.getName());
        Bitmap png = BitmapFactory.decodeFile(overlay.getPath());
        assertEquals(160, png.getWidth());
        // The overlay PNG is written at the clip's 160x120 size.
        assertEquals(120, png.getHeight());

        Phone.returnResult(save, filter, filter.getIntent());
        // Returning the result makes the save screen show the overlay bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) save.findViewById(R.id.filterimage)).getDrawable()).getBitmap());
        File saved = saveRendered(save);
        assertTrue(saved.getName().matches("video_\\d+\\.mp4"));
        // The PNG pixel as R, G, B: for example, 0x336699 gives 51, 102 and 153.
        int[] filterColour = {png.getPixel(5, 5) >> 16 & 0xFF, png.getPixel(5, 5) >> 8 & 0xFF, png.getPixel(5, 5) & 0xFF};
        // A fresh clip of the same test pattern gives the picture's colour at the same point
        // without the filter.
        int[] unfiltered = Media.pixel(Media.clip("plain.mp4", 1, 160, 120), 0.5, 80, 5);
        int[] filtered = Media.pixel(saved, 0.5, 80, 5);
        for (int c = 0; c < 3; c++) {
            // half-transparent filter: each channel lies between the picture's and the filter's
            int expected = (unfiltered[c] + filterColour[c]) / 2;
            assertEquals("channel " + c, expected, filtered[c], 40);
        }
    }

    @Test
    public void reverseKeepsOnlyTheReversedVideoWithOrWithoutItsSound() {
        // Runs the whole flow twice, once with the reverse screen's audio box checked and once
        // unchecked.
        for (boolean withAudio : new boolean[]{true, false}) {
            // a name with a space reaches FFmpeg whole
            File clip = Media.clip(Media.external("VideoMotion/Video/my clip.mp4"), 2,
                    "color=c=red:s=160x120:d=1[a];color=c=blue:s=160x120:d=1[b];[a][b]concat=n=2:v=1");
            SMV_SaveActivity save = openSave(clip);
            SMV_VideoReverseActivity reverse = openEditor(save, R.id.video_reverse);
            ((CheckBox) reverse.findViewById(R.id.rev_audio_video)).setChecked(withAudio);
            reverse.findViewById(R.id.video_reverse_toolbar_btn_save).performClick();
            // Hands the reverse screen's result to the save screen, whose save then renders it.
            Phone.returnResult(save, reverse, reverse.getIntent());

            File reversed = saveRendered(save);
            assertTrue(reversed.getName().matches("Rev_\\d+\\.mp4"));
            // the clip was red, then blue
            assertTrue(Media.pixel(reversed, 0.1, 80, 60)[2] > 200 && Media.pixel(reversed, 0.1, 80, 60)[0] < 50);
            assertTrue(Media.pixel(reversed, 1.8, 80, 60)[0] > 200 && Media.pixel(reversed, 1.8, 80, 60)[2] < 50);
            // ffprobe prints a codec type only when an audio stream exists, so an empty string
            // means there is none.
            assertEquals(withAudio ? "audio" : "", Media.probe(reversed, "a", "stream=codec_type"));
            // The unreversed intermediate file is gone, leaving only the reversed one.
            assertFalse(new File(save.savedVideoPath).exists());
            assertTrue(inGallery(reversed));
            // Clears the toast so the next round's wait for "File Saved" cannot match this round's
            // toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void shareOffersTheVideosContentUri() {
        File clip = workingClip(1);
        SMV_SaveActivity save = openSave(clip);
        save.findViewById(R.id.share).performClick();
        Phone.idle();
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared Uri's _data column must give back the clip's own path.
        try (Cursor cursor = save.getContentResolver().query(stream, new String[]{"_data"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(clip.getPath(), cursor.getString(0));
        }
    }

    @Test
    public void backDiscardsTheWorkingFiles() {
        File speedInput = workingClip(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMV_VideoSpeedActivity.class);
        intent.putExtra("VideoPath", speedInput.getPath());
        Activity speed = Phone.start(intent);
        // Cancelling the speed screen finishes it and deletes its input file.
        speed.findViewById(R.id.motion_effect_toolbar_btn_cancel).performClick();
        assertTrue(speed.isFinishing());
        assertFalse(speedInput.exists());

        File saveInput = workingClip(1);
        SMV_SaveActivity save = openSave(saveInput);
        SMV_FilterActivity filter = openEditor(save, R.id.video_filter);
        // Back on the filter screen closes just that screen; back on the save screen then finishes
        // it and removes its input.
        filter.findViewById(R.id.back_image).performClick();
        assertTrue(filter.isFinishing());
        save.findViewById(R.id.btn_back_save).performClick();
        assertTrue(save.isFinishing());
        assertFalse(saveInput.exists());
    }
}
