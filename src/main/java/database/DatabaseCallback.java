package database;

import com.netease.android.cloudgame.db.AbstractDataBase;

import java.util.Set;

/**
 * Database lifecycle hooks: creating the given tables, upgrading and opening.
 */
public interface DatabaseCallback {

    void onCreateTables(AbstractDataBase database, Set<String> tableNames);

    void onUpgrade(AbstractDataBase database);

    void onOpen(AbstractDataBase database);
}
