/*
 * Room database implementation for the single detectResult table. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates the table on first open, checks the table's shape after
 * migrations, and runs registered callbacks on create and open. The invalidation tracker watches
 * detectResult only. detectTypeDao lazily builds one DAO per database instance. clearAllTables
 * deletes every row, then checkpoints the write-ahead log and vacuums.
 */
package com.oplus.postmanservice.self.bean;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the double-checked locking in detectTypeDao never hands another thread a partly
   * built DAO.
   */
  private volatile DetectTypeDao _detectTypeDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 1 must equal the @Database version. The two hash strings are compared
    // with the hash stored in room_master_table when an existing file opens, to spot a changed
    // schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Columns must stay in step with validateMigration and with the binds in
        // DetectTypeDao_Impl. The boolean mSelected is INTEGER 0/1, and the bean list is JSON
        // TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `detectResult` (`checkId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mStorageTime` INTEGER NOT NULL, `mResultType` TEXT, `mSelected` INTEGER NOT NULL, `mDetectTypeBeanList` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one hash row, so reopening never adds duplicates.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"43edc8b9e7a11c51e847cee2b273151c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only detectResult. room_master_table is rewritten by createAllTables afterwards.
        db.execSQL("DROP TABLE IF EXISTS `detectResult`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialised and the callbacks run, so both see
        // the opened database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase db) {
        // Expected schema. The last argument is the primary-key position: 1 for checkId, 0 for the
        // rest. The true/false flag is NOT NULL, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsDetectResult = new HashMap<String, TableInfo.Column>(5);
        _columnsDetectResult.put("checkId", new TableInfo.Column("checkId", "INTEGER", true, 1));
        _columnsDetectResult.put("mStorageTime", new TableInfo.Column("mStorageTime", "INTEGER", true, 0));
        _columnsDetectResult.put("mResultType", new TableInfo.Column("mResultType", "TEXT", false, 0));
        _columnsDetectResult.put("mSelected", new TableInfo.Column("mSelected", "INTEGER", true, 0));
        _columnsDetectResult.put("mDetectTypeBeanList", new TableInfo.Column("mDetectTypeBeanList", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDetectResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDetectResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDetectResult = new TableInfo("detectResult", _columnsDetectResult, _foreignKeysDetectResult, _indicesDetectResult);
        final TableInfo _existingDetectResult = TableInfo.read(db, "detectResult");
        // Any mismatch in columns, types, nullability, foreign keys or indices aborts the open
        // with both descriptions. A migration that alters detectResult must leave exactly this
        // shape.
        if (!_infoDetectResult.equals(_existingDetectResult)) {
          throw new IllegalStateException("Migration didn't properly handle detectResult(com.oplus.postmanservice.self.bean.DetectResultInfo).\n"
                  + " Expected:\n" + _infoDetectResult + "\n"
                  + " Found:\n" + _existingDetectResult);
        }
      }
    }, "43edc8b9e7a11c51e847cee2b273151c", "caa01c8ac4f93efbb7c69e77bd0a7523");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only detectResult changes notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "detectResult");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the database was configured to allow it.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `detectResult`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the checkpoint sees the committed delete. VACUUM is skipped
      // when an outer caller still holds a transaction, since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DetectTypeDao detectTypeDao() {
    // Double-checked locking: the fast path reads without a lock, and the synchronized block
    // rechecks so only one DetectTypeDao_Impl is built.
    if (_detectTypeDao != null) {
      return _detectTypeDao;
    } else {
      synchronized(this) {
        if(_detectTypeDao == null) {
          _detectTypeDao = new DetectTypeDao_Impl(this);
        }
        return _detectTypeDao;
      }
    }
  }
}
