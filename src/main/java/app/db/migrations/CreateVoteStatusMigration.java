/*
 * Moves the schema from version 3 to 4 by creating a vote status table keyed by vote_id, plus an
 * index on its update_time column.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class CreateVoteStatusMigration extends Migration {
    public static final CreateVoteStatusMigration INSTANCE = new CreateVoteStatusMigration();

    private CreateVoteStatusMigration() {
        super(3, 4);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_livegame_vote_status` (`vote_id` TEXT NOT NULL, `status_flag` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`vote_id`))");
        // The index must come after the table it covers.
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_livegame_vote_status_update_time` ON `table_livegame_vote_status` (`update_time`)");
    }
}
