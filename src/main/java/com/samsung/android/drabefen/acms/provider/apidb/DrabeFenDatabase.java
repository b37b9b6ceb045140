package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The version must match the number given to RoomOpenHelper.Delegate in DrabeFenDatabase_Impl.
 */
@Database(entities = {CertInfo.class, Action.class}, version = 2, exportSchema = false)
public abstract class DrabeFenDatabase extends RoomDatabase {

    public abstract CertInfoDao certInfo();
    public abstract ActionDao action();

    // Synchronized so that concurrent first calls build one instance. The application context
    // keeps the singleton from holding a shorter-lived context.
    // ACMS writes certificate rows from its handlers on the main looper, in this process.
    public static synchronized DrabeFenDatabase getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(
                    ctx.getApplicationContext(), DrabeFenDatabase.class, DB_FILE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return sInstance;
    }

    public static DrabeFenDatabase sInstance;

    private static final String DB_FILE_NAME = "drabefen_api_data";
}
