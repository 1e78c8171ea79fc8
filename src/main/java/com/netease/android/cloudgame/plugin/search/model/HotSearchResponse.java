/*
 * Gson-mapped hot-search reply: a server total plus a list of entries, each holding a game code, a
 * game name and tag strings. Both classes are Serializable, so a parsed reply can be passed on as
 * one object.
 */
package com.netease.android.cloudgame.plugin.search.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Model for hot search response data
 */
public final class HotSearchResponse implements Serializable {
    public static final class HotSearch implements Serializable {
        @SerializedName("game_code")
        private String gameCode;
        @SerializedName("game_name")
        private String gameName;
        @SerializedName("game_tags")
        private final List<String> tags = CollectionsKt.emptyList();

        public final String getGameCode() {
            return this.gameCode;
        }

        public final String getGameName() {
            return this.gameName;
        }

        public final List<String> getTags() {
            return this.tags;
        }

        @Override
        public String toString() {
            return "gameCode " + this.gameCode + ", gameName " + this.gameName + ", tags " + this.tags;
        }
    }

    @SerializedName("total")
    private int count;
    @SerializedName("hot_searches")
    private final List<HotSearch> hotList = CollectionsKt.emptyList();

    public final int getCount() {
        return this.count;
    }

    public final List<HotSearch> getHotList() {
        return this.hotList;
    }
}
