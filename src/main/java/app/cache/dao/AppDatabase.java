package app.cache.dao;

/**
 * The per-user cache database's account tables, each reached through its DAO.
 */
public interface AppDatabase {

    AccountKvDao getAccountKvDao();

    PushNotifyDao getPushNotifyDao();

    ContactDao getContactDao();
}
