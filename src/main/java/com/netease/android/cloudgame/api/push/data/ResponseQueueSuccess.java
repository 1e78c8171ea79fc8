package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.AuthTicket;
import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The queue ended: the ticket in "data" admits the user to the game. */
public class ResponseQueueSuccess extends Response {

    public AuthTicket dataTicket = new AuthTicket();

    @Override
    public ResponseQueueSuccess fromJson(JSONObject json) {
        super.fromJson(json);
        dataTicket = new AuthTicket().fromJson(json);
        return this;
    }
}
