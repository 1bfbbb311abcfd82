/*
 * Drives the music screen opened from the save screen through three cases. Saving with no song is
 * refused, a song picked and trimmed from its left handle is mixed under the clip, and a song the
 * screen cannot cut is reported. Songs and clips are real ffmpeg files scanned into the media
 * store. The tests wait on the activity's own fields and toasts, because its work finishes later.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_SaveActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoMusicActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_utils.SMV_VideoSliceSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Test
    public void saveWithoutASongIsRefused() {
        // No song has been tapped yet, so save must leave the screen open with a toast.
        SMV_VideoMusicActivity music = SaveTest.openEditor(SaveTest.openSave(SaveTest.workingClip(1)), R.id.video_music);
        music.findViewById(R.id.btn_save).performClick();
        assertEquals("Select song", ShadowToast.getTextOfLatestToast());
        assertFalse(music.isFinishing());
    }

    @Test
    public void pickedSongFromTheLeftHandlePlaysUnderTheVideo() {
        Media.song("Alpha", 6, 440);
        // a low tone for 2 s, then a high one
        Media.song("Beta", "sine=frequency=300:duration=2[a];sine=frequency=1200:duration=4[b];[a][b]concat=n=2:v=0:a=1");
        File clip = SaveTest.workingClip(4);
        SMV_SaveActivity save = SaveTest.openSave(clip);
        SMV_VideoMusicActivity music = SaveTest.openEditor(save, R.id.video_music);
        ListView songs = music.findViewById(R.id.audioListView);
        assertEquals(2, songs.getCount());

        // Beta sits at child 1 and shows its name and its 6 s length.
        assertEquals("Beta\n0:06", ((TextView) songs.getChildAt(1)).getText().toString());
        songs.getChildAt(1).performClick();
        // The player is set some time after the tap, hence the wait of up to 10 s.
        assertTrue(Phone.waitFor(() -> music.mediaPlayer != null, 10000));
        assertTrue(music.mediaPlayer.isPlaying());
        assertEquals("Beta", ((TextView) music.findViewById(R.id.song_name)).getText().toString());
        SMV_VideoSliceSeekBar bar = music.findViewById(R.id.seek_bar);
        // The right handle starts at the song's whole 6000 ms length, within 100 ms.
        assertEquals(6000, bar.getRightProgress(), 100);

        int max = bar.getRightProgress();
        // Drags the left handle from 0 to the x of 2000 ms on a 0..max scale, which sets the start
        // to two seconds.
        Touch.drag(bar, Touch.xOf(bar, 0, max), Touch.xOf(bar, 2000, max));
        assertEquals("00:00:02", music.startingTime);
        music.findViewById(R.id.btn_save).performClick();
        assertTrue(Phone.waitFor(music::isFinishing, 30000));
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        File withMusic = new File(shadowOf(music).getResultIntent().getStringExtra("VideoPath"));
        assertTrue(withMusic.getName().matches("Vid_\\d+\\.mp4"));
        assertEquals(Media.probe(clip, "v", "stream=width,height"), Media.probe(withMusic, "v", "stream=width,height"));
        // The song's first 2 s are at 300 Hz, so hearing 1200 Hz at the start of the output shows
        // the song begins at the left handle.
        assertEquals(1200, Media.toneHz(withMusic), 60);
        // Audio no longer than the 4 s clip plus 0.3 s shows the 6 s song was cut to the video's
        // length.
        assertTrue(Double.parseDouble(Media.probe(withMusic, "a", "stream=duration")) <= 4.3);

        // Delivering the result back makes the mixed file the save screen's current video.
        Phone.returnResult(save, music, music.getIntent());
        assertEquals(withMusic.getPath(), save.videoPath);
    }

    @Test
    public void songThatCannotBeCutIsReportedAndTheScreenStaysTillBack() {
        File m4a = Media.external("Music/Gamma.m4a");
        // An AAC song in an .m4a file; the save below is expected to fail on it.
        Media.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-c:a", "aac", m4a.getPath());
        Media.scan(m4a);
        SMV_SaveActivity save = SaveTest.openSave(SaveTest.workingClip(1));
        SMV_VideoMusicActivity music = SaveTest.openEditor(save, R.id.video_music);
        ((ListView) music.findViewById(R.id.audioListView)).getChildAt(0).performClick();
        assertTrue(Phone.waitFor(() -> music.mediaPlayer != null, 10000));
        music.findViewById(R.id.btn_save).performClick();
        // The dialog closing marks the end of the failed attempt, and only then is the toast
        // checked.
        assertTrue(Phone.waitFor(() -> !music.progressDialog.isShowing(), 30000));
        assertEquals("Failed, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(music.isFinishing());

        // back: the closed screen's position ticks stop
        music.findViewById(R.id.btn_back).performClick();
        Phone.returnResult(save, music, music.getIntent());
        Phone.idleFor(200);
        // hasMessages(0) and hasCallbacks(tickRunnable) cover both ways a tick could still be
        // queued; idling 200 ms first gives any stray tick time to show.
        assertFalse(music.playbackHandler.hasMessages(0) || music.playbackHandler.hasCallbacks(music.playbackHandler.tickRunnable));
    }
}
