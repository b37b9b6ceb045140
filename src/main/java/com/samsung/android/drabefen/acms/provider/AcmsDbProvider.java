/*
 * Routes content-resolver calls on four fixed URIs to same-named tables in the SQLite database
 * managed by AcmsDbProviderHelper. onCreate opens a writable and a readable handle once. Each
 * later call checks its handle, reopens it if it has been closed, and then switches on the matched
 * code to pick a table. Write calls notify observers on the request URI, and queries register that
 * same URI on the returned cursor. A failure to open the database makes a call return 0 or null
 * instead of throwing.
 */
package com.samsung.android.drabefen.acms.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

/**
 * Exposes four tables under one authority, each at a path equal to its table name. Paths carry no
 * row id, so callers pick rows only through selection and selectionArgs.
 */
public class AcmsDbProvider extends ContentProvider {

    /**
     * Match codes returned by sUriMatcher, and each selects one table in the switch statements
     * below. They must stay distinct from each other and from NO_MATCH (-1).
     */
    public static final int     CERTIFICATE        = 1;

    public static final int     DEV_ID_CERTIFICATE = 2;

    public static final int     ML_TIME            = 3;

    public static final int     OCSP_RESPONSE      = 4;

    public static final String  AUTHORITY          = "com.samsung.drabefen.acms.provider";

    public static final String  BASE_PATH          = "appcertdata";

    public static final String  BASE_PATH_OF_DEV_ID_CERT_TABLE = "appdevcertdata";

    public static final String  BASE_PATH_OF_MLTIME_TABLE = "mlConnectTimeTable";

    public static final String  BASE_PATH_OF_OCSP_RESPONSE_TABLE = "ocspPeriod";

    /**
     * Each URI ends in the path that the static block registers, so CONTENT_URI, whose path is
     * appcertdata, matches CERTIFICATE.
     */
    public static final Uri     CONTENT_URI        = Uri.parse("content://" + AUTHORITY + "/"
                                                           + BASE_PATH);

