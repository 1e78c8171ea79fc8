package com.netease.android.cloudgame.utils;

/** A named record log that keeps at most maxSize records. */
public class RecordLog {

    private final String name;
    private final int maxSize;

    public RecordLog(String name, int maxSize) {
        this.name = name;
        this.maxSize = maxSize;
    }
}
