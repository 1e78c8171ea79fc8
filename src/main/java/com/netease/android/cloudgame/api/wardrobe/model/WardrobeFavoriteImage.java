package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;

/** An image the user kept in a wardrobe's favourites. */
public class WardrobeFavoriteImage {
    @SerializedName("id")
    public String id;
    @SerializedName("wardrobe_code")
    public String wardrobeCode;
    @SerializedName("image_url")
    public String imageUrl;
}
