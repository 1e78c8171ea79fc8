package com.netease.android.cloudgame.api.videorecord.data;

/** Where a recorded clip's download (or upload) stands. */
public enum RecordDownloadStatus {
    PREPARE,
    PENDING,
    DOWNLOADING,
    PAUSE,
    ERROR,
    DONE,
}
