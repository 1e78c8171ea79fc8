/*
 * Sends a quality change as op "game_set_quality" with data {"quality":...}, using the creation
 * time in milliseconds as id. The constants give the quality strings, but the constructor accepts
 * any string as is.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

/**
 * 画质调整
 */
public class QualityData extends Data {

    public static final String QUALITY_AUTO = "auto";
    public static final String QUALITY_BLURAY = "bluray";
    public static final String QUALITY_HIGH = "high";
    public static final String QUALITY_LOW = "low";
    public static final String QUALITY_MIDDLE = "middle";

    private final String quality;

    public QualityData(String quality) {
        super(String.valueOf(System.currentTimeMillis()));
        this.quality = quality;
    }

    @NonNull
    @Override
    public String toString() {
        return getObject(Data.QUALITY, quality).toString();
    }

    @NonNull
    @Override
    public String getOperate() {
        return Data.GAME_SET_QUALITY;
    }
}
