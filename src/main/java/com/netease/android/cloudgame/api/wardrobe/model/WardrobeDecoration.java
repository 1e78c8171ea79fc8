package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;

/** A decoration to dress an image with; selected is the user's choice on this device. */
public class WardrobeDecoration {
    @SerializedName("id")
    public String id;
    @SerializedName("image")
    public String image;
    @SerializedName("corner_mark")
    public String cornerMark;
    private transient boolean selected;

    public String getImage() {
        return image;
    }

    public String getCornerMark() {
        return cornerMark;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
