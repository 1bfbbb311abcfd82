/*
 * Host stand-in (the phone under Robolectric): android.media.MediaPlayer on Robolectric's player state
 * machine, with the real file's duration and video size (ffprobe) and kept PlaybackParams, where Robolectric
 * throws on an unknown source, reports 0x0 and returns no PlaybackParams.
 */
package phone;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Map;

@Implements(MediaPlayer.class)
public class ShadowPhoneMediaPlayer extends ShadowMediaPlayer {
    private Map<Integer, String> metadata = Map.of();
    private PlaybackParams playbackParams = new PlaybackParams().setSpeed(1f);

    private void learn(DataSource dataSource, String path) throws IOException {
        metadata = PhoneMedia.probe(path);
        if (!metadata.containsKey(PhoneMedia.KEY_DURATION)) {
            throw new IOException("not media: " + path);
        }
        addMediaInfo(dataSource, new MediaInfo(Integer.parseInt(metadata.get(PhoneMedia.KEY_DURATION)), 0));
    }

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        learn(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        learn(DataSource.toDataSource(context, uri), PhoneMedia.pathOf(context, uri));
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return Integer.parseInt(metadata.getOrDefault(PhoneMedia.KEY_WIDTH, "0"));
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return Integer.parseInt(metadata.getOrDefault(PhoneMedia.KEY_HEIGHT, "0"));
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    /**
     * Only stores the params, and getPlaybackParams returns this same object; on Android, a
     * prepared player also starts at a non-zero speed and pauses at zero speed, but this stub
     * changes no playback state.
     */
    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
    }
}
