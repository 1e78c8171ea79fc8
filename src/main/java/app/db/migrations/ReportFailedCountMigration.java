/*
 * Moves a schema from version 1 to 2 by adding a failed_count column to table_report_data.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * 新增上报失败次数字段
 */
public final class ReportFailedCountMigration extends Migration {
    public static final ReportFailedCountMigration INSTANCE = new ReportFailedCountMigration();

    private ReportFailedCountMigration() {
        super(1, 2);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        // NOT NULL requires the default, so existing rows start with a count of 0.
        database.execSQL("ALTER TABLE `table_report_data` ADD `failed_count` INTEGER NOT NULL DEFAULT 0");
    }
}
