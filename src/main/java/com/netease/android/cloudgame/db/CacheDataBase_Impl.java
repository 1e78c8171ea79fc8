/*
 * Implements a Room database over seven cache tables. createOpenHelper builds the open callback
 * that the Room base class uses during setup. On a new file that callback creates every table and
 * index; on an existing file it checks the stored layout against the expected one; on each open it
 * hooks up invalidation tracking. The seven DAO getters each build one DAO bound to this database
 * on first use and return that same object afterwards. clearAllTables empties every table in one
 * transaction, then checkpoints and compacts the file.
 */
package com.netease.android.cloudgame.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.cache.dao.AccountKvDao;
import app.cache.dao.AccountKvDaoImpl;
import app.cache.dao.ContactDao;
import app.cache.dao.ContactDaoImpl;
import app.cache.dao.PushNotifyDao;
import app.cache.dao.PushNotifyDaoImpl;
import com.netease.android.cloudgame.plugin.livegame.db.VoteStatusDao;
import com.netease.android.cloudgame.plugin.livegame.db.VoteStatusDaoImpl;
import gameconfig.ConfigCache;
import gameconfig.GameConfigDaoImpl;
import app.notice.db.GroupSysNoticeDao;
import app.notice.db.GroupSysNoticeDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every DAO getter shares one locking pattern on this instance, and every table appears, under the
 * same name, in four places: clearAllTables, createInvalidationTracker,
 * createAllTables/dropAllTables, and onValidateSchema. Adding or renaming a table means editing
 * all four.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDataBase_Impl extends CacheDataBase {
  // Each DAO field stays null until its getter first runs and is then never reassigned. volatile
  // lets the unlocked first read in the getter see a fully constructed DAO that another thread
  // published inside the lock.
  private volatile AccountKvDao accountKvDao;

  private volatile PushNotifyDao pushNotifyDao;

  private volatile ContactDao contactDao;

  private volatile com.netease.android.cloudgame.plugin.livegame.db.ControlRequestDao liveGameControlDao;

  // Holds the VoteStatusDao built in voteStatusDao(), despite the field name.
  private volatile VoteStatusDao liveGameDao;

  private volatile GroupSysNoticeDao groupSysNoticeDao;

  // Typed as ConfigCache but filled with a GameConfigDaoImpl by getGameConfigDao().
  private volatile ConfigCache gameConfigDao;

  // Double-checked lazy creation. The fast path returns without locking once the field is set. Two
  // threads that both see null serialize on this, and only the first one constructs, so every
  // caller gets the same VoteStatusDaoImpl.
  @Override
  public VoteStatusDao voteStatusDao() {
    if (liveGameDao != null) {
      return liveGameDao;
    } else {
      synchronized(this) {
        // The second null check is what stops a thread that waited on the lock from replacing the
        // instance the first thread already published.
        if(liveGameDao == null) {
          liveGameDao = new VoteStatusDaoImpl(this);
        }
        return liveGameDao;
      }
    }
  }

  @Override
  public ContactDao getContactDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactDaoImpl(this);
        }
        return contactDao;
      }
    }
  }

  @Override
  public AccountKvDao getAccountKvDao() {
    if (accountKvDao != null) {
      return accountKvDao;
    } else {
      synchronized(this) {
        if(accountKvDao == null) {
          accountKvDao = new AccountKvDaoImpl(this);
        }
        return accountKvDao;
      }
    }
  }

  @Override
  public com.netease.android.cloudgame.plugin.livegame.db.ControlRequestDao controlRequestDao(
      ) {
    if (liveGameControlDao != null) {
      return liveGameControlDao;
    } else {
      synchronized(this) {
        if(liveGameControlDao == null) {
          liveGameControlDao = new com.netease.android.cloudgame.plugin.livegame.db.ControlRequestDaoImpl(this);
        }
        return liveGameControlDao;
      }
    }
  }

  @Override
  public GroupSysNoticeDao getNoticeDao() {
    if (groupSysNoticeDao != null) {
      return groupSysNoticeDao;
    } else {
      synchronized(this) {
        if(groupSysNoticeDao == null) {
          groupSysNoticeDao = new GroupSysNoticeDaoImpl(this);
        }
        return groupSysNoticeDao;
      }
    }
  }

  @Override
  public ConfigCache getGameConfigDao() {
    if (gameConfigDao != null) {
      return gameConfigDao;
    } else {
      synchronized(this) {
        if(gameConfigDao == null) {
          gameConfigDao = new GameConfigDaoImpl(this);
        }
        return gameConfigDao;
      }
    }
  }

  @Override
  public PushNotifyDao getPushNotifyDao() {
    if (pushNotifyDao != null) {
      return pushNotifyDao;
    } else {
      synchronized(this) {
        if(pushNotifyDao == null) {
          pushNotifyDao = new PushNotifyDaoImpl(this);
        }
        return pushNotifyDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room's base class rejects this call on the main thread unless main-thread queries were
    // allowed when the database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Opened through the base class rather than on _db directly, so Room's own transaction
      // bookkeeping and invalidation notifications apply to these deletes.
      super.beginTransaction();
      // No table declares foreign keys, so the order of these DELETEs does not matter.
      _db.execSQL("DELETE FROM `table_account_kv`");
      _db.execSQL("DELETE FROM `table_livegame_control_request`");
      _db.execSQL("DELETE FROM `table_account_push_notify`");
      _db.execSQL("DELETE FROM `table_account_contact`");
      _db.execSQL("DELETE FROM `table_livegame_vote_status`");
      _db.execSQL("DELETE FROM `table_group_sys_notice`");
      _db.execSQL("DELETE FROM `table_game_config`");
      // If any DELETE throws, this line is skipped and endTransaction rolls back every delete, so
      // the tables are never left half cleared.
      super.setTransactionSuccessful();
    } finally {
      // The cleanup sits in finally, so the checkpoint and vacuum attempt also run after a failed
      // delete.
      super.endTransaction();
      // A full checkpoint copies write-ahead-log pages back into the main file so that VACUUM can
      // shrink it. The returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller wrapped this method in an
      // outer transaction, inTransaction() is still true here, and compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _viewDefinitionsMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _shadowTablesMap = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _viewDefinitionsMap, _shadowTablesMap, "table_account_kv","table_livegame_control_request","table_account_push_notify","table_account_contact","table_livegame_vote_status","table_group_sys_notice","table_game_config");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id uses AUTOINCREMENT, so SQLite does not reuse the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_account_kv` (`account_key` TEXT, `account_value` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Unique index on a nullable column. Two rows with account_key "a" are rejected, but any
        // number of rows with a NULL account_key are allowed, because SQLite treats NULLs as
        // distinct in unique indexes.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_kv_account_key` ON `table_account_kv` (`account_key`)");
        // The composite key allows one row per (user_id, room_id) pair. The same user may have
        // rows in two rooms, but not two rows in one room.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_livegame_control_request` (`user_id` TEXT NOT NULL, `room_id` TEXT NOT NULL, `user_name` TEXT, `time_stamp` INTEGER NOT NULL, PRIMARY KEY(`user_id`, `room_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_livegame_control_request_time_stamp` ON `table_livegame_control_request` (`time_stamp`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_account_push_notify` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msg_id` TEXT, `msg_content` TEXT, `msg_time` INTEGER, `msg_local_flag` INTEGER NOT NULL)");
        // msg_id is unique but nullable, so the duplicate check applies only to non-NULL ids.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_push_notify_msg_id` ON `table_account_push_notify` (`msg_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_push_notify_msg_local_flag` ON `table_account_push_notify` (`msg_local_flag`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_account_contact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `yunxin_acc_id` TEXT, `nick_name` TEXT, `avatar` TEXT, `avatar_frame_url` TEXT, `nick_pinyin` TEXT, `relation` INTEGER NOT NULL, `nickname_color` INTEGER NOT NULL, `update_time` INTEGER NOT NULL)");
        // user_id and yunxin_acc_id, on this line and the next, each carry their own unique index.
        // A contact row therefore conflicts if either value matches an existing row, and rows with
        // NULL in either column are still allowed.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_contact_user_id` ON `table_account_contact` (`user_id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_contact_yunxin_acc_id` ON `table_account_contact` (`yunxin_acc_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_relation` ON `table_account_contact` (`relation`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_nick_pinyin` ON `table_account_contact` (`nick_pinyin`)");
        // vote_id is the primary key, so each vote has at most one status row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_livegame_vote_status` (`vote_id` TEXT NOT NULL, `status_flag` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`vote_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_livegame_vote_status_update_time` ON `table_livegame_vote_status` (`update_time`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_group_sys_notice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notice_type` INTEGER NOT NULL, `invitor_id` TEXT, `invitor_name` TEXT, `invited_id` TEXT, `invited_name` TEXT, `operator_id` TEXT, `operator_icon` TEXT, `operator_name` TEXT, `notice_msg` TEXT, `tid` TEXT, `notice_time` INTEGER NOT NULL, `notice_uuid` TEXT, `processed` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_id` ON `table_group_sys_notice` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_tid` ON `table_group_sys_notice` (`tid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_time` ON `table_group_sys_notice` (`notice_time`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_uuid` ON `table_group_sys_notice` (`notice_uuid`)");
        // game_code is the primary key and the table has no extra index, which matches the empty
        // index set expected in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_game_config` (`game_code` TEXT NOT NULL, `confirm_detail` TEXT, PRIMARY KEY(`game_code`))");
        // room_master_table holds the identity hash that later opens compare against. It is left
        // out of dropAllTables and clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82361b4b666adaa38761bea684496f9f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `table_account_kv`");
        _db.execSQL("DROP TABLE IF EXISTS `table_livegame_control_request`");
        _db.execSQL("DROP TABLE IF EXISTS `table_account_push_notify`");
        _db.execSQL("DROP TABLE IF EXISTS `table_account_contact`");
        _db.execSQL("DROP TABLE IF EXISTS `table_livegame_vote_status`");
        _db.execSQL("DROP TABLE IF EXISTS `table_group_sys_notice`");
        _db.execSQL("DROP TABLE IF EXISTS `table_game_config`");
        // The callback list is null-checked because it may be unset when no callbacks were added
        // to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // mDatabase is stored before anything else so that base-class code run by the tracker
        // setup and by the callbacks sees the open database.
        mDatabase = _db;
        // Installs the tracking for the tables listed in createInvalidationTracker on this
        // connection before user callbacks run, so writes made inside onOpen callbacks are tracked
        // too.
        CacheDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears any FTS content-sync triggers before migration SQL runs. This schema itself
        // declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity is the column count of each table: 3 here, 10 for contacts, 14 for
        // group notices.
        final HashMap<String, TableInfo.Column> _columnsAccountKv = new HashMap<String, TableInfo.Column>(3);
        _columnsAccountKv.put("account_key", new TableInfo.Column("account_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountKv.put("account_value", new TableInfo.Column("account_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The Column arguments are name, affinity, notNull, primary-key position (0 when the
        // column is not in the key), default value and origin. Here id is NOT NULL and is key
        // column 1.
        _columnsAccountKv.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountKv = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccountKv = new HashSet<TableInfo.Index>(1);
        _indicesAccountKv.add(new TableInfo.Index("index_table_account_kv_account_key", true, Arrays.asList("account_key"), Arrays.asList("ASC")));
        final TableInfo _infoAccountKv = new TableInfo("table_account_kv", _columnsAccountKv, _foreignKeysAccountKv, _indicesAccountKv);
        final TableInfo _existingAccountKv = TableInfo.read(_db, "table_account_kv");
        // equals compares columns, foreign keys and indices together, so an extra index left
        // behind by a migration is enough to cause a mismatch.
        if (! _infoAccountKv.equals(_existingAccountKv)) {
          return new RoomOpenHelper.ValidationResult(false, "table_account_kv(com.netease.android.cloudgame.db.model.AccKeyValue).\n"
                  + " Expected:\n" + _infoAccountKv + "\n"
                  + " Found:\n" + _existingAccountKv);
        }
        final HashMap<String, TableInfo.Column> _columnsLivegameControlRequest = new HashMap<String, TableInfo.Column>(4);
        // The key positions 1 and 2 on user_id and room_id mirror the order in PRIMARY
        // KEY(user_id, room_id). Swapping them would fail validation even though the columns are
        // identical.
        _columnsLivegameControlRequest.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLivegameControlRequest.put("room_id", new TableInfo.Column("room_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLivegameControlRequest.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // time_stamp is notNull true, matching INTEGER NOT NULL in the DDL. user_name on the line
        // above is nullable TEXT.
        _columnsLivegameControlRequest.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLivegameControlRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLivegameControlRequest = new HashSet<TableInfo.Index>(1);
        _indicesLivegameControlRequest.add(new TableInfo.Index("index_table_livegame_control_request_time_stamp", false, Arrays.asList("time_stamp"), Arrays.asList("ASC")));
        final TableInfo _infoLivegameControlRequest = new TableInfo("table_livegame_control_request", _columnsLivegameControlRequest, _foreignKeysLivegameControlRequest, _indicesLivegameControlRequest);
        final TableInfo _existingLivegameControlRequest = TableInfo.read(_db, "table_livegame_control_request");
        if (! _infoLivegameControlRequest.equals(_existingLivegameControlRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "table_livegame_control_request(com.netease.android.cloudgame.db.model.LiveGameControlRequest).\n"
                  + " Expected:\n" + _infoLivegameControlRequest + "\n"
                  + " Found:\n" + _existingLivegameControlRequest);
        }
        final HashMap<String, TableInfo.Column> _columnsAccountPushNotify = new HashMap<String, TableInfo.Column>(5);
        _columnsAccountPushNotify.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountPushNotify.put("msg_id", new TableInfo.Column("msg_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountPushNotify.put("msg_content", new TableInfo.Column("msg_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // msg_time is declared nullable, unlike msg_local_flag on the next line, which is NOT NULL
        // in the DDL.
        _columnsAccountPushNotify.put("msg_time", new TableInfo.Column("msg_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountPushNotify.put("msg_local_flag", new TableInfo.Column("msg_local_flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountPushNotify = new HashSet<TableInfo.ForeignKey>(0);
        // Two indices are expected here: unique on msg_id and non-unique on msg_local_flag, both
        // ascending.
        final HashSet<TableInfo.Index> _indicesAccountPushNotify = new HashSet<TableInfo.Index>(2);
        _indicesAccountPushNotify.add(new TableInfo.Index("index_table_account_push_notify_msg_id", true, Arrays.asList("msg_id"), Arrays.asList("ASC")));
        _indicesAccountPushNotify.add(new TableInfo.Index("index_table_account_push_notify_msg_local_flag", false, Arrays.asList("msg_local_flag"), Arrays.asList("ASC")));
        final TableInfo _infoAccountPushNotify = new TableInfo("table_account_push_notify", _columnsAccountPushNotify, _foreignKeysAccountPushNotify, _indicesAccountPushNotify);
        final TableInfo _existingAccountPushNotify = TableInfo.read(_db, "table_account_push_notify");
        if (! _infoAccountPushNotify.equals(_existingAccountPushNotify)) {
          return new RoomOpenHelper.ValidationResult(false, "table_account_push_notify(com.netease.android.cloudgame.db.model.AccountPushNotify).\n"
                  + " Expected:\n" + _infoAccountPushNotify + "\n"
                  + " Found:\n" + _existingAccountPushNotify);
        }
        final HashMap<String, TableInfo.Column> _columnsAccountContact = new HashMap<String, TableInfo.Column>(10);
        _columnsAccountContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("yunxin_acc_id", new TableInfo.Column("yunxin_acc_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("avatar_frame_url", new TableInfo.Column("avatar_frame_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("nick_pinyin", new TableInfo.Column("nick_pinyin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("relation", new TableInfo.Column("relation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("nickname_color", new TableInfo.Column("nickname_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountContact.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountContact = new HashSet<TableInfo.ForeignKey>(0);
        // All four contact indices must match: user_id and yunxin_acc_id are unique, relation and
        // nick_pinyin are not.
        final HashSet<TableInfo.Index> _indicesAccountContact = new HashSet<TableInfo.Index>(4);
        _indicesAccountContact.add(new TableInfo.Index("index_table_account_contact_user_id", true, Arrays.asList("user_id"), Arrays.asList("ASC")));
        _indicesAccountContact.add(new TableInfo.Index("index_table_account_contact_yunxin_acc_id", true, Arrays.asList("yunxin_acc_id"), Arrays.asList("ASC")));
        _indicesAccountContact.add(new TableInfo.Index("index_table_account_contact_relation", false, Arrays.asList("relation"), Arrays.asList("ASC")));
        _indicesAccountContact.add(new TableInfo.Index("index_table_account_contact_nick_pinyin", false, Arrays.asList("nick_pinyin"), Arrays.asList("ASC")));
        final TableInfo _infoAccountContact = new TableInfo("table_account_contact", _columnsAccountContact, _foreignKeysAccountContact, _indicesAccountContact);
        final TableInfo _existingAccountContact = TableInfo.read(_db, "table_account_contact");
        if (! _infoAccountContact.equals(_existingAccountContact)) {
          return new RoomOpenHelper.ValidationResult(false, "table_account_contact(com.netease.android.cloudgame.db.model.Contact).\n"
                  + " Expected:\n" + _infoAccountContact + "\n"
                  + " Found:\n" + _existingAccountContact);
        }
        final HashMap<String, TableInfo.Column> _columnsLivegameVoteStatus = new HashMap<String, TableInfo.Column>(3);
        // vote_id is the sole key column, at position 1, and TEXT NOT NULL.
        _columnsLivegameVoteStatus.put("vote_id", new TableInfo.Column("vote_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLivegameVoteStatus.put("status_flag", new TableInfo.Column("status_flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLivegameVoteStatus.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLivegameVoteStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLivegameVoteStatus = new HashSet<TableInfo.Index>(1);
        _indicesLivegameVoteStatus.add(new TableInfo.Index("index_table_livegame_vote_status_update_time", false, Arrays.asList("update_time"), Arrays.asList("ASC")));
        final TableInfo _infoLivegameVoteStatus = new TableInfo("table_livegame_vote_status", _columnsLivegameVoteStatus, _foreignKeysLivegameVoteStatus, _indicesLivegameVoteStatus);
        final TableInfo _existingLivegameVoteStatus = TableInfo.read(_db, "table_livegame_vote_status");
        if (! _infoLivegameVoteStatus.equals(_existingLivegameVoteStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "table_livegame_vote_status(com.netease.android.cloudgame.db.model.LiveGameVoteStatus).\n"
                  + " Expected:\n" + _infoLivegameVoteStatus + "\n"
                  + " Found:\n" + _existingLivegameVoteStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsGroupSysNotice = new HashMap<String, TableInfo.Column>(14);
        _columnsGroupSysNotice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("notice_type", new TableInfo.Column("notice_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("invitor_id", new TableInfo.Column("invitor_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("invitor_name", new TableInfo.Column("invitor_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("invited_id", new TableInfo.Column("invited_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("invited_name", new TableInfo.Column("invited_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("operator_id", new TableInfo.Column("operator_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("operator_icon", new TableInfo.Column("operator_icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("operator_name", new TableInfo.Column("operator_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("notice_msg", new TableInfo.Column("notice_msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("tid", new TableInfo.Column("tid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("notice_time", new TableInfo.Column("notice_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("notice_uuid", new TableInfo.Column("notice_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupSysNotice.put("processed", new TableInfo.Column("processed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupSysNotice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroupSysNotice = new HashSet<TableInfo.Index>(4);
        _indicesGroupSysNotice.add(new TableInfo.Index("index_table_group_sys_notice_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        _indicesGroupSysNotice.add(new TableInfo.Index("index_table_group_sys_notice_tid", false, Arrays.asList("tid"), Arrays.asList("ASC")));
        _indicesGroupSysNotice.add(new TableInfo.Index("index_table_group_sys_notice_notice_time", false, Arrays.asList("notice_time"), Arrays.asList("ASC")));
        _indicesGroupSysNotice.add(new TableInfo.Index("index_table_group_sys_notice_notice_uuid", false, Arrays.asList("notice_uuid"), Arrays.asList("ASC")));
        final TableInfo _infoGroupSysNotice = new TableInfo("table_group_sys_notice", _columnsGroupSysNotice, _foreignKeysGroupSysNotice, _indicesGroupSysNotice);
        final TableInfo _existingGroupSysNotice = TableInfo.read(_db, "table_group_sys_notice");
        if (! _infoGroupSysNotice.equals(_existingGroupSysNotice)) {
          return new RoomOpenHelper.ValidationResult(false, "table_group_sys_notice(com.netease.android.cloudgame.db.model.GroupSysNotice).\n"
                  + " Expected:\n" + _infoGroupSysNotice + "\n"
                  + " Found:\n" + _existingGroupSysNotice);
        }
        final HashMap<String, TableInfo.Column> _columnsGameConfig = new HashMap<String, TableInfo.Column>(2);
        // game_code is key column 1 and NOT NULL. confirm_detail is the only other column and is
        // nullable.
        _columnsGameConfig.put("game_code", new TableInfo.Column("game_code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGameConfig.put("confirm_detail", new TableInfo.Column("confirm_detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGameConfig = new HashSet<TableInfo.ForeignKey>(0);
        // An empty set means the check fails if any index has been added to table_game_config.
        final HashSet<TableInfo.Index> _indicesGameConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGameConfig = new TableInfo("table_game_config", _columnsGameConfig, _foreignKeysGameConfig, _indicesGameConfig);
        final TableInfo _existingGameConfig = TableInfo.read(_db, "table_game_config");
        if (! _infoGameConfig.equals(_existingGameConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "table_game_config(com.netease.android.cloudgame.db.model.GameConfig).\n"
                  + " Expected:\n" + _infoGameConfig + "\n"
                  + " Found:\n" + _existingGameConfig);
        }
        // Reached only when all seven tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "82361b4b666adaa38761bea684496f9f", "5651dfbac19a422ef9239993787a599c");
    // The database file name comes from the Room configuration. A null name gives an in-memory
    // database under the SupportSQLiteOpenHelper contract.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the actual helper, and _openCallback receives its create,
    // upgrade and open events.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _dependencies = new HashMap<Class<?>, List<Class<?>>>();
    _dependencies.put(AccountKvDao.class, AccountKvDaoImpl.getRequiredConverters());
    _dependencies.put(PushNotifyDao.class, PushNotifyDaoImpl.getRequiredConverters());
    _dependencies.put(ContactDao.class, ContactDaoImpl.getRequiredConverters());
    _dependencies.put(com.netease.android.cloudgame.plugin.livegame.db.ControlRequestDao.class, com.netease.android.cloudgame.plugin.livegame.db.ControlRequestDaoImpl.getRequiredConverters());
    _dependencies.put(VoteStatusDao.class, VoteStatusDaoImpl.getRequiredConverters());
    _dependencies.put(GroupSysNoticeDao.class, GroupSysNoticeDaoImpl.getRequiredConverters());
    // The key is the ConfigCache interface, paired with GameConfigDaoImpl's converter list,
    // matching the type that getGameConfigDao returns.
    _dependencies.put(ConfigCache.class, GameConfigDaoImpl.getRequiredConverters());
    return _dependencies;
  }
}
