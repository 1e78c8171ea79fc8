/*
 * Stores and reads the account's contacts through Room. Writes go through one insertion adapter
 * whose INSERT OR REPLACE statement is run for each contact of a list inside a single transaction.
 * Reads go through queryOne, which binds one argument, maps the first matching row onto a new
 * Contact and returns null when no row matches. Every path uses the same RoomDatabase and first
 * checks that it is not inside a suspending transaction.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.netease.android.cloudgame.db.model.Contact;

import java.util.Collections;
import java.util.List;

final public class ContactDaoImpl implements ContactDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and owned by this DAO; it prepares the insert statement and
   * binds each contact through bind below.
   */
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  public ContactDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // nullif stores NULL in `id` for a new contact (rowId 0), so AUTOINCREMENT assigns one.
        return "INSERT OR REPLACE INTO `table_account_contact` (`id`,`user_id`,`yunxin_acc_id`,`nick_name`,`avatar`,`avatar_frame_url`,`nick_pinyin`,`relation`,`nickname_color`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Contact entity) {
        // A rowId of 0 is stored as NULL by nullif; any other value, e.g. 5, targets row 5 and
        // replaces it.
        statement.bindLong(1, entity.getRowId());
        bindString(statement, 2, entity.getUserId());
        bindString(statement, 3, entity.getYunxinId());
        bindString(statement, 4, entity.getNickName());
        bindString(statement, 5, entity.getAvatar());
        bindString(statement, 6, entity.getAvatarFrame());
        // Position 7 is nick_pinyin, the same column queryOne reads back into remark, so the field
        // round-trips unchanged.
        bindString(statement, 7, entity.getRemark());
        statement.bindLong(8, entity.getRelation());
        statement.bindLong(9, entity.getColor());
        statement.bindLong(10, entity.getUpdateTime());
      }
    };
  }

  /**
   * A null value is bound as SQL NULL rather than passed to bindString.
   */
  private static void bindString(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<Contact> contacts) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any contact throws, setTransactionSuccessful is skipped and endTransaction rolls back
      // every row of the list, not just the failing one.
      __insertionAdapterOfContact.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Contact queryByUserId(final String userId) {
    // A null userId binds NULL, and in SQL "user_id = NULL" matches nothing, so null in gives null
    // out.
    return queryOne("SELECT * FROM table_account_contact WHERE user_id = ? LIMIT 1", userId);
  }

  @Override
  public Contact queryByYunxinId(final String yunxinId) {
    return queryOne("SELECT * FROM table_account_contact WHERE yunxin_acc_id = ? LIMIT 1", yunxinId);
  }

  /**
   * Binds its single argument at position 1, so each SQL passed here must hold exactly one
   * placeholder.
   */
  private Contact queryOne(final String sql, final String arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    if (arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, arg);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is used as returned, with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Contact _result;
      if (_cursor.moveToFirst()) {
        _result = new Contact();
        _result.setRowId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _result.setUserId(getString(_cursor, "user_id"));
        _result.setYunxinId(getString(_cursor, "yunxin_acc_id"));
        _result.setNickName(getString(_cursor, "nick_name"));
        _result.setAvatar(getString(_cursor, "avatar"));
        _result.setAvatarFrame(getString(_cursor, "avatar_frame_url"));
        // remark holds the nickname's pinyin sort key, kept in nick_pinyin.
        _result.setRemark(getString(_cursor, "nick_pinyin"));
        _result.setRelation(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "relation")));
        _result.setColor(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "nickname_color")));
        _result.setUpdateTime(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, e.g. when getColumnIndexOrThrow finds no such column, so
      // the cursor is closed and the statement goes back to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Throws when the column is absent; gives null for SQL NULL instead of what getString would
   * return.
   */
  private static String getString(final Cursor cursor, final String column) {
    final int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }
}
