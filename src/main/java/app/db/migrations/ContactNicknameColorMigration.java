/*
 * Moves the schema from version 7 to 8 by adding two integer columns to the contact table.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 新增字段：昵称色、更新时间
 */
public final class ContactNicknameColorMigration extends Migration {
    public static final ContactNicknameColorMigration INSTANCE = new ContactNicknameColorMigration();

    private ContactNicknameColorMigration() {
        super(7, 8);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        // Both columns are NOT NULL, so existing rows receive the default of 0.
        database.execSQL("ALTER TABLE `table_account_contact` ADD `nickname_color` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("ALTER TABLE `table_account_contact` ADD `update_time` INTEGER NOT NULL DEFAULT 0");
    }
}
