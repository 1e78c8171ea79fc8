/*
 * Implements AccountKvDao with Room over table_account_kv, which has the columns account_key and
 * account_value. The constructor prepares one insert adapter and one shared update statement, and
 * both are reused across calls. insert and updateValue each run in their own transaction.
 * queryByKey runs a one-row SELECT and maps the result to a KeyValuePair. Every method first
 * asserts that it is not called inside a suspending transaction.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.account.model.KeyValuePair;

import java.util.Collections;
import java.util.List;

final public class AccountKvDaoImpl implements AccountKvDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValuePair> __insertionAdapterOfKeyValuePair;

  private final SharedSQLiteStatement __preparedStmtOfUpdateValue;

  public AccountKvDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyValuePair = new EntityInsertionAdapter<KeyValuePair>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that a row conflicting on a unique column is replaced rather
        // than making the insert fail.
        return "INSERT OR REPLACE INTO `table_account_kv` (`account_key`,`account_value`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final KeyValuePair entity) {
        // A null field binds SQL NULL. Placeholder 1 is the key and 2 is the value, matching the
        // column list.
        if (entity.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getKey());
        }
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getValue());
        }
      }
    };
    this.__preparedStmtOfUpdateValue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE table_account_kv SET account_value = ? WHERE account_key = ?";
      }
    };
  }

  /**
   * The list is empty because both columns are plain strings and need no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final KeyValuePair kv) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful must run before endTransaction, or the insert is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyValuePair.insert(kv);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateValue(final String key, final String value) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It is released in the finally block so the
    // next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateValue.acquire();
    // Placeholder 1 is the new value and 2 is the key, following the SET-then-WHERE order of the
    // query.
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    if (key == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, key);
    }
    __db.beginTransaction();
    try {
      // A key with no row changes nothing, and this method never inserts one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateValue.release(_stmt);
    }
  }

  @Override
  public KeyValuePair queryByKey(final String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_account_kv WHERE account_key = ? LIMIT 1", 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if either column is absent, before any row is read.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "account_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "account_value");
      final KeyValuePair _result;
      // LIMIT 1 gives at most one row. With no match, moveToFirst returns false and the method
      // returns null.
      if (_cursor.moveToFirst()) {
        _result = new KeyValuePair(_cursor.isNull(_cursorIndexOfKey) ? null : _cursor.getString(_cursorIndexOfKey),
            _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
