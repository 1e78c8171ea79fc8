/*
 * Moves the schema from version 1 to 2. Every statement uses IF NOT EXISTS, so tables or indexes
 * that are already present are left as they are.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

// 创建账号推送通知表与联系人表及其索引
public final class InitAccountTablesMigration extends Migration {
    public static final InitAccountTablesMigration INSTANCE = new InitAccountTablesMigration();

    private InitAccountTablesMigration() {
        super(1, 2);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_account_push_notify` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `msg_id` TEXT, `msg_content` TEXT, `msg_time` INTEGER, `msg_local_flag` INTEGER NOT NULL)");
        // The unique index rejects a second row with the same msg_id, but SQLite treats NULLs as
        // distinct, so several rows may leave msg_id NULL.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_push_notify_msg_id` ON `table_account_push_notify` (`msg_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_push_notify_msg_local_flag` ON `table_account_push_notify` (`msg_local_flag`)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_account_contact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `yunxin_acc_id` TEXT, `nick_name` TEXT, `avatar` TEXT)");
        // user_id and the account id column are each unique among contacts, with the same
        // allowance for NULL values.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_contact_user_id` ON `table_account_contact` (`user_id`)");
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_account_contact_yunxin_acc_id` ON `table_account_contact` (`yunxin_acc_id`)");
    }
}
