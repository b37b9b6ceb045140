package com.samsung.android.drabefen.acms.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

/**
 * Interface class to get MlConnectTimeEntry from database, which are used by
 * the application which is having MlConnectTimeData
 */
public class MlConnectTimeEntryInterface {

    public static final String TAG = "AcmsMlConnectTimeEntryInterface";

    public static MlConnectTimeEntryInterface sMlConnectTimeEntryInterface = null;

    public Context mContext = null;

    /**
     * Constructor used to initialize the application base context
     *
     * @param context the application's base context
     */
    public MlConnectTimeEntryInterface(Context context) {
        mContext = context;
    }

    /**
     * This method returns singleton instance of MlConnectTimeEntryInterface
     * object If the MlConnectTimeEntryInterface instance is not already
     * created, first time singleton instance will be created using the
     * constructor
     *
     * @param context the application's base context
     *
     * @return instance of MlConnectTimeEntryInterface
     */
    public static MlConnectTimeEntryInterface getMlConnectTimeEntryInterface(
            Context context) {

        synchronized (MlConnectTimeEntryInterface.class) {
            if (sMlConnectTimeEntryInterface == null) {
                sMlConnectTimeEntryInterface = new MlConnectTimeEntryInterface(
                        context);
            }
        }
        return sMlConnectTimeEntryInterface;
    }

    /**
     * This method performs clean up of the MlConnectTimeEntryInterface instance
     */
    public void cleanUp() {
        synchronized (MlConnectTimeEntryInterface.class) {
            sMlConnectTimeEntryInterface = null;
        }
    }

    /**
     * This method to get the recent time, the DrabeFen session was connected
     *
     * @return
     *         <ul>
     * 			<li>'mlConnectedTime' mlConnectedTime represents the recent time
     *         MlSession connected. 0 is returned if no time is stored or on
     *         failure</li>
     *         </ul>
     */
    public long getRecentMLConnectionTime() {

        String[] projection = { MlConnectTimeData.TIME };
        String sortOrder = MlConnectTimeData.TIME + " DESC LIMIT 1 ";// Selecting
                                                        // most
                                                        // recent
                                                        // MlConnectTime from
                                                        // table

        long time;

        Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI_OF_MLTIME, // URI content provider,
                                                      // PROVIDER AUTHORITY URI
                projection, // projection array
                null, // No selection, hence selection args is also NULL
                null, // ------
                sortOrder); // sort order : Reverse, because need of recent time

        if (cursor == null) {
            AcmsLog.e(TAG, "Cursor is null: "
                    + "Hence Returning");
            return 0;
        }

        else if (cursor.getCount() == 0) {
            AcmsLog.d(TAG, "No data in Ml connect table");
            cursor.close();
            return 0;
        } else {
            cursor.moveToFirst();
            // Fetching index of the column from the table
            int id = cursor
                    .getColumnIndex(MlConnectTimeData.TIME);
            // 'id' contains the index of column 'mlConnectedTime'
            time = cursor.getLong(id);

            // Closing the cursor
            cursor.close();
        }

        return time;
    }

    /**
     * This is helper static class to contain table column and table name of the
     * table
     */
    public static final class MlConnectTimeData implements BaseColumns {
        public static final String TABLE_NAME = "mlConnectTimeTable";

        public static final String TIME = "mlConnectedtime";
    }
}
