/*
 * Asks for storage access before showing videos, and turns a picked file path into a media store
 * Uri that opens the trimmer. refreshContent either reloads at once or requests both storage
 * permissions. The answer arrives in onRequestPermissionsResult, which calls one of the two
 * abstract hooks that subclasses fill in. onVideoChosen looks up or inserts the file's media store
 * row and passes that row's Uri to the trimmer as its data.
 */
package unnamed;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalsalix.connector.SlowMotionVideoMaker.SMV_activity.SMV_VideoTrimmerActivity;

/** The video picker's base: the storage permission flow and the picked file's content Uri. */
public abstract class ToolbarActivity extends BaseActivity {
    private static final int STORAGE_REQUEST = 1;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Shows the videos; called once the storage permission is granted. */
    public abstract void requestReload();

    /** Hides the videos when the permission is refused. */
    public abstract void hideViews();

    public void refreshContent() {
        // Only the read permission is checked here, though both are requested below.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            requestReload();
        } else {
            requestPermissions(STORAGE, STORAGE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != STORAGE_REQUEST) {
            return;
        }
        // grantResults[0] answers READ_EXTERNAL_STORAGE, the first entry of STORAGE; an empty
        // array counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestReload();
        } else {
            hideViews();
        }
    }

    /** The media store's content Uri of the file, its row added when missing. */
    public Uri toContentUri(String path) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Matches on the DATA column, which holds the file's path, and fetches only the row id.
        Cursor cursor = getContentResolver().query(videos, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Appends the id to the collection Uri, so id 42 gives EXTERNAL_CONTENT_URI
                    // plus "/42".
                    return Uri.withAppendedPath(videos, String.valueOf(cursor.getLong(0)));
                }
            } finally {
                cursor.close();
            }
        }
        // Reached when the query returned null or no row: a new row is inserted with the path and
        // an mp4 MIME type, and insert's Uri, which may be null, is returned.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return getContentResolver().insert(videos, values);
    }

    /** Opens the trimmer on the video. */
    public void onVideoChosen(String path) {
        Intent intent = new Intent(this, SMV_VideoTrimmerActivity.class);
        intent.setData(toContentUri(path));
        startActivity(intent);
    }
}
