/*
 * Exposes one SQLite table through a ContentProvider: a URI must match the table path in checkUri,
 * then query, insert and delete go straight to the table with the caller's selection, and each
 * insert or delete notifies observers of that URI. The helper is made in onCreate and opens the
 * database only on first access.
 */
package com.samsung.android.drabefen.acms.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

/**
 * The package names whose screens may be sent to the head unit: certified apps and the system
 * packages AppEntryInterface seeds. One table with one column, pkgname, at the path pkgname.
 */
public class AcmsPkgNameProvide extends ContentProvider {

    public static final String TAG = "AcmsPkgNameProvide";

    public static final String AUTHORITY = "com.samsung.drabefen.acms.pkgnames";

    public static final String TABLE_NAME = "pkgname";

    public static final Uri CONTENT_URI_PKGNAMES = Uri.parse("content://" + AUTHORITY + "/"
            + TABLE_NAME);

    public static final int PKGNAMES = 1;

    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the table path itself is registered, so a URI with an appended row id, such as the
        // one insert returns, fails checkUri.
        sUriMatcher.addURI(AUTHORITY, TABLE_NAME, PKGNAMES);
    }

    public SQLiteOpenHelper mDbHelper;

    /** Database "acmspkgnames", version 1: table pkgname (pkgname text unique not null). */
    private static class PkgNameDbHelper extends SQLiteOpenHelper {

        PkgNameDbHelper(Context context) {
            // Raising the version runs onUpgrade, which is empty, so the existing table is kept as
            // it is.
            super(context, "acmspkgnames", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The unique constraint makes a second insert of the same name fail.
            db.execSQL("create table if not exists " + TABLE_NAME
                    + " ( pkgname text unique not null )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        }
    }

    @Override
    public boolean onCreate() {
        mDbHelper = new PkgNameDbHelper(getContext());
        return true;
    }

    private void checkUri(Uri uri) {
        if (sUriMatcher.match(uri) != PKGNAMES) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        checkUri(uri);
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Lets the notifyChange calls in insert and delete reach observers of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        long id = mDbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate name; observers are
        // then not notified.
        if (id == -1) {
            AcmsLog.w(TAG, "insert failed: " + values);
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);
        int rows = mDbHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    /** The only column is the name itself, so rows are inserted and deleted, never updated. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The URI is not checked and 0 rows are always reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
