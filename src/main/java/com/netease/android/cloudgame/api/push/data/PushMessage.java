package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.PushRequest;

//请求退出排队

public class PushMessage extends PushRequest {

    public PushMessage() {
        super("cancel_queue");
    }
}
