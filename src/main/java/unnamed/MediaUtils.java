/*
 * Reads a media item's duration in ms from its metadata.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

public class MediaUtils {

    /** The media's duration in ms, 0 when it cannot be read. */
    public static long getDuration(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A missing duration makes parseLong throw NumberFormatException, which is a
            // RuntimeException, so that case also returns 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            Log.e("MediaUtils", "getDuration: " + uri, e);
            return 0;
        } finally {
            // Release runs on every path and its own failure is swallowed, so it cannot replace
            // the returned value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
