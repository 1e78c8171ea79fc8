package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The text banner items of the home page (text_res_position_items). */
public class TxtResourceList {

    @SerializedName("items")
    public List<TxtResource> items;
}
