/*
 * Draws a line with nine dots spaced evenly between paddings of half the height, and a thumb. The
 * thumb sits on the current step or, during a touch, follows the finger clamped to the line. Only
 * the lift snaps the thumb to the nearest step, stores that step and reports it; down and move
 * just redraw.
 */
package com.dalsalix.connector.SlowMotionVideoMaker.SMV_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The speed slider: nine steps (0 to 8) marked on a line, starting at step 4 (normal speed). A tap or drag
 * moves the thumb; where it lands, the nearest step is chosen and reported.
 */
public class SMV_RangeSeekbar extends View {
    public interface OnSlideListener {
        void onSlide(int index);
    }

    private static final int STEPS = 9;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSlideListener onSlideListener;
    /**
     * The current step, 0..8, starting in the middle.
     */
    private int index = 4;
    /**
     * -1 means no touch is in progress, so the thumb is drawn at its step.
     */
    private float thumbX = -1;

    public SMV_RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(4);
        thumbPaint.setColor(0xFF1E88E5);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    private float padding() {
        return getHeight() / 2f;
    }

    private float stepX(int step) {
        // E.g. with width 420 and height 20, step 4 lies at 10 + 4 × 400 / 8 = 210.
        return padding() + step * (getWidth() - 2 * padding()) / (STEPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(stepX(0), y, stepX(STEPS - 1), y, linePaint);
        for (int step = 0; step < STEPS; step++) {
            canvas.drawCircle(stepX(step), y, 6, linePaint);
        }
        canvas.drawCircle(thumbX < 0 ? stepX(index) : thumbX, y, getHeight() / 4f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to the line, so the index worked out below stays within 0..8.
        float x = Math.max(stepX(0), Math.min(event.getX(), stepX(STEPS - 1)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                thumbX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                thumbX = -1;
                // Finds the nearest step by rounding; with the spacing above, x 235 gives (235 −
                // 10) / 50 = 4.5, which rounds to 5.
                index = Math.round((x - stepX(0)) / (stepX(1) - stepX(0)));
                invalidate();
                if (onSlideListener != null) {
                    onSlideListener.onSlide(index);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
