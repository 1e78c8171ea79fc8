package com.netease.android.cloudgame.api.share.data;

import com.google.gson.annotations.SerializedName;

/** A file or folder someone shared from cloud storage. Times are in seconds. */
public class ShareFileFeedInfo {

    @SerializedName("sharing_id")
    public String sharingId;
    @SerializedName("file_name")
    public String fileName;
    @SerializedName("is_dir")
    public boolean isDir;
    @SerializedName("size")
    public Long size;
    @SerializedName("desc_text")
    public String descText;
    @SerializedName("expire_time")
    public Long expireTime;
    @SerializedName("nickname")
    public String nickname;
    /** "cloud_pc" or "cloud_mobile". */
    @SerializedName("share_type")
    public String shareType;
}
