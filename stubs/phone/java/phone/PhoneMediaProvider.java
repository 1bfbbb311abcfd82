/*
 * Host stand-in (the phone under Robolectric): the phone's media store for the "media" authority, in place of
 * Robolectric's FakeMediaProvider (which refuses _data and ignores media types). Video and audio rows of
 * content://media/external/{video|audio}/media[/<id>]: query with selection and sort order, insert (filling
 * the name, title, size and date of the file, as the phone does), delete. Changes notify the table's Uri.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PhoneMediaProvider extends ContentProvider {
    /**
     * The phone's video and audio tables have more columns, such as width, height and artist; a
     * projection or selection that names one fails here.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " _size INTEGER, title TEXT, duration INTEGER, datetaken INTEGER, date_added INTEGER, mime_type TEXT)";
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE video " + COLUMNS);
        database.execSQL("CREATE TABLE audio " + COLUMNS);
        return true;
    }

    /** "video" or "audio" of content://media/external/<table>/media[/<id>]. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !(segments.get(1).equals("video") || segments.get(1).equals("audio"))) {
            throw new IllegalArgumentException("unknown media Uri " + uri);
        }
        return segments.get(1);
    }

    private static String rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 3 ? segments.get(3) : null;
    }

    private static String withRow(Uri uri, String selection) {
        if (rowId(uri) == null) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] withRowArgs(Uri uri, String[] selectionArgs) {
        if (rowId(uri) == null) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = rowId(uri);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database.query(table(uri), projection, withRow(uri, selection), withRowArgs(uri, selectionArgs), null, null,
                sortOrder == null ? "_id" : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        // The phone's store also scans the file for its duration and mime type; here those columns
        // hold only what the caller put in.
        if (path != null) {
            File file = new File(path);
            String name = file.getName();
            row.put("_display_name", name);
            row.put("_size", file.length());
            if (!row.containsKey("title")) {
                row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            }
        }
        row.put("date_added", System.currentTimeMillis() / 1000);
        long id = database.insert(table(uri), null, row);
        Uri tableUri = Uri.parse("content://media/external/" + table(uri) + "/media");
        getContext().getContentResolver().notifyChange(tableUri, null);
        return ContentUris.withAppendedId(tableUri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The phone's store also deletes the file behind each row; here the file stays.
        int count = database.delete(table(uri), withRow(uri, selection), withRowArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table(uri), values, withRow(uri, selection), withRowArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("video") ? "video/mp4" : "audio/mpeg";
    }
}
