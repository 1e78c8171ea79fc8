package com.netease.android.cloudgame.plugin.broadcast.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The answer to a new comment: the server's message and the comment as saved. */
public class NewCommentResponse extends SimpleHttp.Response {
    @SerializedName("msg")
    public String msg;
    @SerializedName("item")
    public BroadcastCommentList.CommentItem item;
}
