package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

/** The decoration types (tabs) with the one shown first, and the decorations of the asked type. */
public class WardrobeDecorationResp extends SimpleHttp.Response {
    @SerializedName("types")
    public List<DecorationType> types = new ArrayList<>();
    @SerializedName("default_type")
    public String defaultType;
    @SerializedName("decorations")
    public List<WardrobeDecoration> decorations = new ArrayList<>();

    public static class DecorationType {
        @SerializedName("type")
        public String type;
        @SerializedName("name")
        public String name;
    }
}
