package cachedao;

import gameconfig.ConfigCache;

/**
 * A database that holds the game config table (table_game_config).
 */
public interface CacheDaoProvider {

    ConfigCache getGameConfigDao();
}
