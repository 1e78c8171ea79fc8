package gameconfig;

import com.netease.android.cloudgame.db.model.GameConfig;

/**
 * The game config table: one confirm_detail value per game_code.
 */
public interface ConfigCache {

    /** Inserts or replaces the value of gameCode; value may be null. */
    void saveConfig(String gameCode, String value);

    /** Returns null when gameCode has no row. */
    GameConfig getConfig(String gameCode);
}
