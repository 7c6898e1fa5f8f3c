// Stands in for the device's media store (the "media" content provider), which Robolectric lacks.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Image rows live in an in-memory table; each row's file is its _data path, which the stand-in
 * fills from RELATIVE_PATH and DISPLAY_NAME under the external storage when the caller gives none,
 * along with the bucket columns and date_added. Rows are read by query and their files through
 * openFile, for reading and writing.
 */
public class MediaProviderStub extends ContentProvider {
    // One phone at a time: a new stand-in closes the table of the one before.
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db != null) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, _size INTEGER, width INTEGER, height INTEGER,"
                + " orientation INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            String relative = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            path = new File(new File(Environment.getExternalStorageDirectory(), relative == null ? Environment.DIRECTORY_PICTURES : relative),
                    row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath();
            row.put(MediaStore.MediaColumns.DATA, path);
        }
        File folder = new File(path).getParentFile();
        row.put(MediaStore.Images.Media.BUCKET_ID, folder.getPath().toLowerCase().hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow("images", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection); // no thumbnails are made: readers fall back to the image
        }
        String id = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(id)) {
            selection = TextUtils.isEmpty(selection) ? "_id = " + id : "(" + selection + ") AND _id = " + id;
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = db.query("images", new String[]{MediaStore.MediaColumns.DATA}, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException("no media row " + uri);
            }
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type here; the device's media store answers with the row's type.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0; the device's media store removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0, where the media store updates the matching rows.
        return 0;
    }
}
