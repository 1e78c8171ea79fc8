/*
 * One page of recommendations plus a flag for further pages. The list defaults to an empty Kotlin
 * list and hasMore defaults to true. A response that omits has_more therefore reads as having more
 * pages.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

import app.recommend.RecommendationInfo;

public final class GameRecommendResp implements Serializable {
    @SerializedName(value = "recommendation_list")
    private List<? extends RecommendationInfo> recommendList = CollectionsKt.emptyList();

    @SerializedName(value = "has_more")
    private boolean hasMore = true;

    public final boolean getHasMore() {
        return hasMore;
    }

    public final List<RecommendationInfo> getRecommendList() {
        // The double cast through List<?> returns the stored wildcard list as
        // List<RecommendationInfo> without copying it.
        return (List<RecommendationInfo>) (List<?>) recommendList;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setRecommendList(List<? extends RecommendationInfo> list) {
        recommendList = list;
    }
}
