package com.netease.android.cloudgame.api.wardrobe.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** One image creation: its type, its status (CreateImageStatus) and, once done, the result image. */
public class WardrobeCreateImageResp extends SimpleHttp.Response {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public int type;
    @SerializedName("status")
    public int status;
    @SerializedName("origin_words")
    public String originWords;
    @SerializedName("origin_img")
    public String originImg;
    @SerializedName("result_image")
    public String resultImage;
}
