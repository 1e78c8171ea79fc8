/*
 * Implements the notice DAO over Room by hand. Inserts go through an insertion adapter inside a
 * transaction, updates go through two shared prepared statements, and list reads go through query,
 * which binds arguments with bindAll and copies each row back onto a SessionInfo. pending()
 * supplies the processed value that marks an unanswered notice, both when pending rows are
 * selected and when they are marked, so a notice leaves the pending set once its processed value
 * changes.
 */
package app.notice.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.account.model.SessionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * table_group_sys_notice. A notice is kept as a SessionInfo, in the fields GroupSysNotification
 * fills: stage is notice_type, name and universalName the invitor, userId and label the invited,
 * pop, elasticNetTime and avatarUrl the operator (id, name, icon), remark the message, ticket the
 * group (tid), universalId notice_time, extra the request's uuid, mode the processed outcome and
 * timestamp the row id.
 */
final public class GroupSysNoticeDaoImpl implements GroupSysNoticeDao {
  /**
   * This order fixes the bind indices used in bind: column n gets index n, so reordering one side
   * without the other stores values in the wrong columns. id is not listed, so the insert leaves
   * it to the table.
   */
  private static final String COLUMNS = "`notice_type`,`invitor_id`,`invitor_name`,`invited_id`,`invited_name`,`operator_id`,`operator_icon`,`operator_name`,`notice_msg`,`tid`,`notice_time`,`notice_uuid`,`processed`";

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SessionInfo> __insertionAdapterOfNotice;

  private final SharedSQLiteStatement __preparedStmtOfMarkProcessedByUuid;

  private final SharedSQLiteStatement __preparedStmtOfMarkProcessedById;

