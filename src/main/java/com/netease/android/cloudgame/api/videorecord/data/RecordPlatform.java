package com.netease.android.cloudgame.api.videorecord.data;

/** Who records a clip: the app's own recorder or the Haima cloud. */
public enum RecordPlatform {
    NATIVE,
    HAIMA,
}
