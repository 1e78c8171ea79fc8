package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.PushRequest;

/** Sent when a room screen opens: asks the push server for the user's game status (ResponseGetStatus). */
public final class ClientPush extends PushRequest {

    public ClientPush() {
        super("get_status");
    }
}
