/*
 * Host stand-in (the phone under Robolectric): MediaScannerConnection.scanFile adds each file to the phone's
 * media store (or finds its row) and calls back with its media Uri, where Robolectric only records the paths.
 */
package phone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

@Implements(MediaScannerConnection.class)
public class ShadowPhoneScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // Scans each path at once on the calling thread and posts the callback to the main looper;
        // Android scans in the background and calls back off the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        for (final String path : paths) {
            final Uri uri = scan(context, path);
            if (callback != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanCompleted(path, uri);
                    }
                });
            }
        }
    }

    static Uri scan(Context context, String path) {
        Map<Integer, String> metadata = PhoneMedia.probe(path);
        if (!metadata.containsKey(PhoneMedia.KEY_DURATION)) {
            return null;
        }
        Uri table = metadata.containsKey(PhoneMedia.KEY_WIDTH)
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{"_id"}, "_data=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(table, cursor.getString(0));
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("duration", Long.parseLong(metadata.get(PhoneMedia.KEY_DURATION)));
        // The mime type is fixed by the table and ignores both mimeTypes and the file's real
        // format.
        values.put("mime_type", table == MediaStore.Video.Media.EXTERNAL_CONTENT_URI ? "video/mp4" : "audio/mpeg");
        return context.getContentResolver().insert(table, values);
    }
}
