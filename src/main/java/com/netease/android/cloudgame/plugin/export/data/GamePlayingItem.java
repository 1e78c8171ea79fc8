package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** A game the user is playing now, as /api/v2/users/@me/games-playing lists it. */
public class GamePlayingItem {

    @SerializedName("game_code")
    public String gameCode;

    /** Whether a live room may be opened on this game. */
    @SerializedName("room_allowed")
    public boolean roomAllowed;
}
