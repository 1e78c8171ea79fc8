package com.netease.android.cloudgame.api.push.data;

import org.json.JSONObject;

/** One game the user is playing now, as games_playing_status lists it. */
public class GamesPlaying extends GameSessionInfo {

    public GamesPlaying fromJson(JSONObject json) {
        parse(json);
        return this;
    }
}
