/*
 * Stand-in for the video player library's source factory: reads the duration of the Uri's media off the main
 * thread and hands the source to the callback on the main thread; a missing source reaches onError.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class VideoProcessorFactory {

    public interface Callback {
        void onSuccess(VideoProcessor videoProcessor);

        void onError(Exception e);
    }

    public static VideoProcessor createProcessor(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no video source");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new IOException("not a video: " + uri);
            }
            return new VideoProcessor(uri, Integer.parseInt(duration));
        } catch (RuntimeException e) {
            throw new IOException("cannot read " + uri, e);
        } finally {
            retriever.release();
        }
    }

    public static void create(final Context context, final Uri uri, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final VideoProcessor processor = createProcessor(context, uri);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(processor);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
