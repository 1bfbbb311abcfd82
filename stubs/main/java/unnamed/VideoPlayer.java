/*
 * Stand-in for the video player library's player: no decoding (a renderer is not rebuilt here). It keeps the
 * source, position, playing state and speed, the position advancing with the clock at that speed, and reports
 * prepared, seek and completion to the listeners.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class VideoPlayer {
    public interface OnPreparedListener {
        void onPrepared(VideoPlayer videoPlayer);
    }

    public interface OnErrorListener {
        boolean onError(VideoPlayer videoPlayer, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(VideoPlayer videoPlayer, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(VideoPlayer videoPlayer);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(VideoPlayer videoPlayer);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(VideoPlayer videoPlayer, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer videoPlayer);
    }

    private OnPreparedListener onPreparedListener;
    private OnSeekListener onSeekListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnCompletionListener onCompletionListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoProcessor source;
    private boolean prepared;
    private boolean playing;
    private float speed = 1f;
    private int position;
    private long startedAt;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = getDuration();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(VideoPlayer.this);
            }
        }
    };

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        onSeekListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setSource(VideoProcessor videoProcessor) {
        handler.removeCallbacksAndMessages(null);
        source = videoProcessor;
        prepared = false;
        playing = false;
        position = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(VideoPlayer.this);
                } else {
                    handlePrepared();
                }
            }
        });
    }

    /** Marks the source as ready; a start() that came before it takes effect now. */
    public void handlePrepared() {
        prepared = true;
        if (playing) {
            schedule();
        }
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            if (prepared) {
                schedule();
            }
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return source == null ? 0 : source.duration;
    }

    public int getCurrentPosition() {
        if (!playing || !prepared) {
            return position;
        }
        long played = (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return (int) Math.min(getDuration(), position + played);
    }

    public void seekTo(int msec) {
        if (onSeekListener != null) {
            onSeekListener.onSeek(this);
        }
        boolean wasPlaying = playing;
        pause();
        position = Math.max(0, Math.min(msec, getDuration()));
        if (wasPlaying) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(VideoPlayer.this);
                }
            }
        });
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        boolean wasPlaying = playing;
        pause();
        speed = playbackSpeed;
        if (wasPlaying) {
            start();
        }
    }

    private void schedule() {
        handler.removeCallbacks(completion);
        handler.postDelayed(completion, (long) ((getDuration() - position) / speed));
    }
}
