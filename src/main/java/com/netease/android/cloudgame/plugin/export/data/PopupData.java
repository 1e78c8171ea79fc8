package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The pop-up guide pages shown on start. */
public class PopupData {

    /** What a page shows and does; the server sends the name. */
    public enum Type { game, link, scene, coupon, linkV2 }

    @SerializedName("guide_list")
    public List<GuideItem> guideList;

    public List<GuideItem> getGuideList() {
        return guideList;
    }
}
