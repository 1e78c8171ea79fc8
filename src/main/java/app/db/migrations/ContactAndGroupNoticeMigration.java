/*
 * Upgrades the schema from version 4 to 5. It extends the contact table with a pinyin nickname and
 * a relation value, adds a full-text search table over contacts, and creates an indexed group
 * system notice table.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class ContactAndGroupNoticeMigration extends Migration {
    public static final ContactAndGroupNoticeMigration INSTANCE = new ContactAndGroupNoticeMigration();

    private ContactAndGroupNoticeMigration() {
        super(4, 5);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `table_account_contact` ADD `nick_pinyin` TEXT");
        // SQLite only accepts an added NOT NULL column if it has a default, so existing contacts
        // get relation 0.
        database.execSQL("ALTER TABLE `table_account_contact` ADD `relation` INTEGER NOT NULL DEFAULT 0");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_nick_pinyin` ON `table_account_contact` (`nick_pinyin`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_account_contact_relation` ON `table_account_contact` (`relation`)");
        // With content= set, this FTS4 table stores no text of its own and reads it from
        // table_account_contact. The notindexed options keep both id columns out of the search
        // index, so only nick_name can match a query.
        database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `table_fts_contact` USING FTS4(`user_id` TEXT, `yunxin_acc_id` TEXT, `nick_name` TEXT, content=`table_account_contact`, notindexed=`user_id`, notindexed=`yunxin_acc_id`)");
        // An external-content FTS table starts with an empty index, so the rebuild command fills
        // it from the contact rows that already exist. It must come after the CREATE above.
        database.execSQL("INSERT INTO `table_fts_contact`(`table_fts_contact`) VALUES ('rebuild')");
        database.execSQL("CREATE TABLE IF NOT EXISTS `table_group_sys_notice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `notice_type` INTEGER NOT NULL, `invitor_id` TEXT, `invitor_name` TEXT, `invited_id` TEXT, `invited_name` TEXT, `operator_id` TEXT, `operator_icon` TEXT, `operator_name` TEXT, `notice_msg` TEXT, `tid` TEXT, `notice_time` INTEGER NOT NULL, `notice_uuid` TEXT, `processed` INTEGER NOT NULL)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_id` ON `table_group_sys_notice` (`id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_tid` ON `table_group_sys_notice` (`tid`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_time` ON `table_group_sys_notice` (`notice_time`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_table_group_sys_notice_notice_uuid` ON `table_group_sys_notice` (`notice_uuid`)");
    }
}
