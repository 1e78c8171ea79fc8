/*
 * Moves the schema from version 2 to 3 by adding a nullable avatar_frame_url text column to the
 * contact table; existing rows read NULL there.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AddAvatarFrameMigration extends Migration {
    public static final AddAvatarFrameMigration INSTANCE = new AddAvatarFrameMigration();

    private AddAvatarFrameMigration() {
        super(2, 3);
    }

    @Override
    public void applyChanges(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `table_account_contact` ADD `avatar_frame_url` TEXT");
    }
}
