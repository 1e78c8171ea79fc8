package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** One page of a user guide: a picture, a title and a description (HTML). */
public class UserGuideItem {

    @SerializedName("id")
    public String id;
    @SerializedName("image")
    public String image;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
}
