/*
 * Stores and reads one set of three OCSP timing values (query period, drive grace period, base
 * grace period) through the content resolver at AcmsDbProvider's OCSP table URI. A lazily created
 * shared instance holds the Context that every call uses. getOcspresponseEntry copies the first
 * row into an OcspResponseEntry. It falls back to a default entry when the context, the cursor or
 * any row is missing. insertOCSPResponse first calls updateOCSPResponse and adds a row only when
 * that reports no existing row, so repeated writes overwrite the stored values instead of adding
 * rows. cleanUp drops the shared instance, so the next getter call builds a new one from the
 * Context passed then.
 */
package com.samsung.android.drabefen.acms.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

public class OcspResponseEntryInterface {

    public static final String TAG = "AcmsOcspResponseEntryInterface";

    /**
     * Shared instance, created by the first getOcspResponseEntryInterface call and reset to null
     * by cleanUp.
     */
    public static OcspResponseEntryInterface sOcspResponseEntryInterface = null;

    public Context mContext;

    public OcspResponseEntryInterface(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is kept; the context passed on later calls is ignored while
     * the shared instance exists.
     */
    public static OcspResponseEntryInterface getOcspResponseEntryInterface(Context context) {
        if (sOcspResponseEntryInterface == null) {
            sOcspResponseEntryInterface = new OcspResponseEntryInterface(context);
        }
        return sOcspResponseEntryInterface;
    }

    /**
     * Clears only the static reference; instances already handed out keep working with their own
     * context.
     */
    public void cleanUp() {
        sOcspResponseEntryInterface = null;
    }

    /**
     * Returns a new OcspResponseEntry, never null; when there is no context, no cursor or an empty
     * table, the entry keeps whatever defaults its constructor sets.
     */
    public OcspResponseEntry getOcspresponseEntry() {
        Cursor cursor = null;
        OcspResponseEntry ocspEntry = new OcspResponseEntry();

        if (mContext == null) {
            AcmsLog.e(TAG, "getOcspresponseEntry: context is NULL");
            return ocspEntry;
        }
        ContentResolver mContentResolver = mContext.getContentResolver();

        // The projection is ALL_COLUMNS, so the cursor holds exactly the three period columns
        // looked up below.
        cursor = mContentResolver.query(AcmsDbProvider.CONTENT_URI_OF_OCSP_RESPONSE_TABLE,
                OCSPResponsePeriod.ALL_COLUMNS, null, null, null);

        if (cursor == null) {
            AcmsLog.e(TAG, "getOcspresponseEntry: cursor is NULL");
            return ocspEntry;
        }

        if (cursor.getCount() == 0) {
            AcmsLog.e(TAG, "getOcspresponseEntry: cursor count is 0");
            cursor.close();
            return ocspEntry;
        }

        // Only the first row is read; if the table ever held several rows, the rest would be
        // ignored here.
        cursor.moveToFirst();

        final long queryPeriod =
                cursor.getLong(cursor.getColumnIndex(OCSPResponsePeriod.QUERY_PERIOD));
        final long driveGracePeriod =
                cursor.getLong(cursor.getColumnIndex(OCSPResponsePeriod.DRIVE_GRACE_PERIOD));
        final long baseGracePeriod =
                cursor.getLong(cursor.getColumnIndex(OCSPResponsePeriod.BASE_GRACE_PERIOD));

        // The three values are copied in the same order they were read, each to its matching
        // setter.
        ocspEntry.setQueryTimeperiod(queryPeriod);
        ocspEntry.setDriveGraceTimeperiod(driveGracePeriod);
        ocspEntry.setBaseGraceTimeperiod(baseGracePeriod);

        cursor.close();
        return ocspEntry;
    }

    /**
     * Returns true whenever the context is set, whichever path ran; the insert's returned Uri is
     * not inspected.
     */
    public boolean insertOCSPResponse(OcspResponseEntry ocspEntry) {
        if (mContext == null) {
            AcmsLog.e(TAG, "insertOCSPResponse: context is NULL");
            return false;
        }

        ContentValues values = new ContentValues();
        ContentResolver mContentResolver = mContext.getContentResolver();
        AcmsLog.d(TAG, "insertOCSP Response : enter");

        // updateOCSPResponse returns false for a null cursor or an empty table, which is the case
        // that falls through to a fresh insert.
        if (!updateOCSPResponse(ocspEntry)) {
            AcmsLog.i(TAG, "insertOCSP Response : Response not present, hence inserting");

            values.put(OCSPResponsePeriod.QUERY_PERIOD, ocspEntry.getQueryTimeperiod());
            values.put(OCSPResponsePeriod.DRIVE_GRACE_PERIOD, ocspEntry.getDriveGraceTimeperiod());
            values.put(OCSPResponsePeriod.BASE_GRACE_PERIOD, ocspEntry.getBaseGraceTimeperiod());

            mContentResolver
                    .insert(AcmsDbProvider.CONTENT_URI_OF_OCSP_RESPONSE_TABLE, values);
        }

        return true;
    }

    public boolean updateOCSPResponse(OcspResponseEntry ocspEntry) {
        if (mContext == null) {
            AcmsLog.e(TAG, "updateOCSPResponse: context is NULL");
            return false;
        }

        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mContext.getContentResolver();

        // This query only checks whether any row exists; its columns are never read.
        final Cursor cursor = contentResolver
                .query(AcmsDbProvider.CONTENT_URI_OF_OCSP_RESPONSE_TABLE, null, null, null, null);

        if (cursor == null) {
            AcmsLog.e(TAG, "updateOCSPResponse: cursor is NULL");
            return false;
        }

        // An empty table reports false so that insertOCSPResponse knows to insert instead of
        // update.
        if (cursor.getCount() <= 0) {
            AcmsLog.e(TAG, "No entry found in OCSP Response Table");
            cursor.close();
            return false;
        }

        AcmsLog.i(TAG, "updateOCSPResponse :  already present, hence updating");
        values.put(OCSPResponsePeriod.QUERY_PERIOD, ocspEntry.getQueryTimeperiod());
        values.put(OCSPResponsePeriod.DRIVE_GRACE_PERIOD, ocspEntry.getDriveGraceTimeperiod());
        values.put(OCSPResponsePeriod.BASE_GRACE_PERIOD,
                ocspEntry.getBaseGraceTimeperiod());

        // A null selection updates every row in the table; the logged count is however many rows
        // existed.
        int updatedRow = contentResolver.update(
                AcmsDbProvider.CONTENT_URI_OF_OCSP_RESPONSE_TABLE,
                values,
                null, null);

        AcmsLog.i(TAG, "Updated " + updatedRow + " Row in OCSP Response table");
        cursor.close();
        return true;

    }

    /**
     * Column names shared by the query projection and the ContentValues keys; TABLE_NAME and
     * BaseColumns are not used by the methods above.
     */
    public static final class OCSPResponsePeriod implements BaseColumns {
        public static final String TABLE_NAME = "ocspPeriod";

        public static final String QUERY_PERIOD = "queryPeriod";
        public static final String DRIVE_GRACE_PERIOD = "driveGracePeriod";
        public static final String BASE_GRACE_PERIOD = "baseGracePeriod";

        /**
         * Projection order used by getOcspresponseEntry; values are fetched by column name, so the
         * order here does not affect which field gets which value.
         */
        public static final String[] ALL_COLUMNS = {QUERY_PERIOD, DRIVE_GRACE_PERIOD,
            BASE_GRACE_PERIOD};
    }
}
