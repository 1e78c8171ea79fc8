package com.netease.android.cloudgame.api.wardrobe.model;

/** The state of an image the wardrobe creates, as the server sends it. */
public enum CreateImageStatus {
    CREATING(0),
    SUCCESS(1),
    FAILED(2);

    public final int status;

    CreateImageStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
