/*
 * Simulates a finger in a view's own coordinates. Each gesture sends down, a midway move, a final
 * move and up straight to dispatchTouchEvent, all sharing one down time at half the view's height.
 * A tap is a drag of zero length. xOf turns a slider value into the x to touch.
 */
package com.dalsalix.connector.SlowMotionVideoMaker;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A person's finger on a view, in the view's own coordinates. */
final class Touch {
    private Touch() {
    }

    static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, fromX, y);
        send(view, down, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        send(view, down, MotionEvent.ACTION_MOVE, toX, y);
        send(view, down, MotionEvent.ACTION_UP, toX, y);
    }

    static void tap(View view, float x) {
        drag(view, x, x);
    }

    private static void send(View view, long down, int action, float x, float y) {
        // Each event is taken from MotionEvent's pool and recycled right after dispatch, so views
        // must not keep it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Where a value lies on a bar of 0..max that keeps half its height free at both ends. */
    static float xOf(View bar, float value, float max) {
        float padding = bar.getHeight() / 2f;
        // With a bar 400 wide and 40 high and max 8, value 2 lies at 20 + 360 * 2 / 8 = 110.
        return padding + (bar.getWidth() - 2 * padding) * value / max;
    }
}
