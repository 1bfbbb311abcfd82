/*
 * Host stand-in (the phone under Robolectric): android.widget.VideoView that prepares its source as a phone
 * does: once a source and an OnPreparedListener are set and the view is laid out, the listener gets a
 * MediaPlayer prepared on that source (real duration and size). Robolectric's VideoView never prepares.
 */
package phone;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class ShadowPhoneVideoView extends ShadowVideoView {
    @RealObject
    private VideoView realVideoView;
    private Uri source;
    private MediaPlayer.OnPreparedListener listener;
    private boolean preparing;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        source = Uri.parse(path);
        prepareLater();
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        source = uri;
        prepareLater();
    }

    @Implementation
    @Override
    protected void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        super.setOnPreparedListener(preparedListener);
        listener = preparedListener;
        prepareLater();
    }

    private void prepareLater() {
        if (source == null || listener == null || preparing) {
            return;
        }
        preparing = true;
        // View.post runs after the view's first layout when it is not yet attached.
        realVideoView.post(new Runnable() {
            @Override
            public void run() {
                preparing = false;
                // The listener gets a fresh player the view does not keep; Android passes the
                // view's own player.
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(realVideoView.getContext(), source);
                    player.prepare();
                } catch (Exception e) {
                    Log.e("PhoneVideoView", "cannot prepare " + source, e);
                    return;
                }
                setDuration(player.getDuration());
                listener.onPrepared(player);
            }
        });
    }
}