  public GroupSysNoticeDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotice = new EntityInsertionAdapter<SessionInfo>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders, one for each column in COLUMNS.
        return "INSERT INTO `table_group_sys_notice` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SessionInfo entity) {
        // stage, universalId and mode are bound as longs. Every text value goes through bindText,
        // so a null field becomes SQL NULL.
        statement.bindLong(1, entity.getStage());
        bindText(statement, 2, entity.getName());
        bindText(statement, 3, entity.getUniversalName());
        bindText(statement, 4, entity.getUserId());
        bindText(statement, 5, entity.getLabel());
        bindText(statement, 6, entity.getPop());
        bindText(statement, 7, entity.getAvatarUrl());
        bindText(statement, 8, entity.getElasticNetTime());
        bindText(statement, 9, entity.getRemark());
        bindText(statement, 10, entity.getTicket());
        statement.bindLong(11, entity.getUniversalId());
        bindText(statement, 12, entity.getExtra());
        statement.bindLong(13, entity.getMode());
      }
    };
    this.__preparedStmtOfMarkProcessedByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The processed = ? condition limits the update to rows still pending, so a notice that
        // already has an outcome keeps it.
        return "UPDATE table_group_sys_notice SET processed = ? WHERE notice_uuid = ? AND processed = ?";
      }
    };
    this.__preparedStmtOfMarkProcessedById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE table_group_sys_notice SET processed = ? WHERE id = ?";
      }
    };
  }

  /**
   * Empty, because every column is bound as text or as a long, so no type converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private static void bindText(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /** A notice not answered yet (success: its accept and refuse buttons still show; pending is "accepted"). */
  private static int pending() {
    return SessionInfo.Completion.INSTANCE.getSuccess();
  }

  @Override
  public long insertNotice(final SessionInfo notice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row's id, which query later reads back into timestamp.
      long id = __insertionAdapterOfNotice.insertAndReturnId(notice);
      __db.setTransactionSuccessful();
      return id;
    } finally {
      // Ending without setTransactionSuccessful, as happens when the insert throws, rolls the
      // insert back.
      __db.endTransaction();
    }
  }

  @Override
  public SessionInfo getLatestNotice() {
    List<SessionInfo> list = query("SELECT * FROM table_group_sys_notice ORDER BY id DESC LIMIT 1");
    // Returns null on an empty table; otherwise returns the row with the highest id.
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public List<SessionInfo> getPendingNoticesByUuid(final String uuid) {
    // Ordered by ascending id, so the request's oldest pending notice comes first.
    return query("SELECT * FROM table_group_sys_notice WHERE notice_uuid = ? AND processed = ? ORDER BY id", uuid, pending());
  }

  @Override
  public void markProcessedByUuid(final String uuid, final int status) {
    // The argument order follows the placeholders: status for SET processed, then uuid, then
    // pending() for the WHERE. For example, markProcessedByUuid("u1", 2) binds 2, "u1", pending().
    update(__preparedStmtOfMarkProcessedByUuid, status, uuid, pending());
  }

  @Override
  public void markProcessedById(final long id, final int status) {
    update(__preparedStmtOfMarkProcessedById, status, id);
  }

  @Override
  public int countNoticesSince(final long time) {
    // Counts rows whose notice_time is strictly greater than time, so a notice at exactly that
    // time is not counted.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM table_group_sys_notice WHERE notice_time > ?", 1);
    _statement.bindLong(1, time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // moveToFirst fails only on an empty cursor, which yields 0.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SessionInfo> getNoticesLimit(final int type) {
    // There is no LIMIT clause, so this returns every notice of the given type, highest id first.
    return query("SELECT * FROM table_group_sys_notice WHERE notice_type = ? ORDER BY id DESC", type);
  }

  @Override
  public List<SessionInfo> getRecentNotices(final int limit) {
    return query("SELECT * FROM table_group_sys_notice ORDER BY id DESC LIMIT ?", limit);
  }

  @Override
  public List<SessionInfo> getNoticesBefore(final long time, final int limit) {
    // Filters on notice_time strictly before time but orders by id, not by notice_time.
    return query("SELECT * FROM table_group_sys_notice WHERE notice_time < ? ORDER BY id DESC LIMIT ?", time, limit);
  }

  private void update(final SharedSQLiteStatement prepared, final Object... args) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts and released in
    // finally, so it is returned for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = prepared.acquire();
    bindAll(_stmt, args);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      prepared.release(_stmt);
    }
  }

  private static void bindAll(final androidx.sqlite.db.SupportSQLiteProgram statement, final Object... args) {
    // Indices are 1-based. A String binds as text and null as NULL; any other argument is cast to
    // Number and bound as a long, so a Boolean throws ClassCastException. For example, (2, "u1",
    // 5) binds long 2, text "u1", long 5.
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (arg == null) {
        statement.bindNull(i + 1);
      } else if (arg instanceof String) {
        statement.bindString(i + 1, (String) arg);
      } else {
        statement.bindLong(i + 1, ((Number) arg).longValue());
      }
    }
  }

  private List<SessionInfo> query(final String sql, final Object... args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    bindAll(_statement, args);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<SessionInfo> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        SessionInfo item = new SessionInfo();
        // Each column index is looked up again for every row, and getColumnIndexOrThrow throws if
        // the SELECT lacks that column.
        item.setTimestamp(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        item.setStage(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "notice_type")));
        item.setName(text(_cursor, "invitor_id"));
        item.setUniversalName(text(_cursor, "invitor_name"));
        item.setUserId(text(_cursor, "invited_id"));
        item.setLabel(text(_cursor, "invited_name"));
        item.setPop(text(_cursor, "operator_id"));
        item.setAvatarUrl(text(_cursor, "operator_icon"));
        item.setElasticNetTime(text(_cursor, "operator_name"));
        item.setRemark(text(_cursor, "notice_msg"));
        item.setTicket(text(_cursor, "tid"));
        item.setUniversalId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "notice_time")));
        item.setExtra(text(_cursor, "notice_uuid"));
        item.setMode(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "processed")));
        _result.add(item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static String text(final Cursor cursor, final String column) {
    int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    // Reads a NULL cell back as null, mirroring what bindText stores on insert.
    return cursor.isNull(index) ? null : cursor.getString(index);
  }
}
