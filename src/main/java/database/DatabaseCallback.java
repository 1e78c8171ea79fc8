package database;

import com.netease.android.cloudgame.db.AbstractDataBase;

import java.util.Set;

/**
 * Database lifecycle hooks: creating the given tables, upgrading, opening, changes to tables and
 * closing. DataBaseRegistry tells its registered callbacks.
 */
public interface DatabaseCallback {

    default void onCreateTables(AbstractDataBase database, Set<String> tableNames) {
    }

    default void onUpgrade(AbstractDataBase database) {
    }

    default void onOpen(AbstractDataBase database) {
    }

    default void onTablesChanged(AbstractDataBase database, Set<String> tableNames) {
    }

    default void onClose(AbstractDataBase database) {
    }
}
