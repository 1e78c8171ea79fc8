/*
 * Describes one game entry, filled by Gson from the keys in its @SerializedName annotations.
 * Unlike the response classes beside it, it extends no response type and implements Serializable,
 * so instances can be written through Java object serialization. Every field is a String or an
 * int, and both types serialize.
 */
package com.netease.android.cloudgame.plugin.livegame.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class MultiPlayLiveGame implements Serializable {

    @SerializedName("game_code")
    private String gameCode;
    @SerializedName("game_desc")
    private String gameDesc;
    @SerializedName("game_img")
    private String gameImage;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("game_type")
    private String gameType;
    /**
     * Filled from the JSON key _id, while every other field except rank uses a game_ key.
     */
    @SerializedName("_id")
    private String id;
    /**
     * Stays 0 when the key is absent, since it is a primitive int.
     */
    @SerializedName("rank")
    private int rank;

    public MultiPlayLiveGame() {
    }

    public String getGameCode() {
        return this.gameCode;
    }

    public String getGameDesc() {
        return this.gameDesc;
    }

    public String getGameImage() {
        return this.gameImage;
    }

    public String getGameName() {
        return this.gameName;
    }

    public String getGameType() {
        return this.gameType;
    }

    public String getId() {
        return this.id;
    }

    public int getRank() {
        return this.rank;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public void setGameImage(String gameImage) {
        this.gameImage = gameImage;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
