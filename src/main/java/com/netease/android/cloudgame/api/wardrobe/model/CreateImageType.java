package com.netease.android.cloudgame.api.wardrobe.model;

/** What an image is created from: a text prompt, an uploaded image, or chosen decorations. */
public enum CreateImageType {
    WORDS(1),
    IMAGE(2),
    DECORATION(3);

    public final int type;

    CreateImageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
