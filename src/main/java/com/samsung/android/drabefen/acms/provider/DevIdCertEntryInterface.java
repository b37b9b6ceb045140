package com.samsung.android.drabefen.acms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Interface class to insert/delete/modify DevIdCertEntry from/to database for developer certificate
 */
public class DevIdCertEntryInterface {

    public static final String TAG = "AcmsDevIdCertEntryInterface";

    public static DevIdCertEntryInterface sDevIdCertEntryInterface = null;

    public Context mContext;

    /**
     * Constructor used to initialize the application base context
     *
     * @param context the application's base context
     */
    public DevIdCertEntryInterface(Context context) {
        mContext = context;
    }

    /**
     * This method returns singleton instance of DevIdCertEntryInterface object
     * If the DevIdCertEntryInterface instance is not already created, first time singleton
     * instance will be created using the constructor
     *
     * @param context the application's base context
     *
     * @return instance of DevIdCertEntryInterface
     */
    public static DevIdCertEntryInterface getDevIdCertEntryInterface(Context context) {

        synchronized (DevIdCertEntryInterface.class) {
            if (sDevIdCertEntryInterface == null) {
                sDevIdCertEntryInterface = new DevIdCertEntryInterface(context);
            }
        }

        return sDevIdCertEntryInterface;
    }

    /**
     * This method performs clean up of the DevIdCertEntryInterface instance
     */
    public void cleanUp() {
        synchronized (DevIdCertEntryInterface.class) {
            sDevIdCertEntryInterface = null;
        }
    }

    /**
     * This method to delete certChain data from db
     *
     * @param Chain The DevIdCertEntry which should be removed from DB
     *
     * @return true on success, false on failure
     */
    public boolean deleteCertificate(DevIdCertEntry Chain) {
        if (mContext == null) {
            AcmsLog.i(TAG, "deleteCertificate : context is null");
            return false;
        }

        String devId = Chain.getDevId();
        String selection = DevIdCertData.APP_ID + "=? AND "
                + DevIdCertData.DEV_ID + "=?";
        String[] selectionArgs = {Chain.getAppId(), devId};
        int nDel = mContext.getContentResolver().delete(
                AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT,
                selection, selectionArgs);
        if (0 == nDel) {
            AcmsLog.e(TAG, "Entry " + devId + " not found in db");
        }
        return 0 != nDel;

    }

    /**
     * This method to delete appId data from db from Devid
     *
     * @param devId The devId which should be removed from DB
     *
     * @return true on success, false on failure
     */
    public boolean deleteCertificate(String devId) {
        String errMsg;
        if (mContext == null) {
            errMsg = "deleteCertificate : context is null";
        } else {

            String selection = DevIdCertData.DEV_ID + "=?";
            String[] selectionArgs = {devId};

            int nDel = mContext.getContentResolver().delete(
                    AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT,
                    selection, selectionArgs);

            // Check if any row was deleted
            if (0 != nDel) {
                AcmsLog.d(TAG, devId + " removed successfully from db");
                return true;
            } else {
                errMsg = devId + "Entry " + devId + " not found in db";
            }

        }

        AcmsLog.e(TAG, errMsg);
        return false;
    }

