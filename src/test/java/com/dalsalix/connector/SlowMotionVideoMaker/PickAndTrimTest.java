/*
 * Covers the video picker and the trimmer it opens. The picker lists media store videos and, on a
 * tap, copies the chosen file to a fixed working path before starting the trimmer. The trimmer
 * cuts between its handles, or passes an untouched clip on, and starts the speed screen with the
 * result's path. The helpers wait at each step, because loading, copying and trimming finish
 * later.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_MyVideoActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoSpeedActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoTrimmerActivity;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_trimmervideo.SMV_videotrimview.SMV_K4LVideoTrimmerNew;
import com.dalsalix.connector.SlowMotionVideoMaker.SMV_utils.SMV_VideoSliceSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickAndTrimTest {

    private SMV_MyVideoActivity openPicker(boolean allowStorage) {
        SMV_MyVideoActivity picker = Phone.start(new Intent(RuntimeEnvironment.getApplication(), SMV_MyVideoActivity.class));
        // The picker asks for storage when it starts, so this answers that prompt; false drives
        // the refusal path.
        Phone.answerPermissions(picker, allowStorage);
        return picker;
    }

    private static GridView grid(SMV_MyVideoActivity picker) {
        return picker.findViewById(R.id.grid_view_image_select);
    }

    private SMV_VideoTrimmerActivity pick(SMV_MyVideoActivity picker, int cell) {
        // Waits until that cell exists, since the grid fills after start.
        assertTrue(Phone.waitFor(() -> grid(picker).getChildCount() > cell, 10000));
        grid(picker).performItemClick(grid(picker).getChildAt(cell), cell, cell);
        assertTrue(Phone.waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null, 10000));
        return Phone.next(picker);
    }

    private static File trimmerSavesTo(SMV_VideoTrimmerActivity trimmer) {
        // Trimming finishes later, so the speed screen is given up to 30 s to start.
        assertTrue(Phone.waitFor(() -> shadowOf(trimmer).peekNextStartedActivity() != null, 30000));
        Intent speed = shadowOf(trimmer).getNextStartedActivity();
        assertEquals(SMV_VideoSpeedActivity.class.getName(), speed.getComponent().getClassName());
        return new File(speed.getStringExtra("VideoPath"));
    }

    private static View button(SMV_VideoTrimmerActivity trimmer, String word) {
        ArrayList<View> found = new ArrayList<>();
        trimmer.findViewById(R.id.videotrimmer).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text contains the word; it fails with an index error when
        // there is none.
        return found.get(0);
    }

    @Test
    public void pickerListsTheMediaStoreNewestFirstAndATapCopiesTheVideoIntoTheTrimmer() {
        // Made in this order, so newer is added to the media store second.
        File older = Media.clip("older.mp4", 1, 160, 120);
        File newer = Media.clip("newer.mp4", 1, 160, 120);
        SMV_MyVideoActivity picker = openPicker(true);
        assertTrue(Phone.waitFor(() -> grid(picker).getChildCount() == 2, 10000));
        // Newest first: the clip added last heads the static list.
        assertEquals(newer.getPath(), SMV_MyVideoActivity.videoList.get(0).path);
        assertEquals(older.getPath(), SMV_MyVideoActivity.videoList.get(1).path);
        assertEquals("newer.mp4", ((TextView) ((ViewGroup) grid(picker).getChildAt(0)).getChildAt(1)).getText().toString());

        SMV_VideoTrimmerActivity trimmer = pick(picker, 1);
        // The tap copies the picked video to VideoMotion/Video/priview.mp4; the equal length shows
        // the older file was the one copied.
        File copy = new File(picker.getSubFolder(picker.getAppFolder("VideoMotion"), "Video"), "priview.mp4");
        assertEquals(older.length(), copy.length());
        assertEquals(copy.getPath(), trimmer.videoPath);

        // a video gone from the phone since the grid showed opens no trimmer (not the last copy either)
        assertTrue(newer.delete());
        // Finds the deleted video's cell by its path in the list, not by a fixed position.
        int gone = SMV_MyVideoActivity.videoList.stream().map(video -> video.path).collect(Collectors.toList()).indexOf(newer.getPath());
        grid(picker).performItemClick(grid(picker).getChildAt(gone), gone, gone);
        assertTrue(Phone.waitFor(() -> "Failed, please try again".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(picker).peekNextStartedActivity());
    }

    @Test
    public void refusedStoragePermissionHidesTheGrid() {
        Media.clip("clip.mp4", 1, 160, 120);
        SMV_MyVideoActivity picker = openPicker(false);
        // Refusal hides the grid, and no cells are built even though a clip exists.
        assertEquals(View.INVISIBLE, grid(picker).getVisibility());
        assertEquals(0, grid(picker).getChildCount());
    }

    @Test
    public void trimmerCutsTheSliceBetweenTheHandlesPassesAnUntouchedSmallClipOnAndCancelsBack() {
        Media.clip("five.mp4", 5, 320, 240);
        SMV_VideoTrimmerActivity trimmer = pick(openPicker(true), 0);
        // The slice bar is the trimmer view's second child.
        SMV_VideoSliceSeekBar bar = (SMV_VideoSliceSeekBar) ((SMV_K4LVideoTrimmerNew) trimmer.findViewById(R.id.videotrimmer)).getChildAt(1);
        assertEquals(5000, bar.getRightProgress(), 100);
        Touch.drag(bar, Touch.xOf(bar, 0, bar.getRightProgress()), Touch.xOf(bar, 1000, bar.getRightProgress()));
        // Moves the right handle from its end to 3000 ms, leaving a slice from 1000 to 3000 ms.
        Touch.drag(bar, Touch.xOf(bar, bar.getRightProgress(), bar.getRightProgress()), Touch.xOf(bar, 3000, bar.getRightProgress()));
        button(trimmer, "Save").performClick();
        File trimmed = trimmerSavesTo(trimmer);
        assertTrue(trimmed.getName().startsWith("TRIM_"));
        // 3000 - 1000 = 2000 ms, within 150 ms.
        assertEquals(2000, Media.durationMs(trimmed), 150);
        // The trimmed file reports a width of 480 px, though the source is 320 px wide.
        assertEquals("480", Media.metadata(trimmed, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

        SMV_VideoTrimmerActivity untouched = pick(openPicker(true), 0);
        button(untouched, "Save").performClick();
        // Saving with both handles untouched starts the speed screen on the same file, with no
        // TRIM_ copy.
        assertEquals(untouched.videoPath, trimmerSavesTo(untouched).getPath());

        SMV_VideoTrimmerActivity cancelled = pick(openPicker(true), 0);
        button(cancelled, "Cancel").performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).peekNextStartedActivity());
    }
}
