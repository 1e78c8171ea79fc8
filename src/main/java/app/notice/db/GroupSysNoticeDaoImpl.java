package app.notice.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.model.SessionInfo;

/**
 * The group system notices in table_group_sys_notice. A notice's row id is its timestamp, its
 * processed column its mode; the other columns hold the fields GroupSysNotification fills.
 */
final public class GroupSysNoticeDaoImpl implements GroupSysNoticeDao {
  private static final String COLUMNS = "notice_type, invitor_id, invitor_name, invited_id, invited_name, "
      + "operator_id, operator_icon, operator_name, notice_msg, tid, notice_time, notice_uuid, processed";

  private final RoomDatabase __db;

  public GroupSysNoticeDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertNotice(final SessionInfo notice) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(
        "INSERT INTO table_group_sys_notice (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
    _stmt.bindLong(1, notice.getStage());
    bind(_stmt, 2, notice.getName());
    bind(_stmt, 3, notice.getUniversalName());
    bind(_stmt, 4, notice.getUserId());
    bind(_stmt, 5, notice.getLabel());
    bind(_stmt, 6, notice.getPop());
    bind(_stmt, 7, notice.getAvatarUrl());
    bind(_stmt, 8, notice.getElasticNetTime());
    bind(_stmt, 9, notice.getRemark());
    bind(_stmt, 10, notice.getTicket());
    _stmt.bindLong(11, notice.getUniversalId());
    bind(_stmt, 12, notice.getExtra());
    _stmt.bindLong(13, notice.getMode());
    __db.beginTransaction();
    try {
      final long _result = _stmt.executeInsert();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SessionInfo getLatestNotice() {
    final List<SessionInfo> _list = query(RoomSQLiteQuery.acquire(
        "SELECT * FROM table_group_sys_notice ORDER BY id DESC LIMIT 1", 0));
    return _list.isEmpty() ? null : _list.get(0);
  }

  @Override
  public List<SessionInfo> getPendingNoticesByUuid(final String uuid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT * FROM table_group_sys_notice WHERE notice_uuid = ? AND processed = ?", 2);
    _statement.bindString(1, uuid);
    _statement.bindLong(2, SessionInfo.Completion.INSTANCE.getPending());
    return query(_statement);
  }

  @Override
  public void markProcessedByUuid(final String uuid, final int status) {
    update("UPDATE table_group_sys_notice SET processed = ? WHERE notice_uuid = ? AND processed = ?",
        status, uuid, SessionInfo.Completion.INSTANCE.getPending());
  }

  @Override
  public void markProcessedById(final long id, final int status) {
    update("UPDATE table_group_sys_notice SET processed = ? WHERE id = ?", status, id);
  }

  @Override
  public int countNoticesSince(final long time) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT COUNT(*) FROM table_group_sys_notice WHERE notice_time > ?", 1);
    _statement.bindLong(1, time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SessionInfo> getNoticesLimit(final int type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT * FROM table_group_sys_notice WHERE notice_type = ? ORDER BY id DESC", 1);
    _statement.bindLong(1, type);
    return query(_statement);
  }

  @Override
  public List<SessionInfo> getRecentNotices(final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT * FROM table_group_sys_notice ORDER BY id DESC LIMIT ?", 1);
    _statement.bindLong(1, limit);
    return query(_statement);
  }

  @Override
  public List<SessionInfo> getNoticesBefore(final long time, final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT * FROM table_group_sys_notice WHERE id < ? ORDER BY id DESC LIMIT ?", 2);
    _statement.bindLong(1, time);
    _statement.bindLong(2, limit);
    return query(_statement);
  }

  private static void bind(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private void update(final String sql, final Object... args) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof String) {
        _stmt.bindString(i + 1, (String) args[i]);
      } else {
        _stmt.bindLong(i + 1, ((Number) args[i]).longValue());
      }
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private List<SessionInfo> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "notice_type");
      final int _invitorId = CursorUtil.getColumnIndexOrThrow(_cursor, "invitor_id");
      final int _invitorName = CursorUtil.getColumnIndexOrThrow(_cursor, "invitor_name");
      final int _invitedId = CursorUtil.getColumnIndexOrThrow(_cursor, "invited_id");
      final int _invitedName = CursorUtil.getColumnIndexOrThrow(_cursor, "invited_name");
      final int _operatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_id");
      final int _operatorIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_icon");
      final int _operatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "operator_name");
      final int _msg = CursorUtil.getColumnIndexOrThrow(_cursor, "notice_msg");
      final int _tid = CursorUtil.getColumnIndexOrThrow(_cursor, "tid");
      final int _time = CursorUtil.getColumnIndexOrThrow(_cursor, "notice_time");
      final int _uuid = CursorUtil.getColumnIndexOrThrow(_cursor, "notice_uuid");
      final int _processed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final List<SessionInfo> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SessionInfo _item = new SessionInfo();
        _item.setTimestamp(_cursor.getLong(_id));
        _item.setStage(_cursor.getInt(_type));
        _item.setName(_cursor.isNull(_invitorId) ? null : _cursor.getString(_invitorId));
        _item.setUniversalName(_cursor.isNull(_invitorName) ? null : _cursor.getString(_invitorName));
        _item.setUserId(_cursor.isNull(_invitedId) ? null : _cursor.getString(_invitedId));
        _item.setLabel(_cursor.isNull(_invitedName) ? null : _cursor.getString(_invitedName));
        _item.setPop(_cursor.isNull(_operatorId) ? null : _cursor.getString(_operatorId));
        _item.setAvatarUrl(_cursor.isNull(_operatorIcon) ? null : _cursor.getString(_operatorIcon));
        _item.setElasticNetTime(_cursor.isNull(_operatorName) ? null : _cursor.getString(_operatorName));
        _item.setRemark(_cursor.isNull(_msg) ? null : _cursor.getString(_msg));
        _item.setTicket(_cursor.isNull(_tid) ? null : _cursor.getString(_tid));
        _item.setUniversalId(_cursor.getLong(_time));
        _item.setExtra(_cursor.isNull(_uuid) ? null : _cursor.getString(_uuid));
        _item.setMode(_cursor.getInt(_processed));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
