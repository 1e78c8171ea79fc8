/*
 * A recommendation payload made of four independent Gson fields: game info, game detail, material
 * info and a game code. None of the fields has a default. Any key absent from the JSON leaves its
 * field null, so each getter's result needs its own null check.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GameQuitRecommendInfo implements Serializable {
    @SerializedName(value = "game")
    private GameInfo gameInfo;

    @SerializedName(value = "game_detail")
    private GameDetail gameDetail;

    /**
     * Mapped from the key game_material_web, so the JSON name differs from the field name.
     */
    @SerializedName(value = "game_material_web")
    private GameMaterialInfo gameMaterialInfo;

    @SerializedName(value = "game_code")
    private String gameCode;

    public final String getGameCode() {
        return gameCode;
    }

    public final GameDetail getGameDetail() {
        return gameDetail;
    }

    public final GameInfo getGameInfo() {
        return gameInfo;
    }

    public final GameMaterialInfo getGameMaterialInfo() {
        return gameMaterialInfo;
    }

    public final void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public final void setGameDetail(GameDetail gameDetail) {
        this.gameDetail = gameDetail;
    }

    public final void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public final void setGameMaterialInfo(GameMaterialInfo gameMaterialInfo) {
        this.gameMaterialInfo = gameMaterialInfo;
    }
}
