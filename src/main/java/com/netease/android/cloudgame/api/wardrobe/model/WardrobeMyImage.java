package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The wardrobe page's look for the user: its background and the user's current image. */
public class WardrobeMyImage extends SimpleHttp.Response {
    @SerializedName("background")
    public String background;
    @SerializedName("image")
    public String image;
}
