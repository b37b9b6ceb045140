/*
 * Implements ActionDao against a RoomDatabase with hand-written SQL and parameter binding. Insert
 * and update go through Room entity adapters that map each Action field to a numbered statement
 * parameter. The delete methods reuse shared compiled statements. Each write runs in its own
 * transaction. count reads one integer and closes its cursor, while the select methods hand their
 * open cursor to the caller.
 */
package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

public class ActionDao_Impl implements ActionDao {
  public final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement used by insert and insertAll.
   */
  public final EntityInsertionAdapter __insertionAdapterOfAction;

  public final EntityDeletionOrUpdateAdapter __updateAdapterOfAction;

  /**
   * Each SharedSQLiteStatement caches one compiled statement; acquire must be paired with release
   * so that it can be reused.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByAppId;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByAppIdAndActionId;

  public ActionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAction = new EntityInsertionAdapter<Action>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that SQLite assigns a new rowid. For example,
        // an Action with id 0 gets a fresh id, while id 5 replaces any existing row 5.
        return "INSERT OR REPLACE INTO `actions`(`_id`,`ACTION_ID`,`ACTION_NAME`,`LAUNCH_APP`,`ICON_URL`,`ACTION_TYPE`,`APPLICATION_ID`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Action value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.actionId);
        if (value.actionName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.actionName);
        }
        final int _tmp;
        // The boolean is stored as an integer: true binds 1 and false binds 0.
        _tmp = value.launchApp ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        if (value.actionType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.actionType);
        }
        if (value.appId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.appId);
        }
      }
    };
    this.__updateAdapterOfAction = new EntityDeletionOrUpdateAdapter<Action>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT fails the statement on a constraint conflict instead of replacing rows;
        // the eighth parameter is the WHERE key.
        return "UPDATE OR ABORT `actions` SET `_id` = ?,`ACTION_ID` = ?,`ACTION_NAME` = ?,`LAUNCH_APP` = ?,`ICON_URL` = ?,`ACTION_TYPE` = ?,`APPLICATION_ID` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Action value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.actionId);
        if (value.actionName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.actionName);
        }
        final int _tmp;
        _tmp = value.launchApp ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        if (value.actionType == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.actionType);
        }
        if (value.appId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.appId);
        }
        // Binds the id a second time for the WHERE clause, so the row is found by its current id.
        stmt.bindLong(8, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM actions";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAppId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM actions WHERE APPLICATION_ID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAppIdAndActionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM actions WHERE APPLICATION_ID = ? AND ACTION_ID = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(Action action) {
    // setTransactionSuccessful runs only after the insert returns; if it throws, endTransaction in
    // finally rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAction.insertAndReturnId(action);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(Action[] actions) {
    __db.beginTransaction();
    try {
      // All rows are inserted inside one transaction, so a failure on any of them rolls back the
      // whole batch; the returned ids follow the input order.
      long[] _result = __insertionAdapterOfAction.insertAndReturnIdsArray(actions);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(Action action) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the UPDATE changed, 0 when no row has this id.
      _total += __updateAdapterOfAction.handle(action);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it is returned to the cache on both success and failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteByAppId(String appId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null appId binds SQL NULL, and APPLICATION_ID = NULL is never true, so no rows are
      // deleted and 0 is returned.
      if (appId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, appId);
      }
      int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAppId.release(_stmt);
    }
  }

  @Override
  public int deleteByAppIdAndActionId(String appId, int actionId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppIdAndActionId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (appId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, appId);
      }
      _argIndex = 2;
      // actionId is an int and is bound as a long in parameter 2.
      _stmt.bindLong(_argIndex, actionId);
      int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAppIdAndActionId.release(_stmt);
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM actions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) always yields one row; the 0 fallback covers a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both released here because the result has already been
      // copied into an int.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Cursor selectAll() {
    final String _sql = "SELECT * FROM actions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The statement is not released and the cursor is returned open; the caller owns it and must
    // close it.
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  @Override
  public Cursor selectByAppId(String appId) {
    final String _sql = "SELECT * FROM actions WHERE APPLICATION_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with the deletes, a null appId binds NULL and matches no rows, giving an empty cursor.
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    Cursor cursor = __db.query(_statement);
    return cursor;
  }

  @Override
  public Cursor selectByAppIdAndActionType(String appId, String actionType) {
    final String _sql = "SELECT * FROM actions WHERE APPLICATION_ID = ? AND ACTION_TYPE = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    if (actionType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, actionType);
    }
    Cursor cursor = __db.query(_statement);
    return cursor;
  }

  @Override
  public Cursor selectByAppIdAndActionId(String appId, int actionId) {
    final String _sql = "SELECT * FROM actions WHERE APPLICATION_ID = ? AND ACTION_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, actionId);
    Cursor cursor = __db.query(_statement);
    return cursor;
  }
}
