package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/**
 * The free-time limit of a game, read from the game's detail ("/api/v2/games/<code>"): params.text
 * is the message shown when free play is limited; without params there is none.
 */
public class FreeGameLimitResponse extends SimpleHttp.Response {
    public static class Params {
        @SerializedName("text")
        public String text;
    }

    @SerializedName("params")
    public Params params;
}
