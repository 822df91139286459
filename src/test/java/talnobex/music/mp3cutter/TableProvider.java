package talnobex.music.mp3cutter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The platform's stand-in for a test: Robolectric has no MediaStore or Contacts provider, so a
 * test registers this one for that authority. It keeps one SQLite table with the columns the test
 * names (plus _id); a URI ending in a number is that row, and a row's file is kept in a temp file.
 */
public class TableProvider extends ContentProvider {
    SQLiteDatabase db;

    public static TableProvider install(String authority, String... columns) {
        TableProvider provider = Robolectric.setupContentProvider(TableProvider.class, authority);
        // A null path gives an in-memory database, so each install starts empty.
        provider.db = SQLiteDatabase.create(null);
        // Columns carry no type, so any value the app puts is stored as given.
        provider.db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + String.join(", ", columns) + ")");
        return provider;
    }

    private static String rowSelection(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+"))
            return selection;
        // The caller's selection goes in parentheses so an OR in it cannot widen the match past
        // the one row, e.g. "_id = 7 AND (a = 1 OR b = 2)". A last segment that is not a number
        // means the whole table.
        return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("t", projection, rowSelection(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // As the platform's provider does, an empty insert still makes a new row.
        return ContentUris.withAppendedId(uri, db.insert("t", "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // SQLiteDatabase.update throws on empty values, so an empty update counts as no rows
        // changed.
        return values.size() == 0 ? 0 : db.update("t", values, rowSelection(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("t", rowSelection(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The file behind a row, as written through openOutputStream. */
    public static File rowFile(Uri uri) {
        // Kept under the temp directory by authority and id, so a file can outlive the run and
        // meet the same id later.
        return new File(System.getProperty("java.io.tmpdir"), "row-" + uri.getAuthority() + "-" + uri.getLastPathSegment());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opening for reading a row never written throws FileNotFoundException.
        return ParcelFileDescriptor.open(rowFile(uri), ParcelFileDescriptor.parseMode(mode));
    }
}
