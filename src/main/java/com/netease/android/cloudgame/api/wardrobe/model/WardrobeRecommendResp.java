/*
 * Server reply that Gson fills with the images the wardrobe recommends.
 */
package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

/** The images the wardrobe recommends. */
public class WardrobeRecommendResp extends SimpleHttp.Response {
    /**
     * Starts as an empty list, not null, before any reply is parsed into it.
     */
    @SerializedName("recommend_images")
    public List<WardrobeImage> recommendImageList = new ArrayList<>();
}
