/*
 * Server reply that Gson fills with a list of the user's favourite images.
 */
package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

/** One page of the user's favourite images. */
public class WardrobeFavoriteImageResp extends SimpleHttp.Response {
    /**
     * Starts as an empty list, not null, before any reply is parsed into it.
     */
    @SerializedName("favorites")
    public List<WardrobeFavoriteImage> favoriteList = new ArrayList<>();
}
