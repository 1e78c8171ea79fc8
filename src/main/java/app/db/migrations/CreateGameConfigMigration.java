/*
 * Moves the schema from version 6 to 7 by creating a table keyed by game_code with one nullable
 * text column.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 游戏确认配置表
 */
public final class CreateGameConfigMigration extends Migration {
    public static final CreateGameConfigMigration INSTANCE = new CreateGameConfigMigration();

    private CreateGameConfigMigration() {
        super(6, 7);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        // IF NOT EXISTS leaves a table that is already present as it is.
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_game_config` (`game_code` TEXT NOT NULL, `confirm_detail` TEXT, PRIMARY KEY(`game_code`))");
    }
}
