/*
 * Builds its children in code: a VideoView preview that takes the leftover height, a slice bar 40
 * dp tall, a hidden time label, and a row with Cancel and Save. initialize loads the video; when
 * the video is prepared, the slice bar spans min(duration, maxDuration) and playback starts, so
 * setMaxDuration only has effect if it is called before that moment. Dragging a handle seeks the
 * preview and refreshes the label. Save reports through the listener from setOnTrimVideoListener:
 * it sends either the chosen slice or, when no handle has moved since preparation, a request for
 * the whole clip.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_trimmervideo.SMV_videotrimview;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_utils.SMV_VideoSliceSeekBar;

import java.util.Locale;

import unnamed.OnTrimVideoListener;

/**
 * The trimmer: a preview of the video, a slice bar with start and end handles over its duration (capped by
 * the maximum duration), the chosen times, and Cancel and Save buttons that report to the OnTrimVideoListener.
 */
public class SMV_K4LVideoTrimmerNew extends LinearLayout {
    private final VideoView videoView;
    private final SMV_VideoSliceSeekBar sliceSeekBar;
    private final TextView informationView;
    private OnTrimVideoListener listener;
    /**
     * Caps the slice bar's length in ms; Integer.MAX_VALUE leaves the video's own duration in
     * force.
     */
    private int maxDuration = Integer.MAX_VALUE;
    /**
     * True once a handle has been dragged since the video was prepared; it picks which of the two
     * Save reports is sent.
     */
    private boolean handlesMoved;

    public SMV_K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        // Height 0 with weight 1 makes the preview take whatever height the bar, label and buttons
        // leave.
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        previewParams.gravity = Gravity.CENTER;
        addView(videoView, previewParams);
        sliceSeekBar = new SMV_VideoSliceSeekBar(context, null);
        // Converts 40 dp to pixels by the screen density, e.g. 40 × 2.0 = 80 px.
        addView(sliceSeekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * getResources().getDisplayMetrics().density)));
        informationView = new TextView(context);
        informationView.setTextColor(Color.WHITE);
        informationView.setGravity(Gravity.CENTER);
        informationView.setVisibility(GONE);
        addView(informationView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button save = new Button(context);
        save.setText("Save");
        buttons.addView(save, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        sliceSeekBar.setSeekBarChangeListener(new SMV_VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void onSeekBarValueChanged(int leftProgress, int rightProgress) {
                handlesMoved = true;
                // Seeks to the left handle even when it was the right one that moved, so the
                // preview always shows the start of the slice.
                videoView.seekTo(leftProgress);
                showInformation();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback stops before the listener hears of the cancel.
                videoView.stopPlayback();
                if (listener != null) {
                    listener.onCancelAction();
                }
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, Save does nothing and playback keeps running.
                if (listener == null) {
                    return;
                }
                videoView.pause();
                // Moved handles send onTrimStarted and then the slice in ms with save set to true;
                // untouched handles send only onTrimRequested.
                if (handlesMoved) {
                    listener.onTrimStarted();
                    listener.onPositionChanged(sliceSeekBar.getLeftProgress(), sliceSeekBar.getRightProgress(), true);
                } else {
                    listener.onTrimRequested();
                }
            }
        });
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        informationView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Loads the video; once it is prepared, the handles span it (at most the maximum duration). */
    public void initialize(Uri videoUri, Context context) {
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The bar's values are ms; e.g. a 90 000 ms clip with maxDuration 60 000 gives a
                // slice of 0..60 000.
                int length = Math.min(mediaPlayer.getDuration(), maxDuration);
                sliceSeekBar.setMaxValue(length);
                // setMaxValue has already pulled both handles within length, so this puts the
                // right handle exactly at length; the left handle then goes to 0.
                sliceSeekBar.setRightProgress(length);
                sliceSeekBar.setLeftProgress(0);
                // Cleared on every prepare, so for a newly loaded video Save means the whole clip
                // until the user drags a handle.
                handlesMoved = false;
                showInformation();
                videoView.start();
            }
        });
    }

    private void showInformation() {
        int start = sliceSeekBar.getLeftProgress();
        int end = sliceSeekBar.getRightProgress();
        // The label reads start - end (length), each in time()'s format.
        informationView.setText(String.format(Locale.US, "%s - %s (%s)", time(start), time(end), time(end - start)));
    }

    private static String time(int ms) {
        int seconds = ms / 1000;
        // Shows minutes, seconds and tenths, e.g. 75 430 ms is 75 s, giving 01:15.4.
        return String.format(Locale.US, "%02d:%02d.%d", seconds / 60, seconds % 60, ms % 1000 / 100);
    }
}
