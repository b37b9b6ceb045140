/*
 * Creates and versions the local SQLite database that holds app certificate records, device-to-app
 * links, connection times and OCSP period defaults. onCreate builds the four tables on a fresh
 * install, onOpen turns on foreign-key enforcement for each connection, and onUpgrade applies
 * ALTER steps chosen by the old version.
 */
package com.samsung.android.drabefen.acms.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

public class AcmsDbProviderHelper extends SQLiteOpenHelper {

    public static final String DB_NAME             = "acmsappdata";

    /**
     * Raising this makes the helper call onUpgrade on existing files, while fresh installs run
     * only onCreate, so each schema change belongs in both places.
     */
    public static final int    DB_VERSION          = 2;

    /**
     * Applied only to version-1 databases; onCreate already declares this column, so running it on
     * a new database would fail as a duplicate column.
     */
    public static final String DATABASE_ALTER_VER2 = "ALTER TABLE appcertdata"
            + " ADD COLUMN isInternalErrorReceived numeric default '0';";
    public static final String TAG = "AcmsDbProviderHelper";

    public AcmsDbProviderHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AcmsLog.i(TAG, "Enter on create");
        AcmsLog.i(TAG, "Create appcertdata table");
        // appId and packagename are each unique, so a second row for the same app or package is
        // rejected; queryPeriod and gracePeriod default to the largest long value.
        db.execSQL("create table if not exists appcertdata ( "
                + "id integer primary key autoincrement, "
                + "appId text unique not null, "
                + "certInfo text, "
                + "certState integer not null, "
                + "certEntities text, "
                + "packagename text unique not null, "
                + "isPending numeric default '0' ,"
                + "certType numeric default '0' , "
                + "queryPeriod integer default '"
                + String.valueOf(Long.MAX_VALUE) + "' , "
                + "gracePeriod integer default '"
                + String.valueOf(Long.MAX_VALUE) + "' , "
                + "maxRetry integer default '0', "
                + "isCertified numeric default '0', "
                + "isRevoked numeric default '0', "
                + "isInternalErrorReceived integer default '0', "
                + "show integer default '0', "
                + "isMemberApp numeric default '0' ) ");
        AcmsLog.i(TAG, "Created appcertdatatable");

        AcmsLog.i(TAG, "Create devappcertdata table");
        db.execSQL("create table if not exists appdevcertdata ( "
                + "appId text not null REFERENCES appcertdata(appId) on delete cascade, "
                + "devId text not null,"
                + "clientIds text ,primary key(devId,appId) )");
        AcmsLog.i(TAG, "Created appdevcertdatatable");

        AcmsLog.i(TAG, "Create ML Time table");
        db.execSQL("create table if not exists mlConnectTimeTable ( "
                + "id integer primary key autoincrement, "
                + "mlConnectedtime numeric not null )");
        AcmsLog.i(TAG, "mlConnectTimeTable Table created . Exit on create");

        AcmsLog.i(TAG, "Create OCSP response table");
        db.execSQL("create table if not exists ocspPeriod ( "
                + "id integer primary key autoincrement, "
                + "queryPeriod integer default '168' ,"
                + "driveGracePeriod integer default '720' ,"
                + "baseGracePeriod integer default '2160' )");
        AcmsLog.i(TAG, "ocspPeriod Table created . Exit on create");

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite leaves foreign keys off per connection, so this must run on every open for the
        // cascade to take effect.
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        AcmsLog.i(TAG, String.format("Upgrading %s from ver %d to ver %d", DB_NAME, oldVer, newVer));
        int version = oldVer;
        // Guarding each step by the old version lets a file several versions behind run every
        // later step in order.
        if (version < 2) {
            db.execSQL(DATABASE_ALTER_VER2);
        }
    }
}
