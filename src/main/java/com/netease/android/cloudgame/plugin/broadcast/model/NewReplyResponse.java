package com.netease.android.cloudgame.plugin.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The answer to a new reply: the server's message and the reply as saved. */
public class NewReplyResponse extends SimpleHttp.Response {
    @SerializedName("msg")
    public String msg;
    @SerializedName("item")
    public BroadcastReplyList.ReplyItem item;
}
