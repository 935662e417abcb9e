package centric.noteefied.com.centric.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's media store provider, which the host (Robolectric) lacks: an inserted
 * picture row gets a file in the cache directory, whose path the row's DATA column gives back, so
 * that the camera (the run, standing in for the device's camera app) can write the picture there.
 * The tests register it under MediaStore's authority, as the platform would.
 */
public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, File> rows = new HashMap<>();
    private long next = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = next++;
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        rows.put(id, new File(dir, id + ".jpg"));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        File file = rows.get(ContentUris.parseId(uri));
        if (file != null)
            cursor.addRow(new Object[]{ContentUris.parseId(uri), file.getAbsolutePath()});
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
