/*
 * Implements ConfigCache over a RoomDatabase. saveConfig writes through a prepared insertion
 * adapter inside a transaction, and getConfig runs a one-row query and maps the cursor back to a
 * GameConfig. Both block the calling thread and first assert that no suspending transaction is
 * open.
 */
package gameconfig;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.netease.android.cloudgame.db.model.GameConfig;

import java.util.Collections;
import java.util.List;

final public class GameConfigDaoImpl implements ConfigCache {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GameConfig> __insertionAdapterOfGameConfig;

  public GameConfigDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGameConfig = new EntityInsertionAdapter<GameConfig>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `table_game_config` (`game_code`,`confirm_detail`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final GameConfig entity) {
        statement.bindString(1, entity.getGameCode());
        // A null value is written as SQL NULL through bindNull; slot numbers 1 and 2 follow the
        // column order in the INSERT.
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getValue());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void saveConfig(final String gameCode, final String value) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only when insert returns normally, so if insert throws,
    // endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGameConfig.insert(new GameConfig(gameCode, value));
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public GameConfig getConfig(final String gameCode) {
    // The argument count 1 matches the single placeholder; release in finally returns the
    // statement to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM table_game_config WHERE game_code = ? LIMIT 1", 1);
    _statement.bindString(1, gameCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGameCode = CursorUtil.getColumnIndexOrThrow(_cursor, "game_code");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "confirm_detail");
      // An empty result skips to return null, and isNull keeps a NULL confirm_detail as a null
      // value.
      if (_cursor.moveToFirst()) {
        return new GameConfig(_cursor.getString(_cursorIndexOfGameCode),
            _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue));
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
