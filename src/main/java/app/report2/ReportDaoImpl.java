/*
 * Room-style implementation of ReportDao over the table table_report_data. Writes go through
 * prepared insertion and deletion adapters inside a transaction. Reads acquire a pooled query,
 * bind the level, walk the cursor, and release both the cursor and the query in finally. The
 * entity's lastSentTime is written to and read back from the id column, and createTime maps to
 * timestamp.
 */
package app.report2;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

final public class ReportDaoImpl implements ReportDao {
  private final RoomDatabase __db;

  private final EntityDeletionOrUpdateAdapter<ReportData> __deletionAdapterOfReportData;

  private final EntityInsertionAdapter<ReportData> __insertionAdapterOfReportData;

  public ReportDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportData = new EntityInsertionAdapter<ReportData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites any row with the same id. nullif(?, 0) turns an id of 0
        // into NULL, so SQLite assigns a new row id instead.
        return "INSERT OR REPLACE INTO `table_report_data` (`type`,`level`,`data`,`failed_count`,`id`,`timestamp`) VALUES (?,?,?,?,nullif(?, 0),?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ReportData entity) {
        statement.bindLong(1, entity.getType());
        statement.bindLong(2, entity.getLevel());
        // A null data string is bound as SQL NULL, because bindString does not accept null.
        if (entity.getData() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getData());
        }
        statement.bindLong(4, entity.getFailedCount());
        statement.bindLong(5, entity.getLastSentTime());
        statement.bindLong(6, entity.getCreateTime());
      }
    };
    this.__deletionAdapterOfReportData = new EntityDeletionOrUpdateAdapter<ReportData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `table_report_data` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ReportData entity) {
        // The row is matched by id, taken here from lastSentTime, which is the same value the
        // insert binds to column 5.
        statement.bindLong(1, entity.getLastSentTime());
      }
    };
  }

  /**
   * No type converters are needed, because every column is a plain int, long or string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final ReportData data) {
    // Room rejects blocking calls inside a suspending transaction. The transaction makes the
    // insert atomic, and endTransaction in finally rolls back if setTransactionSuccessful was not
    // reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReportData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ReportData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle deletes the row that matches the entity's id; when no row matches, nothing is
      // deleted and no error is raised.
      __deletionAdapterOfReportData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countByLevel(final int level) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM table_report_data WHERE level = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, level);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, but an empty cursor still falls back to 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the statement to Room's shared pool, so it runs in finally even when
      // reading throws.
      _statement.release();
    }
  }

  @Override
  public List<ReportData> getByLevel(final int level) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_report_data WHERE level = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, level);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfFailedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_count");
      final int _cursorIndexOfLastSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<ReportData> _result = new ArrayList<ReportData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final String _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getString(_cursorIndexOfData);
        }
        final int _tmpFailedCount;
        _tmpFailedCount = _cursor.getInt(_cursorIndexOfFailedCount);
        final ReportData _item;
        // The constructor takes only type, level, data and failed count; id and timestamp are
        // applied afterwards through setters.
        _item = new ReportData(_tmpType,_tmpLevel,_tmpData,_tmpFailedCount);
        final long _tmpLastSentTime;
        _tmpLastSentTime = _cursor.getLong(_cursorIndexOfLastSentTime);
        _item.setLastSentTime(_tmpLastSentTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
