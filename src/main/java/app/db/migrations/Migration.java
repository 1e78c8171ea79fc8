/*
 * Adapts Room's Migration so that subclasses only supply the SQL. migrate logs the database path
 * and version pair, skips work when both versions match, then runs applyChanges and logs any
 * failure before passing it on.
 */
package app.db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;
import logging.Logger;

public abstract class Migration extends androidx.room.migration.Migration {

    /**
     * These copies of the constructor arguments feed the log lines and the equal-version check.
     */
    private final int localStartVersion;
    private final int localEndVersion;

    public Migration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
        this.localStartVersion = startVersion;
        this.localEndVersion = endVersion;
    }

    /**
     * Returns early when start and end versions are equal. An exception from applyChanges is
     * logged and rethrown to the caller.
     */
    @Override
    public void migrate(SupportSQLiteDatabase database) {
        Logger.info("Migrations", "try to migrate db " + database.getPath() + ", from "
            + localStartVersion + ", to "+ localEndVersion + " ");
        if (localStartVersion == localEndVersion) {
            Logger.debug("Migrations", "No Need to Migrate!");
            return;
        }
        Logger.info("Migrations", "do migrate from " + localStartVersion + " to " + localEndVersion);
        try {
            applyChanges(database);
        } catch (Exception e) {
            Logger.error("Migrations", e);
            // applyChanges declares no checked exceptions, so e can only be unchecked here, and
            // rethrowing it needs no throws clause.
            throw e;
        }
    }

    public abstract void applyChanges(SupportSQLiteDatabase database);

}
