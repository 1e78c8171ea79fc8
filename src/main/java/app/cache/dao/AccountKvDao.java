package app.cache.dao;

import app.account.model.KeyValuePair;

/**
 * The account key/value table; account_key is unique.
 */
public interface AccountKvDao {

    /**
     * Returns null when no row has that key.
     */
    KeyValuePair queryByKey(String key);

    void updateValue(String key, String value);

    void insert(KeyValuePair kv);
}