    public static final Uri     CONTENT_URI_OF_DEV_ID_CERT = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_OF_DEV_ID_CERT_TABLE);

    public static final Uri     CONTENT_URI_OF_MLTIME = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_OF_MLTIME_TABLE);

    public static final Uri     CONTENT_URI_OF_OCSP_RESPONSE_TABLE = Uri.parse("content://" + AUTHORITY
            + "/" + BASE_PATH_OF_OCSP_RESPONSE_TABLE);

    public static final String TAG                = "AcmsDbProvider";

    /**
     * Only the four exact base paths match. Anything else, including a path with an appended id,
     * maps to NO_MATCH (-1).
     */
    public static final UriMatcher sUriMatcher         = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Runs once at class load, so the matcher is filled before any provider method can call
        // match.
        sUriMatcher.addURI(AUTHORITY, BASE_PATH, CERTIFICATE);
        sUriMatcher.addURI(AUTHORITY, BASE_PATH_OF_DEV_ID_CERT_TABLE, DEV_ID_CERTIFICATE);
        sUriMatcher.addURI(AUTHORITY, BASE_PATH_OF_MLTIME_TABLE, ML_TIME);
        sUriMatcher.addURI(AUTHORITY, BASE_PATH_OF_OCSP_RESPONSE_TABLE, OCSP_RESPONSE);
    }

    /**
     * Created in onCreate and kept so that either handle can be reopened later when it is found
     * closed.
     */
    public AcmsDbProviderHelper mDbhelper;

    /**
     * Opened in onCreate and shared by delete, insert and update. getWritableDatabase is called
     * again only when isOpen reports this handle closed.
     */
    public SQLiteDatabase       mWritableDb           = null;

    /**
     * Read only by query. When it is closed, it is replaced with a writable handle, which also
     * serves reads.
     */
    public SQLiteDatabase       mReadableDb           = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sUriMatcher.match(uri);
        int rowAffected = 0;
        try {
            // If onCreate failed, this field is null. The NullPointerException catch then turns
            // the call into a 0 return instead of a crash.
            if (!mWritableDb.isOpen()) {
                // If reopening throws SQLiteException, the call returns 0 without touching any
                // table.
                mWritableDb = mDbhelper.getWritableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }

        switch (uriType) {
            case CERTIFICATE:
                // The table literals equal the matching BASE_PATH constants, so renaming a path
                // means changing the literal too. A null selection deletes every row in the table.
                rowAffected = mWritableDb.delete("appcertdata",
                        selection, selectionArgs);
                break;

            case DEV_ID_CERTIFICATE:
                rowAffected = mWritableDb.delete("appdevcertdata",
                        selection, selectionArgs);
                break;

            case ML_TIME:
                rowAffected = mWritableDb.delete("mlConnectTimeTable",
                        selection, selectionArgs);
                break;

            case OCSP_RESPONSE:
                rowAffected = mWritableDb.delete("ocspPeriod",
                        selection, selectionArgs);
                break;

            // Unknown URIs throw here, before notifyChange, so observers are only told about
            // changes to a matched table.
            default:
                throw new IllegalArgumentException("Unknown URI : " + uri);
        }
        // Fires even when no row was removed, for example when the selection matched nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowAffected;
    }


    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so callers get no MIME type from this provider.
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays -1 if insert fails, since SQLiteDatabase.insert reports failure as -1.
        long id = -1;
        int uriType = sUriMatcher.match(uri);
        // A null field from a failed onCreate is caught below and yields null rather than an
        // exception.
        try {
            if (!mWritableDb.isOpen()) {
                mWritableDb = mDbhelper.getWritableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        switch (uriType) {
            case CERTIFICATE:
                // A certificate row is rejected only when all four of these keys are absent or
                // null. Any one of them being present is enough to insert.
                if (!(values.get("maxRetry") == null
                        && values.get("show") == null
                        && values.get("isRevoked") == null && values
                        .get("isMemberApp") == null)) {
                    // The returned Uri holds only the base path and the row id, with no scheme or
                    // authority. If the insert fails, the id stays -1, observers are still
                    // notified, and the result is appcertdata/-1.
                    id = mWritableDb.insert("appcertdata", null,
                            values);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return Uri.parse(BASE_PATH + "/" + id);
                }
                AcmsLog
                        .w(TAG,
                                "Certificate is wrong!");
                return null;

            case DEV_ID_CERTIFICATE:
                // These three tables get no key check here. A constraint failure, such as a second
                // row for the same (devId, appId) pair, comes back from insert as -1.
                id = mWritableDb.insert("appdevcertdata", null,
                        values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse(BASE_PATH_OF_DEV_ID_CERT_TABLE + "/" + id);

            case ML_TIME:
                id = mWritableDb.insert("mlConnectTimeTable", null,
                        values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse(BASE_PATH_OF_MLTIME_TABLE + "/" + id);

            case OCSP_RESPONSE:
                id = mWritableDb.insert("ocspPeriod", null,
                        values);
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.parse(BASE_PATH_OF_OCSP_RESPONSE_TABLE + "/" + id);

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }


    @Override
    public boolean onCreate() {
        try {
            // getWritableDatabase creates or upgrades the schema on first use, so the writable
            // handle is opened before the readable one. A false return can leave later fields
            // null, which the other methods' NullPointerException catches absorb.
            mDbhelper = new AcmsDbProviderHelper(getContext());
            mWritableDb = mDbhelper.getWritableDatabase();
            mReadableDb = mDbhelper.getReadableDatabase();
        } catch (SQLiteException e) {

            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A new builder is made per call. setTables then limits projection, selection and
        // sortOrder to the one matched table.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = sUriMatcher.match(uri);
        try {
            if (!mReadableDb.isOpen()) {
                // The fallback uses the writable handle, which SQLite can also read from.
                mReadableDb = mDbhelper.getWritableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        // Unmatched URIs return this null cursor without setting a notification URI.
        Cursor cursor = null;
        switch (uriType) {
            case CERTIFICATE:
                queryBuilder.setTables("appcertdata");
                // groupBy and having are null, so rows come back ungrouped, in sortOrder or in the
                // database's default order.
                cursor = queryBuilder.query(mReadableDb, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case DEV_ID_CERTIFICATE:
                queryBuilder.setTables("appdevcertdata");
                cursor = queryBuilder.query(mReadableDb, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case ML_TIME:
                queryBuilder.setTables("mlConnectTimeTable");
                cursor = queryBuilder.query(mReadableDb, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            case OCSP_RESPONSE:
                queryBuilder.setTables("ocspPeriod");
                cursor = queryBuilder.query(mReadableDb, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

            default:
                return cursor;
        }
        // Ties the cursor to the same URI that delete, insert and update notify, so observers
        // re-query after a change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike delete, an unmatched URI here does not throw. It updates nothing and returns 0.
        int uriType = sUriMatcher.match(uri);
        // Stays 0 for an unmatched URI or a failed reopen.
        int rowsUpdated = 0;
        try {
            if (!mWritableDb.isOpen()) {
                mWritableDb = mDbhelper.getWritableDatabase();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
        switch (uriType) {
            case CERTIFICATE:
                rowsUpdated = mWritableDb.update("appcertdata",
                        values, selection, selectionArgs);
                // Observers are notified for every matched table, even when the selection changed
                // zero rows.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case DEV_ID_CERTIFICATE:
                rowsUpdated = mWritableDb.update("appdevcertdata",
                        values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case ML_TIME:
                rowsUpdated = mWritableDb.update("mlConnectTimeTable", values,
                        selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case OCSP_RESPONSE:
                rowsUpdated = mWritableDb.update("ocspPeriod", values,
                        selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            default:
                break;
        }
        // This is the count reported by SQLiteDatabase.update, that is, the number of rows the
        // selection matched and changed.
        return rowsUpdated;
    }
}
