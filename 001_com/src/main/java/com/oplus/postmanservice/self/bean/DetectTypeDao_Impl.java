/*
 * Implements DetectTypeDao. Writes bind DetectResultInfo fields into prepared statements, and
 * reads map cursor rows back into new objects. The bean list goes through one
 * DetectTypeBeanConvert in both directions. Each write runs in its own transaction, so a failing
 * statement is rolled back. getAll reads the whole table in one pass and always closes the cursor
 * and releases the pooled statement.
 */
package com.oplus.postmanservice.self.bean;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DetectTypeDao_Impl implements DetectTypeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDetectResultInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDetectResultInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDetectResultInfo;

  /**
   * Shared by the insert and update binds and by getAll, so JSON is written and read with the same
   * Gson setup.
   */
  private final DetectTypeBeanConvert __detectTypeBeanConvert = new DetectTypeBeanConvert();

  public DetectTypeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDetectResultInfo = new EntityInsertionAdapter<DetectResultInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns checkId 0 into NULL, so SQLite picks the next AUTOINCREMENT key.
        // Example: a new record with checkId 0 is stored under the next unused id. OR ABORT makes
        // a duplicate non-zero checkId fail with a constraint error.
        return "INSERT OR ABORT INTO `detectResult`(`checkId`,`mStorageTime`,`mResultType`,`mSelected`,`mDetectTypeBeanList`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DetectResultInfo value) {
        // Bind indexes 1 to 5 follow the column order in the INSERT statement above.
        stmt.bindLong(1, value.checkId);
        stmt.bindLong(2, value.getStorageTime());
        if (value.getResultType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResultType());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, matching the INTEGER NOT NULL column.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final String _tmp_1 = __detectTypeBeanConvert.someObjectListToString(value.getDetectTypeBeanList());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfDetectResultInfo = new EntityDeletionOrUpdateAdapter<DetectResultInfo>(__db) {
      @Override
      public String createQuery() {
        // Matches on checkId only, so other fields of the passed object are ignored. If no row has
        // that id, nothing is deleted and no error is raised.
        return "DELETE FROM `detectResult` WHERE `checkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DetectResultInfo value) {
        stmt.bindLong(1, value.checkId);
      }
    };
    this.__updateAdapterOfDetectResultInfo = new EntityDeletionOrUpdateAdapter<DetectResultInfo>(__db) {
      @Override
      public String createQuery() {
        // The sixth placeholder is the WHERE key. checkId is rewritten with its own value, so the
        // row keeps its id.
        return "UPDATE OR ABORT `detectResult` SET `checkId` = ?,`mStorageTime` = ?,`mResultType` = ?,`mSelected` = ?,`mDetectTypeBeanList` = ? WHERE `checkId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DetectResultInfo value) {
        stmt.bindLong(1, value.checkId);
        stmt.bindLong(2, value.getStorageTime());
        if (value.getResultType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getResultType());
        }
        final int _tmp;
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final String _tmp_1 = __detectTypeBeanConvert.someObjectListToString(value.getDetectTypeBeanList());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // The same checkId goes into both SET and WHERE, so update can never move a row to another
        // key.
        stmt.bindLong(6, value.checkId);
      }
    };
  }

  @Override
  public void insert(DetectResultInfo detectResultInfo) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDetectResultInfo.insert(detectResultInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DetectResultInfo detectResultInfo) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDetectResultInfo.handle(detectResultInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DetectResultInfo detectResultInfo) {
    __db.beginTransaction();
    try {
      __updateAdapterOfDetectResultInfo.handle(detectResultInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DetectResultInfo> getAll() {
    final String _sql = "SELECT * FROM detectResult";
    // Takes a pooled query with zero bind arguments; it must be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false: the query is run without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once before the loop. A missing column throws instead of
      // reading the wrong data.
      final int _cursorIndexOfCheckId = CursorUtil.getColumnIndexOrThrow(_cursor, "checkId");
      final int _cursorIndexOfMStorageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mStorageTime");
      final int _cursorIndexOfMResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "mResultType");
      final int _cursorIndexOfMSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "mSelected");
      final int _cursorIndexOfMDetectTypeBeanList = CursorUtil.getColumnIndexOrThrow(_cursor, "mDetectTypeBeanList");
      // Pre-sized to the row count, so the list does not grow during the loop.
      final List<DetectResultInfo> _result = new ArrayList<DetectResultInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DetectResultInfo _item;
        _item = new DetectResultInfo();
        final int _tmpCheckId;
        _tmpCheckId = _cursor.getInt(_cursorIndexOfCheckId);
        // checkId is a public field and is set directly; the other fields go through setters.
        _item.checkId = _tmpCheckId;
        final long _tmpMStorageTime;
        _tmpMStorageTime = _cursor.getLong(_cursorIndexOfMStorageTime);
        _item.setStorageTime(_tmpMStorageTime);
        final String _tmpMResultType;
        _tmpMResultType = _cursor.getString(_cursorIndexOfMResultType);
        _item.setResultType(_tmpMResultType);
        final boolean _tmpMSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMSelected);
        // Any non-zero stored value reads back as true.
        _tmpMSelected = _tmp != 0;
        _item.setSelected(_tmpMSelected);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfMDetectTypeBeanList);
        // A NULL column becomes an empty list; the stored text null becomes a null list.
        _item.setDetectTypeBeanList(__detectTypeBeanConvert.stringToSomeObjectList(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor closes and the statement returns to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
