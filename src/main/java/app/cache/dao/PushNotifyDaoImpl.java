/*
 * Looks up one push notification by its message id through Room. The query binds the id, runs on
 * the shared RoomDatabase, and maps only the first row onto a new AccountPushNotify. When no row
 * matches, the result is null. Cursor and statement are released in a finally block.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.netease.android.cloudgame.db.model.AccountPushNotify;

import java.util.Collections;
import java.util.List;

final public class PushNotifyDaoImpl implements PushNotifyDao {
  private final RoomDatabase __db;

  public PushNotifyDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public AccountPushNotify queryByMsgId(final String msgId) {
    // The second argument is the number of placeholders; it must match the single "?" in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_account_push_notify WHERE msg_id = ? LIMIT 1", 1);
    // A null msgId binds NULL, which "msg_id = NULL" never matches, so the result is null.
    if (msgId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, msgId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The entity's fields map to the table's columns: notifyId to id, title to msg_id, content
      // to msg_content, expireTime to msg_time and flag to msg_local_flag.
      final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Each index is resolved once before reading, and any missing column throws here, before the
      // row is touched.
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_content");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_time");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "msg_local_flag");
      final AccountPushNotify _result;
      if (_cursor.moveToFirst()) {
        _result = new AccountPushNotify();
        _result.setNotifyId(_cursor.getLong(_cursorIndexOfNotifyId));
        _result.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
        _result.setContent(_cursor.isNull(_cursorIndexOfContent) ? null : _cursor.getString(_cursorIndexOfContent));
        // msg_time may be NULL, so expireTime stays null rather than 0.
        _result.setExpireTime(_cursor.isNull(_cursorIndexOfExpireTime) ? null : _cursor.getLong(_cursorIndexOfExpireTime));
        _result.setFlag(_cursor.getInt(_cursorIndexOfFlag));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the null and the mapped path, and when a getter throws.
      _cursor.close();
      _statement.release();
    }
  }
}
