/*
 * Implements CertInfoDao over the `certificates` table of a Room database. Writes go through three
 * statements set up once in the constructor, while reads build a pooled query on each call and
 * hand back the raw Cursor. Each insert, update and delete runs in its own transaction, which
 * commits only if the statement finishes without throwing; the finally block ends it either way. A
 * null String field is bound as SQL NULL, and the boolean flag is stored as 1 or 0. The three
 * select methods leave closing the Cursor to the caller, but count closes its own.
 */
package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

public class CertInfoDao_Impl implements CertInfoDao {
  /**
   * Database shared by every adapter and method below; all statements are compiled against it and
   * all transactions are opened on it.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfCertInfo;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfCertInfo;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByAppId;

  public CertInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that a row colliding on the unique APPLICATION_ID and ENTITY index,
    // which DrabeFenDatabase_Impl creates, replaces the old row instead of failing.
    this.__insertionAdapterOfCertInfo = new EntityInsertionAdapter<CertInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh _id. For example, a
        // CertInfo with id 0 gets a new key, while one with id 5 writes or replaces row 5.
        return "INSERT OR REPLACE INTO `certificates`(`_id`,`APPLICATION_ID`,`HAS_VALID_CERTIFICATE`,`RESTRICTED`,`NONRESTRICTED`,`ENTITY`,`SERVICE_LIST`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CertInfo value) {
        // Parameter indexes 1 to 7 follow the column list in the query, so reordering either side
        // misbinds values.
        stmt.bindLong(1, value.id);
        if (value.appId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appId);
        }
        final int _tmp;
        // HAS_VALID_CERTIFICATE is a NOT NULL INTEGER column, so the boolean is stored as 1 or 0.
        _tmp = value.certAvailable ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.restricted == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.restricted);
        }
        if (value.nonRestricted == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nonRestricted);
        }
        if (value.entity == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.entity);
        }
        if (value.serviceList == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.serviceList);
        }
      }
    };
    // UPDATE OR ABORT makes a change that would break the unique APPLICATION_ID and ENTITY index
    // fail, instead of replacing the other row.
    this.__updateAdapterOfCertInfo = new EntityDeletionOrUpdateAdapter<CertInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `certificates` SET `_id` = ?,`APPLICATION_ID` = ?,`HAS_VALID_CERTIFICATE` = ?,`RESTRICTED` = ?,`NONRESTRICTED` = ?,`ENTITY` = ?,`SERVICE_LIST` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CertInfo value) {
        stmt.bindLong(1, value.id);
        if (value.appId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appId);
        }
        final int _tmp;
        _tmp = value.certAvailable ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.restricted == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.restricted);
        }
        if (value.nonRestricted == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.nonRestricted);
        }
        if (value.entity == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.entity);
        }
        if (value.serviceList == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.serviceList);
        }
        // Index 8 feeds the WHERE clause with the same id, so the row is found by its current _id.
        // An object whose id is not in the table updates nothing.
        stmt.bindLong(8, value.id);
      }
    };
    // One compiled DELETE that deleteByAppId borrows with acquire and hands back with release.
    this.__preparedStmtOfDeleteByAppId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM certificates WHERE APPLICATION_ID = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(CertInfo obj) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCertInfo.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(CertInfo[] obj) {
    __db.beginTransaction();
    try {
      // The returned ids are in the same order as the input array. If any insert throws, the
      // transaction ends without success and none of the rows are kept.
      long[] _result = __insertionAdapterOfCertInfo.insertAndReturnIdsArray(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(CertInfo obj) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 or 1 here because _id is the primary
      // key.
      _total +=__updateAdapterOfCertInfo.handle(obj);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByAppId(String appId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null appId binds NULL, and `APPLICATION_ID = NULL` is never true in SQL, so nothing is
      // deleted and 0 is returned.
      if (appId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, appId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement for reuse even when execution throws.
      __preparedStmtOfDeleteByAppId.release(_stmt);
    }
  }

  @Override
  public Cursor selectAll() {
    final String _sql = "SELECT * FROM certificates";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Cursor is returned open; the caller must close it.
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor selectByAppId(String appId) {
    final String _sql = "SELECT * FROM certificates WHERE APPLICATION_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteByAppId, a null appId matches no row, so the Cursor comes back empty.
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor selectByAppIdAndEntity(String appId, String entity) {
    // Because of the unique index on these two columns, non-null arguments match at most one row.
    final String _sql = "SELECT * FROM certificates WHERE APPLICATION_ID = ? AND ENTITY = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (entity == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, entity);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM certificates";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) without GROUP BY yields exactly one row, so the 0 branch only covers a cursor
      // with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the query goes back to the pool even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
