package app.db.migrations;

import a1.g_2;
import logging.Logger;
import y0.b_2;

public abstract class Migration extends b_2 {

    private final int localStartVersion;
    private final int localEndVersion;

    public Migration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
        this.localStartVersion = startVersion;
        this.localEndVersion = endVersion;
    }

    /**
     * Returns early when start and end versions are equal. An exception from applyChanges is
     * logged and not rethrown, so the caller gets a normal return.
     */
    @Override
    public void a(g_2 database) {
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
        }
    }

    /**
     * Runs only when the start and end versions differ.
     */
    public abstract void applyChanges(g_2 database);

}
