package app.recommend.model;

import app.recommend.RecommendationInfo;

import java.util.List;

/** One page of the creative workshop's tools, as the app server answers it. */
public final class RecommendationList {
    @com.google.gson.annotations.SerializedName("items")
    private List<RecommendationInfo.CreativeWorkshop> items;

    public final List<RecommendationInfo.CreativeWorkshop> getItems() {
        return this.items;
    }
}
