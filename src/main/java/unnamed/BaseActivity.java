/*
 * Gives every screen shared helpers: the title typeface, folders made on demand under external
 * storage, deletion of working files, release of a metadata retriever, listing of asset folders,
 * handing new files to the media scanner, and reading the media store's songs. None of them keeps
 * state; each works only from its arguments and the context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every screen's base: the app's typeface, its folders on external storage and its working files. */
public class BaseActivity extends Activity {

    /** No font file is named for the titles, so they use the system's bold sans serif. */
    public Typeface getAppTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    /** The app's folder of that name on external storage, made when missing. */
    public File getAppFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // The result of mkdirs is ignored, so an existing folder and a failed make both return the
        // same File.
        folder.mkdirs();
        return folder;
    }

    /** The path of a sub folder, made when missing. */
    public String getSubFolder(File parent, String name) {
        File folder = new File(parent, name);
        folder.mkdirs();
        return folder.getPath();
    }

    /** Deletes a working file; a null path is left alone. */
    public void deleteTempFile(String path) {
        // Logs only when the delete succeeds; a missing file is passed over without a log.
        if (path != null && new File(path).delete()) {
            Log.d("BaseActivity", "deleted " + path);
        }
    }

    /** Frees a metadata retriever's native resources; a failure to do so is only logged. */
    public void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e("BaseActivity", "releaseRetriever", e);
        }
    }

    /** The files of an assets folder. */
    public List<String> listAssetFiles(String folder) {
        try {
            // An IOException gives an empty list, so callers always get a list.
            return Arrays.asList(getAssets().list(folder));
        } catch (IOException e) {
            Log.e("BaseActivity", "listAssetFiles: " + folder, e);
            return new ArrayList<>();
        }
    }

    /** Hands the file to the media scanner, so that the gallery shows it. */
    public void scanFile(Context context, File file) {
        // No MIME types and no completion callback are passed, so nothing here learns when the
        // scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /** The songs of the phone's media store, by title. */
    public static ArrayList<Song> loadSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        // This column order fixes the indexes 0, 1 and 2 that are read below.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
        }
        cursor.close();
        return songs;
    }
}
