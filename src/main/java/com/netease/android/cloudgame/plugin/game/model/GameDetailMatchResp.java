/*
 * Gson-mapped holder for a game detail page's event content: live rooms, match articles, forecasts
 * and playbacks, each read from its own JSON key. Every list starts as an empty Kotlin list.
 * Because the class has a no-argument constructor, Gson keeps that default for any key missing
 * from the JSON. A JSON null or a setter given null can still store null. The getters and setters
 * only read and write the four fields.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GameDetailMatchResp implements Serializable {
    @SerializedName(value = "live_rooms_in_events")
    private List<? extends LiveGameRoom> liveRooms = CollectionsKt.emptyList();

    @SerializedName(value = "community_articles_in_events")
    private List<GameDetailMatch> matchList = CollectionsKt.emptyList();

    @SerializedName(value = "events_forecast")
    private List<GameDetailMatch> forecastList = CollectionsKt.emptyList();

    @SerializedName(value = "events_playback")
    private List<GameDetailPlayback> playbackList = CollectionsKt.emptyList();

    public final List<GameDetailMatch> getForecastList() {
        return forecastList;
    }

    public final List<LiveGameRoom> getLiveRooms() {
        // The double cast through List<?> turns the wildcard field into a plain List<LiveGameRoom>
        // without copying, so the caller gets the same list object that is stored.
        return (List<LiveGameRoom>) (List<?>) liveRooms;
    }

    public final List<GameDetailMatch> getMatchList() {
        return matchList;
    }

    public final List<GameDetailPlayback> getPlaybackList() {
        return playbackList;
    }

    public final void setForecastList(List<GameDetailMatch> list) {
        forecastList = list;
    }

    public final void setLiveRooms(List<? extends LiveGameRoom> list) {
        liveRooms = list;
    }

    public final void setMatchList(List<GameDetailMatch> list) {
        matchList = list;
    }

    public final void setPlaybackList(List<GameDetailPlayback> list) {
        playbackList = list;
    }
}
