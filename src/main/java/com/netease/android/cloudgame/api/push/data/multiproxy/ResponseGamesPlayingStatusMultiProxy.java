/*
 * Parses a status response for multi-instance play: common fields are read by the superclass
 * first, then only the first entry of data.games_playing becomes a GamesPlaying. isRunning reports
 * whether that entry was parsed, so callers should call fromJson before asking.
 */
package com.netease.android.cloudgame.api.push.data.multiproxy;

import com.netease.android.cloudgame.api.push.data.GamesPlaying;
import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于适配多开接口的响应
 */
public final class ResponseGamesPlayingStatusMultiProxy extends BaseMultiProxyResponse {
    private GamesPlaying gamesPlaying;

    public final GamesPlaying getGamesPlaying() {
        return gamesPlaying;
    }

    public final void setGamesPlaying(GamesPlaying gamesPlaying) {
        this.gamesPlaying = gamesPlaying;
    }

    @Override
    public Response fromJson(JSONObject json) {
        super.fromJson(json);
        // A missing "data" object ends parsing early and returns this without touching
        // gamesPlaying.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return this;
        }
        JSONArray gamesPlaying = data.optJSONArray("games_playing");
        // Only index 0 is read. A missing or empty array, or a non-object first entry, leaves
        // gamesPlaying as it was, which is null on a fresh instance.
        if (gamesPlaying != null && gamesPlaying.length() > 0) {
            JSONObject gamePlaying = gamesPlaying.optJSONObject(0);
            if (gamePlaying !=null) {
                setGamesPlaying(new GamesPlaying().fromJson(gamePlaying));
            }
        }
        return this;
    }

    public final boolean isRunning() {
        return gamesPlaying != null;
    }
}
