/*
 * Room DAO for the certificates table. Inserts replace rows with the same key or the same app and
 * entity pair. Selects return open Cursors owned by the caller. deleteByAppId removes every row
 * for one app.
 */
package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;
import android.database.Cursor;

/**
 * Dao for certificates table
 */

@Dao
public interface CertInfoDao {
    /**
     * Because of the unique index on APPLICATION_ID and ENTITY, inserting a second row with the
     * same pair replaces the first and gives it a new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(CertInfo certInfo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(CertInfo[] certInfos);

    /**
     * Matches by primary key, so certInfo.id must be the id of the stored row; returns the number
     * of rows changed.
     */
    @Update
    int update(CertInfo certInfo);

    @Query("SELECT COUNT(*) FROM certificates")
    int count();

    @Query("SELECT * FROM certificates")
    Cursor selectAll();

    @Query("SELECT * FROM certificates WHERE APPLICATION_ID = :appId")
    Cursor selectByAppId(String appId);

    /**
     * With the unique index, this returns at most one row for a given app and entity pair.
     */
    @Query("SELECT * FROM certificates WHERE APPLICATION_ID = :appId AND ENTITY = :entity")
    Cursor selectByAppIdAndEntity(String appId, String entity);

    /**
     * Returns the number of deleted rows, which can be several because an app may have one row per
     * entity.
     */
    @Query("DELETE FROM certificates WHERE APPLICATION_ID = :appId")
    int deleteByAppId(String appId);
}
