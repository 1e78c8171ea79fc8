package com.netease.android.cloudgame.gaming.ws.data;

import androidx.annotation.NonNull;

/** The server's "info" message; it carries nothing the client reads. */
public class InfoData extends Data {

    InfoData() {
    }

    @NonNull
    @Override
    public String getOperate() {
        return "info";
    }
}
