/*
 * Supplies the concrete Room database behind DrabeFenDatabase and lazily builds one DAO of each
 * kind. createOpenHelper wires in a RoomOpenHelper whose delegate creates the `certificates` and
 * `actions` tables on a fresh file and forwards create and open events to registered callbacks.
 * After a migration, the delegate compares the live tables with the expected layout and fails hard
 * on any mismatch. The same two table names also appear in the invalidation tracker, dropAllTables
 * and clearAllTables, so adding a table means touching each of these places as well as
 * createAllTables and validateMigration.
 */
package com.samsung.android.drabefen.acms.provider.apidb;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class DrabeFenDatabase_Impl extends DrabeFenDatabase {
  /**
   * volatile so that the unlocked fast path in certInfo() sees a DAO fully built by another
   * thread.
   */
  public volatile CertInfoDao _certInfoDao;

  public volatile ActionDao _actionDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first string passed after the delegate equals the identity_hash that createAllTables
    // writes into room_master_table, and RoomOpenHelper checks the stored value when it opens the
    // file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT means SQLite never reuses an _id after its row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `certificates` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `APPLICATION_ID` TEXT, `HAS_VALID_CERTIFICATE` INTEGER NOT NULL, `RESTRICTED` TEXT, `NONRESTRICTED` TEXT, `ENTITY` TEXT, `SERVICE_LIST` TEXT)");
        // This unique index is what CertInfoDao_Impl's INSERT OR REPLACE collides on. SQLite
        // treats NULLs as distinct in it, so rows with a null APPLICATION_ID or ENTITY never
        // collide.
        _db.execSQL("CREATE UNIQUE INDEX `index_certificates_APPLICATION_ID_ENTITY` ON `certificates` (`APPLICATION_ID`, `ENTITY`)");
        _db.execSQL("CREATE  INDEX `index_certificates__id` ON `certificates` (`_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `actions` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ACTION_ID` INTEGER NOT NULL, `ACTION_NAME` TEXT, `LAUNCH_APP` INTEGER NOT NULL, `ICON_URL` TEXT, `ACTION_TYPE` TEXT, `APPLICATION_ID` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_actions_APPLICATION_ID_ACTION_ID` ON `actions` (`APPLICATION_ID`, `ACTION_ID`)");
        // room_master_table holds a single row, with id 42, that carries the schema hash used to
        // check the file on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dc522aa215ea3694d4ced23aa01ad644\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not dropped here; createAllTables overwrites its row with INSERT OR
        // REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `certificates`");
        _db.execSQL("DROP TABLE IF EXISTS `actions`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker is set up before the
        // callbacks run, so a callback's onOpen already sees both in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives a name, a type, a NOT NULL flag and a primary-key position, so _id is
        // the only key column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsCertificates = new HashMap<String, TableInfo.Column>(7);
        _columnsCertificates.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsCertificates.put("APPLICATION_ID", new TableInfo.Column("APPLICATION_ID", "TEXT", false, 0));
        _columnsCertificates.put("HAS_VALID_CERTIFICATE", new TableInfo.Column("HAS_VALID_CERTIFICATE", "INTEGER", true, 0));
        _columnsCertificates.put("RESTRICTED", new TableInfo.Column("RESTRICTED", "TEXT", false, 0));
        _columnsCertificates.put("NONRESTRICTED", new TableInfo.Column("NONRESTRICTED", "TEXT", false, 0));
        _columnsCertificates.put("ENTITY", new TableInfo.Column("ENTITY", "TEXT", false, 0));
        _columnsCertificates.put("SERVICE_LIST", new TableInfo.Column("SERVICE_LIST", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCertificates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCertificates = new HashSet<TableInfo.Index>(2);
        _indicesCertificates.add(new TableInfo.Index("index_certificates_APPLICATION_ID_ENTITY", true, Arrays.asList("APPLICATION_ID","ENTITY")));
        _indicesCertificates.add(new TableInfo.Index("index_certificates__id", false, Arrays.asList("_id")));
        final TableInfo _infoCertificates = new TableInfo("certificates", _columnsCertificates, _foreignKeysCertificates, _indicesCertificates);
        final TableInfo _existingCertificates = TableInfo.read(_db, "certificates");
        // Any difference in columns, indices or foreign keys throws. For example, a migration that
        // forgets the unique index leaves the database unopenable.
        if (! _infoCertificates.equals(_existingCertificates)) {
          throw new IllegalStateException("Migration didn't properly handle certificates(com.samsung.android.drabefen.acms.provider.apidb.CertInfo).\n"
                  + " Expected:\n" + _infoCertificates + "\n"
                  + " Found:\n" + _existingCertificates);
        }
        // Same check for actions, which expects one unique index on APPLICATION_ID and ACTION_ID
        // and no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsActions = new HashMap<String, TableInfo.Column>(7);
        _columnsActions.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsActions.put("ACTION_ID", new TableInfo.Column("ACTION_ID", "INTEGER", true, 0));
        _columnsActions.put("ACTION_NAME", new TableInfo.Column("ACTION_NAME", "TEXT", false, 0));
        _columnsActions.put("LAUNCH_APP", new TableInfo.Column("LAUNCH_APP", "INTEGER", true, 0));
        _columnsActions.put("ICON_URL", new TableInfo.Column("ICON_URL", "TEXT", false, 0));
        _columnsActions.put("ACTION_TYPE", new TableInfo.Column("ACTION_TYPE", "TEXT", false, 0));
        _columnsActions.put("APPLICATION_ID", new TableInfo.Column("APPLICATION_ID", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActions = new HashSet<TableInfo.Index>(1);
        _indicesActions.add(new TableInfo.Index("index_actions_APPLICATION_ID_ACTION_ID", true, Arrays.asList("APPLICATION_ID","ACTION_ID")));
        final TableInfo _infoActions = new TableInfo("actions", _columnsActions, _foreignKeysActions, _indicesActions);
        final TableInfo _existingActions = TableInfo.read(_db, "actions");
        if (! _infoActions.equals(_existingActions)) {
          throw new IllegalStateException("Migration didn't properly handle actions(com.samsung.android.drabefen.acms.provider.apidb.Action).\n"
                  + " Expected:\n" + _infoActions + "\n"
                  + " Found:\n" + _existingActions);
        }
      }
    }, "dc522aa215ea3694d4ced23aa01ad644", "1fe80cd6a516db65d53b1849b9b9cda7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from whatever factory the configuration carries, under the configured file
    // name, with the RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both tables are watched, so a write to either can notify observers registered through Room.
    return new InvalidationTracker(this, "certificates","actions");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      _db.execSQL("DELETE FROM `certificates`");
      _db.execSQL("DELETE FROM `actions`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint moves pending pages into the main
      // file. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer beginTransaction on
      // this connection is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CertInfoDao certInfo() {
    // Double-checked lazy setup: the first check avoids locking once the DAO exists, and the
    // second, under the lock, keeps two threads from building two instances.
    if (_certInfoDao != null) {
      return _certInfoDao;
    } else {
      synchronized(this) {
        if(_certInfoDao == null) {
          _certInfoDao = new CertInfoDao_Impl(this);
        }
        return _certInfoDao;
      }
    }
  }

  @Override
  public ActionDao action() {
    // Same double-checked pattern as certInfo(), for the actions DAO.
    if (_actionDao != null) {
      return _actionDao;
    } else {
      synchronized(this) {
        if(_actionDao == null) {
          _actionDao = new ActionDao_Impl(this);
        }
        return _actionDao;
      }
    }
  }
}
