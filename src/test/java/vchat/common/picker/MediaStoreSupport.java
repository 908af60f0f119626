package vchat.common.picker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/**
 * The device's media store (authority "media"), which Robolectric does not have: one files table
 * that the pickers' queries (selection, arguments, order and limit) run against.
 */
public final class MediaStoreSupport extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers an empty media store for this test. */
    public static MediaStoreSupport install() {
        return Robolectric.setupContentProvider(MediaStoreSupport.class, "media");
    }

    /** A JPEG photo written to external storage under DCIM/Camera and listed in the store; its path. */
    public String addPhoto(String name, int color, long modified) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put("mime_type", "image/jpeg");
        row.put("_data", file.getAbsolutePath());
        row.put("media_type", 1);
        row.put("date_modified", modified);
        db.insert("files", null, row);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, mime_type TEXT, _data TEXT, duration INTEGER,"
                + " media_type INTEGER, date_added INTEGER, date_modified INTEGER, _display_name TEXT, title TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
