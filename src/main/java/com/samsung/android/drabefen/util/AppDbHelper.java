/*
 * Declares a SQLite database with two tables and shares one helper instance across the process.
 * The app table holds one row per unique package name, with a category code and certification
 * fields. The entity table holds one row per package and entity name, and each row points at its
 * package row, so deleting a package row also removes its entity rows. getInstance builds the
 * helper lazily under the class lock, and deinit clears it. onCreate builds the schema, onOpen
 * turns on foreign keys, and onUpgrade drops both tables and rebuilds them.
 */
package com.samsung.android.drabefen.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class AppDbHelper extends SQLiteOpenHelper {

    /**
     * Names for the app table. ALL_COLUMNS leaves out the row id, which onCreate declares as
     * "_ID"; SQLite treats that the same as BaseColumns' "_id" because column names are
     * case-insensitive.
     */
    public static final class AppDbUtil implements BaseColumns {

        public static final String DB_NAME = "appdb";

        public static final String TABLE_NAME = "appdata";

        public static final String COL_PACKAGENAME = "packageName";

        public static final String COL_CATEGORY = "category";

        public static final String COL_CERTIFIED = "certified";

        public static final String COL_CERTIFIED_APPID = "certified_appId";

        public static final String COL_CERTIFIED_APPUUID = "certified_appUUid";

        public static final String COL_CERTIFIED_PROPERTIES = "certified_properties";

        public static final String COL_CERTIFIED_SIGNATURE = "certified_signature";

        public static final String[] ALL_COLUMNS = {
            COL_PACKAGENAME, COL_CATEGORY, COL_CERTIFIED, COL_CERTIFIED_APPID,
            COL_CERTIFIED_APPUUID, COL_CERTIFIED_PROPERTIES, COL_CERTIFIED_SIGNATURE
        };

        /**
         * Passed to the superclass constructor; raising it makes existing databases go through
         * onUpgrade, which discards their rows.
         */
        public static final int DB_VERSION = 1;

    }

    public static final class EntityTable implements BaseColumns {

        public static final String TABLE_NAME = "EntityData";

        public static final String COL_PKG_NAME = "pkg_name";

        public static final String COL_NAME = "e_name";

        public static final String COL_TARGETLIST = "targetList";

        public static final String COL_RESTRICTED = "restricted";

        public static final String COL_NON_RESTRICTED = "non_restricted";

        public static final String COL_SERVICELIST = "serviceList";

        /**
         * Holds the six columns that onCreate defines for the entity table, in the same order.
         */
        public static final String[] ALL_COLUMNS = {
            COL_PKG_NAME,
            COL_NAME, COL_TARGETLIST, COL_RESTRICTED, COL_NON_RESTRICTED, COL_SERVICELIST
        };

    }

    public static final String TAG = "AppDbHelper";

    /**
     * Set by getInstance and cleared by deinit; both write it while holding the AppDbHelper class
     * lock.
     */
    public static AppDbHelper sAppDbHelper;

    /**
     * Integer codes 0 to 4; the table's category column is NUMERIC NOT NULL.
     */
    public static class Category {
        public static final int USERAPP = 0;

        public static final int AUDIORTP = 1;

        public static final int BT = 2;

        public static final int CDB = 3;

        public static final int DAP = 4;
    };

    /**
     * Only drops the reference and does not close the database. The next getInstance call builds a
     * fresh helper.
     */
    public static void deinit() {
        Log.d(TAG, "Enter deinit");
        if (null != sAppDbHelper) {
            synchronized (AppDbHelper.class) {
                sAppDbHelper = null;
            }
        }
    }

    /**
     * The first caller's context builds the helper; contexts passed in later calls are ignored
     * until deinit clears the instance.
     */
    public static AppDbHelper getInstance(Context context) {
        synchronized (AppDbHelper.class) {
            if (null == sAppDbHelper) {
                sAppDbHelper = new AppDbHelper(context);
            }
            return sAppDbHelper;
        }

    }

    /**
     * The superclass opens the database lazily, so onCreate, onUpgrade and onOpen run only when a
     * database is first requested.
     */
    public AppDbHelper(Context context) {
        super(context, AppDbUtil.DB_NAME, null, AppDbUtil.DB_VERSION);

        Log.d(TAG, "Exit Constructor");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package name is NOT NULL UNIQUE so the entity table can reference it. The certified
        // column defaults to 0 when an insert leaves it out.
        String createAppService = "CREATE TABLE "
                + AppDbUtil.TABLE_NAME
                + "( "
                + "_ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppDbUtil.COL_PACKAGENAME
                + " TEXT NOT NULL UNIQUE , "
                + AppDbUtil.COL_CATEGORY
                + " NUMERIC NOT NULL, "
                + AppDbUtil.COL_CERTIFIED
                + " NUMERIC default '0', "
                + AppDbUtil.COL_CERTIFIED_APPID
                + " TEXT, "
                + AppDbUtil.COL_CERTIFIED_APPUUID
                + " TEXT ,"
                + AppDbUtil.COL_CERTIFIED_PROPERTIES
                + " TEXT ,"
                + AppDbUtil.COL_CERTIFIED_SIGNATURE
                + " TEXT  "
                + ") ";
        db.execSQL(createAppService);
        Log.i(TAG, "Created table " + AppDbUtil.TABLE_NAME);

        Log.i(TAG, "Creating Entity table");
        // The composite key allows each entity name once per package. ON DELETE CASCADE only takes
        // effect because onOpen enables foreign keys.
        String createEntityTable = "CREATE TABLE " + EntityTable.TABLE_NAME + " ( "
                + EntityTable.COL_PKG_NAME
                + " TEXT NOT NULL REFERENCES " + AppDbUtil.TABLE_NAME
                + "(" + AppDbUtil.COL_PACKAGENAME + ") ON DELETE CASCADE, "
                + EntityTable.COL_NAME
                + " TEXT NOT NULL, " + EntityTable.COL_TARGETLIST + " TEXT, "
                + EntityTable.COL_RESTRICTED + " TEXT, " + EntityTable.COL_NON_RESTRICTED
                + " TEXT, " + EntityTable.COL_SERVICELIST + " TEXT, "
                + "PRIMARY KEY(" + EntityTable.COL_PKG_NAME + "," + EntityTable.COL_NAME + " ) ) ";
        Log.d(TAG, "creating table " + createEntityTable);
        db.execSQL(createEntityTable);
        Log.i(TAG, "Created EntityDatatable");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Foreign keys must be enabled per connection for ON DELETE CASCADE to apply
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and rebuilds the schema, so stored rows are discarded
        // rather than migrated.
        Log.i(TAG, "Upgrading database " + AppDbUtil.DB_NAME + " . Existing contents will be lost ["
                + oldVersion + "]->[" + newVersion + "]");
        // The child table is dropped before its parent, so no referencing rows remain when the app
        // table goes.
        db.execSQL("DROP TABLE IF EXISTS " + EntityTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + AppDbUtil.TABLE_NAME);
        // Rebuilds the schema through the same path as a first install.
        onCreate(db);
    }

}
