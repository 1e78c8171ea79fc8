package com.netease.android.cloudgame.plugin.livechat.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** Whether a chat partner is in a customer-service session: status as DownloadStatus counts it (-1, 0 idle, 1 on). */
public class CustomerServiceInfo extends SimpleHttp.Response {
    @SerializedName("status")
    public int status;
}
