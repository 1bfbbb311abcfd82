/*
 * Stand-in for the video player library's media source: the Uri that the player plays and its duration.
 * It decodes nothing (the player is a renderer, not rebuilt here).
 */
package unnamed;

import android.net.Uri;

public class VideoProcessor {
    public final Uri uri;
    public final int duration;

    public VideoProcessor(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }
}
