/*
 * Moves the schema from version 5 to 6 by removing the contact full-text search table and the four
 * triggers named for syncing it.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DropContactFtsMigration extends Migration {
    public static final DropContactFtsMigration INSTANCE = new DropContactFtsMigration();

    private DropContactFtsMigration() {
        super(5, 6);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        // IF EXISTS lets each drop succeed whether or not that trigger was ever created, so a
        // database lacking some of them still migrates.
        database.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_BEFORE_UPDATE`");
        database.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_BEFORE_DELETE`");
        database.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_AFTER_UPDATE`");
        database.execSQL("DROP TRIGGER IF EXISTS `room_fts_content_sync_table_fts_contact_AFTER_INSERT`");
        database.execSQL("DROP TABLE IF EXISTS `table_fts_contact`");
    }
}
