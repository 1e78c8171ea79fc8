package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;

/** A recommended image with its description; selected is the user's choice on this device. */
public class WardrobeImage {
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("desc")
    public String desc;
    /** The user's choice on this device. */
    public transient boolean selected;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
