package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * apilevel table schema
 */

@Entity(tableName = "apilevel", indices = {@Index(value = {"apiVersion"}, unique = true)})
public class ApiLevel {
    public static final String TABLE_NAME = "apilevel";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "apiVersion";

    @ColumnInfo(name = COLUMN_ID, index = true)
    @PrimaryKey(autoGenerate = true)
    public long id;

    // Stored under the column apiVersion, so SQL must use that name rather than the field name.
    @ColumnInfo(name = COLUMN_NAME)
    public int apiLevel;
}
