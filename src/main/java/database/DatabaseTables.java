/*
 * Singleton listing four database table names; each getTableNames call builds a new array, so
 * changing one never affects later calls.
 */
package database;

public final class DatabaseTables {

    public static final DatabaseTables INSTANCE;

    public final String[] getTableNames() {
        return new String[]{"table_account_kv", "table_livegame_control_request", "table_account_push_notify",
            "table_account_contact"};
    }

    private DatabaseTables() {
    }

    static {
        DatabaseTables tables = new DatabaseTables();
        INSTANCE = tables;
    }
}
