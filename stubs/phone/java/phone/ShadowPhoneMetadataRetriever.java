/*
 * Host stand-in (the phone under Robolectric): MediaMetadataRetriever that reads the real file's width,
 * height, duration and rotation with ffprobe and its frames with ffmpeg, where Robolectric answers null.
 */
package phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowPhoneMetadataRetriever {
    private String path;
    private Map<Integer, String> metadata;

    @Implementation
    protected void setDataSource(String path) {
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("no file " + path);
        }
        this.path = path;
        this.metadata = PhoneMedia.probe(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        try {
            setDataSource(PhoneMedia.pathOf(context, uri));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        return metadata == null ? null : metadata.get(keyCode);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return path == null ? null : PhoneMedia.frame(path, timeUs, 0, 0);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return getFrameAtTime(timeUs, option);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        return path == null ? null : PhoneMedia.frame(path, timeUs, dstWidth, dstHeight);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
                                          MediaMetadataRetriever.BitmapParams params) {
        return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        // Always null, even for files with cover art, which Android returns.
        return null;
    }
}
