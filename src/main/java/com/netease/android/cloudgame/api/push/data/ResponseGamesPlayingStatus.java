/*
 * Turns the push's "data.games_playing" array into a list of GamesPlaying entries, which
 * getFirstPlaying then reads from its front.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The games the user is playing now, as the push channel reports them. */
public class ResponseGamesPlayingStatus extends Response {

    public List<GamesPlaying> gamesPlaying = new ArrayList<>();

    @Override
    public ResponseGamesPlayingStatus fromJson(JSONObject json) {
        super.fromJson(json);
        // Clearing first lets the same object be parsed again without keeping the previous
        // message's games.
        gamesPlaying.clear();
        JSONObject data = json.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("games_playing");
        // A missing "data" or array skips the loop and leaves the list empty; entries that are not
        // objects are dropped, so an array of three with one number yields two games.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) gamesPlaying.add(new GamesPlaying().fromJson(item));
        }
        return this;
    }

    /** The first game listed; null when none. */
    public GamesPlaying getFirstPlaying() {
        return gamesPlaying.isEmpty() ? null : gamesPlaying.get(0);
    }
}
