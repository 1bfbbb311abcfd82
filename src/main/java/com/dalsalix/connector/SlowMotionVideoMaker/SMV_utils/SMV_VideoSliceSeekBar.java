/*
 * Draws a horizontal bar mapped onto 0..maxValue, with a padding of half the view's height at each
 * end. On it sit a highlighted span between the two handles and, while playingProgress is
 * non-negative, a vertical marker. Touch-down picks the handle nearer the finger, the left one on
 * a tie. Every move and the lift set that handle through the same clamping setters the owner uses,
 * then report both values. The setters keep 0 ≤ left ≤ right, and setSliceBlocked makes the bar
 * ignore touches.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over 0..max with two handles that mark the chosen slice, and a marker for the playing position.
 * A drag moves the nearer handle (the left one never passes the right one) and reports both values.
 */
public class SMV_VideoSliceSeekBar extends View {
    public interface SeekBarChangeListener {
        void onSeekBarValueChanged(int leftProgress, int rightProgress);
    }

    private final Paint barPaint = new Paint();
    private final Paint slicePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint();
    private SeekBarChangeListener listener;
    /**
     * Starts at 100 with the right handle also at 100, so a bar that was never set shows the full
     * span.
     */
    private int maxValue = 100;
    private int leftProgress;
    private int rightProgress = 100;
    /**
     * -1 hides the playing marker; stopPlayingProgress sets it back to -1.
     */
    private int playingProgress = -1;
    private boolean sliceBlocked;
    /**
     * Chosen at ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingLeft;

    public SMV_VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.GRAY);
        slicePaint.setColor(0xFF1E88E5);
        handlePaint.setColor(Color.WHITE);
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(3);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        // At least 1, so toX and toValue never divide by zero.
        this.maxValue = Math.max(1, maxValue);
        // Pulls the handles inside the new range, right first so that left can then be capped by
        // it; e.g. max 50 with handles at 20..80 gives 20..50.
        rightProgress = Math.min(rightProgress, this.maxValue);
        leftProgress = Math.min(leftProgress, rightProgress);
        invalidate();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int progress) {
        // Clamped to 0..rightProgress, e.g. 120 with the right handle at 90 gives 90.
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        invalidate();
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setRightProgress(int progress) {
        // Not capped here: the maximum may be set after the handles.
        rightProgress = Math.max(leftProgress, progress);
        invalidate();
    }

    public void setPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void stopPlayingProgress() {
        playingProgress = -1;
        invalidate();
    }

    /** A blocked slice keeps its handles where they are. */
    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
    }

    private float padding() {
        // Half the height, so a handle circle (radius 0.8 of this) centred on either end stays
        // inside the view.
        return getHeight() / 2f;
    }

    private float toX(int value) {
        // Maps the value linearly across the width minus both paddings; e.g. width 500, height 40
        // and max 1000 put value 500 at 20 + 460 × 0.5 = 250.
        return padding() + (getWidth() - 2 * padding()) * value / (float) maxValue;
    }

    private int toValue(float x) {
        float fraction = (x - padding()) / (getWidth() - 2 * padding());
        // Inverse of toX, with the fraction clamped to 0..1 so a touch past either end gives 0 or
        // maxValue.
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar and the slice fill the middle third of the height.
        float top = getHeight() / 3f;
        float bottom = getHeight() * 2 / 3f;
        canvas.drawRect(toX(0), top, toX(maxValue), bottom, barPaint);
        canvas.drawRect(toX(leftProgress), top, toX(rightProgress), bottom, slicePaint);
        canvas.drawCircle(toX(leftProgress), getHeight() / 2f, padding() * 0.8f, handlePaint);
        canvas.drawCircle(toX(rightProgress), getHeight() / 2f, padding() * 0.8f, handlePaint);
        if (playingProgress >= 0) {
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            // Returning false passes the touch on, and the handles stay where they are.
            return false;
        }
        int value = toValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is found by value; e.g. with handles at 100 and 500, a touch
                // at 250 is 150 from the left and 250 from the right, so the left handle is
                // dragged.
                draggingLeft = Math.abs(value - leftProgress) <= Math.abs(value - rightProgress);
                return true;
            case MotionEvent.ACTION_MOVE:
            // ACTION_UP also sets the handle, so lifting at a new spot counts as the last move.
            case MotionEvent.ACTION_UP:
                if (draggingLeft) {
                    setLeftProgress(value);
                } else {
                    setRightProgress(value);
                }
                if (listener != null) {
                    // Reports both values after clamping, so the listener sees the handle where it
                    // actually stopped.
                    listener.onSeekBarValueChanged(leftProgress, rightProgress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
