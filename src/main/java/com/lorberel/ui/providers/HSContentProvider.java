/*
 * Serves the rows of one SQLite table through a single URI and opens the database helper once, in
 * onCreate. query and insert both reject any other URI and pass the caller's projection, selection
 * and values straight to the table. CONTENT_URI signals changes: query registers its cursors on
 * it, and a successful insert notifies it, so open cursors learn of new rows.
 */
package com.lorberel.ui.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lorberel.ui.database.HSDatabase;

/**
 * The hidden-service ports (table hs_data of HSDatabase: name, port, onion_port, ...) behind
 * CONTENT_URI. Only insert and query are used; update and delete are not supported.
 */
public class HSContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lorberel.ui.providers.hs";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/hs");

    private static final String TABLE = "hs_data";

    private HSDatabase database;

    @Override
    public boolean onCreate() {
        database = new HSDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        checkUri(uri);
        // Selection and sort order come from the caller unchanged, and no grouping or having
        // clause is applied.
        Cursor cursor = database.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    /** Returns the new row's uri, or null when the row could not be written. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        SQLiteDatabase db = database.getWritableDatabase();
        long id = db.insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure. Returning before notifyChange keeps
        // observers from being woken for a row that was never written.
        if (id == -1)
            return null;
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not supported");
    }

    private static void checkUri(Uri uri) {
        // Compares the whole URI exactly, so a row URI such as .../hs/5, the form insert returns,
        // is rejected here.
        if (!CONTENT_URI.equals(uri))
            throw new IllegalArgumentException("Unknown uri " + uri);
    }
}
