package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** A token that lets the client upload one file to the image store. */
public class UploadToken {

    @SerializedName("token")
    public String token;

    public String getToken() {
        return token;
    }
}
