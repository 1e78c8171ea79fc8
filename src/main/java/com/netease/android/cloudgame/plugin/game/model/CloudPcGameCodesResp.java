/*
 * Gson-mapped response holding the "games" list of GameInfo entries.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class CloudPcGameCodesResp extends SimpleHttp.Response {
    @SerializedName("games")
    private List<? extends GameInfo> games;

    /**
     * Casts the wildcard list to List<GameInfo>. The cast returns the same list object.
     */
    public final List<GameInfo> getGames() {
        return (List<GameInfo>) games;
    }

    public final void setGames(List<? extends GameInfo> games) {
        this.games = games;
    }
}
