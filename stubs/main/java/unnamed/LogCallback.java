/*
 * Stand-in for the mobile FFmpeg library's log callback: receives FFmpeg's log lines (registered with
 * com.arthenica.mobileffmpeg.Config.enableLogCallback). By default a line goes to the Android log.
 */
package unnamed;

import android.util.Log;

public interface LogCallback {
    /**
     * The library's apply takes a LogMessage, not a String, and has no default body.
     */
    default void apply(String line) {
        Log.d("ffmpeg", line);
    }
}