    /**
     * This method to fetch all appIds stored in the developer certificate table
     *
     * @return list of appIds, null if none are found or on failure
     */
    public List<String> getAllDevApps() {
        String errmsg = null;
        String appIds = null;
        List<String> listAppIds = null;
        if (mContext == null) {
            errmsg = "getAppIdsFromDevId : context is null";
        } else {
            String[] ColumnsToReturn = { DevIdCertData.APP_ID };

            Cursor cursor = mContext.getContentResolver().query(
                    AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT,
                    ColumnsToReturn, // projection
                    null, // No selection, hence selection args is also NULL
                    null, null);

            if (cursor != null) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    cursor.moveToFirst();
                    listAppIds = new ArrayList<String>();
                    do {
                        appIds = cursor
                                .getString(cursor
                                        .getColumnIndex(DevIdCertData.APP_ID));
                        listAppIds.add(appIds);
                    } while (cursor.moveToNext());
                    // Closing the cursor
                    cursor.close();
                    return listAppIds;
                } else {
                    // Closing the cursor
                    cursor.close();
                    return null;
                }
            } else {
                errmsg = "Error occured in query : getAppIdsFromDevId";
            }
        }

        AcmsLog.e(TAG, errmsg);
        return null;
    }

    /**
     * This method to fetch  the appId data from db using Devid
     *
     * @param devId The devId whose appIds should be fetched
     *
     * @return list of appIds, null if none are found or on failure
     */
    public List<String> getAppIdsFromDevId(String devId) {
        String errmsg = null;
        String appIds = null;
        List<String> listAppIds = null;
        if (mContext == null || devId == null) {
            errmsg = "getAppIdsFromDevId : context is null or devId is null";
        } else {
            String[] ColumnsToReturn = { DevIdCertData.APP_ID };

            String selection = DevIdCertData.DEV_ID + "=?";
            String[] selectionArgs = {devId};

            Cursor cursor = mContext.getContentResolver().query(
                    AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT,
                    ColumnsToReturn, // projection
                    selection, // selection
                    selectionArgs, null);

            if (cursor != null) {
                int numRows = cursor.getCount();
                if (numRows > 0) {
                    cursor.moveToFirst();
                    listAppIds = new ArrayList<String>();
                    do {
                        appIds = cursor
                                .getString(cursor
                                        .getColumnIndex(DevIdCertData.APP_ID));
                        listAppIds.add(appIds);
                    } while (cursor.moveToNext());
                    // Closing the cursor
                    cursor.close();
                    return listAppIds;
                } else {
                    // Closing the cursor
                    cursor.close();
                    return null;
                }
            } else {
                errmsg = "Error occured in query : getAppIdsFromDevId";
            }
        }

        AcmsLog.e(TAG, errmsg);
        return null;
    }

    /**
     * This method to fetch the devId from db using appId
     *
     * @param appId application's package name
     *
     * @return devId, returns null on failure
     */
    public String getDevIdforAppId(String appId) {
        if (mContext == null) {
            AcmsLog.e(TAG, "getDevIdforAppId : context is null");
            return null;
        }

        String[] ColumnsToReturn = {DevIdCertData.DEV_ID};

        // WHERE applicationId=param
        String selection = DevIdCertData.APP_ID + "=?";
        String[] selectionArgs = {appId};

        Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT, ColumnsToReturn,
                selection, selectionArgs, null);

        String devid = null;
        // Check if any row is present in the application table
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                AcmsLog.i(TAG,"No results for query : getDevIdforAppId");
                cursor.close();
                return null;
            } else {
                cursor.moveToFirst();
                int id = cursor.getColumnIndex(DevIdCertData.DEV_ID);
                devid = cursor.getString(id);
                // Closing the cursor
                cursor.close();

                return devid;
            }
        } else {
            AcmsLog.e(TAG, "getDevIdforAppId: Cursor is NULL");
        }

        return null; // If cursor is null
    }

    /**
     * This method used to store the corresponding certificate/certificate chain
     * to db
     *
     * @param Chain contains data to store in db
     *
     * @return true on success, false on failure
     */
    public boolean insertCertificate(DevIdCertEntry Chain) {
        if (mContext == null) {
            AcmsLog.e(TAG, "insertCertificate : context is null");
            return false;
        }

        ContentValues cv = new ContentValues();

        AcmsLog.d(TAG, "insertCertificate : enter");

        boolean insertInto = false;

        if (!updateCertificateForAppId(Chain)) {
            // Case 0: Certificate is not existing in the DB, so inserting the
            // new certificate.
            insertInto = true;
            AcmsLog.i(TAG,"insertCertificate : Certificate not present"
                            + ", hence inserting");
        }

        if (insertInto) {
            // Inserting certificate data entry into database
            cv.put(DevIdCertData.APP_ID, Chain.getAppId());
            cv.put(DevIdCertData.CLIENT_IDS, Chain.getClientIds());
            cv.put(DevIdCertData.DEV_ID, Chain.getDevId());
            mContext.getContentResolver().insert(
                    AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT, cv);
        }

        AcmsLog.d(TAG, "insertCertificate : exit");
        return true;
    }

    /**
     *
     * This method use to modify the certificate data stored based on the APP_ID
     *
     * @param Chain contains modification data
     *
     * @return true on success, false on failure
     */
    public boolean updateCertificateForAppId(DevIdCertEntry Chain) {
        if (mContext == null) {
            AcmsLog.e(TAG, "updateCertificateForAppId :"
                    + " context is null");
            return false;
        }

        ContentValues cv = new ContentValues();

        String selection = DevIdCertData.APP_ID + "=?";
        String[] selectionArgs = { Chain.getAppId() };
        String[] ColumnsToReturn = { DevIdCertData.APP_ID };

        // Retrieving the certificate data stored in the corresponding
        // newly added application
        Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT,
                ColumnsToReturn, // projection
                selection, // selection
                selectionArgs, null);

        if (cursor == null) {
            AcmsLog.e(TAG, "updateCertificateForAppId"
                            + " : cursor is null");
            return false;
        }

        // Check if any row is present in the application table
        if (cursor.getCount() > 0) {
            AcmsLog.i(TAG, "updateCertificate : Certificate already present"
                            + ", hence updating");

            cv.put(DevIdCertData.DEV_ID, Chain.getDevId());
            cv.put(DevIdCertData.CLIENT_IDS, Chain.getClientIds());
            int numRowsAffected = mContext.getContentResolver().update(
                    AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT, cv,
                    selection, selectionArgs);

            AcmsLog.i(TAG, "Updated " + numRowsAffected
                    + "row : appId =" + Chain.getAppId());
            cursor.close();
            return true;
        } else {
            AcmsLog.e(TAG, "updateCertificate: Given appId"
                    + " not found!!");
        }

        if (cursor != null)
            cursor.close();

        return false;
    }

    /**
     *
     * This method use to modify the certificate data stored based on the
     * DeviceId
     *
     * @param Chain contains modification data
     *
     * @return true on success, false on failure
     */
    public boolean updateCertificateForDevId(DevIdCertEntry Chain) {
        if (mContext == null) {
            AcmsLog.e(TAG, "updateCertificateForDevId :"
                            + " context is null");
            return false;
        }

        ContentValues cv = new ContentValues();

        String selection = DevIdCertData.DEV_ID + "=?";
        String[] selectionArgs = { Chain.getDevId() };
        String[] ColumnsToReturn = { DevIdCertData.DEV_ID };

        // Retrieving the certificate data stored for the given devId
        Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT,
                ColumnsToReturn, // projection
                selection, // selection
                selectionArgs, null);

        if (cursor != null) {
            // Check if any row is present in the application table
            if (cursor.getCount() > 0) {

                AcmsLog.i(TAG, "updateCertificate : Certificate"
                                + " already present, hence updating");

                cv.put(DevIdCertData.CLIENT_IDS, Chain.getClientIds());
                int numRowsAffected = mContext.getContentResolver().update(
                        AcmsDbProvider.CONTENT_URI_OF_DEV_ID_CERT, cv,
                        selection, selectionArgs);

                AcmsLog.i(TAG, "Updated " + numRowsAffected
                        + "rows : devID =" + Chain.getDevId());
                cursor.close();
                return true;
            } else {
                AcmsLog.e(TAG, "updateCertificate: Given devID"
                        + " not found!!");
            }

            cursor.close();
        } else {
            AcmsLog.e(TAG, "updateCertificateForDevId: Cursor is NULL");
        }
        return false;
    }

    /**
     * This is helper static class to contain table column and table name of the
     * table
     */
    public static final class DevIdCertData implements BaseColumns {
        public static final String TABLE_NAME = "appdevcertdata";
        public static final String APP_ID = "appId";
        public static final String DEV_ID = "devId";
        public static final String CLIENT_IDS = "clientIds";

        /**
         * List of all the column of certificate table
         */
        public static final String[] ALL_COLUMNS = { APP_ID, DEV_ID, CLIENT_IDS };
    }
}
