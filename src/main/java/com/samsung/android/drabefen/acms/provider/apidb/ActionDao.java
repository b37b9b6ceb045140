/*
 * Room DAO for the actions table. Inserts replace any row they conflict with. Each select returns
 * a raw Cursor that the caller must close. Each delete returns the number of rows it removed.
 */
package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

/**
 * Dao for actions table
 */

@Dao
public interface ActionDao {

    /**
     * REPLACE removes a conflicting row before inserting this one and returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Action action);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(Action[] actions);

    @Query("SELECT COUNT(*) FROM actions")
    int count();

    /**
     * Matches the existing row by its primary key and returns how many rows changed, 0 when no row
     * has that id.
     */
    @Update
    int update(Action action);

    /**
     * Cursors returned by these selects stay open until the caller closes them.
     */
    @Query("SELECT * FROM actions")
    Cursor selectAll();

    @Query("SELECT * FROM actions WHERE APPLICATION_ID = :appId")
    Cursor selectByAppId(String appId);

    @Query("SELECT * FROM actions WHERE APPLICATION_ID = :appId AND ACTION_TYPE = :actionType")
    Cursor selectByAppIdAndActionType(String appId, String actionType);

    @Query("SELECT * FROM actions WHERE APPLICATION_ID = :appId AND ACTION_ID = :actionId")
    Cursor selectByAppIdAndActionId(String appId, int actionId);

    @Query("DELETE FROM actions")
    int deleteAll();

    @Query("DELETE FROM actions WHERE APPLICATION_ID = :appId")
    int deleteByAppId(String appId);

    @Query("DELETE FROM actions WHERE APPLICATION_ID = :appId AND ACTION_ID = :actionId")
    int deleteByAppIdAndActionId(String appId, int actionId);
}
