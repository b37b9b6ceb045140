/*
 * Maps four content paths onto the app database. table() turns a URI into a table expression, and
 * each CRUD method hands that expression straight to the writable database from AppDbHelper. The
 * caller's selection, arguments and values pass through unchanged. Which operations a path allows
 * depends on the path: appdata and EntityData allow all four, the join allows only query, and the
 * sequence path allows only delete. Any other combination throws IllegalArgumentException. getType
 * answers null for every URI.
 */
package com.samsung.android.drabefen.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The app database (AppDbHelper) as a provider: the appdata and EntityData tables, their join on
 * the package name (query only), and the AUTOINCREMENT sequence table (delete only, to restart
 * the app ids).
 */
public class AppDbProvider extends ContentProvider {

    public static final String AUTHORITY = "com.samsung.drabefen.appdb";

    public static final String PATH_APPENTITY_JOIN = "appentity";

    public static final String PATH_SEQUENCE = "sqlite_sequence";

    /**
     * The path of each of these URIs is the same segment registered with sUriMatcher below, so
     * they match APPDATA, ENTITYDATA, APPENTITY_JOIN and SEQUENCE in turn.
     */
    public static final Uri CONTENT_URI_APPDATA = Uri.parse("content://" + AUTHORITY + "/"
            + AppDbHelper.AppDbUtil.TABLE_NAME);

    public static final Uri CONTENT_URI_ENTITYDATA = Uri.parse("content://" + AUTHORITY + "/"
            + AppDbHelper.EntityTable.TABLE_NAME);

    public static final Uri CONTENT_URI_APPENTITY_JOIN = Uri.parse("content://" + AUTHORITY + "/"
            + PATH_APPENTITY_JOIN);

    public static final Uri CONTENT_DELETE_SEQ = Uri.parse("content://" + AUTHORITY + "/"
            + PATH_SEQUENCE);

    private static final int APPDATA = 1;
    private static final int ENTITYDATA = 2;
    private static final int APPENTITY_JOIN = 3;
    private static final int SEQUENCE = 4;

    /**
     * This is an inner join, so an appdata row with no EntityData row for the same package is left
     * out. An app with two entity rows appears twice.
     */
    private static final String JOIN_TABLES = AppDbHelper.AppDbUtil.TABLE_NAME + " JOIN "
            + AppDbHelper.EntityTable.TABLE_NAME + " ON " + AppDbHelper.AppDbUtil.TABLE_NAME + "."
            + AppDbHelper.AppDbUtil.COL_PACKAGENAME + " = " + AppDbHelper.EntityTable.TABLE_NAME
            + "." + AppDbHelper.EntityTable.COL_PKG_NAME;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY, AppDbHelper.AppDbUtil.TABLE_NAME, APPDATA);
        sUriMatcher.addURI(AUTHORITY, AppDbHelper.EntityTable.TABLE_NAME, ENTITYDATA);
        sUriMatcher.addURI(AUTHORITY, PATH_APPENTITY_JOIN, APPENTITY_JOIN);
        sUriMatcher.addURI(AUTHORITY, PATH_SEQUENCE, SEQUENCE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Each CRUD call fetches the writable database again; the provider caches nothing.
     */
    private SQLiteDatabase db() {
        return AppDbHelper.getInstance(getContext()).getWritableDatabase();
    }

    /** The table a path names; the join is read-only and the sequence table delete-only. */
    private String table(Uri uri, boolean forQuery, boolean forDelete) {
        // The flags come from the caller: query passes (true, false), insert and update pass
        // (false, false), and delete passes (false, true). The join and sequence cases only return
        // when their own flag is set.
        switch (sUriMatcher.match(uri)) {
            case APPDATA:
                return AppDbHelper.AppDbUtil.TABLE_NAME;
            case ENTITYDATA:
                return AppDbHelper.EntityTable.TABLE_NAME;
            case APPENTITY_JOIN:
                if (forQuery) {
                    return JOIN_TABLES;
                }
                break;
            case SEQUENCE:
                if (forDelete) {
                    return PATH_SEQUENCE;
                }
                break;
            default:
                break;
        }
        // Reached for unknown paths and for a path used by the wrong operation, e.g. delete on
        // appentity or insert on sqlite_sequence.
        throw new IllegalArgumentException("Unsupported uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // For the join, setTables gets the whole "appdata JOIN EntityData ON ..." expression as
        // the FROM clause.
        builder.setTables(table(uri, true, false));
        return builder.query(db(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = db().insert(table(uri, false, false), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI. Otherwise the row
        // id is appended, e.g. id 7 on .../appdata gives .../appdata/7.
        return (rowId == -1) ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(table(uri, false, false), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // On the sequence path this removes rows of sqlite_sequence, so the next AUTOINCREMENT id
        // of an emptied table starts again from 1. A null selection resets the counter of every
        // table.
        return db().delete(table(uri, false, true), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
